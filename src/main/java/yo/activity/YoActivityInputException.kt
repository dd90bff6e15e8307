package yo.activity

/** The intent that started the main activity asks for something the app can't open. */
class YoActivityInputException(message: String) : Exception(message)
