package unnamed

/**
 * What ImageCartoonClient.submit reports, from OkHttp's thread: the result picture as Base64
 * (imageURL), or a failure (no answer, an error status, or a code other than 10000).
 */
interface ResultCallback {
    fun onSuccess(imageURL: String?)
    fun onFailure()
}
