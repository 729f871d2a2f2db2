/*
 * Sets up the camera tab's header and status bar, then binds each feature entry to open
 * CameraPreActivity.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.camera.CameraPreActivity

/** The camera tab: one entry per feature, each opening its intro screen with its camera_type. */
class CameraFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_camera

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(view.findViewById(R.id.camera_header))
        StatusBarHelper.setLightStatusBar(requireActivity(), true)
        // The order of this list fixes each entry's camera_type as its index plus one, so the
        // second id sends 2, which SelectPictureActivity maps to RxmhActivity.
        listOf(R.id.cl_camera_bbfx, R.id.cl_camera_rxmh, R.id.cl_camera_rxtx, R.id.cl_camera_lzpxf)
            .forEachIndexed { index, id ->
                ClickHelper.setOnClick(view.findViewById(id)) {
                    ActivityStarter.startActivity(requireActivity(), CameraPreActivity::class.java, arrayOf("camera_type" to index + 1))
                }
            }
    }
}
