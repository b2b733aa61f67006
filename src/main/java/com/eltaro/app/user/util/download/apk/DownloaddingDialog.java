/*
 * Shows a progress dialog that downloads an APK in the background and launches the package
 * installer when it finishes. download starts a DownloadTask, which runs a Downloader into
 * SdCardUtil.PROJECT_FILE_PATH and forwards each size report from a DownloadListener to the
 * progress bar. The cancel and close buttons stop the task and dismiss the dialog, while the ok
 * button only calls the callback and dismisses. setCallBack must be called before any button is
 * pressed, because every handler calls callBack without a null check.
 */
package com.eltaro.app.user.util.download.apk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.user.R;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.LogUtil;
import com.eltaro.app.user.util.SdCardUtil;

import java.io.File;

public class DownloaddingDialog extends Dialog {
	private final String TAG = DownloaddingDialog.class.getName();
	private CallBack callBack;
	private DownloadTask mDownloadTask = null;
	private boolean mIsPause = true;
	private Button okBtn;
	private Button cancelBtn;
	private ImageButton closeBtn;
	private Context context;
	private TextView tv_title;
	private String title;
	private ProgressBar pb_progress;

	public DownloaddingDialog(Context context, String title) {
		super(context, R.style.Dialog);
		this.context = context;
		// The layout must be set before initDialog, whose findViewById calls look up views in it.
		setContentView(R.layout.dialog_doloadding);
		setCanceledOnTouchOutside(true);
		this.title = title;
		initDialog();
	}

	private void initDialog() {
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.callBack();
				DownloaddingDialog.this.dismiss();
			}
		});

		cancelBtn = (Button) findViewById(R.id.cancle_btn);
		closeBtn = (ImageButton) findViewById(R.id.close);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.cancel();
				stop();
				DownloaddingDialog.this.dismiss();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.cancel();
				stop();
				DownloaddingDialog.this.dismiss();
			}
		});
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(title);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		pb_progress.setProgress(0);
		// A max of 100 matches the percentage computed in onProgressUpdate.
		pb_progress.setMax(100);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The dialog may be built on the application context, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Ends the whole process right after handing the file to the installer.
		System.exit(0);
	}

	public static interface CallBack {
		public void callBack();

		public void cancel();
	}

	/**
	 * Does nothing when no task is running; otherwise stops the Downloader, cancels the task and
	 * forgets it, so a later download starts fresh.
	 */
	public void stop() {
		if (mDownloadTask != null) {
			mDownloadTask.pause();
			mDownloadTask = null;
		};
	}

	public void download(String uri) {
		mDownloadTask = new DownloadTask();
		// The task receives the URL and the save directory as params[0] and params[1].
		mDownloadTask.execute(uri, SdCardUtil.PROJECT_FILE_PATH);
	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private String uri = "";
		private String savepath = "";
		private Downloader mmDownloader = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			uri = params[0];
			savepath = params[1];
			mmDownloader = new Downloader(context, uri, new File(savepath), 1,
					true);
			DownloadListener downloadListener = new DownloadListener() {

				@Override
				public void onDownloadSize(int totalSize, int downloadedSize) {
					publishProgress(totalSize, downloadedSize);
					 
				}
			};
			try {
				mmDownloader.download(downloadListener);
				String path = null;
				// 从下载地址中取出apk文件名，拼出本地保存路径
				if (!CheckUtil.isNull(uri) && uri.contains("/")
						&& uri.endsWith(".apk")) {
					// For a URL ending in /files/app.apk the name is app.apk, appended to savepath
					// with no separator, so savepath must end with a slash.
					String apkName = uri.substring(uri.lastIndexOf('/') + 1);
					path = savepath + apkName;
				}
				// Stays null when the URL does not end in .apk, even after a complete download,
				// and onPostExecute then reports a missing file.
				return path;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			float size = values[0];// 文件总长度
			float fsize = values[1];// 已下载长度

			// Both counts are floats so the division keeps its fraction: 2,500 of 10,000 bytes
			// gives 25.
			float progress = fsize / size * 100;
			pb_progress.setProgress((int) progress);
			Log.e(TAG, progress + "");

		}

		public void pause() {
			if (mmDownloader != null) {
				mmDownloader.stop();
				mIsPause = true;
			}
			// Cancelling with interruption means onPostExecute is not called, so no install or
			// toast follows a stop.
			this.cancel(true);
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			// A null path comes from a failed download, a URL not ending in .apk, or an exception.
			if (path != null) {
				LogUtil.i("SUCCESS", "下载成功");
				pb_progress.setProgress(0);
				mIsPause = true;

				File file = new File(path);
				if (file.exists()) {
					installApk(file);
					Toast.makeText(context, "下载完毕", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "安装文件不存在", Toast.LENGTH_LONG)
							.show();
					DownloaddingDialog.this.dismiss();
				}

			} else {
				Toast.makeText(context, "安装文件不存在", Toast.LENGTH_LONG)
						.show();
				DownloaddingDialog.this.dismiss();
			}
		}
	}
}
