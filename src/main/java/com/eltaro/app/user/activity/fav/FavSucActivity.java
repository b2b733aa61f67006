/*
 * Success screen opened after a successful Weibo share; it only loads its layout and sets the
 * title text.
 */
package com.eltaro.app.user.activity.fav;

import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

public class FavSucActivity extends BasicActivity {

	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favsuc);
		top_view_text.setText(" 奖励机会");
	}
}
