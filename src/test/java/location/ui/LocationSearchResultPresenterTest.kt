/*
 * Builds a row view holder from LocationSearchResultPresenter on a bare FrameLayout and binds a
 * Row whose header holds a place name. It checks that the label shows the header name and that
 * focus marks the label selected. A click on the row view must reach the holder's
 * onItemViewClickedListener with the bound row.
 */
package location.ui

import android.widget.FrameLayout
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Row
import core.YoApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationSearchResultPresenterTest {
    @Test
    fun aResultRowShowsItsNameSelectsOnFocusAndForwardsClicks() {
        val presenter = LocationSearchResultPresenter()
        // getRowViewHolder takes the row holder out of the one onCreateViewHolder returns; the
        // cast gives access to labelView.
        val holder = presenter.getRowViewHolder(presenter.onCreateViewHolder(FrameLayout(YoApp.getContext())))
                as LocationSearchResultPresenter.ResultViewHolder
        var clicked: Row? = null
        holder.onItemViewClickedListener = BaseOnItemViewClickedListener<Row> { _, _, _, row -> clicked = row }
        val row = Row(HeaderItem("London, United Kingdom"))
        presenter.onBindViewHolder(holder, row)
        assertEquals("London, United Kingdom", holder.labelView.text.toString())
        holder.view.onFocusChangeListener.onFocusChange(holder.view, true)
        assertTrue(holder.labelView.isSelected)
        holder.view.performClick()
        assertSame(row, clicked)
    }
}
