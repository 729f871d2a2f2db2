package unnamed

/** The parts of the request that go into the canonical request: method, path, query, headers. */
class RequestBuilder {
    private var method = ""
    private var path = ""
    private var query = ""
    private var headers: Map<String, String> = emptyMap()

    fun getMethod() = method
    fun setMethod(method: String) { this.method = method }

    fun getPath() = path
    fun setPath(path: String) { this.path = path }

    fun getQuery() = query
    fun setQuery(query: String) { this.query = query }

    /** Header values by lower-case name. */
    fun getHeaders() = headers
    fun setHeaders(headers: Map<String, String>) { this.headers = headers }
}
