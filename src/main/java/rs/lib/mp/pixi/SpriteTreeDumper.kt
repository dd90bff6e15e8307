package rs.lib.mp.pixi

/** Writes the display tree of a stage as text: one line per object, indented by depth. */
object SpriteTreeDumper {
    @JvmStatic
    fun dump(stage: MpStage): String {
        val text = StringBuilder()
        dump(stage, 0, text)
        return text.toString()
    }

    private fun dump(item: DisplayObject, depth: Int, text: StringBuilder) {
        // Two spaces per level. An unnamed object shows its class name, such as
        // "DisplayContainer".
        text.append("  ".repeat(depth)).append(item.name ?: item.javaClass.simpleName).append('\n')
        if (item is DisplayContainer) item.children.forEach { dump(it, depth + 1, text) }
    }
}
