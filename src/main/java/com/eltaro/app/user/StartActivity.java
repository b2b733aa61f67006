/*
 * Splash screen that routes on the FIRST_IN preference. When it is false, WelcomeActivity opens at
 * once; otherwise MainActivity opens after 600 ms through startHandler. Both paths finish the
 * splash screen, so back does not return to it.
 */
package com.eltaro.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.util.Preference;

public class StartActivity extends BasicActivity {
	
	public void startHandler(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toMainActivity();
			}
		}, 600L);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		View startView = View.inflate(this, R.layout.new_activity_start, null);
		setContentView(startView);
		boolean firstIn = Preference.instance(context).getBoolean("FIRST_IN");
		if(!firstIn){
			startActivity(null, WelcomeActivity.class);
			finishSimple();
		}else{
			startHandler();
		}
	}
	
	public void toMainActivity() {
		startActivity(null, MainActivity.class);
		finishSimple();
	}
	
	public void finishSimple(){
		super.finish();
	}
}
