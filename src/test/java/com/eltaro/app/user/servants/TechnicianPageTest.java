/*
 * Checks a servant's page opened from the technicians tab. Its projects page, profile page and
 * comments page must each show data matching StandInServer's state. The static helpers are shared:
 * cacheIndex fills the local project cache first, and page waits for a fragment of a given type to
 * be attached and to have a view. text and shows read labels out of a view tree.
 */
package com.eltaro.app.user.servants;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fm.EvaluateFragment1;
import com.eltaro.app.user.activity.fm.HerProjectFragment;
import com.eltaro.app.user.activity.fm.IntroduceFragment;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import standin.Catalog;
import standin.ServantData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TechnicianPageTest {

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
	}

	/** The project index, kept as the projects tab keeps it (ServerProjectFragment). */
	static void cacheIndex() {
		// Posts an index request for city 197 under code 51080 and waits until the reply is saved
		// under key 50962. The err callback is empty, so only a successful reply sets done.
		AtomicBoolean done = new AtomicBoolean();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(51080,
				Op.cs_indexs.newBuilder().setCityid(197).build().toByteArray()), new HttpUtil.CallBack() {
			public void callback(ProBuf proBuf) {
				StreamUtil.saveObject("50962", proBuf.getObj());
				done.set(true);
			}

			public void err(ProBuf proBuf) {
			}
		});
		waitFor(done::get);
	}

	static <T extends Fragment> T page(AppiontmentActivity a, Class<T> type) {
		// Either the fragment or its view may appear after the activity's setup returns, so the
		// helper waits first for an instance of the type and then for its view.
		waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		T f = type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
		waitFor(() -> f.getView() != null);
		return f;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shows(View v, String text) {
		// Searches the view tree depth first for a TextView whose text equals the given string
		// exactly. A view that is not a group and does not match ends its branch.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aServantsPageShowsProfileProjectsAndPagedComments() {
		cacheIndex();
		View tab = TechniciansTabTest.openTab();
		ListView rows = TechniciansTabTest.list((ViewPager) tab.findViewById(R.id.viewpager), 0);
		waitFor(() -> rows.getAdapter() != null);
		// Position 1 is the first servant row, because the tab's adapter keeps a non-servant row
		// at position 0.
		View row = rows.getAdapter().getView(1, null, rows);
		// The servant is found by its shown name, so the test does not depend on the sort order.
		Catalog.Servant s = StandInServer.state().area(Catalog.class).servants.stream()
				.filter(x -> x.name.equals(text(row, R.id.tv_name))).findFirst().get();
		row.findViewById(R.id.tv_login).performClick();
		Intent intent = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
		AppiontmentActivity a = Robolectric.buildActivity(AppiontmentActivity.class, intent).setup().get();
		assertEquals(s.name, text(a.getWindow().getDecorView(), R.id.top_view_text));

		View projects = page(a, HerProjectFragment.class).getView();
		Calendar today = Calendar.getInstance();
		// Sets today's local midnight; booked takes that time in seconds.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		int free = 0;
		boolean[] taken = ServantData.booked(StandInServer.state(), s.id, today.getTimeInMillis() / 1000);
		// Free hours are the unbooked hours from WORK_START up to, but not including, WORK_END.
		// For instance, with a 9 to 18 day and two booked hours the label would read 7.
		for (int h = ServantData.WORK_START; h < ServantData.WORK_END; h++) {
			free += taken[h] ? 0 : 1;
		}
		String hours = "根据您选择的服务时间，当天可服务时长" + free + "小时";
		waitFor(() -> shows(projects, hours));
		ListView items = (ListView) projects.findViewById(R.id.listview);
		// The list has one row per project item of the servant.
		assertEquals(s.items.size(), items.getAdapter().getCount());
		// the last activity tag of a project, beside its "N个活动" toggle, reads across the row, not in its middle column
		waitFor(() -> items.getChildCount() > 0);
		// The project's activity tags sit in lv_list. The last tag must be wider than half the
		// list.
		ViewGroup acts = (ViewGroup) items.getChildAt(0).findViewById(R.id.lv_list);
		TextView tag = (TextView) acts.getChildAt(acts.getChildCount() - 1).findViewById(R.id.tv_content);
		assertTrue(tag.getWidth() + " of " + items.getWidth(), tag.getWidth() > items.getWidth() / 2);

		View profile = page(a, IntroduceFragment.class).getView();
		// Gender 1 selects the first suffix; any other value selects the second.
		assertEquals(s.name + (s.gender == 1 ? "(先生)" : "(女士)"), text(profile, R.id.tv_name));
		assertEquals("工龄：" + s.workage + " | 接单数：" + s.volume, text(profile, R.id.tv_order));
		assertEquals(StandInServer.state().area(ServantData.class).works(s.id).size(),
				((ListView) profile.findViewById(R.id.listview)).getAdapter().getCount());

		((android.widget.RadioGroup) a.findViewById(R.id.rg_viewpage_person)).check(R.id.rb_evaluate);
		// Checking the evaluate radio brings up the comments page.
		PullToRefreshListView comments = (PullToRefreshListView) page(a, EvaluateFragment1.class).getView()
				.findViewById(R.id.listview);
		List<Data.comment_info> all = StandInServer.state().area(ServantData.class).comments(s.id);
		ListView cl = comments.getRefreshableView();
		// The first page holds ten comments plus two rows that are not comments.
		waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 10 + 2);
		// Position 1 shows the last comment of the server's list, so the screen lists comments in
		// reverse of the server's order.
		assertEquals(all.get(all.size() - 1).getComment(), text(cl.getAdapter().getView(1, null, cl), R.id.tv_content));
		// pullToRefresh(false) pulls from the bottom to load more. Afterwards every comment is
		// listed and the latest toast carries the given text.
		comments.pullToRefresh(false);
		waitFor(() -> cl.getAdapter().getCount() == all.size() + 2);
		assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
	}
}
