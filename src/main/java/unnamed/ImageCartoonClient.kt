/*
 * Submits an image to a remote visual-processing HTTP API and reports the result image through a
 * ResultCallback. submit stores the mode, image and type in fields, then execute runs a fixed
 * chain. selectAction picks the action, version and content type; encodeImage and buildBody
 * produce a digest of the form payload; initSigner fills Credentials, Signer and RequestBuilder;
 * buildAuthorization turns them into an HMAC-SHA256 Authorization header; sendRequest posts the
 * form asynchronously, and handleResponse parses the JSON reply. Each step reads fields set by
 * earlier steps, so their order must be kept, and every submit overwrites those fields.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ImageCartoonClient {

    /**
     * Read on every execute: initSigner copies accessKey into Credentials, and computeSignature
     * uses secretKey as the seed of the key derivation.
     */
    var accessKey="YOUR_ACCESS_KEY"
    var secretKey="YOUR_SECRET_KEY"
    val credentials=Credentials()
    val signer=Signer()
    val requestBuilder=RequestBuilder()
    /**
     * Replaced on each submit; sendRequest copies it into a local value so an in-flight call still
     * answers its own caller.
     */
    private var callback: ResultCallback? = null

    /**
     * URL-encoded copy of base64Image, used only inside the digest that buildBody computes.
     */
    private var encodedImage = ""
    private var mode: Int=1;//1:HairStyle 2:JPCartoon 3:PotraitEffect 4:ConvertPhoto
    private var base64Image: String = ""
    /**
     * Holds the payload digest, not the payload: it becomes both the x-content-sha256 header and
     * the last line of the canonical request.
     */
    private var body: String = ""
    private var type:String=""
    /**
     * Defaults only; selectAction replaces action, version and contentType for modes 1 to 4, while
     * any other mode keeps the values from the previous submit.
     */
    private var action: String="JPCartoon"
    private var version: String="2020-08-26"
    private var contentType: String="application/x-www-form-urlencoded"

    companion object {
        // The default: the system property visual.api.url overrides it (see stubs/servers).
        private const val endpoint = "https://visual.volcengineapi.com"
        private const val logTag = "VolcengineUtil:"

    }

    /**
     * Runs the whole pipeline synchronously up to enqueueing the HTTP call, so the callback fires
     * later on an OkHttp thread, or at once with onFailure if a step throws.
     */
    fun submit(modetype:Int,imageBase64:String,type:String,callback: ResultCallback){
        mode=modetype
        base64Image=imageBase64
        this.type=type
        this.callback=callback
        execute()
    }

    // 获取已签名头部
    private fun getSignedHeaders(): String {
        // The list is already in order, so sorting yields
        // "content-type;host;x-content-sha256;x-date"; buildCanonicalRequest emits headers in this
        // order and the Authorization header repeats the same string.
        return listOf("content-type", "host", "x-content-sha256", "x-date")
            .sorted()
            .joinToString(";")
    }

    // 构建头部信息
    private fun buildHeaders(s: String) = mapOf(
        "content-type" to contentType,
        "host" to "visual.volcengineapi.com",
        "x-content-sha256" to s,
        "x-date" to credentials.getXDate()
    )

    // 构建请求路径
    private fun buildRequestPath(requestType: String): String {
        // With region cn-north-1 and service cv this gives "<date>/cn-north-1/cv/request", the
        // credential scope; it reads signer.getDate(), so signer.setDate must run first.
        return TextUtils.join("/", arrayOf(
            signer.getDate(),
            credentials.getRegion(),
            credentials.getService(),
            requestType
        ))
    }

    // 初始化签名器
    private fun initSigner() {
        credentials.setAccessKey(accessKey)
        credentials.setSecretKey(secretKey)
        credentials.setRegion("cn-north-1")
        credentials.setService("cv")

        // 生成时间戳
        credentials.setXDate(AppUtils.currentTimestamp())

        signer.setAlgorithm("HMAC-SHA256")
        signer.setSignedHeaders(getSignedHeaders())
        signer.setDate(AppUtils.convertTimestampToDate(credentials.getXDate()))
        signer.setCredentialScope(buildRequestPath("request"))

        // 设置请求对象
        requestBuilder.setMethod("POST")
        requestBuilder.setPath("/")
        requestBuilder.setQuery("Action=$action&Version=$version")
        // buildHeaders reads body, so buildBody must have run before initSigner.
        requestBuilder.setHeaders(buildHeaders(body))
    }

    // 构建授权签名
    private fun buildAuthorization(): String {
        val requestString = buildCanonicalRequest()
        val stringToSign = buildStringToSign(requestString)
        val signature = computeSignature(stringToSign)
        val credentialScope=signer.getCredentialScope()
        Log.d(logTag, "规范请求: $requestString")
        Log.d(logTag, "待签字符串: $stringToSign")
        Log.d(logTag, "签名: $signature")
        // Example result: "HMAC-SHA256 Credential=<accessKey>/<date>/cn-north-1/cv/request,
        // SignedHeaders=content-type;host;x-content-sha256;x-date, Signature=<hex>".
        return "${signer.getAlgorithm()} Credential=${accessKey}/${credentialScope}, " +
                "SignedHeaders=${signer.getSignedHeaders()}, Signature=$signature"
    }

    // 构建规范请求字符串
    private fun buildCanonicalRequest(): String {
        val canonicalHeaders = StringBuilder()
        val signedHeaderKeys = signer.getSignedHeaders().split(";")
        val headersMap = requestBuilder.getHeaders()

        // Signed keys that are missing from the map are skipped; each present header becomes
        // "key:value\n", so the joined request has an empty line after the header block.
        signedHeaderKeys.forEach { key ->
            headersMap[key]?.let { value ->
                canonicalHeaders.append("$key:$value\n")
            }
        }

        // Six lines: method, path, query, header block, signed-header list and payload digest; the
        // query must match the one sendRequest puts in the URL.
        return listOf(
            requestBuilder.getMethod(),
            requestBuilder.getPath(),
            requestBuilder.getQuery(),
            canonicalHeaders.toString(),
            signer.getSignedHeaders(),
            headersMap["x-content-sha256"] ?: ""
        ).joinToString("\n")
    }

    // 构建待签字符串
    private fun buildStringToSign(requestString: String): String {
        return listOf(
            signer.getAlgorithm(),
            credentials.getXDate(),
            signer.getCredentialScope(),
            AppUtils.sha256(requestString)
        ).joinToString("\n")
    }

    // 计算签名
    private fun computeSignature(stringToSign: String): String {
        // 依次以日期、区域、服务和 "request" 派生签名密钥
        val signingKey = try {
            // 将 secretKey 字符串转换为字节数组
            val secretKeyBytes = secretKey.toByteArray(StandardCharsets.UTF_8)

            // Four nested HMAC steps chain date, region, service and "request", each using the
            // previous output as its key; the final key then signs stringToSign.
            AppUtils.hmacSha256(
                AppUtils.hmacSha256(
                    AppUtils.hmacSha256(
                        AppUtils.hmacSha256(secretKeyBytes, signer.getDate()),
                        credentials.getRegion()),
                    credentials.getService()),
                "request")
        } catch (e: Exception) {
            e.printStackTrace()
            // A null key leaves the signature empty; the request is still sent with that
            // Authorization header.
            null
        }

        var signature = ""
        if (signingKey != null) {
            try {
                signature = AppUtils.bytesToHex(AppUtils.hmacSha256(signingKey, stringToSign))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return signature
    }

    /**
     * 根据用户选择，为变量action、version和contentType赋值
     */
    private fun selectAction() {
        if(mode==1){
            action="HairStyle"
            version="2020-08-26"
            contentType = "application/x-www-form-urlencoded"
        }else if (mode==2){
            action="JPCartoon"
            version="2020-08-26"
            contentType = "application/x-www-form-urlencoded"
        }else if(mode==3){
            action="PotraitEffect"
            version="2020-08-26"
            contentType = "application/x-www-form-urlencoded"
        }else if(mode==4){
            action="ConvertPhoto"
            version="2020-08-26"
            contentType = "application/x-www-form-urlencoded"
        }
    }

    /**
     * 不同的功能请求内容不同，所以要针对每个功能生成不同的body摘要
     */
    private fun buildBody() {
        // The field strings and their order mirror createRequestBody for each mode, since the
        // server checks this digest against the form that is sent.
        body = when (mode) {
            1 -> {
                // HairStyle
                AppUtils.sha256("image_base64=$encodedImage&hair_type=${type}&do_risk=false")
            }
            2 -> {
                // JPCartoon
                AppUtils.sha256("image_base64=$encodedImage&cartoon_type=${type}")
            }
            3 -> {
                // PotraitEffect
                AppUtils.sha256("image_base64=$encodedImage&type=${type}")
            }
            4 -> {
                // ConvertPhoto
                AppUtils.sha256("image_base64=$encodedImage")
            }
            else -> {
                // 默认情况
                ""
            }
        }
    }

    // 根据模式创建对应的 RequestBody
    private fun createRequestBody(encodedImage: String): RequestBody {
        // Modes outside 1 to 4 send an empty form, while buildBody leaves the digest empty for
        // them.
        return when (mode) {
            1 -> {
                FormBody.Builder()
                    .add("image_base64", encodedImage)
                    .add("hair_type", type)
                    .add("do_risk", "false")
                    .build()
            }
            2 -> {
                FormBody.Builder()
                    .add("image_base64", encodedImage)
                    .add("cartoon_type", type)
                    .build()
            }
            3 -> {
                FormBody.Builder()
                    .add("image_base64", encodedImage)
                    .add("type", type)
                    .build()
            }
            4 -> {
                FormBody.Builder()
                    .add("image_base64", encodedImage)
                    .build()
            }
            else -> {
                // 默认情况，返回空的 RequestBody
                FormBody.Builder().build()
            }
        }
    }

    /**
     * 发送请求到指定的API并处理异步响应。
     * @param encodedImage 经过 Base64 编码的图像数据
     * @param authorization 授权信息
     */
    private fun sendRequest(encodedImage: String, authorization: String) {
        // A new client is built per request; nothing is shared between calls.
        val client = OkHttpClient()
        // Each request answers the callback it was submitted with, even if submit is called again.
        val callback = this.callback

        // 使用通用的 createRequestBody 方法
        val formBody = createRequestBody(encodedImage)

        // 构建请求
        val request = Request.Builder()
            .url("${System.getProperty("visual.api.url", endpoint)}/?Action=$action&Version=$version")
            .addHeader("Host", "visual.volcengineapi.com")
            .addHeader("User-Agent", "volc-sdk-android/v1.0.0")
            .addHeader("Content-Type", contentType)
            .addHeader("X-Date", credentials.getXDate())
            .addHeader("X-Content-Sha256", body)
            .addHeader("Authorization", authorization)
            .post(formBody)
            .build()

        // 发送请求并处理异步响应
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                callback?.onFailure()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // The body is read once here; string() consumes the stream, so handleResponse
                    // gets the only copy.
                    val responseBody = response.body?.string()
                    handleResponse(responseBody, callback)
                } else {
                    Log.e(logTag, "API响应失败: $response")
                    // Closing the unread response releases its connection before failure is
                    // reported.
                    response.close()
                    callback?.onFailure()
                }
            }
        })
    }

    /**
     * 执行主要操作，选择操作，编码图片，构建请求体，发送请求。
     */
    private fun execute() {
        try {
            selectAction()//选择任务
            encodeImage()//将图片URL编码
            buildBody()//构建请求体
            initSigner()//初始化签名器
            val authorization = buildAuthorization()//构建授权签名
            sendRequest(base64Image, authorization)//Base64 图片以及鉴权签名
        } catch (e: Exception) {
            // Catches failures from any step, including sendRequest building the request; errors
            // from the network call itself arrive through onFailure above.
            callback?.onFailure()
        }


    }

    /**
     * 对图片的 Base64 编码数据进行 URL 编码。
     */
    private fun encodeImage() {
        try {
            // On failure encodedImage keeps its value from the previous submit, and the digest is
            // built from it.
            encodedImage = URLEncoder.encode(base64Image, "UTF-8")  // 使用 UTF-8 编码
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 处理 API 响应数据。
     * @param responseBody API 响应数据
     */
    private fun handleResponse(responseBody: String?, callback: ResultCallback?) {
        try {
            val jsonObject = JSONObject(responseBody)
            val retCode = jsonObject.optString("code", "error")
            val data= jsonObject.optString("data", "error")



            // Only code "10000" counts as success; a missing code reads as "error" and goes to
            // onFailure.
            if (retCode == "10000") {


                // 结果图片位于 data.image

                if (mode == 1 ||
                    mode == 2||
                    mode == 3||
                    mode == 4) {

                    // If data is absent it reads as "error", which is not a JSON object, so
                    // parsing throws JSONException and the callback gets onFailure; a missing
                    // image key instead reaches onSuccess with the text "error".
                    val jsonData= JSONObject(data)
                    val image=jsonData.optString("image","error")

                    callback?.onSuccess(imageURL=image)

                }





            } else {

                callback?.onFailure()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        }
        // Runs after both success and failure paths, logging the raw body, including the image
        // field.
        Log.e(logTag, "API响应: $responseBody")
    }
}
