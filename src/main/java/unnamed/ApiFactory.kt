package unnamed

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit APIs, JSON through Gson. type says which server: 1 is the app's own server,
 * the only one there is.
 */
class ApiFactory(val type: Int) {

    fun createFeedbackApi(): FeedbackApi = retrofit().create(FeedbackApi::class.java)

    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty(URL_PROPERTY) ?: DEFAULT_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        /** A Java system property that replaces the server address; it must end with '/'. */
        const val URL_PROPERTY = "feedback.api.url"
        const val DEFAULT_URL = "https://api.example.com/"
    }
}
