/*
 * Draws a four-character picture code as a custom view. createCode picks the characters and a draw
 * seed together, and onDraw rebuilds a Random from that seed, so every redraw of one code gives
 * the same colours, tilts, lines and dots. refresh replaces both and asks for a redraw.
 * getmCodeText returns the text to compare with what the user typed.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The picture code of CheckCodeDialog: four random letters and digits drawn with a slight tilt
 * over some noise lines and dots. refresh() draws a new code.
 */
public class VerifyCode extends View {

    // Letters and digits that are easy to tell apart (no 0/O, 1/I/l).
    private static final String CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    /**
     * CODE_LENGTH sets both the loop count in createCode and the column count in onDraw, so each
     * character gets width / CODE_LENGTH pixels.
     */
    private static final int CODE_LENGTH = 4;

    private String mCodeText;
    // Seed of the tilt, colours and noise of the current code, so a redraw looks the same.
    private long mDrawSeed;
    /**
     * mRandom is the source of new codes and seeds only; onDraw uses its own seeded Random, so
     * redraws do not advance this one.
     */
    private Random mRandom = new Random();
    private Paint mTextPaint;
    private Paint mLinePaint;

    public VerifyCode(Context context) {
        super(context);
        initView();
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setFakeBoldText(true);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is 2dp scaled by screen density; drawPoint also uses it, so it sets the size
        // of each noise dot.
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Both constructors run this, so a code exists from construction and getmCodeText does not
        // return null.
        mCodeText = createCode();
    }

    /** 生成随机验证码 **/
    private String createCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // nextInt(length) yields 0..length-1, so each index is valid; characters may repeat
            // within a code.
            builder.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
        }
        // The seed is drawn in the same call as the characters, so a new code always comes with a
        // new drawing.
        mDrawSeed = mRandom.nextLong();
        return builder.toString();
    }

    private int randomColor(Random random) {
        // Each channel stays in 0..179, which keeps text and noise darker than the near-white
        // background.
        return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
    }

    /** 获取当前验证码 **/
    public String getmCodeText() {
        return mCodeText;
    }

    /** 刷新验证码 **/
    public void refresh() {
        mCodeText = createCode();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The draws below run in a fixed order: per character a colour and a tilt, then a colour
        // and four coordinates for each of 4 lines, then a colour and two coordinates for each of
        // 40 dots. The same seed therefore replays the same picture.
        Random random = new Random(mDrawSeed);
        canvas.drawColor(Color.parseColor("#F2F2F2"));

        //文字
        float charWidth = (float) width / CODE_LENGTH;
        mTextPaint.setTextSize(height * 0.6f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Centres the glyphs vertically. ascent is negative and descent positive: with ascent -44
        // and descent 12 the offset is (12 - 44) / 2 = -16, so an 80px-high view gets baseline 40
        // + 16 = 56.
        float baseline = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < mCodeText.length(); i++) {
            // x is the centre of column i: a 200px width gives charWidth 50 and centres 25, 75,
            // 125 and 175, which matches Align.CENTER.
            float x = charWidth * i + charWidth / 2;
            mTextPaint.setColor(randomColor(random));
            canvas.save();
            // nextInt(31) - 15 tilts each character by -15..15 degrees about its own centre; save
            // and restore keep that rotation from carrying over to the next character.
            canvas.rotate(random.nextInt(31) - 15, x, height / 2f);
            canvas.drawText(String.valueOf(mCodeText.charAt(i)), x, baseline, mTextPaint);
            canvas.restore();
        }

        //干扰线
        for (int i = 0; i < 4; i++) {
            mLinePaint.setColor(randomColor(random));
            // The bound width + 1 lets endpoints land on the right and bottom edges, and keeps the
            // bound positive when the width is 0.
            canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
                    random.nextInt(width + 1), random.nextInt(height + 1), mLinePaint);
        }
        //干扰点
        for (int i = 0; i < 40; i++) {
            mLinePaint.setColor(randomColor(random));
            canvas.drawPoint(random.nextInt(width + 1), random.nextInt(height + 1), mLinePaint);
        }
    }
}
