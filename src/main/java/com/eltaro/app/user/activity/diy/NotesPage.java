/*
 * Shows the "注意事项" page, loading a bundled HTML file from the app's assets into a WebView with
 * JavaScript on.
 */
package com.eltaro.app.user.activity.diy;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

public class NotesPage extends BasicActivity {
	@ViewInject(id = R.id.webview_link)
	protected WebView webview_link;
	@ViewInject(id = R.id.top_view_text)
	protected TextView top_view_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes_page);
		addActivityToList(NotesPage.this);
		initialization();
	}

	public void initialization() {
		top_view_text.setText("注意事项");
		 // Narrow columns fit text to the view width, and the wide viewport honours the page's
		 // viewport settings.
		 webview_link.getSettings().setLayoutAlgorithm(
		 WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		 webview_link.getSettings().setUseWideViewPort(true);

		 WebSettings webSettings = webview_link.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 // Images from the network are not fetched.
		 webSettings.setBlockNetworkImage(true);
		 webSettings.setDefaultTextEncodingName("utf-8");
		
		 webview_link.loadUrl("file:///android_asset/yonghu_xieyi/user_zhuyi.html");
	}

}
