/*
 * Stand-in for the SmileyLoadingView library, which no registry serves: a turning smile drawn as
 * an arc. a() starts and b() stops the animation, the names its callers use.
 */
package cn.refactor.smileyloadingview.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SmileyLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final ObjectAnimator mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFC107);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
    }

    /** Starts the animation. */
    public void a() {
        mAnimator.start();
    }

    /** Stops the animation. */
    public void b() {
        mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, 20f, 140f, false, mPaint);
    }
}
