/*
 * Drives three custom widgets inside a bare Activity with synthetic touch and text input:
 * PLayout's refresh and load-more, SecurityPasswordEditText's completion on six digits, and
 * WheelView's current item after a drag. Gestures go through the drag helper. The main looper is
 * idled between pulls so each animation settles before the next gesture.
 */
package com.eltaro.app.user.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.eltaro.app.user.R;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.eltaro.app.user.widget.wheel.ArrayWheelAdapter;
import com.eltaro.app.user.widget.wheel.OnWheelChangedListener;
import com.eltaro.app.user.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetRulesTest {

	/**
	 * A new plain Activity per test supplies the context for each widget.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void pLayoutRefreshesOnAFullPullDownAndLoadsMoreOnAFullPullUp() {
		// The layout holds a PListView as its content, and the pull gestures act on it.
		PLayout ptrl = new PLayout(activity, null);
		ptrl.addView(new PListView(activity, null));
		final List<String> calls = new ArrayList<String>();
		ptrl.setOnRefreshListener(new PLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PLayout layout) {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore(PLayout layout) {
				calls.add("loadMore");
			}
		});

		// A 20 px pull stops short of the refresh distance, so neither callback fires.
		drag(ptrl, 100, 120);
		assertTrue("a short pull springs back", calls.isEmpty());
		// Idling lets the spring-back finish, so the next drag starts from rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// A 390 px pull down reaches refresh.
		drag(ptrl, 10, 400);
		assertEquals(Arrays.asList("refresh"), calls);
		// refreshFinish ends the refreshing state, and two seconds of idling let it close before
		// the opposite pull.
		ptrl.refreshFinish(PLayout.SUCCEED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// A 390 px pull up triggers load more once.
		drag(ptrl, 400, 10);
		assertEquals(Arrays.asList("refresh", "loadMore"), calls);
	}

	@Test
	public void securityPasswordEditTextCompletesOnTheSixthDigit() {
		SecurityPasswordEditText entry = new SecurityPasswordEditText(activity, null);
		final List<String> completed = new ArrayList<String>();
		entry.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
			@Override
			public void onNumCompleted(String num) {
				completed.add(num);
			}
		});
		EditText edit = (EditText) entry.findViewById(R.id.sdk2_pwd_edit_simple);
		// Five digits do not complete the entry.
		for (String digit : new String[] { "1", "2", "3", "4", "5" }) {
			edit.append(digit);
		}
		assertTrue(completed.isEmpty());
		// The sixth digit fires the listener once, with all six digits joined.
		edit.append("6");
		assertEquals(Arrays.asList("123456"), completed);
	}

	@Test
	public void wheelViewReportsTheItemItIsTurnedTo() {
		WheelView wheel = new WheelView(activity, null);
		wheel.setVisibleItems(3);
		// There are four items. Laid out 300 px high with three visible, each item is 100 px.
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "9:00", "10:00", "11:00", "12:00" }, 4));
		wheel.layout(0, 0, 200, 300);
		final List<int[]> changes = new ArrayList<int[]>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] { oldValue, newValue });
			}
		});

		// Items are 100 px high: dragging up 210 px turns the wheel two items on.
		drag(wheel, 250, 40);
		// The listener's first change starts at 0 and its last change ends at 2.
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(2, changes.get(changes.size() - 1)[1]);
	}

	private static void drag(View view, float fromY, float toY) {
		// Sends a down, then ten evenly spaced moves 10 ms apart, then an up at 110 ms, all at x
		// 50. For a drag from 100 to 120, the moves fall at 102, 104 and so on up to 120.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
