/*
 * Maps a device manufacturer and model to the camera rotation in degrees plus a mirroring flag.
 * resolve does the lookup, and getRotation and shouldMirror each call resolve afresh and read one
 * field of the result, so nothing is cached.
 */
package unnamed

/**
 * 设备旋转角度解析器
 * 不同 ROM 和设备的相机旋转角度不同
 * 默认返回前置270 后置0, needMirror=true
 */
object DeviceRotationResolver {

    /**
     * Every branch of resolve sets back rotation to 0 and needMirror to true, so only
     * frontCameraRotation varies, as 90, 180 or 270.
     */
    data class DeviceRotationConfig(
        val frontCameraRotation: Int,
        val backCameraRotation: Int,
        val needMirror: Boolean = true,
    )

    /**
     * Every config from resolve has needMirror true, so this returns true for any input.
     */
    fun shouldMirror(manufacturer: String, model: String): Boolean {
        val config = resolve(manufacturer, model)
        return config.needMirror
    }

    /**
     * Matching uses case-sensitive contains against lowercase patterns, so callers must pass
     * lowercased strings; otherwise "Xiaomi" falls to the final 270. Branches are tried top to
     * bottom and the first match wins, and a model pattern also matches any longer model string
     * that contains it.
     */
    fun resolve(manufacturer: String, model: String): DeviceRotationConfig {
        val m = manufacturer
        val md = model
        return when {
            // For example, resolve("xiaomi", "2211133c") gives front 90 and back 0, while any
            // other model here gets front 270.
            m.contains("xiaomi") || m.contains("redmi") -> when {
                md.contains("2211133c") -> DeviceRotationConfig(90, 0, true)
                else -> DeviceRotationConfig(270, 0, true)
            }

            // Listed models get 180, and unlisted models default to 90 rather than the global 270.
            m.contains("huawei") -> when {
                md.contains("ctr-al20") -> DeviceRotationConfig(180, 0, true)
                md.contains("tas-al00") -> DeviceRotationConfig(180, 0, true)
                md.contains("lya-al00") -> DeviceRotationConfig(180, 0, true)
                md.contains("jer-tn10") -> DeviceRotationConfig(180, 0, true)
                else -> DeviceRotationConfig(90, 0, true)
            }

            m.contains("honor") -> when {
                md.contains("any-an00") -> DeviceRotationConfig(180, 0, true)
                md.contains("ntn-an20") -> DeviceRotationConfig(180, 0, true)
                md.contains("chl-an00") -> DeviceRotationConfig(180, 0, true)
                else -> DeviceRotationConfig(90, 0, true)
            }

            // Three models map to 180 and three map to 90, and the rest fall back to 270.
            m.contains("oppo") -> when {
                md.contains("pdnm00") -> DeviceRotationConfig(180, 0, true)
                md.contains("phf110") -> DeviceRotationConfig(180, 0, true)
                md.contains("pepm00") -> DeviceRotationConfig(180, 0, true)
                md.contains("pegm00") -> DeviceRotationConfig(90, 0, true)
                md.contains("pks110") -> DeviceRotationConfig(90, 0, true)
                md.contains("pcgm00") -> DeviceRotationConfig(90, 0, true)
                else -> DeviceRotationConfig(270, 0, true)
            }

            m.contains("vivo") -> when {
                md.contains("v2244a") -> DeviceRotationConfig(180, 0, true)
                md.contains("v2001a") -> DeviceRotationConfig(180, 0, true)
                md.contains("v2183a") -> DeviceRotationConfig(180, 0, true)
                md.contains("v2072a") -> DeviceRotationConfig(180, 0, true)
                md.contains("v2055a") -> DeviceRotationConfig(180, 0, true)
                else -> DeviceRotationConfig(90, 0, true)
            }

            // Only the else case exists, so every model gets the global default.
            m.contains("samsung") -> when {
                else -> DeviceRotationConfig(270, 0, true)
            }

            // These give the same config as the final else.
            m.contains("oneplus") -> DeviceRotationConfig(270, 0, true)
            m.contains("meizu") -> DeviceRotationConfig(270, 0, true)
            m.contains("lenovo") -> DeviceRotationConfig(270, 0, true)
            m.contains("zte") -> DeviceRotationConfig(270, 0, true)
            m.contains("nubia") -> DeviceRotationConfig(270, 0, true)
            m.contains("smartisan") -> DeviceRotationConfig(270, 0, true)
            m.contains("360") -> DeviceRotationConfig(270, 0, true)
            m.contains("letv") -> DeviceRotationConfig(270, 0, true)
            m.contains("coolpad") -> DeviceRotationConfig(270, 0, true)
            m.contains("gionee") -> DeviceRotationConfig(270, 0, true)
            m.contains("dowe") -> DeviceRotationConfig(270, 0, true)
            m.contains("k-touch") -> DeviceRotationConfig(270, 0, true)
            m.contains("hisense") -> DeviceRotationConfig(270, 0, true)
            m.contains("konka") -> DeviceRotationConfig(270, 0, true)
            m.contains("changhong") -> DeviceRotationConfig(270, 0, true)
            m.contains("skyworth") -> DeviceRotationConfig(270, 0, true)
            m.contains("tcl") -> DeviceRotationConfig(270, 0, true)
            m.contains("haier") -> DeviceRotationConfig(270, 0, true)
            m.contains("gree") -> DeviceRotationConfig(270, 0, true)
            m.contains("midea") -> DeviceRotationConfig(270, 0, true)

            else -> DeviceRotationConfig(270, 0, true)
        }
    }

    /**
     * For example, getRotation("huawei", "tas-al00", true) returns 180, and it returns 0 when
     * isFront is false.
     */
    fun getRotation(manufacturer: String, model: String, isFront: Boolean): Int {
        val c = resolve(manufacturer, model);
        return if(isFront) c.frontCameraRotation else c.backCameraRotation;
    }
}
