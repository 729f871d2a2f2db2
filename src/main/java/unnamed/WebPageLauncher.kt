package unnamed

import android.content.Context
import android.content.Intent
import com.dalvarix.camera.yueyan.feature.setting.WebPageActivity

/**
 * Opens WebPageActivity. pageType 1 loads identifier as a URL; pageType 0 loads the agreement
 * page named identifier, shipped as the asset identifier.html. Every caller passes isRemote 0:
 * the pages ship with the app.
 */
object WebPageLauncher {

    const val EXTRA_TITLE = "title"
    private const val EXTRA_IDENTIFIER = "identifier"
    private const val EXTRA_PAGE_TYPE = "page_type"

    fun launch(context: Context, identifier: String, title: String, isRemote: Int = 0, pageType: Int = 0) {
        context.startActivity(
            Intent(context, WebPageActivity::class.java)
                .putExtra(EXTRA_IDENTIFIER, identifier)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PAGE_TYPE, pageType)
        )
    }

    fun pageUrl(intent: Intent): String {
        val identifier = intent.getStringExtra(EXTRA_IDENTIFIER)
        return if (intent.getIntExtra(EXTRA_PAGE_TYPE, 0) == 1) identifier.orEmpty() else "file:///android_asset/$identifier.html"
    }
}
