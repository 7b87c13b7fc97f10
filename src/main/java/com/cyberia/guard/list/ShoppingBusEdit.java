/*
 * Sends the whole edited shopping cart to the server in one request when an instance is created.
 * The constructor starts a background task that turns the product list into a JSON array and posts
 * it with the user's credentials and the method "edit". A progress dialog stays up while the
 * request runs. When the request finishes, the server's message is shown as a toast. A
 * BaseException is routed through a Handler that dismisses the dialog and shows the exception's
 * toast. The task and the handler share the dialog field, which onPreExecute sets before the
 * request starts.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.L;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBusEdit {

    private Context context;
    private BaseApp appContext;
    private CircleDialog dialog;

    /**
     * The constructor replaces this with the caller's list without copying it, and toJson reads it
     * later on the worker thread.
     */
    List<ProductsBean> list = new ArrayList<>();

    public ShoppingBusEdit(Context mContext, List<ProductsBean> beanList) {
        this.context = mContext;
        list = beanList;
        appContext = (BaseApp) context.getApplicationContext();
        new AsyncGetEdit().execute();
    }

    /**
     * Builds the "pros" value as one JSON object per item whose delflag is not "1". For example,
     * three items where the second has delflag "1" give a two-element array. getDelflag() must be
     * non-null for every item.
     */
    private String toJson(List<ProductsBean> list) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getDelflag().equals("1")) {
                JSONObject object = new JSONObject();

                try {
                    object.put("cid", list.get(i).getCid());
                    object.put("pid", list.get(i).getPid());
                    // sid is added only when the item has a spec, so items without one carry no
                    // sid key.
                    if (list.get(i).getSid() != null) object.put("sid", list.get(i).getSid());
                    object.put("num", list.get(i).getNum());
                    object.put("color", list.get(i).getColor());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.put(object);
            }
        }
        L.i("SUO","edit===="+json.toString());
        return json.toString();
    }

    private class AsyncGetEdit extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the main thread before doInBackground runs, so it is
            // already set when the handler or onPostExecute dismisses it.
            dialog = CircleDialog.getDialog(context, true, false);
            dialog.show();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<>();

            map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());             //电话号码
            map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(requestParams.getMethodKey(), "edit");                                   //操作方式
            // toJson runs on the worker thread, inside doInBackground.
            map.put(requestParams.getProsKey(), toJson(list));                                             //商品信息
            requestParams.setMap(map);
            BaseModel baseModel = null;
            try {
                baseModel = BaseModel.parse(HttpUtils.postByHttpClientNormal(context, Urls.getUrl(Urls.SHOPPINGCART_URL), requestParams.getMap()));
            } catch (BaseException e) {
                Message message = handler.obtainMessage();
                message.what = 1001;
                message.obj = e;
                handler.sendMessage(message);
            }
            return baseModel;
        }

        @Override
        protected void onPostExecute(BaseModel baseModel) {
            super.onPostExecute(baseModel);
            // After a caught BaseException baseModel is null, so the dismiss here is skipped and
            // the handler message dismisses the dialog instead.
            if (baseModel != null) {
                dialog.dismiss();
                // Both branches show the server's message, whether or not the code is "200".
                if (baseModel.getCode().equals("200")) {
                    T.showLong(context, baseModel.getMsg());
                } else {
                    T.showLong(context, baseModel.getMsg());
                }
            }
        }
    }

    /**
     * This Handler is bound to the Looper of the constructing thread. Its dismiss relies on
     * onPreExecute having already set dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    dialog.dismiss();
                    ((BaseException) msg.obj).makeToast(context);
                    break;
            }
        }
    };

}
