/*
 * Hosts HelpFragment inside the container view and sets the title to 帮助.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

/**
 * 帮助: the drawer's help item; shows HelpFragment in the page.
 */
public class HelpActivity extends BasicActivity {

	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		top_view_text.setText("帮助");
		// After a restore, the fragment manager has already re-added the fragment. Adding it only
		// on a fresh start avoids two copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, HelpFragment.getInstance()).commit();
		}
	}
}
