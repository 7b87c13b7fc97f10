/*
 * Lets the user pick a product model and then one of that model's colors, and hands the picks back
 * to the calling screen. Each resume starts an AsyncTask that posts a "product" request with the
 * pid from the launching intent, adding tel and getMd5PassWord when a user is logged in. When the
 * reply code is "200", the model tags are filled from the spec list. A BaseException is posted to
 * the handler and shown as a toast. The tag listeners write model, sid and color extras into one
 * shared result Intent, and each finished fetch sets that Intent as the result with code 1001.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.PropertyBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPropertyActivity extends BaseUi{
    /**
     * This message code lets the background task hand a BaseException to the handler.
     */
    private static final int FLAG_ERR = 0x11;

    /**
     * models and sid are parallel lists: index i of both comes from spec i, so a tapped model
     * position also gives its sid.
     */
    private List<String> models;
    private List<String> sid;
    private TagFlowLayout model;
    private Button btn_sure;
    private TagFlowLayout color;
    private BaseApp appContext;
    List<PropertyBean> specList;
    /**
     * The result intent is created once and shared by every fetch and tag tap, so its extras stay
     * until they are overwritten or removed.
     */
    private Intent intent;

    @Override
    public int bindLayout() {
        return R.layout.product_property2_layout;
    }

    @Override
    public void initView(View view) {
        models = new ArrayList<>();
        sid = new ArrayList<>();
        intent = new Intent();
        appContext = (BaseApp)getApplicationContext();
        model = (TagFlowLayout) findViewById(R.id.flow_layout_model);
        color = (TagFlowLayout) findViewById(R.id.flow_layout_color);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    @Override
    public void initData(final Context context) {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the screen. The result was already set in onPostExecute
                // with the shared intent that the tag listeners fill.
                finish();
            }
        });

    }

    @Override
    public void resume() {
        // The product is fetched each time resume() runs. Each successful fetch refills models
        // and sid.
        new AsyncTaskGetData().execute();
    }

    @Override
    public void destroy() {

    }

    /**
     * The handler is created with the activity, so handleMessage runs on the main thread where a
     * toast can be shown. The isFinishing check skips the toast once the screen is closing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case FLAG_ERR:
                    if (!isFinishing()) {
                        ((BaseException) msg.obj).makeToast(ProductPropertyActivity.this);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ProductsBean doInBackground(String... params) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("method", "product");
            // The launching intent must carry extras with a "pid" string.
            requestParams.put("pid", getIntent().getExtras().getString("pid"));
            // Tel and password go into the request only when the user is logged in and a user bean
            // exists. Otherwise the request has just method and pid.
            if (appContext.isLogin()) {
                if (appContext.getUserBean() != null) {
                    requestParams.put("tel", appContext.getUserBean().getTel());
                    requestParams.put("passWord", appContext.getUserBean().getMd5PassWord());
                }
            }
            ProductsBean bean = null;
            try {
                // Any BaseException from the post or the parse leaves bean null. The error travels
                // through the handler because this method runs off the main thread.
                bean = ProductsBeanDAO.detailParse(ProductPropertyActivity.this, HttpUtils.postByHttpClientNormal(ProductPropertyActivity.this, Urls.getUrl("/products"), requestParams));

            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return bean;

        }

        @Override
        protected void onPostExecute(ProductsBean result) {
            super.onPostExecute(result);
            // A null result, from a failed request, skips the tag update but still reaches
            // setResult below.
            if (result != null) {
                // The code is compared as a string. Any other code shows the server's message and
                // leaves the existing tags unchanged.
                if ("200".equals(result.getCode())) {
                    specList = result.getSpecsList();
                    // Without clearing, a second resume would append to the lists, so 3 specs
                    // would become 6 tags.
                    models.clear();
                    sid.clear();
                    for (int i = 0; i < specList.size(); i++) {
                        models.add(specList.get(i).getSpec());
                        sid.add(specList.get(i).getSid());
                    }

                    // The arrays are copies made at this point, so the listeners keep the model
                    // and sid values from this fetch even after a later fetch clears the lists.
                    final Object[] modelArray = models.toArray(); //型号数组
                    final Object[] sidArray = sid.toArray();//sid数组
                    model.setAdapter(new TagAdapter<Object>(modelArray) {
                        @Override
                        public View getView(FlowLayout parent, int position, Object item) {
                            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, model, false);
                            tv.setText("" + item);
                            return tv;
                        }
                    });

                    //select a model,at the same time display corresponding colors.
                    model.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            // One position indexes modelArray, sidArray and specList alike,
                            // because all three come from the same loop.
                            T.showLong(ProductPropertyActivity.this, "" + modelArray[position]);
                            intent.putExtra("model","" +modelArray[position]);
                            intent.putExtra("sid","" +sidArray[position]);
                            intent.removeExtra("color");
                            // Choosing a model replaces the color tags and their listener, and drops
                            // the color chosen for an earlier model.
                            final List<String> colors = specList.get(position).getColors();
                            // The color tags come from the tapped spec's own color list, so each
                            // model shows only its colors.
                            final Object[] colorArray = colors.toArray(); //颜色数组
                            color.setAdapter(new TagAdapter<Object>(colorArray) {
                                @Override
                                public View getView(FlowLayout parent, int position, Object item) {
                                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, model, false);
                                    tv.setText("" + item);
                                    return tv;
                                }
                            });
                            color.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                @Override
                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                    T.showLong(ProductPropertyActivity.this, "" + colorArray[position]);
                                    // Each color tap overwrites the extra, so only the last color
                                    // chosen is returned.
                                    intent.putExtra("color","" +colorArray[position]);
                                    return true;
                                }
                            });
                            return true;
                        }
                    });

                } else {
                    T.showLong(ProductPropertyActivity.this,result.getMsg());

                }
            }
            // This runs after every fetch, whether it succeeds or fails. The caller receives code
            // 1001 with whatever extras have been picked so far, which may be none.
            setResult(1001,intent);
        }
    }

}
