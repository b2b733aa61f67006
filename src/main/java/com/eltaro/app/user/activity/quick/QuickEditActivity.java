/*
 * Runs the quick-booking screen: a strip of day cells that can be swiped or stepped picks the
 * date, two wheels pick the start hour and a span of one to five hours, and the first stored
 * address is shown. The strip is the LinkedList of CalendarEnt cells, laid out gw apart. leftMove
 * and rightMove each rotate the list by one day and animate every cell they move. Further steps
 * chain from the last animator's end listener while fingerLeftCount or fingerRightCount is above
 * zero, and isAnian blocks new steps until the chain ends. The OK button turns the chosen day,
 * hours and address into a protobuf order and posts it to the server.
 */
package com.eltaro.app.user.activity.quick;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.address.AddrSelActivity;
import com.eltaro.app.user.activity.address.dto.AddrDto;
import com.eltaro.app.user.activity.address.dto.AddrListDto;
import com.eltaro.app.user.activity.order.OrderActivity;
import com.eltaro.app.user.activity.quick.dto.QuickOrderDto;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CalendarEnt;
import com.eltaro.app.user.util.CalendarUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.wheel.ArrayWheelAdapter;
import com.eltaro.app.user.widget.wheel.OnWheelChangedListener;
import com.eltaro.app.user.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.LinkedList;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 快速确定预约
 */
public class QuickEditActivity extends BasicActivity implements View.OnClickListener, OnWheelChangedListener {
    @ViewInject(id = R.id.top_view_text)
    protected TextView top_view_text;

    /* 时间 */
    @ViewInject(id = R.id.tv_time)
    protected TextView tv_time;
    @ViewInject(id = R.id.tv_address)
    protected TextView tv_address;
    @ViewInject(id = R.id.tv_username)
    protected TextView tv_username;
    @ViewInject(id = R.id.tv_mibile)
    protected TextView tv_mibile;

    /* 今天日期 */
    @ViewInject(id = R.id.tv_date)
    protected TextView tv_date;
    @ViewInject(id = R.id.tv_week)
    protected TextView tv_week;

    /* 日期控件 */
    @ViewInject(id = R.id.id_gallery)
    protected RelativeLayout mGallery;
    @ViewInject(id = R.id.currentMonth)
    protected TextView currentMonth;
    @ViewInject(id = R.id.prevMonth)
    protected ImageView prevMonth;
    @ViewInject(id = R.id.nextMonth)
    protected ImageView nextMonth;

    /* 时间选择控件 */
    @ViewInject(id = R.id.timebucket1)
    protected WheelView timebucket1;
    @ViewInject(id = R.id.timebucket2)
    protected WheelView timebucket2;

    @ViewInject(id = R.id.btn_ok)
    protected Button btn_ok;

    @ViewInject(id = R.id.ll_address)
    protected LinearLayout ll_address;

