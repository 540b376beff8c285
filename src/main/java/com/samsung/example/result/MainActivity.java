/*
 * Runs the dodge game: the start button resets the shared MyView, restarts the chronometer and
 * builds a Handler that drives two self-requeuing message loops. Message 10 spawns a bullet on a
 * random screen edge aimed at the player centre (cv.lastX, cv.lastY) and requeues every 180 ms.
 * Message 20 moves all bullets, drops an off-screen one, tests for a hit and requeues every 15 ms.
 * The player position is written by MyView's touch handling and read here, and the bullet list is
 * shared with MyView's drawing. A hit stops both loops, shows the survival time and turns the
 * start button into a retry button.
 */
package com.samsung.example.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Its base is the start time of the current run; elapsedRealtime() minus the base gives the
     * elapsed ms used for the speed tiers and the final score.
     */
    private Chronometer chronometer;  // 스톱워치를 재기 위한 변수 선언
    /**
     * Created anew on each start press; the earlier run's loops are cancelled through the old
     * instance before it is replaced.
     */
    Handler mHandler;                 // 게임을 진행하기 위한 변수 선언

    // 화살의 개수와 속도를 설정하고, 충돌처리를 하는 부분(색은 빨간색)을 담당하는 부분
    @SuppressLint("HandlerLeak")
    public void mOnClick(View v) {
        MyView cv = (MyView) findViewById(R.id.cv);
        chronometer = (Chronometer) findViewById(R.id.chronometerView);
        TextView speedtext = (TextView) findViewById(R.id.speedtext);

        // Only the start button is handled here; any other view passed in does nothing.
        if (v.getId() == R.id.startbtn) {
            // state is 1 once a run has started, so on a restart the old handler's queued messages
            // are removed first; otherwise two handlers would spawn and move bullets at the same
            // time.
            if (cv.state == 1) {
                mHandler.removeMessages(10);
                mHandler.removeMessages(20);
            }
            speedtext.setVisibility(View.INVISIBLE);

            cv.state = 1;
            // Leftover bullets are dropped so the new run starts with an empty field.
            cv.bullets.clear();
            // Rebasing to now makes the elapsed time, and so the speed tier, start from zero.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();

            Button btn = (Button) findViewById(R.id.startbtn);
            TextView tv = (TextView) findViewById(R.id.resulttext);

            btn.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);


            // 화살의 움직임을 구현하는 핸들러 클래스 선언
            mHandler = new Handler() {
                // Runs on the thread that created the handler, the UI thread here, so each pass
                // can touch the views and the shared bullet list directly.
                @Override
                public void handleMessage(Message msg) {

                    TextView speedtext = (TextView) findViewById(R.id.speedtext);
                    MyView cv = (MyView) findViewById(R.id.cv);


                    // A candidate bullet is built on every message, but only the 10 branch adds it
                    // to the list; on a 20 message it is discarded.
                    Bullet m = new Bullet();
                    Random random = new Random();

                    // A random on-screen point, then one coordinate is pinned to an edge: dir 0
                    // left, 1 top, 2 right, 3 bottom. E.g. width 1080 and dir 2 gives ox = 1079
                    // with a random oy.
                    m.ox = random.nextInt(cv.deviceWidth);
                    m.oy = random.nextInt(cv.deviceHeight);

                    int dir = random.nextInt(4);

                    if (dir == 0)
                        m.ox = 1;
                    else if (dir == 1)
                        m.oy = 1;
                    else if (dir == 2)
                        m.ox = cv.deviceWidth - 1;
                    else
                        m.oy = cv.deviceHeight - 1;


                    //화살의 위치, 방향, 크기, 속도 설정
                    if (msg.what == 10) {
                        // Base step in pixels per tick from the v_size dimension, scaled below by
                        // elapsed run time.
                        float speed = getResources().getDimension(R.dimen.v_size);
                        long nowTime = SystemClock.elapsedRealtime() - chronometer.getBase();

                        // Under 30 s the base speed is used, then x1.2, x1.5, x2.3, and x3 from
                        // 120 s on. E.g. a 10 px base at 75 s gives 10 * 15 / 10 = 15 px per tick.
                        if (nowTime >= 30000 && nowTime < 60000) {
                            speed = speed * 12 / 10;
                            speedtext.setVisibility(View.VISIBLE);
                            speedtext.setText("SPEEDx1.2");
                        } else if (nowTime >= 60000 && nowTime < 90000) {
                            speed = speed * 15 / 10;
                            speedtext.setVisibility(View.VISIBLE);
                            speedtext.setText("SPEEDx1.5");
                        } else if (nowTime >= 90000 && nowTime < 120000) {
                            speed = speed * 23 / 10;
                            speedtext.setVisibility(View.VISIBLE);
                            speedtext.setText("SPEEDx2.3");
                        } else if (nowTime >= 120000) {
                            speed = speed * 3;
                            speedtext.setVisibility(View.VISIBLE);
                            speedtext.setText("MAXSPEED");
                        }

                        // Heading from the spawn point to the player centre at spawn time; a
                        // bullet keeps it and does not follow later moves.
                        m.dx = cv.lastX - m.ox;
                        m.dy = cv.lastY - m.oy;

                        // Dividing by the distance turns the heading into a step of length speed.
                        // E.g. dx 300, dy 400 gives dist 500 and, at speed 10, a step of (6, 8).
                        float dist = (float) Math.sqrt(m.dx * m.dx + m.dy * m.dy);


                        //시간에 따른 속도조절
                        m.dx = m.dx / dist * speed;
                        m.dy = m.dy / dist * speed;

                        cv.bullets.add(m);
                        // Requeuing itself makes a new bullet appear about every 180 ms until
                        // message 10 is removed.
                        mHandler.sendEmptyMessageDelayed(10, 180);
                    }


                    // 충돌처리(화면 밖과 플레이어와 충돌시)
                    if (msg.what == 20) {
                        // Every bullet is moved before any is tested, so the tests see the
                        // positions drawn this frame.
                        for (Bullet m1 : cv.bullets) {
                            m1.ox = m1.ox + m1.dx;
                            m1.oy = m1.oy + m1.dy;
                        }

                        for (Bullet m1 : cv.bullets) {
                            // The offsets -tenten, -ten, 0, +ten, +tenten on each axis form a 5x5
                            // grid around the player centre; the 16 tested points are its outer
                            // ring: the full left and right columns plus the three inner points of
                            // the top and bottom rows.
                            float ten = getResources().getDimension(R.dimen.ten_size);
                            float tenten = getResources().getDimension(R.dimen.tenten_size);
                            // 플레이어 사각형 테두리 위의 16개 점과 화살 사이의 거리로 충돌을 판정한다.

                            float hit = getResources().getDimension(R.dimen.dis_size);

                            // A hit means the bullet centre is closer than the dis_size dimension
                            // to any of the ring points.
                            float i1x = cv.lastX - (tenten);
                            float i2x = cv.lastX - (ten);
                            float i3x = cv.lastX;
                            float i4x = cv.lastX + (ten);
                            float i5x = cv.lastX + (tenten);
                            float i1y = cv.lastY - (tenten);
                            float i2y = cv.lastY - (ten);
                            float i3y = cv.lastY;
                            float i4y = cv.lastY + (ten);
                            float i5y = cv.lastY + (tenten);
                            float dis11 = (float) Math.sqrt((i1x - m1.ox) * (i1x - m1.ox) + (i1y - m1.oy) * (i1y - m1.oy));
                            float dis12 = (float) Math.sqrt((i1x - m1.ox) * (i1x - m1.ox) + (i2y - m1.oy) * (i2y - m1.oy));
                            float dis13 = (float) Math.sqrt((i1x - m1.ox) * (i1x - m1.ox) + (i3y - m1.oy) * (i3y - m1.oy));
                            float dis14 = (float) Math.sqrt((i1x - m1.ox) * (i1x - m1.ox) + (i4y - m1.oy) * (i4y - m1.oy));
                            float dis15 = (float) Math.sqrt((i1x - m1.ox) * (i1x - m1.ox) + (i5y - m1.oy) * (i5y - m1.oy));
                            float dis21 = (float) Math.sqrt((i2x - m1.ox) * (i2x - m1.ox) + (i1y - m1.oy) * (i1y - m1.oy));
                            float dis31 = (float) Math.sqrt((i3x - m1.ox) * (i3x - m1.ox) + (i1y - m1.oy) * (i1y - m1.oy));
                            float dis41 = (float) Math.sqrt((i4x - m1.ox) * (i4x - m1.ox) + (i1y - m1.oy) * (i1y - m1.oy));
                            float dis51 = (float) Math.sqrt((i5x - m1.ox) * (i5x - m1.ox) + (i1y - m1.oy) * (i1y - m1.oy));
                            float dis52 = (float) Math.sqrt((i5x - m1.ox) * (i5x - m1.ox) + (i2y - m1.oy) * (i2y - m1.oy));
                            float dis53 = (float) Math.sqrt((i5x - m1.ox) * (i5x - m1.ox) + (i3y - m1.oy) * (i3y - m1.oy));
                            float dis54 = (float) Math.sqrt((i5x - m1.ox) * (i5x - m1.ox) + (i4y - m1.oy) * (i4y - m1.oy));
                            float dis55 = (float) Math.sqrt((i5x - m1.ox) * (i5x - m1.ox) + (i5y - m1.oy) * (i5y - m1.oy));
                            float dis25 = (float) Math.sqrt((i2x - m1.ox) * (i2x - m1.ox) + (i5y - m1.oy) * (i5y - m1.oy));
                            float dis35 = (float) Math.sqrt((i3x - m1.ox) * (i3x - m1.ox) + (i5y - m1.oy) * (i5y - m1.oy));
                            float dis45 = (float) Math.sqrt((i4x - m1.ox) * (i4x - m1.ox) + (i5y - m1.oy) * (i5y - m1.oy));

                            // The bounds test comes first, so a bullet outside the display is
                            // removed without being hit-tested.
                            if (m1.ox < 0 || m1.ox > getResources().getDisplayMetrics().widthPixels || m1.oy < 0 || m1.oy > getResources().getDisplayMetrics().heightPixels) {
                                //화면 밖
                                cv.bullets.remove(m1);
                                // Breaking out ends this pass's tests after one removal; the
                                // invalidate and requeue below still run, so the loop keeps going.
                                break;
                            }


                            else if (dis11 < hit || dis12 < hit || dis13 < hit || dis14 < hit || dis15 < hit ||
                                    dis21 < hit || dis31 < hit || dis41 < hit ||
                                    dis51 < hit || dis52 < hit || dis53 < hit || dis54 < hit || dis55 < hit ||
                                    dis25 < hit || dis35 < hit || dis45 < hit) {

                                // On a hit the list is cleared inside the for-each. The return
                                // below must stay, or the next iteration would throw
                                // ConcurrentModificationException.
                                cv.bullets.clear();

                                Button btn = (Button) findViewById(R.id.startbtn);
                                TextView tv = (TextView) findViewById(R.id.resulttext);

                                // Elapsed ms shown as min : sec.mmm. E.g. 75042 ms gives seconds
                                // 75, min 1, sec 15, msr 42, shown as "1 : 15.042".
                                long restime = SystemClock.elapsedRealtime() - chronometer.getBase();
                                int seconds = (int) (restime / 1000);
                                // The % 3600 keeps minutes below 60, so whole hours are not shown.
                                int min = seconds % 3600 / 60;
                                int sec = seconds % 60;
                                long msr = restime % 1000;

                                // The branch taken left-pads the milliseconds to three digits;
                                // minutes and seconds are not padded.
                                if (msr < 10)
                                    tv.setText(min + " : " + sec + ".00" + msr);
                                else if (msr >= 10 && msr < 100)
                                    tv.setText(min + " : " + sec + ".0" + msr);
                                else if (msr >= 100 && msr < 1000)
                                    tv.setText(min + " : " + sec + "." + msr);

                                // The clock is frozen and its base reset to now, which stays until
                                // the next start press sets it again.
                                chronometer.stop();
                                chronometer.setBase(SystemClock.elapsedRealtime());

                                tv.setVisibility(View.VISIBLE);
                                btn.setText("다시하기");
                                btn.setVisibility(View.VISIBLE);
                                speedtext.setText("2분을 넘겨보세요!!");
                                speedtext.setVisibility(View.VISIBLE);

                                // Both pending message types are cancelled here, and the pass
                                // returns before the 20 message is queued again, so ticks stop
                                // after a hit.
                                mHandler.removeMessages(10);
                                mHandler.removeMessages(20);

                                // One redraw so the emptied list leaves only the player square on
                                // screen.
                                cv.invalidate();
                                return;

                            }
                        }

                        // Redraws the moved bullets, then requeues, giving one movement step about
                        // every 15 ms.
                        cv.invalidate();
                        mHandler.sendEmptyMessageDelayed(20, 15);
                    }
                }
            };

            // Both loops start at once; from then on each keeps itself going by requeuing its own
            // message.
            mHandler.sendEmptyMessageDelayed(10, 0);
            mHandler.sendEmptyMessageDelayed(20, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        chronometer = (Chronometer) findViewById(R.id.chronometerView);
        // Setting the base here makes the chronometer read zero before the first run.
        chronometer.setBase(SystemClock.elapsedRealtime());

        // The listener does nothing, so the chronometer only displays time; the game reads its
        // base directly.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
            }
        });
    }

    // Leaving the screen cancels the spawn and tick loops, so they don't keep running.
    @Override
    protected void onDestroy() {
        // Null until the first start press, because the handler is only created in mOnClick.
        if (mHandler != null) {
            mHandler.removeMessages(10);
            mHandler.removeMessages(20);
        }
        super.onDestroy();
    }
}
