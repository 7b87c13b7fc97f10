/*
 * Shows a two-column grid of products fetched page by page from "/products" with ptype 0.
 * Pull-down reloads page 1 and pull-up appends the next page. Each load is one AsyncTaskGetData:
 * its constructor sets the shared currentPage on the UI thread, doInBackground posts and parses
 * the request, and onPostExecute rebuilds or extends the adapter and switches the state view
 * through setState and setMsg. Request failures reach MyHandler as FLAG_ERR messages that carry
 * whether the load was a reload, so a failed reload shows an error state while a failed append
 * only shows a toast.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.haarman.listviewanimations.adapter.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.widget.gridviewadapter.Card;
import com.cyberia.guard.widget.gridviewadapter.ListGridAdapter;
import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BuyActivity1 extends BaseUi implements View.OnClickListener {
	
	/**
	 * Message.what used by doInBackground to hand a BaseException to MyHandler, which matches it
	 * in handleMessage.
	 */
	private static final int FLAG_ERR = 0x11;
	private BuyAdapter adapter;
	private LinearLayout container,main;
	private final int MAX_CARDS = 2;
	private ImageView imgTitle;
	private PullToRefreshListView gridView;
	/**
	 * Starts at 1 and is changed by AsyncTaskGetData: reset to 1 for a reload, incremented for
	 * each page load and taken back when that page fails or is empty.
	 */
	private int currentPage = 1;
	private MyHandler handler;
	/**
	 * Set in initData and cleared at the end of every onPostExecute, so resume starts a reload at
	 * least once after setup.
	 */
	private boolean isFirstIn = false;
	/**
	 * Becomes true only when a reload's result is accepted; while it stays false, every resume
	 * starts another reload.
	 */
	private boolean hasData = false;
	private FrameLayout frameLayout;
	private BaseApp baseApp;
	private RelativeLayout rlClassify;
	private final int RequestCode = 0x66, ResponseCode = 0x88;
	private String cid = "";

	@Override
	public int bindLayout() {
		// Fresco is set up before any SimpleDraweeView in the item cards is asked to load an image
		// URI.
		Fresco.initialize(this);
		return R.layout.activity_buy;
	}

	@Override
	public void initView(View view) {
		imgTitle = (ImageView) view.findViewById(R.id.img_title_main2_center);
		rlClassify = (RelativeLayout) view.findViewById(R.id.rl_category);
		frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		gridView = (PullToRefreshListView) view.findViewById(R.id.buyGridView);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		main = (LinearLayout) view.findViewById(R.id.ll_main);
		// Hands OnErrClick to BaseUi's state views, which setState and setMsg later switch
		// between.
		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context) {
		isFirstIn = true;
		baseApp = (BaseApp) getApplicationContext();
		initListView();
		handler = new MyHandler(this);
		rlClassify.setOnClickListener(this);
		// Both directions build a new task, and its constructor changes currentPage at once: a
		// pull-down sets it to 1, and a pull-up moves it one page forward.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(true).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(false).execute();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

			}
		});
		imgTitle.setOnClickListener(this);
	}
	
	private void initListView() {
		// Computed once at setup and used as the last-updated label for both the header and the
		// footer.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// (false, true) selects the footer layout shown when pulling up; the (true, false) calls
		// below set the header layout for pulling down.
		gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.pulluprefresh_refreshing));
		gridView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.pulluprefresh_pull));
		gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.pulluprefresh_release));
		gridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

		gridView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources().getString(R.string.pulldownrefresh_refreshing));
		gridView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pulldownrefresh_pull));
		gridView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources().getString(R.string.pulldownrefresh_release));
		gridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

	}
	
	@Override
	public void resume() {
		if(isFirstIn || !hasData) {	//isFirstIn表示第一次打开此界面时需要主动请求数据已更新数据
			setState(1);
			new AsyncTaskGetData(true).execute();
		}
	}

	@Override
	public void destroy() {
		
	}
	
	/**
	 * One page load per instance; isReset picks between replacing the list and appending, and flag
	 * carries the same choice to MyHandler as 1 or 2.
	 */
	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {
		
		boolean isReset = false;
		int flag = 1;	//1表示是重置数据，非1表示追加数据
		/**
		 * currentPage is fixed here on the UI thread, before doInBackground reads it;
		 * onPostExecute takes a page load back when the request fails or the page is empty.
		 */
		public AsyncTaskGetData(boolean isReset) {
			this.isReset = isReset;
			// Example: with currentPage at 3, a pull-up makes it 4 before the request is built,
			// while any reload puts it back to 1.
			if(this.isReset) {
				this.flag = 1;
				currentPage = 1;
			} else {
				this.flag = 2;
				currentPage += 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The request carries the fixed product type 0 and the page number chosen in the
			// constructor.
			map.put("ptype", 0);
			map.put("page", currentPage);
			ProductsBean bean = null;
			try {
				bean = ProductsBeanDAO.BuyParse(HttpUtils.postByHttpClientNormal(BuyActivity1.this, Urls.getUrl("/products"),map));
			} catch (BaseException e) {
				// The error is sent through the handler because this runs off the UI thread; bean
				// stays null, so onPostExecute also gets null.
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.arg1 = flag;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			if (result != null) {
				// Worked case: on a reload currentPage is 1, so 0 >= size holds only for an empty
				// list, and a reload with items goes to the else branch; on page 2 the test 10 >=
				// size holds for any page of 10 or fewer items.
				if(result.getDataList() != null && (currentPage-1)*10 >= result.getDataList().size()) {
					if(isReset) {
						hasData = true;
						// A reload that returned an empty list creates the adapter the first time,
						// so the grid has one, or else clears the old items; the state view is
						// then switched to state 3 with message 2.
						if (adapter == null) {
							// MAX_CARDS (2) is the number of cards per row.
							adapter = new BuyAdapter(BuyActivity1.this, MAX_CARDS);
							adapter.addItemsInGrid(result.getDataList());
							SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter, 300);
							animAdapter.setListView(gridView.getRefreshableView());
							gridView.setAdapter(animAdapter);
						} else {
							adapter.clearList();
						}
						setState(3);
						setMsg(2);
					} else {
						// An appended page with no items steps currentPage back, so the next
						// pull-up asks for the same page again, and a no-data toast is shown.
						if(result.getDataList().size() == 0) {
							currentPage -= 1;
							showCustomAlertToast(getResources().getString(R.string.pulldownrefresh_nodata), R.id.frameLayout);
						} else if(result.getDataList().size() > 0) {
							adapter.addItemsInGrid(result.getDataList());
						}
					}
				} else {
					if (result.getDataList() == null) {
						if(isReset) {
							setState(3);
							setMsg(2);
						}
					} else if (result.getDataList() != null && result.getDataList().size() > 0) {
						if(isReset) {
							// A reload with items replaces the adapter. The animation wrapper is
							// given the inner ListView before it is attached, and a toast reports
							// the count: 8 items fill home_loading_data with 8.
							adapter = new BuyAdapter(BuyActivity1.this, MAX_CARDS);
							adapter.clearList();
							adapter.addItemsInGrid(result.getDataList());
							SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter, 300);
							animAdapter.setListView(gridView.getRefreshableView());
							gridView.setAdapter(animAdapter);
							String info = getResources().getString(R.string.home_loading_data);
							showCustomConfirmToast(String.format(info, result.getDataList().size()), R.id.frameLayout);
						} else {
							adapter.addItemsInGrid(result.getDataList());
							adapter.notifyDataSetChanged();
						}
						hasData = true;
						setState(2);
					} else if(result.getDataList().size() == 0) {
						adapter.clearList();
						adapter.notifyDataSetChanged();
						if(isReset) {
							setState(3);
							setMsg(2);
						}
					}
				}
			} else if(!isReset) {
				// A failed append steps the page back. A failed reload has already been reported
				// by MyHandler.
				currentPage -= 1;
			}
			// Ends the pull indicator whatever the outcome, including a null result.
			if(gridView.isRefreshing()){
				gridView.onRefreshComplete();			
			}
			if(isFirstIn) {
				isFirstIn = false;
			}
			
		}
		
	}
	
	/**
	 * Lays out products as cards, MAX_CARDS per row, each showing image, name and price with an
	 * icon chosen by ptype.
	 */
	private class BuyAdapter extends ListGridAdapter<ProductsBean, ViewHolder> {

		private final int TEXT_VIEW_CLICK_ID = 0;

		public BuyAdapter(Context context, int totalCardsInRow) {
			super(context, totalCardsInRow);
		}

		@Override
		protected Card<ViewHolder> getNewCard(int cardwidth) {
			View convertView = getLayoutInflater().inflate(R.layout.activity_buy_item_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.ll_item);
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img_item);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title_item);
			holder.price = (TextView) convertView.findViewById(R.id.tv_but_item_price_item);
			return new Card<ViewHolder>(convertView, holder);
		}

		@Override
		protected void setCardView(CardDataHolder<ProductsBean> cardData,
				ViewHolder cardViewHolder) {
			ProductsBean bean = cardData.getData();
			cardViewHolder.img.setImageURI(Uri.parse(bean.getPimg()));
			cardViewHolder.title.setText(bean.getPname());
			cardViewHolder.price.setText(bean.getPrices());
			// Type "0" gets icon_gm and "1" gets icon_dh; any other value sets no drawable here.
			if(bean.getPtype().equals("0")){
				Drawable draw = getResources().getDrawable(R.drawable.icon_gm);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first.
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight()); 
				cardViewHolder.price.setCompoundDrawables(draw, null, null, null);
			}else if(bean.getPtype().equals("1")){
				Drawable draw = getResources().getDrawable(R.drawable.icon_dh);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight()); 
				cardViewHolder.price.setCompoundDrawables(draw, null, null, null);
			}
		}

		@Override
		protected void onCardClicked(ProductsBean cardData) {
			// The detail screen receives the product id and the fixed type "0".
			Intent intent = new Intent(BuyActivity1.this,ProductDetailActivity.class);
			Bundle bundle =new Bundle();
			bundle.putString("pid", cardData.getPid());
			bundle.putString("ptype", "0");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		protected void onChildViewClicked(View clickedChildView,
				ProductsBean cardData, int eventId) {

		}

		@Override
		protected void registerChildrenViewClickEvents(ViewHolder cardViewHolder,
				ChildViewsClickHandler childViewsClickHandler) {
			// Registers the whole item layout under event id 0 with the grid's click handler;
			// onChildViewClicked does nothing with such events.
			childViewsClickHandler.registerChildViewForClickEvent(cardViewHolder.itemLayout,
					TEXT_VIEW_CLICK_ID);
		}

	}

	static class ViewHolder {
		SimpleDraweeView img;
		TextView title, price;
		LinearLayout itemLayout;
	}
	
	/**
	 * Holds the activity weakly and drops messages once it is gone; it is created in initData on
	 * the UI thread, so handleMessage runs there.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<BuyActivity1> mActivity;
		public MyHandler(BuyActivity1 activity) {
			mActivity = new WeakReference<BuyActivity1>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final BuyActivity1 activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_ERR:
					int flag = msg.arg1;
					// Without a network, a reload shows state 3 with message 1 and an append shows
					// the exception's own toast; the page step-back for the append happens in
					// onPostExecute.
					if(!HttpUtils.isNetworkAvailable(activity)) {	//检查是否有网络连接
						if(flag == 1) {
							setState(3);
							setMsg(1);
						} else {
							BaseException e = (BaseException) msg.obj; 
							e.makeToast(BuyActivity1.this);
						}
						break;
					}
					// With a network, every error type of a failed reload ends in message 3.
					if(1 == flag) {
						setState(3);
						switch (((BaseException)msg.obj).getErrorType(activity)) {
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
					} else {
						BaseException e = (BaseException) msg.obj; 
						e.makeToast(BuyActivity1.this);
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * Retry from the error view: with no network it stays in the error state with message 1, and
	 * otherwise it shows state 1 and starts a reload.
	 */
	private class OnErrClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(!HttpUtils.checkNetState(BuyActivity1.this)) {
				setState(3);
				setMsg(1);
			} else {
				setState(1);
				new AsyncTaskGetData(true).execute();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_main2_center:
			Intent searchintent = new Intent(this,SearchActivity.class);
			Bundle searchbundle = new Bundle();
			searchbundle.putString("ptype", "0");
			searchintent.putExtras(searchbundle);
			startActivity(searchintent);
			// This call needs the activity to have a parent activity, since it goes through
			// getParent().
			getParent().overridePendingTransition(0, 0);// 去掉切换动画
			break;
		case R.id.rl_category:
			Intent intent =new Intent(this,CategoryActivity.class);
			Bundle bundle =new Bundle();
			bundle.putString("type", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so no key, Back included, is
		// handled by this activity itself.
		return false;
	}
	
}
