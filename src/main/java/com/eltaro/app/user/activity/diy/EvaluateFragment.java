/*
 * Shows a paged, pull-to-refresh list of comments about one servant. pageChange stores the servant
 * and starts a load. onRefresh resets to page 1 and onLoadMore asks for the next page, and both go
 * through getcomment, which posts a page request. Its callback appends the returned comments to
 * list, which TechnicianAdapter shares and renders as avatar, rating and text. list is created by
 * the adapter's constructor, so initActivity, run from onCreateView, must come before any load.
 */
package com.eltaro.app.user.activity.diy;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.listview.PLayout;
import com.eltaro.app.user.widget.listview.PListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class EvaluateFragment extends BaseFragment implements PLayout.OnRefreshListener, View.OnClickListener {

	public static EvaluateFragment getInstance() {
		EvaluateFragment fragment = new EvaluateFragment();
		return fragment;
	}

	@ViewInject(id = R.id.content_view)
	private PListView listView;
	
	@ViewInject(id = R.id.refresh_view)
	private PLayout ptrl;

	TechnicianAdapter adapter;
	/**
	 * Comments shown so far, in page order; created by TechnicianAdapter's constructor and read by
	 * the adapter for every row.
	 */
	List<Op.sc_commentinfo> list;
	/**
	 * Next page to request, starting at 1; it advances only after a matching reply is accepted, so
	 * once the first page loads it is 2 and load-more asks for page 2.
	 */
	int page=1;
	Data.servant_info servantinfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diy_evaluate_fragment, container, false);
		fieldView(view);

		initActivity();
		return view;
	}

	public void initActivity() {
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);

		ptrl.setOnRefreshListener(this);
	}
	
	/**
	 * Before the request, the empty view is set to state 3 when nothing is listed yet, otherwise
	 * hidden with 0; the reply or error later moves it to 2, 1 or 0.
	 */
	public void getcomment(){
		if (list.size()<=0) {
			showEmptyView(3, null, this);
		}else {
			showEmptyView(0, null, this);
		}
		Op.cs_getcomments.Builder op=Op.cs_getcomments.newBuilder();
		op.setUid(servantinfo.getId());
		op.setPage(Integer.toString(page));
		op.setPage(page+"");
		byte[] result=op.build().toByteArray();
		// Page and servant are captured so the callback can tell whether this reply still matches
		// the fragment's state when it arrives.
		final int reqPage=page;
		final Data.servant_info reqServant=servantinfo;
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETCOMMENT, result), new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf probuf) {
						// Any other reply object is handled as a failure through err.
						if (probuf.getObj() instanceof Op.sc_comments) {
							// A reply for a page or servant that is no longer current is dropped.
							if (reqPage!=page || reqServant!=servantinfo) {
								return;
							}
							// A first-page reply replaces the list rather than adding to it, which
							// is how a refresh discards older rows.
							if (page==1) {
								list.clear();
							}
							page++;
							ptrl.refreshFinish(0);
							Op.sc_comments data=(Op.sc_comments) probuf.getObj();
							List<Op.sc_commentinfo> tempdata=data.getCmlistsList();
							list.addAll(tempdata);
							// A page with fewer than 10 comments is taken as the last one, and a
							// tip is shown.
							if (tempdata.size()<10) {
								showTip("已经全部加载完毕");
							}
							adapter.notifyDataSetChanged();
							if (list.size()<=0) {
								showEmptyView(2, null, EvaluateFragment.this);
							}else {
								showEmptyView(0, null, EvaluateFragment.this);
							}
						}else {
							err(probuf);
						}
					}
					
					@Override
					public void err(ProBuf proBuf) {
						// The refresh indicator closes with result 1 here, against 0 on success;
						// existing rows stay, and the error state shows only when the list is
						// empty.
						ptrl.refreshFinish(1);
						if (list.size()<=0) {
							showEmptyView(1, null, EvaluateFragment.this);
						}else {
							showEmptyView(0, null, EvaluateFragment.this);
						}
					}
				});
	}
	
	/**
	 * Stores the servant whose comments to show; while the view isn't created yet (ptrl null) no
	 * load starts. With no rows it loads directly, otherwise it calls ptrl.autoRefresh() instead.
	 */
	public void pageChange(Data.servant_info servantinfo) {
		this.servantinfo=servantinfo;
		if (ptrl!=null) {
			if (list.size()<=0) {
				onRefresh(null);
			}else {
				ptrl.autoRefresh();				
			}
		}
	}

	@Override
	public void onRefresh(PLayout pullToRefreshLayout) {
		// Resetting to 1 makes the reply clear the list; a reply still pending for another page is
		// then dropped by the page check.
		page=1;
		getcomment();
	}

	@Override
	public void onLoadMore(PLayout pullToRefreshLayout) {
		getcomment();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_reload) {
			onRefresh(null);
		}
	}

	/**
	 * Adapter over the fragment's list; its constructor creates that list, replacing any existing
	 * one.
	 */
	class TechnicianAdapter extends BaseAdapter {

		Context context;
		ContentResolver resolver;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		public TechnicianAdapter(Context context) {
			this.context = context;
			resolver = context.getContentResolver();
			list=new ArrayList<Op.sc_commentinfo>();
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
			int type = this.getItemViewType(position);
			// A new row view gets a ViewHolder stored as its tag; a recycled row reuses the holder
			// from its tag.
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_1:
					convertView = LayoutInflater.from(context).inflate(R.layout.diy_item_evaluate, null);
					viewHolder = new ViewHolder();
					viewHolder.iv_Logo=(ImageView) convertView.findViewById(R.id.iv_logo);
					viewHolder.ratingBar1=(RatingBar) convertView.findViewById(R.id.ratingBar1);
					viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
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
				initViewHolder(viewHolder, position, convertView, parent);
				break;
			}
			return convertView;
		}

		public void initViewHolder(ViewHolder holder, int position, View convertView, ViewGroup parent) {
			Op.sc_commentinfo info=(Op.sc_commentinfo) getItem(position);;
			Data.user_info uinfo=info.getUsinfo();
			// A recycled row may still have an avatar load pending for its previous comment;
			// cancelling it and clearing the image keeps that avatar off this row, and rows
			// without an avatar stay blank.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_Logo);
			holder.iv_Logo.setImageDrawable(null);
			if (uinfo!=null) {
				String avtarStr=uinfo.getAvatar();
				if (!CheckUtil.isNull(avtarStr)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(avtarStr, holder.iv_Logo);					
				}
			}
			Data.comment_info cinfo=info.getCminfo();
			// The comment's score goes straight to the rating bar, with no scaling.
			if (cinfo!=null) {
				holder.ratingBar1.setRating(cinfo.getScore());
				holder.tv_content.setText(cinfo.getComment());
			}
		}

		class ViewHolder {
			ImageView iv_Logo;
			TextView tv_content;
			RatingBar ratingBar1;
		}
	}
}
