package location.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.a1_2;

import yo.app.R;
import yo.tv.LocationSearchResultTextView;

/**
 * Row presenter for one search result: a label that shows selection while focused and forwards
 * clicks to the row's handler.
 */
public class LocationSearchResultPresenter extends RowPresenter {

    public static class ResultViewHolder extends RowPresenter.ViewHolder {
        ItemBridgeAdapter itemPresenter;
        public LocationSearchResultTextView labelView;
        final LocationSearchResultPresenter presenter;

        public ResultViewHolder(View view, LocationSearchResultPresenter presenter) {
            super(view);
            this.labelView = (LocationSearchResultTextView) view.findViewById(R.id.location_label);
            this.presenter = presenter;
        }
    }

    public LocationSearchResultPresenter() {
        C(null);
    }

    /**
     * Ignored when no click handler is set; the result row and its item are passed through.
     */
    private static void onItemClick(RowPresenter.ViewHolder viewHolder, a1_2 aligned_row, View view) {
        if (viewHolder.c() != null) {
            viewHolder.c().a(viewHolder, aligned_row.a(), viewHolder, aligned_row);
        }
    }

    @Override
    protected void A(RowPresenter.ViewHolder viewHolder) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
        resultViewHolder.itemPresenter.f();
        super.A(viewHolder);
    }

    /**
     * Returning false turns off the presenter's own header handling.
     */
    @Override
    public final boolean r() {
        return false;
    }

    @Override
    public void k(RowPresenter.ViewHolder viewHolder, boolean selected) {
    }

    @Override
    protected void z(RowPresenter.ViewHolder viewHolder) {
    }

    @Override
    protected RowPresenter.ViewHolder i(ViewGroup parent) {
        // No parent is given, so the inflated layout is not attached to the container.
        View view = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.location_search_result_item, (ViewGroup) null);
        return new ResultViewHolder(view, this);
    }

    @Override
    protected void p(RowPresenter.ViewHolder viewHolder) {
        super.p(viewHolder);
        ((ResultViewHolder) viewHolder).itemPresenter = new ResultItemListener((ResultViewHolder) viewHolder);
    }

    @Override
    protected void u(RowPresenter.ViewHolder viewHolder, Object item) {
        super.u(viewHolder, item);
        final a1_2 row = (a1_2) item;
        ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
        resultViewHolder.labelView.setText(row.a().c());
        // Listeners are set on every bind because recycled views keep listeners that point at the
        // previous row.
        viewHolder.a.setOnClickListener(view -> onItemClick(viewHolder, row, view));
        viewHolder.a.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChange(viewHolder, view, hasFocus));
    }

    /**
     * Selecting the label follows focus, which can turn on effects such as a marquee on long
     * names.
     */
    private static void onItemFocusChange(RowPresenter.ViewHolder viewHolder, View view, boolean hasFocus) {
        ((ResultViewHolder) viewHolder).labelView.setSelected(hasFocus);
    }

    class ResultItemListener extends ItemBridgeAdapter {
        ResultViewHolder holder;

        ResultItemListener(ResultViewHolder holder) {
            this.holder = holder;
        }

        private void dispatchItemClick(ItemBridgeAdapter.ViewHolder viewHolder, View view) {
            if (this.holder.c() != null) {
                this.holder.c().a(viewHolder.e(), viewHolder.c(), this.holder, this.holder.f());
            }
        }

        @Override
        public void i(Presenter presenter, int position) {
        }

        @Override
        public void j(ItemBridgeAdapter.ViewHolder viewHolder) {
            this.holder.m(viewHolder.itemView);
        }

        @Override
        public void n(ItemBridgeAdapter.ViewHolder holder) {
        }

        @Override
        protected void l(ItemBridgeAdapter.ViewHolder vh) {
            View view = vh.itemView;
            if (view instanceof ViewGroup) {
                androidx.leanback.transition.d_2.s((ViewGroup) view, true);
            }
        }

        /**
         * No click listener is set unless a handler exists when the item is attached.
         */
        @Override
        public void k(final ItemBridgeAdapter.ViewHolder vh) {
            if (this.holder.c() != null) {
                vh.e().a.setOnClickListener(view -> dispatchItemClick(vh, view));
            }
        }
    }
}
