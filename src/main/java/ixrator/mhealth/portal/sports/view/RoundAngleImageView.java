/*
 * An ImageView whose drawing is clipped to a rounded rectangle the size of the view.
 */
package ixrator.mhealth.portal.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（头像）
 */
public class RoundAngleImageView extends ImageView {

    private final Path mPath = new Path();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is a quarter of the shorter side, e.g. 200 × 120 gives a radius of 30.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after the image.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
