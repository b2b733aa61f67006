/*
 * Runs the app's main screen: a four-tab fragment container and a left drawer showing the user's
 * name and avatar. onCreate sets up shared helpers, builds the tabs and drawer, and requests
 * home-page data. It also registers a receiver on the "MAIN" action, which other parts of the app
 * use to show message tips, raise the remote-login dialog or jump back to the first tab. Tab state
 * is held in fragments, imagebuttons, textviews and currentTabIndex. These must stay
 * index-aligned, and onTabClicked and the receiver update them together. Most drawer items check
 * the stored UID first, then either show a sign-in tip or open their screen.
 */
package com.eltaro.app.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.activity.fragment.AboutActivity;
import com.eltaro.app.user.activity.fragment.AddressActivity;
import com.eltaro.app.user.activity.fragment.CouponGetActivity;
import com.eltaro.app.user.activity.fragment.FeedbackActivity;
import com.eltaro.app.user.activity.fragment.HelpActivity;
import com.eltaro.app.user.activity.fragment.MineOrderFragment;
import com.eltaro.app.user.activity.fragment.NineOneActiveFragment;
import com.eltaro.app.user.activity.fragment.ServerProjectFragment;
import com.eltaro.app.user.activity.fragment.ServerTechnicianFragment;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.pay.WalletActivity;
import com.eltaro.app.user.activity.set.SetActivity;
import com.eltaro.app.user.activity.user.ForgetpwdActivity;
import com.eltaro.app.user.activity.user.SigninActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CaUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DbOpenHelper;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.MsgService;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.SdCardUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageViewRound;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.AlertDialog;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import msg.protobuf.data.Op;

@SuppressWarnings({ "deprecation" })
public class MainActivity extends BasicActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener {
	public static final String TAG = MainActivity.class.getName();
	protected TextView UserName;
	@ViewInject(id = R.id.main_drawer_layout)
	protected DrawerLayout drawerLayout;
	@ViewInject(id = R.id.main_left_drawer_layout)
	protected RelativeLayout left_menu_layout;
	@ViewInject(id = R.id.avtar)
	protected CircleImageViewRound avtar;
	// Returned by onTouchEvent; with the default false, touch events on the activity are reported
	// as not consumed.
	public boolean isFirstLocation = false;
	
