package unnamed

import androidx.camera.core.impl.SurfaceConfig

/** Holds one surface configuration. */
class ConfigHolder {
    var config: SurfaceConfig? = null
}
