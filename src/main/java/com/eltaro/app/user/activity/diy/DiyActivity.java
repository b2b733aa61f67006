/*
 * Finds service workers near the user and lets the user pick one to continue an order passed in
 * under "DIY". A refresh sends the application's current location to get an id list of nearby
 * workers, then fetches their details ten ids at a time, appending each page to a list that the
 * adapter shows. Later pages come from load-more, which continues from lastindex. Each search
 * bumps a generation counter so that page replies from an older search are ignored. Choosing a row
 * stores that worker in the order object and opens the appointment screen, while the address row
 * opens an address picker whose result updates the order's address.
 */
package com.eltaro.app.user.activity.diy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.protobuf.ProtocolStringList;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.address.AddrSelActivity;
import com.eltaro.app.user.activity.address.dto.AddrDto;
import com.eltaro.app.user.activity.address.dto.AddrListDto;
import com.eltaro.app.user.activity.diy.dto.DIYOrderDto;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.APKUtil;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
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

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class DiyActivity extends BasicActivity implements View.OnClickListener,
        PLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;

    @ViewInject(id = R.id.top_view_back)
    private Button top_view_back;

    /**
     * 附近技师List
     */
    @ViewInject(id = R.id.content_view)
    private PListView listView;

    @ViewInject(id = R.id.refresh_view)
    private PLayout ptrl;

    /**
     * 我的位置
     */
    @ViewInject(id = R.id.tv_mylocation)
    private TextView tv_mylocation;

    @ViewInject(id = R.id.ll_mylocation)
    private LinearLayout ll_mylocation;


    /**
     * Order data received under "DIY"; it carries the chosen address, the last location and the
     * selected worker to the appointment screen.
     */
    DIYOrderDto od;

    private final String TAG = DiyActivity.class.getName();
    private List<Op.sc_servant_info> mList = null;

    TechnicianAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View startView = View.inflate(this, R.layout.diy_activity, null);
        setContentView(startView);
        addActivityToList(this);
        // Setup runs only when the extra is a DIYOrderDto; without it, initActivity never runs, so
        // no adapter, list or listeners are set.
        Parcelable obj = getIntent().getParcelableExtra("DIY");
        if (obj != null && obj instanceof DIYOrderDto) {
            // Starts paging from the first id before anything else runs.
            lastindex = 0;
            od = (DIYOrderDto) obj;
            initActivity();
        }
    }

    /**
     * With no saved address, the picker opens under request 32 and setup runs again once it
     * returns an address. Otherwise the first search starts only after the adapter exists, because its constructor
     * creates list.
     */
    public void initActivity() {
        top_view_text.setText("附近的技师");
        if (AddrListDto.isNull()) {
            startForResult(null, 32, AddrSelActivity.class);
        } else {
            tv_mylocation.setText(od.getAddr().getMain() + od.getAddr().getDeatils());
            top_view_back.setOnClickListener(this);
            ll_mylocation.setOnClickListener(this);
            adapter = new TechnicianAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            ptrl.setOnRefreshListener(this);
            onRefresh(null);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_view_back) {
            // The back button, finish() and back(View) all route through finishButton.
            finishButton();
        } else if (v.getId() == R.id.btn_reload) {
            onRefresh(null);
        } else if (v.getId() == R.id.ll_mylocation) {
            // Request 33 only changes the shown address and does not start a new search.
            startForResult(null, 33, AddrSelActivity.class);
        }
    }

    @Override
    public void finish() {
        finishButton();
    }

    @Override
    public void back(View view) {
        finishButton();
    }

    /**
     * Starts a new search: it clears shown rows, bumps searchGen, stores the location in od, and
     * posts the UID with longitude and latitude under the SNSSERVANT prefix; a null location is
     * sent as 0.0 and 0.0.
     */
    public void searchTech(BDLocation locaiotn) {
        // An empty list shows code 3; otherwise the old rows are cleared at once so results from
        // the previous search don't remain while the new ones load.
        if (list.size() <= 0) {
            showEmptyView(3, "", DiyActivity.this);
        } else {
            showEmptyView(0, null, DiyActivity.this);
            list.clear();
            adapter.notifyDataSetChanged();
        }
        searchGen++;
        od.setBdLocation(locaiotn);
        Data.location_info.Builder data = Data.location_info.newBuilder();
        data.setUid(Preference.instance(context).getString("UID"));
        if (locaiotn == null) {
            data.setEAngle(0.0);
            data.setNAngle(0.0);
        } else {
            data.setEAngle(od.getBdLocation().getLongitude());
            data.setNAngle(od.getBdLocation().getLatitude());
        }
        byte[] result = data.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SNSSERVANT, result),
                new HttpUtil.CallBack() {
                    @Override
                    public void callback(ProBuf probuf) {
                        if (probuf.getObj() instanceof Op.sc_servants) {
                            Op.sc_servants data = (Op.sc_servants) probuf.getObj();
                            // The id list is kept in the static pblist, and getServants then
                            // requests the first page of details from it.
                            pblist = data.getIdlistsList();
                            getServants();
                        } else {
                            err(probuf);
                        }
                    }

                    @Override
                    public void err(ProBuf proBuf) {
                        ptrl.refreshFinish(1);
                        // A status of -20002 shows code 2 whether or not rows exist; any other
                        // failure shows code 1 when the list is empty and 0 otherwise.
                        if (proBuf.status == -20002) {
                            showEmptyView(2, "", DiyActivity.this);
                        } else if (list.size() <= 0) {
                            showEmptyView(1, "", DiyActivity.this);
                        } else {
                            showEmptyView(0, "", DiyActivity.this);
                        }
                    }
                });
    }

    /**
     * Created by the adapter's constructor, cleared by searchTech and appended to by each page
     * reply.
     */
    List<Op.sc_servant_info> list;
    /**
     * Index in pblist of the next id to request; onRefresh resets it to 0, and each page moves it
     * past the ids just sent.
     */
    int lastindex = 0;
    /**
     * Incremented by each search; page replies from an earlier search are dropped.
     */
    private int searchGen = 0;
    /**
     * Static, so it is shared by every instance of this activity and keeps the last search's ids
     * after an instance closes.
     */
    private static ProtocolStringList pblist;

    /**
     * Requests the next page of worker details, up to ten ids from pblist starting at lastindex.
     */
    public void getServants() {
        if (list.size() <= 0) {
            showEmptyView(3, "", DiyActivity.this);
        } else {
            showEmptyView(0, null, DiyActivity.this);
        }
        // When no ids remain, it ends the refresh, shows a tip and picks an empty-view code
        // without sending a request.
        if (pblist == null || pblist.size() <= lastindex) {
            ptrl.refreshFinish(1);
            showTip("没有更多技师数据");
            if (list.size() <= 0) {
                showEmptyView(2, "", DiyActivity.this);
            } else {
                showEmptyView(0, null, DiyActivity.this);
            }
            return;
        }
        Op.sc_servants.Builder op = Op.sc_servants.newBuilder();
        // Paging trace: with 23 ids, calls send ids 0–9, 10–19 and 20–22, leaving lastindex at 10,
        // 20 and 23; a fourth call hits the check above and shows the tip.
        for (int i = 0; i < 10; i++) {
            if (lastindex >= pblist.size()) {
                break;
            }
            op.addIdlists(pblist.get(lastindex));
            lastindex++;
        }
        // Captures the generation when the page is sent, so the reply can be matched to its
        // search.
        final int gen = searchGen;
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSERVANTS, result),
                new HttpUtil.CallBack() {
                    @Override
                    public void callback(ProBuf probuf) {
                        // E.g. a page sent with gen 1 whose reply arrives after a refresh has made
                        // searchGen 2 returns here and isn't appended to the new list.
                        if (gen != searchGen) {
                            return;
                        }
                        if (probuf.getObj() instanceof Op.sc_servant) {
                            ptrl.refreshFinish(0);
                            Op.sc_servant data = (Op.sc_servant) probuf.getObj();
                            List<Op.sc_servant_info> tempData = data.getListsList();
                            // Rows are appended rather than replaced, so pages build up until the
                            // next search clears the list.
                            list.addAll(tempData);
                            adapter.notifyDataSetChanged();
                            if (list.size() <= 0) {
                                showEmptyView(2, null, DiyActivity.this);
                            } else {
                                showEmptyView(0, null, DiyActivity.this);
                            }
                        } else {
                            err(probuf);
                        }
                    }

                    @Override
                    public void err(ProBuf proBuf) {
                        ptrl.refreshFinish(1);
                        if (list.size() <= 0) {
                            showEmptyView(2, null, DiyActivity.this);
                        } else {
                            showEmptyView(0, null, DiyActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onRefresh(PLayout pullToRefreshLayout) {
        // Reset here, before searchTech, so paging of the new id list starts from its first id.
        lastindex = 0;
        searchTech(((AppApplication) getApplication()).location(null));
    }

    @Override
    public void onLoadMore(PLayout pullToRefreshLayout) {
        getServants();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item is taken from the list's adapter at the tapped position.
        Op.sc_servant_info si = (Op.sc_servant_info) parent.getAdapter().getItem(position);
        Bundle bd = new Bundle();
        // od is updated in place, so a later selection overwrites the worker set here.
        od.setServantInfo(si);
        bd.putParcelable("DIY", od);
        bd.putInt("id", 0);
        // The worker is also wrapped as a one-item sc_servant and passed along with id 0.
        bd.putSerializable("sc_servant", Op.sc_servant.newBuilder().addLists(si).build());
        startActivity(bd, AppiontmentActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the picker for request 32 leaves
        // the screen without any setup.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 32:
                    // Takes the first saved address, then reruns initActivity, which now finds an
                    // address and builds the list.
                    od.setAddr((AddrDto) new AddrListDto().getList().get(0));
                    initActivity();
                    break;
                // 修改我的位置
                case 33:
                    // Only the order's address and its label change here; the list keeps its
                    // current results.
                    od.setAddr((AddrDto) new AddrListDto().getList().get(0));
                    tv_mylocation.setText(od.getAddr().getMain() + od.getAddr().getDeatils());
                    break;
            }
        }
    }

    /**
     * Adapter with one row type that binds each worker to the diy_item_technician layout.
     */
    class TechnicianAdapter extends BaseAdapter {
        final int VIEW_TYPE_COUNT = 1;
        final int VIEW_TYPE_1 = 0;
        Context context;
        ContentResolver resolver;

        public TechnicianAdapter(Context context) {
            this.context = context;
            this.resolver = context.getContentResolver();
            // Creating list here is why initActivity must build the adapter before its first
            // search.
            list = new ArrayList<Op.sc_servant_info>();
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
            // Every row reports id 0; selection uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            if (null == convertView) {
                switch (type) {
                    case VIEW_TYPE_1:
                        // A row layout is inflated only when no recycled view is offered, and its
                        // holder is stored in the tag for reuse.
                        convertView =LayoutInflater.from(context)
                                .inflate(R.layout.diy_item_technician, null);
                        viewHolder = new ViewHolder();
                        viewHolder.avtar = (CircleImageView) convertView.findViewById(R.id.avtar);
                        viewHolder.avatar_vip = (ImageView) convertView.findViewById(R.id.avatar_vip);
                        viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        viewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
                        viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
                        viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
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
                    initView(viewHolder, position, convertView, parent);
                    break;
            }
            return convertView;
        }

        /**
         * Fills one row from the worker's srinfo: price with a per-hour suffix, name, order count,
         * distance from the stored coordinates, and rating.
         */
        public void initView(ViewHolder holder, final int position,
                             View convertView, ViewGroup parent) {
            Op.sc_servant_info si = (Op.sc_servant_info) getItem(position);
            holder.tv_money.setText(OrderUtil.getPriceStr(si.getSrinfo().getPrice(), "￥0") + "/小时");
            holder.tv_name.setText(si.getSrinfo().getName());
            holder.tv_times.setText("总接单:" + si.getSrinfo().getVolume() + "单");
            holder.tv_distance.setText("距离:" + APKUtil.getDistanceStr(si.getSrinfo().getLot(), si.getSrinfo().getLon()));
            // The star rating is score divided by cmvol, or 0 when cmvol is 0.
            holder.ratingBar1.setRating(si.getSrinfo().getCmvol() == 0 ? 0 : si.getSrinfo().getScore() / si.getSrinfo().getCmvol());
            String avatarStr = si.getSrinfo().getAvatar();
            // A non-empty avatar URL is loaded by ImageLoader; otherwise gender 1 gets the
            // avg_male drawable and any other value gets avg.
            if (!CheckUtil.isNull(avatarStr)) {
                ImageLoader.getInstance().displayImage(avatarStr, holder.avtar);
            } else {
                if (si.getSrinfo().getGender() == 1) {
                    holder.avtar.setImageResource(R.drawable.avg_male);
                } else {
                    holder.avtar.setImageResource(R.drawable.avg);
                }
            }
        }

        class ViewHolder {
            CircleImageView avtar;
            ImageView avatar_vip;
            TextView tv_money;
            TextView tv_name;
            RatingBar ratingBar1;
            TextView tv_times;
            TextView tv_distance;
        }

        class ViewHolderSearch {
            EditText et_search;
        }
    }
}
