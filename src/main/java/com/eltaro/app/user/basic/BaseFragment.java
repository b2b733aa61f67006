package com.eltaro.app.user.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.eltaro.app.user.R;

/**
 * Base fragment: context is the hosting BasicActivity while the fragment is attached;
 * fieldView fills the @ViewInject fields from the fragment's view.
 */
public class BaseFragment extends Fragment {

	protected BasicActivity context;

	private View rootView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = (BasicActivity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}

	public void fieldView(View view) {
		rootView = view;
		BasicActivity.injectViews(this, view);
	}

	public void startActivity(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showTip(String tip) {
		Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finishes the hosting screen.
	 */
	public void finish() {
		getActivity().finish();
	}

	/**
	 * The empty_view overlay in the fragment's view, as BasicActivity.showEmptyView.
	 */
	public void showEmptyView(int emptytype, String tips, View.OnClickListener listener) {
		if (rootView != null) {
			BasicActivity.fillEmptyView(rootView.findViewById(R.id.empty_view), emptytype, tips, listener);
		}
	}

	public void showEmptyView(int emptytype, String tips) {
		showEmptyView(emptytype, tips, null);
	}

	public void showEmptyView2(View view, int emptytype, String tips) {
		BasicActivity.fillEmptyView(view.findViewById(R.id.empty_view), emptytype, tips, null);
	}
}
