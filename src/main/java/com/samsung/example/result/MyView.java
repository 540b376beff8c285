/*
 * Holds the game field shared with MainActivity: the bullet list and the player centre (lastX,
 * lastY), both set up from the display size. Touch drags move the player by the finger's delta
 * between events and clamp it inside the screen. onDraw paints each bullet as a red circle and the
 * player as a square around its centre. MainActivity adds, moves and removes bullets and calls
 * invalidate; this view draws them.
 */
package com.samsung.example.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//플레이어 도형의 변수들을 모아둔 클래스
class MyView extends View {
    /**
     * Mutated by MainActivity's handler and iterated by onDraw on each redraw.
     */
    List<Bullet> bullets = new ArrayList<Bullet>();
    /**
     * Display size, not the view's own size, bounds spawning, off-screen checks and clamping.
     */
    int deviceHeight = getResources().getDisplayMetrics().heightPixels;
    int deviceWidth = getResources().getDisplayMetrics().widthPixels;
    /**
     * The player centre starts at the middle of the display.
     */
    int lastX = (getResources().getDisplayMetrics().widthPixels / 2);
    int lastY = (getResources().getDisplayMetrics().heightPixels / 2);
    int deltaX, deltaY;
    /**
     * MainActivity sets this to 1 on start and checks it to cancel an earlier run's pending
     * messages.
     */
    int state = 0;
    int iniX=0, iniY=0;

    public MyView(Context context) {
        super(context);

    }
    public MyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent (MotionEvent event){
        final int action = event.getAction();
        final int curX = (int)event.getX();
        final int curY = (int)event.getY();

        // The player moves by how far the finger moved, not to the finger position: DOWN only
        // records the anchor.
        if (action == MotionEvent.ACTION_DOWN ) {
               iniX = curX; iniY = curY;
        }

            if(action == MotionEvent.ACTION_MOVE){
                final int boxsize = (int)getResources().getDimension(R.dimen.rec_size);

               // Each MOVE adds the delta and re-anchors. E.g. anchor (100, 200) and a move to
               // (110, 195) shift the player by (10, -5).
               deltaX =  curX  - iniX;
               deltaY =  curY  - iniY;
                iniX = curX;
                iniY = curY;

                lastX += deltaX;
                lastY += deltaY;

                // Crossing an edge snaps the centre back to boxsize inside it; e.g. width 1080,
                // rec_size 40 and lastX 1090 give 1040.
                if(deviceWidth<=lastX)
                    lastX = deviceWidth - boxsize ;
                if(deviceHeight<=lastY)
                    lastY = deviceHeight - boxsize ;
                if(lastY<0)
                    lastY = boxsize;
                if(lastX<0)
                    lastX = boxsize;

            }
        invalidate();
        // Returning true keeps the MOVE events of the gesture coming to this view.
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        Paint paintr = new Paint();
        for (Bullet m : bullets) {
            paint.setColor(Color.RED);
            // The radius is reset from r_size on every draw, replacing the value set in Bullet's
            // constructor.
            m.r = getResources().getDimension(R.dimen.r_size);
            canvas.drawCircle(m.ox, m.oy, m.r, paint);
        }

        float rec_size = getResources().getDimension(R.dimen.rec_size);

        // The square reaches rec_size on each side of the centre, so it is 2 * rec_size wide.
        canvas.drawRect(lastX -rec_size, lastY -rec_size,lastX +rec_size, lastY + rec_size, paintr);

    }

}
