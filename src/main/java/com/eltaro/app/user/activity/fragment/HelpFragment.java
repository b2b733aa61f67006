package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.ContantsUtil;

/**
 * The app's help and service terms. HelpActivity shows it in its page; the sign-up and booking
 * screens show it as a dialog (tag "agree_dialog").
 */
public class HelpFragment extends DialogFragment {

	public static HelpFragment getInstance() {
		return new HelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_dialog_services_message, container, false);
		TextView tv_teaty = (TextView) view.findViewById(R.id.tv_teaty);
		tv_teaty.setText(getString(R.string.register_agreement, ContantsUtil.SERVICEPHONE));
		if (getDialog() != null) {
			getDialog().setTitle(R.string.register_agreement0);
		}
		return view;
	}
}
