/*
 * Shows the user's contacts from the server in a pull-to-refresh list, where a tap can mark one as
 * the default and a long press can delete one. getData sends the stored UID in a cs_contactman
 * message joined with the CONTACTMAN code, and its callback replaces list and sets a new
 * AddressAdapter that reads from that field. A pull-down, each successful default or delete
 * request, and a 300 result for request code 200 from AddressChangeActivity all call getData
 * again. The screen never edits list locally; it reloads from the server instead.
 */
package com.eltaro.app.user.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.dto.Address;
import com.eltaro.app.user.dto.AddressDto;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.widget.dialog.DialogLoading;
import com.eltaro.app.user.widget.dialog.DialogTools;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class AddressActivity extends BasicActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private TextView tvTitle;
	private RelativeLayout rlAddress;
	/**
	 * Starts empty and is replaced in setupView by the list from the Address stored under
	 * "address" when one exists; the adapter reads the server-backed list field instead.
	 */
	private List<AddressDto> da = new ArrayList<AddressDto>();
	private Address ad;
	private PullToRefreshListView lv;
	DialogLoading loading;
    /**
     * Contacts from the latest successful response; null until the first callback, then replaced
     * as a whole on each reload.
     */
    private List<Data.tb_contactman_info> list;
	/**
	 * setupView has to run before getData, because both of getData's callbacks call
	 * lv.onRefreshComplete and need lv to be assigned.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.new_commonly_address);
		setupView();
		getData();
	}

	/**
	 * The request body is the CONTACTMAN code joined with the serialized message by
	 * ProtoBufUtil.byteMerger. Both outcomes end the refresh, so a failed pull does not leave the
	 * spinner running.
	 */
	private void getData() {
		Op.cs_contactman.Builder op = Op.cs_contactman.newBuilder();
		op.setUid(Preference.instance(context).getString("UID"));
     	byte[] result = op.build().toByteArray();
	    HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.CONTACTMAN,result), new HttpUtil.CallBack() {

	                      @Override
						public void err(ProBuf proBuf) {
                           showTip("获取联系人失败！");
                           lv.onRefreshComplete();
	                    }

	                       @Override
						public void callback(ProBuf proBuf) {
	                    	   Op.sc_contactman sc = (Op.sc_contactman) proBuf.getObj();
	                    	   list = sc.getListsList();
	                    	   // A new adapter is set rather than notifying the old one; the
	                    	   // adapter keeps no copy of its own and reads the list field
	                    	   // directly.
	                    	   lv.setAdapter(new AddressAdapter());
	                    	   lv.onRefreshComplete();
	                    }
	               });
	}

	private void setupView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv_contain);
		// Only a pull down from the top of the list triggers a reload.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		lv.setOnItemClickListener(this);
		tvTitle = (TextView) findViewById(R.id.top_view_text);
		tvTitle.setText("常用地址");
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlAddress.setOnClickListener(this);
		ad = StreamUtil.getObject("address", Address.class);
		if (!CheckUtil.isNull(ad))
			da = ad.getAddress();
		// The long-click listener is set on the inner ListView from getRefreshableView, while the
		// item-click listener is set on the wrapper; both handlers subtract one from position.
		lv.getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address:
			Intent intent = new Intent(this, AddressChangeActivity.class);
			// Request code 200 pairs with the 300 result that AddressChangeActivity sets after a
			// successful add. onActivityResult reloads only on that pair, so backing out leaves
			// the list as it is.
			this.startActivityForResult(intent, 200);
			break;

		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 200 && arg1 == 300) {
			getData();
		}
	}

	/**
	 * Asks for confirmation, then sends the tapped contact's id with isdefault 1 under
	 * DEFAULTCONTACTMAN. The row's checkbox changes only after the reload in the success callback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final Dialog dialog = DialogTools.createDialog(this,
				R.layout.dialog_style_one1);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Data.tb_contactman_info.Builder data = Data.tb_contactman_info.newBuilder();
				// list positions are shifted by one for the pull-to-refresh header
				data.setId(list.get(position-1).getId());
				data.setIsdefault(1);
				data.setUid(Preference.instance(context).getString("UID"));
				byte[] result = data.build().toByteArray();
				HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.DEFAULTCONTACTMAN,result), new HttpUtil.CallBack() {

										@Override
										public void err(ProBuf proBuf) {
											   showTip("设置失败!");
										}

										@Override
										public void callback(ProBuf proBuf) {
											   showTip("设置成功!");
											   getData();
										}
						});
				// The dialog closes as soon as the request is sent, without waiting for the
				// response; the result appears later as a tip.
				dialog.dismiss();
			}
		};
		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		};
		DialogTools.DialogStyleOne(this, dialog, "您要把它设为默认地址吗？",
				listener, listener1);
	}

	/**
	 * getItem and getItemId return placeholders, and rows are built only from list.get(position)
	 * with no offset. For example, adapter position 0 shows list index 0, while a click reported
	 * at position 1 reads that same index 0.
	 */
	private class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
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
			// Rows are inflated once and then reused, with the ViewHolder kept in the tag, so
			// every field below must be set again for a recycled row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.new_commonly_address_item, null);
				holder = new ViewHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_box);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Data.tb_contactman_info dto = list.get(position);
			// Both branches set the checkbox, so a recycled row never keeps the previous row's
			// state.
			if (dto.getIsdefault()==1) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
			// Gender 1 gets the Mr. suffix. Any other value, including the 0 that
			// AddressChangeActivity sends when the male button is unchecked, gets the Ms. suffix.
			if (dto.getGender()==1) {
				   holder.tvName.setText(dto.getName() + "（先生）");
				}else{
				   holder.tvName.setText(dto.getName() + "（女士）");
				}
			holder.tvPhone.setText(dto.getPhone());
			holder.tvAddress.setText(dto.getAddress());
			// The checkbox only displays the default flag; making it non-clickable means the
			// default can change only through the confirmation dialog.
			holder.cb.setClickable(false);
			return convertView;
		}

		class ViewHolder {
			private TextView tvName, tvPhone, tvAddress;

			private CheckBox cb;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

			// Asks for confirmation, then sends the contact's id and UID under DELCONTACTMAN, and
			// reloads on success.
			final Dialog dialog = DialogTools.createDialog(this,
					R.layout.dialog_style_one1);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Data.tb_contactman_info.Builder data = Data.tb_contactman_info.newBuilder();
					data.setId(list.get(position-1).getId());
					data.setUid(Preference.instance(context).getString("UID"));
					byte[] result = data.build().toByteArray();
					HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.DELCONTACTMAN,result), new HttpUtil.CallBack() {

						                      @Override
											public void err(ProBuf proBuf) {
												   showTip("删除失败!");
											}

											@Override
											public void callback(ProBuf proBuf) {
												   showTip("删除成功!");
												   getData();
											}
							});
					dialog.dismiss();
				}
			};
			View.OnClickListener listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			};
			DialogTools.DialogStyleOne(this, dialog, "您确定要把它删除吗？", listener,
					listener1);
			// Returning true consumes the long press, so the normal item click does not also fire
			// and open the default dialog.
			return true;
		
	}

}
