/*
 * Loads the running activities from the server and lists them, one row per act_info showing its
 * title and image. onCreateView binds the views, attaches ActsAdapter and starts getActs. The
 * callback replaces the shared acts list and notifies the adapter, which reads acts on every call.
 * The empty view covers three states: loading, no activities, and a network error with a retry
 * that calls getActs again. Clicking a row passes that activity's url to ActsActivity.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.share.ActsActivity;
import com.eltaro.app.user.basic.BaseFragment;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

/**
 * The activities tab: the list of running activities (42523, sc_activtys); a row opens the
 * activity's page in ActsActivity.
 */
public class NineOneActiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.listview)
	protected ListView listview;

	/**
	 * Replaced, not filled, on each successful load. The adapter and onItemClick both read this
	 * field, so positions refer to the latest response.
	 */
	private List<Op.sc_activtys.act_info> acts = new ArrayList<Op.sc_activtys.act_info>();
	private ActsAdapter adapter = new ActsAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_nineone_active, container, false);
		fieldView(view);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		getActs();
		return view;
	}

	public void getActs() {
		showEmptyView(ContantsUtil.EmptyType.LOADING, null);
		// The request body is the GETACTS code followed by an empty payload, since the list takes
		// no parameters.
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETACTS, new byte[0]), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf probuf) {
				// Any other reply type goes to err, so the retry view appears.
				if (probuf.getObj() instanceof Op.sc_activtys) {
					acts = ((Op.sc_activtys) probuf.getObj()).getListList();
					adapter.notifyDataSetChanged();
					// An empty list shows 暂无活动 without a reload button; otherwise the empty view
					// is hidden.
					showEmptyView(acts.isEmpty() ? ContantsUtil.EmptyType.EMPTYNOTRELOAD : ContantsUtil.EmptyType.HIDE, "暂无活动");
				} else {
					err(probuf);
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				// The retry reissues the whole request, which shows the loading state again.
				showEmptyView(ContantsUtil.EmptyType.NETWORK_ERROR, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActs();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("url", acts.get(position).getUrl());
		startActivity(bundle, ActsActivity.class);
	}

	private class ActsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return acts.size();
		}

		@Override
		public Object getItem(int position) {
			return acts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout; only the title and image are reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.acts_banner_content, parent, false);
			}
			Op.sc_activtys.act_info act = acts.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(act.getTitle());
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			// A missing image url sets the ivnull drawable, so a recycled row does not keep
			// another activity's picture.
			if (CheckUtil.isNull(act.getImgurl())) {
				iv.setImageResource(R.drawable.ivnull);
			} else {
				ImageLoader.getInstance().displayImage(act.getImgurl(), iv);
			}
			return convertView;
		}
	}
}
