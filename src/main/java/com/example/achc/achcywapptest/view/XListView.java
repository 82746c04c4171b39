/*
 * Pull gestures on a ListView: onTouchEvent turns vertical moves into a height for the header
 * content or a bottom padding for the footer. On release, a pull of at least pullDistance puts
 * that end in its busy state and calls the listener. Only stopRefresh or stopLoadMore end the busy
 * state, and until then that end ignores pulls. setHeaderHeight and setFooterHeight keep heights
 * and hint texts in step with the state.
 */
package com.example.achc.achcywapptest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.achc.achcywapptest.R;

/**
 * A ListView with a header that is pulled down at the top of the list to refresh, and a footer
 * that is pulled up at the end of the list to load more.
 */
public class XListView extends ListView {

    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footer;
    /** How far the header or footer must be pulled before a release acts. */
    private int pullDistance;
    private int headerHeight;
    private int footerHeight;
    /**
     * Y of the previous event; -1 means no gesture is tracked, so the next event starts one.
     */
    private float lastY = -1;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private IXListViewListener listener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels: 60 at density 1, 120 at density 2.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // Header and footer take positions 0 and getCount() - 1, which the pull checks in
        // onTouchEvent rely on.
        addHeaderView(header, null, false);
        footer = (TextView) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        addFooterView(footer, null, false);
        setHeaderHeight(0);
        setFooterHeight(0);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Redraws the footer so its text turns empty when loading is disabled.
        setFooterHeight(0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        // refreshing must be cleared first, or setHeaderHeight would keep the busy hint.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        setFooterHeight(0);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header and footer follow half of the finger's move.
                float delta = (ev.getRawY() - lastY) / 2;
                lastY = ev.getRawY();
                // Header branch: the list must sit at its top; once the header is open, upward
                // moves shrink it (clamped at 0) instead of scrolling the list.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || delta > 0)) {
                    setHeaderHeight(headerHeight + delta);
                    return true;
                }
                // Footer branch: an upward move gives a negative delta, which grows the footer,
                // hence the minus.
                if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerHeight > 0 || delta < 0)) {
                    setFooterHeight(footerHeight - delta);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Read before the state changes below; && binds tighter than ||, so this asks
                // whether an end that is not busy was open.
                boolean pulled = !refreshing && headerHeight > 0 || !loading && footerHeight > 0;
                boolean released = ev.getAction() == MotionEvent.ACTION_UP;
                if (!refreshing) {
                    // Only ACTION_UP can start a refresh; a CANCEL or a short pull closes the
                    // header. Example: a pull of 145 with pullDistance 60 snaps to 60 and calls
                    // onRefresh.
                    refreshing = released && headerHeight >= pullDistance;
                    setHeaderHeight(refreshing ? pullDistance : 0);
                    if (refreshing) {
                        listener.onRefresh();
                    }
                }
                if (!loading) {
                    loading = released && footerHeight >= pullDistance;
                    setFooterHeight(loading ? pullDistance : 0);
                    if (loading) {
                        listener.onLoadMore();
                    }
                }
                if (pulled) {
                    // The list saw no move of this pull, so it must not take the release as a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(float height) {
        // Negative heights clamp to 0 and fractions are dropped, so a header pushed past its top
        // just closes.
        headerHeight = Math.max(0, (int) height);
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        params.height = headerHeight;
        headerContent.setLayoutParams(params);
        headerHint.setText(refreshing ? "正在刷新..." : headerHeight >= pullDistance ? "松开刷新数据" : "下拉刷新");
    }

    private void setFooterHeight(float height) {
        footerHeight = Math.max(0, (int) height);
        // Bottom padding is the top padding plus the pull, so at 0 the text is evenly padded.
        footer.setPadding(0, footer.getPaddingTop(), 0, footer.getPaddingTop() + footerHeight);
        footer.setText(!pullLoadEnable ? "" : loading ? "正在加载..." : footerHeight >= pullDistance ? "松开加载更多" : "上拉加载更多");
    }

    /**
     * Each method is called once per release that reaches pullDistance; the host answers with
     * stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
