/*
 * Lets the user pick a day on a horizontally scrolling strip of date views, then a contiguous run
 * of one-hour slots on that day, and passes the day and hour range on inside the order DTO. A
 * fling or a month arrow shifts the strip one day per animation step through leftMove/rightMove.
 * These methods re-invoke themselves while a step counter stays above zero. In each step, the
 * entry that reaches the centre goes to setTitleMonth, which makes it the current day and asks the
 * server for the servant's work times. The inner adapter cuts the reply into slots and keeps the
 * selection as start/end positions, which drive the OK button. The activity and adapter share
 * listSetime and the clock fields read while slots are cut.
 */
package com.eltaro.app.user.activity.diy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * Serves as click listener for OK and both month arrows, and as item listener for the slot grid.
 */
public class ScheduleActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;
	@ViewInject(id = R.id.btn_ok)
	protected Button btn_ok;
	@ViewInject(id = R.id.currentMonth)
	protected TextView currentMonth;
	@ViewInject(id = R.id.prevMonth)
	protected ImageView prevMonth;
	@ViewInject(id = R.id.nextMonth)
	protected ImageView nextMonth;
	@ViewInject(id = R.id.gridView1)
	protected GridView gridView1;
	@ViewInject(id = R.id.tv_empty)
	protected TextView tv_empty;

	private TechnicianAdapter sim_adapter;
	private List<HashMap<String, Object>> data_list;
	/**
	 * Slot list shown by the grid; allocated by the adapter's constructor, cleared by
	 * setTitleMonth and replaced by updateView.
	 */
	List<SetimeDto> listSetime;

	/**
	 * Horizontal pitch between date views, a seventh of the screen width; every move step shifts a
	 * view by exactly this much.
	 */
	int gw = 0;
	int screenWidth = 0;
	int screenHeight = 0;

	@ViewInject(id = R.id.id_gallery)
	protected RelativeLayout mGallery;

	/**
	 * True while a move chain runs; flings then only add to the step counter, and the month arrows
	 * are ignored.
	 */
	boolean isAnian = false;
	boolean isLeftDirection = false;//纪录是否向左移动，主要根据手指方向以及连动的重复动画，来确定最后一次动画即可；
	boolean isRightDirection = false;//纪录是否向右移动，主要根据手指方向以及连动的重复动画，来确定最后一次动画即可；

	/**
	 * Extra right steps still queued after the current one; each chained step decrements it, and
	 * the remaining count picks the next step's duration.
	 */
	int fingerRightCount = 0;//向右滑动的次数
	/**
	 * Static, so this counter belongs to the class and is shared by every instance of the
	 * activity.
	 */
	static int fingerLeftCount = 0;//向左滑动的次数
	private int countTimes = 0;//滑动手指动画计数器；
	long lastLeftFinglerTime = 0;//纪录上一次向左滑动时间
	long lastRightFinglerTime = 0;//纪录上一次向右滑动时间
	public GestureDetector detector;//手指
	/**
	 * Date entries ordered left to right; the move methods assume exactly ten entries, with index
	 * 5 the highlighted centre.
	 */
	LinkedList<CalendarEnt> list;//所有的日历View
	/**
	 * Set by setTitleMonth to the centre entry's own Calendar; OK builds the order date from it.
	 */
	Calendar curCalendar;//当前日历
	private DialogLoading loading;
	private int year;
	private int month;
	private int date;
	/**
	 * Both strings concatenate year, month and day without zero padding; inciseTime compares them
	 * to tell whether the selected day is today.
	 */
	String RequestSelectedTime;// 请求数据时选择的时间
	String NowSystemTime;// 当前时间
	/**
	 * Hour of day captured at creation; read only to trim today's slots.
	 */
	private int hour;// 小时
	int lastSelectedItemTime = 0;// 上次被选中的时间段的小时
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_schedule);
		addActivityToList(ScheduleActivity.this);
		loading = new DialogLoading(context);

		// Everything below runs only when the intent carries a DIYOrderDto under "DIY".
		Parcelable obj = getIntent().getParcelableExtra("DIY");
		System.out.println(obj + "");
		if (obj != null && obj instanceof DIYOrderDto) {
			od = (DIYOrderDto) obj;

			curCalendar = Calendar.getInstance();
			curCalendar = CalendarUtil.getDate000(curCalendar);

			WindowManager wm = (WindowManager) this.getBaseContext()
					.getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();

			// Order matters: initActivity creates the adapter, whose constructor allocates
			// listSetime, before setTitleMonth clears that list and reads od; initCalendar needs
			// screenWidth for its layout.
			initActivity();

			updateBtnOk(false);
			initCalendar();
			setTitleMonth(curCalendar);
			

			// Today's parts are kept for inciseTime; Time.month is zero-based, hence the +1.
			Time t = new Time();
			t.setToNow();
			year = t.year;
			month = t.month + 1;
			date = t.monthDay;
			 hour = t.hour;
			NowSystemTime = year + "" + month + date + "";

		}
	}

	public void initActivity() {
		top_view_text.setText("可预约的时间");

		btn_ok.setOnClickListener(this);
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);

		data_list = new ArrayList<HashMap<String, Object>>();
		sim_adapter = new TechnicianAdapter(ScheduleActivity.this);
		gridView1.setAdapter(sim_adapter);
		gridView1.setOnItemClickListener(this);
	}

	public void initCalendar() {
		
		detector = new GestureDetector(new GestureDetector.OnGestureListener() {

			//轻触后抬起时触发。
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			//Touch了不移动一直Touch down时触发
			@Override
			public void onShowPress(MotionEvent e) {
			}

			//滑动时触发，e1 起始位置 ,e2 当前位置
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			//手快滑一段后，up时触发。 e1 起始位置 ,e2 最后位置
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				//计算偏移量，小于0 则手势方向为：左边--> 右边。 否则相反；
				int w = (int) (e1.getX() - e2.getX());

				// w is the horizontal drag from first to last point, positive when the finger
				// moved left; drags within 40 pixels either way start nothing and return false.
				boolean flag = false;
				if (w > 40) {// 向左移动，由手势向左，由大脑描述，我看到的日历从右边向左边移动，
					if (!isAnian) {
						lastLeftFinglerTime = System.currentTimeMillis();
						isLeftDirection = true;
						int dw = screenWidth / 2;
						// Integer division by half the screen width gives the extra steps: on a
						// 1080-pixel screen a 600-pixel fling yields 1 and a 260 ms first step,
						// while a 300-pixel fling yields 0 and a single 320 ms step.
						fingerLeftCount = Math.abs(w / dw);
						if (fingerLeftCount > 0) {
							leftMove(260);
						} else {
							leftMove(320);
						}
						countTimes = countTimes + 1;
						flag = true;

					} else {

						// While a chain in the same direction runs, a fling within 600 ms of the
						// previous one queues three more steps, as long as fewer than six are
						// queued; the timestamp is refreshed either way.
						if (isLeftDirection) {
							if ((System.currentTimeMillis()
									- lastLeftFinglerTime) < 600
									&& fingerLeftCount < 6) {
								fingerLeftCount += 3;
							}
							System.out.println("fingerLeftCount++"
									+ fingerLeftCount);
						}
						lastLeftFinglerTime = System.currentTimeMillis();

					}

				} else if (w < -40) {//向右移动，由手势向右，由大脑描述，我看到的日历从左边向右边移动，

					if (!isAnian) {//根据是否执行动画，来完成相应的动作；

						lastRightFinglerTime = System.currentTimeMillis();//纪录手指离开时间
						isRightDirection = true;
						int dw = screenWidth / 2;
						fingerRightCount = Math.abs(w / dw);
						if (fingerRightCount > 0) {
							rightMove(260);
						} else {
							rightMove(320);
						}
						countTimes = countTimes + 1;
						flag = true;
					} else {

						if (isRightDirection) {//如果正在执行动画，则检查两次手指滑动间隔的时间，然后，累加；
							if ((System.currentTimeMillis()
									- lastRightFinglerTime) < 600
									&& fingerRightCount < 6) {
								fingerRightCount += 3;
							}
						
							System.out.println("fingerRightCount++"
									+ fingerRightCount);

						}
						
						lastRightFinglerTime = System.currentTimeMillis();
					}
				}

				// true only when this fling started a new move.
				return flag;
			}

			//Touch down时触发
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		mGallery = (RelativeLayout) findViewById(R.id.id_gallery);
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch on the strip goes to the detector; returning true keeps the later
				// events of the gesture coming, so onFling can fire.
				detector.onTouchEvent(event);

				return true;
			}
		});

		int count = 7;
		
		// gw spaces the views, while wgw, passed to getRootDates, is the screen less one and a
		// half pitches and five percent of a pitch, split seven ways: at 1080 px, gw 154, dp 7.7,
		// wgw (1080 - 231 - 7.7) / 7 = 120.
		gw = screenWidth / count;
		double dp = gw*0.05;
		int wgw = (int) ((screenWidth-1.5f*gw-dp)/count);
		
		// Views start two pitches left of the screen, so with ten entries indices 2 to 8 fill the
		// seven visible columns and index 5 sits at 3·gw, the middle one.
		int x = -gw * 2;
		list = CalendarUtil.getRootDates(context, wgw, 200);
		for (int i = 0; i < list.size(); i++) {
			CalendarEnt ce = list.get(i);
			View view = ce.getView();
			mGallery.addView(ce.getView());
			view.setX(x);
			x += gw;
			// 设置中间日历VIEW效果；
			if (i == 5) {
				// Scale to 1.2x
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", view.getScaleX(), 1.2f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", view.getScaleY(), 1.3f);
				ObjectAnimator anim = ObjectAnimator
						.ofPropertyValuesHolder(view, pvhX, pvhY)
						.setDuration(320);

				TextView week = (TextView) view.findViewById(R.id.tv_week);
				TextView date = (TextView) view.findViewById(R.id.tv_date);

				view.setBackgroundResource(R.drawable.ksyy_rl_xz);

				week.setTextColor(Color.rgb(238, 140, 0));
				date.setTextColor(Color.rgb(238, 140, 0));

				anim.start();

			}
		}

	}

	@Override
	public void back(View view) {
		finishButton();
	}

	/**
	 * Shows OK as enabled or disabled and toggles its clickability; updatePosition passes true
	 * only while both selection ends are set.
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
		if (v.getId() == R.id.btn_ok) {

			Bundle bd = new Bundle();
			SetimeDto std = sim_adapter.getSelectTime();
			Calendar temp = Calendar.getInstance();

			// getSelectTime returns null unless both selection ends are valid positions.
			if (std == null) {
				showTip("请选择预约时间");
			} else {

				// The order date is the centre day at 00:00:00 local time, taken from
				// curCalendar's year, month and day; start and end are whole hours from the merged
				// selection.
				temp.set(curCalendar.get(Calendar.YEAR),
						curCalendar.get(Calendar.MONTH),
						curCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				od.setOrderdate(temp.getTimeInMillis());
				od.setStartTime(std.getXstart());
				od.setEndTime(std.getXend());
				bd.putParcelable("DIY", od);
				startActivity(bd, OrderDetailsActivity.class);
			}
		} else if (v.getId() == R.id.prevMonth) {
			if (!isAnian) {
				// Queues day-of-month minus one extra right steps, so the chain runs as many moves
				// as the current day number: on day 15, 1 + 14 = 15 moves.
				fingerRightCount = curCalendar.get(Calendar.DAY_OF_MONTH) - 1;
				rightMove(260);
			}

		} else if (v.getId() == R.id.nextMonth) {
			if (!isAnian) {
				// Queues the days left in the month as extra left steps, one move more in total:
				// day 10 of a 30-day month gives 1 + 20 = 21 moves.
				fingerLeftCount = curCalendar
						.getActualMaximum(Calendar.DAY_OF_MONTH)
						- curCalendar.get(Calendar.DAY_OF_MONTH);
				leftMove(260);
			}

		}
	}

	/**
	 * 向右移动的动画 animTime 单个动画执行时间
	 */
	public synchronized void rightMove(long animTime) {
		isAnian = true;
		// The rightmost entry leaves the list and its view is placed at the leftmost view's x;
		// CalendarUtil.getPreDate turns it into the new head after the loop.
		CalendarEnt CalendarEntFirst = list.removeLast();
		CalendarEnt CalendarEntLast = list.getFirst();
		CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());

		// Each pass takes the current last entry, slides its view one pitch right and puts it back
		// at the head; after nine passes the nine remaining entries are in their old order, each
		// one column further right, which holds only when the list has exactly ten entries.
		for (int i = 1; i < 10; i++) {
			final int tmpi = i;

			CalendarEnt CalendarEntLast1 = list.removeLast();

			float fx = CalendarEntLast1.getView().getX();
			float fy = CalendarEntLast1.getView().getY();
			float dx = CalendarEntLast1.getView().getX() + gw;
			float dy = CalendarEntLast1.getView().getY();
			AnimatorSet set = null;
			String sss = i + "--fx:" + fx + "	dx:" + dx;

			isAnian = true;
			ObjectAnimator anim = null;
			// Pass 4 handles the old centre (index 5): it returns to normal size after an 80 ms
			// delay and is recoloured by whether its date is after CalendarUtil.curDate.
			if (i == 4) {
				set = new AnimatorSet();
				// Scale to 1.0f
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);
				anim = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								MoveX).setDuration(animTime);

				ObjectAnimator anim1 = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								pvhX, pvhY).setDuration(80);
				anim1.setStartDelay(80);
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

				set.playTogether(anim, anim1);

			} else if (i == 5) {
				// Pass 5 handles the entry moving into the centre: it grows to 1.2 by 1.3, turns
				// orange and becomes the current day through setTitleMonth, so a request may go
				// out once per step.
				set = new AnimatorSet();

				// Scale to 1.2x
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.2f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.3f);
				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);
				anim = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								MoveX).setDuration(animTime);

				ObjectAnimator anim1 = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								pvhX, pvhY).setDuration(160);
				anim1.setStartDelay(160);

				View view = CalendarEntLast1.getView();
				TextView week = (TextView) view.findViewById(R.id.tv_week);
				TextView date = (TextView) view.findViewById(R.id.tv_date);

				view.setBackgroundResource(R.drawable.ksyy_rl_xz);

				week.setTextColor(Color.rgb(255, 165, 0));
				date.setTextColor(Color.rgb(255, 165, 0));

				set.playTogether(anim, anim1);

				setTitleMonth(CalendarEntLast1.getDate());

			} else {
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);

				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);

				anim = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								pvhX, pvhY, MoveX).setDuration(animTime);
			}

			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// Only the ninth pass's listener acts, so the chain advances exactly once per
					// step.
					if (tmpi == 9) {
						if (fingerRightCount > 0) {
							fingerRightCount--;

							// The count is decremented before the duration is chosen: with 4
							// queued, the next steps run 80, 200, 260 and 320 ms, and then the
							// chain stops.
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
							// No steps left: clearing the flags lets flings and the month arrows
							// start new moves again.
							isRightDirection = false;
							isAnian = false;

						}
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			// Passes with a separate scale animator run as a set; the others run their single
			// animator.
			if (set != null)
				set.start();
			else
				anim.start();

			list.addFirst(CalendarEntLast1);
		}

		// Refilling the head from the removed entry keeps the list at ten entries.
		list.addFirst(CalendarUtil.getPreDate(CalendarEntFirst));

	}

	/**
	 * 向左边移动 animTime 单个动画执行时间
	 */
	public void leftMove(long animTime) {
		isAnian = true;
		// Mirror of rightMove: the leftmost entry leaves, its view goes to the rightmost x, the
		// other nine slide one pitch left in order, and CalendarUtil.getNextDate of the removed
		// entry refills the tail.
		CalendarEnt CalendarEntFirst = list.removeFirst();
		CalendarEnt CalendarEntLast = list.getLast();
		CalendarEntFirst.getView().setX(CalendarEntLast.getView().getX());

		for (int i = 1; i < 10; i++) {

			final int tmpi = i;

			CalendarEnt CalendarEntLast1 = list.removeFirst();

			float fx = CalendarEntLast1.getView().getX();
			float fy = CalendarEntLast1.getView().getY();
			float dx = CalendarEntLast1.getView().getX() - gw;
			float dy = CalendarEntLast1.getView().getY();
			AnimatorSet set = null;
			String sss = i + "--fx:" + fx + "	dx:" + dx;
			
			isAnian = true;
			ObjectAnimator anim = null;
			ObjectAnimator anim1 = null;
			// Here pass i handles the old index i, so pass 5 is the outgoing centre and pass 6 the
			// incoming one.
			if (i == 5) {
				set = new AnimatorSet();
				// Scale to 1.0f
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);
				anim = ObjectAnimator.ofPropertyValuesHolder(
						CalendarEntLast1.getView(), pvhX, pvhY, MoveX)
						.setDuration(animTime);

				anim1 = ObjectAnimator.ofPropertyValuesHolder(
						CalendarEntLast1.getView(), pvhX, pvhY).setDuration(80);
				anim1.setStartDelay(80);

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

				set.playTogether(anim, anim1);

			} else if (i == 6) {
				set = new AnimatorSet();

				// Scale to 1.2x
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.2f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.3f);
				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);
				anim = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								MoveX).setDuration(animTime);

				anim1 = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								pvhX, pvhY).setDuration(160);
				anim1.setStartDelay(160);

				View view = CalendarEntLast1.getView();
				TextView week = (TextView) view.findViewById(R.id.tv_week);
				TextView date = (TextView) view.findViewById(R.id.tv_date);

				view.setBackgroundResource(R.drawable.ksyy_rl_xz);

				week.setTextColor(Color.rgb(255, 165, 0));
				date.setTextColor(Color.rgb(255, 165, 0));

				set.playTogether(anim, anim1);

				setTitleMonth(CalendarEntLast1.getDate());

			} else {
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
						"scaleX", CalendarEntFirst.getView().getScaleX(), 1.0f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
						"scaleY", CalendarEntFirst.getView().getScaleY(), 1.0f);
				
				
				PropertyValuesHolder MoveX = PropertyValuesHolder.ofFloat("x",
						fx, dx);

				anim = ObjectAnimator
						.ofPropertyValuesHolder(CalendarEntLast1.getView(),
								pvhX, pvhY, MoveX).setDuration(animTime);
			}

			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// Same chaining as rightMove, except that a long queue steps at 40 ms.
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
				public void onAnimationCancel(Animator animation) {
				}
			});

			if (set != null)
				set.start();
			else
				anim.start();

			list.addLast(CalendarEntLast1);

		}

		list.addLast(CalendarUtil.getNextDate(CalendarEntFirst));

	}

	/**
	 * Order being built; set in onCreate and read by setTitleMonth for the servant id and by OK
	 * for the booking fields.
	 */
	DIYOrderDto od;

	/**
	 * 设置标题时间
	 * 
	 * @param c
	 */
	public void setTitleMonth(Calendar c) {
		// Keeps the caller's Calendar object itself, so later changes to it also change
		// curCalendar.
		curCalendar = c;

		currentMonth.setText(c.get(Calendar.YEAR) + "年"
				+ (c.get(Calendar.MONTH) + 1) + "月");

		 RequestSelectedTime = c.get(Calendar.YEAR) + ""
				+ (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DATE);
		listSetime.clear();
		//对比请求的日期与当前系统时间的前一天
		if (curCalendar.getTimeInMillis() - System.currentTimeMillis() >= -24 * 60 * 60 * 1000) {
			// Sent unless the day starts more than 24 hours before now: today's midnight is under
			// a day behind and passes, while yesterday's midnight is over a day behind and only
			// shows the empty text. The day goes out in whole seconds.
			requestServantWorktime(od.getServantInfo().getSrinfo().getId(),c.getTimeInMillis()/1000);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Puts the id and day start into a cs_action_get message, merges it with the
	 * GETSERVANTWORKTIME request code through ProtoBufUtil.byteMerger and posts it to
	 * ContantsUtil.SERVANT.
	 */
	public void requestServantWorktime(String id, long worktime) {
		System.out.println("requestServantWorktime" + id + "," + worktime);
		Op.cs_action_get.Builder action = Op.cs_action_get.newBuilder();
		action.setId(id);
		action.setWorktime(worktime);

		byte[] result = action.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GETSERVANTWORKTIME, result), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				// Only an sc_areadlytime reply carries work time ranges; any other reply type goes
				// to err, which shows the empty text.
				if (probuf.getObj() instanceof Op.sc_areadlytime) {
					loading.dismiss();
					Op.sc_areadlytime acode = (Op.sc_areadlytime) probuf
							.getObj();
					List<Op.sc_setime> tempData = acode.getMlistList();
					if (tempData != null) {
						sim_adapter.updateView(tempData);
					}
				} else {
					err(probuf);
				}

			}

			@Override
			public void err(ProBuf proBuf) {
				loading.dismiss();
				tv_empty.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		sim_adapter.updatePosition(position);
	}
	
	 /**
	  * Backs the slot grid with listSetime and keeps the selection as an inclusive range of
	  * positions, with -1 on both ends meaning none.
	  */
	 class TechnicianAdapter extends BaseAdapter {
		 public int start_position = -1;
		public int end_position = -1;
		Context context;
		ContentResolver resolver;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		public TechnicianAdapter(Context context) {
			this.context = context;
			this.resolver = context.getContentResolver();
			// Allocates the activity's shared listSetime, so the adapter must exist before
			// setTitleMonth first clears it.
			listSetime = new ArrayList<SetimeDto>();
		}

		@Override
		public int getItemViewType(int position) {
			int type = 0;
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getCount() {
			return listSetime.size();
		}

		@Override
		public SetimeDto getItem(int position) {
			return listSetime.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Merges the selected run into one range from the first slot's start to the last slot's
		 * end: slots 9-10 and 11-12 give 9-12.
		 */
		public SetimeDto getSelectTime(){
			SetimeDto std = null;
			if (start_position > -1 && start_position < listSetime.size()
					&& end_position > -1 && end_position < listSetime.size()) {
				std = new SetimeDto(getItem(start_position).getXstart(), getItem(end_position).getXend());
			} 
			return std;
		}
		
		public void updateView(List<Op.sc_setime> list){
			// A new reply drops the selection, because positions would otherwise point into the
			// new list.
			start_position = -1;
			end_position = -1;
			listSetime = inciseTime(list);
			notifyDataSetChanged();
			if (listSetime.size() < 1) {
				tv_empty.setVisibility(View.VISIBLE);
			}else {
				tv_empty.setVisibility(View.GONE); }
			
		}
		
		public void updatePosition(int position){
			// 第一次点击只能选一个
			if (start_position == -1) {
				start_position = position;
				end_position = position;
			} else if (start_position == position + 1) {
				// 选择上一个时间段
				if (getItem(start_position).getXstart() - getItem(position).getXend() == 1) {// 保证连读
					start_position = position;
				}else {
					showTip("跨时间段不能选择");
				}
			} else if (end_position == position - 1) {
				// Same contiguity test at the end of the run.
				if (getItem(position).getXstart() - getItem(end_position).getXend() == 1) {// 保证连读
					end_position = position;
				} else {
					showTip("跨时间段不能选择");
				}
			} else if (start_position == position
					&& start_position != end_position) {
				// 更改点击的开始时间
				lastSelectedItemTime = getItem(position).getXend();// 被反选时间段的结束小时
				// Tapping either end of a run longer than one slot drops that end slot.
				start_position++;
				
			} else if (end_position == position
					&& start_position != end_position) {
				// 更改点击的结束时间
				end_position--;
			} else if (position + 1 >= start_position
					&& position - 1 <= end_position) {// 点击已选择的时间段
				// Reached for a tap inside the run or on a single selected slot, since taps one
				// outside either end were handled above; the whole selection is cleared.
				start_position = -1;
				end_position = -1;
			} else  {
				showTip("请选择相邻的时间");
			} 
			// OK is enabled exactly when both ends are set.
			if (start_position != -1 && end_position != -1) {
				
				updateBtnOk(true);
			} else {
				updateBtnOk(false);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			int type = getItemViewType(position);

			// Only one view type exists, so type is always 0 and a recycled view always carries a
			// ViewHolder.
			if (convertView == null) {
				if (type == 0) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.diy_item_schedule, null);
					viewHolder = new ViewHolder();
					viewHolder.time = (TextView) convertView
							.findViewById(R.id.text);
					
					viewHolder.root = (LinearLayout) convertView
							.findViewById(R.id.root);
					
					
					convertView.setTag(viewHolder);
				}
			} else {
				if (type == 0) {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}

			SetimeDto map = getItem(position);
			// Positions from start to end inclusive are highlighted; with no selection both are -1
			// and no position matches.
			if (position >= start_position && position <= end_position) {
				viewHolder.root.setBackgroundResource(R.drawable.pbb_xz_bton);
				viewHolder.time.setTextColor(Color.rgb(255, 255, 255));
			}else {
				viewHolder.root.setBackgroundResource(R.drawable.pbb_bkx_bton);
				viewHolder.time.setTextColor(Color.rgb(59, 87, 87));
			}

			viewHolder.time.setText( map.getXstart() +":00" + " - " +  map.getXend() + ":00");
			return convertView;
		}
		
		/**
		 * 传入一个时间段集合，拆分成以一个小时为单位的集合
		 * 
		 * @param list
		 * @return
		 */
		public List<SetimeDto> inciseTime(List<Op.sc_setime> listTime) {
			List<SetimeDto> list = new ArrayList<SetimeDto>();

			for (Op.sc_setime st : listTime) {
				int xstart = st.getXstart();
				int xend = st.getXend();

				// On today, a start before the current hour becomes that hour (start 8 at hour 14:
				// the loop leaves 13, the increment makes 14); otherwise the start moves one hour
				// later (16 becomes 17).
				if (NowSystemTime.equals(RequestSelectedTime)) {// 判断选择的是否为当前时间，
					for (int i = xstart; i < hour; i++) {
						xstart = i;
					}
					xstart ++;
				}
				// 每段一小时，相邻两段之间间隔一小时
				for (int j = xstart; j < xend; j++) {
					// The ++j makes each slot one hour long and, with the loop's own increment,
					// starts the next slot two hours later: range 9-14 yields 9-10, 11-12 and
					// 13-14; range 9-13 yields 9-10 and 11-12.
					list.add(new SetimeDto(j, ++j));
					if (j >= xend) {
						break;
					}
				}
			}

			return list;
		}

		/**
		 * Caches the row's label and background container so recycled rows skip findViewById.
		 */
		class ViewHolder {

			TextView time;
			LinearLayout root;
		}
	}

		

}
