/*
 * Main screen with two tabs: home and mine, each a fragment kept in one container and switched by
 * hiding and showing. Fragments are created only the first time their tab is chosen and are
 * tagged, so onCreate can take them back from the fragment manager after a recreation. The home
 * tab is selected when the screen starts.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.fragment.HomeBaseFragment;
import little.elephant.DakaShop.DakaUi.fragment.MineFragment;
import little.elephant.R;

public class DakaMainActivity extends BaseActivity{

    /**
     * Null until its tab is first chosen, unless the fragment manager returned a tagged fragment
     * in onCreate.
     */
    Fragment homeFragment;
    Fragment mineFragment;

    View tab_home;
    View tab_mine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        tab_home = findViewById(R.id.tab_home_btn);
        tab_mine = findViewById(R.id.tab_mine_btn);
        // After a recreation the fragment manager has put back the fragments added before; they
        // are taken up again, so no second instance is added on top of them.
        homeFragment = getFragmentManager().findFragmentByTag("home");
        mineFragment = getFragmentManager().findFragmentByTag("mine");
        // Simulating a tap on the home tab makes the start-up selection go through the tab's
        // normal click handling.
        tab_home.performClick();
    }

    public void onTabSelect(View tab){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Every existing fragment is hidden first and then only the chosen one is shown, so
        // exactly one tab's content is visible after each commit.
        hideFragment(transaction);
        switch (tab.getId()) {
            case R.id.tab_home_btn:
                tab_mine.setSelected(false);
                tab_home.setSelected(true);
                if (homeFragment == null) {
                    homeFragment = new HomeBaseFragment();
                    Bundle bdl = new Bundle();
                    // The home fragment always starts with isPdd 0.
                    bdl.putInt("isPdd", 0);
                    homeFragment.setArguments(bdl);
                    transaction.add(R.id.content, homeFragment, "home");
                }
                transaction.show(homeFragment);
                break;
            case R.id.tab_mine_btn:
                tab_mine.setSelected(true);
                tab_home.setSelected(false);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.content, mineFragment, "mine");
                }
                transaction.show(mineFragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss still commits when a tab switch happens after the activity's
        // state has been saved, where commit() would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的Fragment，避免fragment混乱
     */
    private void hideFragment(FragmentTransaction transaction){
        if(homeFragment != null){
            transaction.hide(homeFragment);
        }
        if(mineFragment != null){
            transaction.hide(mineFragment);
        }
    }
}
