/*
 * Shows one service worker's page as three swipeable tabs and lets the user build and submit an
 * appointment order. The worker record comes from the launching intent or, failing that, from a
 * stream cached under a sort key, and it is handed with its index and sort to each tab fragment. A
 * broadcast receiver is the only writer of the selected product list and date. The bottom order
 * bar and the popup cart read that list, the order button forwards it to BookOrderActivity, and
 * clearing the cart sends a broadcast back so other screens can reset.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.TbProduct;
import com.eltaro.app.user.activity.fm.EvaluateFragment1;
import com.eltaro.app.user.activity.fm.HerProjectFragment;
import com.eltaro.app.user.activity.fm.IntroduceFragment;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.StreamUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 此Activity是从某个服务人员的开始，然后做选项预约
 *
 */
public class AppiontmentActivity extends BasicActivity implements OnCheckedChangeListener, OnPageChangeListener, OnClickListener {
	/**
	 * Kept in sync with vp both ways: a checked button picks a page, and a selected page checks
	 * the matching button.
	 */
	private RadioGroup rg;
	private ViewPager vp;
	private HerProjectFragment herProjec;
	private IntroduceFragment introduce;
	private EvaluateFragment1 evaluate;
	private TextView tvTitle;
	private TextView tvContent;//下单栏中间的文字
	/**
	 * Always shown or hidden together with line, depending on whether any product is selected.
	 */
	private RelativeLayout rl;
	private View line;
	private TextView tvPost;
	private ImageView ivPicture;
	/**
	 * Created once in setupView and reused on every cart click; its content view is replaced each
	 * time it is opened.
	 */
	private PopupWindow pw;
	// contentview
	private LayoutInflater inflater;
	public View defaultView;

	/**
	 * Registered in setupView and unregistered in onDestroy, so it listens for the whole life of
	 * the activity.
	 */
	private BroadcastReceiver receiver;
	private IntentFilter filter;

	/**
	 * Action this activity listens for; whatever sends the selection must use the same string.
	 */
	private String con = "PROJECT_APPIONTMENT";

	/**
	 * Replaced as a whole by InnerReceiver, so the order button and popup always read the latest
	 * broadcast list. If nothing was received yet, an empty list is sent.
	 */
	List<TbProduct> product = new ArrayList<TbProduct>();

	/**
	 * Stays null until the first broadcast, and is then passed unchanged to BookOrderActivity.
	 */
	String date;// 预约时间

	// PopData
	private ListView lv;
	private TextView tvCon;
	private TextView tvPosts;
	private ImageView ivShop;
	private TextView tvWaste;// 清空
	PopAdapter popAdapter;

