package panel

import layout.PanelLayout
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import ui.DebugButton

/** The panel of debug buttons over the landscape; its [layout] places each button added. */
class DebugPanel(private val layout: PanelLayout) : DisplayContainer() {
    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        layout.apply(children, DebugButton.SIZE)
    }
}
