/*
 * Fetches a goods page over HTTP, pulls the JSON assigned to window.rawData out of the HTML with a
 * regular expression, and walks store, then initDataObj, then goods to return that object's
 * detailGallery array. streamToString turns the response body into one string for the pattern to
 * search. A non-200 status, a missing match, a missing key or any exception along the way ends
 * with null.
 */
package little.elephant.DakaShop.DakaUi.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PddNetUtils {

    /**
     * Blocks the calling thread for up to the 5000 ms connect timeout plus the 5000 ms read
     * timeout, so callers should run it off the main thread.
     */
    public static JSONArray requestGet(String goodsId) {
        JSONArray result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://mobile.yangkeduo.com/goods.html?goods_id=" + goodsId);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(true);

            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String s = streamToString(inputStream);
                // Captures the shortest brace-delimited text followed by a semicolon:
                // window.rawData = {"a":1}; yields {"a":1}. Because . does not match line breaks,
                // the JSON must sit on one line.
                String regex = "window\\.rawData[\\s]*\\=[\\s]*(\\{.*?\\});";
                Pattern pattern = Pattern.compile(regex);
                // Prefixing "" turns a null body into the text "null", which fails to match
                // instead of throwing.
                Matcher matcher = pattern.matcher("" + s);
                if (matcher.find()) {
                    String stringVal = matcher.group(1);
                    if (!TextUtils.isEmpty(stringVal)) {
                        // Malformed JSON throws here and ends in the catch, leaving result null.
                        JSONObject jsonObject = new JSONObject(stringVal);
                        JSONObject store = jsonObject.optJSONObject("store");
                        if (store != null) {
                            JSONObject initDataObj = store.optJSONObject("initDataObj");
                            if (initDataObj != null) {
                                JSONObject goodsObj = initDataObj.optJSONObject("goods");
                                if (goodsObj != null) {
                                    result = goodsObj.optJSONArray("detailGallery");
                                    Log.e("PddNetUtils", "Get方式请求成功，result--->" + result.toString());
                                }
                            }
                        }
                    }
                }

            } else {
                Log.e("PddNetUtils", "Get方式请求失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released on every path, also when reading or parsing the page threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Copies the stream into memory in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset. Returns null if reading fails.
     */
    private static String streamToString(InputStream is) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
