/*
 * Shows a city picker: it asks the application object for a location fix, lists a current-location
 * row followed by the service cities, and saves the tapped row's name as the selected city before
 * finishing with RESULT_OK. The adapter builds its rows through OfferDto from stored preferences,
 * so row 0 shows a previously saved city or a placeholder until a fix arrives. The first location
 * callback stores the fix's city as the current location and rebuilds the list; later callbacks
 * only replace the stored fix. The row whose OfferDto id is 2 matches the saved selection and is
 * drawn checked.
 */
package com.eltaro.app.user.activity.mylocation;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.mylocation.dto.OfferDto;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.List;

public class MyLocActivity extends BasicActivity implements AdapterView.OnItemClickListener,
		BaiduMapApplication.CallBackBDLocation {
	@ViewInject(id = R.id.list)
	private ListView listView;
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	TechnicianAdapter adapter;
	/**
	 * Latest fix from callBack, null until the first one arrives; onItemClick reads it to decide
	 * whether row 0 may be chosen.
	 */
	BDLocation bdLocation;
	/**
	 * Becomes true after the first callback, so the current city is saved and the list rebuilt
	 * only once per activity instance.
	 */
	public boolean isFirstLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mylocation);
		initActivity();
	}

	public void initActivity() {
		AppApplication app1 = (AppApplication) this.getApplication();
		// Registers this activity as the receiver of callBack; the adapter built below does not
		// wait for it and reads whatever city is already stored.
		app1.location(this);
		top_view_text.setText("定位城市");
		// The adapter constructor loads its list at once, so getCount never sees a null list.
		adapter = new TechnicianAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any row can be saved by name, including the current-location row at position 0 once a
		// fix with a city has arrived.
		if (position == 0 && (bdLocation == null || TextUtils.isEmpty(bdLocation.getCity()))) {
			return;
		}
		// Row positions map one to one onto OfferDto.list order, with the current-location row at
		// 0 and the cities from 1.
		OfferDto offer = (OfferDto) ((Adapter) parent.getAdapter()).getItem(position);

		// saveSelLocation skips names that CheckUtil.isNull rejects, but the result is still
		// RESULT_OK and the screen still closes.
		OfferDto.saveSelLocation(context, offer.getName());

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void callBack(BDLocation location) {
		bdLocation = location;
		if (!isFirstLocation) {
			// A fix without a city leaves the stored value as it was, so row 0 keeps its old text
			// or its placeholder.
			OfferDto.saveCurLocation(context, location.getCity());
			adapter.updateView();
			isFirstLocation = true;
		}
	}

	class TechnicianAdapter extends BaseAdapter {
		Context context;
		ContentResolver resolver;
		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		public TechnicianAdapter(Context context) {
			this.context = context;
			this.resolver = context.getContentResolver();
			this.updateView();
		}

		public List<OfferDto> list;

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

		/**
		 * Rebuilds the whole list from preferences and the city array, replacing the previous list
		 * object, then redraws.
		 */
		public void updateView() {
			list = new OfferDto().list(context);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				{
					if (type == VIEW_TYPE_1) {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_myloc, null);
						viewHolder = new ViewHolder();
						viewHolder.tv_style = (TextView) convertView.findViewById(R.id.tv_style);
						viewHolder.title = (TextView) convertView.findViewById(R.id.title);
						viewHolder.radio = (CheckBox) convertView.findViewById(R.id.radio);
						convertView.setTag(viewHolder);
					}
				}
			} else {
				switch (type) {
				case VIEW_TYPE_1:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				}
			}

			OfferDto map = (OfferDto) getItem(position);

			// Position 0 carries the GPS section header and hides its checkbox; position 1 carries
			// the service-city header; later rows show no header.
			if (position == 0) {
				viewHolder.tv_style.setText("GPS定位城市");
				viewHolder.tv_style.setVisibility(View.VISIBLE);
				viewHolder.radio.setVisibility(View.GONE);
			} else if (position == 1) {
				viewHolder.tv_style.setText("已开通服务城市");
				viewHolder.tv_style.setVisibility(View.VISIBLE);
				viewHolder.radio.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_style.setVisibility(View.GONE);
				viewHolder.radio.setVisibility(View.VISIBLE);
			}

			viewHolder.title.setText(map.getName());

			// OfferDto.offer gives id 2 to the city equal to the saved selection, ignoring case.
			// The current-location row has id 0 or -1, so it is never checked.
			if (map.getId() == 2) {
				viewHolder.radio.setChecked(true);
			} else {
				viewHolder.radio.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_style;
			TextView title;
			CheckBox radio;
		}
	}
}
