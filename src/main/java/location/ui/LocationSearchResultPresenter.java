/*
 * Presents each location search result as a row made of a single inflated label showing the row
 * header's name. The row view sends clicks to the holder's OnItemViewClickedListener, passing the
 * header item as the item. It also marks the label selected while the row has focus. Each holder
 * also gets a ResultItemAdapter, which forwards clicks on child items to the same listener and is
 * cleared when the row is unbound. Rows have no header view and no default select effect, and
 * freeze and select-level changes do nothing.
 */
package location.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.Row;

import yo.app.R;
import yo.tv.LocationSearchResultTextView;

public class LocationSearchResultPresenter extends RowPresenter {

    public static class ResultViewHolder extends RowPresenter.ViewHolder {
        /**
         * Created in initializeRowViewHolder and cleared in onUnbindRowViewHolder.
         */
        ItemBridgeAdapter itemAdapter;
        public LocationSearchResultTextView labelView;
        final LocationSearchResultPresenter presenter;

        public ResultViewHolder(View view, LocationSearchResultPresenter presenter) {
            super(view);
            this.labelView = view.findViewById(R.id.location_label);
            this.presenter = presenter;
        }
    }

    public LocationSearchResultPresenter() {
        // Without a header presenter no header view is built; the header name is shown through
        // labelView instead.
        setHeaderPresenter(null);
    }

    private static void onItemClick(RowPresenter.ViewHolder viewHolder, Row row, View view) {
        if (viewHolder.getOnItemViewClickedListener() != null) {
            // The holder is passed as both the item view holder and the row view holder, with the
            // row's header item as the clicked item.
            viewHolder.getOnItemViewClickedListener().onItemClicked(viewHolder, row.getHeaderItem(), viewHolder, row);
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
        // The child adapter is emptied before the base class unbinds, so no stale items remain on
        // a recycled holder.
        resultViewHolder.itemAdapter.clear();
        super.onUnbindRowViewHolder(viewHolder);
    }

    @Override
    public final boolean isUsingDefaultSelectEffect() {
        // Returning false turns off leanback's built-in selection dimming; focus is shown only
        // through the label's selected state.
        return false;
    }

    @Override
    public void freeze(RowPresenter.ViewHolder viewHolder, boolean selected) {
    }

    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder viewHolder) {
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the layout's own root layout params are not resolved
        // against parent.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.location_search_result_item, null);
        return new ResultViewHolder(view, this);
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        super.initializeRowViewHolder(viewHolder);
        ((ResultViewHolder) viewHolder).itemAdapter = new ResultItemAdapter((ResultViewHolder) viewHolder);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        super.onBindRowViewHolder(viewHolder, item);
        final Row row = (Row) item;
        ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
        resultViewHolder.labelView.setText(row.getHeaderItem().getName());
        // The listeners are set again on every bind and capture the current row, so a recycled
        // view reports the row it now shows.
        viewHolder.view.setOnClickListener(view -> onItemClick(viewHolder, row, view));
        viewHolder.view.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChange(viewHolder, view, hasFocus));
    }

    private static void onItemFocusChange(RowPresenter.ViewHolder viewHolder, View view, boolean hasFocus) {
        ((ResultViewHolder) viewHolder).labelView.setSelected(hasFocus);
    }

    /**
     * Bridges child items into the row and routes their clicks to the outer holder's listener;
     * adding a presenter and unbinding do nothing.
     */
    class ResultItemAdapter extends ItemBridgeAdapter {
        ResultViewHolder holder;

        ResultItemAdapter(ResultViewHolder holder) {
            this.holder = holder;
        }

        private void dispatchItemClick(ItemBridgeAdapter.ViewHolder viewHolder, View view) {
            if (this.holder.getOnItemViewClickedListener() != null) {
                // Reports the child presenter holder and its item, together with the outer row
                // holder and its row.
                this.holder.getOnItemViewClickedListener().onItemClicked(viewHolder.getViewHolder(), viewHolder.getItem(), this.holder, this.holder.getRow());
            }
        }

        @Override
        public void onAddPresenter(Presenter presenter, int position) {
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
            // Copies the row's activated state onto each child view as it attaches.
            this.holder.syncActivatedStatus(viewHolder.itemView);
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder holder) {
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder vh) {
            View view = vh.itemView;
            if (view instanceof ViewGroup) {
                // Marks the child as a transition group, so it is animated as one unit in leanback
                // transitions.
                androidx.leanback.transition.TransitionHelper.setTransitionGroup((ViewGroup) view, true);
            }
        }

        @Override
        public void onBind(final ItemBridgeAdapter.ViewHolder vh) {
            // The click listener is attached only if a listener exists at bind time; one set later
            // has no effect on children that are already bound.
            if (this.holder.getOnItemViewClickedListener() != null) {
                vh.getViewHolder().view.setOnClickListener(view -> dispatchItemClick(vh, view));
            }
        }
    }
}
