// Stand-in for CircleProgressView (at.grabner.circleprogress, a library no registry here serves):
// a ring filled to value/100 with the value written in its middle through getDecimalFormat().
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CircleProgressView extends View {
    private static final float MAX_VALUE = 100f;
    private final DecimalFormat decimalFormat = new DecimalFormat("0");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float value;

    /**
     * The view's XML attributes are not read here; the library takes colours, widths and its
     * maximum from them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(MAX_VALUE, value));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke, stroke, size - stroke, size - stroke);
        ring.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(ring, -90f, 360f * value / MAX_VALUE, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(decimalFormat.format(value), ring.centerX(), ring.centerY() - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
