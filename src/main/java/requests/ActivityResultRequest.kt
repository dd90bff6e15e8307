package requests

/** A screen to start for a result: the request code, and what the screen is about. */
class ActivityResultRequest(val requestCode: Int, val payload: Any?)
