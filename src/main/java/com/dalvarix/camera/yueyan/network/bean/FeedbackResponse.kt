package com.dalvarix.camera.yueyan.network.bean

/** The server's answer to a feedback post: code 200 when accepted. */
class FeedbackResponse {
    var code: Int = 0
}
