/*
 * Pull-to-refresh layout that also reports when its ListView reaches the end. It finds the first
 * ListView child after inflation or at a later layout pass, or takes one through setAdapte, and
 * becomes that list's scroll listener. Both scroll callbacks call onLoadMore when the last row is
 * visible and the list has been moved. setLoading adds or removes a footer TextView, with
 * isFooterAdded keeping adds and removes paired. onLoadMore can fire many times while the end
 * stays visible, so listeners should ignore calls made while a load is running.
 */
package com.example.eric.oscar.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多：ListView滚动到最后一行时调用onLoadMore()，
 * setLoadingContext显示底部加载栏及其文字，setLoading(false)移除加载栏
 */
public class SwipeRefreshAndMoreLoadLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * 底部加载栏
     */
    private TextView mFooterView;
    /**
     * Tracks whether mFooterView is currently on mListView, so the footer is added at most once
     * and removed only when present.
     */
    private boolean isFooterAdded = false;
    /**
     * Latest state from onScrollStateChanged, which onScroll reads to tell a user scroll from the
     * first layout.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public SwipeRefreshAndMoreLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshAndMoreLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels, e.g. density 2.0 gives 24 px of top and bottom padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText("正在加载");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findListView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Covers a ListView added after inflation. Once one is found, later layout passes skip the
        // search.
        if (mListView == null) {
            findListView();
        }
    }

    private void findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                attachListView((ListView) child);
                // Only the first ListView child is used.
                return;
            }
        }
    }

    private void attachListView(ListView listView) {
        if (mListView == listView) {
            return;
        }
        // The footer is taken off the old list before switching, so it can later be added to the
        // new one.
        if (mListView != null && isFooterAdded) {
            mListView.removeFooterView(mFooterView);
            isFooterAdded = false;
        }
        mListView = listView;
        // Replaces any scroll listener the list already had, since a ListView holds only one.
        mListView.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 给ListView设置适配器，并监听它的滚动
     */
    public void setAdapte(ListView listView, ListAdapter adapter) {
        attachListView(listView);
        listView.setAdapter(adapter);
    }

    /**
     * true：在ListView底部加上加载栏；false：移除加载栏
     */
    public void setLoading(boolean loading) {
        if (mListView == null) {
            findListView();
        }
        if (mListView == null) {
            return;
        }
        if (loading && !isFooterAdded) {
            // The footer is added as not selectable, with no data object.
            mListView.addFooterView(mFooterView, null, false);
            isFooterAdded = true;
        } else if (!loading && isFooterAdded) {
            mListView.removeFooterView(mFooterView);
            isFooterAdded = false;
        }
    }

    /**
     * 显示加载栏，文字为text
     */
    public void setLoadingContext(String text) {
        mFooterView.setText(text);
        setLoading(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored first so onScroll sees the current state. Any non-idle state counts, so both a
        // drag and a fling can trigger a load.
        mScrollState = scrollState;
        // 内容不满一屏时，手指上拉也算滚动到底
        if (mOnLoadMoreListener != null && scrollState != SCROLL_STATE_IDLE
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            // getCount includes an added footer, so while the footer is showing, the last position
            // is the footer's.
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener == null || totalItemCount == 0) {
            return;
        }
        // Example: first 10, 5 visible and 15 total gives 15 >= 15, so the last row is on screen.
        boolean isLastRowVisible = firstVisibleItem + visibleItemCount >= totalItemCount;
        // 列表被滚动过(第一行已移出或正在滚动)才算滚动到底，刚显示出来的短列表不算
        if (isLastRowVisible && (firstVisibleItem > 0 || mScrollState != SCROLL_STATE_IDLE)) {
            // Fires on every scroll callback while this condition holds, so one drag can call
            // onLoadMore many times.
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
