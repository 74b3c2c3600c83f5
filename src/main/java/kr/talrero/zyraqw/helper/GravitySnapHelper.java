package kr.talrero.zyraqw.helper;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a list's items to one edge: START or END for a horizontal list (mirrored in right-to-left
 * layouts), TOP or BOTTOM for a vertical one. When a scroll ends, the snapped position goes to the
 * listener.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;
    private final boolean snapLastItem;
    private final SnapListener listener;
    /**
     * Set in attachToRecyclerView. Until then it is false, which means snapping to the end.
     */
    private boolean toStart;

    public interface SnapListener {
        void onSnap(int position);
    }

    public GravitySnapHelper(int gravity) {
        this(gravity, false, null);
    }

    /**
     * snapLastItem lets the edge item at the far end of the list snap too, instead of leaving the
     * list resting at its end.
     */
    public GravitySnapHelper(int gravity, boolean snapLastItem, SnapListener listener) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            boolean rtl = ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
            // TOP snaps to the start and BOTTOM to the end. START means the start in left-to-right
            // and the end in right-to-left. Any other gravity, such as CENTER, acts like END.
            if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) toStart = gravity == Gravity.TOP;
            else toStart = (gravity == Gravity.START) != rtl;
            if (listener != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        // The position is reported only when scrolling has stopped.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                        View snapView = findSnapView(rv.getLayoutManager());
                        // A view that has no adapter position, such as one being removed, is not
                        // reported.
                        if (snapView != null && rv.getChildAdapterPosition(snapView) != RecyclerView.NO_POSITION) {
                            listener.onSnap(rv.getChildAdapterPosition(snapView));
                        }
                    }
                });
            }
        }
        // super is called even with null, so passing null detaches the helper.
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // An axis that can't scroll keeps a distance of 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers fall back to LinearSnapHelper's centre snapping.
        if (!(layoutManager instanceof LinearLayoutManager)) return super.findSnapView(layoutManager);
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = lm.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(lm) : OrientationHelper.createVerticalHelper(lm);
        // With a reversed layout the first item sits at the end edge.
        return toStart != lm.getReverseLayout() ? findStartView(lm, helper) : findEndView(lm, helper);
    }

    private int distance(View view, OrientationHelper helper) {
        // A negative distance scrolls backwards. With a start padding of 16, an item starting at
        // 40 needs 24. With the end after padding at 320, an item ending at 300 needs -20.
        return toStart ? helper.getDecoratedStart(view) - helper.getStartAfterPadding()
                : helper.getDecoratedEnd(view) - helper.getEndAfterPadding();
    }

    /** The first visible item, or the next one when less than half of it shows. */
    private View findStartView(LinearLayoutManager lm, OrientationHelper helper) {
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return null;
        // atEnd is true when the last item fully shows, so the list can't scroll further towards
        // its end.
        boolean atEnd = lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1;
        if (atEnd && !snapLastItem) return null;
        View child = lm.findViewByPosition(first);
        // A 200-px item ending at 120 shows at least half of itself (120 >= 100), so it is the
        // snap target. If it ended at 80, the next item would be the target.
        if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        // At the end, a mostly hidden first item gives no snap target rather than the next item.
        return atEnd ? null : lm.findViewByPosition(first + 1);
    }

    /** The last visible item, or the one before it when less than half of it shows. */
    private View findEndView(LinearLayoutManager lm, OrientationHelper helper) {
        int last = lm.findLastVisibleItemPosition();
        if (last == RecyclerView.NO_POSITION) return null;
        // atStart is true when the first item fully shows.
        boolean atStart = lm.findFirstCompletelyVisibleItemPosition() == 0;
        if (atStart && !snapLastItem) return null;
        View child = lm.findViewByPosition(last);
        // This is the visible part of the item. With an end of 1080, an item starting at 950 with
        // a size of 200 shows 130 >= 100, so it is the snap target.
        if (helper.getEnd() - helper.getDecoratedStart(child) >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        return atStart ? null : lm.findViewByPosition(last - 1);
    }
}
