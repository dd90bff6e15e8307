package yo.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The app's switch. */
class YoSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs)
