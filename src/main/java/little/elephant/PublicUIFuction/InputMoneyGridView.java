/*
 * A GridView that measures to the combined height of its rows rather than to a bounded height.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class InputMoneyGridView extends GridView {
	


	public InputMoneyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMoneyGridView(Context context) {
		super(context);
	}

	public InputMoneyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// Measure with a practically unbounded height so every row is shown
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size within the 30 bits a MeasureSpec holds beside its
		// two mode bits; AT_MOST lets GridView take only the height its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
