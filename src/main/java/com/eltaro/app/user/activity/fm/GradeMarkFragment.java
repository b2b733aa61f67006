/*
 * Shows a pull-to-refresh list of service workers sorted by rating near the user's location.
 * initIndex first fills the list from a locally cached sc_servant reply, or shows a loading dialog
 * when none is cached. The first location fix delivered to callBack then triggers initData, which
 * posts the coordinates and replaces both the list and the cache with the server's reply. The
 * fields data and ss are shared by the request callback, the adapter and the row click handler, so
 * the adapter is attached only after data is set. Pulling down sends a new request with the
 * application's location; pulling up only ends the refresh animation.
 */
package com.eltaro.app.user.activity.fm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 评分最高
 */
public class GradeMarkFragment extends BaseFragment implements BaiduMapApplication.CallBackBDLocation {
    private PullToRefreshListView lv;
    /**
     * Rows for the adapter; null until the cache or a server reply fills it, and getCount reads it
     * directly.
     */
    private List<Op.sc_servant_info> data;
    private DialogLoading loading;
    AppApplication app1;
    BDLocation location;
    private double longitude = 0;
    private double latitude = 0;
    /**
     * The whole last reply, kept so that a row click can hand the full list to the next screen.
     */
    Op.sc_servant ss;
    /**
     * Message 1 ends the list's refresh animation; both request outcomes and the pull-up handler
     * post it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lv.onRefreshComplete();
                    break;
            }
        }

    };
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_grade_mark, container, false);
        lv = (PullToRefreshListView) view.findViewById(R.id.lv_project);
        initIndex();
        app1 = (AppApplication) getActivity().getApplication();
        // 百度定位回调，BDlocation对象是当前的位置信息
        app1.location(this);
        setLisnter();
        return view;
    }

    private void initData() {
        lv.setAdapter(new GradeMarkAdapter());
    }

    private void initIndex() {
        loading = new DialogLoading(getActivity());
        // The cache key is the request code followed by "grade", the same key initData saves
        // under, so this reads the last successful reply.
        ss = StreamUtil.getObject(String.valueOf(ContantsUtil.Request_Code.SNSSERVANT) + "grade", Op.sc_servant.class);
        if (ss != null) {
            data = ss.getListsList();
            // The adapter is attached only here, after data is set, because getCount would fail on
            // a null list.
            lv.setAdapter(new GradeMarkAdapter());
        }else{
            // With no cache the dialog stays up until initData's request ends, since both of its
            // callbacks dismiss it.
            loading.show("获取附近技师");
        }
    }

    public static GradeMarkFragment getInstance() {
        GradeMarkFragment fragment = new GradeMarkFragment();
        return fragment;
    }
    public void initData(final BDLocation location) {
        Data.location_info.Builder da = Data.location_info.newBuilder();
        // The city id and sort type are fixed values sent with every request; only the coordinates
        // vary.
        da.setCityid(197);
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        da.setEAngle(longitude);
        da.setNAngle(latitude);
        da.setSorttype(2);
        byte[] reuslt = da.build().toByteArray();
        // The request body is the request code bytes joined to the serialized location message by
        // ProtoBufUtil.byteMerger.
        HttpUtil.request(ContantsUtil.PDT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SNSSERVANT, reuslt), new HttpUtil.CallBack() {

            @Override
            public void err(ProBuf proBuf) {
                // Shows the server status, closes the dialog and ends the refresh, leaving the
                // current list in place.
                ToastTool.showToast(proBuf.status, context);
                loading.dismiss();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void callback(ProBuf proBuf) {

                loading.dismiss();
                handler.sendEmptyMessage(1);
                // A reply of any other type still closes the dialog and ends the refresh, but
                // changes nothing.
                if (proBuf.getObj() instanceof Op.sc_servant) {
                    ss = (Op.sc_servant) proBuf.getObj();
                    data = ss.getListsList();
                    // Saving under the same key lets initIndex show this reply at once the next
                    // time the view is built.
                    StreamUtil.saveObject(String.valueOf(ContantsUtil.Request_Code.SNSSERVANT) + "grade", ss);
                    lv.setAdapter(new GradeMarkAdapter());
                }
            }
        });

    }

    private void setLisnter() {
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy sets the header labels seen when pulling down; the (false, true)
        // proxy below sets the footer.
        ILoadingLayout start = lv.getLoadingLayoutProxy(true, false);
        start.setPullLabel("下拉刷新");
        start.setRefreshingLabel("加载数据中...");
        start.setReleaseLabel("加载完成");

        ILoadingLayout end = lv.getLoadingLayoutProxy(false, true);
        end.setPullLabel("获取新数据");

        // 执行刷新事件回调
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reads the application's location with a null callback and sends it as a fresh
                // request.
                location = app1.location(null);
                initData(location);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Pull-up loads nothing; the delayed message just closes the footer after one
                // second.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });

    }

    private class GradeMarkAdapter extends BaseAdapter {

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
            ViewHolder holder;
            if (convertView == null) {
                // Each row is inflated once and its children cached in a ViewHolder tag, so
                // recycled rows skip the findViewById lookups.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_nearby_item, null);
                holder = new ViewHolder();
                holder.tvLogin = (TextView) convertView.findViewById(R.id.tv_login);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_space);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_order);
                holder.bar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tvAbout = (TextView) convertView.findViewById(R.id.tv_yueman);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Op.sc_servant_info sc = data.get(position);
            holder.tvName.setText(sc.getSrinfo().getName());
            holder.tvNum.setText("接单数：" + sc.getSrinfo().getVolume());
            holder.bar.setRating(sc.getSrinfo().getScore());
            holder.tvDistance.setText("距离：" + sc.getSrinfo().getDstmile() + "米");
            String avtarStr = sc.getSrinfo().getAvatar();
            if (!CheckUtil.isNull(avtarStr)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(avtarStr, holder.ivHead);
            } else {
                holder.ivHead.setImageResource(R.drawable.avg);
            }
            // A flag of 4 shows the extra marker; every other value hides it, so a recycled row
            // does not keep a stale marker.
            if (sc.getSrinfo().getFlag() == 4) {
                holder.tvAbout.setVisibility(View.VISIBLE);
            } else {
                holder.tvAbout.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it carries the row's current position.
            holder.tvLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AppiontmentActivity.class);
                    // The row position goes under "id" together with the whole ss reply and the
                    // sort tag "grade"; the position matches the reply's list order because data
                    // is ss's list.
                    intent.putExtra("id", position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sc_servant", ss);
                    intent.putExtras(bundle);
                    intent.putExtra("sort", "grade");
                    startActivity(intent);

                }
            });
            return convertView;
        }

        private class ViewHolder {
            /**
             * 工作状态
             */
            private TextView tvLogin;

            /**
             * 距离
             */
            private TextView tvDistance;

            /**
             * 姓名
             */
            private TextView tvName;

            /**
             * 接单数
             */
            private TextView tvNum;

            /**
             * 星级
             */
            private RatingBar bar;
            /**
             * 头像
             */
            private CircleImageView ivHead;

            /**
             * 标记，flag 为 4 时显示
             */
            private TextView tvAbout;

        }

    }

    /**
     * Makes callBack act only on the first location fix it receives; later fixes are ignored until
     * onDestroy sets it back.
     */
    private boolean isFlag = true;

    @Override
    public void callBack(BDLocation location) {
        // For example, if three fixes arrive, only the first starts a request; later refreshes go
        // through onPullDownToRefresh instead.
        if (isFlag) {
            initData(location);
            isFlag = false;
        }
    }

    /**
     * 销毁时重置定位回调标记
     */
    @Override
    public void onDestroy() {
        isFlag = true;
        super.onDestroy();
    }

}
