package com.eltaro.app.user.basic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.SdCardUtil;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base screen: keeps itself as context, fills the @ViewInject fields after setContentView and
 * holds the list of screens that clearActivityList closes.
 */
public class BasicActivity extends FragmentActivity {

	private static List<Activity> activityList = new ArrayList<Activity>();

	protected BasicActivity context = this;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews(this, view);
	}

	/**
	 * Sets every field of target marked @ViewInject, in its class and base classes, to the view
	 * with that id under root.
	 */
	static void injectViews(Object target, View root) {
		for (Class<?> c = target.getClass(); c != BasicActivity.class && c != BaseFragment.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						field.set(target, root.findViewById(inject.id()));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void startActivity(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startForResult(Bundle bundle, int requestCode, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void showTip(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Closes the screen with the activity's own finish, even where a subclass overrides finish.
	 */
	public void finishButton() {
		super.finish();
	}

	public void addActivityToList(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every screen added with addActivityToList and empties the list.
	 */
	public void clearActivityList() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * The empty_view overlay of this screen: 0 hides it, 1 network error, 2 empty, 3 loading,
	 * 4 empty without the reload button. tips, when given, replaces the text.
	 */
	public void showEmptyView(int emptytype, String tips, View.OnClickListener listener) {
		fillEmptyView(findViewById(R.id.empty_view), emptytype, tips, listener);
	}

	static void fillEmptyView(View emptyview, int emptytype, String tips, View.OnClickListener listener) {
		if (emptyview == null) {
			return;
		}
		View loading_error = emptyview.findViewById(R.id.loading_error);
		View loading = emptyview.findViewById(R.id.loading);
		ImageView loading_first_error = (ImageView) emptyview.findViewById(R.id.loading_first_error);
		TextView tv_content = (TextView) emptyview.findViewById(R.id.tv_content);
		Button btn_reload = (Button) emptyview.findViewById(R.id.btn_reload);
		if (emptytype == 0) {
			emptyview.setVisibility(View.GONE);
			return;
		}
		emptyview.setVisibility(View.VISIBLE);
		if (emptytype == 3) {
			loading_error.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			TextView tv_loading_content = (TextView) emptyview.findViewById(R.id.tv_loading_content);
			tv_loading_content.setText(CheckUtil.isNull(tips) ? "正在努力加载中..." : tips);
			return;
		}
		loading_error.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		if (emptytype == 1) {
			loading_first_error.setImageResource(R.drawable.loading_first_error);
			tv_content.setText(CheckUtil.isNull(tips) ? "请检查网络连接" : tips);
		} else {
			loading_first_error.setImageResource(R.drawable.loading_first_empty);
			tv_content.setText(CheckUtil.isNull(tips) ? "空空如也" : tips);
		}
		btn_reload.setVisibility(emptytype == 4 ? View.GONE : View.VISIBLE);
		btn_reload.setOnClickListener(listener);
	}

	/**
	 * Takes a photo into SdCardUtil.TEMP; the result comes back with request code 1.
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(SdCardUtil.TEMP));
		startActivityForResult(intent, 1);
	}

	/**
	 * Picks a photo from the gallery; the result comes back with request code 2.
	 */
	public void pickUpPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * Crops the photo at uri to a square into SdCardUtil.TEMP; the result comes back with request
	 * code 3.
	 */
	public void cropAvg(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(SdCardUtil.TEMP));
		startActivityForResult(intent, 3);
	}
}
