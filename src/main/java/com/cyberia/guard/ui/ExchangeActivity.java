/*
 * Shows a paged grid of exchange products (request type 1) loaded from the "/products" endpoint:
 * pulling down reloads from page 1, and pulling up asks for the next page. AsyncTaskGetData moves
 * currentPage when it is created, posts the request off the main thread and parses it. Its
 * onPostExecute then merges the page into arrayList, which ProductsAdapter shares, and switches
 * the state view through setState and setMsg. Request failures go to MyHandler, which picks the
 * message to show. initData attaches listeners to the views that initView finds, and resume starts
 * a load only while isFirstIn is set.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.ProductsAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.widget.gridviewadapter.Card;
import com.cyberia.guard.widget.gridviewadapter.ListGridAdapter;
import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeActivity extends BaseUi implements View.OnClickListener {

    private ImageView ImgTitleMainCenter;
    private RelativeLayout RLCategory;
    private PullToRefreshGridView gridView;
    /**
     * Backing list that ProductsAdapter is built over; it is changed in place and then announced
     * with notifyDataSetChanged, and item clicks index into it by grid position.
     */
    private List<ProductsBean> arrayList;
    private LinearLayout container;
    private LinearLayout main;
    /**
     * Square cell size for ProductsAdapter, computed from the screen width in initView.
     */
    private LinearLayout.LayoutParams layoutParams;
    private ProductsAdapter adapter;
    /**
     * Optional filters, added to the request only when non-empty.
     */
    private String Cid = "";
    private String Tid = "";
    /**
     * Page number sent with each request; it is set in the AsyncTaskGetData constructor, on the
     * calling thread, before the task runs.
     */
    private int currentPage = 1;
    /**
     * Set in initData and cleared after the first result arrives, so resume triggers a load only
     * until one request has completed.
     */
    private boolean isFirstIn = false;
    private boolean hasData = false;


    /**
     * Created in initData on the UI thread, so its messages are handled on the main thread where
     * the state view can be changed.
     */
    private MyHandler handler;
    private final int ResponseCode;
    private final int RequestCode;
    /**
     * Message code the background task uses to report a BaseException to MyHandler.
     */
    private static final int FLAG_ERR = 0x11;

    public ExchangeActivity() {
        super();
        this.RequestCode = 0x66;
        this.ResponseCode = 0x88;

    }

    @Override
    public int bindLayout() {
        // Fresco is initialised here, before the layout id is handed back, because
        // SimpleDraweeView needs Fresco initialised before it is used.
        Fresco.initialize(this);
        return R.layout.activity_exchange;
    }

    @Override
    public void initView(View view) {
        ImgTitleMainCenter = (ImageView) view.findViewById(R.id.img_title_main2_center);
        RLCategory = (RelativeLayout) view.findViewById(R.id.rl_category);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_main_exchange);
        initGridView();
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        main = (LinearLayout) view.findViewById(R.id.ll_main);
        // Wires the loading/error state view around the main content, with OnErrClick as its retry
        // action.
        initStateView(container, main, new OnErrClick());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each cell is 49% of the width left after 40 px; e.g. a 1080 px wide screen gives (1080 -
        // 40) * 0.49 = 509.6, cast to a 509 x 509 px cell.
        layoutParams = new LinearLayout.LayoutParams((int) ((dm.widthPixels - 40) * 0.49), (int) ((dm.widthPixels - 40) * 0.49));
    }

    @Override
    public void initData(Context context) {
        isFirstIn = true;
        handler = new MyHandler(this);
        arrayList = new ArrayList<>();

        // Pull-down starts a reset load (page back to 1); pull-up starts a load of the following
        // page.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                new AsyncTaskGetData(true).execute("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new AsyncTaskGetData(false).execute("");
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExchangeActivity.this, ProductDetailExchageActivity.class);
                Bundle bundle = new Bundle();
                // The grid position maps straight into arrayList, and the product id is passed to
                // the detail screen as "pid".
                bundle.putString("pid", arrayList.get(position).getPid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ImgTitleMainCenter.setOnClickListener(this);
        RLCategory.setOnClickListener(this);
    }

    private void initGridView() {
        // The timestamp is formatted once here, so both the header and the footer show the time
        // the grid was set up, not the time of the last refresh.
        final String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // getLoadingLayoutProxy(false, true) addresses the footer used for pull-up, and (true,
        // false) the header used for pull-down.
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
        gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
        gridView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
        gridView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pulldownrefresh_pull));
        gridView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.pulldownrefresh_release));
        gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
    }

    @Override
    public void resume() {
        if (isFirstIn) {
            // Same state that the retry path sets before it starts a load.
            setState(1);
            new AsyncTaskGetData(true).execute("");
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so this activity handles no key itself, back
        // included, and reports the event as unhandled.
        return false;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.img_title_main2_center:  //搜索
                Intent intentSearch = new Intent(this, SearchActivity.class);
                bundle = new Bundle();
                // "1" matches the ptype value this screen sends with its own product requests.
                bundle.putString("ptype", "1");
                intentSearch.putExtras(bundle);
                startActivity(intentSearch);
                // The transition is set on the parent activity, so the screen switch runs without
                // animation.
                getParent().overridePendingTransition(0, 0);
                break;
            case R.id.rl_category:
                Intent intent = new Intent(this, CategoryActivity.class);
                bundle = new Bundle();
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    //商品数据
    private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {
        /**
         * True for a reload from page 1, which replaces the list; false for a next-page load,
         * which appends to it.
         */
        private boolean isReset = false;

        /**
         * The page changes as soon as the task is built, e.g. after a reset it is 1, and two
         * pull-ups make it 2 and then 3.
         */
        public AsyncTaskGetData(boolean isReset) {
            this.isReset = isReset;
            if (isReset == true) {
                currentPage = 1;
            } else {
                currentPage += 1;
            }
        }

        @Override
        protected ProductsBean doInBackground(String... params) {
            ProductsBean productsBean = null;
            Map<String, Object> map = new HashMap<String, Object>();
            // cid and tid are left out of the request entirely when empty, rather than sent as
            // blank values.
            if (!TextUtils.isEmpty(Cid))
                map.put("cid", Cid);
            if (!TextUtils.isEmpty(Tid))
                map.put("tid", Tid);
            map.put("ptype", 1);
            map.put("page", currentPage);
            try {
                // On a BaseException the error is handed to MyHandler and null is returned, so
                // onPostExecute skips the merge but still ends the refresh animation.
                String json = HttpUtils.postByHttpClientNormal(ExchangeActivity.this, Urls.getUrl("/products"), map);
                productsBean = ProductsBeanDAO.exchangeParse(json);
            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = FLAG_ERR;
                msg.obj = e;
                msg.sendToTarget();
            }
            return productsBean;
        }

        @Override
        protected void onPostExecute(ProductsBean result) {
            super.onPostExecute(result);
            if (result != null) {
                // For page 1 the left side is 0, so every result takes this branch; for page 2 it
                // is 10, so a list of up to 10 items lands here and a list of 11 or more goes to
                // the else branch.
                if ((currentPage - 1) * 10 >= result.getDataList().size()) {
                    if (isReset) {
                        hasData = true;
                        arrayList.clear();
                        if (adapter == null) {
                            arrayList.clear();
                            arrayList.addAll(result.getDataList());
                            // The adapter wraps arrayList itself, so the later clear and addAll
                            // calls followed by notifyDataSetChanged are what update the grid.
                            adapter = new ProductsAdapter(ExchangeActivity.this, arrayList, layoutParams);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // State 3 with message 2 is the same combination used when a reset returns
                        // no list.
                        setState(3);
                        setMsg(2);
                    } else {
                        // A pull-up that returns an empty page leaves the grid unchanged and only
                        // shows the "no data" toast.
                        if (result.getDataList().size() == 0) {
                            T.showLong(ExchangeActivity.this, getResources().getString(R.string.pulldownrefresh_nodata));
                        } else if (result.getDataList().size() > 0) {
                            arrayList.addAll(result.getDataList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Only a reset changes the state view when no list comes back; a failed
                    // pull-up leaves the grid as it is.
                    if (result.getDataList() == null) {
                        if (isReset) {
                            setState(3);
                            setMsg(2);
                        }
                    } else if (result.getDataList() != null && result.getDataList().size() > 0) {
                        // A reset replaces the contents and sets a new adapter on the grid, while
                        // a pull-up appends the page to the existing one.
                        if (isReset) {
                            arrayList.clear();
                            arrayList.addAll(result.getDataList());
                            adapter = new ProductsAdapter(ExchangeActivity.this, arrayList, layoutParams);
                            gridView.setAdapter(adapter);
                        } else {
                            arrayList.addAll(result.getDataList());
                            adapter.notifyDataSetChanged();
                        }
                        // State 2 is set only after a non-empty list has been placed in the grid.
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
            // Cleared whether or not the request succeeded, so a failed first load is retried
            // through OnErrClick and not on the next resume.
            if (isFirstIn) {
                isFirstIn = false;
            }
            // Stops the header or footer spinner; a load started from resume or retry is not a
            // pull gesture, so this is skipped when no refresh is showing.
            if (gridView.isRefreshing())
                gridView.onRefreshComplete();
        }
    }


    /**
     * Retry action for the state view: if the device is offline it shows message 1, otherwise it
     * switches to state 1 and reloads from page 1.
     */
    private class OnErrClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!HttpUtils.checkNetState(ExchangeActivity.this)) {
                setState(3);
                setMsg(1);
            } else {
                setState(1);
                new AsyncTaskGetData(true).execute();
            }
        }
    }

    /**
     * Holds the activity only weakly, so a message still in the queue does not keep a closed
     * activity alive, and it drops the message once the activity is gone.
     */
    private class MyHandler extends Handler {
        private final WeakReference<ExchangeActivity> mActivity;

        public MyHandler(ExchangeActivity activity) {
            mActivity = new WeakReference<ExchangeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ExchangeActivity exchangeActivity = mActivity.get();
            if (exchangeActivity != null) {
                switch (msg.what) {
                    case FLAG_ERR:
                        // Offline gets message 1, as in OnErrClick; any other failure uses state
                        // 3.
                        if (!HttpUtils.isNetworkAvailable(exchangeActivity)) {
                            setState(3);
                            setMsg(1);
                        } else {
                            setState(3);
                            BaseException exception = (BaseException) msg.obj;
                            BaseException.ErrorType type = exception.getErrorType(exchangeActivity);
                            // Every error type, including the default, currently shows message 3.
                            switch (type) {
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
        }
    }

    /**
     * Card-based grid adapter that lays out several ProductsBean cards per row: getNewCard builds
     * a card and its holder, setCardView fills the card from one product, and clicks are routed
     * back through the registered child views.
     */
    private class ExchangeAdapter extends ListGridAdapter<ProductsBean, ExchangeActivity.ViewHolder> {


        /**
         * Event id passed back to onChildViewClicked when the registered item layout is tapped.
         */
        private final int TEXT_VIEW_CLICK_ID = 0;

        public ExchangeAdapter(Context context, int totalCardsInRow) {
            super(context, totalCardsInRow);
        }

        @Override
        protected Card<ViewHolder> getNewCard(int cardWidth) {
            View cardlayout = getLayoutInflater().inflate(R.layout.activity_buy_item_layout, null);
            // The minimum height equals the card width, so cards are at least square.
            cardlayout.setMinimumHeight(cardWidth);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) cardlayout.findViewById(R.id.ll_item);
            viewHolder.img = (SimpleDraweeView) cardlayout.findViewById(R.id.img_item);
            viewHolder.title = (TextView) cardlayout.findViewById(R.id.tv_title_item);
            viewHolder.price = (TextView) cardlayout.findViewById(R.id.tv_but_item_price_item);
            return new Card<ViewHolder>(cardlayout, viewHolder);
        }

        @Override
        protected void setCardView(CardDataHolder<ProductsBean> cardDataHolder, ViewHolder cardViewHolder) {
            ProductsBean data = cardDataHolder.getData();
            // The product image address is parsed into a Uri and loaded by the Fresco view.
            cardViewHolder.img.setImageURI(Uri.parse(data.getPimg()));
            cardViewHolder.title.setText(data.getPname());
            cardViewHolder.price.setText(data.getPrices());
        }

        @Override
        protected void registerChildrenViewClickEvents(ViewHolder cardViewHolder, ChildViewsClickHandler childViewsClickHandler) {
            // Only itemLayout is registered, under id 0; onChildViewClicked does nothing with that
            // event.
            childViewsClickHandler.registerChildViewForClickEvent(cardViewHolder.itemLayout, TEXT_VIEW_CLICK_ID);
        }

        @Override
        protected void onChildViewClicked(View clickedChildView, ProductsBean cardData, int eventId) {
        }

        @Override
        protected void onCardClicked(ProductsBean cardData) {
            // Opens ProductDetailActivity with no extras attached.
            startActivity(new Intent(ExchangeActivity.this, ProductDetailActivity.class));
        }

        @Override
        protected void setRowView(View rowView, int rowNumber) {
            // Every row gets the same light grey background, whatever its row number.
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.light_Gray));
        }
    }

    /**
     * Caches a card's child views, found once in getNewCard, so setCardView can fill them without
     * another lookup.
     */
    static class ViewHolder {
        LinearLayout itemLayout;
        SimpleDraweeView img;
        TextView title;
        TextView price;
    }
}
