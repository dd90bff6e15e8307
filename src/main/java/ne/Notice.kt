package ne

/** A message for the user; a long one stays longer on screen. */
class Notice(val text: String, val isLong: Boolean)
