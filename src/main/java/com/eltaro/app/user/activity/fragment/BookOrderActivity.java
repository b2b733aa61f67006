/*
 * Confirms a booking for the products and time slot passed in the launching Intent, shows their
 * total price and duration, and submits the order. onCreate reads the "product" list and "date"
 * string, fills the views, wires the clicks and asks the application for a location fix, and the
 * first non-null fix is kept in la, lo and loc. A user with no stored UID must fetch an SMS code
 * (gainCode) and then sign in through the order button. The login callback stores the credentials
 * and calls overBooking, the same step a signed-in user reaches directly. A successful order opens
 * SurePayActivity with the returned order and closes this screen.
 */
package com.eltaro.app.user.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.TbProduct;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.dto.Address;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.DialogTools;
import com.eltaro.app.user.widget.listview.MyListView;

import java.security.SecureRandom;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 确认订单界面
 * 包括（下单，手机号注册，地址选择）
 */
public class BookOrderActivity extends BasicActivity implements View.OnClickListener,
		BaiduMapApplication.CallBackBDLocation {

	/**
	 * Loading dialog shared by the SMS, login and order requests; each of their callbacks
	 * dismisses it.
	 */
	DialogLoading loading;
	private TextView tvGain, tvTitle, tvAddress, tvTeaty;
	private EditText etPhone, etCode;
	private Button btnOrder;
	private RadioButton rg;
	private MyListView lv;
	private LinearLayout llRegister;
	private RelativeLayout rlAddress;
	RelativeLayout rlContent;
	private TextView tvContent, tvTime;
	private ImageView iv;
	private AppApplication app;

	/**
	 * Read once in onCreate; setupView iterates it right away, so the Intent must carry it before
	 * setupView runs.
	 */
	List<TbProduct> product;
	/**
	 * Booking slot text; both the time label and overBooking cut it at "/" and "日", and the part
	 * after "日" is the hour.
	 */
	String date;
	Address ad;
	/*
	 * 定位信息
	 */
	private boolean isFisrt = true;
	/**
	 * Latitude and longitude of that fix; they stay 0.0 until a fix arrives, and overBooking sends
	 * them as they are.
	 */
	private double la = 0.0, lo = 0.0;
	private BDLocation loc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_book_order);
		product = (List<TbProduct>) getIntent().getSerializableExtra("product");
		date = getIntent().getStringExtra("date");
		// setupView needs product and date already read, and the location request comes last with
		// this activity as the callback.
		setupView();
		setListener();
		app = (AppApplication) getApplication();
		app.location(this);
	}

	/**
	 * Fetches the saved contacts for the stored UID and shows one address in tvAddress, whose text
	 * overBooking later sends as the order address; err is empty, so a failed request leaves the
	 * label unchanged.
	 */
	private void setAddress() {
		Op.cs_contactman.Builder op = Op.cs_contactman
				.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CONTACTMAN, result),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {

					}

					@Override
					public void callback(ProBuf proBuf) {

						Op.sc_contactman sc = (Op.sc_contactman) proBuf.getObj();
						List<Data.tb_contactman_info> list = sc.getListsList();
						// The first entry is the fallback; the loop below overwrites it with any
						// entry whose isdefault is 1, and the last such entry wins when several
						// are marked. An empty list leaves the label as it was.
						if (list.size() > 0) {
							tvAddress.setText(list.get(0).getAddress());
						}
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getIsdefault() == 1) {
								tvAddress.setText(list.get(i).getAddress());
							}
						}
					}

				});
	}

	private void setupView() {
		loading = new DialogLoading(context);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvAddress = (TextView) findViewById(R.id.tv_address_c);
		tvTitle.setText("预约下单");
		btnOrder = (Button) findViewById(R.id.btn_ok);
		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		tvContent = (TextView) findViewById(R.id.tv_content);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		rg = (RadioButton) findViewById(R.id.radio_male);
		tvGain = (TextView) findViewById(R.id.tv_gain);
		lv = (MyListView) findViewById(R.id.listview);
		iv = (ImageView) findViewById(R.id.iv_date);
		tvTeaty = (TextView) findViewById(R.id.tv_user_teaty);
		rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		rlContent.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		if (!CheckUtil.isNull(date)) {
			// Keeps the text between "/" and "日" (inclusive of "日"), then the hour after "日" plus
			// ":00"; for example "a/b日14" shows "b日 14:00".
			String time = date.substring(date.indexOf("/") + 1, date.indexOf("日") + 1)
					+ " "
					+ date.substring(date.indexOf("日") + 1, date.length()) + ":00";

			tvTime.setText(time);
		}
		// A signed-in user gets the saved address loaded and the phone/code form hidden; a guest
		// sees the form.
		if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
			setAddress();
			llRegister.setVisibility(View.GONE);
		} else {
			llRegister.setVisibility(View.VISIBLE);
		}
		// The compound += narrows the float product to int at every step, so a fraction is dropped
		// from the running total: num 2 at price 9.5 adds 19, while num 3 at price 1.5 adds 4, not
		// 4.5.
		int time = 0, sum = 0;
		for (int i = 0; i < product.size(); i++) {
			float price = product.get(i).getPrice();
			sum += product.get(i).getNum() * price;
			float pricingbase = product.get(i).getPricingbase();
			time += product.get(i).getNum() * pricingbase;
		}
		tvContent.setText("已选" + product.size() + "项服务，总时长" + time + "分钟总计" + sum + "元");
	}

	private void setListener() {
		btnOrder.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		tvGain.setOnClickListener(this);
		iv.setOnClickListener(this);
		tvTeaty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for every click, though only the order button and the code button use it.
		final String phone = etPhone.getText().toString();
		switch (v.getId()) {
		case R.id.rl_address:
			// The address picker reacts only when a date was passed; signed-in users open
			// AddressActivity, while guests open SureAddressActivity for request 200, which
			// onActivityResult answers.
			if (!CheckUtil.isNull(date)) {
				if (!CheckUtil.isNull(Preference.instance(context).getString(
						"UID"))) {
					startActivity(null, AddressActivity.class);
				} else {
					Intent intent = new Intent(this, SureAddressActivity.class);
					startActivityForResult(intent, 200);
				}
			}
			break;
		case R.id.btn_ok:
			// A guest with an empty phone stops here; below, the code is checked before the phone.
			if (CheckUtil.isNull(phone)
					&& CheckUtil.isNull(Preference.instance(context).getString(
							"UID"))) {
				showTip("您还没注册！");
				break;
			}
			// Guest path: an SMS-code login that also registers the user, and the order is placed
			// in its callback.
			if (CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
				Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
				Data.login_info.Builder da = Data.login_info.newBuilder();
				Data.location_info.Builder lo = Data.location_info.newBuilder();
				if (CheckUtil.isNull(etCode.getText().toString())) {
					showTip("请输入验证码！");
					break;
				}
				if (CheckUtil.isNull(phone)) {
					showTip("请输入电话号码！");
					break;
				}
				// Shown only after both fields pass, so the early breaks above leave no dialog
				// open.
				loading.show();
				final int code = Integer.parseInt(etCode.getText().toString());
				final int sex = rg.isChecked() ? 1 : 0;
				// Without a location fix, the login sends 0.0 for both angles.
				if (loc != null) {
					lo.setEAngle(loc.getLongitude());
					lo.setNAngle(loc.getLatitude());
				}else{
					lo.setNAngle(0.0);
					lo.setEAngle(0.0);
				}
				da.setPhone(phone);
				// The password is a fresh random hex string from SecureRandom on every request and
				// is never shown to the user.
				da.setPwd(Long.toHexString(new SecureRandom().nextLong()));
				da.setGender(sex);
				da.setLocation(lo);
				op.setPbdata(da);
				op.setCity("197");
				op.setSmscode(code);
				byte[] result = op.build().toByteArray();
				HttpUtil.request(ContantsUtil.REG, "post",
						ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.LOGINSMSCODE, result),
						new HttpUtil.CallBack() {

							@Override
							public void err(ProBuf proBuf) {
								loading.dismiss();
								showTip("(" + proBuf.status + "," + proBuf.desc + ")");
							}

							@Override
							public void callback(ProBuf probuf) {
								loading.dismiss();
								// An sc_code reply means no login took place, and its return code
								// is toasted. An sc_loginrst reply is stored, HttpUtil is primed
								// with the new TOKEN and UID, and the order follows. Any other
								// reply goes to err.
								if (probuf.getObj() instanceof Op.sc_code) {
									Op.sc_code acode = (Op.sc_code) probuf.getObj();
									ToastTool.showToast(acode.getReturncode().getReturncode(),
											context);
								} else if (probuf.getObj() instanceof Op.sc_loginrst) {
									Op.sc_loginrst inforst = (Op.sc_loginrst) probuf.getObj();
									Preference.instance(context).putLogin(inforst.getUinfo(),
											inforst.getToken());
									showTip("注册成功");
									HttpUtil.initData(Preference.instance(
											BookOrderActivity.this.context).getString(
											"TOKEN"), Preference.instance(
											BookOrderActivity.this.context).getString(
											"UID"));
									// The loading dialog was already dismissed above, and
									// overBooking does not show it again.
									if (!CheckUtil.isNull(date) && !product.isEmpty()) {
										overBooking();
									}
								} else {
									err(probuf);
								}
							}

						});
			} else {
				// Signed-in path: the order is placed directly; with no date the click does
				// nothing.
				if (!CheckUtil.isNull(date)) {
					overBooking();
				}
			}
			break;
		case R.id.tv_gain:
			gainCode(phone);
			break;
		case R.id.tv_user_teaty:
			String tag = "agree_dialog";
			FragmentManager manager = context.getSupportFragmentManager();
			// Reuses a dialog fragment already registered under the tag, otherwise takes a new
			// instance.
			HelpFragment fragment = (HelpFragment) manager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = HelpFragment.getInstance();
			}
			fragment.show(manager, tag);
			break;
		case R.id.rl_content:
		case R.id.iv_date:
			// A new adapter is bound on each toggle so the list reflects the current product list;
			// the content row and the date icon share this branch.
			lv.setAdapter(new BookOrderAdapter());
			if (lv.getVisibility() == View.VISIBLE) {
				lv.setVisibility(View.GONE);
			} else {
				lv.setVisibility(View.VISIBLE);

			}
			break;
		default:
			break;
		}

	}

	/**
	 * One row per product showing its name, integer price per integer pricingbase minutes, and its
	 * min value.
	 */
	private class BookOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return product.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the two text views only for a fresh row; recycled rows take them
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.new_shop_unfold_item, null);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TbProduct list = product.get(position);
			holder.tvContent.setText(list.getName());
			// The (int) casts truncate, so a price of 9.9 is shown as 9.
			holder.tvTime.setText("￥" + (int) list.getPrice() + "/" + (int) list.getPricingbase()
					+ "分钟" + " X " + list.getMin());
			return convertView;
		}

		private class ViewHolder {
			private TextView tvContent, tvTime;
		}

	}

	/**
	 * Builds the order from the stored profile (UID, USERNAME, MOBILE, GENDER), the date, the
	 * location and the tvAddress text, plus one cs_product per item. Callers reach it only when
	 * date is non-empty.
	 */
	private void overBooking() {
		Op.cs_prorders.Builder op = Op.cs_prorders.newBuilder();
		Data.orders_info.Builder da = Data.orders_info.newBuilder();
		da.setFid(Preference.instance(context).getString("UID"));
		da.setOtype(1);
		da.setSubmitdate(DateUtil.getTimeStampNow());
		// For a date of "3月5日14", "3月5" becomes "3/5" for DateUtil.getTime and the hour 14 goes to
		// shours; everything after "日" must be digits for parseInt.
		da.setOrderdate(DateUtil.getTime(date.substring(0, date.indexOf("日")).replace("月", "/")));
		da.setShours(Integer.parseInt(date.substring(date.indexOf("日") + 1)));
		da.setDuration(1);
		da.setLon(la);
		da.setLot(lo);
		String address = tvAddress.getText().toString();
		da.setAddress(address);
		da.setName(Preference.instance(context).getString("USERNAME"));
		da.setPhone(Preference.instance(context).getString("MOBILE") + "");
		da.setGender(Preference.instance(context).getInt("GENDER"));
		// The first product's technician is used for the whole order.
		da.setRid(product.get(0).getTechnicianId());
		op.setOrder(da);

		for (int i = 0; i < product.size(); i++) {
			Op.cs_product.Builder pr = Op.cs_product
					.newBuilder();
			int id = 0;
			// The servant-product list is taken from product 0 for every item; the id of the entry
			// whose pdid equals this item's id is used, the last match wins, and 0 is sent when
			// none matches.
			List<Data.tb_servant_pd_info> info = product.get(0).getTbInfo();
			for (int j = 0; j < info.size(); j++) {
				if (info.get(j).getPdid() == product.get(i).getId()) {
					id = (int) info.get(j).getId();
				}
			}
			pr.setId(id);

			pr.setNum(product.get(i).getNum());
			op.addPrdids(pr);
		}
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.NEWSUBMITORDER, result),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {
						Log.e("91muzu", proBuf.status + "");
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}

					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						// The return code is copied into status, and err toasts it in every case,
						// success included; only code 1 goes on to orderSuccess. Replies of other
						// types are ignored apart from dismissing the dialog.
						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code acode = (Op.sc_code) probuf
									.getObj();
							probuf.status = acode.getReturncode().getReturncode();
							err(probuf);
							Data.orders_info order = acode.getOinfo();
							if (probuf.status == 1) {
								orderSuccess(order);
							}
						}

					}

				});
	}

	/**
	 * Hands the returned order to SurePayActivity as "order" and finishes, so going back does not
	 * return to this form.
	 */
	private void orderSuccess(Data.orders_info order) {
		Intent it = new Intent(this, SurePayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		it.putExtras(bundle);
		startActivity(it);
		finish();

	}

	/**
	 * Checks that the phone is non-empty and passes CheckUtil.checkNumber, then requests an SMS
	 * code of type 0 for it.
	 */
	private void gainCode(String phone) {
		if (CheckUtil.isNull(phone)) {
			showTip("电话号码不能为空！");
		} else if (!CheckUtil.checkNumber(phone)) {
			Toast.makeText(context, "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
		} else {
			loading.show();
			Op.cs_rq_sms.Builder op = Op.cs_rq_sms
					.newBuilder();
			Data.sms_code.Builder smsCode = Data.sms_code
					.newBuilder();
			smsCode.setPhone(phone);
			op.setCodetype(0);
			op.setCode(smsCode);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new HttpUtil.CallBack() {

						@Override
						public void callback(ProBuf probuf) {
							loading.dismiss();
							if (probuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode = (Op.sc_code) probuf.getObj();
								// Return code 1 means the code was sent; any other code is copied
								// into status and shown through err.
								if (acode.getReturncode().getReturncode() == 1) {
									showTip("验证码发送成功");
								} else {
									probuf.status = acode.getReturncode().getReturncode();
									err(probuf);
								}
							} else {
								err(probuf);
							}
						}

						@Override
						public void err(ProBuf proBuf) {
							loading.dismiss();
							ToastTool.showToast(proBuf.status, context);
							// Besides the toast, status 18 offers the sign-in prompt.
							if (proBuf.status == 18) {
								sureLogin();
							}
						}

					});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the guest address picker is started with request 200; a result of 300 carries the
		// chosen text in "address".
		if (requestCode == 200 && resultCode == 300) {
			if (data != null) {
				String address = data.getStringExtra("address");
				tvAddress.setText(address);
			}
		}
	}

	@Override
	public void callBack(BDLocation location) {
		// Later fixes are ignored until isFisrt is reset in onDestroy.
		if (location != null && isFisrt) {
			this.la = location.getLatitude();
			this.lo = location.getLongitude();
			this.loc=location;
			isFisrt = false;
		}
	}

	@Override
	protected void onDestroy() {
		isFisrt = true;
		super.onDestroy();
	}
/**
 * Two-button dialog: confirming opens SigninActivity and closes this screen; the other button only
 * dismisses it.
 */
public void sureLogin(){
		
		final Dialog dialog = DialogTools.createDialog(this, R.layout.dialog_style_one1);
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookOrderActivity.this, SigninActivity.class);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		};
		View.OnClickListener listener1=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		DialogTools.DialogStyleOne(this, dialog, "现在去登录", listener,listener1);
	}
}
