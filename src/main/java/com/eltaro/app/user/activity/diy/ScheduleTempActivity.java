/*
 * Lets the user pick a booking day and an hour range for the order passed in the intent under
 * "DIY". A row of date cells from CalendarUtil shifts one slot per animated step, driven by flings
 * on the gallery or by the prev/next month buttons, and further steps can be queued. Each step
 * highlights a new cell and passes its date to setTitleMonth, which sends the servant's id and
 * that day to the server. The protobuf reply reaches processData through the handler, which fills
 * a start-hour wheel and a duration wheel and enables the OK button when any start hour exists.
 * The animation flag, the queued-step counters, the cell list and curCalendar are shared by the
 * gesture, button and animation callbacks.
 */
package com.eltaro.app.user.activity.diy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.DIYOrderDto;
import com.eltaro.app.user.activity.diy.dto.SetimeDto;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CalendarEnt;
import com.eltaro.app.user.util.CalendarUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.wheel.ArrayWheelAdapter;
import com.eltaro.app.user.widget.wheel.OnWheelChangedListener;
import com.eltaro.app.user.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 预约页面
 */
public class ScheduleTempActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnWheelChangedListener {

    @ViewInject(id = R.id.top_view_text)
    protected TextView top_view_text;

    /**
     * initCalendar assigns this field again from findViewById before it attaches the touch
     * listener and the date cells.
     */
    @ViewInject(id = R.id.id_gallery)
    protected RelativeLayout mGallery;

    @ViewInject(id = R.id.btn_ok)
    protected Button btn_ok;

    @ViewInject(id = R.id.prevMonth)
    protected ImageView prevMonth;

    @ViewInject(id = R.id.currentMonth)
    protected TextView currentMonth;

    @ViewInject(id = R.id.nextMonth)
    protected ImageView nextMonth;

    @ViewInject(id = R.id.timebucket1)
    protected WheelView timebucket1;

    @ViewInject(id = R.id.timebucket2)
    protected WheelView timebucket2;

    @ViewInject(id = R.id.tv_date)
    protected TextView set_tv_date;

    @ViewInject(id = R.id.tv_time)
    protected TextView set_tv_time;

    @ViewInject(id = R.id.tv_week)
    protected TextView set_tv_week;

