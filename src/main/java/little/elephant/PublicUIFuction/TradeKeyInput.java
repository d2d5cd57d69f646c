/*
 * Keeps the entered characters in mKeyData, which the input, backspace and clear calls change and
 * getKeyData hands out. onDraw reads mKeyData to put a dot in one box per character, and every
 * change redraws the view.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Six boxes for a six-digit trade password; each entered digit shows as a dot, never as text.
 */
public class TradeKeyInput extends View {

    private static final int KEY_LENGTH = 6;

    /**
     * Holds 0 to KEY_LENGTH characters; each of the three editing methods keeps it within that
     * range.
     */
    private StringBuilder mKeyData = new StringBuilder();
    private Paint mBoxPaint;
    private Paint mDotPaint;
    private RectF mRect = new RectF();

    public TradeKeyInput(Context context) {
        super(context);
        initView();
    }

    public TradeKeyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(1 * density);
        mBoxPaint.setColor(Color.parseColor("#999999"));
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.parseColor("#333333"));
    }

    /** 输入一位 **/
    public void inputKeyButton(String key) {
        // null is ignored, and once six characters are held further input is dropped.
        if (key == null || mKeyData.length() >= KEY_LENGTH) {
            return;
        }
        mKeyData.append(key);
        // A key of several characters is cut back: five held plus "12" gives seven, trimmed to
        // six.
        if (mKeyData.length() > KEY_LENGTH) {
            mKeyData.setLength(KEY_LENGTH);
        }
        invalidate();
    }

    /** 退格 **/
    public void backKeyButton() {
        if (mKeyData.length() > 0) {
            mKeyData.deleteCharAt(mKeyData.length() - 1);
            invalidate();
        }
    }

    /** 清空 **/
    public void clearKeyButton() {
        mKeyData.setLength(0);
        invalidate();
    }

    /** 获取输入的密码 **/
    public String getKeyData() {
        // May hold fewer than six characters, so the caller checks the length before using it.
        return mKeyData.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height the boxes are square.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // The height is one box width: 300 px of inner width gives 50 px of inner height.
            height = (width - getPaddingLeft() - getPaddingRight()) / KEY_LENGTH + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the outer box lines from being clipped at the edges.
        float half = mBoxPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float boxWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - half * 2) / KEY_LENGTH;
        float boxHeight = getHeight() - getPaddingTop() - getPaddingBottom() - half * 2;
        // The dot radius is an eighth of the box's smaller side, for example 6.25 px for a 50 px
        // square.
        float radius = Math.min(boxWidth, boxHeight) / 8;
        for (int i = 0; i < KEY_LENGTH; i++) {
            // Neighbouring boxes share an edge, so their lines overlap instead of leaving gaps.
            mRect.set(left + boxWidth * i, top, left + boxWidth * (i + 1), top + boxHeight);
            canvas.drawRect(mRect, mBoxPaint);
            if (i < mKeyData.length()) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mDotPaint);
            }
        }
    }
}
