/*
 * Presents a category's add and restore buttons: the layout is inflated at construction, and bind
 * labels the buttons, sets their icons, routes taps to the callback's onAdd and onRestore, and
 * sets visibility from the item's hasAdd and hasRestore flags. Views are looked up by id on each
 * access, so after rebuild the accessors reach the fresh views, which stay unconfigured until bind
 * runs again.
 */
package yo.host.ui.landscape.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import d5.ViewUtil
import category.CategoryItem
import locale.LocaleManager
import categoryactions.CategoryActionCallback
import landscaperes.R

class CategoryActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Callback with no parameters, cleared on release.
     */
    var onActionClick: (() -> Unit)? = null

    /**
     * Index of category binded. -1 is valid value denoting no category binded.
     */
    private var categoryIndex = -1
    /**
     * Set only by bind, and updateButtons reads it, so updateButtons must not run before the first
     * bind.
     */
    private lateinit var item: CategoryItem
    private var callback: CategoryActionCallback? = null

    init {
        inflateLayout()
    }

    fun bind(categoryIndex: Int, categoryItem: CategoryItem, callback: CategoryActionCallback) {
        this.categoryIndex = categoryIndex
        this.item = categoryItem
        this.callback = callback
        // The divider is hidden again on every bind so a previous item's divider does not linger.
        // It is shown again below only when both actions exist.
        categoryButtonsDivider?.visibility = View.GONE
        updateButtons()
        find.setOnClickListener { callback.onRestore() }
        find.text = LocaleManager.localize("Restore") + "..."
        find.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_restore))
        add.setOnClickListener { callback.onAdd() }
        add.text = LocaleManager.localize("Add") + "..."
        add.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_add))
        if (categoryItem.hasAdd && categoryItem.hasRestore) {
                categoryButtonsDivider?.visibility = View.VISIBLE
        }
    }

    private fun inflateLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.category_actions, this, true)
    }

    private fun updateButtons() {
        val categoryItem = item
        // With hasAdd true and hasRestore false, find becomes INVISIBLE and keeps its space. With
        // both false it is GONE, and add is disabled rather than hidden.
        val defaultVisibility = if (categoryItem.hasAdd) View.INVISIBLE else View.GONE
        find.visibility = if (categoryItem.hasRestore) View.VISIBLE else defaultVisibility
        ViewUtil.setEnabled(add, categoryItem.hasAdd)
    }

    fun rebuild() {
        // The old children are cleared first, since inflating into this view again would otherwise
        // add a second copy.
        removeAllViews()
        inflateLayout()
    }

    fun release() {
        onActionClick = null
        callback = null
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    private val find: MaterialButton
        get() = findViewById(R.id.find_button)

    val edit: MaterialButton
        get() = findViewById(R.id.edit_button)

    private val add: MaterialButton
        get() = findViewById(R.id.add_button)
    private val categoryButtonsDivider: View?
        get() = findViewById(R.id.category_buttons_divider)
}
