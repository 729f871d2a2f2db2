/*
 * Holds the signing fields as plain mutable strings. Each field starts empty until its setter
 * runs, and the class only stores and returns values without checking their format.
 */
package unnamed

/** The signature's algorithm, signed header names, date (yyyyMMdd) and credential scope. */
class Signer {
    private var algorithm = ""
    private var signedHeaders = ""
    private var date = ""
    private var credentialScope = ""

    fun getAlgorithm() = algorithm
    fun setAlgorithm(algorithm: String) { this.algorithm = algorithm }

    fun getSignedHeaders() = signedHeaders
    fun setSignedHeaders(signedHeaders: String) { this.signedHeaders = signedHeaders }

    fun getDate() = date
    fun setDate(date: String) { this.date = date }

    fun getCredentialScope() = credentialScope
    fun setCredentialScope(credentialScope: String) { this.credentialScope = credentialScope }
}
