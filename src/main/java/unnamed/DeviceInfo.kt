package unnamed

import android.content.Context
import android.os.Build

object DeviceInfo {

    /** The brand as the device reports it. */
    fun getBrand(context: Context): String = Build.BRAND
}
