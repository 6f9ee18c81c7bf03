/*
 * Checks the server for a newer build, then downloads and opens the installer. UpdateSoftware
 * fetches the version list in the background and compares the first entry's code with the
 * installed versionCode. If the user confirms, it passes the entry's url to a new UpdateSoft that
 * shows a progress dialog. downAppFile streams the file into the app's external downloads folder
 * on an AsyncTask, and onPostExecute closes its own dialog and the shared one in Utils before
 * launching the installer.
 */
package tsou.lib.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import luki.base.AppException;
import tsou.lib.R;
import tsou.lib.bean.Ver_AndroidBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.protocol.Protocol;

/**
 * 软件更新：检查服务器上的版本，下载安装包
 */
public class UpdateSoft {
	private Context mContext;
	/** 是否显示下载进度框（为 false 时由调用者显示了全局加载框） */
	private boolean mShowProgress;
	private ProgressDialog mProgressDialog;

	/**
	 * showProgress decides whether downAppFile creates the progress dialog; without one, progress
	 * updates are simply dropped.
	 */
	public UpdateSoft(Context context, boolean showProgress) {
		mContext = context;
		mShowProgress = showProgress;
	}

	/** 下载 Google 纵横 */
	public void downGoogleZH() {
		downAppFile(NetworkConstant.DownloadGoogle_ZH_URL);
	}

	/** 下载安装包，url 为完整地址或服务器上的路径 */
	public void downAppFile(String url) {
		// Relative paths resolve against sPortServe(), as in Protocol.getJsonData.
		if (!url.startsWith("http")) {
			url = NetworkConstant.sPortServe() + url;
		}
		if (mShowProgress) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage(mContext.getString(R.string.downloading));
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		new DownloadTask().execute(url);
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// getContentLength answers -1 when the server sends no length, and the bar then
				// never moves.
				int total = conn.getContentLength();
				File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				dir.mkdirs();
				// Named after the text following the last '/', e.g. ".../app/v2.apk" gives
				// "v2.apk"; FileOutputStream truncates any existing file of that name.
				File file = new File(dir, params[0].substring(params[0].lastIndexOf('/') + 1));
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int n, done = 0;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// Multiplying as long avoids int overflow: 30,000,000 bytes times 100
						// already exceeds 2^31.
						publishProgress((int) (done * 100L / total));
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				// A non-200 status or any exception gives null, which onPostExecute reports as a
				// network problem.
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Also closes the global loading dialog a caller may have opened with
			// Utils.onCreateDialog instead of this task's own dialog.
			Utils.onfinishDialog();
			if (file == null) {
				ToastShow.getInstance(mContext).show(mContext.getString(R.string.network_problem));
				return;
			}
			ToastShow.getInstance(mContext).show(mContext.getString(R.string.download_complete));
			// 打开安装界面
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type makes the system route the file to the package installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK allows mContext to be a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// A failure to start the installer is only logged, after the completion toast has
				// already been shown.
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向服务器查询最新版本（Ver_Android），比本机新时询问是否下载
	 */
	public static class UpdateSoftware extends AsyncTask<Void, Void, Ver_AndroidBean> {
		private Context mContext;
		/**
		 * Set only when fetching or parsing fails, so onPostExecute can tell failure apart from
		 * having no version data.
		 */
		private boolean mFailed;

		public UpdateSoftware(Context context) {
			mContext = context;
		}

		@Override
		protected Ver_AndroidBean doInBackground(Void... params) {
			try {
				String json = Protocol.getInstance(mContext).getJsonData(ServersPort.getInstance().Ver_Android());
				// An empty body or "[]" means no version is published, which is reported as up to
				// date rather than as a failure.
				if (HelpClass.isEmpty(json) || json.equals("[]")) {
					return null;
				}
				List<Ver_AndroidBean> list = new Gson().fromJson(json, new TypeToken<List<Ver_AndroidBean>>() {
				}.getType());
				// Only the first element of the list is considered.
				return list.get(0);
			} catch (AppException | JsonParseException e) {
				mFailed = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(final Ver_AndroidBean bean) {
			Utils.onfinishDialog();
			if (mFailed) {
				ToastShow.getInstance(mContext).show();
			} else if (bean != null && bean.getCode() > Utils.getAppVersionCode(mContext)) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.software_update)
						.setMessage("发现新版本 V" + bean.getTitle() + "\n" + (bean.getContent() == null ? "" : bean.getContent()))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download runs with its own progress dialog.
								new UpdateSoft(mContext, true).downAppFile(bean.getUrl());
							}
						})
						.setNegativeButton(R.string.no, null)
						.show();
			} else {
				ToastShow.getInstance(mContext).show(mContext.getString(R.string.no_update));
			}
		}
	}
}
