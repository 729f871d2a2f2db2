/*
 * Rewrites a captured photo file in place so its pixels come out upright, and mirrored on some
 * front-camera devices. processImage is the entry point. It reads the EXIF orientation and asks
 * DeviceRotationResolver for a brand- and model-specific angle. combineRotation merges the two,
 * and rotateAndSave then decodes the image, applies one Matrix and re-encodes it to the same path.
 * Exceptions are logged and swallowed, so the caller gets the original path back whether or not
 * the file changed.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraImageProcessor {
    companion object {
        const val TAG = "CameraImageProcessor"

        /**
         * 处理图片，根据设备型号和摄像头类型进行旋转和镜像处理
         * @param imagePath 图片路径
         * @param context 上下文
         * @param lensFacing 摄像头类型 (FRONT/BACK)
         * @return 处理后的图片路径
         */
        fun processImage(imagePath: String, context: Context, lensFacing: LensFacing): String {
            // Only FRONT counts as front camera; any other LensFacing value takes the back-camera
            // path.
            val isFrontCamera = lensFacing == LensFacing.FRONT
            val deviceBrand = Build.MANUFACTURER.lowercase()
            val deviceModel = Build.MODEL.lowercase()
            
            Log.d(TAG, "处理图片: $imagePath")
            Log.d(TAG, "设备信息: $deviceBrand, $deviceModel")
            Log.d(TAG, "摄像头类型: ${if (isFrontCamera) "前置" else "后置"}")
            
            try {
                // 1. 读取EXIF中的旋转角度
                val exifRotation = readExifRotation(imagePath)
                Log.d(TAG, "EXIF旋转角度: $exifRotation")
                
                // 2. 根据设备特性获取旋转角度
                val deviceSpecificRotation = getDeviceRotation(deviceBrand, deviceModel, isFrontCamera)
                Log.d(TAG, "设备特定旋转角度: $deviceSpecificRotation")
                
                // 3. 计算最终旋转角度
                val finalRotation = combineRotation(exifRotation, deviceSpecificRotation, isFrontCamera)
                Log.d(TAG, "最终旋转角度: $finalRotation")
                
                // 4. 旋转并保存图片
                rotateAndSave(imagePath, finalRotation, isFrontCamera)
                
            } catch (e: Exception) {
                Log.e(TAG, "处理图片失败", e)
            }
            
            // The path is returned unchanged because the transform overwrites the same file rather
            // than writing a new one.
            return imagePath
        }
        
        /**
         * 从图片EXIF信息中读取旋转角度
         */
        private fun readExifRotation(imagePath: String): Int {
            try {
                val exif = ExifInterface(imagePath)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                
                // Only pure rotations contribute; flipped or transposed orientations, and a
                // missing tag (default NORMAL), all map to 0.
                return when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                Log.e(TAG, "读取EXIF信息失败", e)
                // An IOException yields 0, meaning no EXIF contribution; other exception types
                // reach processImage's catch.
                return 0
            }
        }
        
        /**
         * 根据设备型号获取特定的旋转角度
         */
        private fun getDeviceRotation(brand: String, model: String, isFrontCamera: Boolean): Int {
            return DeviceRotationResolver.getRotation(brand, model, isFrontCamera)
        }
        
        /**
         * 组合EXIF旋转角度和设备特定旋转角度
         */
        private fun combineRotation(exifRotation: Int, deviceRotation: Int, isFrontCamera: Boolean): Int {
            // For example, EXIF 270 plus device 180 gives 450 % 360 = 90; for the front camera,
            // the branch below then adds 180, giving 270.
            val totalRotation = (exifRotation + deviceRotation) % 360
            
            // 前置摄像头额外旋转180度
            return if (isFrontCamera) {
                (totalRotation + 180) % 360
            } else {
                totalRotation
            }
        }
        
        /**
         * 旋转图片并保存
         */
        private fun rotateAndSave(imagePath: String, rotation: Int, isFrontCamera: Boolean) {
            val imageFile = File(imagePath)
            // A missing or undecodable file returns without writing anything; the problem is only
            // logged.
            if (!imageFile.exists()) {
                Log.e(TAG, "图片文件不存在: $imagePath")
                return
            }
            
            val bitmap = BitmapFactory.decodeFile(imagePath)
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片: $imagePath")
                return
            }
            
            // 创建矩阵进行旋转和镜像
            val matrix = Matrix()
            
            // 应用旋转
            if (rotation != 0) {
                // createBitmap sizes the output to the transformed bounds, so a 4000x3000 image
                // rotated by 90 becomes 3000x4000.
                matrix.postRotate(rotation.toFloat())
            }
            
            // 根据设备型号判断是否需要镜像处理
            val deviceBrand = Build.MANUFACTURER.lowercase()
            val deviceModel = Build.MODEL.lowercase()
            // The resolver is queried with the same lowercased brand and model as in processImage.
            val needMirror = DeviceRotationResolver.shouldMirror(deviceBrand, deviceModel)
            
            // 如果是前置摄像头且需要镜像
            if (isFrontCamera && needMirror) {
                // 对前置摄像头图像应用水平镜像
                matrix.postScale(-1f, 1f)
            }
            
            // 创建变换后的bitmap
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )
            
            // 保存旋转后的图片
            val outputStream = FileOutputStream(imageFile)
            // Re-encodes as JPEG at quality 90 over the original file, so the rotation becomes
            // part of the pixel data.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            
            // 回收bitmap
            bitmap.recycle()
            // Both bitmaps are released only after the compressed data has been flushed and the
            // stream closed.
            rotatedBitmap.recycle()
            
            Log.d(TAG, "图片变换完成: $imagePath")
        }
    }
}
