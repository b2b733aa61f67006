/*
 * Fills the about page from constants: the title, the app name followed by " V" and
 * ContantsUtil.Config.version, and the service phone after its label.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;

/**
 * 关于: the app's introduction, its version and the service phone.
 */
public class AboutActivity extends BasicActivity {

	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.tv_show_versions)
	private TextView tv_show_versions;
	@ViewInject(id = R.id.tv_contact)
	private TextView tv_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_about);
		top_view_text.setText("关于");
		// For example, a version of 2.1 makes this line read as the app name followed by " V2.1".
		tv_show_versions.setText(getString(R.string.app_name) + " V" + ContantsUtil.Config.version);
		tv_contact.setText("客服电话：" + ContantsUtil.SERVICEPHONE);
	}
}
