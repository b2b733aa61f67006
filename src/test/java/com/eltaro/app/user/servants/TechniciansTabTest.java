/*
 * Tests the technicians tab. It holds three list pages in a ViewPager, ordered by distance, by
 * order volume and by score, and a RadioGroup that stays in step with the pager. The static
 * helpers are also used by SearchTest and TechnicianPageTest. They open the tab in a bare
 * BasicActivity, reach a page's inner ListView, read the names it lists and build the expected
 * order from StandInServer's catalog.
 */
package com.eltaro.app.user.servants;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.ServerTechnicianFragment;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.StreamUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import msg.protobuf.data.Op;
import standin.Catalog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TechniciansTabTest {

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
	}

	static View openTab() {
		BasicActivity host = Robolectric.buildActivity(BasicActivity.class).setup().get();
		ServerTechnicianFragment tab = new ServerTechnicianFragment();
		// commitNow attaches the fragment synchronously, so its view exists when it is returned.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		return tab.getView();
	}

	/** The names a page of the tab lists, once it lists any. */
	static ListView list(ViewPager pager, int page) {
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		// The page's view may not exist yet, so the helper waits for it before reaching the
		// PullToRefreshListView inside.
		waitFor(() -> f.getView() != null);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_project)).getRefreshableView();
	}

	static List<String> names(ViewPager pager, int page) {
		ListView list = list(pager, page);
		// More than two rows means at least one servant, because the first and last adapter rows
		// are not servants and the loop below skips them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ListAdapter a = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < a.getCount() - 1; i++) {
			names.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	static List<String> expected(Comparator<Catalog.Servant> order) {
		// The catalog list is copied before sorting, so the catalog's own list keeps its order.
		List<Catalog.Servant> all = new ArrayList<Catalog.Servant>(StandInServer.state().area(Catalog.class).servants);
		all.sort(order);
		List<String> names = new ArrayList<String>();
		for (Catalog.Servant s : all) {
			names.add(s.name);
		}
		return names;
	}

	@Test
	public void pagesListServantsInTheirOrdersAndFollowTheRadios() {
		View tab = openTab();
		// Waiting for the position label means the location has resolved before the nearby list is
		// read.
		waitFor(() -> "建国门外大街".equals(((TextView) tab.findViewById(R.id.tv_position1)).getText().toString()));
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		RadioGroup rg = (RadioGroup) tab.findViewById(R.id.rg_viewpage_serjs);
		// Measures distance from a fixed point; page 0 should list the servants nearest to it
		// first.
		ToDoubleFunction<Catalog.Servant> far = s -> Catalog.distance(39.9087, 116.4605, s.latitude, s.longitude);
		assertEquals(expected(Comparator.comparingDouble(far)), names(pager, 0));
		// Checking a radio turns the pager. The volume page lists by descending volume and the
		// score page by descending score.
		rg.check(R.id.rb_order_quantity);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(expected((a, b) -> b.volume - a.volume), names(pager, 1));
		rg.check(R.id.rb_grade_mark);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(expected((a, b) -> Float.compare(b.score, a.score)), names(pager, 2));
		// Turning the pager back also moves the checked radio.
		pager.setCurrentItem(0);
		assertEquals(R.id.rb_nearby_technician, rg.getCheckedRadioButtonId());
	}

	@Test
	public void nearbyWithNoServantInReachGetsAnEmptyBodyAndKeepsTheListEmpty() {
		// These system properties set a location with no servant in reach of the nearby query. The
		// finally block clears them, so later tests locate as before.
		System.setProperty("stub.location.latitude", "31.2304");
		System.setProperty("stub.location.longitude", "121.4737");
		try {
			View tab = openTab();
			ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
			// The volume page still loads at this location.
			assertEquals(expected((a, b) -> b.volume - a.volume), names(pager, 1));
			// Once no dialog is showing, the nearby reply has been handled.
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
			// An empty nearby reply leaves page 0 with no adapter and stores no sc_servant under
			// the 7298near cache key.
			assertNull(list(pager, 0).getAdapter());
			assertNull(StreamUtil.getObject("7298near", Op.sc_servant.class));
		} finally {
			System.clearProperty("stub.location.latitude");
			System.clearProperty("stub.location.longitude");
		}
	}
}
