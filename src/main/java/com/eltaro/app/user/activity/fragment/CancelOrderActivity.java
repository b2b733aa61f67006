/*
 * Lets the user cancel the order passed in the Intent as an sc_order_info under "order". Three
 * check boxes carry reason texts from the cancle_order_cause array, and an edit box takes free
 * text. The OK button builds the reason message and asks for confirmation in a dialog, and only
 * the confirm button calls cancleOrder to send the request. On return code 1 the activity sets
 * result 300 and finishes; otherwise it toasts the status.
 */
package com.eltaro.app.user.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckBoxUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.DialogTools;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 取消订单界面
 *
 */
public class CancelOrderActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * cancleOrder copies the id, type, order date and fid from its odif.
	 */
	private Op.sc_order_info order;
	private TextView tvTitle;
	private TextView tvA, tvB, tvC;
	private Button btnCancle;
	private CheckBox cbA, cbB, cbC;
	private EditText etContent;
	/**
	 * Reason texts whose indexes 0 to 2 match lc, so the array needs at least three entries.
	 */
	String[] lcStr;
	private DialogLoading loading;
	/**
	 * Filled in setupView in the same order as lcStr.
	 */
	List<CheckBox> lc = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		order = (Op.sc_order_info) getIntent().getSerializableExtra("order");
		setupView();
	}

	private void setupView() {
		loading = new DialogLoading(context);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("取消订单");
		btnCancle = (Button) findViewById(R.id.btn_ok);
		tvA = (TextView) findViewById(R.id.tv1);
		tvB = (TextView) findViewById(R.id.tv2);
		tvC = (TextView) findViewById(R.id.tv3);
		cbA = (CheckBox) findViewById(R.id.ch1);
		cbB = (CheckBox) findViewById(R.id.ch2);
		cbC = (CheckBox) findViewById(R.id.ch3);
		etContent = (EditText) findViewById(R.id.et_content);
		btnCancle.setOnClickListener(this);
		lcStr = getResources().getStringArray(R.array.cancle_order_cause);
		tvA.setText(lcStr[0]);
		tvB.setText(lcStr[1]);
		tvC.setText(lcStr[2]);
		lc.add(cbA);
		lc.add(cbB);
		lc.add(cbC);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Final so the confirm listener can read the message after onClick returns.
			final StringBuffer msg = new StringBuffer();
			int tempposition = CheckBoxUtil.getCheckBoxPosition(lc);
			String content = etContent.getText().toString().trim();
			// Box 0 or 1 adds its preset text. The third box (index 2), or any position outside
			// the list, needs typed text, and that box's preset is never added. Typed text is
			// always appended: box 0 plus "late" sends lcStr[0] followed by "late".
			if (tempposition > -1 && tempposition < lc.size() && tempposition != 2) {
				msg.append(lcStr[tempposition]);
			} else if (CheckUtil.isNull(content)) {
				showTip("请选择或输入取消原因");
				break;
			}
			msg.append(content);
			// Nothing is sent until the user confirms in this dialog.
			final Dialog dialog = DialogTools.createDialog(this, R.layout.dialog_style_one1);
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancleOrder(msg.toString());
					dialog.dismiss();
				}
			};
			View.OnClickListener listener1 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			DialogTools.DialogStyleOne(this, dialog, "您真的确定要取消当前订单嘛？", listener, listener1);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the cancel to the SERVANT endpoint under CANCLEORDER, with the stored UID and the
	 * given reason.
	 */
	public void cancleOrder(final String msg1) {
		Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		op.setId(order.getOdif().getId());
		op.setOptype(order.getOdif().getOtype());
		op.setOrderdate(order.getOdif().getOrderdate());
		op.setFromuid(order.getOdif().getFid());
		op.setMsg(msg1);
		loading.show("取消订单");
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CANCLEORDER, result), new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						// The loading dialog is dismissed on every path, either here or inside
						// err.
						if (probuf.getObj() instanceof Op.sc_code) {
							loading.dismiss();
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							if (acode.getReturncode().getReturncode() == 1) {
								showTip("取消成功");
								// Returns result 300 to the launching activity before closing.
								setResult(300);
								finish();
							}else{
								probuf.status=acode.getReturncode().getReturncode();
								err(probuf);
							}
						}else{
							err(probuf);
						}

					}

					@Override
					public void err(ProBuf proBuf) {
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

}
