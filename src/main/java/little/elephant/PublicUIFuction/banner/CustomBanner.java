/*
 * Hosts a ViewPager whose adapter asks a ViewCreator to build and fill one page for each item of
 * the list given to setPages, and removes pages when the pager discards them. A tap on a page
 * sends its position and item to the OnPageClickListener. Auto turning runs on a main-looper
 * Handler: startTurning schedules a task that posts itself again, attaching to a window
 * reschedules it once turning has been started, and detaching removes it. Both constructors build
 * the pager.
 */
package little.elephant.PublicUIFuction.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner: a ViewPager whose pages come from a ViewCreator, one per data item. A tap on
 * a page goes to the OnPageClickListener; startTurning moves to the next page on a timer and
 * wraps to the first after the last.
 */
public class CustomBanner<T> extends FrameLayout {

    private ViewPager mViewPager;
    private ViewCreator<T> mCreator;
    /**
     * Starts empty so the adapter and the turning task can read a size before setPages is called.
     */
    private List<T> mData = new ArrayList<>();
    private OnPageClickListener<T> mOnPageClickListener;

    /** 自动翻页 **/
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The delay in ms between turns. startTurning sets it, and every repost and onAttachedToWindow
     * reuse it.
     */
    private long mTurningTime;
    /**
     * Only startTurning sets it, and nothing here clears it, so every later attach to a window
     * restarts the timer.
     */
    private boolean mTurning = false;

    private Runnable mTurningTask = new Runnable() {
        @Override
        public void run() {
            int count = mData.size();
            if (count > 1) {
                // Wraps around: with 3 items on position 2, (2 + 1) % 3 = 0.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                // The jump back to the first page is not animated, so the pager does not slide
                // backward across every page.
                mViewPager.setCurrentItem(next, next != 0);
            }
            // Reposts even with 0 or 1 items, so turning goes on once more pages are set.
            mHandler.postDelayed(this, mTurningTime);
        }
    };

    public CustomBanner(Context context) {
        super(context);
        initView(context);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 设置页面 **/
    public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> data) {
        mCreator = creator;
        // A null list becomes an empty one. A given list is kept by reference, not copied.
        mData = data == null ? new ArrayList<T>() : data;
        // A new adapter makes the pager rebuild its pages from the new data.
        mViewPager.setAdapter(new BannerAdapter());
        return this;
    }

    public void setOnPageClickListener(OnPageClickListener<T> listener) {
        mOnPageClickListener = listener;
    }

    /** 开始自动翻页 **/
    public void startTurning(long turningTime) {
        mTurningTime = turningTime;
        mTurning = true;
        // Removing first keeps one pending task even when startTurning is called repeatedly, so
        // the timers do not stack.
        mHandler.removeCallbacks(mTurningTask);
        mHandler.postDelayed(mTurningTask, mTurningTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            // Starts a full interval after each attach, without leaving a second pending task.
            mHandler.removeCallbacks(mTurningTask);
            mHandler.postDelayed(mTurningTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer stops with the view, so a closed screen is not kept alive by it.
        mHandler.removeCallbacks(mTurningTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // createView receives only the position; updateUI then receives the view with its data
            // item.
            View view = mCreator.createView(getContext(), position);
            mCreator.updateUI(getContext(), view, position, mData.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        // position is fixed when the page is built, while mData.get runs at tap
                        // time.
                        mOnPageClickListener.onPageClick(position, mData.get(position));
                    }
                }
            });
            // The page is added to the container here and returned as its own key object, which
            // isViewFromObject checks by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 页面创建
     */
    public interface ViewCreator<T> {
        View createView(Context context, int position);

        void updateUI(Context context, View view, int position, T t);
    }

    /**
     * 页面点击
     */
    public interface OnPageClickListener<T> {
        void onPageClick(int position, T t);
    }
}
