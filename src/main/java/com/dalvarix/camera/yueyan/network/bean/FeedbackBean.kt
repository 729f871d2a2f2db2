package com.dalvarix.camera.yueyan.network.bean

/** The feedback form as posted to the server; feedbackType is one of FeedbackActivity's TYPE_ values. */
class FeedbackBean {
    var appVersion: String? = null
    var deviceId: String? = null
    var phone: String? = null
    var content: String? = null
    var feedbackType: Int = 0
}
