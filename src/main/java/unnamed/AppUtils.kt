/*
 * Gathers helpers for reading assets and files into Base64, bitmaps or external copies, hashing
 * with MD5, SHA-256 and HMAC-SHA256, converting between hex text and bytes, and formatting UTC
 * timestamps. hexToBytes builds on parseHexByte and sha256 on bytesToHex, while currentTimestamp
 * and convertTimestampToDate share the DATE_TIME_FORMAT pattern. Most I/O helpers catch their own
 * exceptions, print the stack trace and return null, an empty string or nothing, so callers check
 * the result instead of catching. hmacSha256 instead rethrows its failures.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.dalvarix.camera.yueyan.CameraApp

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AppUtils {

    /**
     * Compact timestamp with a literal T and Z, giving eight date digits, T, six time digits and
     * Z.
     */
    const val DATE_TIME_FORMAT = "yyyyMMdd'T'HHmmss'Z'"
    const val DATE_FORMAT = "yyyyMMdd"
    private val UTC_ZONE = TimeZone.getTimeZone("UTC")


    /**
     * Returns null for an empty name or when opening or reading the asset fails; otherwise the
     * bytes are Base64 without line breaks.
     */
    fun readAssetBase64(context: Context, filename: String): String? {
        if (TextUtils.isEmpty(filename)) {
            return null
        }
        var inputStream: InputStream? = null
        var base64: String? = null
        try {
            inputStream = context.resources.assets.open(filename)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            base64 = Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return base64
    }

    // 将指定String转为字节数据
    fun hexToBytes(inHex: String): ByteArray {
        var hex = inHex
        var hexLength = hex.length
        val resultBytes: ByteArray
        // An odd-length string gets a leading zero so every pair is complete, e.g. "abc" becomes
        // "0abc" and yields the bytes 0x0a and 0xbc.
        if (hexLength % 2 == 1) {
            hexLength++
            resultBytes = ByteArray(hexLength / 2)
            hex = "0$hex"
        } else {
            resultBytes = ByteArray(hexLength / 2)
        }
        var byteIndex = 0
        for (charIndex in 0 until hexLength step 2) {
            resultBytes[byteIndex] = parseHexByte(hex.substring(charIndex, charIndex + 2))
            byteIndex++
        }
        return resultBytes
    }

    fun fileMd5(file: File): String? {
        // Directories and missing paths return null, as does any failure while opening or reading.
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest
        var inputStream: FileInputStream
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            while ((inputStream.read(buffer, 0, 1024)).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // Signum 1 keeps a digest whose first byte has its high bit set from reading as negative;
        // padding keeps the leading zeros that toString drops.
        val bigInt = BigInteger(1, digest.digest())
        return bigInt.toString(16).padStart(32, '0')
    }


    fun copyAssetToExternal(context: Context, fileName: String) {
        var inputStream: InputStream? = null
        try {
            inputStream =
                context.assets.open(fileName) // 打开assets目录下的指定文件
            val mWorkingPath = context.getExternalFilesDir(null)
            val file = File(mWorkingPath, fileName)
            // A file that exists but is empty counts as not copied, so a failed earlier copy is
            // redone; a non-empty file is kept as it is.
            if (!file.exists() || file.length() == 0L) {
                // 如果文件没被拷贝过，则进行拷贝
                val fos = FileOutputStream(file)
                // 拷贝到程序的数据文件夹下
                val buffer = ByteArray(1024)
                var count: Int
                while ((inputStream.read(buffer).also { count = it }) != -1) {
                    fos.write(buffer, 0, count)
                }
                fos.flush()
                inputStream.close()
                fos.close()
                Log.e("Utils", "复制成功")

            } else {
                Log.e("Utils", "文件已存在")

            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
    }

    fun fileToBase64(file: File): String? {
        var inputFile: FileInputStream? = null
        var base64: String? = null
        try {
            inputFile = FileInputStream(file)
            // Only the count that read reports is encoded, and the result has no line breaks; open
            // or read errors give null.
            val buffer = ByteArray(inputFile.available())
            val length = inputFile.read(buffer)
            // 返回不换行的Base64字符串
            base64 = Base64.encodeToString(buffer, 0, length, Base64.NO_WRAP)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputFile?.close()
        }
        return base64
    }

    fun loadAssetBitmap(context: Context, fileName: String): Bitmap? {
        var bm: Bitmap? = null
        val am = context.resources.assets
        try {
            val inputStream = am.open(fileName)
            // decodeStream returns null for data it cannot decode, so null means either an I/O
            // error or an undecodable image.
            bm = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bm
    }

    fun sha256(strSrc: String): String {
        // Kotlin's toByteArray encodes as UTF-8, so the hash covers the UTF-8 bytes of the text.
        val bs = strSrc.toByteArray()
        var hash = ""
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(bs)
            val bytes = md.digest()
            hash = bytesToHex(bytes)
        } catch (e: NoSuchAlgorithmException) {
            // 算法不可用时返回空字符串
        }
        return hash
    }

    /**
     * The key bytes are used as given and the content is signed as UTF-8; any failure is wrapped
     * in a new Exception carrying the cause's message.
     */
    fun hmacSha256(key: ByteArray, content: String): ByteArray {
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            val secret = SecretKeySpec(key, "HmacSHA256")
            mac.init(secret)
            val bytes = content.toByteArray()
            mac.doFinal(bytes)
        } catch (e: Exception) {
            throw Exception(
                "Unable to calculate a request signature: ${e.message}",
                e
            )
        }
    }

    fun currentTimestamp(): String {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the UTC zone
        // makes the literal Z in the pattern true.
        val formatTime = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
        formatTime.timeZone = UTC_ZONE
        return formatTime.format(Date())
    }

    fun parseHexByte(inHex: String): Byte {
        // Takes text for one byte and narrows its value, so "ff" gives 255, then -1 as a signed
        // Byte.
        return inHex.toInt(16).toByte()
    }

    fun bytesToHex(bts: ByteArray): String {
        val des = StringBuilder()
        var tmp: String
        for (b in bts) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, printed "ff"; a
            // one-digit result such as "a" is padded to "0a" so every byte gives two characters.
            tmp = Integer.toHexString(b.toInt() and 0xFF)
            if (tmp.length == 1) {
                des.append("0")
            }
            des.append(tmp)
        }
        return des.toString()
    }


    /**
     * bitmap转为base64
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                // DEFAULT inserts line breaks, unlike the NO_WRAP encoding the other Base64
                // helpers use; a null bitmap returns null.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun convertTimestampToDate(timestamp: String): String {
        // Neither formatter sets the UTC zone that currentTimestamp uses; both use the device
        // default, so the date digits of the input are read and written without a zone shift.
        val sdfInput = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
        val date = try {
            sdfInput.parse(timestamp)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }

        val sdfOutput = SimpleDateFormat(DATE_FORMAT, Locale.US)
        // A timestamp that does not fit the pattern yields an empty string rather than null.
        return date?.let { sdfOutput.format(it) } ?: ""
    }


    /** The app's version name. */
    fun getAppVersion(): String {
        val app = CameraApp.instance
        // versionName can be null, which orEmpty turns into an empty string.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
    }

    /**
     * A mainland mobile number: 1, then 3 to 9, then 9 more digits.
     */
    fun isValidPhone(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)
}
