/*
 * Shows a pull-to-refresh list of servants fetched from the order service, and hands the tapped
 * one to the appointment screen together with the order object received through the intent. Setup
 * runs only when the intent carries a DIYOrderDto under "DIY". It creates the adapter, which also
 * creates the shared list, and then starts the first fetch. Every fetch sends the same page-0
 * request, whether it comes from refresh, load-more or the reload button, and the adapter swaps in
 * the returned list as a whole. The outer field list backs the adapter's rows, and the callbacks
 * read it to pick the empty-view state.
 */
package com.eltaro.app.user.activity.servant;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fragment.AppiontmentActivity;
import com.eltaro.app.user.activity.diy.dto.DIYOrderDto;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.OrderUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.eltaro.app.user.widget.tagview.TagListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * 人气王列表
 */
public class RecomPopsvActivity extends BasicActivity implements PLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;

	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;

	@ViewInject(id = R.id.content_view)
	private PListView listView;

	/**
	 * Created in initActivity; its constructor also assigns the outer list, so list is non-null
	 * only from that point on.
	 */
	TechnicianAdapter adapter;
	List<Op.sc_servant_info> list;

	/**
	 * Order carried in from the caller; the tapped servant is set on it, and it is forwarded to
	 * the appointment screen.
	 */
	DIYOrderDto od;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recompopsv);

		Parcelable obj = getIntent().getParcelableExtra("DIY");
		// Without a DIYOrderDto under "DIY" nothing is set up: no adapter, no listeners and no
		// request. So od is never null once a click listener exists.
		if (obj != null && obj instanceof DIYOrderDto) {
			this.od = (DIYOrderDto) obj;
			initActivity();
		}
	}

	public void initActivity() {

		top_view_text.setText("人气王");

		// Must come before onRefresh, because the adapter constructor creates list and recomgoldsv
		// reads it at once.
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ptrl.setOnRefreshListener(this);
		onRefresh(null);
	}

	/** 推荐 接口 39235 **/
	public void recomgoldsv() {

		// Empty-view state before the request: 3 if no rows are shown yet, 0 if rows from an
		// earlier load remain.
		if (list.size() <= 0) {
			showEmptyView(3, null, this);
		} else {
			showEmptyView(0, null, this);
		}

		Op.cs_goldornewservant.Builder op = Op.cs_goldornewservant.newBuilder();
		// Page is always 0, so load-more repeats the first page instead of asking for the next
		// one.
		op.setPage(0);

		byte[] result = op.build().toByteArray();

		// The body is the RECOMPOPS request code merged by ProtoBufUtil.byteMerger with the
		// serialized message.
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RECOMPOPS, result), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				// Any reply object other than sc_servant is treated as a failure and routed to
				// err.
				if (probuf.getObj() instanceof Op.sc_servant) {
					Op.sc_servant data = (Op.sc_servant) probuf.getObj();
					List<Op.sc_servant_info> infos = data.getListsList();
					// Replaces list before the size check below, so the check sees the new data;
					// an empty reply gives state 2.
					adapter.updateView(infos);

					if (list.size() <= 0) {
						showEmptyView(2, null, RecomPopsvActivity.this);
					} else {
						showEmptyView(0, null, RecomPopsvActivity.this);
					}

					ptrl.refreshFinish(0);
				} else {
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				// On failure the old rows stay, and state 1 appears only when there were none. The
				// layout is finished with 1, where success uses 0.
				if (list.size() <= 0) {
					showEmptyView(1, null, RecomPopsvActivity.this);
				} else {
					showEmptyView(0, null, RecomPopsvActivity.this);
				}
				ptrl.refreshFinish(1);
			}
		});

	}

	@Override
	public void onRefresh(PLayout pullToRefreshLayout) {
		recomgoldsv();
	}

	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		// Same call as refresh, so the list is replaced rather than appended to.
		recomgoldsv();
	}

	@Override
	public void onClick(View v) {
		// btn_reload belongs to the empty view, which was given this activity as its click
		// listener.
		if (v.getId() == R.id.btn_reload) {
			onRefresh(null);
		}
	}

	/**
	 * Adapter over the outer list with one row layout; each row is filled from the item's srinfo
	 * and its tag list.
	 */
	public class TechnicianAdapter extends BaseAdapter {

		Context context;
		ContentResolver resolver;
		public boolean showvlist_select = false;

		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		@Override
		public int getItemViewType(int position) {
			return VIEW_TYPE_1;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		public TechnicianAdapter(Context context) {
			super();
			this.context = context;
			resolver = context.getContentResolver();
			list = new ArrayList<Op.sc_servant_info>();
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
			// Every row reports id 0; onItemClick works from the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder viewHolder = null;
			// A new row inflates the layout and caches its child views in a ViewHolder stored as
			// the tag; a recycled row reads the holder back.
			if (convertView == null) {
				if (type == VIEW_TYPE_1) {
					convertView = LayoutInflater.from(context).inflate(R.layout.main_item_recom_sub, null);
					viewHolder = new ViewHolder();
					viewHolder.avtar = (CircleImageView) convertView.findViewById(R.id.avtar);
					viewHolder.avatar_vip = (ImageView) convertView.findViewById(R.id.avatar_vip);
					viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
					viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
					viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
					viewHolder.tagview = (TagListView) convertView.findViewById(R.id.tagview);

					convertView.setTag(viewHolder);
				}
			} else {
				if (type == VIEW_TYPE_1) {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}

			if (type == VIEW_TYPE_1) {
				initView(viewHolder, position, convertView, parent);
			}

			return convertView;
		}

		public void initView(ViewHolder holder, int position, View convertView, ViewGroup parent) {
			Op.sc_servant_info si = (Op.sc_servant_info) getItem(position);

			holder.tv_money.setText(OrderUtil.getPriceStr(si.getSrinfo().getPrice(), "￥0") + "/小时");
			holder.tv_name.setText(si.getSrinfo().getName());
			holder.tv_times.setText("历史接单数:" + si.getSrinfo().getVolume() + "单");
			holder.tv_distance.setText(si.getSrinfo().getFlag() == 2 ? "已认证证书" : "未认证证书");
			// Stars show score divided by cmvol, with 0 when cmvol is 0 so there is no division by
			// zero.
			holder.ratingBar1.setRating(si.getSrinfo().getCmvol() == 0 ? 0 : si.getSrinfo().getScore() / si.getSrinfo().getCmvol());

			String avatarStr = si.getSrinfo().getAvatar();

			// An empty avatar URL falls back to a bundled image chosen by gender: 1 gets the male
			// drawable, any other value the default one.
			if (!CheckUtil.isNull(avatarStr)) {
				ImageLoader.getInstance().displayImage(avatarStr, holder.avtar);
			} else {
				if (si.getSrinfo().getGender() == 1) {
					holder.avtar.setImageResource(R.drawable.avg_male);
				} else {
					holder.avtar.setImageResource(R.drawable.avg);
				}
			}

			// Clears tags left over from a recycled row; a servant with no tags shows a single "无"
			// tag.
			holder.tagview.removeAllViews();
			if (si.getTaglistList().size() > 0) {
				for (String tagStr : si.getTaglistList()) {
					holder.tagview.addTag(tagStr + "");
				}
			} else {
				holder.tagview.addTag("无");
			}

		}

		public void updateView(List<Op.sc_servant_info> infos) {
			// Assigns the outer list field, so getCount and the activity's empty checks both see
			// the new data.
			list = infos;
			notifyDataSetChanged();
		}

		class ViewHolder {
			CircleImageView avtar;
			ImageView avatar_vip;
			TextView tv_money;
			TextView tv_name;
			RatingBar ratingBar1;
			TextView tv_times;
			TextView tv_distance;
			TagListView tagview;
		}
	}

	/** 列表项点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//处理用户选中的对象
		Adapter adapter = parent.getAdapter();
		Op.sc_servant_info si = (Op.sc_servant_info) adapter.getItem(position);
		Bundle bd = new Bundle();
		// Writes the servant into the shared od before parcelling it, so od keeps the servant
		// tapped last.
		od.setServantInfo(si);
		bd.putParcelable("DIY", od);
		bd.putInt("id", 0);
		// The servant is also wrapped in a one-item sc_servant under "sc_servant", and "id" is set
		// to 0.
		bd.putSerializable("sc_servant", Op.sc_servant.newBuilder().addLists(si).build());
		startActivity(bd, AppiontmentActivity.class);
	}
}
