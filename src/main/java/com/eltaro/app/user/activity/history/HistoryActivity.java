/*
 * Shows the user's past orders in a pull-to-refresh list, one page at a time, with buttons to open
 * each order's details or to review it. onResume and a pull-down call onRefresh, which resets page
 * to 1 before loadData, while pulling up calls loadData with the next page number. loadData posts
 * a GETOLDORDERS request, and on a reply clears the list for page 1, appends the new orders,
 * advances page and refreshes the adapter. TechnicianAdapter creates the shared list field in its
 * constructor, so initActivity must build the adapter before any load runs. Each row reads one
 * order and binds its date, prices, state, staff rating and avatar.
 */
package com.eltaro.app.user.activity.history;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CalendarUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/** 历史订单记录 */
public class HistoryActivity extends BasicActivity implements PLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Owns the list rows; created in initActivity, which also creates the list it reads.
     */
    TechnicianAdapter adapter;

    /**
     * Shared by the activity and adapter; null until the adapter constructor runs.
     */
    public List<Op.sc_order_info> list;

    @ViewInject(id = R.id.content_view)
    private PListView listView;

    @ViewInject(id = R.id.refresh_view)
    private PLayout ptrl;

    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;

    /**
     * Next page to request; reset to 1 on refresh and advanced after each successful load.
     */
    private int page = 1;

    private int Sctype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        addActivityToList(this);
        initActivity();

    }

    public void initActivity() {
        top_view_text.setText("历史订单");
        adapter = new TechnicianAdapter(context);
        listView.setAdapter(adapter);
        ptrl.setOnRefreshListener(this);
    }

    /** 加载历史订单数据 */
    private void loadData() {
        // Before the request, an empty list gets state code 3 and a filled list code 0, so
        // existing rows stay visible while the page loads.
        if (list.size() <= 0) {
            showEmptyView(3, null, this);
        } else {
            showEmptyView(0, null, this);
        }
        Op.cs_getorders.Builder od = Op.cs_getorders.newBuilder();
        od.setUid(Preference.instance(context).getString("UID"));
        od.setSctype(Sctype);
        // The page number is sent as a string, e.g. page 2 becomes "2".
        od.setPage(Integer.toString(page));
        byte[] result = od.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETOLDORDERS, result),
                new HttpUtil.CallBack() {

                    @Override
                    public void callback(ProBuf probuf) {
                        if (probuf.getObj() instanceof Op.sc_orders) {
                            // Clearing only on page 1 makes a refresh replace the list while
                            // load-more appends to it.
                            if (page == 1) {
                                list.clear();
                            }
                            page++;
                            Op.sc_orders orders = (Op.sc_orders) probuf.getObj();
                            List<Op.sc_order_info> tempData = orders.getListsList();
                            list.addAll(tempData);
                            // A page with fewer than 10 orders is taken as the last one, e.g. 7
                            // rows on page 3 show the all-loaded tip; page still advances.
                            if (tempData.size() < 10) {
                                showTip("已经全部加载完毕");
                            }
                            if (list.size() <= 0) {
                                showEmptyView(2, null, HistoryActivity.this);
                            } else {
                                showEmptyView(0, null, HistoryActivity.this);
                            }

                            adapter.notifyDataSetChanged();
                            // Ends the pull animation; 0 is passed on success here and 1 in err.
                            ptrl.refreshFinish(0);
                        }
                    }

                    @Override
                    public void err(ProBuf proBuf) {
                        // On failure the empty view is shown only if there is nothing to keep;
                        // existing rows stay.
                        if (list.size() <= 0) {
                            showEmptyView(1, null, HistoryActivity.this);
                        } else {
                            showEmptyView(0, null, HistoryActivity.this);
                        }
                        ptrl.refreshFinish(1);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made elsewhere, such as a review just sent
        // from EvalActivity.
        onRefresh(null);
    }

    @Override
    public void onRefresh(PLayout pullToRefreshLayout) {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PLayout pullToRefreshLayout) {
        loadData();
    }

    class TechnicianAdapter extends BaseAdapter {
        Context context;

        ContentResolver resolver;

        final int VIEW_TYPE_COUNT = 1;

        final int VIEW_TYPE_1 = 0;

        public TechnicianAdapter(Context context) {

            this.context = context;
            resolver = context.getContentResolver();
            // Creating the list here makes it available before the first loadData call from
            // onResume.
            list = new ArrayList<Op.sc_order_info>();

        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, matching a view type count of 1.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            int type = getItemViewType(position);
            // New rows inflate the layout and cache their child views in a ViewHolder tag;
            // recycled rows reuse the tag, so findViewById runs once per row view.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_history, null);
                        viewHolder = new ViewHolder();

                        viewHolder.avtar = (CircleImageView) convertView.findViewById(R.id.iv_logo);
                        viewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);

                        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                        viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
                        viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                        viewHolder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
                        viewHolder.tv_addprice = (TextView) convertView.findViewById(R.id.tv_addprice);
                        viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);

                        viewHolder.btn_details = (Button) convertView.findViewById(R.id.btn_details);
                        viewHolder.btn_eval = (Button) convertView.findViewById(R.id.btn_eval);
                        convertView.setTag(viewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            initView(viewHolder, position, convertView, parent);
            return convertView;
        }

        class ViewHolder {
            CircleImageView avtar;

            RatingBar ratingBar1;

            TextView tv_name;

            TextView tv_date;

            TextView tv_week;

            TextView tv_money;

            TextView tv_orderid;

            TextView tv_addprice;

            TextView tv_state;

            Button btn_details;

            Button btn_eval;
        }

        public void initView(ViewHolder viewHolder, final int position, View view, ViewGroup parent) {
           final Op.sc_order_info info = (Op.sc_order_info) getItem(position);

            viewHolder.tv_orderid.setText("订单号:" + info.getOdif().getId());
            // orderdate is multiplied by 1000L as a long, so a value such as 1,500,000,000 becomes
            // milliseconds without int overflow.
            viewHolder.tv_date.setText(DateUtil.parseToString(info.getOdif().getOrderdate() * 1000L, "yyyy-MM-dd"));
            viewHolder.tv_week.setText(CalendarUtil.getWeeksNameTotal(info.getOdif().getOrderdate()));
            viewHolder.tv_money.setText("单价:" + OrderUtil.getPriceStr(info.getOdif().getPrice(), "￥0.00"));
            viewHolder.tv_addprice.setText("小费:" + OrderUtil.getPriceStr(info.getOdif().getAddprice(), "￥0.00"));

            viewHolder.btn_details.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putSerializable("ORDER", info);
                    // The whole order object is passed to the details screen under "ORDER".
                    startActivity(b, HistoryDetailsActivity.class);

                }
            });
            viewHolder.tv_state.setText(ContantsUtil.OrderType.getOrderStateStr(info.getOdif().getState()));

            // A positive score means the order was already reviewed, so the button becomes a
            // transparent, unclickable label; otherwise it opens EvalActivity with the same order.
            if (info.getOdif().getScore() > 0) {
                viewHolder.btn_eval.setBackgroundColor(Color.argb(0, 255, 255, 255));
                viewHolder.btn_eval.setText("已评价");
                viewHolder.btn_eval.setTextColor(Color.parseColor("#7c8690"));
                viewHolder.btn_eval.setClickable(false);

            }else{
                viewHolder.btn_eval.setBackgroundResource(R.drawable.btn_1);
                viewHolder.btn_eval.setText("去评价");
                viewHolder.btn_eval.setTextColor(Color.rgb(255, 255, 255));
                viewHolder.btn_eval.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putSerializable("ORDER", info);
					startActivity(b, EvalActivity.class);
				}
			});
			}

            // Average rating is the staff member's total score over comment count, e.g. 20 over 4
            // gives 5; a count of 0 shows no stars instead of dividing by zero.
            viewHolder.ratingBar1.setRating(info.getStif().getCmvol() == 0 ? 0 : info.getStif().getScore() / info.getStif().getCmvol());
            viewHolder.tv_name.setText(info.getStif().getName());

            
            String avatarStr = info.getStif().getAvatar();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Without an avatar URL a default picture is chosen by gender, with value 1 taking the
            // male drawable.
            if (!CheckUtil.isNull(avatarStr)) {
            	imageLoader.displayImage(avatarStr, viewHolder.avtar);
			}else{
				if(info.getStif().getGender()==1){
					viewHolder.avtar.setImageResource(R.drawable.avg_male);
				}else{
					viewHolder.avtar.setImageResource(R.drawable.avg);
				}
			}

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // The reload button on the empty view starts a refresh through the layout, which
                // calls back into onRefresh.
                ptrl.autoRefresh();
                break;
        }

    }
}
