/*
 * A chat screen between the user and the technician of one order. The screen's views and listeners
 * are only set up once the order has loaded: onCreate reads orderid and requests the order, and
 * the reply is stored in info before setupView runs. Messages live in the local store through
 * MsgDao, keyed by order id. sendText saves a new message with status 5 and hands it to
 * MsgService, while broadcasts on MAIN reload the list and mark the order's messages read. The
 * inner adapter reloads the whole list from MsgDao on each update. It draws the user's own
 * messages in a right-hand layout with send-status icons, and other messages in a left-hand
 * layout.
 */
package com.eltaro.app.user.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.activity.msg.dto.ChatMsg;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.MsgService;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import msg.protobuf.data.Op;

/**
 * 新的聊天
 */
public class ContactTechnicainActivity extends BasicActivity implements View.OnClickListener {

    @ViewInject(id = R.id.et_content)
    private EditText et_content;

    @ViewInject(id = R.id.btn_send)
    private Button btn_send;

    @ViewInject(id = R.id.top_view_text)
    private TextView tvTitle;

    @ViewInject(id = R.id.lv_contain)
    private ListView lv;

    /**
     * Created only in setupView after the order loads; it stays null until then.
     */
    ContactTechnicainAdapter adapter;

    /**
     * Replaced as a whole by each adapter update and not changed in place. It starts empty.
     */
    List<ChatMsg> list=new ArrayList<ChatMsg>();

    @ViewInject(id = R.id.iv_logo)
    private CircleImageView iv_logo;

    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;

    @ViewInject(id = R.id.bt_phone)
    private Button bt_phone;

    @ViewInject(id = R.id.tv_order_number)
    private TextView tv_order_number;

    @ViewInject(id = R.id.top_view_next)
    private TextView tvDetails;

    /**
     * The loaded order; it stays null until a GETORDER reply of type sc_orderinfo arrives.
     */
    Op.sc_orderinfo info;

    /**
     * Bound to the same view id as bt_phone, so both fields refer to one button.
     */
    @ViewInject(id = R.id.bt_phone)
    private Button btnContact;

    @ViewInject(id = R.id.bt_phone_server)
    private Button btnServer;


