/*
 * Shows a paged grid of products fetched by posting ptype 0 and a page number to the "/products"
 * URL. A pull down reloads page 1 and a pull up asks for the next page, each through a new
 * AsyncTaskGetData that works off the main thread and merges the result into arrayList, the list
 * the adapter displays. Request failures travel as messages to MyHandler, which switches the
 * screen to its error state, and OnErrClick retries from there. currentPage, arrayList, adapter,
 * hasData, isFirstIn and layoutParams are shared by the tasks, the handler and the listeners.
 * initData uses the views bound in initView, so it must run after it.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.ProductsAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.T;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyActivity extends BaseUi implements View.OnClickListener {
    private LinearLayout container, main;
    private ImageView imgTitle;
    private RelativeLayout rlClassify;
    private FrameLayout frameLayout;
    private PullToRefreshGridView gridView;
    private ProductsAdapter adapter;
    private BaseApp baseApp;
    private List<ProductsBean> arrayList;
    /**
     * The page most recently requested. Each task's constructor resets or advances it, and an
     * empty load-more page steps it back.
     */
    private int currentPage = 1;
    /**
     * isFirstIn makes the next resume load data and is cleared when the first task finishes.
     * hasData turns true once a reload has been shown, so resume keeps retrying until then.
     */
    private boolean isFirstIn = false, hasData = false;
    /**
     * Message id used by doInBackground to hand a BaseException to MyHandler.
     */
    private static final int FLAG_ERR = 0x11;
    private MyHandler handler;
    private final int RequestCode = 0x66, ResponseCode = 0x88;
    private String cid = "";
    /**
     * Square cell size for the adapter. doInBackground writes it, and onPostExecute reads it when
     * it creates an adapter.
     */
    private LinearLayout.LayoutParams layoutParams;

    @Override
    public int bindLayout() {
        // Fresco is initialized here before the layout id is returned, so it is set up before the
        // adapter's image loading runs.
        Fresco.initialize(this);
        return R.layout.activity_buy;
    }

    @Override
    public void initView(View view) {
        imgTitle = (ImageView) view.findViewById(R.id.img_title_main2_center);
        rlClassify = (RelativeLayout) view.findViewById(R.id.rl_category);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.buyGridView);
        initGridView();
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        main = (LinearLayout) view.findViewById(R.id.ll_main);
        initStateView(container, main, new OnErrClick());
    }

    private void initGridView() {
        // The timestamp is formatted once at setup, so the last-updated label shows when the grid
        // was initialized, not when it was last refreshed.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The (false, true) proxy holds the pull-up (end) labels, and the (true, false) proxy
        // below holds the pull-down (start) labels.
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getResources().getString(R.string.pulluprefresh_refreshing));
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getResources().getString(R.string.pulluprefresh_release));
        gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

        gridView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
        gridView.getLoadingLayoutProxy(true, false).setPullLabel(
                getResources().getString(R.string.pulldownrefresh_pull));
        gridView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getResources().getString(R.string.pulldownrefresh_release));
        gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
    }

    @Override
    public void initData(Context context) {
        isFirstIn = true;
        baseApp = (BaseApp) getApplicationContext();
        handler = new MyHandler(this);
        // The adapter is built on this same list object, so changes made in onPostExecute appear
        // after notifyDataSetChanged.
        arrayList = new ArrayList<>();
        rlClassify.setOnClickListener(this);
        //下拉上拉刷新gridView监听
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                new AsyncTaskGetData(true).execute();
            }

            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new AsyncTaskGetData(false).execute();
            }
        });
        //详情action
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BuyActivity.this, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes arrayList directly, because the grid shows that list in the
                // same order.
                bundle.putString("pid", arrayList.get(position).getPid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        imgTitle.setOnClickListener(this);
    }

    @Override
    public void resume() {
        //第一次进入或尚无数据时加载数据
        if (isFirstIn || !hasData) {
            // The loading state is set before the request starts. onPostExecute or MyHandler
            // replaces it later.
            setState(1);
            new AsyncTaskGetData(true).execute();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super reports every key as unhandled here and skips
        // Activity's default onKeyDown handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_main2_center:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                Bundle searchBundle = new Bundle();
                // ptype "0" matches the ptype 0 sent in this screen's product request.
                searchBundle.putString("ptype", "0");
                searchIntent.putExtras(searchBundle);
                startActivity(searchIntent);
                // The transition is suppressed through the parent activity, so this branch expects
                // the screen to be hosted inside one.
                getParent().overridePendingTransition(0, 0);
                break;
            case R.id.rl_category:
                Intent intent = new Intent(this, CategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * It is created in initData with the no-argument Handler constructor, so it runs on that
     * thread's looper, and doInBackground's errors are shown from there.
     */
    private class MyHandler extends Handler {
        private final WeakReference<BuyActivity> mActivity;

        public MyHandler(BuyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BuyActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case FLAG_ERR:
                        // Connectivity is checked when the message is handled. Offline gives
                        // message 1, and every reported error type gives message 3. Both use state
                        // 3.
                        if (!HttpUtils.isNetworkAvailable(activity)) {
                            setState(3);
                            setMsg(1);
                        } else {
                            setState(3);
                            // msg.obj holds the BaseException that doInBackground caught.
                            switch (((BaseException) msg.obj).getErrorType(activity)) {
                                case ServerError:
                                    setMsg(3);
                                    break;
                                case DataError:
                                    setMsg(3);
                                    break;
                                case TimeOutError:
                                    setMsg(3);
                                    break;
                                default:
                                    setMsg(3);
                                    break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {

        /**
         * Chooses between replacing the list (true) and appending a page to it (false).
         */
        boolean isReset = false;

        public AsyncTaskGetData(boolean isReset) {
            super();
            this.isReset = isReset;
            // The page is chosen when the task is constructed, not when it runs. A reset goes back
            // to page 1 and every load-more advances the counter by one, which onPostExecute takes
            // back when that page is empty. doInBackground sends whatever currentPage holds at
            // that point.
            if (isReset) {
                currentPage = 1;
            } else {
                currentPage++;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ProductsBean doInBackground(String... params) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cell side is 49% of the screen width less 40 px. For example, a 1080 px wide
            // screen gives (1080 − 40) × 0.49 = 509.6, which truncates to 509.
            layoutParams = new LinearLayout.LayoutParams((int) ((dm.widthPixels - 40) * 0.49), (int) ((dm.widthPixels - 40) * 0.49));
            Map<String, Object> map = new HashMap<>();
            map.put("ptype", 0);
            map.put("page", currentPage);
            ProductsBean bean = null;
            try {
                // If this throws, bean stays null. onPostExecute then leaves the list untouched
                // but still ends the refresh animation.
                bean = ProductsBeanDAO.BuyParse(HttpUtils.postByHttpClientNormal(BuyActivity.this, Urls.getUrl("/products"), map));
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
            if (result != null) {
                // On page 1 the left side is 0, so a first-page result takes this branch only when
                // it is empty. On page 2 it holds only when the page has 10 or fewer items.
                if ((currentPage - 1) * 10 >= result.getDataList().size()) {
                    if (isReset) {//刷新
                        // A reload that reaches this point returned an empty list. hasData is
                        // still set, so resume stops reloading, and the empty-message state is
                        // shown.
                        hasData = true;
                        arrayList.clear();
                        if (adapter == null) {
                            arrayList.clear();
                            arrayList.addAll(result.getDataList());
                            adapter = new ProductsAdapter(BuyActivity.this, arrayList, layoutParams);
                            gridView.setAdapter(adapter);
                        } else {
                            // arrayList was already cleared above, so the existing adapter redraws
                            // an empty grid.
                            adapter.notifyDataSetChanged();
                        }
                        setState(3);
                        setMsg(2);
                    } else {
                        if (result.getDataList().size() == 0) {
                            // The step back undoes the constructor's increment, so the next pull
                            // up asks for the same page again.
                            currentPage--;
                            T.showLong(BuyActivity.this, getResources().getString(R.string.pulldownrefresh_nodata));
                        } else if (result.getDataList().size() > 0) {
                            arrayList.addAll(result.getDataList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (result.getDataList() == null) {//一条数据也没有
                        if (isReset) {
                            setState(3);
                            setMsg(2);
                        }
                    } else if (result.getDataList() != null && result.getDataList().size() > 0) {//有数据
                        if (isReset) {//如果是刷新，清空集合，重新加载
                            arrayList.clear();
                            arrayList.addAll(result.getDataList());
                            // Each reload builds a new adapter over the refilled list, with the
                            // layoutParams computed in this run's doInBackground.
                            adapter = new ProductsAdapter(BuyActivity.this, arrayList, layoutParams);
                            gridView.setAdapter(adapter);
                        } else {
                            arrayList.addAll(result.getDataList());
                            adapter.notifyDataSetChanged();
                        }
                        hasData = true;
                        // State 2 appears only on this path, where items were received.
                        setState(2);
                    } else if (result.getDataList().size() == 0) {
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                        if (isReset) {
                            setState(3);
                            setMsg(2);
                        }
                    }
                }
            }
            // The pull indicator is closed whether the request succeeded, failed or returned
            // nothing.
            if (gridView.isRefreshing()) {
                gridView.onRefreshComplete();
            }
            // The flag clears after the first task finishes, whatever its result, so later resume
            // calls reload only while hasData is false.
            if (isFirstIn) {
                isFirstIn = false;
            }
        }
    }

    private class OnErrClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This retry uses HttpUtils.checkNetState, while MyHandler uses isNetworkAvailable.
            // When offline it shows the same state 3 and message 1 that the handler shows.
            if (!HttpUtils.checkNetState(BuyActivity.this)) {
                setState(3);
                setMsg(1);
            } else {
                setState(1);
                // The retry does a full reload, which resets currentPage to 1.
                new AsyncTaskGetData(true).execute();
            }
        }

    }
}
