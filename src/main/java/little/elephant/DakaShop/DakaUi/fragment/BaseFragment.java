/*
 * Base Fragment that gives subclasses one shared protected ApiAsyncTask field.
 */
package little.elephant.DakaShop.DakaUi.fragment;

import android.app.Fragment;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;

/**
 * 自定义Fragment基类
 */

public class BaseFragment extends Fragment {

    protected ApiAsyncTask apiAsyncTask;

}
