package input

import android.view.KeyEvent
import rs.lib.mp.pixi.KeyboardEvent

/** An Android key event as the app's keyboard event. */
class AndroidKeyboardEvent(val event: KeyEvent, downTime: Long) : KeyboardEvent(event.action, event.keyCode, downTime)
