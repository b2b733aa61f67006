/*
 * Sends the typed name, plus the user's position when a fix exists, as a servant_info search to
 * the SERVANT endpoint. Each reply replaces data and sets a new SearchAdapter, so the rows match
 * the last reply; a reply that is not sc_servant clears the list. The whole reply ss is kept
 * because a row's button passes it, with the row position, to AppiontmentActivity. A DialogLoading
 * covers the request and is dismissed in both callbacks.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 搜索技师：按输入的姓名和用户的位置查找（15261），点开结果进入技师页
 */
public class SearchActivity extends BasicActivity implements View.OnClickListener {
	private EditText etSearch;
	private ListView lv;
	/**
	 * Starts empty and is replaced on each reply; the adapter reads it by position.
	 */
	private List<Op.sc_servant_info> data = new ArrayList<Op.sc_servant_info>();
	/**
	 * The last sc_servant reply; data is its list, so a row position also indexes into ss.
	 */
	Op.sc_servant ss;
	private DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		lv = (ListView) findViewById(R.id.listview);
		findViewById(R.id.tv_search).setOnClickListener(this);
		loading = new DialogLoading(this);
	}

	@Override
	public void onClick(View v) {
		// Only the search button has this listener, so v is not checked.
		String name = etSearch.getText().toString().trim();
		// A blank name shows a tip and sends nothing.
		if (CheckUtil.isNull(name)) {
			showTip("请输入技师姓名");
			return;
		}
		search(name);
	}

	private void search(String name) {
		loading.show("搜索技师");
		Data.servant_info.Builder op = Data.servant_info.newBuilder();
		op.setName(name);
		// The user's position, as the orders send it (lon the latitude, lot the longitude), so
		// each result carries its distance.
		BDLocation location = ((AppApplication) getApplication()).location(null);
		if (location != null) {
			op.setLon(location.getLatitude());
			op.setLot(location.getLongitude());
		}
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SEARCHSERVANT, result), new HttpUtil.CallBack() {
					@Override
					public void callback(ProBuf proBuf) {
						loading.dismiss();
						if (proBuf.getObj() instanceof Op.sc_servant) {
							ss = (Op.sc_servant) proBuf.getObj();
							data = ss.getListsList();
							lv.setAdapter(new SearchAdapter());
							// The empty list is still set on the view, and the tip explains why
							// there are no rows.
							if (data.size() == 0) {
								showTip("没有找到相关技师");
							}
						} else {
							// A reply of another type empties the list so old results do not stay
							// on screen, then the status is toasted.
							data = new ArrayList<Op.sc_servant_info>();
							lv.setAdapter(new SearchAdapter());
							ToastTool.showToast(proBuf.status, context);
						}
					}

					@Override
					public void err(ProBuf proBuf) {
						// err only dismisses the dialog and toasts, so the previous results stay
						// on screen.
						loading.dismiss();
						ToastTool.showToast(proBuf.status, context);
					}
				});
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used by this list, so every row returns 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.new_nearby_item, null);
			}
			// Each row reads the nested servant_info of the result at its position.
			Data.servant_info sr = data.get(position).getSrinfo();
			((TextView) convertView.findViewById(R.id.tv_name)).setText(sr.getName());
			((TextView) convertView.findViewById(R.id.tv_order)).setText("接单数：" + sr.getVolume());
			((TextView) convertView.findViewById(R.id.tv_space)).setText("距离：" + sr.getDstmile() + "米");
			((RatingBar) convertView.findViewById(R.id.ratingBar1)).setRating(sr.getScore());
			// tv_yueman is shown only when flag equals 4. Other flags hide it, which also resets
			// recycled rows.
			convertView.findViewById(R.id.tv_yueman).setVisibility(sr.getFlag() == 4 ? View.VISIBLE : View.GONE);
			CircleImageView ivHead = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			// Rows without an avatar url get the avg drawable, so a recycled row does not keep
			// another technician's picture.
			if (!CheckUtil.isNull(sr.getAvatar())) {
				ImageLoader.getInstance().displayImage(sr.getAvatar(), ivHead);
			} else {
				ivHead.setImageResource(R.drawable.avg);
			}
			// A new listener is set on every bind, so a recycled row opens its current position.
			convertView.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AppiontmentActivity.class);
					// The receiver gets the position under "id", the whole reply under
					// "sc_servant", and "search" under "sort".
					intent.putExtra("id", position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("sc_servant", ss);
					intent.putExtras(bundle);
					intent.putExtra("sort", "search");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
