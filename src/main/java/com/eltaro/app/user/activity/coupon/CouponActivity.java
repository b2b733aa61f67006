/*
 * Lists coupons passed in through the intent under COUPON and returns the tapped coupon to the
 * caller through setResult. onCreate stops early when the extra is missing or of another type, so
 * initActivity never runs and the adapter stays unset. The adapter shows whatever list updateView
 * last gave it, using one view type and a ViewHolder cached in each row's tag.
 */
package com.eltaro.app.user.activity.coupon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class CouponActivity extends BasicActivity implements AdapterView.OnItemClickListener{
    /**
     * One key serves both the incoming wallet extra and the outgoing result bundle.
     */
    public static final String COUPON ="COUPON" ;
    @ViewInject(id = R.id.list)
    private ListView listView ;
    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text ;
    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty ;

    private DialogLoading loading ;
    Op.sc_walletsscard  info ;
    TechnicianAdapter adapter ;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_coupon);
        Serializable s = getIntent().getSerializableExtra(COUPON) ;
        // The instanceof test is also false for null.
        if(s==null ||!(s instanceof Op.sc_walletsscard)) {
            return ;
        }
        info = (Op.sc_walletsscard)s ;
        loading = new DialogLoading(context) ;
        initActivity() ;
        adapter.updateView(info.getListList());
    }

    public void initActivity() {
        top_view_text.setText("优惠券");
        adapter = new TechnicianAdapter(context) ;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(tv_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter by position, so it is the list entry currently shown at
        // that row.
        Data.courtesy_card_info info = (Data.courtesy_card_info)((Adapter)adapterView.getAdapter()).getItem(i);
        Intent mIntent = new Intent();
        Bundle bd = new Bundle();
        bd.putSerializable(COUPON,info);
        mIntent.putExtras(bd);
        // RESULT_OK with the chosen coupon, then close so the caller receives it in its result
        // callback.
        setResult(RESULT_OK, mIntent);
        finish() ;
    }

    class TechnicianAdapter extends BaseAdapter {
        Context context;
        ContentResolver resolver ;
        public List<Data.courtesy_card_info> list ;
        public TechnicianAdapter(Context context){
            this.context = context ;
            resolver = context.getContentResolver() ;
            list = new ArrayList<Data.courtesy_card_info>()  ;
        }
        final int VIEW_TYPE_COUNT = 1;
        final int VIEW_TYPE_1 = 0;
        /**
         * Always type 0, which equals VIEW_TYPE_1, so every row takes the inflate branch in
         * getView.
         */
        public int getItemViewType(int position) {
            return 0 ;
        }

        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }
        public void updateView(List<Data.courtesy_card_info> msgList){
            // Replaces the list reference with the one given, then asks the ListView to redraw.
            list = msgList ;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position , View var , ViewGroup group){
            ViewHolder viewHolder = null ;
            View v = var ;
            int TYPE = getItemViewType(position) ;
            // Inflates and caches the holder only when no recycled view is supplied; recycled
            // views reuse the holder from their tag.
            if(v == null){
                if(TYPE == VIEW_TYPE_1){
                    v = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_money = (TextView)v.findViewById(R.id.tv_money) ;
                    viewHolder.tv_title = (TextView)v.findViewById(R.id.tv_title) ;
                    viewHolder.tv_tip1 = (TextView)v.findViewById(R.id.tv_tip1) ;
                    viewHolder.tv_tip2 = (TextView)v.findViewById(R.id.tv_tip2) ;
                    viewHolder.tv_tip3 = (TextView)v.findViewById(R.id.tv_tip3) ;
                    v.setTag(viewHolder);
                }
            }else{
                if(TYPE == VIEW_TYPE_1)
                    viewHolder = (ViewHolder)v.getTag();
            }

            Data.courtesy_card_info info = (Data.courtesy_card_info)getItem(position) ;
            // Pattern "0" prints no decimals, so a fractional amount such as 12.6 appears as 13.
            DecimalFormat df = new DecimalFormat("0");
            String p = df.format(info.getAmount());
            viewHolder.tv_money.setText(p);
            // The timestamps are multiplied by 1000L to convert seconds to milliseconds. The long
            // literal keeps the product from overflowing int: a value such as 1,700,000,000 times
            // 1000 is far beyond the int range.
            viewHolder.tv_tip3.setText("  "+ DateUtil.parseToString(info.getTakeeffect()*1000L,"yyyy-MM-dd")+"至"+DateUtil.parseToString(info.getEffecttime()*1000L,"yyyy-MM-dd"));
            return v ;
        }

        class ViewHolder {
             TextView tv_money ;
             TextView tv_title ;
             TextView tv_tip1;
             TextView tv_tip2 ;
             TextView tv_tip3 ;
        }
    }
}
