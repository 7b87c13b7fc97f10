/*
 * Adds one product to the server-side shopping cart as soon as an instance is built. The
 * constructor starts a background task that posts the user's phone number, hashed password, the
 * method "add" and the product's id, quantity, spec and colour to the cart endpoint. The parsed
 * reply is shown as a toast on the main thread. A BaseException thrown by the request is passed to
 * a Handler, which shows the exception's own toast. Nothing is returned to the caller, so
 * constructing the object is the whole operation.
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
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;

import java.util.HashMap;
import java.util.Map;

public class ShoppingBusAdd {

    private Context context;
    private BaseApp appContext;
    private String result;

    private ProductsBean bean;

    public ShoppingBusAdd(Context mContext, ProductsBean productsBean) {
        this.context = mContext;
        this.result = result;
        bean = productsBean;
        appContext = (BaseApp) context.getApplicationContext();
        // appContext and bean are assigned before execute(), because doInBackground reads both on
        // the worker thread.
        new AsyncAddShoppingBus().execute();
    }

    private class AsyncAddShoppingBus extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseModel doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String, Object> map = new HashMap<>();

            // The logged-in user bean is read here and must be non-null; only BaseException is
            // caught below, so any other exception is not routed to the handler.
            map.put(requestParams.getTelKey(), appContext.getUserBean().getTel());             //电话号码
            map.put(requestParams.getPassWordKey(), appContext.getUserBean().getMd5PassWord());     //密码
            map.put(requestParams.getMethodKey(), "add");                             //操作方式
            map.put(requestParams.getPidKey(), bean.getPid());                             //商品ID
            map.put(requestParams.getNumKey(), bean.getNum());                           //数量
            map.put(requestParams.getSidKey(), bean.getSid());                         //规格
            map.put(requestParams.getColorKey(), bean.getColor());                       //颜色
            requestParams.setMap(map);
            BaseModel baseModel = null;
            try {
                // When BaseException is caught, baseModel stays null, so onPostExecute shows
                // nothing and the error toast comes from the handler instead.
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
            if (baseModel != null) {
                // Code "200" counts as success and shows a fixed toast; any other code shows the
                // server's message.
                if (baseModel.getCode().equals("200")) {
                    T.showLong(context, "添加购物车成功");
                } else {
                    T.showLong(context, baseModel.getMsg());
                }
            }
        }
    }

    /**
     * A field initializer runs before the constructor body, so this no-argument Handler binds to
     * the Looper of the thread that constructs the object, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    ((BaseException) msg.obj).makeToast(context);
                    break;
            }
        }
    };

}
