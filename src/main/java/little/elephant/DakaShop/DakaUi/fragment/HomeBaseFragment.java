/*
 * Builds a page of product categories: a RadioGroup of tabs inside a horizontal scroller is kept
 * in step with a ViewPager holding one fragment per category. The isPdd argument picks the source:
 * 0 reads "classifies" from the "config" preferences, 1 "pdd_classifies" and any other value
 * "jd_classifies", always after a leading "全部" entry. onCreateView inflates once and caches the
 * view, then onActivityCreated rebuilds the names, tabs and pages, in that order. Tab checks move
 * the pager, swipes check the tab and scroll it toward the screen centre, and the search button
 * opens SearchActivity with isPdd.
 */
package little.elephant.DakaShop.DakaUi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import little.elephant.DakaShop.DakaUi.activity.SearchActivity;
import little.elephant.DakaShop.DakaUi.utils.MyFragmentPagerAdapter;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * 0 when no arguments are given; it picks the title, the preference key, the page type and is
     * passed on to pages and search.
     */
    protected int isPdd;
    protected TextView titleTv;
    /**
     * Kept across onCreateView calls so the layout and listeners are built only once.
     */
    private View view = null;
    private RadioGroup rgChannel = null;
    private HorizontalScrollView hvChannel = null;
    private ViewPager viewPager;//页卡内容
    private HomeFragmentAdapter adapter;
    private ArrayList<String> classifyList = new ArrayList<>();
    private ArrayList<Integer> classifyIdList = new ArrayList<>();
    private List<Fragment> channelPages = new ArrayList<>();//tab数据列表

    /* ------------------------------------------- OnCreate START -------------------------------------------*/

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homebase, null);
            view.findViewById(R.id.searchBarBtn).setOnClickListener(this);
            titleTv = view.findViewById(R.id.titleTv);
            rgChannel = view.findViewById(R.id.rgChannel);
            viewPager = view.findViewById(R.id.vpNewsList);
            hvChannel = view.findViewById(R.id.hvChannel);

            rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int i) {
                    // i is the checked button's id, which initTab sets to the tab index, so it
                    // doubles as the page index.
                    viewPager.setCurrentItem(i);
                }
            });
        }
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            // Read on every call; without arguments the previous value, or 0, stays.
            isPdd=bundle.getInt("isPdd");
        }
        // For 0 or any other value the title from the layout stays.
        if(isPdd==1){
            titleTv.setText("80%拼多多商品有隐藏优惠券和佣金");//titleTv
        }else if(isPdd==2){
            titleTv.setText("70%京东商品有隐藏优惠券和佣金");//titleTv
        }
        // The cached view may still sit in an earlier container; a view with a parent cannot be
        // added again, so it is detached first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so a repeat call (the cached view comes back) does not add the category names,
        // pages and tabs twice.
        classifyList.clear();
        classifyIdList.clear();
        channelPages.clear();
        // Unchecked first, so that initTab's check(0) marks the new first tab.
        rgChannel.clearCheck();
        rgChannel.removeAllViews();

        // The "全部" entry always comes first with id 0, so tab and page 0 always belong to it.
        classifyList.add("全部");
        classifyIdList.add(0);
        String classifies;
        SharedPreferences sp = MainApplication.context().getSharedPreferences("config", Context.MODE_PRIVATE);
        if(isPdd==1){
            classifies = sp.getString("pdd_classifies", null);
        } else if (isPdd==0){
            classifies = sp.getString("classifies", null);
        } else{
            classifies = sp.getString("jd_classifies", null);
        }
        // Missing or empty data leaves only the "全部" tab and page.
        if (!TextUtils.isEmpty(classifies)) {
            try {
                JSONArray array = new JSONArray(classifies);
                for (int index = 0; index < array.length(); index++) {
                    // Ids are only read for isPdd > 0, before the name, so both lists stay the same
                    // length. getInt throws JSONException when opt_id is missing or not a number,
                    // and parsing stops before that entry.
                    if(isPdd>0){
                        classifyIdList.add(array.optJSONObject(index).getInt("opt_id"));
                    }
                    // A missing "classify" yields an empty string, giving a tab with no text.
                    classifyList.add(array.optJSONObject(index).optString("classify"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Tabs come first; check(0) there moves the pager before its adapter exists, and
        // initViewPager sets page 0 again afterwards.
        initTab();
        initViewPager();
    }

    /**
     * 初始化ViewPager及其内容
     */
    private void initViewPager() {

        /* 发起页卡列表 */
        for (int i = 0; i < classifyList.size(); i++) {
            // 特殊处理“全部”分类，使用主HomeFragment
            if (isPdd == 0) {
                // Only for isPdd 0 is the "全部" page a HomeFragment; other sources get a
                // ListFragment with opt_id 0 for it.
                if ("全部".equals(classifyList.get(i))) {
                    HomeFragment fragment = new HomeFragment();
                    channelPages.add(fragment);
                } else {
                    // Pages of the 0 source are keyed by category name, the others by opt_id plus
                    // isPdd.
                    ListFragment listFragment = new ListFragment();
                    Bundle args = new Bundle();
                    args.putString("classify", classifyList.get(i));
                    listFragment.setArguments(args);
                    channelPages.add(listFragment);
                }
            }else{
                ListFragment listFragment = new ListFragment();
                Bundle args = new Bundle();
                // Same index as the name, which holds because ids and names were added in pairs.
                args.putInt("opt_id", classifyIdList.get(i));
                args.putInt("isPdd", isPdd);
                listFragment.setArguments(args);
                channelPages.add(listFragment);
            }
        }

        /* 发起适配器 */
        adapter = new HomeFragmentAdapter(super.getChildFragmentManager(), channelPages);


        // A new adapter replaces the old one on each rebuild.
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so at most seven page fragments exist at
        // once.
        viewPager.setOffscreenPageLimit(3);//左右页面的数量
        viewPager.setCurrentItem(0);

        /* 设置监听 */
        viewPager.clearOnPageChangeListeners();
        // Listeners were cleared just above, so repeat rebuilds register this fragment once.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        Activity activity = getActivity();
        if (null == activity) {
            // Without an activity no tabs are built, though the pages still are.
            return;
        }
        LayoutInflater lif = activity.getLayoutInflater();
        for (int channelId = 0; channelId < classifyList.size(); channelId++) {
            RadioButton rb = (RadioButton) lif.inflate(R.layout.tab_rb, null);
            // Tying the id to the index lets the check listener pass it straight to
            // setCurrentItem.
            rb.setId(channelId);
            rb.setText(classifyList.get(channelId));
            RadioGroup.LayoutParams rbLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            rgChannel.addView(rb, rbLayoutParams);
        }
        // Checks the first tab, which runs the listener and asks for page 0.
        rgChannel.check(0);
    }

    /**
     * 实现滑动页卡时tab的移位与响应
     * @param position   当前在第几个页卡
     */
    @Override
    public void onPageSelected(int position) {
        setTab(position);
    }

    private void setTab(int position) {
        // Relies on tab order matching page order, both built from classifyList.
        RadioButton radioButton = (RadioButton) rgChannel.getChildAt(position);//得到当前的页卡
        radioButton.setChecked(true);
        int left = radioButton.getLeft();
        int width = radioButton.getMeasuredWidth();
        // 得到显示器的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        //使当前RadioButton居中的滚动位置
        int len = left + width / 2 - screenWidth / 2;

        // A negative target such as -180 stops at the left edge.
        hvChannel.smoothScrollTo(len, 0);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        // The search button is the only view with this listener.
        if (v.getId() == R.id.searchBarBtn) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("isPdd", this.isPdd);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * -------------------------------------------------下面是内部adapter---------------------------------------------------------
     */
    class HomeFragmentAdapter extends MyFragmentPagerAdapter {
        /**
         * The same list as channelPages, filled by initViewPager.
         */
        private List<Fragment> fragmentList;
        private FragmentManager fm;

        HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
            this.fragmentList = fragmentList;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount equal to the size, position % size is just position, e.g. 2 % 5 = 2.
            return fragmentList.get(position % fragmentList.size());
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so on a data change the pager discards and recreates all
            // pages instead of keeping old ones.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
