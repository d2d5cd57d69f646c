package little.elephant.DakaShop.DakaUi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.List2Activity;
import little.elephant.DakaShop.DakaUi.activity.ListActivity;
import little.elephant.DakaShop.DakaUi.activity.Reg2Activity;
import little.elephant.DakaShop.DakaUi.activity.SharekuActivity;
import little.elephant.DakaShop.DakaUi.activity.TbSearchListActivity;
import little.elephant.DakaShop.DakaUi.activity.WebActivity;

public class JumpUtils {
    public static void jump2(Activity activity, String id, String pt, String link) {

        // A destroyed or finishing activity is skipped, so no launch is attempted from a screen
        // that is going away.
        if(activity == null || activity.isDestroyed() || activity.isFinishing()){
            return;
        }
        if (pt.equals("jd") && !TextUtils.isEmpty(id)) {
            Utils.openJd(activity, id);
        }
        else if (pt.equals("taobao") && !TextUtils.isEmpty(id)) {
            Utils.openTaobao(activity, id);
        }
        else {
            if (!TextUtils.isEmpty(link)) {
                // This VIEW intent is built only to ask the package manager whether some app
                // handles the link; it is never started here.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(link);
                intent.setData(content_url);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    jump(activity, link);
                }
                else if (!TextUtils.isEmpty(id)) {
                    // When nothing handles the link, the id itself is passed to jump as if it were
                    // a link, so it goes through the same prefix matching in createdIntent.
                    jump(activity, id);
                  }
            }
            else if (!TextUtils.isEmpty(id)) {
                jump(activity, id);
            }
        }
    }

    public static void jump(Context context, String link) {

        if (link.startsWith("tbk://error/msg=")) {
            MyToast.Toast(link.substring(16));
            return;
        }

        Intent intent = createdIntent(context, link);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static Intent createdIntent(Context context, String link) {
        Intent intent = null;
        if (link.startsWith("tbk://login")) {
            intent = new Intent(context, Reg2Activity.class);
        }else if (link.startsWith("tbk://shouyi")) {
            // When NetUtils.accesstoken() is empty, the user is sent to Reg2Activity instead of
            // EarningsActivity.
            if (TextUtils.isEmpty(NetUtils.accesstoken())) {
                intent = new Intent(context, Reg2Activity.class);
            }else {
                intent = new Intent(context, EarningsActivity.class);
            }
        }else if (link.startsWith("tbk://shareku/info=")) {
            intent = new Intent(context, SharekuActivity.class);
            intent.putExtra("info", link.substring(19));
        }else if (link.startsWith("tbk://item/tb_id=")) {
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("tb_id", link.substring(17));
        }else if (link.startsWith("tbk://item/pdd_id=")) {
            intent = new Intent(context, DetailActivity.class);
            String id = link.substring(18);
            intent.putExtra("isPdd", 1);
            intent.putExtra("tb_id", id);
        }else if (link.startsWith("tbk://item/jd_id=")) {
            intent = new Intent(context, DetailActivity.class);
            String id = link.substring(17);
            intent.putExtra("isPdd", 2);
            intent.putExtra("tb_id", id);
        }else if (link.startsWith("tbk://item/info=")) {
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("data", link.substring(16));
        }else if (link.startsWith("tbk://list/keyword=")) {
            intent = new Intent(context, TbSearchListActivity.class);
            intent.putExtra("keyword", link.substring(19));
        }else if (link.startsWith("tbk://plist/keyword=")) {
            intent = new Intent(context, List2Activity.class);
            intent.putExtra("keyword", link.substring(20));
            intent.putExtra("isPdd", 1);
        }else if (link.startsWith("tbk://jlist/keyword=")) {
            intent = new Intent(context, List2Activity.class);
            intent.putExtra("keyword", link.substring(20));
            intent.putExtra("isPdd", 2);
        }else if (link.startsWith("tbk://list/classify=")) {
            intent = new Intent(context, ListActivity.class);
            intent.putExtra("classify", link.substring(20));
        }else if (link.startsWith("tbk://list/activity=")) {
            intent = new Intent(context, ListActivity.class);
            String params = link.substring(11);
            String[] ps = params.split("&");
            for (String s : ps) {
                String[] ss = s.split("=");
                if (ss.length == 2) {
                    if (ss[0].equals("activity")) {
                        intent.putExtra("activity", ss[1]);
                    }
                    else if (ss[0].equals("show_classify")) {
                        intent.putExtra("show_classify", ss[1]);
                    }
                    else if (ss[0].equals("show_sort")) {
                        intent.putExtra("show_sort", ss[1]);
                    }
                }
            }
        }else if(link.startsWith("http://") ||
                link.startsWith("https://")){
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", link);
        }else{
            // Other schemes open in an installed app when one resolves; otherwise the link is
            // loaded in WebActivity like a web address.
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(link);
            intent1.setData(content_url);
            if (intent1.resolveActivity(context.getPackageManager()) != null) {
                return intent1;
            }
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", link);
        }

        return intent;
    }
}
