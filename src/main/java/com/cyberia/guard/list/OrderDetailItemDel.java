/*
 * Sends a removeOrders request for one order id as soon as it is constructed, through an AsyncTask
 * that shows a CircleDialog while the POST to the /orders URL runs. The result code decides which
 * text is passed to T.showLong. A BaseException from the request is posted to the handler, which
 * dismisses the dialog and calls makeToast on it.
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
import com.cyberia.guard.utils.L;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailItemDel{
	
	private Context context;
	private BaseApp appContext;
	private CircleDialog dialog;
	private String oid;

	public OrderDetailItemDel(Context context,String oid) {
		
		this.context = context;
		this.oid = oid;
		appContext = (BaseApp) context.getApplicationContext();
		// The handler field is already initialised here, since field initializers run before the
		// constructor body, so a failing request can post to it.
		new AsyncDelInfo().execute();
	}
	
	private class AsyncDelInfo extends  AsyncTask<String, Void, BaseModel> {

		@Override
		protected BaseModel doInBackground(String... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("tel", appContext.getUserBean().getTel());
			map.put("passWord",appContext.getUserBean().getMd5PassWord());
			map.put("oid", oid);
			L.i("SUO", "===oid=="+oid);
			map.put("method", "removeOrders");
			BaseModel model=null;
			try {
				// On BaseException the model stays null, so onPostExecute only dismisses the
				// dialog and the error is reported through the handler.
				String json=HttpUtils.postByHttpClientNormal(context,Urls.getUrl("/orders"), map);
				model=BaseModel.parse(json);
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = 1001;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return model;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=CircleDialog.getDialog(context,true,false);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// Code "200" counts as success; any other code shows the server's msg text.
				if ("200".equals(result.getCode())) {
					T.showLong(context,context.getResources().getString(R.string.success));
				} else {
					T.showLong(context,result.getMsg());
				}
			}
		}
	}
	
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object, which must have one.
	 */
	private Handler handler = new Handler()
	{
		@Override 
		public void handleMessage(Message msg) 
		{ 
			switch (msg.what) { 
			case 1001:
				dialog.dismiss();
				BaseException exception = (BaseException) msg.obj;
				exception.makeToast(context);
				break; 
			default: 
				break; 
			} 	
		} 
	}; 
}
