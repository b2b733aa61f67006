/*
 * Requests servants from the order endpoint under the RECOMNEWSV code, lists them with
 * pull-to-refresh, and forwards a tapped servant along with the incoming DIY order. The screen is
 * only set up when that order arrives in the intent; initActivity builds the adapter, whose
 * constructor seeds the shared list, then starts the first load. Refresh, load-more and reload all
 * issue the same request, whose reply replaces the list and sets an empty-view state by size.
 */
package com.eltaro.app.user.activity.servant;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Lists "new" servants from one server request. Tapping an entry passes the incoming DIY order,
 * with that servant attached, on to AppiontmentActivity.
 */
public class RecomNewsvActivity extends BasicActivity implements PLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;
	@ViewInject(id = R.id.content_view)
	private PListView listView;
	TechnicianAdapter adapter;
	/**
	 * Shared between the activity and TechnicianAdapter: null until the adapter constructor
	 * assigns an empty list, then replaced on each successful reply.
	 */
	List<Op.sc_servant_info> list;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	/**
	 * Order from the intent; onItemClick sets the picked servant on this same object before
	 * passing it on.
	 */
	DIYOrderDto od;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomnewsv);
		Parcelable obj =  getIntent().getParcelableExtra("DIY");
		// Any other extra leaves initActivity unrun, so there is no adapter, listener or request
		// and list stays null.
		if(obj!= null && obj instanceof DIYOrderDto){
			od = (DIYOrderDto) obj;
			initActivity();
		}
	}
	public void initActivity() {
		top_view_text.setText("新人王");
		// Has to run before onRefresh, since the adapter constructor initializes list and
		// recomgoldsv reads its size at once.
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ptrl.setOnRefreshListener(this);
		onRefresh(null);
	}
	public void recomgoldsv() {
		// Before sending, an empty list shows state 3 and a non-empty one state 0, so earlier rows
		// remain during a reload.
		if (list.size() <= 0) {
			showEmptyView(3, null, this);
		} else {
			showEmptyView(0, null, this);
		}

		Op.cs_goldornewservant.Builder op = Op.cs_goldornewservant.newBuilder();
		// Fixed at page 0, so load-more repeats the first page rather than advancing.
		op.setPage(0);
		byte[] result = op.build().toByteArray();
		// The request code and serialized message are combined by ProtoBufUtil.byteMerger and
		// posted to ContantsUtil.ORDER.
		HttpUtil.request(ContantsUtil.ORDER, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RECOMNEWSV, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_servant) {
							Op.sc_servant data = (Op.sc_servant) probuf.getObj();
							List<Op.sc_servant_info> infos = data.getListsList();
							// The list is swapped before the size check, so the check sees the new
							// rows: an empty reply shows state 2, otherwise 0.
							adapter.updateView(infos);
							if (list.size() <= 0) {
								showEmptyView(2, null,
										RecomNewsvActivity.this);
							} else {
								showEmptyView(0, null,
										RecomNewsvActivity.this);
							}
							ptrl.refreshFinish(0);
						} else {
							err(probuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						// On failure, including a reply that is not sc_servant, an empty list
						// shows state 1 and existing rows stay under state 0; refreshFinish gets 1
						// here and 0 on success.
						if (list.size() <= 0) {
							showEmptyView(1, null,
									RecomNewsvActivity.this);
						} else {
							showEmptyView(0, null,
									RecomNewsvActivity.this);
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
		recomgoldsv();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reached because this activity is the listener handed to each showEmptyView call.
		case R.id.btn_reload:
			onRefresh(null);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Op.sc_servant_info si = (Op.sc_servant_info) parent.getAdapter().getItem(position);
		Bundle bd = new Bundle();
		// Changes the shared od, so every tap replaces the servant set by a previous tap.
		od.setServantInfo(si);
		bd.putParcelable("DIY", od);
		bd.putInt("id", 0);
		// The servant is also sent as a one-entry sc_servant, with id 0, for AppiontmentActivity.
		bd.putSerializable("sc_servant", Op.sc_servant.newBuilder().addLists(si).build());
		startActivity(bd, AppiontmentActivity.class);
	}
	
	public class TechnicianAdapter extends BaseAdapter {
		Context context;
		ContentResolver resolver;
		public boolean showvlist_select = false;

		/**
		 * One view type and getItemViewType always 0 mean each VIEW_TYPE_1 branch in getView is
		 * always taken.
		 */
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;


		public TechnicianAdapter(Context context) {
			super();
			this.context = context;
			resolver = context.getContentResolver();
			// Sets the outer activity's list, not an adapter field, so recomgoldsv can read its
			// size before any reply.
			list = new ArrayList<Op.sc_servant_info>();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			int type = getItemViewType(position);
			// A row is inflated once and its child views cached in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				if (type == VIEW_TYPE_1) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_item_recom_sub, null);
					viewHolder = new ViewHolder();
					viewHolder.avtar = (CircleImageView) convertView
							.findViewById(R.id.avtar);
					viewHolder.avatar_vip = (ImageView) convertView
							.findViewById(R.id.avatar_vip);
					viewHolder.tv_money = (TextView) convertView
							.findViewById(R.id.tv_money);
					viewHolder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					viewHolder.ratingBar1 = (RatingBar) convertView
							.findViewById(R.id.ratingBar1);
					viewHolder.tv_times = (TextView) convertView
							.findViewById(R.id.tv_times);
					viewHolder.tv_distance = (TextView) convertView
							.findViewById(R.id.tv_distance);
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

		public void initView(ViewHolder holder, int position, View convertView,
				ViewGroup parent) {
			Op.sc_servant_info si = (Op.sc_servant_info) getItem(position);
			holder.tv_money.setText(OrderUtil.getPriceStr(si.getSrinfo().getPrice(),"￥0")+"/小时");
			holder.tv_name.setText(si.getSrinfo().getName());
			holder.tv_times.setText("月接单数:"+si.getSrinfo().getVolume()+"单");
			// Flag 2 picks the certified label; every other value picks the uncertified one.
			holder.tv_distance.setText(si.getSrinfo().getFlag()==2?"已认证证书":"未认证证书");
			// The rating is the score divided by getCmvol, or 0 when getCmvol is 0.
			holder.ratingBar1.setRating(si.getSrinfo().getCmvol() == 0 ? 0 : si.getSrinfo().getScore()/si.getSrinfo().getCmvol());
			String avatarStr = si.getSrinfo().getAvatar();
			// A non-empty avatar string goes to ImageLoader; otherwise gender 1 shows the male
			// default and any other value the other default.
			if (!CheckUtil.isNull(avatarStr)) {
				ImageLoader.getInstance().displayImage(avatarStr,
						holder.avtar);
			} else {
				if(si.getSrinfo().getGender() == 1){
					holder.avtar.setImageResource(R.drawable.avg_male);
				}else{
					holder.avtar.setImageResource(R.drawable.avg);
				}
			}
			
			// Cleared first since a recycled row keeps the previous servant's tags; a servant with
			// no tags gets a single placeholder tag.
			holder.tagview.removeAllViews();
			if(si.getTaglistList().size()>0){
				for(String tagStr : si.getTaglistList()){
					holder.tagview.addTag(""+tagStr);
				}
			}else{
				holder.tagview.addTag("无");
			}
		}

		public void updateView(List<Op.sc_servant_info> infos) {
			// Replaces the list reference instead of appending, then has the list view redraw.
			list = infos;
			notifyDataSetChanged();
		}

		class ViewHolder {
			CircleImageView avtar;
			ImageView avatar_vip;
			TextView tv_money;//价格
			TextView tv_name;//名字
			TextView tv_times;//次数
			TextView tv_distance;//有无护法证书
			RatingBar ratingBar1;//评分
			TagListView tagview;//标签
		}
	}
}
