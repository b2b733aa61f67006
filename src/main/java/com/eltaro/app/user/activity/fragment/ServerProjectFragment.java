/*
 * Shows a pull-to-refresh list of service products with a header for city and address, a scrolling
 * notice line and a footer total for the products the user has picked. Starting with onCreateView,
 * getindex shows a cached index at once and requests a fresh one. Each result replaces
 * ServerProjectAdapter through initRecom. Picks are kept as row positions in posCount. Every row
 * bind rebuilds the shared data list and the footer text from posCount, and the order screen and
 * the popup read that list. A receiver for "MAIN" broadcasts reloads the notice text until
 * onDestroy.
 */
package com.eltaro.app.user.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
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

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dao.MsgDao;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.BroadcastUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.view.AutoScrollTextView;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.ShopPackUpDialog;
import com.eltaro.app.user.widget.listview.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

@SuppressLint("InflateParams")
public class ServerProjectFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
        BaiduMapApplication.CallBackBDLocation {

    @ViewInject(id = R.id.main_drawer_layout)
    protected DrawerLayout drawerLayout;

    @ViewInject(id = R.id.main_left_drawer_layout)
    protected RelativeLayout left_menu_layout;

    /**
     * Built with Mode.BOTH, but onRefresh is empty, so a pull starts no reload.
     */
    private PullToRefreshListView lv_project;

    private TextView tvAddress;

    private TextView tvCity;

    private ShopPackUpDialog defaultPop;
    public View defaultView;
    private LayoutInflater inflater;

    private RelativeLayout rlShopping;
    private ImageView ivShoping;
    private TextView tvConent;

    /**
     * Both this footer view and the popup's view share the id tv_order, so a tap on either goes to
     * the same onClick case.
     */
    private TextView tvOrder;
    private ServerProjectAdapter serverProjectAdapter;
    private View line;
    private View back;
    /**
     * Last row position tapped in a checkbox click is not stored here; posCount below holds the
     * selection.
     */
    private int resId;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        };
    };
    /**
     * Set in onCreateView and read by setLocation, so setLocation must not run before the view is
     * created.
     */
    AppApplication app1;

    /**
     * The loading dialog is created before initData because getindex may show it at once. initView
     * must also run before initData, since initRecom sets the adapter on lv_project. app1.location
     * is given this fragment, so callBack may later fill the city and street.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_server_project, container, false);
        loading = new DialogLoading(context);
        autoScrollTextView = (AutoScrollTextView) view.findViewById(R.id.TextViewNotice);
        String barrage = new MsgDao().queryBarrage(context);
        autoScrollTextView.setText("" + barrage);
        autoScrollTextView.init(getActivity().getWindowManager());
        autoScrollTextView.startScroll();
        initView(view);
        initData();
        app1 = (AppApplication) getActivity().getApplication();
        app1.location(ServerProjectFragment.this);

        // Registered on the first view creation only and unregistered in onDestroy; the two calls
        // must stay paired.
        if (mainBroadcastReceiver == null) {
            registerMainReceiver();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Looks up the header, footer and overlay views and wires their clicks to onClick. The
     * PopupWindow is created once here and reused by each initPopupWindow call.
     */
    private void initView(View view) {
        tvAddress = (TextView) view.findViewById(R.id.tv_position);
        tvAddress.setVisibility(View.VISIBLE);
        tvAddress.setOnClickListener(this);
        tvCity = (TextView) view.findViewById(R.id.tv_city);
        tvCity.setVisibility(View.VISIBLE);
        tvCity.setOnClickListener(this);
        rlShopping = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        line = (View) view.findViewById(R.id.view);
        ivShoping = (ImageView) view.findViewById(R.id.iv_shopping_car);
        tvConent = (TextView) view.findViewById(R.id.tv_content);
        tvOrder = (TextView) view.findViewById(R.id.tv_order);
        tvOrder.setOnClickListener(this);
        back = (View) view.findViewById(R.id.overly);

        ivShoping.setOnClickListener(this);
        pw = new PopupWindow();
        defaultPop = new ShopPackUpDialog(getContext(), R.layout.new_shop_packup);

        lv_project = (PullToRefreshListView) view.findViewById(R.id.lv_project);
        lv_project.setOnItemClickListener(this);
        lv_project.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Picks the header text in order of priority. A stored "SELlOCATION" wins, then a stored
     * "CURLOCATION", and only when both are empty is app1.location(null) used. Only the live
     * location fills both city and district; the stored values set the city alone, and a null
     * location writes the fixed failure text into the address view.
     */
    public void setLocation() {
        AppApplication.getInstance();
        String selLocation = Preference.instance(context).getString("SELlOCATION");
        if (CheckUtil.isNull(selLocation)) {
            String curLocation = Preference.instance(context).getString("CURLOCATION");
            if (CheckUtil.isNull(curLocation)) {
                BDLocation location = app1.location(null);
                if (location != null) {
                    tvCity.setText(location.getCity());
                    tvAddress.setText(location.getDistrict());
                } else {
                    tvAddress.setText("定位失败...");
                }
            } else {
                tvCity.setText(curLocation);
            }

        } else {
            tvCity.setText(selLocation);
        }
    }

    private void initData() {
        getindex();
    }

    /**
     * Reads the index saved by getindex under the GETINDEX request code and shows it; nothing
     * happens when no cache exists.
     */
    public void initIndex() {
        Op.sc_indexs sc = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), Op.sc_indexs.class);
        if (sc != null) {
            initRecom(sc);
        }
    }

    /**
     * Selected products, rebuilt from posCount on every row bind of ServerProjectAdapter. The
     * order button and the popup read it, so it is only as current as the last bind.
     */
    private List<Data.tb_products_info> data = new ArrayList<Data.tb_products_info>();

    /**
     * Called for the cached index and again after the request succeeds, so each call replaces the
     * adapter. posCount is cleared on each call, because its positions refer to the old list.
     */
    private void initRecom(Op.sc_indexs indexs) {
        // Positions in posCount index the previous product list; keeping them would select the
        // wrong rows in the new one.
        posCount.clear();
        serverProjectAdapter = new ServerProjectAdapter(context, indexs.getNewpdlistList());
        lv_project.setAdapter(serverProjectAdapter);
    }

    private DialogLoading loading;
    /**
     * Set only by a successful network reply, never from the cache. onItemClick reads it, so taps
     * do nothing until the first reply arrives.
     */
    private Op.sc_indexs datas;

    /**
     * Builds a cs_indexs request with bitflag 0 and cityid 197. The cached index is shown first,
     * or the loading dialog if there is none, and the request is then posted with the GETINDEXS
     * code prepended to the bytes. The list may therefore be bound twice, once from cache and once
     * from the reply.
     */
    public void getindex() {
        Op.cs_indexs.Builder op = Op.cs_indexs.newBuilder();
        op.setBitflag(0);
        op.setCityid(197);

        // show the cached index first, otherwise show the loading dialog
        Op.sc_indexs indexs = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), Op.sc_indexs.class);
        if (indexs == null) {
            loading.show("获取首页信息中");
        } else {
            initIndex();
        }
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETINDEXS, result), new
                HttpUtil.CallBack() {

                    @Override
                    public void callback(ProBuf probuf) {
                        // Dismissed on both paths, because the dialog may be showing when no cache
                        // existed.
                        loading.dismiss();
                        // Any reply object that is not an sc_indexs goes to err, which toasts the
                        // status.
                        if (probuf.getObj() instanceof Op.sc_indexs) {
                            datas = (Op.sc_indexs) probuf.getObj();
                            initRecom(datas);
                            // Cached under GETINDEX, the same key read by initIndex and the cache
                            // check above, so the next start shows this reply before the network
                            // answers. The 22022 broadcast then goes to "MAIN" listeners; this
                            // fragment's receiver ignores that code.
                            StreamUtil.saveObject(String.valueOf(ContantsUtil.Request_Code.GETINDEX), datas);
                            BroadcastUtil.senMainBroadcast(context, "MAIN", 22022, null);
                        } else {
                            err(probuf);
                        }

                    }

                    @Override
                    public void err(ProBuf proBuf) {
                        loading.dismiss();
                        handler.sendEmptyMessage(0);
                        ToastTool.showToast(proBuf.status, context);
                    }
                });
    }

    /**
     * position - 1 is used as the index into datas, so position 1 opens the first product. Price
     * is cut to an int before it is passed on; for example 49.9 is sent as "49".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CheckUtil.isNull(datas)) {
            Intent intent = new Intent(getActivity(), ProjectDetalilsActivity.class);

            intent.putExtra("price", ((int) datas.getNewpdlistList().get(position - 1).getAct().getPrice()) + "");
            intent.putExtra("minute", datas.getNewpdlistList().get(position - 1).getAct().getPricingbase() + "");
            intent.putExtra("text", datas.getNewpdlistList().get(position - 1).getAct().getDesctxt());
            startActivity(intent);
        }

    }

    /**
     * Request code 200 is used for both the order screen and the city screen, and onActivityResult
     * tells them apart by result code.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_order:
                // A tap on the footer button or on the popup's button with nothing picked shows a
                // tip instead of opening the order screen.
                if (data.size() > 0) {
                    intent = new Intent(getActivity(), SureOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The shared list is put in the bundle directly as a Serializable; it is an
                    // ArrayList.
                    bundle.putSerializable("data", (Serializable) data);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                } else {
                    showTip("您还没有选择服务");
                }
                break;
            case R.id.iv_shopping_car:
                initPopupWindow(v);
                break;
            case R.id.tv_position:
                // Opening the address screen requires a non-empty "UID" preference.
                if (!CheckUtil.isNull(Preference.instance(context).getString("UID"))) {
                    startActivity(null, AddressActivity.class);
                } else {
                    showTip("请先登录！");
                }

                break;
            case R.id.tv_city:
                Intent it = new Intent(getActivity(), MyLocActivity.class);
                startActivityForResult(it, 200);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Clearing posCount and notifying the adapter makes the next bind rebuild data and the
        // total as empty. A city chosen in MyLocActivity (301) is shown in the header.
        if (requestCode == 200 && resultCode == 300) {
            posCount.clear();
            serverProjectAdapter.notifyDataSetChanged();
        } else if (requestCode == 200 && resultCode == 301) {
            setLocation();
        }
    }

    /**
     * Toggles the left drawer: a tap closes it when open and opens it otherwise.
     */
    public void openLeftMenu(View view) {
        if (drawerLayout.isDrawerOpen(left_menu_layout)) {
            drawerLayout.closeDrawer(left_menu_layout);
        } else {
            drawerLayout.openDrawer(left_menu_layout);
        }
    }

    private PopupWindow pw;
    private TextView tvCon;
    private ImageView ivShop;
    private ListView lv;
    private TextView tvPost;
    private TextView tvWaste;

    /**
     * A new content view is inflated on each call, so the popup always shows the current data. The
     * transparent background together with focusable and outside-touchable lets a tap outside
     * dismiss it. It is placed at the bottom of the clicked view's parent with a y offset of 109
     * pixels. The overlay is shown while the popup is open and hidden again by the dismiss
     * listener.
     */
    public void initPopupWindow(View v) {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultView = inflater.inflate(R.layout.new_shop_packup, null);
        defaultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        pw.setContentView(defaultView);
        pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        initPopData(defaultView);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 109);
        back.setVisibility(View.VISIBLE);

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                back.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the popup from the shared data list. The list adapter and the summary text are set
     * only when something is picked. The close icon dismisses, the clear button empties posCount
     * and rebinds rows, and the order button goes to the fragment's onClick.
     */
    private void initPopData(View v) {
        lv = (ListView) v.findViewById(R.id.lv_shopping);
        tvCon = (TextView) v.findViewById(R.id.tv_content);
        tvPost = (TextView) v.findViewById(R.id.tv_order);
        ivShop = (ImageView) v.findViewById(R.id.iv_shopping_car);
        tvWaste = (TextView) v.findViewById(R.id.tv_waste);
        PopAdapter popAdapter = new PopAdapter();
        if (data.size() > 0) {
            int sum = 0;
            for (int i = 0; i < data.size(); i++) {
                float price = data.get(i).getPrice();
                // Truncates to int after each item, so fractions are dropped step by step. For
                // example min 2 at 49.5 gives 99, then min 1 at 30.5 gives (int) 129.5 = 129.
                sum = (int) (data.get(i).getMin() * price + sum);
            }

            tvCon.setText("已选" + data.size() + "项：" + "  总计： ￥" + sum);
            lv.setAdapter(popAdapter);
        }
        tvPost.setOnClickListener(this);
        ivShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        tvWaste.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                posCount.clear();
                // notifyDataSetChanged makes the row binds run again, and with posCount empty they
                // clear data and reset the footer total to zero.
                serverProjectAdapter.notifyDataSetChanged();
                pw.dismiss();
            }
        });
    }

    /**
     * Lists the picked products inside the popup, one row per entry in data, with unit price,
     * pricing base in minutes and quantity.
     */
    private class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_shop_unfold_item, null);
                holder = new ViewHolder();

                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Data.tb_products_info list = data.get(position);
            holder.tvContent.setText(list.getName());
            // The price and pricing base are cut to ints; for example 39.8 per 60.0 with min 3
            // reads as ￥39/60分钟 X 3.
            holder.tvTime.setText("￥" + ((int) list.getPrice()) + "/" + (int) list.getPricingbase() + "分钟 X "
                    + list.getMin());

            return convertView;

        }

        private class ViewHolder {
            private TextView tvContent;
            private TextView tvTime;
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Positions in the current product list of the products the user has checked. A position is
     * added or removed by MyListener and never appears twice, because it is added only when
     * absent.
     */
    ArrayList<Integer> posCount = new ArrayList<Integer>();
    AutoScrollTextView autoScrollTextView;

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the notice text on each resume, as onCreateView does, but startScroll is not
        // called again here.
        String barrage = new MsgDao().queryBarrage(context);
        autoScrollTextView.setText("" + barrage);
        autoScrollTextView.init(getActivity().getWindowManager());

    }

    /**
     * Called by the location service that onCreateView registered. This path fills the address
     * with the street, while setLocation uses the district.
     */
    @Override
    public void callBack(BDLocation location) {
        if (location != null) {
            tvCity.setText(location.getCity());
            tvAddress.setText(location.getStreet());
        }
    }

    /**
     * Binds each product row: its name, description, price per pricing base, pick count or new
     * label, struck original price, image, pick checkbox and a collapsible list of activities.
     * Each bind also rebuilds the fragment's data list and footer total from posCount.
     */
    public class ServerProjectAdapter extends BaseAdapter {
        Context context;
        ContentResolver resolver;
        List<Op.sc_newproducts> list;

        final int VIEW_TYPE_COUNT = 2;
        final int VIEW_TYPE_1 = 0;

        /**
         * The ContentResolver is taken from the context and stored in resolver.
         */
        public ServerProjectAdapter(Context context, List<Op.sc_newproducts> list) {
            this.context = context;
            resolver = context.getContentResolver();
            this.list = list;
        }

        /**
         * Temptype values 1, 2 and 3 each map to VIEW_TYPE_1, and any other value keeps the
         * starting 0, which is the same type.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            int temptype = list.get(position).getAct().getTemptype();
            switch (temptype) {
                case 1:
                    type = VIEW_TYPE_1;
                    break;
                case 2:
                    type = VIEW_TYPE_1;
                    break;
                case 3:
                    type = VIEW_TYPE_1;
                    break;

            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Swaps in a new product list in place, without creating a new adapter.
         */
        public void updateView(List<Op.sc_newproducts> infos) {
            list = infos;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position).getAct();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holders are kept per view type through the view tag. A recycled view is reused only for
         * the same type, so the tag always holds the holder its layout was built with.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder1 = null;
            ViewHolder holder2 = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case VIEW_TYPE_1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.new_fragment_server_item, null);
                        holder1 = new ViewHolder();

                        holder1.cbChoose = (CheckBox) convertView.findViewById(R.id.cb_choose);
                        holder1.avtar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                        holder1.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                        holder1.tv_project_content = (TextView) convertView.findViewById(R.id.tv_project_content);
                        holder1.tv_project_money = (TextView) convertView.findViewById(R.id.tv_project_price);
                        holder1.rl_check_project = (RelativeLayout) convertView
                                .findViewById(R.id.rl_check_project);
                        holder1.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                        holder1.mylist = (MyListView) convertView.findViewById(R.id.lv_list);
                        holder1.tv_cost_price = (TextView) convertView.findViewById(R.id.tv_cost_price);
                        holder1.tv_millis = (TextView) convertView.findViewById(R.id.tv_project_price1);

                        convertView.setTag(holder1);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.new_server_project_item1, null);
                        holder2 = new ViewHolder();
                        holder2.cbChoose = (CheckBox) convertView.findViewById(R.id.cb_choose);
                        holder2.avtar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                        holder2.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                        holder2.tv_project_content = (TextView) convertView.findViewById(R.id.tv_project_content);
                        holder2.tv_project_money = (TextView) convertView.findViewById(R.id.tv_project_price);
                        holder2.rl_check_project = (RelativeLayout) convertView
                                .findViewById(R.id.rl_check_project);
                        holder2.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                        holder2.tv_cost_price = (TextView) convertView.findViewById(R.id.tv_cost_price);
                        holder2.tv_millis = (TextView) convertView.findViewById(R.id.tv_project_price1);
                        convertView.setTag(holder2);
                        break;
                }
            } else {
                switch (type) {
                    case VIEW_TYPE_1:
                        holder1 = (ViewHolder) convertView.getTag();
                        break;
                    case 1:
                        holder2 = (ViewHolder) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }

            switch (type) {
                case VIEW_TYPE_1:
                    initView(holder1, position, convertView, parent);
                    break;
                case 1:
                    initView2(holder2, position, convertView, parent);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Fills one row from its product's act record and then re-derives the selection totals.
         * Because views are recycled, every field is set on each bind, including the checkbox
         * state and the activity list visibility.
         */
        public void initView(ViewHolder holder, int position, View convertView, ViewGroup parent) {
            final Data.tb_products_info si = list.get(position).getAct();
            holder.tv_project_name.setText(si.getName());
            holder.tv_project_content.setText("" + si.getSmpdesc());
            holder.tv_project_money.setText("￥" + (int) si.getPrice());
            holder.tv_millis.setText("/" + (int) si.getPricingbase() + "分钟");
            // An isnew value of 1 shows the new-project label; any other value shows how many
            // people picked the product.
            if (si.getIsnew() != 1) {
                holder.tv_people.setText("(" + si.getHownums() + "人选择)");
            } else {
                holder.tv_people.setText("(新增项目)");
            }
            // The original price is shown struck through only when it differs from the current
            // price.
            if (si.getPrice() == si.getOrdprice()) {
                holder.tv_cost_price.setVisibility(View.GONE);
            } else {
                holder.tv_cost_price.setVisibility(View.VISIBLE);
                holder.tv_cost_price.setText(si.getOrdprice() + "");
                holder.tv_cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            String avtarStr = si.getImgurl();
            if (!CheckUtil.isNull(avtarStr)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(avtarStr, holder.avtar);
            } else {
                holder.avtar.setImageResource(R.drawable.avg);
            }
            // A fresh listener carries this row's position, because a recycled checkbox may have
            // served another position before.
            holder.cbChoose.setOnClickListener(new MyListener(position));
            if (posCount.contains(position)) {
                holder.cbChoose.setChecked(true);
                holder.cbChoose.setText("已添加");
            } else {
                holder.cbChoose.setChecked(false);
                holder.cbChoose.setText("加入购物车");
            }
            // One activity shows one row and two or more show the first two; MyListAdapter's
            // checkbox can expand the list to all of them.
            if (list.get(position).getListList().size() > 0) {
                holder.mylist.setVisibility(View.VISIBLE);
                if (list.get(position).getListList().size() > 1) {
                    holder.mylist.setAdapter(new MyListAdapter(holder.mylist,
                            list.get(position).getListList(), 2));
                } else {
                    holder.mylist.setAdapter(new MyListAdapter(holder.mylist,
                            list.get(position).getListList(), 1));
                }
            } else {
                holder.mylist.setVisibility(View.GONE);
            }
            // rebuild the selected items and the total from the checked positions
            if (posCount != null) {
                int sum = 0;
                // Example: posCount [0, 2], where position 0 is priced 50 with min 1 and position
                // 2 is priced 80 with min 2. That gives data of two products and a total of 50 +
                // 160 = 210.
                if (posCount.size() > 0) {
                    data.clear();
                    for (int i = 0; i < posCount.size(); i++) {
                        float price = list.get(posCount.get(i)).getAct().getPrice();
                        sum = (int) (list.get(posCount.get(i)).getAct().getMin() * price + sum);
                        data.add(list.get(posCount.get(i)).getAct());
                    }
                    tvConent.setText("已选" + posCount.size() + "项：" + "  总计： ￥" + sum);
                } else {
                    data.clear();
                    tvConent.setText("已选" + 0 + "项：" + "  总计： ￥" + 0);
                }

            }
        }

        /**
         * Same as initView for the second layout, which has no activity list. Its checkbox keeps
         * its layout text, and the struck original price is always shown.
         */
        public void initView2(ViewHolder holder, int position, View convertView, ViewGroup parent) {

            final Data.tb_products_info si = (Data.tb_products_info) getItem(position);
            holder.tv_project_name.setText(si.getName());
            holder.tv_project_content.setText("" + si.getSmpdesc());
            holder.tv_project_money.setText("￥" + (int) si.getPrice());
            holder.tv_millis.setText("/" + si.getPricingbase() + "分钟");
            if (si.getIsnew() != 1) {
                holder.tv_people.setText("（" + si.getHownums() + "人选择）");
            } else {
                holder.tv_people.setText("（新增项目）");
            }

            holder.tv_cost_price.setText(si.getOrdprice() + "");
            holder.tv_cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            String avtarStr = si.getImgurl();
            if (!CheckUtil.isNull(avtarStr)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(avtarStr, holder.avtar);
            } else {
                holder.avtar.setImageResource(R.drawable.avg);
            }
            holder.cbChoose.setOnClickListener(new MyListener(position));
            if (posCount.contains(position)) {
                holder.cbChoose.setChecked(true);
            } else {
                holder.cbChoose.setChecked(false);
            }
            if (posCount != null) {
                int sum = 0;
                if (posCount.size() > 0) {
                    data.clear();
                    for (int i = 0; i < posCount.size(); i++) {
                        float price = list.get(posCount.get(i)).getAct().getPrice();
                        sum = (int) (list.get(posCount.get(i)).getAct().getMin() * price + sum);
                        data.add(list.get(posCount.get(i)).getAct());
                    }
                    tvConent.setText("已选" + posCount.size() + "项：" + "  总计： ￥" + sum);
                } else {
                    data.clear();
                    tvConent.setText("已选" + 0 + "项：" + "  总计： ￥" + 0);
                }

            }
        }

        /**
         * Toggles its stored position in posCount and rebinds all visible rows, which refreshes
         * the checkbox states, data and the footer total.
         */
        private class MyListener implements View.OnClickListener {

            int clickPos;

            public MyListener(int inPosition) {
                clickPos = inPosition;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.cb_choose:
                        if (posCount != null) {
                            if (!posCount.contains(clickPos)) {
                                posCount.add(clickPos);
                            } else {
                                // A position occurs at most once, so this loop removes a single
                                // entry.
                                for (int i = 0; i < posCount.size(); i++) {
                                    if (posCount.get(i) == clickPos) {
                                        posCount.remove(i);
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        }

        /**
         * Shows the first itemCount activities of a product. itemCount is 1 or 2 when collapsed
         * and lista.size() when expanded. A list of one or two activities therefore always counts
         * as expanded.
         */
        private class MyListAdapter extends BaseAdapter {
            MyListView mylist;
            List<Data.tb_pd_active_info> lista;
            int itemCount;

            public MyListAdapter(MyListView mylist, List<Data.tb_pd_active_info> itemList, int itemCount) {
                this.lista = itemList;
                this.itemCount = itemCount;
                this.mylist = mylist;
            }

            @Override
            public int getCount() {
                // Returns itemCount, not lista.size(), which is how the collapsed state hides the
                // rest.
                return itemCount;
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
                Holder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_shop_item1, null);
                    holder = new Holder();
                    holder.iv = (ImageView) convertView.findViewById(R.id.tv);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.cb = (CheckBox) convertView.findViewById(R.id.cb_box);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.tvContent.setText(lista.get(position).getAcdesc());

                String avtarStr = lista.get(position).getAcicon();
                if (!CheckUtil.isNull(avtarStr)) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(avtarStr, holder.iv);
                }
                // Rows are one line each when collapsed and up to six lines when expanded.
                if (lista.size() != itemCount) {
                    holder.tvContent.setSingleLine();
                } else {
                    holder.tvContent.setMaxLines(6);
                }
                // Only the last shown row carries the checkbox with the activity count. It is
                // checked when all activities are visible.
                if (position == itemCount - 1) {
                    holder.cb.setText(lista.size() + "个活动");
                    holder.cb.setVisibility(View.VISIBLE);
                    if (lista.size() == itemCount) {
                        holder.cb.setChecked(true);
                    } else {
                        holder.cb.setChecked(false);
                    }
                } else {
                    holder.cb.setVisibility(View.GONE);
                }

                // toggles between the collapsed and the fully expanded activity list
                holder.cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The two checks both compare against this adapter's own itemCount, which
                        // is not changed here, so only one of them applies per tap. For example,
                        // with 5 activities a collapsed list of 2 expands to 5, and a tap on the
                        // expanded list collapses it back to 2.
                        if (lista.size() != itemCount) {
                            mylist.setAdapter(new MyListAdapter(mylist,
                                    lista, lista.size()));
                        }
                        if (lista.size() == itemCount) {
                            if (lista.size() > 1) {
                                mylist.setAdapter(new MyListAdapter(mylist,
                                        lista, 2));
                            } else {
                                mylist.setAdapter(new MyListAdapter(mylist,
                                        lista, 1));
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
         * Shared by both row layouts; mylist stays null for the second layout, which never reads
         * it.
         */
        private class ViewHolder {
            CircleImageView avtar;
            TextView tv_project_name;
            TextView tv_project_content;
            TextView tv_project_money;
            RelativeLayout rl_check_project;
            CheckBox cbChoose;
            TextView tv_people;
            TextView tv_cost_price, tv_millis;
            MyListView mylist;
        }
    }

    BroadcastReceiver mainBroadcastReceiver;
    /**
     * Listens for "MAIN" broadcasts and reloads the notice text when the CODE extra is 22020;
     * every other code is ignored.
     */
    public void registerMainReceiver() {
        IntentFilter filter = new IntentFilter("MAIN");
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getExtras().getInt("CODE");
                switch (code) {

                    case 22020:
                        String barrage = new MsgDao().queryBarrage(ServerProjectFragment.this.context);
                        autoScrollTextView.setText("" + barrage);
                        autoScrollTextView.init(getActivity().getWindowManager());
                        break;
                    default:
                        break;
                }
            }
        };
        getActivity().registerReceiver(mainBroadcastReceiver, filter);
    }

    /**
     * Unregisters through the activity, the same one that was used for registering in
     * registerMainReceiver.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mainBroadcastReceiver);
        super.onDestroy();
    }

}
