/*
 * Exercises the game activity under Robolectric with native graphics. It drives the activity only
 * through the main looper's clock, button clicks, touch events and bullets added directly to the
 * list. Each test starts from a freshly set-up activity whose views are fetched in open(). Helpers
 * then advance time in milliseconds, and the tests assume a 15 ms movement tick and a 180 ms spawn
 * interval. Assertions read back the square's position, the bullet list, the button, text and
 * chronometer state, and one test renders into a bitmap to check pixel colours.
 */
package com.samsung.example.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Kept so a test can drive the rest of the lifecycle after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyView cv;
    private Button btn;
    private TextView speedtext, resulttext;
    private Chronometer chronometer;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cv = (MyView) activity.findViewById(R.id.cv);
        btn = (Button) activity.findViewById(R.id.startbtn);
        speedtext = (TextView) activity.findViewById(R.id.speedtext);
        resulttext = (TextView) activity.findViewById(R.id.resulttext);
        chronometer = (Chronometer) activity.findViewById(R.id.chronometerView);
    }

    /**
     * getDimension returns the resource scaled to pixels as a float, so comparisons against it use
     * a tolerance or an int cast.
     */
    private float dimen(int id) {
        return activity.getResources().getDimension(id);
    }

    /**
     * Moves the paused main looper's clock forward and runs every message that falls due, so
     * idleFor(0) runs only what is already due.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the start button and runs the first spawn and tick. */
    private void start() {
        assertTrue(btn.performClick());
        idleFor(0);
    }

    /**
     * Adds a bullet at (x, y) without setting a velocity, so callers set dx or dy themselves when
     * it must move.
     */
    private Bullet still(float x, float y) {
        Bullet b = new Bullet();
        b.ox = x;
        b.oy = y;
        cv.bullets.add(b);
        return b;
    }

    /**
     * Down time, event time and meta state are all zero; only the action and coordinates are
     * varied by the tests.
     */
    private void touch(int action, float x, float y) {
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A bullet still on the square's corner ends the game at the next tick, elapsed ms after the base. */
    private void hitAt(long elapsed) {
        start();
        // Setting the base to now + 15 - elapsed makes the chronometer read exactly elapsed once
        // the 15 ms tick runs, e.g. elapsed 65042 gives a reading of 65.042 s.
        chronometer.setBase(SystemClock.elapsedRealtime() + 15 - elapsed);
        still(cv.lastX + dimen(R.dimen.rec_size), cv.lastY + dimen(R.dimen.rec_size));
        idleFor(15);
    }

    @Test
    public void opensWithStartButtonAndSquareAtCentre() {
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals("시작하기", btn.getText().toString());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, cv.lastX);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, cv.lastY);
    }

    @Test
    public void startSpawnsBulletsFromEdgesAimedAtPlayer() {
        start();
        assertEquals(View.INVISIBLE, btn.getVisibility());
        assertEquals(View.INVISIBLE, resulttext.getVisibility());
        assertEquals(View.INVISIBLE, speedtext.getVisibility());
        Bullet b = cv.bullets.get(0);
        float x = b.ox - b.dx, y = b.oy - b.dy; // the spawn point, one tick back
        // Distance from the spawn point to the nearest of the four lines one pixel inside the
        // display; zero means the bullet started on an edge.
        float edge = Math.min(Math.min(Math.abs(x - 1), Math.abs(y - 1)),
                Math.min(Math.abs(x - cv.deviceWidth + 1), Math.abs(y - cv.deviceHeight + 1)));
        assertEquals(0, edge, 1e-3);
        assertEquals(dimen(R.dimen.v_size), Math.hypot(b.dx, b.dy), 1e-3);
        float tx = cv.lastX - x, ty = cv.lastY - y;
        // The cross product of velocity and the vector to the square, divided by that vector's
        // length, is the sideways miss distance. Zero means the velocity lies on the line to the
        // square, and the positive dot product below means it points toward the square, not away.
        assertEquals(0, (b.dx * ty - b.dy * tx) / Math.hypot(tx, ty), 1e-3);
        assertTrue(b.dx * tx + b.dy * ty > 0);

        // With the first spawn at time 0, a second bullet appears exactly at 180 ms, not a
        // millisecond earlier.
        idleFor(179);
        assertEquals(1, cv.bullets.size());
        idleFor(1);
        assertEquals(2, cv.bullets.size());
    }

    @Test
    public void dragMovesSquareByFingerChange() {
        int x = cv.lastX, y = cv.lastY;
        // The finger moves by (+30, -10), so the square shifts by that change rather than jumping
        // to the finger at (40, 190).
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 40, 190);
        assertEquals(x + 30, cv.lastX);
        assertEquals(y - 10, cv.lastY);
    }

    @Test
    public void dragPastEdgesIsPulledBackByRecSize() {
        int rec = (int) dimen(R.dimen.rec_size);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Far past the bottom-right corner, each coordinate is clamped to the display size minus
        // rec_size; the move back to (0, 0) clamps to rec_size on the low side.
        touch(MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(cv.deviceWidth - rec, cv.lastX);
        assertEquals(cv.deviceHeight - rec, cv.lastY);
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(rec, cv.lastX);
        assertEquals(rec, cv.lastY);
    }

    @Test
    public void speedRisesWithElapsedTime() {
        start();
        // At 30, 60, 90 and 120 s elapsed, new bullets use v_size times 1.2, 1.5, 2.3 and 3, and
        // the 120 s case shows MAXSPEED instead of a multiplier.
        long[] at = {30000, 60000, 90000, 120000};
        float[] times = {1.2f, 1.5f, 2.3f, 3f};
        String[] texts = {"SPEEDx1.2", "SPEEDx1.5", "SPEEDx2.3", "MAXSPEED"};
        for (int i = 0; i < at.length; i++) {
            chronometer.setBase(SystemClock.elapsedRealtime() - at[i]);
            // One spawn interval guarantees a fresh bullet, the last in the list, fired at the
            // current speed.
            idleFor(180);
            Bullet b = cv.bullets.get(cv.bullets.size() - 1);
            assertEquals(dimen(R.dimen.v_size) * times[i], Math.hypot(b.dx, b.dy), 1e-3);
            assertEquals(View.VISIBLE, speedtext.getVisibility());
            assertEquals(texts[i], speedtext.getText().toString());
        }
    }

    @Test
    public void hitEndsGameAndShowsTime() {
        start();
        idleFor(10000); // unmoved, the square is hit by the first bullets
        assertTrue(cv.bullets.isEmpty());
        assertEquals(View.VISIBLE, resulttext.getVisibility());
        // Minutes, then seconds with exactly three millisecond digits.
        assertTrue(resulttext.getText().toString().matches("0 : \\d+\\.\\d{3}"));
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals("다시하기", btn.getText().toString());
        assertEquals("2분을 넘겨보세요!!", speedtext.getText().toString());
        assertEquals(View.VISIBLE, speedtext.getVisibility());

        // The chronometer text must not change across 5 s, which shows it was stopped.
        String clock = chronometer.getText().toString();
        idleFor(5000);
        assertEquals(clock, chronometer.getText().toString()); // stopped
        assertTrue(cv.bullets.isEmpty()); // no more spawns
    }

    @Test
    public void closingDuringGameCancelsLoops() {
        start();
        controller.pause().stop().destroy();
        // After destroy, no messages with what 10 or 20 may remain on the activity's handler.
        assertFalse(activity.mHandler.hasMessages(10) || activity.mHandler.hasMessages(20));
    }

    @Test
    public void resultPadsMillisecondsAndCountsMinutes() {
        // Millisecond parts 7 and 42 must be zero-padded to three digits, and 65042 ms rolls over
        // into 1 minute and 5.042 s.
        String[][] cases = {{"5007", "0 : 5.007"}, {"5042", "0 : 5.042"}, {"5123", "0 : 5.123"},
                {"65042", "1 : 5.042"}};
        for (String[] c : cases) {
            hitAt(Long.parseLong(c[0]));
            assertEquals(c[1], resulttext.getText().toString());
        }
    }

    @Test
    public void collisionOnlyWithinDisSizeOfBorderPoints() {
        // edge is tenten_size right of the square's x, and a hit needs a bullet within dis_size of
        // that x.
        float edge = cv.lastX + dimen(R.dimen.tenten_size), dis = dimen(R.dimen.dis_size);
        start();
        // One pixel beyond dis_size and moving 2 px down per tick for 50 ticks, it sweeps from 50
        // above to 50 below lastY without ending the game.
        Bullet passing = still(edge + dis + 1, cv.lastY - 50);
        passing.dy = 2;
        idleFor(50 * 15);
        assertEquals(View.INVISIBLE, btn.getVisibility());
        assertTrue(cv.bullets.contains(passing));

        // One pixel inside dis_size, so the next tick counts a hit and removes the bullet.
        Bullet close = still(edge + dis - 1, cv.lastY - dimen(R.dimen.ten_size));
        idleFor(15);
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertFalse(cv.bullets.contains(close));
    }

    @Test
    public void bulletLeavingDisplayIsRemoved() {
        start();
        // Moving 2 px left from x = 1 puts it at -1 after one tick, outside the display, so it is
        // dropped while the game keeps running.
        Bullet out = still(1, 100);
        out.dx = -2;
        idleFor(15);
        assertFalse(cv.bullets.contains(out));
        assertEquals(View.INVISIBLE, btn.getVisibility());
    }

    @Test
    public void retryCancelsOldLoopAndStartsFromZero() {
        start();
        idleFor(10000);
        assertEquals(View.VISIBLE, btn.getVisibility());
        // Waiting 3 s after game over makes a base that kept the old time distinguishable from a
        // fresh one.
        idleFor(3000);

        long clicked = SystemClock.elapsedRealtime();
        start();
        assertEquals(View.INVISIBLE, btn.getVisibility());
        assertTrue(chronometer.getBase() >= clicked);
        // A single bullet right after the click shows the previous spawn loop was not left running
        // alongside the new one.
        assertEquals(1, cv.bullets.size()); // one spawn loop
        Bullet b = cv.bullets.get(0);
        float x = b.ox, y = b.oy;
        idleFor(150);
        // one tick loop: ten steps of v_size in 150 ms
        assertEquals(10 * dimen(R.dimen.v_size), Math.hypot(b.ox - x, b.oy - y), 1e-2);
    }

    @Test
    public void drawsRedBulletsAndSquare() {
        // Drawn without start(), so only this bullet and the square are on the canvas.
        still(60, 60);
        int r = (int) dimen(R.dimen.r_size), rec = (int) dimen(R.dimen.rec_size);
        Bitmap bitmap = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888);
        cv.draw(new Canvas(bitmap));

        // The bullet is filled red to just inside radius r_size, and pixels beyond it stay
        // transparent (0).
        assertEquals(Color.RED, bitmap.getPixel(60, 60));
        assertEquals(Color.RED, bitmap.getPixel(60 + r - 2, 60));
        assertEquals(0, bitmap.getPixel(60 + r + 1, 60));
        int x = cv.lastX, y = cv.lastY;
        // The square is black from (lastX, lastY) to rec_size - 1 pixels right and up, so it
        // extends right and upward from its stored point, with nothing drawn just outside.
        assertEquals(Color.BLACK, bitmap.getPixel(x, y));
        assertEquals(Color.BLACK, bitmap.getPixel(x + rec - 1, y - rec + 1));
        assertEquals(0, bitmap.getPixel(x + rec + 1, y));
        assertEquals(0, bitmap.getPixel(x, y - rec - 1));
    }
}