	private DialogLoading loading;
	BroadcastReceiver mainBroadcastReceiver;
	// Time of the last back press that showed the exit toast, used by ExitApp's 2000 ms window;
	// starting at 0 means the first press always shows the toast.
	private long exitTime = 0;
    AlertDialog timeoutDialog;
	boolean isWifiOnly = false;
	// Launch extra choosing the starting tab: 3 opens the order tab, and any other value opens the
	// project tab; initTabView resets it to 0 after use.
	private int success = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_main);
        success = getIntent().getIntExtra("success", 0);
		// Must exist before getindex, which may show it and whose callbacks dismiss it.
		loading = new DialogLoading(context);
		// Runs before getindex so HttpUtil already holds the stored TOKEN and UID when the
		// home-page request is sent.
		initRoot();
		initTabView();
		initLeftLayout();
		getindex();
		String recodejson = Preference.instance(getApplication()).getString("RECODE");
		String orderstatejson = Preference.instance(getApplication()).getString("ORDERSTATE");
		// If either cached dictionary is missing, both are loaded at once instead of waiting for
		// the delayed reload below.
		if (recodejson == null || orderstatejson == null) {
			AppApplication.getInstance().loadRcode();
			AppApplication.getInstance().loadOrderState();
		}
		// After 15 seconds the version check runs and both dictionaries are reloaded whether
		// cached or not, so cached copies get refreshed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppApplication.getInstance().initVersionCheck(getApplication());
				AppApplication.getInstance().versioncheck();
				AppApplication.getInstance().loadRcode();
				AppApplication.getInstance().loadOrderState();
			}
		}, 15000);
		registerMainReceiver();
		// Shows the remote-login dialog straight away if the flag was already set before this
		// screen opened.
		timeout();
		
	}

	public void initRoot() {
		new CaUtil(context);
		SdCardUtil.initFileDir(context);
		DbOpenHelper.getInstance(context);
		// Hands the stored credentials to HttpUtil so later requests are sent with them.
		HttpUtil.initData(Preference.instance(context).getString("TOKEN"), Preference.instance(context).getString("UID"));
		startService(new Intent(context, MsgService.class));

	}
	
	private ServerProjectFragment projectFragment;
	private ServerTechnicianFragment technicianFragment;
    private NineOneActiveFragment activeFragment;
	private MineOrderFragment orderFragment;
	private TextView order_message_count;
	// Tab order: 0 project, 1 technician, 2 order, 3 active; imagebuttons and textviews use the
	// same positions.
	private Fragment[] fragments;
	// Target tab of the latest onTabClicked; an unmatched view id leaves the previous value.
	private int index;
	private int currentTabIndex;

	
	private ImageView[] imagebuttons;
	private TextView[] textviews;
	
	@SuppressWarnings("deprecation")
	private void initTabView() {
		order_message_count = (TextView) findViewById(R.id.tv_order_message_count);
		MsgDao mg=new MsgDao();
		// The badge shows the unread chat count only when it is above zero; otherwise it is set to
		// GONE.
		if(mg.querychatmsgCounts(context)>0){
			order_message_count.setText(mg.querychatmsgCounts(context)+"");	
		}else{
			order_message_count.setVisibility(View.GONE);	
		}
		
		projectFragment = new ServerProjectFragment();
		technicianFragment = new ServerTechnicianFragment();
		orderFragment = new MineOrderFragment();
		activeFragment = new NineOneActiveFragment();
		fragments = new Fragment[] { projectFragment, technicianFragment,orderFragment,activeFragment};
		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.ib_server_project);
		imagebuttons[1] = (ImageView) findViewById(R.id.ib_server_technician);
		imagebuttons[2] = (ImageView) findViewById(R.id.ib_mine_order);
        imagebuttons[3] = (ImageView) findViewById(R.id.ib_nineone_active);

		textviews = new TextView[4];
		textviews[0] = (TextView) findViewById(R.id.tv_server_project);
		textviews[1] = (TextView) findViewById(R.id.tv_server_technician);
		textviews[2] = (TextView) findViewById(R.id.tv_mine_order);
		textviews[3] = (TextView) findViewById(R.id.tv_nineone_active);
		// All four fragments are added in one transaction and all but the starting one are hidden,
		// so later tab switches only hide and show. Example: success 3 highlights tab 2 and shows
		// orderFragment; any other value highlights tab 0 and shows projectFragment.
		if(success ==3)
		{
		imagebuttons[2].setSelected(true);
		textviews[2].setTextColor(0xff13b7f6);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container_layout, projectFragment)
		.add(R.id.activity_main_container_layout, technicianFragment)
		.add(R.id.activity_main_container_layout, orderFragment)
		.add(R.id.activity_main_container_layout, activeFragment)

		.hide(projectFragment).hide(technicianFragment).hide(activeFragment)
		.show(orderFragment).commit();	
		success = 0;
		// Must match the shown fragment; in the other branch it keeps its default of 0, which
		// matches projectFragment.
		currentTabIndex = 2;
		}
		else
		{
		imagebuttons[0].setSelected(true);
		textviews[0].setTextColor(0xff13b7f6);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container_layout, projectFragment)
				.add(R.id.activity_main_container_layout, technicianFragment)
				.add(R.id.activity_main_container_layout, orderFragment)
				.add(R.id.activity_main_container_layout, activeFragment)
			
				.hide(technicianFragment).hide(orderFragment).hide(activeFragment)
				.show(projectFragment).commit();
		}
		
	}

	/**
	 * load the left menu view
	 */
	public void initLeftLayout() {
		View view = getLayoutInflater().inflate(R.layout.new_main_leftmenu_layout, null);
		// Full width and a fixed height of 270 in raw layout units.
		view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, 270));
		UserName = (TextView) view.findViewById(R.id.UserName);
		left_menu_layout.addView(view);
		// Replaces the injected avtar with the image inside the inflated menu, so later avatar
		// updates reach the drawer.
		avtar = (CircleImageViewRound) view.findViewById(R.id.avtar);
		avtar.setOnClickListener(this);
		// Gender 1 uses the male drawable and 0 the default one; other values keep the layout's
		// image. updateUserInfo below may override any of them.
		if(Preference.instance(this).userInfo().getGender() == 1){
			avtar.setImageResource(R.drawable.avg_male);
		} else if(Preference.instance(this).userInfo().getGender() == 0){
			avtar.setImageResource(R.drawable.avg);
		}
		drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this,
				drawerLayout, R.drawable.icon, R.string.open, R.string.close) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		});
		updateUserInfo();
	}

	// Refreshes the drawer header from preferences. It runs at creation and on every
	// onResumeFragments, so changes made on other screens appear on return. When signed in, it
	// shows the name (or a placeholder) and loads the avatar URL with ImageLoader, falling back to
	// the GENDER drawable when no URL is saved. When signed out, it shows a sign-in prompt and the
	// male drawable.
	public void updateUserInfo() {
		if (!CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			String un = (Preference.instance(context).getString("USERNAME"));
			UserName.setText(CheckUtil.isNull(un) ? "未设置" : un);
			String at = (Preference.instance(context).getString("avtar"));
			if (CheckUtil.isNull(at)) {
				int gd = Preference.instance(context).getInt("GENDER");

				avtar.setImageResource(gd == 1 ? R.drawable.avg_male: R.drawable.avg);
			} else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(at, avtar);
			}

		} else {
			UserName.setText("请登录");
			avtar.setImageResource(R.drawable.avg_male);
		}
	}

		// Maps a tab view id to its index and swaps fragments. Example: on tab 2, clicking
		// re_server_project sets index 0, hides fragment 2, shows fragment 0, dims textviews[2]
		// and highlights textviews[0]. Clicking the current tab skips the transaction but
		// reapplies the same highlight.
		public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.re_server_project:
			index = 0;
			break;
		case R.id.re_server_technician:
			index = 1;
			break;
		case R.id.re_mine_order:
			index = 2;
			break;
        case R.id.re_nineone_active:
            index = 3;
            break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Adds the fragment only if it is not attached yet, so a fragment is never added
			// twice.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.activity_main_container_layout, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(0xff999999);
		textviews[index].setTextColor(0xff13b7f6);
		currentTabIndex = index;
	}

	public void item1(View view) {
		if (CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			// Opens sign-in for a result with request code 51 only when no UID is stored.
			startForResult(null, 51, SigninActivity.class);
		} else {
			showTip("已经登录");
		}
	}

	// Items 4, 5, 6 and 8 use the same guard: with an empty UID they show a sign-in tip, otherwise
	// they open their screen. Items 7, 9 and 10 open without checking.
	public void item4(View view) {
		if (CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			showTip("未登录，请先登录");
		} else {
			startActivity(null, AddressActivity.class);
		}
	}

	public void item5(View view) {
		if (CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			showTip("未登录，请先登录");
		} else {
			startActivity(null, CouponGetActivity.class);
		}
	}

	public void item6(View view) {
		if (CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			showTip("未登录，请先登录");
		} else {
		  startActivity(null, WalletActivity.class);
		}
	}

	public void item7(View view) {
		startActivity(null, HelpActivity.class);
	}

	public void item8(View view) {
		if (CheckUtil.isNull(Preference.instance(context).getString(
				"UID"))) {
			showTip("未登录，请先登录");
		} else {
            startActivity(null, SetActivity.class);
		}
	}

	public void item9(View view) {
		startActivity(null, AboutActivity.class);
	}

	public void item10(View view) {
		startActivity(null, FeedbackActivity.class);

	}

	public void item11(View view) {
	}



	public void openLeftMenu(View view) {
		if (drawerLayout.isDrawerOpen(left_menu_layout)) {
			drawerLayout.closeDrawer(left_menu_layout);
		} else {
			drawerLayout.openDrawer(left_menu_layout);
		}
	}

	// The gesture callbacks from here on all do nothing and report events as unhandled.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isFirstLocation;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;

	}

	// Sends a cs_indexs protobuf (bitflag 0, fixed city id), prefixed with the GETINDEXS request
	// code by byteMerger, to the ORDER endpoint. The loading dialog shows only when no cached
	// sc_indexs is found. An sc_indexs reply is cached with StreamUtil, and a "MAIN" broadcast
	// with code 22022 is sent. Any other reply object goes to err, which shows the status as a
	// toast.
	public void getindex() {
		Op.cs_indexs.Builder op = Op.cs_indexs.newBuilder();
		op.setBitflag(0);
		op.setCityid(197);
		Op.sc_indexs indexs = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), Op.sc_indexs.class);
	if(indexs == null){
			loading.show("获取首页信息中");
		}
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETINDEXS, result), new HttpUtil.CallBack() {
			
			@Override
			public void callback(ProBuf probuf) {
				// Dismissed on every reply path, including when the dialog was never shown.
				loading.dismiss();
				if (probuf.getObj() instanceof Op.sc_indexs) {
					Op.sc_indexs data = (Op.sc_indexs) probuf.getObj();
					StreamUtil.saveObject(String.valueOf(ContantsUtil.Request_Code.GETINDEXS), data);
					BroadcastUtil.senMainBroadcast(context, "MAIN", 22022, null);
				} else {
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
	
	
	
	// Back goes through ExitApp; false is returned for every key code.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
		}
		return false;
	}

	// Exits only on a second back press within 2000 ms. Example: a press at t=0 shows the toast
	// and records t. A press at t=1500 finishes the activity, while a press at t=2500 would show
	// the toast again.
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getBaseContext(), "再按一次退出静树大师", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		// Tapping the avatar opens settings only when signed in; otherwise nothing happens.
		switch (v.getId()) {
		case R.id.avtar:
			if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
				startActivity(null, SetActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		updateUserInfo();
	}
	
	// Handles "MAIN" broadcasts by their int CODE extra. 22017 and 22018 show message tips, 22021
	// runs timeout, and 22024 switches to tab 0 using the same steps as onTabClicked. Other codes
	// are ignored. Registered in onCreate and unregistered in onDestroy.
	public void registerMainReceiver() {
		IntentFilter filter = new IntentFilter("MAIN");
		mainBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				// A broadcast without a CODE extra reads as 0, which matches no case.
				int code = intent.getExtras().getInt("CODE");
				switch (code) {
				case 22017:
					showTip("有新的系统消息");
					break;
				case 22018:
					showTip("有新的聊天消息");
					break;
				case 22021:
					timeout();
					break;
				case 22024:
                    FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[0].isAdded()) {
						trx.add(R.id.activity_main_container_layout, fragments[0]);
					}
					trx.show(fragments[0]).commit();
					imagebuttons[currentTabIndex].setSelected(false);
					imagebuttons[0].setSelected(true);
					textviews[currentTabIndex].setTextColor(0xff999999);
					textviews[0].setTextColor(0xff13b7f6);
					currentTabIndex = 0;
					break;
				}
			}

		};
		registerReceiver(mainBroadcastReceiver, filter);
	}
	
	// Shows the remote-login dialog only when ISTIMEOUT is true and a UID is stored. Each button
	// clears stored user info and the activity list. The cancel button then opens sign-in, and the
	// ok button opens password recovery.
	public void timeout(){
		Log.e(TAG, "超时检查"+Preference.instance(context).getBoolean("ISTIMEOUT"));
		if(!Preference.instance(context).getBoolean("ISTIMEOUT")) return;
		if(CheckUtil.isNull(Preference.instance(context).getString("UID"))) return;
		// If the dialog already exists and is showing, show is called again rather than building a
		// second dialog.
		if(timeoutDialog != null && timeoutDialog.isShowing()){
			timeoutDialog.show();
		}else{
		timeoutDialog = new AlertDialog(context, "你的账户异地登录了,请重新登录");
		timeoutDialog.setSubContent("异地登录");
		timeoutDialog.setCallBack(new AlertDialog.CallBack() {
			
			@Override
			public void cancel() {
				Preference.instance(context).removeUserInfo();				
				clearActivityList();
				startActivity(null, SigninActivity.class);
			}
			
			@Override
			public void callBack() {
				
				Preference.instance(context).removeUserInfo();				
				clearActivityList();
				startActivity(null, ForgetpwdActivity.class);
			}
		});
		timeoutDialog.setCancleText("重新登录");
		timeoutDialog.setOkText("找回密码");
		timeoutDialog.show();
		// Once set, back presses cannot dismiss the dialog; the user has to pick one of the two
		// buttons.
		timeoutDialog.setCancelable(false);
	   }
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerMainReceiver in onCreate.
		unregisterReceiver(mainBroadcastReceiver);
		super.onDestroy();
	}
}
