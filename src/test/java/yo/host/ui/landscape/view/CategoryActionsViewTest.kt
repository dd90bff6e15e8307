/*
 * Checks CategoryActionsView.bind. With both actions present, the restore and add buttons show
 * with their labels and the divider, and each click reaches its callback. Rebinding the same view
 * changes the buttons by which actions the item has.
 */
package yo.host.ui.landscape.view

import android.view.View
import category.CategoryItem
import categoryactions.CategoryActionCallback
import com.google.android.material.button.MaterialButton
import landscaperes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CategoryActionsViewTest {
    @Test
    fun listsTheCategoryActionsAndFiresTheTappedOne() {
        val view = CategoryActionsView(RuntimeEnvironment.getApplication())
        val calls = ArrayList<String>()
        val callback = object : CategoryActionCallback {
            override fun onRestore() {
                calls.add("restore")
            }

            override fun onAdd() {
                calls.add("add")
            }
        }
        view.bind(0, CategoryItem(hasAdd = true, hasRestore = true), callback)
        // The restore action sits on the button with the id find_button.
        val restore = view.findViewById<MaterialButton>(R.id.find_button)
        val add = view.findViewById<MaterialButton>(R.id.add_button)
        assertEquals("Restore...", restore.text.toString())
        assertEquals("Add...", add.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.category_buttons_divider).visibility)
        add.performClick()
        restore.performClick()
        // The callbacks fire in click order: add, then restore.
        assertEquals(listOf("add", "restore"), calls)

        // add only: restore keeps its place hidden; neither: restore is gone and add disabled
        view.bind(1, CategoryItem(hasAdd = true, hasRestore = false), callback)
        assertEquals(View.INVISIBLE, restore.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.category_buttons_divider).visibility)
        view.bind(2, CategoryItem(hasAdd = false, hasRestore = false), callback)
        assertEquals(View.GONE, restore.visibility)
        assertFalse(add.isEnabled)
    }
}
