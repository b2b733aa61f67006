/*
 * Shows two order pages, YourOrder and HistoryOrder, in a ViewPager with a two-tab RadioGroup
 * above it, plus a message button with an unread badge. onCreateView inflates the layout, runs
 * initFragment to build the page list and adapter, then runs initViewpage to attach the adapter
 * and keep tabs and pager in step in both directions. Tabs and pages share one order:
 * rb_your_order is page 0 and rb_history_order is page 1, matching the order the pages are added
 * to data. Tapping rl_next opens MsgFragmentActivity.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.adapter.MainPageAdapter;
import com.eltaro.app.user.activity.fm.HistoryOrder;
import com.eltaro.app.user.activity.fm.YourOrder;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.view.AutoScrollViewPager;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MineOrderFragment extends BaseFragment implements AutoScrollViewPager.OnPageClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private ViewPager viewpager;
    private RadioGroup rg_viewpage;
    private RadioButton rb_your_order;
    private RadioButton rb_history_order;

    @ViewInject(id = R.id.count)
    private TextView count;
    @ViewInject(id = R.id.rl_next)
    private RelativeLayout rl_next;
    /**
     * Pages given to MainPageAdapter; their index order is what the tab and page listeners rely
     * on.
     */
    private List<Fragment> data;
    private MainPageAdapter adapter;
    private YourOrder yourOrder;
    private HistoryOrder historyOrder;
    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_mine_order, container, false);
        // Runs before initFragment, which reads rl_next and count, the two fields marked
        // @ViewInject.
        fieldView(view);

        rg_viewpage = (RadioGroup) view.findViewById(R.id.rg_viewpage);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);

        rg_viewpage.setVisibility(View.VISIBLE);
        initFragment();
        initViewpage();
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    public void initFragment() {
        rl_next.setVisibility(View.VISIBLE);
        rl_next.setOnClickListener(this);
        // The badge is decided once, when the view is created: any count above zero shows it, and
        // zero or less hides it.
        if(new MsgDao().querychatmsgCounts(getActivity())>0){
            count.setVisibility(View.VISIBLE);
        }else{
            count.setVisibility(View.GONE);
        }
        data = new ArrayList<Fragment>();
        yourOrder = YourOrder.getInstance();
        historyOrder = HistoryOrder.getInstance();

        data.add(yourOrder);
        data.add(historyOrder);
        // Child fragment manager, because the pages live inside this fragment rather than directly
        // in the activity.
        adapter = new MainPageAdapter(getChildFragmentManager(), data);
    }


    private void initViewpage() {
        rg_viewpage.setOnClickListener(this);
        viewpager.setAdapter(adapter);
        // Tab to page: a checked tab id is turned into the page index; any other id leaves the
        // pager where it is.
        rg_viewpage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_your_order:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_history_order:
                        viewpager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });

        // Page to tab: a swipe that lands on page 1 checks rb_history_order, whose listener then
        // asks for page 1, the page already showing.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rg_viewpage.check(R.id.rb_your_order);
                        break;
                    case 1:
                        rg_viewpage.check(R.id.rb_history_order);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // Only rl_next reacts; other views routed here, such as the radio group, do nothing.
        if(v.getId()==R.id.rl_next){
            startActivity(null, MsgFragmentActivity.class);
        }
    }

    @Override
    public void onPageClick(AutoScrollViewPager pager, int position) {

    }
}
