/*
 * Runs callbacks on a fixed pool of five threads; the ThreadCall form then posts callBack()
 * through a shared Handler, so it starts only after run() returns.
 */
package com.eltaro.app.user.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
	public static ExecutorService executorService = null;
	public static Handler handler = null;
	static {
		executorService = Executors.newFixedThreadPool(5);
		// Bound to the Looper of whichever thread first loads this class, so every callBack() runs
		// on that thread.
		handler = new Handler();
	}


	public interface CallBack {
		void run();
	}

	public static void thread(final CallBack callBack) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				callBack.run();
			}
		});
	}

	public interface ThreadCall {
		void run();

		void callBack();
	}

	public static void thread(final ThreadCall call) {
		ThreadUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				call.run();
				handler.post(new Runnable() {

					@Override
					public void run() {
						call.callBack();
					}
				});
			}
		});
	}
}
