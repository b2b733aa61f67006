/*
 * Shows one servant's profile header and a paged list of that servant's comments, refreshed by
 * pulling. onCreateView reads the index, sort key and optional Op.sc_servant from the arguments,
 * builds the views, creates the adapter and then fills the header, which starts the first comment
 * request. getcomment sends a protobuf request through HttpUtil. Its callback appends the reply to
 * the shared list, advances page and tells the handler to stop the refresh indicator, and the
 * adapter renders straight from that list.
 */
package com.eltaro.app.user.activity.fm;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class EvaluateFragment1 extends BaseFragment implements View.OnClickListener {
	DialogLoading loading;
	private TextView tvOrder;
	private TextView tvAge;
	private TextView tvName;
	private RatingBar rbCount;
	private CircleImageView ivHead;
	private PullToRefreshListView lv;
	List<Op.sc_commentinfo> list = new ArrayList<>();
	TechnicianAdapter adapter;
	/**
	 * Index into ss.getListsList() for the servant shown; the fallback -1, used when the argument
	 * is absent, would make every get(position) call throw.
	 */
	private int position;// 位置标志
	private String sort;
	/**
	 * 1-based number of the next comment page to request; only a successful reply advances it.
	 */
	int page = 1;
	View back;
	TextView text;
	Button btn;
	Op.sc_servant ss =null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_evaluate, null);
		position = getArguments().getInt("position", -1);
		sort = getArguments().getString("sort");
		ss = (Op.sc_servant) getArguments().getSerializable("sc_servant");
		setupView(view);
		// The adapter is created before setData, because setData already starts a request whose
		// reply attaches it.
		initActivity();
		setData();
		return view;

	}

	public void initActivity() {
		adapter = new TechnicianAdapter(getActivity());
	}

	private void setupView(View view) {
		loading = new DialogLoading(context);
		lv = (PullToRefreshListView) view.findViewById(R.id.listview);
		// BOTH enables the pull-down and pull-up callbacks below.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		tvOrder = (TextView) view.findViewById(R.id.tv_order);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		rbCount = (RatingBar) view.findViewById(R.id.ratingBar1);
		ivHead = (CircleImageView) view.findViewById(R.id.avtar);
		tvAge = (TextView) view.findViewById(R.id.tv_age);
		back = view.findViewById(R.id.empty_view);
		text = (TextView) view.findViewById(R.id.tv_content);
		text.setText("空空如也");
		btn = (Button) view.findViewById(R.id.btn_reload);
		btn.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 makes the reply clear the list and reattach the adapter, so
				// a pull-down replaces the rows instead of appending to them.
				page = 1;
				getcomment(ss);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No increment here: page already points past the last loaded page.
				getcomment(ss);
			}
		});
	}

	private void setData() {
		// When no servant list was passed, the cached one for the current sort is read; for
		// example, sort "grade" reads key SNSSERVANT + "grade". sort must then be non-null, and
		// any other value leaves ss null, so neither the header nor the comments load.
		if (CheckUtil.isNull(ss)) {
			if (sort.equals("near")) {
				ss = StreamUtil.getObject(
						ContantsUtil.Request_Code.SNSSERVANT + "near",
						Op.sc_servant.class);
			} else if (sort.equals("number")) {
				ss = StreamUtil.getObject(
						ContantsUtil.Request_Code.SNSSERVANT + "number",
						Op.sc_servant.class);
			} else if (sort.equals("grade")) {
				ss = StreamUtil.getObject(
						ContantsUtil.Request_Code.SNSSERVANT + "grade",
						Op.sc_servant.class);
			}
		}
		if (ss != null) {
			tvOrder.setText("工龄："
					+ ss.getListsList().get(position).getSrinfo().getWorkage()
					+ " | 接单数："
					+ ss.getListsList().get(position).getSrinfo().getVolume());

			tvAge.setText("年龄段："
					+ ss.getListsList().get(position).getSrinfo().getAge());
			// Gender 1 shows 先生; every other value shows 女士.
			if (ss.getListsList().get(position).getSrinfo().getGender() == 1) {
				tvName.setText(ss.getListsList().get(position).getSrinfo()
						.getName() + "(先生)");
			} else {
				tvName.setText(ss.getListsList().get(position).getSrinfo()
						.getName() + "(女士)");
			}
			rbCount.setRating(ss.getListsList().get(position).getSrinfo()
					.getScore());
			String avtarStr = ss.getListsList().get(position).getSrinfo()
					.getAvatar();
			if (!CheckUtil.isNull(avtarStr)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avtarStr, ivHead);
			} else {
				ivHead.setImageResource(R.drawable.avg);
			}
			getcomment(ss);
		}

	}

	/**
	 * Message 1 stops the pull-to-refresh animation, and both the success path and the error path
	 * send it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				lv.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the loading dialog, encodes the servant id and page into a cs_getcomments message, and
	 * posts the GETCOMMENT request code followed by those bytes; ss must hold an entry at
	 * position.
	 */
	public void getcomment(Op.sc_servant ss) {
		loading.show();
		Op.cs_getcomments.Builder op = Op.cs_getcomments.newBuilder();
		op.setUid(ss.getListsList().get(position).getSrinfo().getId());
		op.setPage(Integer.toString(page));
		op.setPage("" + page);
		byte data[] = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETCOMMENT, data), new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						loading.dismiss();
						if (probuf.getObj() instanceof Op.sc_comments) {
							if (page == 1) {
								list.clear();
							}
							Op.sc_comments data = (Op.sc_comments) probuf.getObj();
							List<Op.sc_commentinfo> tempData = data
									.getCmlistsList();
							list.addAll(tempData);
							// A short page marks the end: with a page size of 10, a reply of 7
							// rows shows the tip, though page still advances.
							if (tempData.size() < ContantsUtil.page) {
								showTip("已经全部加载完毕");
							}
							// The empty view replaces the list whenever no rows are loaded,
							// including after a refresh returns nothing.
							if (list.size() == 0) {
								back.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
							} else {
								back.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);
							}
							
							// Setting the adapter again on page 1 redraws from the top; later
							// pages only notify it of the appended rows.
							if (page == 1) {
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							handler.sendEmptyMessage(1);
							// page advances only here, so after err the next pull-up or reload
							// asks for the same page again.
							page++;
						} else {
							// A reply of any other message type is handled like a failed request.
							err(probuf);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						showTip("获取失败！");
						loading.dismiss();
						handler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// Retries with the current page, without resetting it to 1.
			getcomment(ss);
			break;

		default:
			break;
		}

	}

	/**
	 * Adapter with a single view type over the fragment's list field, so it shows changes made
	 * there once notified.
	 */
	class TechnicianAdapter extends BaseAdapter {
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;
		ContentResolver resolver;
		Context context;

		public TechnicianAdapter(Context context) {
			this.context = context;
			resolver = context.getContentResolver();
		}

		@Override
		public int getItemViewType(int position) {
			return VIEW_TYPE_1;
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
			// A new row inflates the item layout and caches its three views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				if (type == VIEW_TYPE_1) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.new_evaluate_item, null);
					viewHolder = new ViewHolder();
					viewHolder.iv_Logo = (ImageView) convertView
							.findViewById(R.id.iv_logo);
					viewHolder.ratingBar1 = (RatingBar) convertView
							.findViewById(R.id.ratingBar1);
					viewHolder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					convertView.setTag(viewHolder);
				}
			} else {
				if (type == VIEW_TYPE_1) {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}
			switch (type) {
			case VIEW_TYPE_1:
				initViewHolder(viewHolder, position, convertView, parent);
				break;
			}

			return convertView;
		}

		public void initViewHolder(ViewHolder holder, int position,
				View convertView, ViewGroup parent) {
			Op.sc_commentinfo info = (Op.sc_commentinfo) getItem(position);
			Data.user_info uinfo = info.getUsinfo();
			if (uinfo != null) {
				String avtarStr = uinfo.getAvatar();
				if (!CheckUtil.isNull(avtarStr)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(avtarStr, holder.iv_Logo);
				} else {
					// Cancelling the pending load keeps a recycled row from later receiving the
					// image of the row it showed before.
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_Logo);
					holder.iv_Logo.setImageResource(R.drawable.avg);
				}
			}
			// Score and text come from the comment part of the entry, the avatar from the user
			// part.
			Data.comment_info cinfo = info.getCminfo();
			if (cinfo != null) {
				holder.ratingBar1.setRating(cinfo.getScore());
				holder.tv_content.setText(cinfo.getComment());
			}
		}

		class ViewHolder {
			ImageView iv_Logo;
			RatingBar ratingBar1;
			TextView tv_content;
		}

	}

}
