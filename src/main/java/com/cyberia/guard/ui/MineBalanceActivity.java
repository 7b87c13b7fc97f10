/*
 * Shows the logged-in user's balance and a paged list of cash-withdrawal records, fetched from the
 * "/user" endpoint with method "drawCashList". Pulling down, resuming or tapping retry starts
 * AsyncGetList(true), which resets to page 1; pulling up starts AsyncGetList(false), which moves
 * to the next page. The task's constructor sets currentPage before the request, and doInBackground
 * sends it with the stored phone and MD5 password. onPostExecute then undoes a failed page step,
 * saves the new balance and fills the list shared with the adapter. Request exceptions go through
 * handler, which shows a toast and picks a state through setState/setMsg.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.UserBeanDao;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.list.MineBalanceAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 用户的余额的Activity
 */
public class MineBalanceActivity extends BaseUi implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; it is changed only in onPostExecute on the UI thread,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<UserBean> list;
    private MineBalanceAdapter adapter;
    private PullToRefreshListView listView;
    private LinearLayout container;
    private LinearLayout main;
    private TextView balance;

    private TextView img_mine_top_setting;
    private LinearLayout ll_title_back;
    private TextView title;
    private Button getMoneyOut;
    private BaseApp appContext;

    /**
     * 1-based page number sent to the server; AsyncGetList's constructor sets it, and
     * onPostExecute lowers it again when an append fails.
     */
    private int currentPage = 1;
    private boolean hasData = false;
    /**
     * Set in initData and cleared after the first finished load.
     */
    private boolean isFirstIn = false;

    /**
     * Message code that hands a BaseException from the background thread to handler.
     */
    private final int FLAG_ERROR = 0x65;
    private final int DELETE_ERROR = 0x67;


    @Override
    public int bindLayout() {
        return R.layout.activity_mine_balance;
    }

    @Override
    public void initView(View view) {
        // The cast requires the application object to be a BaseApp; it supplies the user bean for
        // credentials and balance storage.
        appContext = (BaseApp) getApplicationContext();
        img_mine_top_setting = (TextView) findViewById(R.id.tv_mine_top_setting);
        ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
        title = (TextView) findViewById(R.id.title);
        getMoneyOut = (Button) findViewById(R.id.btn_get_Money_out);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        balance = (TextView) findViewById(R.id.tv_money);
        container = (LinearLayout) findViewById(R.id.ll_container);
        main = (LinearLayout) findViewById(R.id.ll_main);
        // Registers container/main with the base state view and uses OnErrClick as the retry
        // action.
        initStateView(container, main, new OnErrClick());
    }

    @Override
    public void initData(Context context) {
        //设置首次进入为true
        isFirstIn = true;

        img_mine_top_setting.setVisibility(View.GONE);
        ll_title_back.setOnClickListener(this);
        title.setText(this.getResources().getString(R.string.balance_title));
        getMoneyOut.setOnClickListener(this);
        list = new ArrayList<>();
        // The adapter gets the same list instance, so edits to list plus a notify call redraw the
        // rows.
        adapter = new MineBalanceAdapter(this, list, listView);
        listView.setAdapter(adapter);
        initListView();

        //下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1 and replaces the list contents.
                new AsyncGetList(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page to append.
                new AsyncGetList(false).execute();
            }
        });
    }

    private void initListView() {
        //设置加载更新的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The timestamp is taken once at setup and goes only to the bottom layout's last-updated
        // label.
        String date = sdf.format(new Date());

        //初始化加载布局
        ILoadingLayout top = listView.getLoadingLayoutProxy(true, false);
        top.setPullLabel(this.getResources().getString(R.string.pulldownrefresh_pull));
        top.setRefreshingLabel(this.getResources().getString(R.string.pulldownrefresh_refreshing));
        top.setReleaseLabel(this.getResources().getString(R.string.pulldownrefresh_release));

        ILoadingLayout bottom = listView.getLoadingLayoutProxy(false, true);
        bottom.setPullLabel(this.getResources().getString(R.string.pulluprefresh_pull));
        bottom.setRefreshingLabel(this.getResources().getString(R.string.pulluprefresh_refreshing));
        bottom.setReleaseLabel(this.getResources().getString(R.string.pulluprefresh_release));
        bottom.setLastUpdatedLabel(date);
    }

    @Override
    public void resume() {
        // The PullToRefresh setRefreshing call triggers the pull-down listener, so every resume
        // reloads page 1 and the balance.
        listView.setRefreshing();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_Money_out:
                // Opens the withdrawal screen; coming back runs resume, which refreshes the
                // balance.
                startActivity(new Intent(this, CashMoneyActivity.class));
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    /**
     * Description: 异步获取列表
     */
    private class AsyncGetList extends AsyncTask<String, Void, UserBeanDao> {

        private boolean firstIn;

        /**
         * Runs on the UI thread when the task is created, so the page changes before execute; two
         * overlapping pull-ups would each advance it.
         */
        public AsyncGetList(boolean firstIn) {
            super();
            this.firstIn = firstIn;
            if (firstIn) {
                currentPage = 1;
            } else {
                currentPage = currentPage + 1;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserBeanDao doInBackground(String... params) {
            UserBeanDao cashRecord = null;
            RequestParams param = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            map.put(param.getTelKey(), appContext.getUserBean().getTel());
            map.put(param.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(param.getPageKey(), currentPage);
            map.put(param.getMethodKey(), "drawCashList");
            param.setMap(map);
            try {
                // A BaseException leaves cashRecord null, so onPostExecute gets null while handler
                // reports the error.
                cashRecord = UserBeanDao.getCashRecord(HttpUtils.postByHttpClientNormal(MineBalanceActivity.this, Urls.getUrl("/user"), param.getMap()));
            } catch (BaseException e) {
                Message msg = new Message();
                msg.what = FLAG_ERROR;
                msg.obj = e;
                // handler was created on the main thread, so the error handling runs on the UI
                // thread.
                handler.sendMessage(msg);
            }
            return cashRecord;
        }

        @Override
        protected void onPostExecute(UserBeanDao result) {
            super.onPostExecute(result);
            // Example: a pull-up for page 2 that fails or returns a non-"200" code sets
            // currentPage back to 1, so the next pull-up asks for page 2 again. A failed refresh
            // needs no rollback because the constructor already reset the page to 1.
            if (!firstIn && (result == null || !result.getCode().equals("200"))) {
                currentPage--;
            }
            dismissProgressView();

            if (result != null) {
                if (result.getCode().equals("200")) {
                    //设置余额
                    balance.setText(result.getMoney());
                    appContext.getUserBean().setMoney(result.getMoney());
                    // Persists the new balance stored on the shared user bean.
                    appContext.saveUserInfo();

                    // True only when the record count is below (currentPage-1)*10. For example,
                    // page 3 with 15 records gives 20 > 15. On page 1 the left side is 0, so the
                    // test is never true there.
                    if ((currentPage - 1) * 10 > result.getRecordList().size()) {
                        //当前已经是最后一页的时候
                        if (firstIn) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            hasData = true;
                            setState(3);
                            setMsg(2);
                        } else {
                            //下拉底部数据
                            if (result.getRecordList().size() == 0) {
                                // An empty later page only shows a toast; currentPage keeps its
                                // increased value, so the next pull-up asks for the page after it.
                                T.showLong(MineBalanceActivity.this, MineBalanceActivity.this.getResources().getString(R.string.pulldownrefresh_nodata));
                            } else if (result.getRecordList().size() > 0) {
                                list.addAll(result.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true;
                            }
                        }
                    } else {
                        //当前不是最后一页
                        if (result.getRecordList() == null) {
                            //没有取到数据的时候
                            if (firstIn) {
                                // A missing record list on a refresh gets the same
                                // setState(3)/setMsg(2) calls as an empty first page.
                                setState(3);
                                setMsg(2);
                            }
                        } else if (result.getRecordList() != null && result.getRecordList().size() > 0) {
                            //第一次进入并且取到数据
                            if (firstIn) {
                                list.clear();
                                list.addAll(result.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true;
                            } else {
                                //正常情况：下拉底部数据
                                list.addAll(result.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true;
                            }
                            // Any non-empty page, whether replaced or appended, ends with
                            // setState(2).
                            setState(2);
                        } else if (result.getRecordList().size() == 0) {
                            //列表数据为0
                            list.clear();
                            // Reached with a "200" code and zero records only when the last-page
                            // test fails, which for a zero count means page 1, so clearing drops
                            // the old rows.
                            adapter.notifyDataSetChanged();
                            hasData = true;
                            if (firstIn) {
                                setState(3);
                                setMsg(2);
                            }
                        } else {
                            if (firstIn) {
                                setState(3);
                            }
                        }
                    }
                }
            }
            // Cleared after any result, whether it succeeded or failed.
            if (isFirstIn) isFirstIn = false;
            // Closes the pull indicator only when one is showing, e.g. not after a retry started
            // from OnErrClick.
            if (listView.isRefreshing()) listView.onRefreshComplete();
        }
    }

    /**
     * Main-thread handler for errors posted by AsyncGetList; it does nothing once the activity is
     * finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ERROR:
                    if (!isFinishing()) {
                        ((BaseException) msg.obj).makeToast(MineBalanceActivity.this);

                        // With no network it calls setMsg(1), and the break leaves the outer
                        // switch, so the error-type switch below is skipped.
                        if (!HttpUtils.checkNetState(MineBalanceActivity.this)) {
                            setState(3);
                            setMsg(1);
                            break;
                        } else {
                            setState(3);
                        }
                        // Every error type, including the default, ends in setMsg(3).
                        switch (((BaseException) msg.obj).getErrorType(MineBalanceActivity.this)) {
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
            }
        }
    };

    /**
     * Retry action for the error view; it checks the network again before reloading.
     */
    private class OnErrClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!HttpUtils.checkNetState(MineBalanceActivity.this)) {
                setState(3);
                setMsg(1);
            } else {
                // Calls setState(1) before starting a fresh page-1 load.
                setState(1);
                new AsyncGetList(true).execute();
            }
        }
    }
}