    @ViewInject(id = R.id.tv_empty)
    protected TextView tv_empty;
    /**
     * awa1 holds the start-hour labels such as "13:00开始" and awa2 holds the duration labels such
     * as "3  小时". showTimeToHour and haoMuchTimeBucket parse the numbers back out of these labels,
     * so the label formats must not change.
     */
    private ArrayWheelAdapter awa1;// 定义适配器
    private ArrayWheelAdapter awa2;// 定义适配器
    private List<HashMap<String, Object>> data_list;
    /**
     * Width of one slot in the date row, screenWidth / 7. Every step moves each animated cell by
     * exactly this amount.
     */
    int gw = 0;
    /**
     * Set to true for the whole chain of queued steps and cleared only when the last step ends
     * with no steps left. While it is true, flings only add to the queue and the month buttons do
     * nothing.
     */
    boolean isAnian = false;
    /**
     * Records which direction the running chain moves. A fling that arrives during an animation
     * adds steps only when it goes in that same direction.
     */
    boolean isLeftDirection = false;
    boolean isRightDirection = false;
    /**
     * Steps still queued after the current right shift. Each time a shift finishes, the count is
     * decremented and the next shift starts.
     */
    int fingerRightCount = 0;
    /**
     * Counterpart of fingerRightCount for left shifts. It is static, so every instance of this
     * activity shares one value.
     */
    static int fingerLeftCount = 0;
    /**
     * Read in onCreate before initCalendar, which divides the width into slots. The fling handler
     * also uses half of this width to size swipes.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Gets every touch event from the gallery. Only onFling acts; the other callbacks return false
     * or do nothing.
     */
    public GestureDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_schedule);
        addActivityToList(ScheduleTempActivity.this);
        loading = new DialogLoading(context);
        // When the extra is missing or is not a DIYOrderDto, nothing else in onCreate runs.
        // curCalendar and od then stay null and no listeners are attached.
        Parcelable obj = this.getIntent().getParcelableExtra("DIY");
        System.out.println("" + obj);
        // 获取上下文的订单对象
        if (obj != null && obj instanceof DIYOrderDto) {
            od = (DIYOrderDto) obj;
            // 校正当前时间
            curCalendar = Calendar.getInstance();
            curCalendar = CalendarUtil.getDate000(curCalendar);

            WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            // The width must be set before initCalendar runs, because gw and the cell width are
            // computed from it there.
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
            // 初始化画面
            initActivity();
            // The row is built before setTitleMonth is called, and setTitleMonth needs od, which
            // was assigned above, to make its request.
            initCalendar();
            // 设置标题
            setTitleMonth(curCalendar);
            // The button stays disabled until processData gets a reply with at least one start
            // hour. That reply comes later as a handler message, so it always runs after this
            // line.
            updateBtnOk(false);

            Time t = new Time();

            t.setToNow(); // 取得系统时间。

            year = t.year;

            // Time.month counts from zero, so one is added to give the calendar month number used
            // in NowSystemTime.
            month = t.month + 1;

            date = t.monthDay;
            // Hour of the current time, read in 24-hour form. inciseTime uses it to drop slots
            // that have already started when the chosen day is today.
            hour = t.hour;

            // Built in the same unpadded year-month-day form as RequestSelectedTime. inciseTime
            // compares the two strings exactly, so both formats must stay the same.
            NowSystemTime = year + "-" + month + "-" + date;
        }

    }

    /**
     * Sets the title text and makes this activity the click listener for OK, previous month and
     * next month.
     */
    public void initActivity() {
        top_view_text.setText("可预约的时间");
        btn_ok.setOnClickListener(this);
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        data_list = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Turns gallery flings into left or right shifts of the date row, then adds the row's cells
     * and places them one slot apart.
     */
    public void initCalendar() {
        detector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // This value is positive when the finger moves left, for example 500 when a fling
                // goes from x=700 to x=200.
                int dx = (int) (e1.getX() - e2.getX());
                boolean isResponeFlingActions = false;
                // Flings of 40 px or less in either direction do nothing and return false.
                if (dx > 40) {
                    // 左
                    if (isAnian) {
                        // A left fling during a running left chain that comes within 600 ms of the
                        // previous left fling adds three queued steps, but only while fewer than
                        // six are queued. The queue can therefore reach at most 8 (5 + 3).
                        if (isLeftDirection) {
                            if (System.currentTimeMillis() - lastLeftFinglerTime < 600) {
                                if (fingerLeftCount < 6)
                                    fingerLeftCount = fingerLeftCount + 3;
                            }
                            System.out.println("fingerLeftCount++" + fingerLeftCount);
                        }
                        lastLeftFinglerTime = System.currentTimeMillis();
                    } else {
                        // 响应手指向左滑动
                        lastLeftFinglerTime = System.currentTimeMillis();
                        isLeftDirection = true;
                        // Integer division counts how many half-screens the swipe covered. With
                        // screenWidth 1080, dx 600 gives 600 / 540 = 1, so one extra step is
                        // queued and the first step runs in 260 ms. dx 300 gives 0, so a single
                        // step runs in 320 ms.
                        fingerLeftCount = Math.abs((dx / (screenWidth / 2)));
                        if (fingerLeftCount > 0) {
                            leftMove(260);
                        } else {
                            leftMove(320);
                        }

                        countTimes++;
                        isResponeFlingActions = true;
                    }

                } else if (dx < -40) {
                    // Mirrors the left branch: a same-direction fling within 600 ms adds three
                    // queued right steps while fewer than six are queued.
                    if (isAnian) {
                        if (ScheduleTempActivity.this.isRightDirection) {
                            if (System.currentTimeMillis() - lastRightFinglerTime < 600) {
                                if (fingerRightCount < 6)
                                    fingerRightCount = fingerRightCount + 3;
                            }
                            System.out.println("fingerRightCount++" + fingerRightCount);
                        }
                        lastRightFinglerTime = System.currentTimeMillis();
                    } else {
                        // 右，响应手指向右滑动
                        lastRightFinglerTime = System.currentTimeMillis();
                        ScheduleTempActivity.this.isRightDirection = true;
                        // dx is negative here, so Math.abs makes the half-screen count positive.
                        // For example, -600 / 540 = -1 becomes 1.
                        fingerRightCount = Math.abs((dx / (screenWidth / 2)));
                        if (fingerRightCount > 0) {
                            rightMove(260);
                        } else {
                            rightMove(320);
                        }

                        countTimes++;
                        isResponeFlingActions = true;
                    }

                }
                // Returns true only when this fling started a new shift chain.
                return isResponeFlingActions;
            }

        });
        mGallery = (RelativeLayout) findViewById(R.id.id_gallery);
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is passed to the detector. Returning true makes the gallery keep
                // getting the move and up events of the gesture, which the detector needs to
                // recognize a fling.
                detector.onTouchEvent(event);
                return true;
            }

        });

        int count = 7; // item的显示数量
        // With screenWidth 1080, gw is 154.
        this.gw = screenWidth / count;
        // The cell width is narrower than the slot so cells have gaps. With gw 154 it is (1080 -
        // 231 - 7.7) / 7 = 120.18, truncated to 120.
        int wgw = (int) ((screenWidth - gw * 1.5f - gw * 0.05) / count);
        // Cell i is placed at (i - 2) * gw, so the first two cells start off-screen to the left.
        // Cell 5 lands at 3 * gw, which is the middle of the seven visible slots.
        int x = -gw * 2;
        this.list = CalendarUtil.getRootDates(context, wgw, 200);
        for (int i = 0; i < this.list.size(); i++) {
            CalendarEnt ce = this.list.get(i);
            View view = ce.getView();
            mGallery.addView(ce.getView());
            view.setX(x);
            x = x + gw;
            // Cell 5 starts as the selected cell: it gets the selected background, orange text,
            // and is scaled to 1.2 × 1.3 over 320 ms.
            if (i == 5) {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", view.getScaleX(), 1.2f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", view.getScaleY(), 1.3f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(320);
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(238, 140, 0));
                date.setTextColor(Color.rgb(238, 140, 0));
                anim.start();
            }
        }
    }

    // 返回
    @Override
    public void back(View view) {
        finishButton();
    }

    /**
     * When enabled, the button gets the btn_1 background with white text. When disabled, it gets
     * btn_white with dark text and stops being clickable.
     */
    public void updateBtnOk(boolean flag) {
        if (flag) {
            btn_ok.setBackgroundResource(R.drawable.btn_1);
            btn_ok.setTextColor(Color.parseColor("#ffffff"));
            btn_ok.setClickable(true);
        } else {
            btn_ok.setBackgroundResource(R.drawable.btn_white);
            btn_ok.setTextColor(Color.parseColor("#41566d"));
            btn_ok.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Stores midnight of curCalendar's day as the order date, using that day's hour, minute
        // and second set to zero. The selected wheel hours are not read here.
        if (v.getId() == R.id.btn_ok) {
            Bundle data = new Bundle();
            // 下订单时间看这里
            Calendar temp = Calendar.getInstance();
            temp.set(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DATE), 0,
                    0, 0);
            this.od.setOrderdate(temp.getTimeInMillis());
            return;
        } else if (v.getId() == R.id.prevMonth) {
            if (!isAnian) {
                // One shift plus (day of month − 1) queued shifts. On the 5th that is 1 + 4 = 5
                // shifts to the right.
                fingerRightCount = curCalendar.get(Calendar.DATE) - 1;
                rightMove(260);
            }
        } else if (v.getId() == R.id.nextMonth) {
            if (!isAnian) {
                // One shift plus (days in month − day) queued shifts. On the 12th of a 30-day
                // month that is 1 + 18 = 19 shifts to the left.
                fingerLeftCount = curCalendar.getActualMaximum(Calendar.DATE) - curCalendar.get(Calendar.DATE);
                leftMove(260);
            }
        }
    }

    private int countTimes = 0;
    /**
     * Times of the last left and right flings. A fling during an animation must come within 600 ms
     * of the previous fling in its direction to add queued steps.
     */
    long lastLeftFinglerTime = 0;
    long lastRightFinglerTime = 0;
    int lastSelectedItemTime = 0;

    // 日期条向右移动一格
    public synchronized void rightMove(long animTime) {
        // Shifts the row one slot to the right, so the highlight moves onto the cell that was to
        // the left of it. Any queued steps then run from the end callback of the last cell's move.
        isAnian = true;
        int count = 1;

        // The tail cell leaves the row. Its view is first placed at the head cell's x, the slot
        // that the head cell is about to leave.
        CalendarEnt CalendarEntFirst = this.list.removeLast();
        CalendarEnt CalendarEntLast = this.list.getFirst();
        CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());
        // Each pass takes a cell from the tail, animates it gw to the right, and pushes it onto
        // the head. The nine cells taken this way keep their relative order.
        for (int i = 1; i < 10; i++) {
            final int tmpi = i;
            CalendarEnt CalendarEntLast1 = this.list.removeLast();
            float fx = CalendarEntLast1.getView().getX();
            float fy = CalendarEntLast1.getView().getY();
            float dx = CalendarEntLast1.getView().getX() + gw;
            float dy = CalendarEntLast1.getView().getY();
            AnimatorSet set = null;
            String str = i + "--fx:" + fx + "\tdx:" + dx;
            isAnian = true;
            ObjectAnimator anim = null;
            // The fourth cell taken loses the highlight. Its scale shrinks to 1 after an 80 ms
            // delay while it moves, and its colour is set by the date rule below.
            if (i == count + 3) {
                set = new AnimatorSet();
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1f);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY)
                        .setDuration(80);
                anim2.setStartDelay(80);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                // Cells whose date compares after CalendarUtil.curDate get the ksyy_rl_kx
                // background with white text. All other cells get ksyy_rl_zq with black text.
                if (CalendarUtil.curDate.compareTo(CalendarEntLast1.getDate()) < 0) {
                    view.setBackgroundResource(R.drawable.ksyy_rl_kx);
                    week.setTextColor(Color.rgb(255, 255, 255));
                    date.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    view.setBackgroundResource(R.drawable.ksyy_rl_zq);
                    week.setTextColor(Color.rgb(0, 0, 0));
                    date.setTextColor(Color.rgb(0, 0, 0));
                }
                set.playTogether(anim, anim2);
            } else if (i == count + 4) {
                // The fifth cell taken becomes the highlighted cell, with the ksyy_rl_xz
                // background, orange text and a scale of 1.2 × 1.3.
                set = new AnimatorSet();
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1.2f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1.3f);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY)
                        .setDuration(160);
                // The scale-up starts 160 ms into the move and lasts 160 ms. With the 320 ms step,
                // it ends together with the move.
                anim2.setStartDelay(160);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(255, 165, 0));
                date.setTextColor(Color.rgb(255, 165, 0));
                set.playTogether(anim, anim2);
                // The newly highlighted cell's date becomes curCalendar, which updates the title
                // and sends a new availability request.
                this.setTitleMonth(CalendarEntLast1.getDate());
            } else {
                // All other cells return to scale 1 while they move by one slot.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1f);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(
                        animTime);
            }
            // Only the move animator has this listener, and only the ninth cell's listener acts.
            // This gives exactly one callback per step.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The count is decremented before the next step starts, and fewer remaining
                    // steps give slower steps. For example, a count of 2 runs rightMove(260), then
                    // rightMove(320), and the next end finds 0 and clears the flags.
                    if (tmpi == 9) {
                        if (fingerRightCount > 0) {
                            fingerRightCount--;
                            if (fingerRightCount == 0) {
                                rightMove(320);
                            } else if (fingerRightCount == 1) {
                                rightMove(260);
                            } else if (fingerRightCount == 2) {
                                rightMove(200);
                            } else {
                                rightMove(80);
                            }
                        } else {
                            isRightDirection = false;
                            isAnian = false;
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            if (set != null) {
                set.start();
            } else {
                anim.start();
            }
            // Puts the moved cell back at the head, so after the loop the nine cells are in front
            // in their original order.
            this.list.addFirst(CalendarEntLast1);

        }

        // Whatever CalendarUtil.getPreDate returns for the removed tail cell becomes the new head,
        // which keeps the row's length.
        this.list.addFirst(CalendarUtil.getPreDate(CalendarEntFirst));

    }

    // 日期条向左移动一格
    public void leftMove(long animTime) {

        // Mirror of rightMove. Cells are taken from the head, moved gw to the left and appended at
        // the tail, and the highlight moves onto the cell to its right.
        isAnian = true;
        int count = 1;

        // The head cell leaves the row and is placed at the tail cell's x.
        CalendarEnt CalendarEntFirst = this.list.removeFirst();
        CalendarEnt CalendarEntLast = this.list.getLast();
        CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());
        // The nine cells taken from the head are appended in order at the tail.
        for (int i = 1; i < 10; i++) {
            final int tmpi = i;
            CalendarEnt CalendarEntLast1 = this.list.removeFirst();
            float fx = CalendarEntLast1.getView().getX();
            float fy = CalendarEntLast1.getView().getY();
            float dx = CalendarEntLast1.getView().getX() - gw;
            float dy = CalendarEntLast1.getView().getY();
            AnimatorSet set = null;
            String str = i + "--fx:" + fx + "\tdx:" + dx;
            isAnian = true;
            ObjectAnimator anim = null;
            // The fifth cell taken here loses the highlight, and the sixth cell gets it on the
            // next branch.
            if (i == count + 4) {
                set = new AnimatorSet();
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1f);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(
                        animTime);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY)
                        .setDuration(80);
                anim2.setStartDelay(80);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                if (CalendarUtil.curDate.compareTo(CalendarEntLast1.getDate()) < 0) {
                    view.setBackgroundResource(R.drawable.ksyy_rl_kx);
                    week.setTextColor(Color.rgb(255, 255, 255));
                    date.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    view.setBackgroundResource(R.drawable.ksyy_rl_zq);
                    week.setTextColor(Color.rgb(0, 0, 0));
                    date.setTextColor(Color.rgb(0, 0, 0));
                }
                set.playTogether(anim, anim2);
            } else if (i == count + 5) {
                // The sixth cell taken becomes highlighted, and its date is passed to
                // setTitleMonth.
                set = new AnimatorSet();
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1.2f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1.3f);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY)
                        .setDuration(160);
                anim2.setStartDelay(160);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(255, 165, 0));
                date.setTextColor(Color.rgb(255, 165, 0));
                set.playTogether(anim, anim2);
                this.setTitleMonth(CalendarEntLast1.getDate());
            } else {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView()
                        .getScaleX(), 1.0F);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView()
                        .getScaleY(), 1.0F);
                PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                anim = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(
                        animTime);
            }
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Same chaining as rightMove, except that three or more remaining steps run at
                    // 40 ms instead of 80 ms.
                    if (tmpi == 9) {
                        if (fingerLeftCount > 0) {
                            fingerLeftCount--;
                            if (fingerLeftCount == 0) {
                                leftMove(320);
                            } else if (fingerLeftCount == 1) {
                                leftMove(260);
                            } else if (fingerLeftCount == 2) {
                                leftMove(200);
                            } else {
                                leftMove(40);
                            }
                        } else {
                            isLeftDirection = false;
                            isAnian = false;
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            if (set != null) {
                set.start();
            } else {
                anim.start();
            }
            // Puts the moved cell back at the tail, keeping the order of the cells.
            this.list.addLast(CalendarEntLast1);
        }

        // Whatever CalendarUtil.getNextDate returns for the removed head cell becomes the new
        // tail.
        this.list.addLast(CalendarUtil.getNextDate(CalendarEntFirst));

    }

    /**
     * Called for the first date in onCreate and for each newly highlighted cell.
     */
    public void setTitleMonth(Calendar c) {
        // curCalendar now refers to the same Calendar object as the cell's date, not to a copy.
        curCalendar = c;
        currentMonth.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
        // Year, month and day are separated by dashes without zero padding. The value is only
        // compared with NowSystemTime, which onCreate builds the same way.
        RequestSelectedTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
        set_tv_date.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
        set_tv_week.setText(CalendarUtil.getWeeksNameTotal(c.getTimeInMillis()));
        // Drops the start hours of the previous date. The wheels themselves are only rebuilt when
        // a reply arrives.
        if (list_time.size() > 0) {// 在重新量许时间段的时间
            list_time.clear();
        }
        // 如果当前显示的时间动过了当前时间不让不让请求其他时间
        if ((curCalendar.getTimeInMillis() - System.currentTimeMillis()) >= -86400000) {
            // Sends a request only when the date is no more than 86,400,000 ms (one day) before
            // now. For dates further back, nothing is requested and the wheels and button keep
            // their last state.
            requestServantWorktime(od.getServantInfo().getSrinfo().getId(), curCalendar.getTimeInMillis() / 1000);

        }

    }

    // 请求可预约的时间

    public void requestServantWorktime(String id, long worktime) {
        System.out.println("requestServantWorktime" + id + "," + worktime);
        // The request carries the servant id and the day in seconds. byteMerger prefixes it with
        // the GETSERVANTWORKTIME code, and it is posted to the SERVANT endpoint.
        Op.cs_action_get.Builder action = Op.cs_action_get.newBuilder();
        action.setId(id);
        action.setWorktime(worktime);
        byte[] result = action.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTWORKTIME, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                // Any reply that is not an sc_areadlytime goes to err, which only dismisses the
                // loading dialog.
                if (probuf.getObj() instanceof Op.sc_areadlytime) {
                    loading.dismiss();
                    Op.sc_areadlytime acode = (Op.sc_areadlytime) probuf.getObj();
                    List<Op.sc_setime> tempData = acode.getMlistList();
                    if (tempData != null) {
                        // Passes the slot list to the handler as message 0. processData then runs
                        // in handleMessage, not inside this callback.
                        sendData(0, tempData, handler);

                    }
                } else {
                    err(probuf);
                }
            }

            @Override
            public void err(ProBuf proBuf) {
                loading.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private int year, month, date;
    private int hour;
    // 指定系统时间
    String NowSystemTime;
    // 指定请求的日期
    String RequestSelectedTime;

    /**
     * A change on either wheel rebuilds the duration wheel from the last slot list and refreshes
     * the time text. This keeps the durations matched to the selected start hour.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        awa2timebucket2(awa2listtime);
        showTimeToHour();
    }

    /**
     * The wheels are built first, so showTimeToHour reads the new adapters. The button is enabled
     * only when at least one start hour was found.
     */
    public void processData(List<Op.sc_setime> listTime) {
        initTimeShow(listTime);
        showTimeToHour();
        updateBtnOk(!list_time.isEmpty());

    }

    // 时间显示

    public void showTimeToHour() {
        // Reads the labels currently selected on both wheels, for example "13:00开始" and "3  小时".
        String showhourtime = awa1.getItem(timebucket1.getCurrentItem());
        String showhourtimebuk2 = awa2.getItem(timebucket2.getCurrentItem());
        if (showhourtime == null || showhourtimebuk2 == null) {
            set_tv_time.setText("");
            return;
        }

        // The start hour is the text before ":" in "13:00开始" and the length is the number before
        // the first space in "3  小时", which gives "13:00 - 16:00". When either wheel is empty
        // the time text is cleared.
        int serviceStartHour = Integer.parseInt(showhourtime.substring(0, showhourtime.indexOf(":")));
        int serviceEndHour = serviceStartHour + Integer.parseInt(showhourtimebuk2.substring(0,
                showhourtimebuk2.indexOf(" ")));

        set_tv_time.setText(serviceStartHour + ":00 - " + serviceEndHour + ":00");
    }

    /**
     * Turns the server slots into start-hour strings. When the chosen day is today, the start of a
     * slot that begins before the current hour is moved to one hour before the current hour. For
     * example, slot 9–18 at 14 o'clock becomes 13–18.
     */
    public List<String> inciseTime(List<Op.sc_setime> listTime) {
        List<String> list = new ArrayList<>();
        for (Op.sc_setime st : listTime) {
            int xstart = st.getXstart();
            int xend = st.getXend();
            // Exact string comparison of two unpadded dates, so both strings must be built the
            // same way.
            if (NowSystemTime.equals(RequestSelectedTime)) {
                for (int startTime = xstart; startTime < hour; startTime++) {
                    xstart = startTime;
                }
            }
            // Slots that become empty after clipping are skipped.
            if (xstart >= xend) {
                continue;
            }
            // Slots longer than three hours offer every second hour as a start. For example, 9–18
            // gives 9, 11, 13, 15, 17, and 13–18 gives 13, 15, 17.
            if (xend - xstart > 3) {
                // 如果可预约时间大于三小时就把原时间分开
                for (int j = xstart; j < xend; j++, j++) {
                    list.add(j + "");
                    if (j > xend) {
                        break;
                    }
                }
            } else {
                // Slots of three hours or less offer only their first hour. For example, 9–12
                // gives just 9.
                list.add(xstart + "");
            }
        }
        return list;
    }

    /**
     * The start hours, as strings, for the current date. Whether this list is empty decides the OK
     * button's state.
     */
    List<String> list_time = new ArrayList<String>();

    // 初始化小时选择
    public void initTimeShow(List<Op.sc_setime> listTime) {

        // Each entry becomes a label such as "9:00开始" on the first wheel, which is cyclic and
        // shows three rows.
        list_time = inciseTime(listTime);
        String[] data1 = new String[list_time.size()];
        for (int i = 0; i < list_time.size(); i++) {
            data1[i] = list_time.get(i).toString() + ":00开始";
            Log.i("data1time-->", list_time.get(i).toString() + ":00开始"
                    + " \n");
        }

        awa1 = new ArrayWheelAdapter(data1, data1.length);
        timebucket1.setCyclic(true);
        timebucket1.setVisibleItems(3);
        timebucket1.setAdapter(awa1);
        timebucket1.addChangingListener(this);

        // The raw slots are kept so that onChanged can recompute the durations. The duration wheel
        // must be built after awa1, because haoMuchTimeBucket reads awa1's selected item.
        awa2listtime = listTime;
        awa2timebucket2(listTime);

    }

    List<String> list_haoMuchTimeBucket = new ArrayList<String>();
    List<Op.sc_setime> awa2listtime;

    public void awa2timebucket2(List<Op.sc_setime> listTime) {
        // Zero allowed hours give an empty duration wheel.
        int amount = haoMuchTimeBucket(listTime);
        String[] variableArray = new String[amount];
        for (int i = 0; i < amount; i++) {
            // The two spaces matter: showTimeToHour reads the number before the first space.
            variableArray[i] = (i + 1) + "  小时";
        }

        awa2 = new ArrayWheelAdapter(variableArray, variableArray.length);
        timebucket2.setCyclic(true);
        timebucket2.setVisibleItems(3);
        timebucket2.setAdapter(awa2);
        timebucket2.addChangingListener(this);
    }

    /**
     * Returns how many whole hours remain in the raw slot that contains the selected start hour.
     * If the hour is in several slots, the last one wins, and if it is in none, the result is 0.
     */
    public int haoMuchTimeBucket(List<Op.sc_setime> listTime) {
        list_haoMuchTimeBucket = timeBuchek(listTime);// 把时间分开
        String showtimebucket1 = awa1.getItem(timebucket1.getCurrentItem());
        if (showtimebucket1 == null) {
            return 0;
        }
        // The start hour is parsed from the text before ":" in the selected label.
        int showtime1 = Integer.parseInt(showtimebucket1.substring(0, showtimebucket1.indexOf(":")));
        int tb2value = 0;
        for (int i = 0; i < list_haoMuchTimeBucket.size(); i++) {
            String tb2 = list_haoMuchTimeBucket.get(i);
            int tb2start = Integer.parseInt(tb2.substring(0, tb2.indexOf("-")));
            int tb2end = Integer.parseInt(tb2.substring(tb2.indexOf("-") + 1, tb2.length()));
            // A slot matches when start ≤ hour < end. For example, start 13 in slot "9-18" gives
            // 18 − 13 = 5 hours.
            for (int sy = tb2start; sy < tb2end; sy++) {
                if (showtime1 == sy) {
                    tb2value = tb2end - showtime1;

                }
            }
        }
        return tb2value;
    }

    /**
     * Returns each slot, without clipping, as "start-end", for example "9-18". haoMuchTimeBucket
     * splits this string at the first "-".
     */
    public List<String> timeBuchek(List<Op.sc_setime> listTime) {
        List<String> timeBuchek = new ArrayList<>();
        for (Op.sc_setime st : listTime) {
            int xstart = st.getXstart();
            int xend = st.getXend();
            timeBuchek.add(xstart + "-" + xend);
        }
        return timeBuchek;
    }

    /**
     * Takes a message from the handler, fills its what and obj fields, and queues it on that
     * handler.
     */
    public void sendData(int num, Object data, Handler handler) {
        android.os.Message msg = handler.obtainMessage();
        msg.what = num;
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Shows a short toast with the application context. Any exception is printed instead of being
     * thrown.
     */
    public void showMsg(String msg) {
        try {
            Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date cells in left-to-right order. rightMove and leftMove move cells from one end to the
     * other and replace one cell per step.
     */
    LinkedList<CalendarEnt> list;// 以显示在视图中的日期集合
    /**
     * Date of the highlighted cell, reset to the cell's own Calendar by each setTitleMonth call.
     */
    Calendar curCalendar;
    List<SetimeDto> listSetime;
    private DialogLoading loading;
    /**
     * The order received from the intent. setTitleMonth reads the servant id from it, and the OK
     * button writes the order date into it.
     */
    DIYOrderDto od;
    /**
     * Created while the activity is constructed, so its messages are handled on that thread. What
     * 0 carries the slot list, and 1 and 2 carry text for a toast.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final android.os.Message msg) {// 接收到Message之后读取数据
            switch (msg.what) {
                case 0:
                    List<Op.sc_setime> listTime = (List<Op.sc_setime>) msg.obj;
                    processData(listTime);
                    break;
                case 1:
                    showMsg((String) msg.obj);
                    break;
                case 2:
                    showMsg((String) msg.obj);
                    break;

            }
        }
    };
}
