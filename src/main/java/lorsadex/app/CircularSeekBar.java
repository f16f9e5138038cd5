package lorsadex.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a circle track with a progress arc and a thumb, running clockwise from the
 * top. Dragging on the ring sets the progress by the angle of the touch.
 *
 * @see lorsadex.app.Fragment_EQ
 */
public class CircularSeekBar extends View {

    /**
     * Listener for progress changes and touch tracking, as with a {@link android.widget.SeekBar}
     */
    public interface CircularSeekBarListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    public int max = 100;
    public int progress;
    public CircularSeekBarListener listener;
    public final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(getResources().getColor(R.color.colorAccent));
        thumb.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setOnSeekBarChangeListener(CircularSeekBarListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    /** The ring's radius: inside the view, leaving room for the thumb */
    public float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - track.getStrokeWidth() * 1.5f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, track);
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(oval, -90, sweep, false, arc);
        double a = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)),
                track.getStrokeWidth() * 1.5f, thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on or near the ring starts tracking
                if (Math.abs(Math.hypot(dx, dy) - radius()) > track.getStrokeWidth() * 4) {
                    return false;
                }
                // Keeps the tab pager from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A disabled ring still reports the touch, but the drag sets nothing
                if (!isEnabled()) {
                    return true;
                }
                // Angle clockwise from the top, 0 to 360 degrees
                double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
                int next = (int) Math.round(degrees / 360 * max);
                // 0 and max meet at the top: a drag across it stays at the end it reached
                if (Math.abs(next - progress) > max / 2) {
                    next = progress > max / 2 ? max : 0;
                }
                setProgress(next, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
