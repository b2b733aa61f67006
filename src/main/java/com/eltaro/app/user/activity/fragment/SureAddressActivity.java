/*
 * Lets the user confirm an address by moving a map. Each time the map stops moving, its centre is
 * reverse-geocoded and the resulting address is shown in tvAddress. Tapping that text copies it
 * into editText1, and tapping the sure button returns the edited text to the caller with result
 * code 300. The map is centred once on a first location, guarded by isFirstLocation, which both
 * callBack and MyLocationListenner clear. The position button re-reads the application location,
 * recentres the map and fills the edit box. MapView lifecycle calls are forwarded from onResume,
 * onPause and onDestroy.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltaro.app.user.R;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.CheckUtil;

public class SureAddressActivity extends BasicActivity implements BaiduMapApplication.CallBackBDLocation,
		 View.OnClickListener,OnGetGeoCoderResultListener {
	protected MapView id_bmapView;
	BaiduMap mBaiduMap;
	AppApplication app1;
	private TextView tvTitle,tvPostion;
	private TextView tvSure;
	private TextView tvAddress;
	private EditText editText1;
	private ListView listView;
    private PopupWindow selectPopupWindow = null;

	LocationClient mLocClient;
    public boolean isFirstLocation = true;
    
    GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
    public MyLocationListenner myListener = new MyLocationListenner();
    	
    double myCentureLatitude = 0, myCentureLongitude = 0;        // 屏幕中心点经纬度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised with the application context before setContentView
		// inflates a layout containing a MapView.
		SDKInitializer.initialize(getApplicationContext()); 
		setContentView(R.layout.new_activity_address);
		
		// 获取地图控件引用
        id_bmapView = (MapView) findViewById(R.id.id_bmapView);
        // setupView obtains mBaiduMap, which setLinstener needs. Both run before the location
        // request, so callBack finds the map ready when it calls fistLocation.
        setupView();
        setLinstener();
		app1=(AppApplication) getApplication();
		app1.location(this);
        
	}
        
    private void setupView(){
    	tvTitle=(TextView) findViewById(R.id.top_view_text);
    	tvTitle.setText("确认地址");
    	tvPostion=(TextView) findViewById(R.id.top_view_next);
    	tvPostion.setVisibility(View.VISIBLE);
    	tvPostion.setText("定位");
    	tvPostion.setTextColor(Color.parseColor("#05AEF4"));
    	tvPostion.setOnClickListener(this);
    	editText1 = (EditText) findViewById(R.id.editText1);
    	tvSure = (TextView) findViewById(R.id.tv_sure);
    	tvSure.setOnClickListener(this);
    	tvAddress = (TextView) findViewById(R.id.tv_address);
    	tvAddress.setOnClickListener(this);
    	mBaiduMap = id_bmapView.getMap();
    	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mSearch = GeoCoder.newInstance();
    	mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册定位监听函数
		mBaiduMap.setMyLocationEnabled(true);
		
		// The popup is focusable and closes on outside touches. A background drawable is set so
		// that those outside touches can dismiss it.
		View loginwindow = getLayoutInflater().inflate(
				R.layout.ditu_options, null);
		listView = (ListView) loginwindow.findViewById(R.id.list);
		selectPopupWindow = new PopupWindow(loginwindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
    }

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()
		id_bmapView.onDestroy();
		// Clearing the field is what MyLocationListenner checks to drop fixes that arrive after
		// the map view is destroyed.
		id_bmapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume()
		id_bmapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		id_bmapView.onPause();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

          
	@Override
	public void callBack(BDLocation location) {
		// Only the first non-null location recentres the map, and later ones are ignored here. The
		// listener below honours the same flag, so whichever path sees a location first does the
		// centring.
		if(isFirstLocation&&location!=null){
			fistLocation(location);
			isFirstLocation = false;
		}
	}
 
    public void fistLocation(BDLocation location) {
	// The map animates to the fix at zoom level 16. Accuracy 0 gives the location marker no
	// accuracy radius.
	MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
			new LatLng(location.getLatitude(), location.getLongitude()), 16);
	mBaiduMap.animateMapStatus(u);// 以动画方式更新地图
	MyLocationData locData = new MyLocationData.Builder()
			.accuracy(0)
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(location.getDirection())
			.latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
	mBaiduMap.setMyLocationData(locData);
}

    public void setLocation(BDLocation location){
    	String province = location.getProvince();
		String city = location.getCity();// 城市
		String district=location.getDistrict();
		String street=location.getStreet();
		// The parts are joined with no separators. For example, province "A", city "B", district
		// "C" and street "D" become "ABCD".
		editText1.setText(province+city+district+street);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_sure://对成确认 返回
		 String address=editText1.getText().toString();
		  // Whitespace-only text counts as empty and shows a tip instead. Otherwise the untrimmed
		  // text is what is returned under the "address" key.
		  if(address.trim().length()>0){
			  Intent data=new Intent();
			  data.putExtra("address", address);
			 // The caller must match result code 300 in its onActivityResult to read the address.
			 setResult(300, data);
			 finish(); 
		  }else {
			showTip("地址不能为空！");
		}
		  
		 break;
		case R.id.tv_address: //地图覆盖的图标 按钮点击
		  String addre=tvAddress.getText().toString();
		  if(!CheckUtil.isNull(addre)){
			  editText1.setText(addre);
		  }
		  break;
		case R.id.top_view_next://定位
			AppApplication app1=(AppApplication) getApplication();
			// Here the return value of location(this) is used directly, so the map recentres and
			// the edit box fills at once instead of waiting for callBack.
			BDLocation location=app1.location(this);
			fistLocation(location);
			setLocation(location);
			break;
		}
		
	}
	
	
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || id_bmapView == null)
				return;
			// Every non-null fix moves the marker. Only the first also recentres the map, and
			// newLatLng keeps the current zoom, unlike the zoom 16 used in fistLocation.
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			MyLocationData locData = new MyLocationData.Builder().latitude(point.latitude)
					.longitude(point.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLocation) {
				isFirstLocation = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);// 以动画方式更新地图
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	

	
	public void setLinstener() {
		// 地图状态改变相关监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			public void onMapStatusChange(MapStatus status) {

			}

			// Only a finished pan or zoom triggers a lookup, so dragging does not issue a reverse
			// geocode for every intermediate frame.
			public void onMapStatusChangeFinish(MapStatus status) {
				updateMapState(status);
			}

			public void onMapStatusChangeStart(MapStatus status) {

			}
		});

	}
	
	
	/**
	 * 根据地图状态改变获取经纬度
	 */
	private void updateMapState(MapStatus status) {
		// The centre is stored in myCentureLatitude and myCentureLongitude, which
		// onGetReverseGeoCodeResult later passes on with the result.
		LatLng mCenterLatLng = status.target;
		myCentureLatitude = mCenterLatLng.latitude;
		myCentureLongitude = mCenterLatLng.longitude;
		LatLng ptCenter = new LatLng(myCentureLatitude, myCentureLongitude);
        // 反Geo搜索
		mSearch.setOnGetGeoCodeResultListener(this);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

	}
	
	public void showCenterAddrPop(Double latitude, Double longitude, String name, String address) {
		tvAddress.setText(address);
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only the formatted address is shown. The business circle and coordinates are passed to
		// showCenterAddrPop, but it does not use them. A null result or any error code shows a
		// long toast (duration 1 is LENGTH_LONG) and keeps the previous address.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            showCenterAddrPop(myCentureLatitude, myCentureLongitude, result.getBusinessCircle(),result.getAddress());
        } else {
            Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", 1).show();
        }
		
	}
	
	private class SureAddressAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 0;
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
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
				view=LayoutInflater.from(SureAddressActivity.this.getApplicationContext()).inflate(R.layout.new_pop_address_item, null);
				
			}
			return view;
		}
		
	}
}
