/*
 * A toggle drawn in code: each click flips the state and redraws, then passes the new state to the
 * listener. Calling setChecked directly redraws without calling the listener.
 */
package ixrator.mhealth.portal.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开/关并通知OnChangedListener；开为绿色滑块在右，关为灰色滑块在左
 */
public class WiperSwitch extends View implements View.OnClickListener {

    private boolean mChecked;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        // The track is green when on and grey when off, with its ends rounded by a radius of half
        // the height.
        mPaint.setColor(mChecked ? 0xFF3CB371 : 0xFFBBBBBB);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob's radius is h/2 - 4, leaving a 4-pixel margin; its centre is h/2 from the right
        // edge when on and from the left edge when off, so w = 100 and h = 40 put it at x = 80 or
        // x = 20.
        canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 4, mPaint);
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
