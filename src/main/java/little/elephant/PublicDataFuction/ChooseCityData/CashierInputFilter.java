/*
 * Filters keystrokes into an amount field: returning "" rejects the new text, returning dest's
 * replaced span keeps the field as it is, and returning source accepts it. It allows digits with
 * one point, no leading point, no digit after a lone 0, at most two decimals and a value up to
 * Integer.MAX_VALUE.
 */
package little.elephant.PublicDataFuction.ChooseCityData;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 现金输入优化运算函数
 */
public class CashierInputFilter implements InputFilter {
	/**
	 * Also matches an empty string, which the empty-source check handles before matching.
	 */
	Pattern mPattern= Pattern.compile("[0-9]*\\.?[0-9]*");
	private static final String POINTER=".";
	private static final String ZERO="0";
	/**
	 * With dest "1.23" and the cursor at its end, dend 4 minus point index 1 is 3, which is above
	 * 2, so the key is dropped.
	 */
	private static final int POINTER_LENGTH=2;
	private static final int MAX_VALUE = Integer.MAX_VALUE;
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		//新输入的字符与已有内容
		String sourceText = source.toString();
		String destText = dest.toString();
		//验证删除等按键
		if(TextUtils.isEmpty(sourceText)){
			return "";
		}
		
		//判断输入的是否为符合要求的字符
		Matcher matcher = mPattern.matcher(source);
		
		//已输入小数点的情况
		if (destText.contains(POINTER)) {
			//验证输入字符是否为0-9或小数点
			if (!matcher.matches()) {
				return "";
			}else {
				//已经输入一个小数点的情况下，不能再输入小数点
				if (sourceText.contains(POINTER)) {
					return "";
				}
			}
			
			//已存在小数点的情况下只能在小数点后两位数
			if ((dend-destText.indexOf(POINTER))>POINTER_LENGTH) {
				//是的不做任何追加操作
				return dest.subSequence(dstart, dend);
			}
		}else {
			if (!matcher.matches()) {
				return "";
			}else {
				//直接输入小数点的情况
				if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) {
					return "";
				}
				//第一个输入0并且不为小数点
				if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
					return "";
				}
			}
			
			
		}
		
		//验证运算结果是否超过int最大值
		String string = destText+sourceText;
		double q = Double.parseDouble(string);
		if (q>MAX_VALUE) {
			return dest.subSequence(dstart, dend);
		}
		
		//正确的输入，替换选中的内容
		return sourceText;
	}

}
