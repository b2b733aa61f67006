/*
 * Fills the page from three String extras: price gets a ￥ prefix, minute is wrapped as /N分钟, and
 * text is shown as given.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

/**
 * 项目详情：显示项目的价格、计价时长和说明（由项目列表、加钟和技师项目页传入）
 */
public class ProjectDetalilsActivity extends BasicActivity {

	@ViewInject(id = R.id.top_view_text)
	private TextView tvTitle;
	@ViewInject(id = R.id.tv_price)
	private TextView tvPrice;
	@ViewInject(id = R.id.tv_time)
	private TextView tvTime;
	@ViewInject(id = R.id.tv_content)
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_project_detalils);
		tvTitle.setText("项目详情");
		tvPrice.setText("￥" + getIntent().getStringExtra("price"));
		// For example, minute "60" displays as /60分钟 beside the price.
		tvTime.setText("/" + getIntent().getStringExtra("minute") + "分钟");
		tvContent.setText(getIntent().getStringExtra("text"));
	}
}
