/*
 * Cancels an order. The order id comes from the launching intent. The order is fetched over HTTP,
 * and the user picks one of three preset reasons or types one. After a confirm dialog, a cancel
 * request built from the fetched order is posted. The three check boxes act as a single choice
 * through onCheckedChanged. scOrderinfo is set only by getorder's callback, so confirming before
 * that response arrives reaches cancleOrder with null info and shows an error toast. When the
 * intent carries no id, setup and the fetch are both skipped.
 */
package com.eltaro.app.user.activity.chargeback;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.AlertDialog;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

public class ChargebackActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(id = R.id.et_comtent)
    private EditText et_comtent;
    @ViewInject(id = R.id.tv_tip1)
    private TextView tv_tip1;
    @ViewInject(id = R.id.tv_tip2)
    private TextView tv_tip2;
    @ViewInject(id = R.id.tv_tip3)
    private TextView tv_tip3;
    @ViewInject(id = R.id.ll_a)
    private LinearLayout ll_a;
    @ViewInject(id = R.id.ll_b)
    private LinearLayout ll_b;
    @ViewInject(id = R.id.ll_c)
    private LinearLayout ll_c;
    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;
    @ViewInject(id = R.id.radioa)
    private CheckBox radioa;
    @ViewInject(id = R.id.radiob)
    private CheckBox radiob;
    @ViewInject(id = R.id.radioc)
    private CheckBox radioc;
    List<CheckBox> lc = new ArrayList<>();
    String[] lcStr;
    private DialogLoading loading;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_chargeback);
        // -1 is the default when the extra is absent, and the check below treats it as no order.
        orderid = getIntent().getLongExtra("ORDER", -1);
        if (orderid != -1) {
            loading = new DialogLoading(context);
            initActivity();
            getorder(orderid);
        }
    }

    public void initActivity() {
        // The array needs at least three entries; indices 0 to 2 map to boxes a to c.
        lcStr = getResources().getStringArray(R.array.cancle_order_cause);
        tv_tip1.setText(lcStr[0]);
        tv_tip2.setText(lcStr[1]);
        tv_tip3.setText(lcStr[2]);
        top_view_text.setText("取消订单");
        radioa.setOnCheckedChangeListener(this);
        radiob.setOnCheckedChangeListener(this);
        radioc.setOnCheckedChangeListener(this);
        // The order added here matches the lcStr indices that ok reads by position.
        lc.add(radioa);
        lc.add(radiob);
        lc.add(radioc);
    }

    public void cancleOrder(Op.sc_orderinfo info, List<CheckBox> lc, String msg1) {
        if (orderid == null || info == null) {
            // The fixed code -20001 is handed to ToastTool for the message when there is no order
            // id or no fetched order.
            ToastTool.showToast(-20001, context);
        } else {
            Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
            op.setUid(Preference.instance(context).getString("UID"));
            // Id, type, date and from-uid are copied from the fetched order, so the request
            // reflects the server's data rather than local input.
            op.setId(info.getOinfo().getId());
            op.setOptype(info.getOinfo().getOtype());
            op.setOrderdate(info.getOinfo().getOrderdate());
            op.setFromuid(info.getOinfo().getFid());
            op.setMsg(msg1);
            loading.show( "取消订单");
            byte[] result = op.build().toByteArray();
            // The body is the request code bytes joined with the serialized message.
            HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CANCLEORDER, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf probuf) {
                    if (probuf.getObj() instanceof Op.sc_code) {
                        loading.dismiss();
                        Op.sc_code acode = (Op.sc_code) probuf.getObj();
                        // A return code of 1 means success. Any other code is copied into status
                        // so err shows the matching toast.
                        if (acode.getReturncode().getReturncode() == 1) {
                            showTip("取消成功");
                            finish();
                        } else {
                            probuf.status = acode.getReturncode().getReturncode();
                            err(probuf);
                        }
                    } else {
                        // A reply of any other type is treated as an error with its own status.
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
    public void cancle(View v) {
        finish();
    }

    /**
     * Boxed Long set to -1 here and overwritten in onCreate before any other use.
     */
    Long orderid = (long) -1;
    Op.sc_orderinfo scOrderinfo = null;

    public void ok(View v) {
        StringBuffer msg = new StringBuffer();
        // A position outside 0 to lc.size()-1 falls to the branch that needs typed text.
        int tempposition = CUtil.getCheckBoxPosition(lc);
        final String content = et_comtent.getText().toString().trim();
        // Index 2, the third reason, never adds its preset text. For example, with box a checked
        // and "late" typed, msg is lcStr[0] followed by "late". With box c checked and an empty
        // field, the tip shows and nothing is sent.
        if (tempposition > -1 && tempposition < lc.size() && tempposition != 2) {
            msg.append(lcStr[tempposition]);
        } else {
            if (CheckUtil.isNull(content)) {
                showTip("请选择或输入取消原因");
                return;
            }
        }
        // Typed text is appended whether or not a preset reason was used.
        msg.append(content);
        final AlertDialog ad=new AlertDialog(context,"你真的确定要取消当前订单嘛？");
        ad.setCallBack(new AlertDialog.CallBack() {
            @Override
            public void cancel() {
                ad.dismiss();
            }

            @Override
            public void callBack() {
                // Reads scOrderinfo when the dialog is confirmed, so a fetch that finished after
                // ok was tapped is still used.
                cancleOrder(scOrderinfo, lc, msg.toString());
            }
        });
        ad.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to a box becoming checked, so unchecks done inside updataCheckBox do not
        // start another round.
        if (isChecked) {
            int c =buttonView.getId();
            CUtil.updataCheckBox(lc,c);
        }
    }

    public void getorder(long orderid) {
        Op.get_action.Builder op = Op.get_action.newBuilder();
        op.setId(orderid);
        byte[] result = op.build().toByteArray();
        loading.show("获取订单信息");
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDER, result), new HttpUtil.CallBack() {
            @Override
            public void callback(ProBuf probuf) {
                loading.dismiss();
                if (probuf.getObj() instanceof Op.sc_orderinfo) {
                    scOrderinfo = (Op.sc_orderinfo) probuf.getObj();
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
     * Row click handlers check their box, which then goes through onCheckedChanged like a direct
     * tap.
     */
    public void selector_a(View v) {
        radioa.setChecked(true);
    }

    public void selector_b(View v) {
        radiob.setChecked(true);
    }

    public void selector_c(View v) {
        radioc.setChecked(true);
    }
}
