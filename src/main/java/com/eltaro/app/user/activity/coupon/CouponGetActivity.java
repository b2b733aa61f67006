/*
 * Shows the user's courtesy cards in a pull-to-refresh list and lets the user activate a new card
 * by typing its number. Loading posts the user's UID with the GETWATSCARD prefix and replaces the
 * whole list with the reply. Activation posts the UID and the parsed number with the ACTCARD
 * prefix, and on a return code of 1 it reloads the list. The activity and its adapter share the
 * list field, and the adapter's constructor creates it, so the adapter must exist before the first
 * load reads list.size(). A loading dialog covers only the activation request, while the refresh
 * layout's finish call ends each load.
 */
package com.eltaro.app.user.activity.coupon;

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
import android.widget.Button;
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

/**
 * 优惠券激活页面
 *
 */
public class CouponGetActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PLayout.OnRefreshListener {

    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;

    @ViewInject(id = R.id.content_view)
    private PListView listView;

    @ViewInject(id = R.id.refresh_view)
    private PLayout ptrl;

    @ViewInject(id = R.id.et_couponno)
    private EditText et_couponno;

    @ViewInject(id = R.id.rl_couponno)
    private RelativeLayout rl_couponno;

    @ViewInject(id = R.id.btn_couponno)
    private Button btn_couponno;

    /**
     * Built in initActivity; its constructor creates the shared list, so it must be built before
     * any load runs.
     */
    TechnicianAdapter adapter;