    /**
     * Current user's id, read once. The adapter compares it with each message's sid to choose the
     * row side.
     */
    String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_msg);
        tvTitle.setText("联系TA");

        uid = Preference.instance(context).getString("UID");

        // Defaults to 0 when the intent carries no orderid.
        orderid = getIntent().getLongExtra("orderid", 0);

        // info is still null here, so this call does nothing. The real setup happens when
        // loadorder's reply calls setupView again.
        setupView();
        loadorder(orderid);
        // Registered here and unregistered in onDestroy.
        registerMainUpdate();
    }

    /**
     * 发送纯文本
     */
    public void sendText() {
        String text = et_content.getText().toString();
        if (CheckUtil.isNull(text)) {
            showTip("消息内容不能为空");
            return;
        } else {
            // The send button only gets its listener once info is set, so the adapter used below
            // exists whenever this check passes.
            if (info == null) {
                showTip("网络连接失败");
                return;
            }
            ChatMsg chatMsg = new ChatMsg();
            // sid is the current user and uid is the technician. A row is drawn on the right when
            // sid matches the stored UID.
            chatMsg.msgtype = 1;
            chatMsg.sid = Preference.instance(context).getString("UID");
            chatMsg.uid = info.getSvinfo().getSrinfo().getId();
            chatMsg.orderId = info.getOinfo().getId();
            chatMsg.msgContent = text;
            // Stored in seconds; the adapter passes it to DateUtil.getGreetingTime as is.
            chatMsg.messageTime = System.currentTimeMillis() / 1000;
            chatMsg.customerName = info.getSvinfo().getSrinfo().getName();
            chatMsg.avatar = info.getSvinfo().getSrinfo().getAvatar();
            chatMsg.startHour = info.getOinfo().getShours();
            chatMsg.endHour = info.getOinfo().getDuration();
            chatMsg.ordertime = info.getOinfo().getOrderdate();
            // Status 5 makes the adapter show the sending spinner on this row.
            chatMsg.hasSent = 5;
            // A random id that lets each outgoing message be told apart before the server assigns
            // anything.
            chatMsg.tmpid = UUID.randomUUID().toString();
            // The message is saved before the list is refreshed, so the new row appears at once
            // with its spinner.
            new MsgDao().addChatMsg(context, chatMsg);
            adapter.update();
            Message msg1 = new Message();
            // The message is handed to MsgService's handler with what 4374 and the ChatMsg as obj.
            msg1.what = 4374;
            msg1.obj = chatMsg;
            MsgService.getInstance().mHandler.sendMessage(msg1);
            et_content.setText("");
        }
    }

    private void setupView() {
        // Skipped while info is null; runs in full once the order arrives.
        if (info != null) {
            tvDetails.setText("订单详情");
            tvDetails.setVisibility(View.VISIBLE);
            tvDetails.setTextColor(Color.parseColor("#13B7F6"));
            btn_send.setOnClickListener(this);
            btnContact.setOnClickListener(this);
            btnServer.setOnClickListener(this);
            tvDetails.setOnClickListener(this);

            tvDetails.setVisibility(View.GONE);
            tv_order_number.setText("订单号码：" + info.getOinfo().getId());


            // Uses the avatar URL when it is not empty. Otherwise gender 1 selects the male
            // default image, and any other value selects the generic one.
            String avtarStr = info.getSvinfo().getSrinfo().getAvatar();
            if (!CheckUtil.isNull(avtarStr)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(avtarStr, iv_logo);
            } else {
                if (info.getSvinfo().getSrinfo().getGender() == 1) {
                    iv_logo.setImageResource(R.drawable.avg_male);
                } else {
                    iv_logo.setImageResource(R.drawable.avg);
                }
            }
            tv_name.setText("" + info.getSvinfo().getSrinfo().getName());
            bt_phone.setOnClickListener(this);
            // The adapter's first update loads the stored messages for orderid. The messages are
            // then marked read, since they are now on screen.
            adapter = new ContactTechnicainAdapter();
            lv.setAdapter(adapter);
            adapter.update();
            new MsgDao().updatechatmsghasread(context, orderid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendText();
                break;
            case R.id.bt_phone:
                if (info != null) {
                    // The technician's phone is captured when the button is clicked, and only if
                    // the order has loaded.
                    final String mobile = info.getSvinfo().getSrinfo().getPhone();
                    Dialog dialog = DialogTools.createDialog(ContactTechnicainActivity.this,
                            R.layout.dialog_style_one);
                    // The dialog is copied into a final local so both anonymous listeners can
                    // capture and dismiss it.
                    final Dialog finalDialog = dialog;
                    View.OnClickListener okListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call directly, so this dialog is the only
                            // confirmation the user sees.
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + mobile));
                            startActivity(phoneIntent);
                            finalDialog.dismiss();
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finalDialog.dismiss();
                        }
                    };
                    // The question text is set on the dialog's content view before DialogTools
                    // lays out the number and buttons.
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                    tvContent.setText("是否致电当前技师？");
                    DialogTools.DialogStyleOne(ContactTechnicainActivity.this, dialog,
                            mobile + "", okListener, cancelListener);
                }
                break;
            case R.id.bt_phone_server:
                // The service line needs no order data, so this branch works even before info
                // loads.
                final Dialog dialog1 = DialogTools.createDialog(ContactTechnicainActivity.this,
                        R.layout.dialog_style_one);
                View.OnClickListener okListener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + ContantsUtil.SERVICEPHONE));
                        startActivity(phoneIntent);
                        dialog1.dismiss();
                    }
                };

                View.OnClickListener cancelListener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                };
                DialogTools.DialogStyleOne(ContactTechnicainActivity.this, dialog1,
                        ContantsUtil.SERVICEPHONE, okListener1, cancelListener1);
                break;
            case R.id.top_view_next:
                // Opens the order details for the same orderid this chat was started with.
                Intent intent = new Intent(ContactTechnicainActivity.this, OrderDetalilsActivity.class);
                intent.putExtra("orderid", orderid);
                startActivity(intent);
                break;
        }
    }

    /**
     * The order this chat belongs to. It keys the request, the message queries and the read
     * marking.
     */
    long orderid = 0;


    private void loadorder(long orderid) {
        // A get_action carrying only the order id, sent with the GETORDER request code.
        Op.get_action.Builder op = Op.get_action.newBuilder();
        op.setId(orderid);
        byte[] resualt = op.build().toByteArray();
        HttpUtil
                .request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDER, resualt),
                        new HttpUtil.CallBack() {

                            @Override
                            public void callback(ProBuf proBuf) {
                                // Replies of any other type are ignored and leave info null. The
                                // screen then stays without a list, and sendText reports a network
                                // failure.
                                if (proBuf.getObj() instanceof Op.sc_orderinfo) {
                                    Op.sc_orderinfo data = (Op.sc_orderinfo) proBuf.getObj();
                                    info = data;
                                    setupView();
                                }
                            }

                            @Override
                            public void err(ProBuf proBuf) {
                                showTip("网络连接失败");
                            }
                        });
    }

    BroadcastReceiver msgBroadcastReceiver;

    /**
     * 用来更新提示
     */
    public void registerMainUpdate() {
        // Listens for the app-wide MAIN action.
        IntentFilter filter = new IntentFilter("MAIN");
        msgBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // A missing CODE extra reads as 0, which matches neither case.
                int code = intent.getExtras().getInt("CODE");
                switch (code) {
                    case 22018:
                        // 订单信息未加载前列表尚未创建
                        if (adapter != null) {
                            adapter.update();
                        }
                        // Runs even before the order loads, so messages for this order that arrive
                        // early are still marked read.
                        new MsgDao().updatechatmsghasread(context,orderid);
                        break;
                    case 22025:
                        if (adapter != null) {
                            adapter.update();
                        }
                        new MsgDao().updatechatmsghasread(context,orderid);
                        break;
                }
            }
        };
        registerReceiver(msgBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(msgBroadcastReceiver);
    }

    /**
     * Shows the messages of list. Each update replaces list with a fresh query, then scrolls to
     * the last row.
     */
    private class ContactTechnicainAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Case is ignored when comparing. A match gives type 1, drawn on the right with the
            // user's avatar; anything else gives type 0, drawn on the left with the technician's
            // avatar.
            if (list.get(position).sid.equalsIgnoreCase(uid)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two types make ListView recycle views per type. A recycled view therefore always has
            // the holder layout that matches its type.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        public void update() {
            list = new MsgDao().queryChatMsgs(context, orderid, false);

            notifyDataSetChanged();
            // Scrolls to the newest message after each reload.
            lv.setSelection(list.size() - 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            // A new view is inflated only when there is none to recycle. Type 0 fills fewer holder
            // fields, because its layout has no status icon or spinner.
            if (convertView == null) {
                switch (type) {
                    case 0:// 左
                        convertView = LayoutInflater.from(getApplicationContext()).inflate(
                                R.layout.new_contact_item, null);
                        holder = new ViewHolder();
                        holder.ivHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
                        holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                        convertView.setTag(holder);
                        break;
                    case 1:// 右边
                        convertView = LayoutInflater.from(getApplicationContext()).inflate(
                                R.layout.new_contact_item1, null);
                        holder = new ViewHolder();
                        holder.ivHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
                        holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.msg_status = (ImageView) convertView.findViewById(R.id.msg_status);
                        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                        convertView.setTag(holder);
                        break;
                }

            } else {
                switch (type) {
                    case 0:
                        holder = (ViewHolder) convertView.getTag();
                        break;
                    case 1:
                        holder = (ViewHolder) convertView.getTag();
                        break;
                }
            }

            ChatMsg cm = (ChatMsg) getItem(position);
            switch (type) {
                case 0:

                    holder.tvContent.setText("" + cm.msgContent);
                    String avtarStr = null;
                    // Prefers the loaded order's technician avatar. Before the order loads, it
                    // falls back to the avatar saved with the message, then to the default image.
                    if (info != null) {

                        avtarStr = info.getSvinfo().getSrinfo().getAvatar();
                    }else{
                        avtarStr = cm.avatar;
                    }
                    if (!CheckUtil.isNull(avtarStr)) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(avtarStr, holder.ivHead);
                    } else {
                        holder.ivHead.setImageResource(R.drawable.avg);
                    }
                    break;
                case 1:
                    holder.tvContent.setText("" + cm.msgContent);
                    // Status 3 hides both indicators, 4 shows the status icon, and 5 shows the
                    // spinner. Any other value hides both.
                    if (cm.hasSent == 3) {
                        holder.msg_status.setVisibility(View.GONE);
                        holder.pb_sending.setVisibility(View.GONE);
                    } else if (cm.hasSent == 4) {
                        holder.msg_status.setVisibility(View.VISIBLE);
                        holder.pb_sending.setVisibility(View.GONE);
                    } else if (cm.hasSent == 5) {
                        holder.msg_status.setVisibility(View.GONE);
                        holder.pb_sending.setVisibility(View.VISIBLE);
                    } else {
                        holder.msg_status.setVisibility(View.GONE);
                        holder.pb_sending.setVisibility(View.GONE);
                    }
                    // Own rows use the avatar URL saved under the avtar key. When it is empty, the
                    // technician's gender from the order picks the default image.
                    String as = Preference.instance(context).getString("avtar");
                    if (!CheckUtil.isNull(as)) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(as, holder.ivHead);
                    } else {
                        if (info.getSvinfo().getSrinfo().getGender() == 1) {
                            holder.ivHead.setImageResource(R.drawable.avg_male);
                        } else {
                            holder.ivHead.setImageResource(R.drawable.avg);
                        }
                    }
                    break;
            }
            // Both row types show the time, which is why timestamp is filled in both holder
            // layouts.
            holder.timestamp.setText(DateUtil.getGreetingTime(cm.messageTime));
            return convertView;
        }

        /**
         * Type 0 rows leave msg_status and pb_sending null; only the type 1 branch reads them.
         */
        private class ViewHolder {
            private CircleImageView ivHead;
            private TextView tvContent;
            private ImageView msg_status;
            private ProgressBar pb_sending;
            TextView timestamp;
        }
    }


}