    /**
     * Date of the day in the middle slot. setTitleMonth replaces it whenever a cell is highlighted
     * there, and the OK button and both month arrows read it.
     */
    Calendar curCalendar;
    private DialogLoading loading;
    /**
     * Day cells in left-to-right screen order. leftMove and rightMove take cells off one end and
     * put them back on the other, so list order always matches on-screen order.
     */
    LinkedList<CalendarEnt> list;
    /**
     * Horizontal distance between cell positions and the distance each step moves a cell: one
     * seventh of the screen width.
     */
    int gw = 0;
    /**
     * True from the start of a step until a chain of steps ends. While it is true, flings only add
     * queued steps and the arrows do nothing.
     */
    boolean isAnian = false;
    /**
     * Set while a leftward chain runs, so that only repeated flings in the same direction add
     * steps.
     */
    boolean isLeftDirection = false;
    boolean isRightDirection = false;
    /**
     * Static, so every instance of this activity shares the value, unlike fingerRightCount.
     */
    static int fingerLeftCount = 0;
    int fingerRightCount = 0;
    /**
     * Time of the last leftward fling, used for the 600 ms window that decides whether another
     * fling adds more steps.
     */
    long lastLeftFinglerTime = 0;
    long lastRightFinglerTime = 0;
    /**
     * Order data passed in under the "QUICK" extra. initAddr stores the chosen address in it, and
     * the OK button reads its address and location.
     */
    QuickOrderDto qo;
    public GestureDetector detector;
    /**
     * Read in initActivity. initCalendar and onFling divide by screenWidth, so it must be set
     * before they run.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_edit);
        addActivityToList(this);
        // If the extra is missing or is not a QuickOrderDto, no setup below runs: no listeners,
        // wheels or strip are set up.
        Parcelable obj = this.getIntent().getParcelableExtra("QUICK");
        if (obj != null && obj instanceof QuickOrderDto) {
            qo = (QuickOrderDto) obj;
            loading = new DialogLoading(context);
            // initActivity must run before initCalendar, because it fills screenWidth, which the
            // strip layout divides by.
            initActivity();
            initCalendar();

        }
    }


    public void initActivity() {
        top_view_text.setText("快速预约");
        // Starts as now, so the title and date labels show today before any cell is highlighted.
        curCalendar = Calendar.getInstance();
        ll_address.setOnClickListener(this);
        setTitleMonth(curCalendar);

        WindowManager wm = (WindowManager) getBaseContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The display size is read once, so the strip layout and swipe thresholds use the size at
        // creation.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();


        btn_ok.setOnClickListener(this);

        /* 左右日期箭头操作动画和监听 */
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);


        /* 时间控件显示设置 */
        String data1[] = new String[]{"1  小时", "2  小时", "3  小时", "4  小时", "5  小时"};
        ArrayWheelAdapter<String> awa1 = new ArrayWheelAdapter<String>(data1, data1.length);
        timebucket1.setCyclic(true);
        timebucket1.setVisibleItems(3);
        timebucket1.setAdapter(awa1);
        timebucket1.addChangingListener(this);

        // Index equals the start hour, so getCurrentItem() is used directly as the hour.
        String data2[] = new String[]{"00:00  开始", "01:00  开始", "02:00  开始", "03:00  开始", "04:00  开始", "05:00  开始", "06:00  开始",
                "07:00  开始", "08:00  开始", "09:00  开始", "10:00  开始", "11:00  开始", "12:00  开始", "13:00  开始", "14:00  开始", "15:00  开始",
                "16:00  开始", "17:00  开始", "18:00  开始", "19:00  开始", "20:00  开始", "21:00  开始", "22:00  开始", "23:00  开始"};
        ArrayWheelAdapter<String> awa2 = new ArrayWheelAdapter<String>(data2, data2.length);
        timebucket2.setCyclic(true);
        timebucket2.setVisibleItems(3);
        timebucket2.setAdapter(awa2);
        // Opens on the current hour of the day.
        timebucket2.setCurrentItem(curCalendar.get(Calendar.HOUR_OF_DAY));
        timebucket2.addChangingListener(this);

        // Both wheels need their adapters and positions before initTime reads them.
        initTime();
        initAddr();
    }

    /***
     * 初始化时间控件数据
     */
    public void initTime() {
        // With no stored address, the address picker opens with request code 32, and
        // onActivityResult then fills the address. onChanged calls this method on every wheel
        // move, so each move while no address is stored opens the picker again.
        if (AddrListDto.isNull()) {
            startForResult(null, 32, AddrSelActivity.class);
        } else {
            int startHour = timebucket2.getCurrentItem();
            // End hour is start plus span. Example: start index 9 and span index 2 (3 hours) give
            // "9:00 - 12:00".
            int endHour = timebucket2.getCurrentItem() + timebucket1.getCurrentItem() + 1;
            tv_time.setText(startHour + ":00 - " + endHour + ":00");
        }
    }

    /***
     * 初始化地址数据
     */
    public void initAddr() {
        // With no stored address, the address fields keep their layout text and qo is not changed.
        if (AddrListDto.isNull()) {
            return;
        }
        // Always takes the first entry of the stored address list. The element comes back untyped,
        // so it is cast to AddrDto.
        qo.setAddr((AddrDto) new AddrListDto().getList().get(0));
        tv_address.setText("地址: " + qo.getAddr().getMain() + qo.getAddr().getDeatils());
        tv_username.setText("联系人: " + qo.getAddr().getName());
        tv_mibile.setText("联系电话: " + qo.getAddr().getPhone());
    }

    public void initCalendar() {
        // Only onFling does anything. The other callbacks return false or are empty, and the
        // strip's touch listener feeds every event here.
        detector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent arg0) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                                    float arg2, float arg3) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent arg0) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
                                   float arg3) {
                boolean resux = false;
                // Start x minus end x, so a positive value means the finger moved left (toward
                // later days) and a negative one means it moved right.
                int x = (int) (e1.getX() - e2.getX());
                // Movements of 40 pixels or less in either direction are ignored and the fling
                // returns false.
                if (x > 40) {
                    if (isAnian) {
                        if (isLeftDirection) {
                            // During a running leftward chain, a fling within 600 ms of the
                            // previous one adds three steps while fewer than six are queued, so
                            // the count can reach at most 8.
                            if ((System.currentTimeMillis() - lastLeftFinglerTime) < 600 && fingerLeftCount < 6) {
                                fingerLeftCount += 3;
                            }
                            System.out.println("fingerLeftCount++" + fingerLeftCount);
                        }
                        lastLeftFinglerTime = System.currentTimeMillis();
                        resux = false;
                    } else {
                        lastLeftFinglerTime = System.currentTimeMillis();
                        isLeftDirection = true;
                        // Integer division by half the screen. Example: width 1080 and a 600 px
                        // fling give 1, so leftMove(260) runs and its end listener adds one more
                        // step at 320 ms. A 300 px fling gives 0, which is a single step at 320
                        // ms.
                        fingerLeftCount = Math.abs(x / (screenWidth / 2));
                        if (fingerLeftCount > 0)
                            leftMove(260);
                        else
                            leftMove(320);
                        resux = true;
                    }
                } else if (x < -40) {
                    System.out.println("fingerRightCount=" + fingerRightCount);
                    if (isAnian) {
                        if (isRightDirection) {
                            if ((System.currentTimeMillis() - lastRightFinglerTime) < 600 && fingerRightCount < 6) {
                                fingerRightCount += 3;
                            }
                            System.out.println("fingerRightCount++" + fingerRightCount);
                        }
                        lastRightFinglerTime = System.currentTimeMillis();
                        resux = false;
                    } else {
                        lastRightFinglerTime = System.currentTimeMillis();
                        isRightDirection = true;
                        // Same rule as the leftward case. A count of n gives n+1 steps in total,
                        // because the end listener runs one more step for each count it removes.
                        fingerRightCount = Math.abs(x / (screenWidth / 2));
                        if (fingerRightCount > 0)
                            rightMove(260);
                        else
                            rightMove(320);
                        resux = true;
                    }
                }
                return resux;
            }
        });


        mGallery = (RelativeLayout) findViewById(R.id.id_gallery);
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true makes the strip consume every touch, so a fling can complete even
                // when it starts on a day cell.
                detector.onTouchEvent(event);
                return true;
            }
        });


        int count = 7;
        gw = screenWidth / count;
        // Cell width passed to CalendarUtil. Example: width 1080 gives gw 154 and wgw (1080 - 231
        // - 7.7) / 7 = 120 after the int cast.
        int wgw = (int) ((screenWidth - gw * 1.5f - gw * 0.05) / count);
        // The first two cells start off-screen to the left, at -2gw and -gw, so cells can slide in
        // from that side.
        int x = (0 - gw * 2);
        list = CalendarUtil.getRootDates(context, wgw, 200);
        for (int i = 0; i < list.size(); i++) {
            CalendarEnt ce = list.get(i);
            View view = ce.getView();
            mGallery.addView(ce.getView());
            view.setX(x);
            x += gw;
            // Index 5 lands at x = 3gw, the middle of the seven visible columns 0 to 6gw. It is
            // enlarged and given the selected background and orange text.
            if (i == 5) {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", view.getScaleX(), 1.2f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", view.getScaleY(), 1.3f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(320);
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(0xee, 0x8c, 0x00));
                date.setTextColor(Color.rgb(0xee, 0x8c, 0x00));
                anim.start();
            }
        }
    }


    /**
     * The title bar's back action closes the screen through the shared finishButton.
     */
    @Override
    public void back(View view) {
        finishButton();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // The third argument is the end hour shown in tv_time, start index plus span index
            // plus one, not the span alone.
            quickOrder(curCalendar, timebucket2.getCurrentItem(), timebucket2.getCurrentItem() + timebucket1.getCurrentItem() + 1, qo.getBdLocation(), qo.getAddr().getMain() + qo.getAddr().getDeatils());
        } else if (v.getId() == R.id.prevMonth) {
            if (!isAnian) {
                // Queues day-of-month minus one extra steps, so dayOfMonth steps back in total.
                // Example: from the 15th, fourteen queued plus the first step reach the last day
                // of the previous month.
                fingerRightCount = curCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                rightMove(260);
            }
        } else if (v.getId() == R.id.nextMonth) {
            if (!isAnian) {
                // Queues the days left in the month. Example: from the 15th of a 30-day month, 15
                // queued plus the first step make 16 steps, which reach the 1st of the next month.
                fingerLeftCount = curCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - curCalendar.get(Calendar.DAY_OF_MONTH);
                leftMove(260);
            }
        } else if (v.getId() == R.id.ll_address) {
            startForResult(null, 32, AddrSelActivity.class);
        }
    }

    /**
     * Steps the strip one day earlier by sliding cells right by gw. Its end listener runs the next
     * step while fingerRightCount is above zero.
     */
    public synchronized void rightMove(long animTime) {
        isAnian = true;
        // The rightmost cell is taken off and its view is moved to the leftmost slot, off-screen,
        // before the others move.
        final CalendarEnt CalendarEntFirst = list.removeLast();
        CalendarEnt CalendarEntLast = list.getFirst();
        CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());
        // Moves nine more cells one by one from the back. Each needs an entry, so the list must
        // hold at least ten cells or removeLast fails.
        for (int i = 1; i < 10; i++) {
            final int tmpi = i;
            final CalendarEnt CalendarEntLast1 = list.removeLast();

            float fx = CalendarEntLast1.getView().getX();
            float fy = CalendarEntLast1.getView().getY();
            // Target is one slot to the right. The y values are read but not used for the
            // movement.
            float dx = CalendarEntLast1.getView().getX() + gw;
            float dy = CalendarEntLast1.getView().getY();
            PropertyValuesHolder pvhX, pvhY, MoveX;
            ObjectAnimator ObjectAnimator1, ObjectAnimator2 = null;
            AnimatorSet set = null;
            String txt = i + "--fx:" + fx + "\tdx:" + dx;
            isAnian = true;
            // The fourth cell taken is the one leaving the middle slot. It shrinks back to normal
            // size after an 80 ms delay, and its colours depend on its date.
            if (i == 4) {
                set = new AnimatorSet();
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY).setDuration(80);
                ObjectAnimator2.setStartDelay(80);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                // A date later than CalendarUtil.curDate gets the "kx" background with white text.
                // Today or earlier gets the "zq" background with black text.
                if (CalendarUtil.curDate.compareTo(CalendarEntLast1.getDate()) < 0) {
                    view.setBackgroundResource(R.drawable.ksyy_rl_kx);
                    week.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    date.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                } else {
                    view.setBackgroundResource(R.drawable.ksyy_rl_zq);
                    week.setTextColor(Color.rgb(0x00, 0x00, 0x00));
                    date.setTextColor(Color.rgb(0x00, 0x00, 0x00));
                }
                set.playTogether(ObjectAnimator1, ObjectAnimator2);
            } else if (i == 5) {
                set = new AnimatorSet();
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.2f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.3f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY).setDuration(160);
                ObjectAnimator2.setStartDelay(160);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
                date.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
                set.playTogether(ObjectAnimator1, ObjectAnimator2);
                setTitleMonth(CalendarEntLast1.getDate());
            } else {
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(animTime);
            }
            // Each animator gets this listener, but only the one for the ninth moved cell acts, so
            // each step triggers exactly one follow-up.
            ObjectAnimator1.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (tmpi == 9) {
                        if (fingerRightCount > 0) {
                            fingerRightCount--;
                            // Fewer remaining steps give longer durations (80, 200, 260, 320 ms),
                            // so a long chain slows down as it nears its end.
                            if (fingerRightCount == 0)
                                rightMove(320);
                            else if (fingerRightCount == 1)
                                rightMove(260);
                            else if (fingerRightCount == 2)
                                rightMove(200);
                            else
                                rightMove(80);
                        } else {
                            // The chain ends here. The flags are cleared only after the last
                            // animation, so flings and arrow taps made earlier are queued or
                            // ignored.
                            isRightDirection = false;
                            isAnian = false;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            if (set != null)
                set.start();
            else
                ObjectAnimator1.start();
            // Cells are taken from the back and put on the front in reverse order, so the moved
            // cells keep their left-to-right order.
            list.addFirst(CalendarEntLast1);
        }
        // The entry that CalendarUtil.getPreDate makes from the recycled cell becomes the new
        // leftmost cell.
        list.addFirst(CalendarUtil.getPreDate(CalendarEntFirst));
    }

    /**
     * Mirror of rightMove: steps one day later by sliding cells left by gw. It takes from the
     * front and appends at the back.
     */
    public void leftMove(long animTime) {
        isAnian = true;
        // The leftmost cell is taken off and its view is moved to the rightmost slot before the
        // others move.
        CalendarEnt CalendarEntFirst = list.removeFirst();
        CalendarEnt CalendarEntLast = list.getLast();
        CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());
        for (int i = 1; i < 10; i++) {
            final int tmpi = i;
            final CalendarEnt CalendarEntLast1 = list.removeFirst();
            float fx = CalendarEntLast1.getView().getX();
            float fy = CalendarEntLast1.getView().getY();
            float dx = CalendarEntLast1.getView().getX() - gw;
            float dy = CalendarEntLast1.getView().getY();
            PropertyValuesHolder pvhX, pvhY, MoveX;
            ObjectAnimator ObjectAnimator1, ObjectAnimator2 = null;
            AnimatorSet set = null;
            String txt = i + "--fx:" + fx + "\tdx:" + dx;
            isAnian = true;
            // Here the fifth cell taken is the one leaving the middle slot. The first removal
            // shifts which index leaves and which enters compared with rightMove.
            if (i == 5) {
                set = new AnimatorSet();
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(animTime);
                ObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY).setDuration(80);
                ObjectAnimator2.setStartDelay(80);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                if (CalendarUtil.curDate.compareTo(CalendarEntLast1.getDate()) < 0) {
                    view.setBackgroundResource(R.drawable.ksyy_rl_kx);
                    week.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    date.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                } else {
                    view.setBackgroundResource(R.drawable.ksyy_rl_zq);
                    week.setTextColor(Color.rgb(0x00, 0x00, 0x00));
                    date.setTextColor(Color.rgb(0x00, 0x00, 0x00));
                }
                set.playTogether(ObjectAnimator1, ObjectAnimator2);
            } else if (i == 6) {
                set = new AnimatorSet();
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.2f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.3f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), MoveX).setDuration(animTime);
                ObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY).setDuration(160);
                ObjectAnimator2.setStartDelay(160);
                View view = CalendarEntLast1.getView();
                TextView week = (TextView) view.findViewById(R.id.tv_week);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                view.setBackgroundResource(R.drawable.ksyy_rl_xz);
                week.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
                date.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
                set.playTogether(ObjectAnimator1, ObjectAnimator2);
                setTitleMonth(CalendarEntLast1.getDate());
            } else {
                pvhX = PropertyValuesHolder.ofFloat("scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
                pvhY = PropertyValuesHolder.ofFloat("scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
                MoveX = PropertyValuesHolder.ofFloat("x", fx, dx);
                ObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(CalendarEntLast1.getView(), pvhX, pvhY, MoveX).setDuration(animTime);
            }
            ObjectAnimator1.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (tmpi == 9) {
                        // Same chaining as rightMove, except that long chains run at 40 ms per
                        // step instead of 80.
                        if (fingerLeftCount > 0) {
                            fingerLeftCount--;
                            if (fingerLeftCount == 0)
                                leftMove(320);
                            else if (fingerLeftCount == 1)
                                leftMove(260);
                            else if (fingerLeftCount == 2)
                                leftMove(200);
                            else
                                leftMove(40);
                        } else {
                            isLeftDirection = false;
                            isAnian = false;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            if (set != null)
                set.start();
            else
                ObjectAnimator1.start();
            list.addLast(CalendarEntLast1);
        }
        // The entry that CalendarUtil.getNextDate makes from the recycled cell becomes the new
        // rightmost cell.
        list.addLast(CalendarUtil.getNextDate(CalendarEntFirst));
    }

    /**
     * Stores c as the selected date and shows its year and month in the header, plus its full date
     * and weekday name. Calendar months are zero-based, hence the +1.
     */
    public void setTitleMonth(Calendar c) {
        curCalendar = c;
        currentMonth.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
        tv_date.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        tv_week.setText(CalendarUtil.getWeeksNameTotal(c));
    }


    /**
     * 提交订单信息接口
     *
     * @param orderCalendar 订单日期
     * @param shours        订单开始时间
     * @param duration      提供时长
     * @param bdLocation    地址经纬度
     * @param addr          地址
     */
    public void quickOrder(Calendar orderCalendar, int shours, int duration, BDLocation bdLocation, String addr) {
        // With no stored UID, the sign-in screen opens instead and nothing is sent.
        if (CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
            startActivity(null, SigninActivity.class);
        } else {
            Data.orders_info.Builder order = Data.orders_info.newBuilder();
            order.setFid(Preference.instance(context).getString("UID"));
            order.setOtype(0);
            Calendar date = Calendar.getInstance();
            // Submit time in whole seconds since the epoch.
            order.setSubmitdate(date.getTimeInMillis() / 1000);
            // Sets the order date to midnight of the chosen day. set() leaves the millisecond
            // field at its current value, and the /1000 integer division drops it.
            date.set(orderCalendar.get(Calendar.YEAR), orderCalendar.get(Calendar.MONTH), orderCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            order.setOrderdate(date.getTimeInMillis() / 1000);
            order.setShours(shours);
            order.setDuration(duration);

            // Without a location, both coordinates are sent as 0.
            if (bdLocation == null) {
                order.setLon(0);
                order.setLot(0);
            } else {
                order.setLon(bdLocation.getLongitude());
                order.setLot(bdLocation.getLatitude());
            }
            order.setAddress(addr);
            // The loading dialog stays up until one of the two callbacks dismisses it.
            loading.show("提交订单中");
            byte[] result = order.build().toByteArray();
            // The serialized order is combined with 0x88d1 by ProtoBufUtil.byteMerger and posted
            // to ContantsUtil.SERVANT.
            HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(0x88d1, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf probuf) {
                    Op.sc_code acode = (Op.sc_code) probuf.getObj();
                    // A return code of 1 counts as success. Any other code is copied into
                    // probuf.status and handled by err, so one path shows the failure toast.
                    if (acode.getReturncode().getReturncode() == 1) {
                        loading.dismiss();
                        showTip("提交订单成功");
                        Bundle bundle = new Bundle();
                        bundle.putString("OBJECT", OrderActivity.class.getCanonicalName());
                        // Tells the main screen, through a "MAIN" broadcast with code 90018, to
                        // show OrderActivity, then closes the activities in the shared list.
                        BroadcastUtil.senMainBroadcast(context, "MAIN", 90018, bundle);
                        clearActivityList();
                    } else {
                        probuf.status = acode.getReturncode().getReturncode();
                        err(probuf);
                    }
                }

                @Override
                public void err(ProBuf proBuf) {
                    loading.dismiss();
                    ToastTool.showToast(proBuf.status, context);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Request code 32 comes from both address-picker
        // launches, and it reloads the address fields.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 32: {
                    initAddr();
                    break;
                }
            }
        }
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Either wheel changing rebuilds the time text from both wheels' current positions.
        initTime();
    }
}
