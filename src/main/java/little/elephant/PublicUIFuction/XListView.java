/*
 * Extends ListView with a header row for refreshing and a footer row for loading more, both built
 * in code, and reports both actions through IXListViewListener. startRefresh and startLoadMore set
 * a busy flag, change the row text and call the listener. The flag stays set until the caller
 * calls stopRefresh or stopLoadMore, so further taps, pulls or scrolls do nothing in the meantime.
 * onTouchEvent measures raw Y from the down event to decide, on release, whether a pull passed the
 * threshold. onScrollStateChanged starts loading when a list that has come to rest shows its last
 * row.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one refresh row on top and a "加载更多" row at the bottom. The header row is
 * always there, so item positions count from 1. A tap on the header, or a pull down of more than
 * 60dp while the list is at its top, calls onRefresh; a tap on the footer, or a scroll that stops
 * at the end, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Null until setXListViewListener is called; both start methods return early while it is null,
     * so no busy flag is set.
     */
    private IXListViewListener mListViewListener;

    /** 头部 **/
    private LinearLayout mHeaderContent;
    private TextView mHeaderText, mHeaderTime;
    /** 底部 **/
    private TextView mFooterText;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    /**
     * True from startRefresh until stopRefresh. While it is set, touches leave the header text
     * alone and no new refresh starts.
     */
    private boolean mPullRefreshing = false;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable.
     */
    private boolean mPullLoading = false;

    /**
     * -1 means no gesture is being measured. ACTION_DOWN sets it, and the default branch resets it
     * at the end of every gesture.
     */
    private float mDownY = -1;
    /**
     * The pull threshold in pixels, converted from 60dp in initWithContext.
     */
    private int mPullDistance;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mPullDistance = dp(60);

        //下拉刷新行
        LinearLayout header = new LinearLayout(context);
        // The list holds the outer wrapper, and this inner layout carries the texts and the click,
        // so setPullRefreshEnable can hide the content alone.
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.setPadding(0, dp(8), 0, dp(8));
        mHeaderText = makeText(context, "下拉刷新", 14);
        mHeaderTime = makeText(context, "", 12);
        // The time line stays hidden until setRefreshTime gives it text.
        mHeaderTime.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderText);
        mHeaderContent.addView(mHeaderTime);
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mHeaderContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        // Not selectable, so a tap on it never reaches the OnItemClickListener.
        addHeaderView(header, null, false);

        //加载更多行
        LinearLayout footer = new LinearLayout(context);
        mFooterText = makeText(context, "加载更多", 14);
        mFooterText.setPadding(0, dp(10), 0, dp(10));
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Starts hidden, which matches mEnablePullLoad starting false.
        mFooterText.setVisibility(View.GONE);
        addFooterView(footer, null, false);

        // Registers this view as its own scroll listener. ListView holds a single scroll listener,
        // so a later setOnScrollListener call would replace this one and end loading on scroll.
        super.setOnScrollListener(this);
    }

    private TextView makeText(Context context, String text, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10dp at density 1.375 is 13.75, plus 0.5 is 14.25, which
        // truncates to 14.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 是否可以下拉刷新 **/
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // The header row stays in the list either way; only its content goes.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 是否可以加载更多 **/
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling or disabling also drops a load in progress and resets the footer text.
        mPullLoading = false;
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /** 上次刷新时间 **/
    public void setRefreshTime(String time) {
        // Nothing in this class hides the time line again once it is shown.
        mHeaderTime.setText("上次更新:" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    /** 停止刷新 **/
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderText.setText("下拉刷新");
    }

    /** 停止加载更多 **/
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("加载更多");
    }

    private void startRefresh() {
        if (!mEnablePullRefresh || mPullRefreshing || mListViewListener == null) {
            return;
        }
        mPullRefreshing = true;
        mHeaderText.setText("正在刷新...");
        // The flag is set before the listener runs, so a stopRefresh called inside onRefresh
        // clears it again straight away.
        mListViewListener.onRefresh();
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        mListViewListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is compared without a mask. Any other action, including ACTION_CANCEL and a
        // second finger's down or up, reaches default and ends the measured gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY == -1) {
                    // A move with no recorded down starts measuring from this point.
                    mDownY = ev.getRawY();
                }
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop()) {
                    // With a 120px threshold (60dp at density 2) and a down at 300, a move to 430
                    // gives 130 and shows the release hint, while a move to 400 gives 100 and
                    // keeps the pull hint.
                    mHeaderText.setText(ev.getRawY() - mDownY > mPullDistance ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                // A pull that ends far enough below where it started, with the header still
                // fully in view, counts as a refresh.
                if (ev.getAction() == MotionEvent.ACTION_UP && mDownY != -1
                        && ev.getRawY() - mDownY > mPullDistance && isAtTop()) {
                    // startRefresh still applies its own enabled, busy and listener checks.
                    startRefresh();
                } else if (!mPullRefreshing) {
                    mHeaderText.setText("下拉刷新");
                }
                mDownY = -1;
                break;
        }
        // The event is always passed on, so scrolling and item clicks work as usual; the pull is
        // only observed and the header does not stretch.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // The getChildCount check keeps getChildAt(0) from being read while no rows are laid out.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more once scrolling has stopped with the footer in view.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新、加载更多回调
     */
    public interface IXListViewListener {
        /**
         * Called after a header tap or a pull past the threshold; the implementer ends it with
         * stopRefresh.
         */
        void onRefresh();

        /**
         * Called after a footer tap or an idle scroll to the end; the implementer ends it with
         * stopLoadMore.
         */
        void onLoadMore();
    }
}
