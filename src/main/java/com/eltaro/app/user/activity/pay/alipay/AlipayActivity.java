/*
 * Sets the title text and shows the top-right button with a label, wiring its clicks to this
 * activity. Tapping the button only calls showTip with that same label; nothing else is submitted
 * here.
 */
package com.eltaro.app.user.activity.pay.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

public class AlipayActivity extends BasicActivity implements View.OnClickListener{
	@ViewInject(id = R.id.top_view_next)
    private Button top_view_next;
	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_alipay);
		// Runs after setContentView so the layout exists before the annotated views are used.
		initActivity();
	}
	
	public void initActivity(){
		top_view_text.setText("支付宝");
		top_view_next.setVisibility(View.VISIBLE);
		top_view_next.setOnClickListener(this);
		top_view_next.setText("提交");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_next:
			showTip("提交");
			break;
		}
	}


}
