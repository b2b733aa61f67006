/*
 * Builds a screen of three technician-list pages in a ViewPager, with a RadioGroup of tabs kept in
 * step with the pager in both directions, plus an address label and a search icon in the header.
 * onCreateView inflates the layout. setupView then binds the views and hands the fragment to the
 * application for location updates, initFragment creates the three page fragments and their
 * adapter, and initViewpage attaches the adapter and both sync listeners. Located streets arrive
 * through callBack and replace the address text. Tapping the address needs a stored UID, and
 * tapping search opens SearchActivity.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.adapter.MainPageAdapter;
import com.eltaro.app.user.activity.fm.GradeMarkFragment;
import com.eltaro.app.user.activity.fm.NearbyTechnicianFragment;
import com.eltaro.app.user.activity.fm.OrderQuantityFragment;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

public class ServerTechnicianFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaiduMapApplication.CallBackBDLocation {
	private RadioGroup rg_viewpage;
    private RadioButton rb_nearby_technician,  rb_order_quantity, rb_grade_mark;
    private ViewPager viewpager;
    private List<Fragment> data;
    private NearbyTechnicianFragment nearbyTechnicianFragment;
    private OrderQuantityFragment orderQuantityFragment;
    private GradeMarkFragment gradeMarkFragment;
    private MainPageAdapter adapter;
	private TextView tvAddress;
	private ImageView ivSearch;
    
    private DialogLoading loading;
    
    AppApplication app1;
    
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_server_technician, container, false);
		// setupView must run before initViewpage, which uses the rg_viewpage and viewpager found
		// here. initFragment must also run before it, since it creates the adapter that
		// initViewpage attaches.
		setupView(view);
		initFragment();
		initViewpage();
		return view;
	}
	
    private void setupView(View view) {
        rg_viewpage = (RadioGroup) view.findViewById(R.id.rg_viewpage_serjs);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        ivSearch=(ImageView) view.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setOnClickListener(this);
        tvAddress = (TextView) view.findViewById(R.id.tv_position1);
        tvAddress.setVisibility(View.VISIBLE);
        tvAddress.setOnClickListener(this);
        // Passing this fragment as the CallBackBDLocation lets the application report a location
        // through callBack. tvAddress is bound just above, so it is ready for that call.
        app1 = (AppApplication) getActivity().getApplication();
		app1.location(this);
    }
    
    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    private void initFragment() {
        data = new ArrayList<>();
        nearbyTechnicianFragment = NearbyTechnicianFragment.getInstance();
        orderQuantityFragment = OrderQuantityFragment.getInstance();
        gradeMarkFragment = GradeMarkFragment.getInstance();
        
        // The add order fixes the page indices: 0 nearby, 1 order quantity, 2 grade mark. Both
        // listeners in initViewpage rely on these indices, so reordering here means changing both
        // switch statements.
        data.add(nearbyTechnicianFragment);
        data.add(orderQuantityFragment);
        data.add(gradeMarkFragment);
        //定义一个viewpage的适配器,来给viewpage加fragment
        adapter = new MainPageAdapter(getChildFragmentManager(), data);
    }
    
    private void initViewpage() {
        rg_viewpage.setOnClickListener(this);
        viewpager.setAdapter(adapter);
        //rg_viewpage的标签改变事件
        rg_viewpage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_nearby_technician:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_order_quantity:
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.rb_grade_mark:
                        viewpager.setCurrentItem(2);
                        break;
                }
            }
        });
        //viewpager的滑动监听事件,可以实现页面和底部标签栏的联动切换
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rg_viewpage.check(R.id.rb_nearby_technician);
					break;
				case 1:
					rg_viewpage.check(R.id.rb_order_quantity);
					break;
				case 2:
					rg_viewpage.check(R.id.rb_grade_mark);

                    break;
                default:
                    break;
				}
			}
        });
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_position1:
        	// The address picker opens only when the stored UID passes CheckUtil.isNull. Otherwise
        	// a login prompt is shown and nothing is started.
        	String UID1 = Preference.instance(context).getString("UID");
			if (!CheckUtil.isNull(UID1)) {
		        startActivity(null, AddressActivity.class);
			} else {
				showTip("请先登录！");
			}
			break;
		case R.id.iv_search:
			Intent intent=new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		}
	 }
	
	@Override
	public void callBack(BDLocation location) {
		// A null location, or one without a street, is ignored and the previous text stays.
		if(!CheckUtil.isNull(location) && !CheckUtil.isNull(location.getStreet())){
			tvAddress.setText(""+location.getStreet());
		}
	}

}
