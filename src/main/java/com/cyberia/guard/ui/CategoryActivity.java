/*
 * Shows a two-level category picker: a left list of top-level categories and a right grid of
 * subcategories, both fetched by posting method "classify" to the "/products" endpoint. The first
 * resume loads the tree. On success the left adapter is built, and message 0 makes the handler
 * attach the left click listener and, 300 ms later, load the nodes of the first category. Each
 * node load shows a progress dialog, replaces the grid's adapter and sends message 1, so the
 * grid's click listener can open the buy list for the chosen subcategory. Request errors reach
 * CategoryHandler as FLAG_ERR and choose the state view's message.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.CategoryNodeBean;
import com.cyberia.guard.domain.CategoryTreeBean;
import com.cyberia.guard.domain.DAO.CategoryDAO;
import com.cyberia.guard.list.CategoryMainAdapter;
import com.cyberia.guard.list.CategorySonAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.view.NoScrollListView;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类页面
 */
public class CategoryActivity extends BaseUi implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView title;
    private TextView setting;
    private NoScrollListView leftView;
    private GridView rightView;
    private List<CategoryTreeBean> treeList;
    private List<CategoryNodeBean> nodeList;
    private CategoryMainAdapter mainAdapter;
    private CategorySonAdapter sonAdapter;

    /**
     * True until the first tree load finishes, so only the first resume starts a load. Later
     * reloads come from OnErrClick.
     */
    private boolean isFirstIn = false ;

    /**
     * Progress dialog of the current node load. Each AsyncTaskGetNodeData replaces it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    private CircleDialog dialog ;
    /**
     * Id of the last clicked top-level category, sent as "cid" for that category's node load.
     */
    private String cid ="";
    private String tid = "";
    private final int FLAG_ERR = 0x11;
    private LinearLayout container;
    private LinearLayout main;
    /**
     * Created in initData and used by the tasks and UpdateNodeRunable, so initData must run before
     * resume starts any load.
     */
    private CategoryHandler handler;

    @Override
    public int bindLayout() {
        return R.layout.activity_category;
    }

    @Override
    public void initView(View v) {
        ll_back = (LinearLayout)findViewById(R.id.ll_title_back);
        title = (TextView)findViewById(R.id.title);
        setting = (TextView)findViewById(R.id.tv_mine_top_setting);
        leftView = (NoScrollListView)v.findViewById(R.id.lv_left_view);
        rightView = (GridView)v.findViewById(R.id.lv_right_view);
        container = (LinearLayout)v.findViewById(R.id.ll_container);
        main = (LinearLayout)v.findViewById(R.id.ll_main);
        initStateView(container, main, new OnErrClick());
    }

    @Override
    public void initData(Context context) {
        isFirstIn = true;
        handler = new CategoryHandler(CategoryActivity.this);
        treeList = new ArrayList<CategoryTreeBean>();
        nodeList = new ArrayList<CategoryNodeBean>();

        ll_back.setOnClickListener(this);
        setting.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.all_category_title));
    }

    @Override
    public void resume() {
        if(isFirstIn){
            // State 1 stays shown while the tree loads.
            setState(1);
            new AsyncTaskGetTreeData().execute("");
        }
    }

    @Override
    public void destroy() {
        // Drops a pending first-category load so it cannot run after the screen is destroyed.
        handler.removeCallbacks(UpdateNodeRunable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    /**
     * Called through handler message 0, only after the tree load has created mainAdapter. A click
     * passes the position to the adapter and loads that category's nodes. When the tree has
     * entries, the first category's nodes are also loaded after 300 ms without a click.
     */
    private void initTreeListener(){
        leftView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainAdapter.notifyDataSetChanged();
                CategoryTreeBean bean = (CategoryTreeBean) parent.getItemAtPosition(position);
                mainAdapter.setCurrentPosition(position);
                cid = bean.getCid();
                new AsyncTaskGetNodeData().execute(cid);
            }
        });
        if(mainAdapter.getCount() > 0){
            handler.postDelayed(UpdateNodeRunable,300);
        }
    }

    /**
     * Called through message 1 after every node load, and each call replaces the grid's click
     * listener. A click opens HomePageBuyList2Activity with the subcategory's tid and tname plus
     * the "type" extra this activity was started with, so the launching intent must carry extras.
     */
    private void initNodeListener(){
        rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sonAdapter.notifyDataSetChanged();
                CategoryNodeBean bean = (CategoryNodeBean)parent.getItemAtPosition(position);
                sonAdapter.setCurrentPosition(position);
                Intent intent = new Intent(CategoryActivity.this,HomePageBuyList2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tid",bean.getTid());
                bundle.putString("type",CategoryActivity.this.getIntent().getExtras().getString("type"));
                bundle.putString("tname",bean.getTname());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads item 0 of mainAdapter, which is safe to index because initTreeListener only schedules
     * this runnable when the adapter has at least one item.
     */
    Runnable UpdateNodeRunable = new Runnable() {
        @Override
        public void run() {
            new AsyncTaskGetNodeData().execute(
                    ((CategoryTreeBean)mainAdapter.getItem(0)).getCid()
            );
        }
    };

    //获取树信息
    private class AsyncTaskGetTreeData extends AsyncTask<String,Void,CategoryTreeBean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected CategoryTreeBean doInBackground(String... params) {
            Map<String,Object> map = new HashMap<>();
            map.put("method","classify");
            CategoryTreeBean bean = null;
            try {
                // A BaseException leaves bean null and is passed to the handler as FLAG_ERR.
                // onPostExecute then changes nothing except isFirstIn.
                bean = CategoryDAO.treeParse(HttpUtils.postByHttpClientNormal(CategoryActivity.this, Urls.getUrl("/products"),map));
            }catch (BaseException e){
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return bean;
        }

        @Override
        protected void onPostExecute(CategoryTreeBean categoryTreeBean) {
            super.onPostExecute(categoryTreeBean);
            if(categoryTreeBean != null){
                if("200".equals(categoryTreeBean.getCode())){
                    // Only a non-empty category list builds a new adapter; an empty or missing
                    // list shows state 3 with message 2.
                    if(categoryTreeBean.getDataList() != null && categoryTreeBean.getDataList().size() > 0){
                        treeList.clear();
                        treeList.addAll(categoryTreeBean.getDataList());
                        mainAdapter = new CategoryMainAdapter(CategoryActivity.this,treeList);
                        leftView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        leftView.setAdapter(mainAdapter);
                        // The left click listener is attached through message 0 rather than
                        // directly, so it runs after this method returns, with mainAdapter already
                        // set on leftView.
                        handler.sendEmptyMessage(0);
                        setState(2);
                    }else {
                        setState(3);
                        setMsg(2);
                    }
                }
            }
            if(isFirstIn){
                isFirstIn = false ;
            }
        }
    }

    //获取节点信息
    private class AsyncTaskGetNodeData extends AsyncTask<String,Void,CategoryTreeBean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = CircleDialog.getDialog(CategoryActivity.this, true, false);
            dialog.show();
        }

        @Override
        protected CategoryTreeBean doInBackground(String... params) {
            Map<String,Object> map = new HashMap<>();
            map.put("method","classify");
            map.put("cid",params[0]);
            CategoryTreeBean bean = null;
            try {
                bean = CategoryDAO.nodeParse(HttpUtils.postByHttpClientNormal(CategoryActivity.this,Urls.getUrl("/products"),map));
            }catch (BaseException e){
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERR;
                msg.obj = e;
                msg.sendToTarget();
            }
            return bean;
        }
        @Override
        protected void onPostExecute(CategoryTreeBean categoryTreeBean) {
            super.onPostExecute(categoryTreeBean);
            // The dialog is dismissed on every result, including a failed one whose error has
            // already gone to the handler.
            dialog.dismiss();
            if(categoryTreeBean != null){
                // On code "200" a new adapter over nodeList replaces the grid's adapter; any other
                // code keeps the previous grid.
                if(categoryTreeBean.getCode().equals("200")){
                    nodeList.clear();
                    nodeList.addAll(categoryTreeBean.getList());
                    sonAdapter = new CategorySonAdapter(CategoryActivity.this,nodeList);
                    rightView.setAdapter(sonAdapter);
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Holds the activity weakly and ignores messages once it has been collected. Messages 0 and 1
     * attach the click listeners, and FLAG_ERR shows the error state.
     */
    public class CategoryHandler extends Handler {
        private final WeakReference<CategoryActivity> mActivity;
        public CategoryHandler(CategoryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            CategoryActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        initTreeListener();
                        break;
                    case 1:
                        initNodeListener();
                        break;
                    case FLAG_ERR:
                        if (!activity.isFinishing()) {
                            // No network gives message 1. With a network, DataError, ServerError
                            // and TimeOutError give message 3, and any other error type sets no
                            // message.
                            boolean connet = HttpUtils.isNetworkAvailable(activity);
                            if (!connet) {
                                setState(3);
                                setMsg(1);
                            }else {
                                setState(3);
                                switch (((BaseException) msg.obj).getErrorType(activity)) {
                                    case DataError:
                                        setMsg(3);
                                        break;
                                    case ServerError:
                                        setMsg(3);
                                        break;
                                    case TimeOutError:
                                        setMsg(3);
                                        break;
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Retry from the state views. With no network it shows message 1; otherwise it shows state 1
     * and reloads the category tree.
     */
    private class OnErrClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            boolean networkConnect = HttpUtils.checkNetState(CategoryActivity.this);
            if (!networkConnect) {
                setState(3);
                setMsg(1);
            } else {
                setState(1);
                new AsyncTaskGetTreeData().execute();
            }
        }
    }
}
