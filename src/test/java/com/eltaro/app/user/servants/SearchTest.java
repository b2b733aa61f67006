/*
 * Follows the search path from the technicians tab. The search icon starts SearchActivity, a typed
 * name filters the servants, and a row's button opens that servant's page. The expected list is
 * taken straight from StandInServer's catalog, so the test holds for whatever servants the catalog
 * seeds.
 */
package com.eltaro.app.user.servants;

import static com.eltaro.app.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.activity.fragment.SearchActivity;
import com.eltaro.app.user.application.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Catalog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
	}

	@Test
	public void theTabsSearchFindsServantsByNameAndOpensTheirPage() {
		View tab = TechniciansTabTest.openTab();
		tab.findViewById(R.id.iv_search).performClick();
		// The tab's click shows up only as a started intent; the test then builds a real
		// SearchActivity from that intent.
		Intent intent = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("师傅");
		search.findViewById(R.id.tv_search).performClick();
		ListView lv = (ListView) search.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		List<String> expected = new ArrayList<String>(), shown = new ArrayList<String>();
		// Expected names keep catalog order and use the same substring filter, so the screen must
		// list its matches in that order.
		for (Catalog.Servant s : StandInServer.state().area(Catalog.class).servants) {
			if (s.name.contains("师傅")) {
				expected.add(s.name);
			}
		}
		// This adapter has no extra first or last rows: positions 0 to count-1 are all servants.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
		}
		assertEquals(expected, shown);
		// The distance label puts the metres, truncated to an int, between a fixed prefix and
		// suffix. The distance runs from the app's current location to S1001, which the test
		// expects in row 0.
		BDLocation here = AppApplication.getInstance().location(null);
		Catalog.Servant first = StandInServer.state().area(Catalog.class).servant("S1001");
		assertEquals("距离：" + (int) Catalog.distance(here.getLatitude(), here.getLongitude(), first.latitude,
				first.longitude) + "米", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_space)).getText().toString());
		// Tapping the button on the second row opens AppiontmentActivity with 1 as its id extra.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_login).performClick();
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(AppiontmentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("id", -1));
	}
}
