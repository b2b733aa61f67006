/*
 * Lists nearby technicians, showing a cached server response at once if one exists and a loading
 * dialog if not. It then asks the application for the current location, posts it as a protobuf
 * request and rebinds the list with the reply, which it also caches. The handler ends the
 * pull-to-refresh animation on message 1, which both request callbacks send and pull-up sends
 * after one second. callBack accepts only the first non-null location until onDestroy resets
 * isFlag. Each row's button opens AppiontmentActivity with the row position, the whole response
 * and the sort "near".
 */
package com.eltaro.app.user.activity.fm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class NearbyTechnicianFragment extends BaseFragment implements BaiduMapApplication.CallBackBDLocation {
	/**
	 * The latest response, cached or fetched; rows index into its list, and the whole object is
	 * passed to the appointment screen.
	 */
	Op.sc_servant ss;
	AppApplication app1;
	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView lv;// 刷新列表组件
	/**
	 * 附近技师列表数据
	 */
	private List<Op.sc_servant_info> data;
	/**
	 * 通过Handler结束刷新
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 刷新完成
					lv.onRefreshComplete();
					break;
			}
		}
	};
	private DialogLoading loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_nearby_technician, container, false);
		/** 列表获得Id */
		lv = (PullToRefreshListView) view.findViewById(R.id.lv_project);
		initIndex();
		setLisnter();
		app1 = (AppApplication) getActivity().getApplication();
		// Registers this fragment for location callbacks; the first non-null location in callBack
		// triggers the request.
		app1.location(this);
		// location is assigned only by pull-down refresh, so on a first view it is null and the
		// request comes from callBack instead.
		if (location != null) {
			initData(location);
		}
		return view;
	}
	BDLocation location;
	public void initIndex()
	{
		loading=new DialogLoading(getActivity());
		// The key is the request code followed by "near", the same key the success callback saves
		// under, so a later launch reads the last reply.
		ss= StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.SNSSERVANT + "near"), Op.sc_servant.class);
		if(ss!=null){
			data = ss.getListsList();
			lv.setAdapter(new NearbyAdapter());
		}else{
			// The dialog appears only without a cache and is dismissed by either request callback.
			loading.show("获取附近技师");
		}

	}
	private double longitude=0, latitude=0;

	public void initData(BDLocation  location){
		Data.location_info.Builder da=Data.location_info.newBuilder();
		// City id 197 and sort type 0 are sent as fixed values; only the coordinates vary.
		da.setCityid(197);
	    longitude=location.getLongitude();
		latitude=location.getLatitude();
		da.setEAngle(longitude);
		da.setNAngle(latitude);
		da.setSorttype(0);
		byte[] reuslt=da.build().toByteArray();
		// The body is the request code bytes merged with the serialized location. Both callbacks
		// dismiss the dialog and send message 1, so the refresh animation ends on success and on
		// error.
		HttpUtil.request(ContantsUtil.PDT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SNSSERVANT, reuslt),  new HttpUtil.CallBack(){
			@Override
			public void err(ProBuf proBuf) {
				ToastTool.showToast(proBuf.status, context);
				loading.dismiss();
				handler.sendEmptyMessage(1);
			}
			@Override
			public void callback(ProBuf proBuf) {
				handler.sendEmptyMessage(1);
				loading.dismiss();
				if (proBuf.getObj() instanceof Op.sc_servant) {
					  ss = (Op.sc_servant) proBuf.getObj();
					data=ss.getListsList();
					StreamUtil.saveObject(String.valueOf(ContantsUtil.Request_Code.SNSSERVANT+"near"), ss);
					// A new adapter is set because data now points to a different list.
					lv.setAdapter(new NearbyAdapter());
				}
			}
		});
	}

	public static NearbyTechnicianFragment getInstance() {
		NearbyTechnicianFragment fragment = new NearbyTechnicianFragment();
		return fragment;
	}


	/**
	 * Ensures the location callback starts only one request per instance; pull-down refresh
	 * bypasses it.
	 */
	private boolean isFlag=true;
	@Override
	public void callBack(BDLocation location) {
		if(isFlag){
		if(location!=null){
		initData(location);
		isFlag=false;
    		}
		}
	}

	private void setLisnter() {
		/**
		 * 设置刷新模式 
		 */
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		/**
		 * 设置下拉时显示内容的标签
		 */
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 下拉刷新
		startLabels.setRefreshingLabel("加载数据中...");// 刷新时
		startLabels.setReleaseLabel("加载完成");// 释放加载完成
		/**
		 * 设置上拉时显示内容的标签
		 */
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("获取新数据");
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**
			 * 下拉刷新时被调用
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reads the application's location again without registering a callback, then
				// repeats the request.
				location=app1.location(null);
				initData(location);
			}

			/**
			 * 上拉刷新时被调用
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads nothing: it waits one second and then ends the refresh.
				// 发送通知结束刷新
				handler.sendEmptyMessageDelayed(1, 1000);
			}

		});
	}
	
	@Override
	public void onDestroy() {
		// Resetting the flag lets callBack start a request again if this instance's view is
		// created again.
		isFlag=true;
		super.onDestroy();
	}
	public class NearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to call only once data is set; the adapter is attached only after data is
			// assigned.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read data directly by position, so getItem is not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			Op.sc_servant_info sc = data.get(position);
			holder.tvName.setText(sc.getSrinfo().getName());
			holder.tvNum.setText("接单数："+sc.getSrinfo().getVolume()+"");
			holder.bar.setRating(sc.getSrinfo().getScore());
			// Flag value 4 shows the tvAbout label; every other value hides it, which also clears
			// it on recycled rows.
			if(sc.getSrinfo().getFlag()==4){
		    	holder.tvAbout.setVisibility(View.VISIBLE);
		    }else{
		    	holder.tvAbout.setVisibility(View.GONE);
		    }

			holder.tvDistance.setText("距离："+sc.getSrinfo().getDstmile()+"米");
			String avtarStr = sc.getSrinfo().getAvatar();
			// Both branches set the image, so a recycled row never keeps the previous technician's
			// avatar.
			if(!CheckUtil.isNull(avtarStr)){
				ImageLoader	imageLoader=ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr,holder.ivHead);
			}else{
				holder.ivHead.setImageResource(R.drawable.avg);
			}
			
			// A new listener is set on each bind, capturing the final position, so recycled rows
			// open the item they now show.
			holder.tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							AppiontmentActivity.class);
					i.putExtra("id", position);
					Bundle b=new Bundle();
					b.putSerializable("sc_servant", ss);
					i.putExtras(b);
					i.putExtra("sort", "near");
					startActivity(i);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tvLogin;
			private RatingBar bar;
			private TextView tvDistance;
			private TextView tvName;
			private TextView tvNum;
			private CircleImageView ivHead;
			private TextView tvAbout;
		}

	}

}
