/*
 * Static string helpers that split on a one-character separator and treat null, empty or the text
 * "null" as empty. They also keep only CJK ideographs, parse dates against a fixed list of
 * patterns, and turn a cent amount into a two-decimal yuan string.
 */
package little.elephant.PublicDataFuction;

import android.text.TextUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

public class OperateString {

    /*
     * 将一个字符串分割成字符数组---------例如用’-‘分割成数组
     */
    public static String[] splitString(String a, String b) throws IOException {
        String result[] = new String[a.length()];
        int n = 0, temp = 0;
	try {
	    for (int i = 0; i < a.length(); i++) {
		// The separator is compared with one-character substrings, so a longer separator never
		// matches; "a-b-" yields ["a","b"] because no empty part follows a trailing separator.
		if (a.substring(i, i + 1).equals(b)) {
		    result[n] = a.substring(temp, i);
		    temp = i + 1;
		    n++;
		}
	    }
	    if (!a.endsWith(b)) {
		result[n] = a.substring(temp, a.length());
		n++;
	    }
	
	    String[] data = new String[n];
	    System.arraycopy(result, 0, data, 0, n);    
	return data;
	} catch (Exception e) {
	    // Any failure, such as empty input overflowing the zero-length buffer, returns {"0"}.
	    return new String[]{"0"};
	    
	}
        
    }
    
    /*
     * 判断string是否为null
     */
    public static boolean isNullString(String str){
		try {
			if(str==null || str.length()==0 || str.equals("null") || TextUtils.isEmpty(str)){
				 return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    /*
     *过滤中文 
     */
    public static String filterChinese(String str) {
    	String regex="[^\\u4E00-\\u9FA5]";
    	return Pattern.compile(regex).matcher(str).replaceAll("").trim();
    }
    
    public static Date chageDateFromString(String dateString){
    	// parse() 只读开头能解析的部分，所以带时间的格式要排在前面
    	String[] dateOver = {"yyyy年MM月dd日HH时mm分", "yyyy年MM月dd日 HH时mm分", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss",
    			"yyyy-M-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-M-dd HH:mm", "yyyy-MM-dd", "yyyy-M-dd"};
    	ArrayList<String> dateOverArr = new ArrayList<String>(Arrays.asList(dateOver));
		Date date = null;
		// Patterns are tried in order and the first successful parse wins; failures are printed,
		// and null is returned if none match.
		for (int i = 0; i < dateOverArr.size(); i++) {
			SimpleDateFormat format = new SimpleDateFormat(dateOverArr.get(i));
			try {
				date = format.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}

			if (date != null) {
				break;
			}
		}
		 
		
		return date;
    }
    
    public static String chageFenToYuan(String fen){
    	// Example: "1234" gives "12.34" and "5" gives "0.05".
    	double yuan = Double.valueOf(fen)/100.0;
    	DecimalFormat    df   = new DecimalFormat("0.00");  
    	return df.format(yuan);  
    }
}
