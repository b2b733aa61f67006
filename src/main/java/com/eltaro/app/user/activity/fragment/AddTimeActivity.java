/*
 * Lets the user pick extra service items, with quantities, for an existing order and submit them
 * as a new order. onCreate reads the order from the intent, and setupView turns the cached index
 * response into TbProduct rows in lis. getProduct then fetches the order's servant, keeps only the
 * cached products that servant offers in list, and chains getTime, which posts the servant's
 * available hours to the handler. The plus and minus buttons change the num of the shared
 * TbProduct objects, rebuild product and send message 1 so the handler refreshes the total and the
 * bottom bar. The cart icon opens a popup built from product, and either order button calls
 * overBooking, which sends the selection and opens the payment screen on success.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.TbProduct;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.listview.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Holds all screen state in fields shared by the adapters, the handler and the network callbacks:
 * lis feeds list, list feeds product, and id and info must be set by getProduct before overBooking
 * can build a request.
 */
public class AddTimeActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View line;                  //线
    private RelativeLayout rlMenu;      // 选择类型时，底部的菜单布局
    private TextView tvCon;             //弹窗中已选项数及总价
    private TextView tvPost;
    private TextView tvContent;
    private TextView tvPosts;
    private TextView tvWaste;
    private ImageView ivPicture;
    private ImageView ivShop;
    private PopupWindow pw;
    private PullToRefreshListView lv;
    /**
     * Servant product entries that matched a cached product, added in the same loop and order as
     * list.
     */
    private List<Data.servant_product_info> data = new ArrayList<Data.servant_product_info>();
    /**
     * Product entries of the first servant in the getProduct response, before matching.
     */
    private List<Data.servant_product_info> dat;
    List<Data.tb_products_info> list1;
    /**
     * These are the same TbProduct objects held in lis, not copies, so a num change made through
     * the adapter is seen in both lists.
     */
    List<TbProduct> list = new ArrayList<TbProduct>();    //定义一个全局变量，用于存放从网络响应的数据中每一项数据
    List<TbProduct> lis = new ArrayList<TbProduct>();  //定义一个全局变量，用于存放从本地查表查得的数据
    /**
     * Rebuilt from list after every plus or minus tap and holds exactly the rows whose num is
     * above 0; both the total text and the popup read it.
     */
    List<TbProduct> product = new ArrayList<TbProduct>();     //存放选择的物品
    AddTimeAdapter adapter;
    /**
     * Stays null until getProduct receives at least one servant; onClick refuses to order while it
     * is empty.
     */
    String id;
    List<Op.sc_newproducts> new_list = new ArrayList<Op.sc_newproducts>();      //定义一个全局变量，用于接收本地查表后的响应数据
    DialogLoading loading;//加载圈的定义
    Op.sc_order_info order;
    private LayoutInflater inflater;
    private TextView tvHour;
    private ListView lvPop;
    private TextView tvTitle;
    public View defaultView;
    /**
     * Used by overBooking to turn a selected product id (pdid) into the servant product id the
     * order request expects.
     */
    List<Data.servant_product_info> info;
    /**
     * Created on the thread that builds the activity, so its messages update views there; what 1
     * redraws the selection total and list, what 2 shows the available hours.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (product.size() != 0) {
                        int sum = 0;
                        for (int i = 0; i < product.size(); i++) {
                            float f = product.get(i).getPrice();
                            // The sum is cast to int on every step, so fractions are dropped as it
                            // goes: num 2 at 99.5 gives 199, then num 1 at 0.5 gives 199.5, cut
                            // back to 199.
                            sum = (int) (product.get(i).getNum() * f + sum);
                        }
                        //如果选择了项目
                        tvContent.setText("已选" + product.size() + "项： " + " 总计： ￥" + sum);
                        // The bottom bar and its divider line are shown only while at least one
                        // item has a quantity.
                        rlMenu.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    } else {
                        //否则
                        rlMenu.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                    // Redraws the rows so the minus icon and count visibility match the new
                    // quantities.
                    adapter.notifyDataSetChanged();            //刷新页面
                    break;
                case 2:
                    Bundle b = msg.getData();
                    // Hour total computed in getTime's callback and passed in the message bundle.
                    int hour = b.getInt("hour");
                    tvHour.setText("根据您选择的服务时间，当前可服务时长为" + hour + "小时");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        // The order extra is required; getProduct and overBooking read it without a null check, so
        // starting this screen without it throws a NullPointerException.
        order = (Op.sc_order_info) this.getIntent().getSerializableExtra(
                "order");
        setupView();
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        loading = new DialogLoading(context);
        // One PopupWindow is reused; initPopupWindow gives it a fresh content view each time it
        // opens.
        pw = new PopupWindow();
        tvTitle = (TextView) findViewById(R.id.top_view_text);
        tvTitle.setText("我要加钟");
        line = findViewById(R.id.view);
        rlMenu = (RelativeLayout) findViewById(R.id.rl_bottom);
        tvContent = (TextView) findViewById(R.id.tv_content1);
        ivPicture = (ImageView) findViewById(R.id.iv_shopping_car1);
        tvPost = (TextView) findViewById(R.id.tv_order);
        tvHour = (TextView) findViewById(R.id.tv_content2);
        tvPost.setOnClickListener(this);
        ivPicture.setOnClickListener(this);
        lv = (PullToRefreshListView) findViewById(R.id.listview);
        // Only the pull-from-top gesture is enabled on the list.
        lv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        lv.setOnItemClickListener(this);
        // The adapter is created here but attached only in getProduct, once list has been filled.
        adapter = new AddTimeAdapter();

        //查表
        Op.sc_indexs indexs = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), Op.sc_indexs.class);
        if (indexs != null) {
            new_list = indexs.getNewpdlistList();

            // Guards against adding the cached products twice if this setup runs again.
            if (lis.size() == 0) {
                for (int i = 0; i < new_list.size(); i++) {
                    TbProduct tb = new TbProduct();
                    tb.setId(new_list.get(i).getAct().getId());
                    tb.setName(new_list.get(i).getAct().getName());
                    tb.setDesctxt(new_list.get(i).getAct().getDesctxt());
                    tb.setPrice(new_list.get(i).getAct().getPrice());
                    tb.setPricingunit((int) new_list.get(i).getAct().getPricingunit());
                    tb.setPricingbase(new_list.get(i).getAct().getPricingbase());
                    tb.setIsenale(new_list.get(i).getAct().getIsenale());
                    tb.setImgurl(new_list.get(i).getAct().getImgurl());
                    tb.setSmpdesc(new_list.get(i).getAct().getSmpdesc());
                    tb.setMin(new_list.get(i).getAct().getMin());
                    tb.setAvcode(new_list.get(i).getAct().getAvcode());
                    tb.setIsnew(new_list.get(i).getAct().getIsnew());
                    tb.setHownums(new_list.get(i).getAct().getHownums());
                    tb.setOrdprice(new_list.get(i).getAct().getOrdprice());
                    // Every row starts at quantity 0, meaning nothing is selected.
                    tb.setNum(0);
                    // The item's activity entries, shown by MyListAdapter inside each row.
                    tb.setInfo(new_list.get(i).getListList());
                    lis.add(tb);
                }
            }
        }
        // Must run after lis is built, because the servant's products are matched against it.
        getProduct();
    }

    private void getProduct() {
        Op.sc_servants.Builder op = Op.sc_servants.newBuilder();
        // Requests the servant recorded on the order (its rid).
        op.addIdlists(order.getOdif().getRid());
        byte[] result = op.build().toByteArray();
        // The body is the request code merged with the serialized protobuf bytes.
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(
                ContantsUtil.Request_Code.GETSERVANTS, result),

                new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                        ToastTool.showToast(proBuf.status, context);
                    }

                    @Override
                    public void callback(ProBuf probuf) {
                        // An sc_code reply means the server returned a status code instead of
                        // data; it is only shown as a toast.
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            int code = acode.getReturncode().getReturncode();
                            ToastTool.showToast(code, context);
                        } else if (probuf.getObj() instanceof Op.sc_servant) {
                            Op.sc_servant sc = (Op.sc_servant) probuf.getObj();
                            // Only the first servant is used; an empty list leaves the screen
                            // empty and id null, which blocks ordering.
                            if (sc.getListsList().size() > 0) {
                                dat = sc.getListsList().get(0).getSvprdsList();
                                // Keeps cached products in the servant's order: pdids 5 then 9
                                // against cached ids 9, 5, 7 give list rows for 5 then 9.
                                for (int i = 0; i < dat.size(); i++) {
                                    for (int j = 0; j < lis.size(); j++) {
                                        if (dat.get(i).getPdid() == lis.get(j).getId()) {
                                            data.add(dat.get(i));
                                            list.add(lis.get(j));
                                        }
                                    }
                                }
                                // Setting id here is what enables the order buttons.
                                id = sc.getListsList().get(0).getSrinfo().getId();
                                info = sc.getListsList().get(0).getSvprdsList();
                                lv.setAdapter(adapter);
                                // Work time is requested only after the product list has been
                                // shown.
                                getTime(sc);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The bottom bar's button and the popup's button share the R.id.tv_order id, so both land
        // in the same case here.
        switch (v.getId()) {
            case R.id.iv_shopping_car1:
                initPopupWindow(v);
                break;
            case R.id.tv_order:
                // Ordering proceeds only once getProduct has stored the servant id.
                if (!CheckUtil.isNull(id)) {
                    overBooking();
                } else {
                    showTip("没有可预约的时间！");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Inflates a new popup view on every open so its contents reflect the current selection.
     */
    public void initPopupWindow(View v) {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultView = inflater.inflate(R.layout.new_shop_packup, null);
        defaultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        pw.setContentView(defaultView);// 设置此浮动窗口上显示的视图
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置此浮动窗口的宽度
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置此浮动窗口的高度
        // Fills the popup's views before it is shown.
        initPopData(defaultView);

        pw.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));// 设置此浮动窗口的背景
        pw.setTouchable(true);// 设置此浮动窗口可触摸
        pw.setFocusable(true);// 设置此浮动窗口可聚焦
        // With a background drawable and outside touch enabled, tapping outside the popup
        // dismisses it.
        pw.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        // Anchored at the bottom of the tapped view's parent with no offset.
        pw.showAtLocation(  (View) v
                .getParent(), Gravity.BOTTOM, 0, 0);// 相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * 初始化pw中的数据
     *
     * @param newShopPackup
     */
    private void initPopData(View newShopPackup) {
        lvPop = (ListView) newShopPackup.findViewById(R.id.lv_shopping);
        tvCon = (TextView) newShopPackup.findViewById(R.id.tv_content);
        tvPosts = (TextView) newShopPackup.findViewById(R.id.tv_order);
        ivShop = (ImageView) newShopPackup.findViewById(R.id.iv_shopping_car);
        tvWaste = (TextView) newShopPackup.findViewById(R.id.tv_waste);
        PopAdapter popAdapter = new PopAdapter();
        if (product.size() > 0) {
            int sum = 0;
            for (int i = 0; i < product.size(); i++) {
                // Compound assignment narrows back to int on each step, so this drops fractions
                // exactly as the handler's loop does.
                sum += product.get(i).getNum() * product.get(i).getPrice();
            }
            tvCon.setText("已选" + product.size() + "项： " + " 总计： ￥" + sum);
            lvPop.setAdapter(popAdapter);
        }
        // The popup's order button is routed to onClick, the same path as the bottom bar.
        tvPosts.setOnClickListener(this);
        ivShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup's cart icon closes the popup.
                pw.dismiss();
            }
        });
        tvWaste.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 预约
     */
    private void overBooking() {
        Op.cs_prorders.Builder op = Op.cs_prorders.newBuilder();
        Data.orders_info.Builder da = Data.orders_info.newBuilder();
        // User id, name, phone and gender are read from stored preferences.
        da.setFid(Preference.instance(context).getString(
                "UID"));
        da.setOtype(1);
        da.setSubmitdate(DateUtil.getTimeStampNow());
        // The stored date is in seconds; multiplying by 1000L gives long milliseconds, and
        // formatting then parsing it as year/month/day keeps only the day.
        da.setOrderdate(DateUtil.getTime(DateUtil
                .parseToString(order.getOdif().getOrderdate()
                        * 1000L, "yyyy/MM/dd")));
        // shours takes the original order's duration, while duration is fixed at 1.
        da.setShours(order.getOdif().getDuration());
        da.setDuration(1);
        da.setLon(0);
        da.setLot(0);
        String address = order.getOdif().getAddress();
        da.setAddress(address);
        da.setName(Preference.instance(context).getString(
                "USERNAME"));
        da.setPhone(Preference.instance(context).getString(
                "MOBILE")
                + "");
        da.setGender(Preference.instance(context).getInt(
                "GENDER"));
        // Servant id saved by getProduct; onClick has already checked it.
        da.setRid(id);
        op.setOrder(da);
        // For each selected product, looks up the matching servant product id in info; the last
        // match wins and no match sends id 0.
        for (int i = 0; i < product.size(); i++) {
            Op.cs_product.Builder pr = Op.cs_product.newBuilder();
            // This local id hides the id field inside the loop.
            int id = 0;
            for (int j = 0; j < info.size(); j++) {
                if (info.get(j).getPdid() == product.get(i).getId()) {
                    id = (int) info.get(j).getId();
                }
            }
            pr.setId(id);
            pr.setNum(product.get(i).getNum());
            op.addPrdids(pr);
        }
        byte[] result = op.build().toByteArray();
        HttpUtil.request(
                ContantsUtil.ORDER,
                "post",
                ProtoBufUtil.byteMerger(
                        ContantsUtil.Request_Code.NEWSUBMITORDER, result),
                new HttpUtil.CallBack() {

                    @Override
                    public void err(ProBuf proBuf) {
                        Log.e("ShopApp", proBuf.status + "");
                        loading.dismiss();
                        ToastTool.showToast(proBuf.status, context);
                    }

                    @Override
                    public void callback(ProBuf probuf) {
                        // Every reply closes the loading dialog before the result is handled.
                        loading.dismiss();
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            int code = acode.getReturncode().getReturncode();
                            // err is called for every status code, so its toast appears on success
                            // too; only status 1 goes on to orderSuccess.
                            probuf.status = code;
                            err(probuf);
                            // The returned order info, which hides the order field here.
                            Data.orders_info order = acode.getOinfo();
                            if (probuf.status == 1) {
                                orderSuccess(order);
                            }
                        }
                    }
                });

    }

    /**
     * 预约成功
     *
     * @param order
     */
    private void orderSuccess(Data.orders_info order) {
        // 结算页面
        Intent it = new Intent(AddTimeActivity.this,
                SurePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        it.putExtras(bundle);
        startActivity(it);
        AddTimeActivity.this.finish();
    }

    // 获取时间
    private void getTime(Op.sc_servant ss) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the parsed date format.
        int month = c.get(Calendar.MONTH) + 1;
        Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
        op.setId(ss.getListsList().get(0).getSrinfo().getId());
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        long time1;
        // If parsing fails, worktime is left unset and the request is still sent.
        try {
            time1 = sdf
                    .parse(year + "/" + month + "/" + day + " 00:00:00")
                    .getTime() / 1000;
            op.setWorktime(time1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.PDT, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTWORKTIME, result),
                new HttpUtil.CallBack() {

                    @Override
                    public void callback(ProBuf probuf) {
                        if (probuf.getObj() instanceof Op.sc_areadlytime) {
                            Op.sc_areadlytime sc = (Op.sc_areadlytime) probuf.getObj();
                            List<Op.sc_setime> ti = sc
                                    .getMlistList();
                            int hour = 0;
                            // Each slot adds its end minus its start, treated as hours: slots 9 to
                            // 12 and 14 to 18 give 3 + 4 = 7.
                            for (int i = 0; i < ti.size(); i++) {
                                hour += (ti.get(i).getXend() - ti.get(i)
                                        .getXstart());
                            }
                            // The total reaches the text view through the handler as message 2
                            // with the hour in its bundle.
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("hour", hour);
                            msg.setData(bundle);
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            // Any reply that is not the expected time message is treated as a
                            // failure.
                            err(probuf);
                        }
                    }

                    @Override
                    public void err(ProBuf proBuf) {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(AddTimeActivity.this, "获取技师工作时间失败", 0)
                                .show();
                    }
                });
    }

    /**
     * Draws one row per entry in list; getItem and getItemId are not used, so they return null and
     * 0.
     */
    private class AddTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the view holder pattern: views are found once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_fragment_project_item, null);
                holder = new ViewHolder();
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_choose);//定义复选框
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_add);//定义包含加减及数量的布局
                holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_shop_add);//定义加号
                holder.ivReduce = (ImageView) convertView.findViewById(R.id.iv_shop_subtract);//定义减号
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_shop_ifcount);        // 数量
                holder.avtar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);       // 头像
                holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);  // 项目名称
                holder.tv_project_content = (TextView) convertView.findViewById(R.id.tv_project_content);   // 项目内容
                holder.tv_project_money = (TextView) convertView.findViewById(R.id.tv_project_price);       // 项目价格
                holder.mylist = (MyListView) convertView.findViewById(R.id.lv_list);     // 项目活动
                holder.tv_people = (TextView) convertView.findViewById(R.id.tv_people);     // 项目活动人数
                holder.tv_cost_price = (TextView) convertView.findViewById(R.id.tv_cost_price);     // 项目原价格
                holder.tv_millis = (TextView) convertView.findViewById(R.id.tv_project_price1);     // 项目分钟数
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A local copy of the holder that the click listeners below capture.
            ViewHolder holder1 = holder;
            holder.cb.setVisibility(View.GONE);  //设置复选框0显示 4占位隐藏 8消失不占位
            holder.ll.setVisibility(View.VISIBLE);  //设置包含加减及数量的布局 0显示 4占位隐藏 8消失不占位
            // 人数
            if (list.get(position).getIsnew() != 1) {
                holder.tv_people.setText("(" + list.get(position).getHownums() + "人选择)");
            } else {
                holder.tv_people.setText("(新增项目)");
            }
            // 设置显示价格是否需要增加横线
            if (list.get(position).getPrice() == list.get(position).getOrdprice()) {
                holder.tv_cost_price.setVisibility(View.GONE);
            } else {
                holder.tv_cost_price.setVisibility(View.VISIBLE);
                holder.tv_cost_price.setText(list.get(position).getOrdprice() + "");
                // 展示数字中间是否有一条横线
                holder.tv_cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.tv_project_name.setText(list.get(position).getName());      //项目名称
            holder.tv_project_content.setText("" + list.get(position).getSmpdesc());    //项目描述
            // The int cast drops fractions, so 99.9 shows as 99.
            holder.tv_project_money.setText("￥" + (int) list.get(position).getPrice());        //项目金额
            holder.tv_millis.setText("/" + (int) list.get(position).getPricingbase() + "分钟");      //分钟

            holder.tvNum.setText(list.get(position).getNum() + "");

            // 如果加载的数值大于零加减号显示
            if (list.get(position).getNum() > 0) {
                holder.ivReduce.setVisibility(View.VISIBLE);
                holder.tvNum.setVisibility(View.VISIBLE);
            } else {
                holder.ivReduce.setVisibility(View.INVISIBLE);
                holder.tvNum.setVisibility(View.INVISIBLE);
            }

            String avtarStr = list.get(position).getImgurl();   // 头像图片url
            if (!CheckUtil.isNull(avtarStr)) {               // 图片不为空
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(avtarStr, holder.avtar);
            } else {
                holder.avtar.setImageResource(R.drawable.avg);
            }
            // 设置list布局
            if (list.get(position).getInfo().size() > 0) {
                holder.mylist.setVisibility(View.VISIBLE);
                // 活动项目
                if (list.get(position).getInfo().size() > 1) {
                    holder.mylist.setAdapter(new MyListAdapter(holder.mylist, list.get(position).getInfo(), 2));
                } else {
                    holder.mylist.setAdapter(new MyListAdapter(holder.mylist, list.get(position).getInfo(), 1));
                }
            } else {
                holder.mylist.setVisibility(View.GONE);
            }

            /**
             * 对于每一项点击加号后的操作
             */
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder1.ivReduce.setVisibility(View.VISIBLE);
                    holder1.tvNum.setVisibility(View.VISIBLE);
                    if (list.get(position).getNum() == 0) {
                        list.get(position).setNum(
                                list.get(position).getMin());
                    } else {
                        list.get(position).setNum(
                                list.get(position).getNum() + 1);
                    }
                    // After the change, product is rebuilt from list and message 1 updates the
                    // total and the bar.
                    notifyDataSetChanged();
                    product.clear();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getNum() > 0) {
                            product.add(list.get(i));
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });

            /**
             * 对于每一项点击减号后的操作
             */
            holder.ivReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getNum() >= 1) {
                        if (list.get(position).getNum() == list.get(position).getMin()) {
                            holder1.ivReduce.setVisibility(View.INVISIBLE);
                            holder1.tvNum.setVisibility(View.INVISIBLE);
                            list.get(position).setNum(list.get(position).getNum() - list.get(position).getMin());
                        } else {
                            list.get(position).setNum(list.get(position).getNum() - 1);
                        }
                        product.clear();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getNum() > 0) {
                                product.add(list.get(i));
                            }
                        }
                        // The handler's message 1 also redraws the list, so no direct refresh is
                        // needed here.
                        handler.sendEmptyMessage(1);
                    } else {
                        holder1.ivReduce.setVisibility(View.INVISIBLE);
                        holder1.tvNum.setVisibility(View.INVISIBLE);
                        product.clear();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getNum() > 0) {
                                product.add(list.get(i));
                            }
                        }
                        handler.sendEmptyMessage(1);
                        notifyDataSetChanged();
                    }

                }
            });


            return convertView;
        }

        /**
         * Shows the first count entries of an item's activities; a checkbox on the last visible
         * row switches between the collapsed count and the full list by replacing the adapter.
         */
        private class MyListAdapter extends BaseAdapter {
            List<Data.tb_pd_active_info> lista;
            MyListView mylist;
            /**
             * The number of rows shown; callers pass 1, 2 or lista.size().
             */
            int count;

            public MyListAdapter(MyListView mylist, List<Data.tb_pd_active_info> actives, int count) {
                this.lista = actives;
                this.count = count;
                this.mylist = mylist;
            }

            @Override
            public int getCount() {
                return count;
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
                Holder hol;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_shop_item1, null);
                    hol = new Holder();
                    hol.iv = (ImageView) convertView.findViewById(R.id.tv);
                    hol.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    hol.cb = (CheckBox) convertView.findViewById(R.id.cb_box);
                    convertView.setTag(hol);
                } else {
                    hol = (Holder) convertView.getTag();
                }

                hol.tvContent.setText(lista.get(position).getAcdesc());
                String avtarStr = lista.get(position).getAcicon();
                if (!CheckUtil.isNull(avtarStr)) { //图片不为空
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(avtarStr, hol.iv);
                }

                // Collapsed rows are kept to one line of text, and the full list allows up to six.
                if (lista.size() != count) {
                    hol.tvContent.setSingleLine();
                } else {
                    hol.tvContent.setMaxLines(6);
                }


                // Only the last visible row carries the checkbox, labelled with the total activity
                // count and checked when the full list is shown.
                if (position == count - 1) {
                    hol.cb.setText(new StringBuilder().append(lista.size()).append("个活动").toString());
                    hol.cb.setVisibility(View.VISIBLE);
                    if (lista.size() == count) {
                        hol.cb.setChecked(true);
                    } else {
                        hol.cb.setChecked(false);
                    }
                } else {
                    hol.cb.setVisibility(View.GONE);
                }


                // Swaps in a new adapter: with 5 activities, count 2 becomes 5 and then 2 again.
                // With 2 activities, the collapsed count already equals the size, so the list
                // stays at 2.
                hol.cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lista.size() != count) {
                            mylist.setAdapter(new MyListAdapter(mylist, lista, lista.size()));
                        }
                        // Reads this adapter's unchanged count, so this does not run after the
                        // first branch has expanded the list.
                        if (lista.size() == count) {
                            if (lista.size() > 1) {
                                mylist.setAdapter(new MyListAdapter(mylist, lista, 2));
                            } else {
                                mylist.setAdapter(new MyListAdapter(mylist, lista, 1));
                            }
                        }
                    }
                });

                return convertView;
            }

            class Holder {
                ImageView iv;
                TextView tvContent;
                CheckBox cb;
            }

        }

        /**
         * Cached row views for AddTimeAdapter, stored in each row's tag.
         */
        private class ViewHolder {
            private CheckBox cb;                        // 复选框
            private LinearLayout ll;                    // 加减号
            private ImageView ivAdd, ivReduce;          // 加号减号
            private TextView tvNum;                     // 物品数量
            CircleImageView avtar;                      // 头像
            TextView tv_project_name;                   // 项目名称
            TextView tv_project_content;                // 项目内容
            TextView tv_project_money;                  // 项目金额
            MyListView mylist;                         // 项目活动
            TextView tv_people;                         // 项目选择人数
            TextView tv_cost_price;                     // 项目原价
            TextView tv_millis;                         // 分钟数


        }
    }

    /**
     * Lists the selected items in the popup with name, whole-number price per base minutes and
     * quantity.
     */
    private class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return product.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_shop_unfold_item, null);
                holder = new ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TbProduct list = product.get(position);
            holder.tvContent.setText(list.getName());
            // Both values are cut to int, so price 128.0 and base 60 show as ￥128/60 followed by
            // the minutes label.
            holder.tvTime.setText("￥" + (int) list.getPrice() + "/" + (int) list.getPricingbase() + "分钟");
            holder.tvNum.setVisibility(View.VISIBLE);//设置是否显示
            holder.tvNum.setText("X" + list.getNum());

            return convertView;
        }

        private class ViewHolder {
            private TextView tvContent;                 // 标题
            private TextView tvTime;                    // 价格及分钟数
            private TextView tvNum;                     // 物品数量

        }

    }

    /**
     * Opens the detail screen for the tapped row, passing its price, base minutes and description
     * text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!CheckUtil.isNull(list)) {
            Intent intent = new Intent(AddTimeActivity.this, ProjectDetalilsActivity.class);
            // The pull-to-refresh list counts its header row in position, so position - 1 is the
            // index into list.
            intent.putExtra("price", (int) list.get(position - 1).getPrice() + "");
            intent.putExtra("minute", list.get(position - 1).getPricingbase() + "");
            intent.putExtra("text", list.get(position - 1).getDesctxt());
            startActivity(intent);
        }
    }
}
