/*
 * Stores app state as strings in the private "classData" preferences file, where each constructor
 * call writes and commits one entry or a batch. Shops are kept as indexed keys (shop_id0, title0
 * and so on) plus a "shopListNum" count. Reading rebuilds the list from that count, and editing or
 * deleting reads the whole list, changes it and writes it back. Login methods save profile,
 * account and SIM card data, and logout blanks them and resets the login flag.
 */
package little.elephant.PublicDataFuction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.LoginIccidActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPClass {
		//存储用户数据
		public SharedPClass(String key,String value,Context con){
			SharedPreferences mySP=con.getSharedPreferences("classData",Context.MODE_PRIVATE);
			mySP.edit().putString(key, value).commit();
		}
		
		//获取用户数据
		public static String getParam(String key,Context con)
		{
			SharedPreferences mySP=con.getSharedPreferences("classData",Context.MODE_PRIVATE);
			// Missing keys read as "0", which also serves as the empty count and the logged-out
			// flag.
			return mySP.getString(key, "0");
		}
		
		//获取所有的店铺信息
		public static ArrayList<HashMap> getParamArray(Context context)
		{
			
			// Integer.valueOf throws if the stored count is not numeric; with no count saved, the
			// list is empty.
			int count=Integer.valueOf(getParam("shopListNum", context));
			ArrayList<HashMap> listData=new ArrayList<HashMap>();
			for (int i = 0; i < count; i++) {
				HashMap itemMaps = new HashMap<String, String>();
				itemMaps.put("shop_id",getParam("shop_id"+i, context));
				itemMaps.put("title",getParam("title"+i, context));
				itemMaps.put("action",getParam("action"+i, context));
				itemMaps.put("imageUrl",getParam("imageUrl"+i, context));
				listData.add(i, itemMaps);
			}
			return listData;
		}
		
		//绑定店铺的信息
		public SharedPClass(ArrayList<HashMap> listData,Context context){
			for (int i = 0; i < listData.size(); i++) {
				HashMap<String, String> item=listData.get(i);
				new SharedPClass("shop_id"+i,item.get("shop_id").toString(),context);
				new SharedPClass("title"+i,item.get("title").toString(),context);
				new SharedPClass("action"+i,item.get("action").toString(),context);
				new SharedPClass("imageUrl"+i,item.get("imageUrl").toString(),context);
			}
			// Entries past the new size are not cleared; they are ignored because the count
			// written here bounds every later read.
			new SharedPClass("shopListNum",""+listData.size(),context);
		}
		
		//修改店铺信息
		public SharedPClass(int number ,HashMap item,Context context)
		{
			ArrayList<HashMap> listData=getParamArray(context);
			// An in-range index is removed and the item goes to position 0, so an edited shop
			// moves to the front; an out-of-range number just prepends the item.
			if (number< listData.size() && number>=0) {
				listData.remove(number);
			}
			listData.add(0,item);
			new SharedPClass(listData,context);
		}
		
		//获取制定店铺的信息
		public static HashMap getShopParam(int number,Context context){
			// Throws IndexOutOfBoundsException when number is outside the stored list.
			return getParamArray(context).get(number);
		}
		
		//删除某个信息
		public static void delShopInfo(int number,Context context){
			ArrayList<HashMap> listData=getParamArray(context);
			listData.remove(number);
			new SharedPClass(listData,context);
		}
		
		
		//登录成功后初始化用户信息
		public static void initPersonInfo(String data,Context context) throws JSONException{
			JSONObject jsObj=new JSONObject(data);
			new SharedPClass("accountlogn","1",context);
			new SharedPClass("openid",jsObj.get("openid").toString(),context);
			new SharedPClass("nickname",jsObj.get("nickname").toString(),context);
			new SharedPClass("headimgurl",jsObj.get("headimgurl").toString(),context);
			new SharedPClass("language",jsObj.get("language").toString(),context);
			new SharedPClass("city",jsObj.get("city").toString(),context);
			new SharedPClass("province",jsObj.get("province").toString(),context);
			new SharedPClass("country",jsObj.get("country").toString(),context);
			new SharedPClass("unionid",jsObj.get("unionid").toString(),context);
		}
		
		
		//初始化用户首次登录信息
		public static void initLognInfo(String data,Context context) throws JSONException{
			JSONObject jsObj=new JSONObject(data);
			new SharedPClass("id", jsObj.get("id").toString(),context);
			new SharedPClass("userPhone", jsObj.get("userPhone").toString(), context);
			new SharedPClass("pwd", jsObj.get("pwd").toString(), context);
			
			// The count goes under "iccidList" and each card under iccid0, iccid1 and so on; if
			// several cards have simDefault "1", the last one stays as simDefault.
			JSONArray jsArray=(JSONArray) jsObj.get("iccidList");
			new SharedPClass("iccidList", ""+jsArray.length(), context);
			
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject simObj=jsArray.getJSONObject(i);
				String iccid=simObj.get("iccid").toString();
				new SharedPClass("iccid"+i, iccid, context);
				if (simObj.get("simDefault").toString().equals("1")) {
					new SharedPClass("simDefault", iccid, context);
				}
			}
		}
		
		//退出登录
		public static void lognOutPersonInfo(Context context){
			new SharedPClass("accountlogn","0",context);
			new SharedPClass("user_id","",context);
			new SharedPClass("openid","",context);
			new SharedPClass("user_type","",context);
			new SharedPClass("wxToken","",context);
			new SharedPClass("nickname","",context);
			new SharedPClass("headimgurl","",context);
			
			new SharedPClass("id", "", context);
			new SharedPClass("userPhone", "", context);
			new SharedPClass("pwd", "", context);
			new SharedPClass("simDefault", "", context);
			
			// The stored count is read before it is reset to "0", so every saved iccid key gets
			// blanked.
			String jsNum=getParam("iccidList", context);
			for (int i = 0; i < Integer.valueOf(jsNum); i++) {
				new SharedPClass("iccid"+i, "", context);
			}
			new SharedPClass("iccidList", "0", context);
		}
		
		//获取当前的sim卡号
		public static String getSimCardVale(Context context){
			return getParam("simDefault", context);
		}
		
		//1=已登录   0=未登录
		public static boolean hasLognOut(Context context){
			String lognIn = getParam("accountlogn", context);
			if (lognIn.equals("0")) {
				// Also fires when the flag was never set, since it reads as "0", opening the login
				// screen before returning true.
				context.startActivity(new Intent().setClass(context, LoginIccidActivity.class));
				return true;
			}else {
				return false;
			}
		}
}
