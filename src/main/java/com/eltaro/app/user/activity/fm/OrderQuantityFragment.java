/*
 * Lists the servant entries returned for the device's location, each with a button that opens the
 * appointment screen. onCreateView first shows any list cached under a fixed key, or a loading
 * dialog if there is none, then passes this fragment to the application as its location callback.
 * The first non-null fix in callBack triggers initData, which posts the coordinates. On success it
 * replaces the shared ss/data pair, rewrites the cache and rebuilds the adapter. Pull-down refresh
 * repeats the request with a location taken from the application, while pull-up only closes the
 * refresh indicator after a second.
 */
package com.eltaro.app.user.activity.fm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderQuantityFragment extends BaseFragment implements
		BaiduMapApplication.CallBackBDLocation {

	private PullToRefreshListView lv;
	private List<Op.sc_servant_info> data;
	/**
	 * Both start at 0.0 and are overwritten from each location passed to initData.
	 */
	private double longitude = 0.0, latitude = 0.0;
	private DialogLoading loading;
	BDLocation location;
	/**
	 * Only message 1 is handled, and it ends the pull-to-refresh animation. It is sent from both
	 * network callbacks and, delayed, from the pull-up handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				lv.onRefreshComplete();
				break;

			}
		}
	};
	/**
	 * Stays true until callBack has started the first request; onDestroy sets it back to true.
	 */
	private boolean isFlag = true;
	AppApplication app1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_order_quantity, container,
				false);
		lv = (PullToRefreshListView) view.findViewById(R.id.lv_project);
		initIndex();
		app1 = (AppApplication) getActivity().getApplication();
		// Passes this fragment as the CallBackBDLocation, and location fixes arrive in callBack.
		app1.location(this);
		setLisnter();
		return view;
	}

	public static OrderQuantityFragment getInstance() {
		OrderQuantityFragment fragment = new OrderQuantityFragment();
		return fragment;
	}

	public void initIndex() {
		loading = new DialogLoading(getActivity());
		// The key is the string "7298number", the same key initData's success path writes, so the
		// last stored response is shown at once when the fragment opens.
		ss = StreamUtil.getObject(String
				.valueOf(7298 + "number"),
				Op.sc_servant.class);

		if (ss != null) {
			data = ss.getListsList();
			lv.setAdapter(new OrderQuantityAdapter());
		} else {
			// With nothing cached, the dialog stays up until one of initData's callbacks dismisses
			// it.
			loading.show("获取附近技师");
		}
	}

	/**
	 * Set from the cache in initIndex and replaced by each network response, so item clicks pass
	 * the list the rows were built from.
	 */
	Op.sc_servant ss;

	public void initData(BDLocation location) {
		Data.location_info.Builder da = Data.location_info.newBuilder();
		// The city id and sort type are fixed, so only the coordinates differ between requests.
		da.setCityid(197);
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		da.setEAngle(longitude);
		da.setNAngle(latitude);
		da.setSorttype(1);
		byte[] reuslt = da.build().toByteArray();
		// byteMerger prepends the request code to the serialized location message before it is
		// posted.
		HttpUtil.request(ContantsUtil.PDT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SNSSERVANT, reuslt),
				new HttpUtil.CallBack() {

					@Override
					public void err(ProBuf proBuf) {
						ToastTool.showToast(proBuf.status, context);
						loading.dismiss();
						handler.sendEmptyMessage(1);
					}

					@Override
					public void callback(ProBuf proBuf) {
						loading.dismiss();
						handler.sendEmptyMessage(1);
						// A reply of any other type still dismisses the dialog and ends the
						// refresh, but leaves the list and the cache unchanged.
						if (proBuf.getObj() instanceof Op.sc_servant) {
							ss = (Op.sc_servant) proBuf.getObj();
							data = ss.getListsList();
							StreamUtil.saveObject(String
									.valueOf(7298 + "number"), ss);
							// A new adapter is set instead of notifying the old one. Both read the
							// field data, so either one would see the replaced list.
							lv.setAdapter(new OrderQuantityAdapter());

						}
					}

				});
	}

	/**
	 * 设置刷新和不刷新
	 */
	private void setLisnter() {

		// BOTH enables pull-down and pull-up, and the two proxies below label each end separately.
		lv.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout start = lv.getLoadingLayoutProxy(true, false);
		start.setPullLabel("下拉刷新");
		start.setRefreshingLabel("加载数据中...");
		start.setReleaseLabel("加载完成");

		ILoadingLayout end = lv.getLoadingLayoutProxy(false, true);
		end.setPullLabel("获取新数据");

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The return value of location(null) is taken as the location to send, with no
				// callback object passed.
				location = app1.location(null);
				initData(location);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up loads nothing; the delayed message only closes the indicator after 1000
				// ms.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		});
	}

	public class OrderQuantityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_nearby_item, null);
				holder = new ViewHolder();
				holder.tvLogin = (TextView) convertView
						.findViewById(R.id.tv_login);
				holder.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_space);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_order);
				holder.bar = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				holder.ivHead = (CircleImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tvAbout = (TextView) convertView
						.findViewById(R.id.tv_yueman);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, a servant with volume 12 and dstmile 350 shows 12 after the order-count
			// label and 350 between the distance label and its unit.
			Op.sc_servant_info sc = data.get(position);
			holder.tvName.setText(sc.getSrinfo().getName());
			holder.tvNum.setText("接单数：" + sc.getSrinfo().getVolume());
			holder.bar.setRating(sc.getSrinfo().getScore());
			holder.tvDistance.setText("距离：" + sc.getSrinfo().getDstmile()
					+ "米");
			String avtarStr = sc.getSrinfo().getAvatar();
			// A null or empty avatar URL falls back to the bundled drawable. Otherwise ImageLoader
			// loads the URL into the possibly recycled image view.
			if (!CheckUtil.isNull(avtarStr)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, holder.ivHead);
			} else {
				holder.ivHead.setImageResource(R.drawable.avg);
			}
			// Only flag 4 shows the extra label. The else branch hides it again on recycled rows
			// that an earlier item left visible.
			if (sc.getSrinfo().getFlag() == 4) {
				holder.tvAbout.setVisibility(View.VISIBLE);
			} else {
				holder.tvAbout.setVisibility(View.GONE);
			}
			// A fresh listener is set on every bind, so the captured position matches the row
			// being shown, not the one the recycled view first held.
			holder.tvLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AppiontmentActivity.class);
					// The position indexes into the list inside ss, which is the list these rows
					// were built from, so the receiver gets both together.
					intent.putExtra("id", position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("sc_servant", ss);
					intent.putExtras(bundle);
					intent.putExtra("sort","number");
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tvLogin, tvDistance, tvName, tvNum, tvAbout;
			private CircleImageView ivHead;
			private RatingBar bar;
		}
	}

	@Override
	public void callBack(BDLocation location) {
		// Only the first non-null fix starts a request; later fixes are ignored until onDestroy
		// resets the flag.
		if (isFlag && !CheckUtil.isNull(location)) {
			initData(location);
			isFlag = false;
		}
	}

	@Override
	public void onDestroy() {
		isFlag = true;
		super.onDestroy();
	}
}
