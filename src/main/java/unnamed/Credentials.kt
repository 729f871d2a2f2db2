package unnamed

/** The credentials and the signing time that ImageCartoonClient sets before it signs a request. */
class Credentials {
    private var accessKey = ""
    private var secretKey = ""
    private var region = ""
    private var service = ""
    private var xDate = ""

    fun setAccessKey(accessKey: String) { this.accessKey = accessKey }
    fun setSecretKey(secretKey: String) { this.secretKey = secretKey }

    fun getRegion() = region
    fun setRegion(region: String) { this.region = region }

    fun getService() = service
    fun setService(service: String) { this.service = service }

    /** The request time as yyyyMMdd'T'HHmmss'Z' (UTC), sent as X-Date. */
    fun getXDate() = xDate
    fun setXDate(xDate: String) { this.xDate = xDate }
}