	/**
	 * -1 means no index was passed, and the title is then left unset.
	 */
	private int pos;// 传递ss中的第几个
	private String sort;// 区别按照哪种排序方式，以此解析对应的流
	Op.sc_servant ss=null;//传递的servant

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_person_message);


		pos = getIntent().getIntExtra("id", -1);// 默认-1
		sort = getIntent().getStringExtra("sort");
		// May be absent; setupView then tries the cached stream that matches sort.
		ss= (Op.sc_servant) getIntent().getSerializableExtra("sc_servant");

		setupView();
		setListener();

		// The adapter is set after setupView because getItem copies ss, pos and sort into each
		// fragment's arguments.
		vp.setAdapter(new InnerFragment(getSupportFragmentManager()));
	}

	private void setupView() {
		pw = new PopupWindow();

		vp = (ViewPager) findViewById(R.id.viewpager);
		rg = (RadioGroup) findViewById(R.id.rg_viewpage_person);

		// 找到服务人员姓名
		tvTitle = (TextView) findViewById(R.id.top_view_text);

		//找到下单栏中间的textview
		tvContent= (TextView) findViewById(R.id.tv_content);

		// The cache key is SNSSERVANT plus the sort name. A sort other than near, number or grade
		// leaves ss null, so no title is shown.
		if(CheckUtil.isNull(ss)){
			//从数据流中拿出来数据
			if (sort.equals("near")) {
				//按距离（附近）来排序的
				ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "near", Op.sc_servant.class);
			} else if (sort.equals("number")) {
				//按热度来排序的
				ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "number", Op.sc_servant.class);

			} else if (sort.equals("grade")) {
				//按评价来排序的
				ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "grade", Op.sc_servant.class);
			}
		}

		//找到服务人员姓名
		if(ss!=null&&pos!=-1) {
			// pos indexes into the worker list; for example, pos 2 shows the name of the third
			// entry.
			tvTitle.setText(ss.getListsList().get(pos).getSrinfo().getName());
		}

		// 预约,加载bottom
		rl = (RelativeLayout) findViewById(R.id.rl_bottom);
		line = findViewById(R.id.view);
		ivPicture = (ImageView) findViewById(R.id.iv_shopping_car);
		tvPost = (TextView) findViewById(R.id.tv_order);

		// 广播注册
		receiver = new InnerReceiver();
		filter = new IntentFilter();
		filter.addAction(con);
		// Must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
	}

	private void setListener() {
		rg.setOnCheckedChangeListener(this);
		vp.setOnPageChangeListener(this);

		tvPost.setOnClickListener(this);
		ivPicture.setOnClickListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page indices 0, 1 and 2 must match the order in onCheckedChanged and in
		// InnerFragment.getItem.
		switch (position) {
		case 0:
			rg.check(R.id.rb_project);
			break;
		case 1:
			rg.check(R.id.rb_introduce);
			break;
		case 2:
			rg.check(R.id.rb_evaluate);
			break;

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_project:

			vp.setCurrentItem(0);
			break;
		case R.id.rb_introduce:
			vp.setCurrentItem(1);
			break;
		case R.id.rb_evaluate:
			vp.setCurrentItem(2);
			break;

		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	private class InnerFragment extends FragmentPagerAdapter {

		public InnerFragment(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Every tab gets the same arguments: the index, the sort and the full worker message,
			// so each fragment can find the selected worker.
			Fragment fragment = null;

			switch (arg0) {
			case 0:
				fragment = new HerProjectFragment();
				break;
			case 1:
				fragment = new IntroduceFragment();
				break;

			case 2:
				fragment = new EvaluateFragment1();
			}


			//向项目传递数据
			Bundle bundle = new Bundle();

			//传递单个的人员信息
			bundle.putInt("position", pos);
			bundle.putString("sort", sort);

			//传递了全部的人员信息
			bundle.putSerializable("sc_servant", ss);


			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the three cases in getItem and the three radio buttons.
			return 3;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order:

			Intent intent = new Intent(AppiontmentActivity.this, BookOrderActivity.class);


			Bundle bundle = new Bundle();
			// The list is cast to Serializable so it can go into the Bundle.
			bundle.putSerializable("product", (Serializable) product);
			intent.putExtras(bundle);
			intent.putExtra("date", date);

			startActivity(intent);

			break;

		case R.id.iv_shopping_car:
			initPopupWindow(v);
			break;
		}

	}

	/**
	 * Inflates a fresh layout on every call, so the popup reflects the current product list when
	 * it opens.
	 */
	public void initPopupWindow(View v) {

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultView = inflater.inflate(R.layout.new_shop_packup, null);
		defaultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		pw.setContentView(defaultView);
		pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);// 设置宽度
		pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);// 设置高度

		// popupWindow初始化数据

		initPopData(defaultView);

		pw.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		pw.setTouchable(true);
		pw.setFocusable(true);
		// A background plus outside touch and focus let a tap outside the popup dismiss it.
		pw.setOutsideTouchable(true);

		// Shown at the bottom of the parent of the clicked cart icon.
		pw.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置

		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	private void initPopData(View v) {
		lv = (ListView) v.findViewById(R.id.lv_shopping);
		tvCon = (TextView) v.findViewById(R.id.tv_content);
		tvPosts = (TextView) v.findViewById(R.id.tv_order);
		ivShop = (ImageView) v.findViewById(R.id.iv_shopping_car);
		tvWaste = (TextView) v.findViewById(R.id.tv_waste);//设置清空


		popAdapter=new PopAdapter();

		if (product.size() > 0) {
			int sum = 0;

			for (int i = 0; i < product.size(); i++) {
				// The compound assignment truncates to int at each step; for example, 19.9×1 then
				// 0.5×1 gives (int)19.9 = 19, then (int)19.5 = 19.
				sum += product.get(i).getPrice() * product.get(i).getNum();
			}

			tvCon.setText("已选" + product.size() + "项：  总计： ￥" + sum);

			// The adapter is attached only when there is something to list; otherwise the popup
			// list stays empty.
			lv.setAdapter(popAdapter);
		}

		//点击确定，预约下单
		tvPosts.setOnClickListener(this);

		ivShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pw.dismiss();
			}
		});

		//点击清空监听
		tvWaste.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空列表
				product.clear();
				popAdapter.notifyDataSetChanged();

				pw.dismiss();

				// 发送广播
				Intent intent = new Intent("PROJECT_JS");
				// Tells other screens that the selection was cleared.
				sendBroadcast(intent);


				//隐藏下单栏
				rl.setVisibility(View.GONE);
				line.setVisibility(View.GONE);

			}
		});
	}

	private class PopAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_shop_unfold_item, null);
				holder = new ViewHolder();

				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//获取对应数据对象
			TbProduct list=product.get(position);
			holder.tvContent.setText(list.getName());

			// Both casts truncate; for example, a price of 99.9 with a base of 60.0 shows
			// "￥99/60分钟".
			holder.tvTime.setText("￥" + (int) list.getPrice() + "/" + (int) list.getPricingbase() + "分钟");

			//显示数量
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText("X"+list.getNum());


			return convertView;
		}

		private class ViewHolder {
			private TextView tvContent;
			private TextView tvTime;
			private TextView tvNum;
		}
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(con)) {
				// 得到广播传过来的product
				product = (List<TbProduct>) intent.getExtras().get("product");
				date = intent.getStringExtra("date");

				int sum = 0;
				if (product.size() > 0) {
					for (int i = 0; i < product.size(); i++) {
						float price = product.get(i).getPrice();
						// The total is computed as in initPopData and truncates to int the same
						// way.
						sum += price * product.get(i).getNum();
					}

					tvContent.setText("已选" + product.size() + "项：  总计： ￥" + sum);
					rl.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);

				} else {
					rl.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver registered in setupView is released.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
