package com.dalvarix.camera.yueyan.network.bean

/** The server's answer to a feedback post: code 200 when accepted, otherwise msg gives the reason. */
class FeedbackResponse {
    var code: Int = 0
    var msg: String? = null
}
