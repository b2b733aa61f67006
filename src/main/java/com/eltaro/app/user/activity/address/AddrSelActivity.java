/*
 * Builds the address choice screen from the addresses stored in AddrListDto, one text row per
 * address, plus a form for a new address. Either path ends in choose, which hands the address to
 * addAddr, saves the list and returns RESULT_OK. The al field is shared: rows are built from
 * al.getList() in onCreate and row clicks index that same list, so row positions match list
 * positions.
 */
package com.eltaro.app.user.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.address.dto.AddrDto;
import com.eltaro.app.user.activity.address.dto.AddrListDto;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务地址: picks a saved address or adds a new one. The chosen address is saved first in
 * AddrListDto, where the callers read entry 0 after RESULT_OK.
 */
public class AddrSelActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.top_view_text)
	private TextView top_view_text;
	@ViewInject(id = R.id.lv_address)
	private ListView lv_address;
	@ViewInject(id = R.id.et_address)
	private EditText et_address;
	@ViewInject(id = R.id.et_details)
	private EditText et_details;
	@ViewInject(id = R.id.et_name)
	private EditText et_name;
	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.radiomale)
	private RadioButton radiomale;
	@ViewInject(id = R.id.btn_ok)
	private Button btn_ok;

	/**
	 * Created in onCreate; its list order is the row order of lv_address.
	 */
	AddrListDto al;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address_switchover);
		top_view_text.setText("选择服务地址");
		al = new AddrListDto();
		List<String> items = new ArrayList<String>();
		for (AddrDto a : al.getList()) {
			// Row text runs main and details together, then a new line with name and phone, e.g.
			// main "A", details "B", name "N", phone "P" give "AB\nN P".
			items.add(a.getMain() + a.getDeatils() + "\n" + a.getName() + " " + a.getPhone());
		}
		lv_address.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		lv_address.setOnItemClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// remove takes the address out of the list before choose adds it back through addAddr, so
		// it is not stored twice.
		choose(al.getList().remove(position));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String main = et_address.getText().toString().trim();
			String details = et_details.getText().toString().trim();
			String name = et_name.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			// details may be empty; address, name and phone are required.
			if (CheckUtil.isNull(main) || CheckUtil.isNull(name) || CheckUtil.isNull(phone)) {
				showTip("请填写地址、联系人和电话");
				return;
			}
			// gender is 1 when the male button is checked, otherwise 0.
			choose(new AddrDto(main, details, name, phone, radiomale.isChecked() ? 1 : 0));
		}
	}

	/**
	 * saveList runs before setResult and finish, so a caller that reads the list on RESULT_OK sees
	 * the new choice.
	 */
	private void choose(AddrDto addr) {
		al.addAddr(addr);
		al.saveList();
		setResult(RESULT_OK);
		finish();
	}
}
