/*
 * Asks the user to accept or refuse an order operation for a technician and sends the answer to
 * the server. initialize reads the order fields from the launching Intent and picks the prompt
 * texts. onClick turns a button press into a serialized cs_order_op and posts it to the handler
 * with a CANCEL or SURE code. The handler passes the bytes to submitOrder, which posts them over
 * HttpUtil and closes the activity once a reply arrives.
 */
package com.eltaro.app.user.widget.dialog;

import static com.eltaro.app.user.util.RequestHandlerConfing.CANCEL;
import static com.eltaro.app.user.util.RequestHandlerConfing.SURE;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.HttpUtil.CallBack;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;

import msg.protobuf.data.Op;

/**
 * 提交技师数据通知弹框
 */
public class NoticeDialogActivity extends BasicActivity implements
		OnClickListener{
	/**
	 * Set once in initialize from Intent extras and copied into every outgoing message by onClick.
	 */
	private long orderId;//订单id
	private int time;//日期
	private String uid;//技师uid
	private int orderoptype;//订单操作类型
	@ViewInject(id = R.id.bt_cancel)
	protected TextView bt_cancel;
	@ViewInject(id = R.id.bt_make_sure)
	protected TextView bt_make_sure;
	@ViewInject(id = R.id.ll_space)
	protected LinearLayout ll_space;
	@ViewInject(id = R.id.ll_message_empty)
	protected LinearLayout ll_message_empty;
	@ViewInject(id = R.id.ll_time)
	protected LinearLayout ll_time;
	@ViewInject(id = R.id.tv_title_name)
	protected TextView tv_title_name;
	@ViewInject(id = R.id.tv_empty_image)
	protected TextView tv_empty_image;
	@ViewInject(id = R.id.tv_notice)
	protected TextView tv_notice;
	private DialogLoading loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.late_service_dialog);
		addActivityToList(this);
		loading = new DialogLoading(context);
		initialize();
	}
	/**
	 * 初始化
	 */
	public void initialize() {
		// The launching Intent must carry extras; a missing key falls back to the Bundle default
		// of 0 or null.
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getLong("orderId");
		time = bundle.getInt("time");
		uid = bundle.getString("uid");
		orderoptype = bundle.getInt("orderoptype");
		// Only types 15 and 19 get custom texts; any other value keeps the layout's texts, while
		// the buttons still send optype 16 or 1.
		if(15==orderoptype){
			tv_notice.setText("技师已迟到15分钟，现在开始为您服务，是否接受？");
			bt_cancel.setText("申请退款");
			bt_make_sure.setText("继续服务");
		}else if(19 == orderoptype){
			tv_notice.setText("技师已提前开始服务，是否继续？");
			bt_cancel.setText("不允许");
			bt_make_sure.setText("允许");
		}
		bt_cancel.setOnClickListener(this);
		bt_make_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//取消继续服务
		if(v.getId() == R.id.bt_cancel){
			Op.cs_order_op.Builder submit_msg = Op.cs_order_op.newBuilder();
			submit_msg.setId(orderId);
			// Refusal is always sent as optype 16, so the type 15 and type 19 prompts both map
			// their left button to 16; acceptance below sends 1 with otherwise identical fields.
			submit_msg.setOptype(16);
			submit_msg.setUid(uid);
			submit_msg.setOrderdate(time);
			submit_msg.setFromuid("");
			byte[] result = submit_msg.build().toByteArray();
			sendData(CANCEL, result, handler);
		}else if(v.getId() == R.id.bt_make_sure){
			//继续服务
			Op.cs_order_op.Builder submit_msg = Op.cs_order_op.newBuilder();
			submit_msg.setId(orderId);
			submit_msg.setOptype(1);
			submit_msg.setUid(uid);
			submit_msg.setOrderdate(time);
			submit_msg.setFromuid("");
			byte[] result = submit_msg.build().toByteArray();
			sendData(SURE, result, handler);
		}
	}
	
	/**
	 * 提交订单操作
	 * @param result
	 */
	public void submitOrder(byte[] result) {
		loading.show("提交中");
		// The body combines the LATESERVICE request code with the serialized order message through
		// byteMerger, and is posted to the SERVANT endpoint.
		HttpUtil.request(ContantsUtil.SERVANT, "post",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.LATESERVICE,result), new CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code acode = (Op.sc_code) probuf.getObj();
							// A return code of 1 counts as success; any other code is copied into
							// probuf.status so that err shows the toast mapped to it, and the
							// dialog closes either way.
							if(acode.getReturncode().getReturncode() == 1){
								showTip("提交成功");
								finish();
							}else{
								probuf.status = acode.getReturncode().getReturncode();
								err(probuf);
								finish();
							}
						} else {
							// A reply that is not an sc_code is reported with whatever status it
							// already carries.
							err(probuf);
							finish();
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						// err only hides the loading dialog and shows a toast, so when HttpUtil
						// calls it directly the activity stays open.
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}
	
	/**
	 * Built during construction, so the no-argument Handler binds to the main thread's Looper;
	 * what codes other than CANCEL and SURE are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL:
				byte[] result = (byte[]) msg.obj;
				submitOrder(result);// 提交取消服务
				break;
			case SURE:
				byte[] result2 = (byte[]) msg.obj;
				submitOrder(result2);// 提交继续服务
				break;
			}
		}
	};
	/**
	 * 发送数据到主线程
	 * 
	 * @param num
	 * @param data
	 * @param callback
	 */
	public void sendData(int num, Object data, Handler callback) {
		// obtainMessage returns a pooled Message already targeted at callback, so sendToTarget
		// queues it rather than running submitOrder immediately.
		Message msg = callback.obtainMessage();
		msg.what = num;
		msg.obj = data;
		msg.sendToTarget();
	}

	/**
	 * 显示toast提示信息
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		try {
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
