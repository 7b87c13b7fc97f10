/*
 * Shows the logged-in user's withdrawal records in a pull-to-refresh list that loads one page per
 * request. Pulling down, resuming or retrying from the error view runs AsyncGetList for page 1,
 * which replaces the list. Pulling up runs it for the next page, which is appended. Each task
 * posts the user's phone, MD5 password, page and method "cashBack" to the "/user" endpoint on a
 * background thread, then updates the shared list, adapter and state view on the UI thread.
 * Request failures go to the handler, which picks the error message.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.cyberia.guard.list.CashRecordAdapter;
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
 * 提现记录
 */
public class CashRecordActivity extends BaseUi implements View.OnClickListener {
    private BaseApp appContext;
    /**
     * Backing list shared with the adapter. Tasks clear or append to it and then notify the
     * adapter, so it must only be changed on the UI thread.
     */
    private List<UserBean> list;
    private CashRecordAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * One-based page number sent with every request. It is set by the AsyncGetList constructor,
     * and a failed pull-up steps it back.
     */
    private int currentPage = 1;
    private TextView title;
    private TextView img_mine_top_setting;
    private LinearLayout ll_title_back;
    private boolean hasData = false;
    private LinearLayout container;
    private LinearLayout main;
    private boolean isFirstIn = false ;
    //刷新异常
    private final int FLAG_ERROR = 0x65;
    private final int DELETE_ERROR = 0x67;

    @Override
    public int bindLayout() {
        return R.layout.activity_cash_record_layout;
    }

    @Override
    public void initView(View v) {
        // The list and adapter are created here because initData hands the adapter to the list
        // view and the tasks fill the list, so both rely on this running first.
        list = new ArrayList<UserBean>();
        appContext = (BaseApp)getApplicationContext();
        //title
        title = (TextView)findViewById(R.id.title);
        //我的设置
        img_mine_top_setting = (TextView)findViewById(R.id.tv_mine_top_setting);
        //返回
        ll_title_back = (LinearLayout)findViewById(R.id.ll_title_back);
        //列表
        listView = (PullToRefreshListView)findViewById(R.id.listView);
        adapter = new CashRecordAdapter(this,list,listView);
        container = (LinearLayout)findViewById(R.id.ll_container);
        main = (LinearLayout)findViewById(R.id.ll_main);
        // OnErrClick is passed in as the click handler for the state views that wrap the main
        // content.
        initStateView(container, main, new OnErrClick());

    }

