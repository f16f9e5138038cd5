/*
 * An ImageView that draws a knob image rotated by its angle field about the view centre. init sets
 * the image and installs a KnobTouchListener, which reaches angle and touchAngle through the
 * static helpers. rotateTo stores a new angle, calls onAngleChanged and invalidates the view, so
 * onDraw repaints at that rotation.
 */
package lorsadex.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.handlers.KnobTouchListener;

/**
 * Implements rotaryKnob behaviour
 *
 */
public class RotaryKnobView extends ImageView {

    public float angle;
    public float touchAngle;
    public interface KnobListener {


    }

    /**
     * The body is empty, so the call from rotateTo has no effect.
     */
    public final void onAngleChanged(float degrees) {

    }

    public RotaryKnobView(Context context) {
        super(context);
        angle = 0;
        touchAngle = 0;
        init();
    }

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        angle = 0;
        touchAngle = 0;
        init();
    }

    public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        angle = 0;
        touchAngle = 0;
        init();
    }

    public void init(){

        setImageResource(R.drawable.rotoron);
        setOnTouchListener(new KnobTouchListener(this));
    }


    public void setKnobListener(KnobListener listener) {
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Rotating the canvas before super.onDraw draws the image turned about the centre. The
        // centre uses integer division, so a 101-pixel width pivots at 50.
        canvas.rotate(angle,getWidth()/2,getHeight()/2);
        super.onDraw(canvas);
    }

    public float angleFromTouch(float eventX, float eventY) {
        float centerX = getWidth()/2.0f;
        float centerY = getHeight()/2.0f;

        float rawX = eventX - centerX;
        float rawY = eventY - centerY;
        float distance = (float) Math.sqrt(rawX*rawX + rawY*rawY);

        // Normalising does not change the atan2 angle. A touch exactly at the centre gives a zero
        // distance, NaN coordinates and a NaN result.
        float x = rawX / distance;
        float y = rawY / distance;

        // Screen y grows downward, so angles run clockwise from the right: a touch to the right
        // gives 0, one below gives 90 and one to the left gives 180.
        float rads = (float) Math.atan2(y, x);
        // radians to degrees
        float degrees = rads * 57.29578F;
        // atan2 returns values from -180 to 180, so adding 360 to negatives keeps results from 0
        // up to 360; a touch above the centre, at -90, becomes 270.
        if (degrees < 0)
            degrees += 360;
        return degrees;
    }

    // Static entry points for KnobTouchListener
    public static float angleFromTouch(RotaryKnobView knob, float x, float y) { return knob.angleFromTouch(x, y); }
    public static float getAngle(RotaryKnobView knob) { return knob.angle; }
    public static void setAngle(RotaryKnobView knob, float angle) { knob.angle = angle; }
    public static float getTouchAngle(RotaryKnobView knob) { return knob.touchAngle; }
    public static void setTouchAngle(RotaryKnobView knob, float angle) { knob.touchAngle = angle; }

    /**
     * Turns the knob to the given angle and redraws it
     */
    public static void rotateTo(RotaryKnobView knob, float degrees) {
        knob.angle = degrees;
        knob.onAngleChanged(degrees);
        // invalidate schedules onDraw to repaint with the new angle.
        knob.invalidate();
    }
}
