/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and lets the user activate a new
 * coupon by typing its serial number. A first load, every refresh or load-more gesture, the reload
 * button and a successful activation all call getWallets. It posts the stored UID to the server
 * and hands the returned card list to the adapter. The activity and its adapter share the outer
 * list field: the adapter's constructor and updateView replace it, and every adapter method reads
 * it. Activation parses the typed number and posts it, and any failure ends in a toast chosen by
 * the returned status code.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class CouponGetActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PLayout.OnRefreshListener {

    @ViewInject(id = R.id.btn_couponno)
    private TextView btn_couponno;

    @ViewInject(id = R.id.et_couponno)
    private EditText et_couponno;

    @ViewInject(id = R.id.rl_couponno)
    private RelativeLayout rl_couponno;

    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;

    /**
     * Pull-to-refresh container. Its refresh and load-more callbacks land in onRefresh and
     * onLoadMore, and getWallets reports the end of each load back to it through refreshFinish.
     */
    @ViewInject(id = R.id.refresh_view)
    private PLayout ptrl;
    @ViewInject(id = R.id.content_view)
    private PListView listView;

    /**
     * Modal progress shown only while an activation request is in flight; both activation
     * callbacks dismiss it.
     */
    private DialogLoading loading;

    TechnicianAdapter adapter;
    /**
     * Row data read by the adapter. The adapter constructor swaps in a fresh empty list and
     * updateView swaps in the server's list, so this first instance is replaced before the list
     * view reads it.
     */
    List<Data.courtesy_card_info> list=new ArrayList<Data.courtesy_card_info>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_couponget);
        loading = new DialogLoading(context);
        initActivity();
    }

    /**
     * Wires the listeners, then calls onRefresh(null) at once so the first load starts without a
     * pull gesture; the null is harmless because onRefresh ignores its argument.
     */
    public void initActivity() {
        top_view_text.setText("券包");
        // setOnClickListener also makes the row clickable, so until the first edit it accepts taps
        // even with an empty field; onClick checks the text again for that reason.
        rl_couponno.setOnClickListener(this);
        adapter = new TechnicianAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(tv_empty);
        ptrl.setOnRefreshListener(this);
        /**--设置文字改变监听--*/
        TextWatcher tw_TextChanged=new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the activate row only while the field holds at least one character.
                // Whitespace counts here, so two spaces enable it, but onClick trims them away and
                // shows a tip instead of sending.
                if(TextUtils.isEmpty(s)){
                    rl_couponno.setClickable(false);
                }else{
                    rl_couponno.setClickable(true);
                }
            }
        };
        et_couponno.addTextChangedListener(tw_TextChanged);
        onRefresh(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_couponno:
                String content = et_couponno.getText().toString().trim();
                // Only non-empty trimmed text reaches actaction, which still has to parse it as a
                // number.
                if (CheckUtil.isNull(content)) {
                    showTip("请输入优惠券序列号");
                } else {
                    actaction(content);
                }
                break;
            // Reload runs the same full fetch that a pull gesture triggers.
            case R.id.btn_reload:
                onRefresh(null);
                break;
        }
    }

    /**
     * Fetches the whole coupon list for the stored UID, with the order id set to 1. The payload is
     * the serialized request prefixed with the request code by byteMerger and posted to the
     * SERVANT endpoint.
     */
    public void getWallets() {
        Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
        op.setId(Preference.instance(context).getString("UID"));
        op.setOrderid(1);
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWATSCARD, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                // Ends the refresh animation before looking at the reply, so the gesture finishes
                // even when the reply is not the expected type.
                ptrl.refreshFinish(0);
                if (probuf.getObj() instanceof Op.sc_walletsscard) {
                    Op.sc_walletsscard info = (Op.sc_walletsscard) probuf.getObj();
                    List<Data.courtesy_card_info> templist = info.getListList();
                    // The server list replaces the adapter's data as a whole. There is no paging,
                    // so load-more also refetches everything.
                    adapter.updateView(templist);
                } else {
                    err(probuf);
                }

            }

            @Override
            public void err(ProBuf proBuf) {
                // Only the pull layout learns of the failure; no toast is shown when the list
                // fails to load.
                ptrl.refreshFinish(1);
            }

        });
    }

    /**
     * Activates one coupon by serial number. Parsing happens before the loading dialog appears, so
     * an entry such as "12a", or one above Long.MAX_VALUE, only shows the tip and sends nothing.
     */
    private void actaction(String couponno) {
        Op.get_action.Builder op = Op.get_action.newBuilder();
        op.setUid(Preference.instance(context).getString("UID"));
        long id;
        try {
            id = Long.parseLong(couponno);
        } catch (NumberFormatException e) {
            showTip("请输入优惠券序列号");
            return;
        }
        op.setId(id);
        loading.show("激活中");
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.ACTCARD, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                loading.dismiss();
                if (probuf.getObj() instanceof Op.sc_code) {
                    Op.sc_code acode = (Op.sc_code) probuf.getObj();
                    // Return code 1 means the coupon was activated; the list is then reloaded so
                    // the new coupon shows up.
                    if (acode.getReturncode().getReturncode() == 1) {
                        onRefresh(null);
                    } else {
                        // Copies the server's code into status so that err can pick the toast text
                        // keyed by that code.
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
            }

        });
    }

    /**
     * 券列表适配器，已使用状态(3)的券用另一种布局
     */
    class TechnicianAdapter extends BaseAdapter {

        Context context;
        ContentResolver resolver;
         /**
          * Two row layouts: type 0 inflates new_item_coupons and type 1 inflates
          * new_item_coupons2. The count must match the distinct values getItemViewType returns, so
          * that ListView recycles a row only into a slot with the same layout.
          */
         final int VIEW_TYPE_COUNT=2;
         final int VIEW_TYPE_1=0;
         final  int VIEW_TYPE_2=1;
        @Override
        public int getItemViewType(int position) {

            // State 3 selects the second layout; any other state, including unknown values, falls
            // back to the first.
            if (list.get(position).getState()==3){
                return VIEW_TYPE_2;
            }
            return VIEW_TYPE_1;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        public TechnicianAdapter(Context context) {
            this.context = context;
            resolver = context.getContentResolver();
            // Resets the shared outer list, so the activity and the adapter both read one
            // reference from here on.
            list = new ArrayList<Data.courtesy_card_info>();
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


        /**
         * Replaces the shared list by reference and asks the list view to redraw its visible rows.
         */
        public void updateView(List<Data.courtesy_card_info> newList) {
            list = newList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            ViewHolder viewHolder2 = null;
            // The type is computed once and drives both inflation and binding, so exactly one of
            // viewHolder and viewHolder2 is non-null below.
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == VIEW_TYPE_1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_item_coupons, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
                    viewHolder.tv_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
                    viewHolder.tv_tip3 = (TextView) convertView.findViewById(R.id.tv_tip3);
                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(viewHolder);
                } else if(type == VIEW_TYPE_2){
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_item_coupons2, null);
                    viewHolder2 = new ViewHolder();
                    viewHolder2.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                    viewHolder2.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder2.tv_tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
                    viewHolder2.tv_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
                    viewHolder2.tv_tip3 = (TextView) convertView.findViewById(R.id.tv_tip3);
                    viewHolder2.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(viewHolder2);
                }

            } else {
                // A recycled view carries the holder of its own layout, because ListView hands
                // back only a view of the same type.
                if (type==VIEW_TYPE_1){
                    viewHolder = (ViewHolder) convertView.getTag();
                }else if (type==VIEW_TYPE_2){
                    viewHolder2 = (ViewHolder) convertView.getTag();
                }

            }
            Data.courtesy_card_info info = (Data.courtesy_card_info) getItem(position);
            // Pattern "0" prints no decimals. A fractional amount is rounded half-even, so 12.5
            // shows as 12 and 13.5 as 14.
            DecimalFormat df = new DecimalFormat("0");
            String money = df.format(info.getAmount());
            if (type == VIEW_TYPE_1) {
                viewHolder.tv_money.setText(money);
                // Effect times are multiplied by 1000L before DateUtil formats them, in long
                // arithmetic so the product does not overflow an int. For example, 2000000000
                // becomes 2000000000000. The text is the start date, a separator, then the end
                // date.
                viewHolder.tv_tip3.setText("  "+DateUtil.parseToString(info.getTakeeffect() * 1000L, "yyyy-MM-dd") + "至" + DateUtil.parseToString(info.getEffecttime() * 1000L, "yyyy-MM-dd"));
                viewHolder.tv_title.setText(""+info.getCdesc());

            }else if (type==VIEW_TYPE_2){
                viewHolder2.tv_money.setText(money);
                viewHolder2.tv_tip3.setText("  "+DateUtil.parseToString(info.getTakeeffect() * 1000L, "yyyy-MM-dd") + "至" + DateUtil.parseToString(info.getEffecttime() * 1000L, "yyyy-MM-dd"));
                viewHolder2.tv_title.setText(""+info.getCdesc());
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_money;
            TextView tv_title;
            TextView tv_tip1;
            TextView tv_tip2;
            TextView tv_tip3;
        }

    }

    /**
     * Ignores the layout argument, which lets initActivity and the reload button pass null.
     */
    @Override
    public void onRefresh(PLayout pullToRefreshLayout) {
        getWallets();
    }

    /**
     * Load-more runs the same full reload as a refresh.
     */
    @Override
    public void onLoadMore(PLayout pullToRefreshLayout) {
        getWallets();
    }
}