    @ViewInject(id = R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Shown only while an activation request is in flight, and dismissed in both callback paths.
     */
    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponget);
        loading = new DialogLoading(context);
        initActivity();
    }

    public void initActivity() {
        top_view_text.setText("券包");
        rl_couponno.setOnClickListener(this);
        // The adapter is created here, before onRefresh at the end of this method, because
        // getWallets reads list.size() on entry and the constructor is what creates list.
        adapter = new TechnicianAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(tv_empty);
        ptrl.setOnRefreshListener(this);
        // Only afterTextChanged acts: an empty field shows the plain icon and makes the row
        // unclickable, and any text shows the selected icon and makes it clickable.
        TextWatcher tw_TextChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btn_couponno.setBackgroundResource(R.drawable.qb_gx_icon);
                    rl_couponno.setClickable(false);
                } else {
                    btn_couponno.setBackgroundResource(R.drawable.qb_gx_icon_xz);
                    rl_couponno.setClickable(true);
                }
            }
        };
        et_couponno.addTextChangedListener(tw_TextChanged);
        // Starts the first load as soon as the views are wired.
        onRefresh(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_couponno:
                // onClick repeats the emptiness check, so a tap while the trimmed text is blank
                // shows the prompt instead of sending a request.
                String content = et_couponno.getText().toString().trim();
                if (CheckUtil.isNull(content)) {
                    showTip("请输入优惠券序列号");
                } else {
                    actaction(content);
                }
                break;
            // Runs when a view with id btn_reload reports to this listener, and repeats the same
            // load as a pull-to-refresh.
            case R.id.btn_reload:
                onRefresh(null);
                break;
        }
    }

    /**
     * Shared by the activity and the adapter: the adapter's constructor creates it, and updateView
     * points it at the list from the latest server reply.
     */
    List<Data.courtesy_card_info> list;

    /**
     * List adapter with a single row type, binding each courtesy card to the item_coupon layout.
     */
    class TechnicianAdapter extends BaseAdapter {
        final int VIEW_TYPE_COUNT = 1;
        final int VIEW_TYPE_1 = 0;

        Context context;
        ContentResolver resolver;

        public TechnicianAdapter(Context context) {
            this.context = context;
            this.resolver = context.getContentResolver();
            list = new ArrayList<>();
        }

        // 返回当前索引对应类型
        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_1;
        }

        // 总共几个类型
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
            // Every row reports id 0, so row ids can't tell items apart.
            return 0;
        }

        /**
         * Swaps the backing list for the one passed in and redraws, so each load replaces the rows
         * rather than appending to them.
         */
        public void updateView(List<Data.courtesy_card_info> newList) {
            list = newList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            if (null == convertView) {
                switch (type) {
                    case VIEW_TYPE_1:
                        // A row layout is inflated only when no recycled view is offered;
                        // otherwise the holder stored in the tag is reused.
                        convertView = LayoutInflater.from(context)
                                .inflate(
                                        R.layout.item_coupon,
                                        null);
                        viewHolder = new ViewHolder();
                        viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                        viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        viewHolder.tv_tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
                        viewHolder.tv_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
                        viewHolder.tv_tip3 = (TextView) convertView.findViewById(R.id.tv_tip3);
                        convertView.setTag(viewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case VIEW_TYPE_1:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case VIEW_TYPE_1:
                    Data.courtesy_card_info info = (Data.courtesy_card_info) getItem(position);
                    // The pattern "0" prints no decimals, so a fractional amount is rounded, e.g.
                    // 19.6 shows as 20.
                    DecimalFormat df = new DecimalFormat("0");
                    String p = df.format(info.getAmount());
                    viewHolder.tv_money.setText(p);
                    // Both timestamps are multiplied by 1000L to turn seconds into milliseconds;
                    // the long literal keeps values such as 3,000,000 from overflowing int
                    // (3,000,000,000 > 2,147,483,647).
                    viewHolder.tv_tip3.setText("  " + DateUtil.parseToString(info.getTakeeffect() * 1000L, "yyyy-MM-dd") + "至" + DateUtil.parseToString(info.getEffecttime() * 1000L, "yyyy-MM-dd"));
                    break;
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
     * Activates one card: it builds a get_action from the stored UID and the number typed by the
     * user, then posts it with the ACTCARD prefix while the loading dialog shows.
     */
    private void actaction(String code) {
        Op.get_action.Builder op = Op.get_action.newBuilder();
        op.setUid(Preference.instance(context).getString("UID"));
        // The code must be digits that fit in a long; any other text gets the prompt and no
        // request is sent.
        try {
            op.setId(Long.parseLong(code));
        } catch (NumberFormatException e) {
            showTip("请输入优惠券序列号");
            return;
        }
        loading.show("激活中");
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.ACTCARD, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                loading.dismiss();
                // A reply of type sc_code with return code 1 reloads the list; any other code, or
                // any other reply type, ends in err.
                if (probuf.getObj() instanceof Op.sc_code) {
                    Op.sc_code acode = (Op.sc_code) probuf.getObj();
                    if (acode.getReturncode().getReturncode() == 1) {
                        onRefresh(null);
                    } else {
                        // The server's code is copied into status so that the toast shown by err
                        // is chosen by that code; for a non-sc_code reply the existing status is
                        // used instead.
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
     * Reloads all cards for the stored UID; before the request the empty view gets code 3 if the
     * list is empty and code 0 otherwise.
     */
    public void getWallets() {
        if (list.size() <= 0) {
            showEmptyView(3, null, CouponGetActivity.this);
        } else {
            showEmptyView(0, null, CouponGetActivity.this);
        }
        Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
        op.setId(Preference.instance(context).getString("UID"));
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETWATSCARD, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                // refreshFinish gets 0 on a valid reply and 1 in err, so the refresh layout ends
                // with a different argument for success and failure.
                ptrl.refreshFinish(0);
                if (probuf.getObj() instanceof Op.sc_walletsscard) {
                    Op.sc_walletsscard info = (Op.sc_walletsscard) probuf.getObj();
                    List<Data.courtesy_card_info> templist = info.getListList();
                    adapter.updateView(templist);
                    // This checks the list that updateView just installed, so an empty reply gets
                    // code 2, while a failure with no rows gets code 1 in err.
                    if (list.size() <= 0) {
                        showEmptyView(2, null, CouponGetActivity.this);
                    } else {
                        showEmptyView(0, null, CouponGetActivity.this);
                    }
                } else {
                    err(probuf);
                }
            }

            @Override
            public void err(ProBuf proBuf) {
                ptrl.refreshFinish(1);
                if (list.size() <= 0) {
                    showEmptyView(1, null, CouponGetActivity.this);
                } else {
                    showEmptyView(0, null, CouponGetActivity.this);
                }
            }
        });
    }

    @Override
    public void onRefresh(PLayout pullToRefreshLayout) {
        getWallets();
    }

    /**
     * The request has no paging, so load-more fetches and replaces the same full list as a
     * refresh.
     */
    @Override
    public void onLoadMore(PLayout pullToRefreshLayout) {
        getWallets();
    }

}
