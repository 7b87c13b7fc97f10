/*
 * Toggles one product's collection state on the server, starting the request as soon as the object
 * is constructed. AsyncDel posts method "addOrRemove" with the user's phone, hashed password and
 * pid to the collection endpoint. The result code picks the toast: a success string for "200",
 * otherwise the server's message. A BaseException is sent to the handler as message 1001 and shown
 * as its own toast.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;

import java.util.HashMap;
import java.util.Map;

public class MineCollectOperate {
	private Context context;
	private BaseApp appContext;
	private String pid;

	/**
	 * Created with the constructing thread's Looper, so construction must happen on a thread that
	 * has one, normally the main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				BaseException exception = (BaseException) msg.obj;
				exception.makeToast(context);
				break;
			default:
				break;
			}
		};
	};

	public MineCollectOperate(Context context, String pid) {
		this.context = context;
		this.pid = pid;
		this.appContext = (BaseApp) context.getApplicationContext();
		// Each new instance sends exactly one request; AsyncTask.execute must be called from the
		// UI thread.
		new AsyncDel().execute();
	}

	private class AsyncDel extends AsyncTask<String, Void, BaseModel> {
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());
			map.put(requestParams.getPassWordKey(), appContext.getUserBean()
					.getMd5PassWord());
			map.put(requestParams.getPidKey(), pid);
			map.put(requestParams.getMethodKey(), "addOrRemove");
			requestParams.setMap(map);
			// Stays null when the request fails, so onPostExecute shows nothing further and only
			// the handler's toast appears.
			BaseModel baseModel = null;
			try {
				String respnString = HttpUtils.postByHttpClientNormal(
						context, Urls.getUrl("/collection"), requestParams.getMap());
				baseModel = BaseModel.parse(respnString);
			} catch (BaseException e) {
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return baseModel;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			if (result != null) {
				// The code "200" means the toggle succeeded; any other code shows the server's
				// message.
				if (result.getCode().equals("200")) {
					T.showLong(context, context.getResources().getString(R.string.success));
				} else {
					T.showLong(context, result.getMsg());
				}
			}
		}
	}
}
