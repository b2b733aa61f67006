/*
 * Lets the user rate and comment on each service item of an order passed in the "order" intent
 * extra, then submits all comments in one request. setupView builds one row entry per item holding
 * its name, and the adapter shows those rows followed by a single submit-button row. The button
 * reads ratings and text back from the list's child views, because nothing typed is stored in
 * data. If every comment is filled it calls eval; if the order has no items it calls cancleOrder
 * instead. Both requests close the screen on success and otherwise show a toast keyed by the
 * status code.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.ScSrpb;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.MyListView;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 评价界面
 */
public class EvaluateActivity extends BasicActivity implements View.OnClickListener {

    int fl = 0;
    private MyListView lv;
    List<ScSrpb> data = new ArrayList<>();
    List<String> num = new ArrayList<>();
    DialogLoading loading;

    private Op.sc_order_info order;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // setupView reads this order right away, so the screen needs the extra to be present.
        order = (Op.sc_order_info) getIntent().getSerializableExtra("order");
        setupView();
    }

    private void setupView() {
        loading = new DialogLoading(context);
        tvTitle = (TextView) findViewById(R.id.top_view_text);
        tvTitle.setText("评价");

        // One entry per service item, in order, so row i shows item i.
        for (int i = 0; i < order.getSrPdList().size(); i++) {
            ScSrpb sc = new ScSrpb();
            sc.setName(order.getSrPdList().get(i).getSrInfo().getName());
            sc.setNum(5);
            data.add(sc);
        }

        lv = (MyListView) findViewById(R.id.listview);
        lv.setAdapter(new EvaluateAdapter());

    }

    @Override
    public void onClick(View v) {

    }

    private class EvaluateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra row at the end holds the submit button. With two items the count is 3:
            // positions 0 and 1 are items and 2 is the button.
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            // The item count equals data.size(), so only the last position gets type 1.
            if (order.getSrPdList().size() == position) {
                type = 1;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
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
            // Exactly one holder is set on each call, matching the type; recycled views keep the
            // holder of their own layout because the view type count is 2.
            int type = getItemViewType(position);
            ViewHolder holder = null;
            ViewHolder holder1 = null;
            if (convertView == null) {
                switch (type) {
                    case 0:

                        convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_activity_evaluate_item, null);
                        holder = new ViewHolder();
                        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.rb = (RatingBar) convertView.findViewById(R.id.ratingBar1);
                        holder.etContent = (EditText) convertView.findViewById(R.id.et_content);
                        convertView.setTag(holder);
                        break;

                    case 1:
                        convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_activity_evaluate_item_sure, null);
                        holder1 = new ViewHolder();
                        holder1.btnSure = (Button) convertView.findViewById(R.id.btn_ok);
                        convertView.setTag(holder1);
                        break;

                }

            } else {
                switch (type) {
                    case 0:

                        holder = (ViewHolder) convertView.getTag();
                        break;

                    case 1:

                        holder1 = (ViewHolder) convertView.getTag();
                        break;

                }

            }

            switch (type) {
                case 0:
                    // Only the title is bound. Rating and text live in the row views themselves
                    // and are read back at submit time.
                    holder.tvTitle.setText(data.get(position).getName());
                    break;
                case 1:
                    // A new listener is attached each time the button row is drawn and replaces
                    // the previous one, so one submit handler is active at a time.
                    holder1.btnSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> listCon = new ArrayList<>();
                            ArrayList<Integer> listNum = new ArrayList<>();
                            boolean flag = true;
                            // Walks the list's current child views except the last, which is the
                            // button row. With three item rows plus the button, children 0 to 2
                            // are read. Only rows that exist as child views are collected.
                            for (int i = 0; i < lv.getChildCount() - 1; i++) {
                                LinearLayout layout = (LinearLayout) lv.getChildAt(i);
                                EditText et = (EditText) layout.findViewById(R.id.et_content);
                                RatingBar rb = (RatingBar) layout.findViewById(R.id.ratingBar1);
                                String con = et.getText().toString();
                                // The float rating is truncated, so 3.5 becomes 3.
                                int num = (int) rb.getRating();
                                listCon.add(con);
                                listNum.add(num);
                                if (!CheckUtil.isNull(con)) {

                                } else {
                                    // One empty comment aborts the whole submit: the partial lists
                                    // are cleared and flag blocks eval.
                                    showTip("评论内容不能为空");
                                    listCon.clear();
                                    listNum.clear();
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag && data.size() > 0) {
                                eval(listCon, listNum);
                            }
                            // With no items the loop reads nothing and there is nothing to rate,
                            // so the button cancels the order instead, with a fixed message.
                            if (data.size() == 0) {
                                cancleOrder("未知");
                            }

                        }
                    });
                    break;
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView tvTitle;
            private RatingBar rb;
            private EditText etContent;

            private Button btnSure;
        }
    }

    /**
     * Sends all comments as one cs_cmtcommentmutil request to the PDT endpoint, with comment type
     * 0. The two lists must be the same length and in row order.
     */
    public void eval(ArrayList<String> listCon, ArrayList<Integer> listNum) {
        Op.cs_cmtcommentmutil.Builder op = Op.cs_cmtcommentmutil.newBuilder();

        // This local builder shadows the data field. Order id, user, service id and timestamp are
        // set once and shared by every comment.
        Data.comment_info.Builder data = Data.comment_info.newBuilder();
        data.setId(order.getOdif().getId());
        data.setUid(Preference.instance(context).getString("UID"));
        data.setSid(order.getStif().getId());
        data.setDetime(DateUtil.getTimeStampNow());

        for (int i = 0; i < listCon.size(); i++) {
            data.setScore(listNum.get(i));
            data.setComment(listCon.get(i));
            // Adding a builder stores a built snapshot of it, so setting score and comment on the
            // next pass leaves the entries already added unchanged.
            op.addCmt(data);
        }
        op.setCmtype(0);
        op.setOid(order.getOdif().getId());

        loading.show("提交中");
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.PDT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.MORECMT, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                if (probuf.getObj() instanceof Op.sc_code) {
                    loading.dismiss();
                    Op.sc_code acode = (Op.sc_code) probuf.getObj();
                    if (acode.getReturncode().getReturncode() == 1) {
                        showTip("评论成功");

                        // Closes the screen only after the server reports code 1.
                        finish();
                    } else {
                        probuf.status = acode.getReturncode().getReturncode();
                        err(probuf);
                    }

                } else {
                    loading.dismiss();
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
     * Cancels the order, copying its id, type, date and from-user id from the order info, and
     * sends the given message with it.
     */
    public void cancleOrder(String message) {
        Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
        op.setUid(Preference.instance(context).getString("UID"));
        op.setId(order.getOdif().getId());
        op.setOptype(order.getOdif().getOtype());
        op.setOrderdate(order.getOdif().getOrderdate());
        op.setFromuid(order.getOdif().getFid());
        op.setMsg(message);
        loading.show("取消订单");
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CANCLEORDER, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                if (probuf.getObj() instanceof Op.sc_code) {
                    loading.dismiss();
                    Op.sc_code acode = (Op.sc_code) probuf.getObj();
                    if (acode.getReturncode().getReturncode() == 1) {
                        showTip("取消成功");
                        // Hands result code 300 back to the starting activity before closing.
                        setResult(300);
                        finish();
                    } else {
                        probuf.status = acode.getReturncode().getReturncode();
                        err(probuf);
                    }
                } else {
                    // Here err is what dismisses the loading dialog.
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
}
