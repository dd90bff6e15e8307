package text

object TextFieldFactory {
    fun create(format: TextFormat) = TextField(format)
}
