/*
 * Draws a horizontal row of small round dots, one per point, with the dot at the focus index
 * filled and the rest outlined. Callers set the count and the focus index. onMeasure sizes the
 * view to the count times a fixed step, and onDraw draws each dot by mapping a square source
 * rectangle onto the destination rectangle and then shifting the canvas one step right. Dot size
 * comes from the point_width and point_height integer resources read in the constructors.
 */
package com.melrolia.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrolia.weather.R;
import com.melrolia.weather.util.WeatherLog;

public class FihPointView extends ImageView {

    private static final String TAG = "ViewDebug";

    private final Paint mPaint = new Paint();

    private final Matrix mMatrix = new Matrix();

    private static final Matrix.ScaleToFit sFits = Matrix.ScaleToFit.CENTER;

    private final RectF mSrcR = new RectF();

    private RectF mDstR = null;

    private int mWidth;

    private int mHeight;

    /**
     * Static, so every instance shares it and it holds the value from the most recently
     * constructed one; each constructor sets it to point_height minus one.
     */
    private static int W;

    private int mTotalPoints;

    private int mFocusPoint;

    public FihPointView(Context context) {
        super(context);
        WeatherLog.d(TAG, "one Constructor");
        Resources r = context.getResources();
        mWidth = r.getInteger(R.integer.point_width);
        mHeight = r.getInteger(R.integer.point_height);
        mDstR = new RectF(0, 0, mWidth, mHeight);
        W = mHeight - 1;
        mPaint.setAntiAlias(true);
    }

    public FihPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WeatherLog.d(TAG, "two Constructor");
        Resources r = context.getResources();
        mWidth = r.getInteger(R.integer.point_width);
        mHeight = r.getInteger(R.integer.point_height);

        WeatherLog.i(TAG, "mWidth=" + mWidth + "; mHeight=" + mHeight);

        mDstR = new RectF(0, 0, mWidth, mHeight);
        W = mHeight - 1;
        mPaint.setAntiAlias(true);
    }

    /**
     * Only stores the value and does not request a new layout or redraw, so the count takes effect
     * at the next measure and draw.
     */
    public void setTotalPoint(int num) {
        mTotalPoints = num;
    }

    public void setFocusPoint(int num) {
        mFocusPoint = num;
    }

    /**
     * The source is kept square, W by W, so that with CENTER fitting the oval drawn into it comes
     * out as a circle.
     */
    private void setSrcR() {
        int w = W;
        int h = W;
        mSrcR.set(0, 0, w, h);
    }

    private void drawSrcR(Canvas canvas) {
        canvas.drawOval(mSrcR, mPaint);
    }

    private void drawFit(Canvas canvas, Matrix.ScaleToFit stf) {
        canvas.save();
        setSrcR();
        // CENTER fitting scales by the smaller of the two ratios and centers the result. For
        // example, point_width 10 and point_height 12 give W 11, a scale of 10/11, and a circle 10
        // across placed 1 down.
        mMatrix.setRectToRect(mSrcR, mDstR, stf);
        canvas.concat(mMatrix);
        drawSrcR(canvas);
        // Restoring undoes the matrix so each dot's scaling does not compound on the next, while
        // the translate applied afterwards in onDraw still carries over.
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        WeatherLog.d(TAG, "l=" + left + ";t=" + top + ",R=" + right + ";b="
                + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float step = getPointStep();
        // The cast applies to step before the multiplication, and the spec sizes are only logged.
        // For example, point_width 10 gives a step of 18, so 5 points measure 90 wide and
        // point_height tall.
        setMeasuredDimension((int) step * mTotalPoints, mHeight);
        WeatherLog.i(TAG, "height=" + height + ";width=" + width);
        WeatherLog.i(TAG, " onMeasure;" + widthMeasureSpec + ";"
                + heightMeasureSpec);
    }

    /**
     * The horizontal step between points: dot width plus an 8 px gap.
     */
    private float getPointStep() {
        return mDstR.width() + 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        WeatherLog.d(TAG, "onDraw():" + mTotalPoints);
        float step = getPointStep();
        canvas.save();
        // A focus index outside 0 to mTotalPoints minus one leaves every dot outlined.
        for (int i = 0; i < mTotalPoints; i++) {
            if (i == mFocusPoint) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.rgb(198, 198, 199));
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.rgb(198, 198, 199));
            }
            drawFit(canvas, sFits);
            canvas.translate(step, 0);
        }
        // Undoes the accumulated translations so later drawing starts at the view origin again.
        canvas.restore();
    }

}
