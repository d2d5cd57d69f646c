/*
 * Draws a gauge whose percent text and arc length are set separately. setValue only changes the
 * number shown and setProgress only the sweep in degrees, so the caller keeps them in step, for
 * example 50 with 90. onMeasure and onDraw both size the ring from the 10 dp stroke, and each
 * setter redraws the view.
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
 * A half-circle gauge: a gray upper half ring with a red arc swept from the left end, the
 * percent value in the middle and a label under it.
 */
public class HalfCircleProgressView extends View {

    /**
     * Shown as text exactly as given; unlike mProgress, it is not clamped.
     */
    private int mValue = 0;       //百分比
    private int mProgress = 0;    //圆弧角度 0-180
    private String mNameValue = "";

    private Paint mBackPaint;
    private Paint mProgressPaint;
    private Paint mValuePaint;
    private Paint mNamePaint;
    private RectF mRect = new RectF();
    private float mDensity;

    public HalfCircleProgressView(Context context) {
        super(context);
        initView();
    }

    public HalfCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mDensity = getResources().getDisplayMetrics().density;
        mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setStrokeWidth(10 * mDensity);
        mBackPaint.setColor(Color.parseColor("#F2F2F2"));

        // Copying mBackPaint keeps its stroke style, round cap and width, so only the color
        // differs.
        mProgressPaint = new Paint(mBackPaint);
        mProgressPaint.setColor(Color.parseColor("#E8412C"));

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(Color.parseColor("#E8412C"));
        mValuePaint.setFakeBoldText(true);

        mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNamePaint.setColor(Color.parseColor("#999999"));
        mNamePaint.setTextSize(13 * mDensity);
    }

    /** 设置百分比数值 **/
    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    /** 设置圆弧角度(0-180) **/
    public void setProgress(int progress) {
        // Clamped to the half circle: 200 becomes 180 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, 180));
        invalidate();
    }

    /** 设置名称 **/
    public void setNameValue(String nameValue) {
        mNameValue = nameValue == null ? "" : nameValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height the view is half as tall as wide, plus room for the ring.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Half the inner width is the ring radius, plus one stroke width; for example, width
            // 300 px at density 2 with no padding gives 150 + 20 = 170 px.
            height = (width - getPaddingLeft() - getPaddingRight()) / 2 + (int) (10 * mDensity)
                    + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBackPaint.getStrokeWidth();
        // Taking off the stroke keeps half a stroke of the ring inside each edge of the padded
        // area.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - stroke;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - stroke;
        // The ring fits both the width and twice the height, as only its upper half is drawn.
        float radius = Math.max(0, Math.min(width / 2, height));
        float centerX = getPaddingLeft() + stroke / 2 + width / 2;
        float centerY = getPaddingTop() + stroke / 2 + radius;
        mRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Angles run clockwise from the right, so starting at 180 sweeps from the left end over
        // the top to the right end; the red arc uses the same start.
        canvas.drawArc(mRect, 180, 180, false, mBackPaint);
        if (mProgress > 0) {
            canvas.drawArc(mRect, 180, mProgress, false, mProgressPaint);
        }

        // The number scales with the ring: radius 150 px gives 60 px text, drawn with its baseline
        // a quarter radius above the center, and the label sits 1.5 of its own text size below
        // that.
        mValuePaint.setTextSize(radius / 2.5f);
        canvas.drawText(mValue + "%", centerX, centerY - radius / 4, mValuePaint);
        canvas.drawText(mNameValue, centerX, centerY - radius / 4 + mNamePaint.getTextSize() * 1.5f, mNamePaint);
    }
}
