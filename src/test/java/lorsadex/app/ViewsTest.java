/*
 * Tests three views on their own, with no activity: RotaryKnobView and VerticalSeekBar are laid
 * out at a fixed size and given synthetic touch events, and AppIcon is loaded against the
 * application's own icon.
 */
package lorsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.icon.AppIcon;

/** Issue 11: RotaryKnobView, VerticalSeekBar and app.icon.AppIcon. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Down and event times are the same instant; the event is recycled once the view has handled
     * it.
     */
    private static void touch(View v, int action, double x, double y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, (float) x, (float) y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags round the knob at the given angles (degrees about its centre). */
    private static void drag(RotaryKnobView knob, double from, double to, double step) {
        for (double a = from; step > 0 ? a <= to : a >= to; a += step) {
            double r = Math.toRadians(a);
            touch(knob, MotionEvent.ACTION_MOVE, 100 + 50 * Math.cos(r), 100 + 50 * Math.sin(r));
        }
    }

    @Test
    public void knobTurnsAStepPerMoveWithinPlusMinus140() {
        RotaryKnobView knob = new RotaryKnobView(context);
        knob.layout(0, 0, 200, 200);
        // (150, 100) is angle 0 on that circle, where the drags begin.
        touch(knob, MotionEvent.ACTION_DOWN, 150, 100);
        drag(knob, 10, 18, 4); // three moves clockwise
        // The moves land at 10, 14 and 18 degrees, and each adds 4, giving 12.
        assertEquals(12f, knob.angle, 0f);
        drag(knob, 20, 100, 2);
        // 41 moves from 20 to 100 would add 164, reaching 176, so the angle is clamped to 140.
        assertEquals(140f, knob.angle, 0f);
        drag(knob, 99, 5, -1);
        // 95 moves back would take it far below the limit, so it stops at -140.
        assertEquals(-140f, knob.angle, 0f);
    }

    @Test
    public void verticalSeekBarCountsFromTheBottom() {
        VerticalSeekBar bar = new VerticalSeekBar(context);
        bar.setMax(100);
        bar.layout(0, 0, 40, 400);
        // Height 400 counted from the bottom: y = 100 gives (400 - 100) / 400 × 100 = 75, and y =
        // 380 gives 20 / 400 × 100 = 5.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 100);
        assertEquals(75, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, 20, 380);
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void appIconLoadsTheAppsIconForAHash() {
        int icon = context.getApplicationInfo().icon;
        // Guards the test's premise: the application must declare an icon for the comparison below
        // to mean anything.
        assertNotEquals(0, icon);
        AppIcon loaded = AppIcon.load(context, "a1b2c3");
        assertEquals("a1b2c3", loaded.hash);
        assertEquals(icon, loaded.iconResourceId);
        assertTrue(loaded.originalWidth > 0 && loaded.originalHeight > 0);
        // A null hash gives no icon object at all.
        assertNull(AppIcon.load(context, null));
    }
}
