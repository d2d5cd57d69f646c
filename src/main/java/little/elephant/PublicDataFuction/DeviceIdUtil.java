package little.elephant.PublicDataFuction;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives a stable id of this device, sent to the server as "imei".
 */
public class DeviceIdUtil {
		
		//获取设备唯一标识
		public static String getDeviceId(Context context){
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Some old devices all report the same id, and some report none; those get a random
			// id kept in the preferences instead.
			if (!OperateString.isNullString(androidId) && !androidId.equals("9774d56d682e549c")) {
				return androidId;
			}
			String uuid = SharedPClass.getParam("deviceUuid", context);
			if (uuid.equals("0")) {
				uuid = UUID.randomUUID().toString().replace("-", "");
				new SharedPClass("deviceUuid", uuid, context);
			}
			return uuid;
		}
}
