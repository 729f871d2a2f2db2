package unnamed

/** Which camera took a picture; CameraImageProcessor turns and mirrors FRONT pictures. */
enum class LensFacing {
    FRONT,
    BACK
}
