package little.elephant.DakaShop.DakaUi.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over android.app fragments that are added once and then only shown and hidden, so a page
 * keeps its view and state when it leaves the screen. The page object is the fragment itself.
 */
public abstract class MyFragmentPagerAdapter extends PagerAdapter {
    private FragmentManager fm;
    private List<Fragment> fragmentList;
    private FragmentTransaction curTransaction;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this.fm = fm;
        this.fragmentList = fragmentList;
    }

    public abstract Fragment getItem(int position);

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * A fragment not added yet goes into the pager (container id); one added before is shown
     * again. The transaction runs in finishUpdate.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (curTransaction == null) {
            curTransaction = fm.beginTransaction();
        }
        if (!fragment.isAdded()) {
            curTransaction.add(container.getId(), fragment);
        }
        curTransaction.show(fragment);
        return fragment;
    }

    /**
     * Only hides the fragment; its view stays in the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fm.beginTransaction();
        }
        curTransaction.hide((Fragment) object);
    }

    /**
     * Runs the pending adds, shows and hides at once, because ViewPager looks for the pages' views
     * right after this call.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
