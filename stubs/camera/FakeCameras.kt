// A stand-in for the camera device, which these machines lack; compiled with the tests only.
package com.dalvarix.camera.yueyan.feature.camera

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics as C
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata as M
import android.util.Size
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** Stand-in cameras for CameraX: a back "0" and a front "1", in Robolectric's camera shadows. */
object FakeCameras {
    fun install(context: Context) {
        mapOf("0" to M.LENS_FACING_BACK, "1" to M.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
                set(C.LENS_FACING, facing)
                set(C.SENSOR_ORIENTATION, 90)
                set(C.INFO_SUPPORTED_HARDWARE_LEVEL, M.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(C.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(M.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(C.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
                set(C.FLASH_INFO_AVAILABLE, true)
                // HAL formats BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE), YUV_420_888; 320x240
                // fits Robolectric's 320x470 display, which bounds the preview size.
                val sizes = StreamConfigurationMapBuilder.newBuilder()
                listOf(0x21, 0x22, 0x23).forEach { f -> listOf(1920 to 1080, 640 to 480, 320 to 240).forEach { sizes.addOutputSize(f, Size(it.first, it.second)) } }
                set(C.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
            }
            shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
        }
    }
}
