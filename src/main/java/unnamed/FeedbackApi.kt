package unnamed

import com.dalvarix.camera.yueyan.network.bean.FeedbackBean
import com.dalvarix.camera.yueyan.network.bean.FeedbackResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The feedback API of the app's own server. */
interface FeedbackApi {

    @POST("feedback/submit")
    suspend fun submitFeedback(@Body bean: FeedbackBean): FeedbackResponse
}