    @Override
    public void initData(Context context) {
        isFirstIn = true;
        title.setText(getResources().getString(R.string.cash_record_title));
        img_mine_top_setting.setVisibility(View.GONE);
        ll_title_back.setOnClickListener(this);
        listView.setAdapter(adapter);
        initListView();
        // Both directions start a new AsyncGetList. The constructor argument decides whether the
        // page resets to 1 and the list is replaced (true), or the page advances and results are
        // appended (false).
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new AsyncGetList(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new AsyncGetList(false).execute();
            }
        });
    }

    /**
     * Sets the texts of the header (pull-down) and footer (pull-up) loading layouts. Only the
     * footer gets a last-updated label, fixed to the time this runs and formatted as yyyy-MM-dd
     * HH:mm.
     */
    private void initListView(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sdf.format(new Date());
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(
                R.string.pulldownrefresh_pull));
        startLabels.setRefreshingLabel(getResources().getString(
                R.string.pulldownrefresh_refreshing));
        startLabels.setReleaseLabel(getResources().getString(
                R.string.pulldownrefresh_release));

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(
                R.string.pulluprefresh_pull));
        endLabels.setRefreshingLabel(getResources().getString(
                R.string.pulluprefresh_refreshing));
        endLabels.setReleaseLabel(getResources().getString(
                R.string.pulluprefresh_release));
        endLabels.setLastUpdatedLabel(date);
    }

    /**
     * Starts a header refresh on every resume, which fires the pull-down listener set in initData,
     * so the first page is reloaded each time the screen comes back.
     */
    @Override
    public void resume() {
        listView.setRefreshing();
    }

    @Override
    public void destroy() {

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
     * currentPage is adjusted in the constructor, so it already holds the requested page when
     * doInBackground reads it. For example, at page 2 a pull-up sets it to 3, and page 3 is
     * requested.
     */
    private class AsyncGetList extends AsyncTask<String,Void,UserBeanDao>{
        private boolean firstIn ;
        public AsyncGetList(boolean firstIn){
            this.firstIn = firstIn ;
            if(firstIn){
                currentPage = 1;
            }else {
                currentPage ++;
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected UserBeanDao doInBackground(String... params) {
            RequestParams requestParams = new RequestParams();
            Map<String,Object> map = new HashMap<String, Object>();
            // Credentials come from the application's current user bean, so a logged-in user must
            // be present before a load starts.
            map.put(requestParams.getTelKey(),appContext.getUserBean().getTel());
            map.put(requestParams.getPassWordKey(),appContext.getUserBean().getMd5PassWord());
            map.put(requestParams.getPageKey(),currentPage);
            map.put(requestParams.getMethodKey(),"cashBack");
            requestParams.setMap(map);
            UserBeanDao userBeanDao = null ;
            // On BaseException the result stays null and the error goes to handler. onPostExecute
            // then only rolls the page back and ends the refresh.
            try {
                String url = Urls.getUrl("/user");
                String dataJson = HttpUtils.postByHttpClientNormal(CashRecordActivity.this,url,requestParams.getMap());
                userBeanDao = UserBeanDao.getBackRecord(dataJson);
            }catch (BaseException e){
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERROR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return userBeanDao;
        }

        @Override
        protected void onPostExecute(UserBeanDao userBeanDao) {
            super.onPostExecute(userBeanDao);
            // A failed pull-up returns the page to its previous value, so the next pull-up asks
            // for the same page again: at page 2 a pull-up makes 3, and a failure brings it back
            // to 2. A failed pull-down needs no rollback because it always restarts at 1.
            if(!firstIn && (userBeanDao == null || !"200".equals(userBeanDao.getCode()))){
                currentPage --;
            }
            setFinish();
            if(userBeanDao != null){
                if("200".equals(userBeanDao.getCode())){
                    // Compares (currentPage-1)*10 with the size of the returned list. On page 1
                    // the left side is 0, so this branch is always taken. On page 3 it is 20, so a
                    // response with 10 records goes to the else branch below.
                    if(((currentPage-1)*10 <= userBeanDao.getRecordList().size())){
                        if((userBeanDao.getRecordList() == null)){
                            if(firstIn){
                                setState(3);
                            }
                        }else if(userBeanDao.getRecordList() !=null && userBeanDao.getRecordList().size() > 0){
                            // A first-page load replaces the list; a later page appends to it.
                            if(firstIn){
                                list.clear();
                                list.addAll(userBeanDao.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true;
                            }else {
                                list.addAll(userBeanDao.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true ;
                            }
                            setState(2);
                        }else if(userBeanDao.getRecordList().size() == 0){
                            list.clear();
                            adapter.notifyDataSetChanged();
                            hasData = true;
                            if(firstIn){
                                setState(3);
                                setMsg(2);
                            }
                        }else {
                            if(firstIn){
                                setState(3);
                            }
                        }
                    }else {
                        if(firstIn){
                            list.clear();
                            adapter.notifyDataSetChanged();
                            hasData = true;
                            setState(3);
                            setMsg(2);
                        }else {
                            // On later pages an empty result shows the no-data toast, and a
                            // non-empty one is appended.
                            if(userBeanDao.getRecordList().size() == 0){
                                if(firstIn){
                                    setState(3);
                                    setMsg(2);
                                }else {
                                    T.showLong(CashRecordActivity.this, getResources().getString(R.string.pulldownrefresh_nodata));
                                }
                            }else if(userBeanDao.getRecordList().size() > 0){
                                list.addAll(userBeanDao.getRecordList());
                                adapter.notifyDataSetChanged();
                                hasData = true ;
                            }
                        }
                    }
                }else {
                    // A code other than "200" leaves the list as it is. Only a first-page load
                    // switches to state 3 with message 2.
                    if(firstIn){
                        setState(3);
                        setMsg(2);
                    }
                }
            }
            if(isFirstIn){
                isFirstIn = false ;
            }
            // Ends the header or footer animation started by the pull or by setRefreshing in
            // resume. A task started from OnErrClick may run with no refresh in progress, hence
            // the check.
            if(listView.isRefreshing()){
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * Retry from the state views. Without a network it only shows message 1; otherwise it shows
     * state 1 and reloads page 1 as a pull-down would.
     */
    private class OnErrClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            boolean networkConnect = HttpUtils.checkNetState(CashRecordActivity.this);
            if (!networkConnect) {
                setState(3);
                setMsg(1);
            } else {
                setState(1);
                new AsyncGetList(true).execute();
            }
        }
    }

    /**
     * Created on the main thread with the default constructor, so messages sent from
     * doInBackground are handled on the UI thread, where the state views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ERROR:
                    // Skips UI updates once the activity is finishing. No network gives message 1;
                    // with a network, every BaseException type, listed or not, ends in message 3.
                    if (!isFinishing()) {
                        boolean connet = HttpUtils.checkNetState(CashRecordActivity.this);
                        if (!connet) {
                            setState(3);
                            setMsg(1);
                        }else {
                            setState(3);
                            switch (((BaseException) msg.obj).getErrorType(CashRecordActivity.this)) {
                                case DataError:
                                    setMsg(3);
                                    break;
                                case ServerError:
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
                    }
                    break;
            }
        }
    };

}
