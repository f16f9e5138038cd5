/*
 * Turns drags on a rotary knob into fixed 4-degree steps, clamped to the range -140 to 140. Each
 * move compares the first pointer's touch angle with the one stored on the previous event to pick
 * a direction, so only the direction of the drag matters, not its size.
 */
package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import lorsadex.app.RotaryKnobView;

public class KnobTouchListener implements View.OnTouchListener {

    public final RotaryKnobView knobView;

    public KnobTouchListener(RotaryKnobView knobView) {
        super();
        this.knobView = knobView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float pos_x = event.getX(0);
        float pos_y = event.getY(0);

        float angle = RotaryKnobView.angleFromTouch(this.knobView, pos_x, pos_y);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
                RotaryKnobView.setTouchAngle(this.knobView, angle);
                break;

            case MotionEvent.ACTION_MOVE:

                this.knobView.invalidate();
                float diff = angle - RotaryKnobView.getTouchAngle(this.knobView);
                RotaryKnobView.setTouchAngle(this.knobView, angle);

                int sign = diff > 0 ? 1 : -1;

                // Example: at 138, a move with a positive difference gives 142, which the clamp
                // below sets back to 140.
                RotaryKnobView.setAngle(this.knobView, RotaryKnobView.getAngle(this.knobView) + 4 * sign);

                // Keep the knob within -140..140 degrees
                if (RotaryKnobView.getAngle(this.knobView) > 140) {
                    RotaryKnobView.setAngle(this.knobView, 140);
                } else if (RotaryKnobView.getAngle(this.knobView) < -140) {
                    RotaryKnobView.setAngle(this.knobView, -140);
                }
                float rotate = RotaryKnobView.getAngle(this.knobView);
                RotaryKnobView.rotateTo(this.knobView, rotate);

                break;

        }

        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

}
