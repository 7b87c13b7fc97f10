/*
 * Shows a paged, two-column grid of products requested with ptype 1 from the /products endpoint
 * inside a pull-to-refresh list, and opens the search, category or product detail screens from it.
 * The first resume, the error page's retry button and a pull-down each start an AsyncTaskGetData
 * that resets to page 1, while a pull-up asks for the next page; the task's constructor moves the
 * shared currentPage before the request runs. Results reach onPostExecute, which builds or extends
 * the ExchangeAdapter and switches the state view. Request failures are posted to MyHandler
 * instead, which shows an error page for a reset load or a toast for a next-page load.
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
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 积分兑换Activity
 * 
 */
public class ExchangeActivity1 extends BaseUi implements View.OnClickListener {

	private LinearLayout main, container;
	private ImageView ImgTitleMainCenter;
	private ExchangeAdapter adapter;
	private RelativeLayout RLCategory;
	private MyHandler handler;
	private PullToRefreshListView gridView;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Category and type filters; while either is empty it is left out of the request map, so the
	 * server gets no cid or tid at all.
	 */
	private String Cid = "", Tid = "";
	/**
	 * One-based page sent to the server, moved by each AsyncTaskGetData constructor and moved back
	 * by one when a next-page load returns null.
	 */
	private int currentPage = 1;
	private static final int FLAG_ERR = 0X11;
	private boolean isFirstIn = false;
	private boolean hasData = false;
	private final int RequestCode = 0X66;
	private final int ResponseCode = 0X88;

	/**
	 * Cards per grid row passed to every ExchangeAdapter, which gives a two-column layout.
	 */
	private final int MAX_CARDS = 2;

	@Override
	public int bindLayout() {
		// Fresco has to be initialized before any SimpleDraweeView card is inflated, so it runs
		// here before the layout is bound.
		Fresco.initialize(this);
		return R.layout.activity_exchange;
	}

	@Override
	public void initView(View view) {
		ImgTitleMainCenter = (ImageView) view
				.findViewById(R.id.img_title_main2_center);
		RLCategory = (RelativeLayout) view.findViewById(R.id.rl_category);
		gridView = (PullToRefreshListView) view
				.findViewById(R.id.gv_main_exchange);

		container = (LinearLayout) view.findViewById(R.id.ll_container);
		main = (LinearLayout) view.findViewById(R.id.ll_main);

		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(final Context context) {
		// Lets the next resume() start the first load; onPostExecute clears it, so later resumes
		// do not reload.
		isFirstIn = true;
		handler = new MyHandler(this);

		initListView();

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(true).execute("");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskGetData(false).execute("");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		ImgTitleMainCenter.setOnClickListener(this);
		RLCategory.setOnClickListener(this);

	}

	/**
	 * Sets the pull-up texts through getLoadingLayoutProxy(false, true) and the pull-down texts
	 * through (true, false); both show the same last-updated time, taken once here and never
	 * refreshed.
	 */
	private void initListView() {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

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
		gridView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(label);
	}

	@Override
	public void resume() {
		// Only the first resume after initData shows the loading state (setState(1)) and fetches
		// page 1.
		if (isFirstIn) {
			setState(1);
			new AsyncTaskGetData(true).execute("");
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity consumes no key, back included.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_title_main2_center:
			intent = new Intent(this, SearchActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("ptype", "1");
			intent.putExtras(bundle2);
			startActivity(intent);
			// Uses the parent activity to switch off the transition animation, so this branch
			// needs the activity to be embedded in a parent; getParent returns null otherwise.
			getParent().overridePendingTransition(0, 0);
			break;
		case R.id.rl_category:
			intent = new Intent(this, CategoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Loads one page of products; isReset true means page 1 replacing the list, false means the
	 * next page appended to it. flag records the same choice (1 or 2) for MyHandler.
	 */
	private class AsyncTaskGetData extends
			AsyncTask<String, Void, ProductsBean> {
		private boolean isReset = false;
		int flag = 1;

		/**
		 * Changes currentPage on the creating thread before execute, so doInBackground reads the
		 * page chosen here.
		 */
		public AsyncTaskGetData(boolean isReset) {
			this.isReset = isReset;
			if (isReset) {
				flag = 1;
				currentPage = 1;
			} else {
				flag = 2;
				currentPage++;
			}
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Square cell side is half of the screen width minus 30 px, e.g. a 1080 px screen
			// gives (1080 - 30) * 0.5 = 525 px; setCardView applies these shared params to every
			// card image.
			layoutParams = new LinearLayout.LayoutParams((int) ((dm.widthPixels - 30) * 0.5), (int) ((dm.widthPixels - 30) * 0.5));

			Map<String, Object> map = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(Cid)) {
				map.put("cid", Cid);
			}
			if (!TextUtils.isEmpty(Tid)) {
				map.put("tid", Tid);
			}
			map.put("ptype", 1);
			map.put("page", currentPage);

			ProductsBean productsBean = null;
			try {
				productsBean = ProductsBeanDAO.exchangeParse(HttpUtils
						.postByHttpClientNormal(ExchangeActivity1.this,
								Urls.getUrl("/products"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.arg1 = flag;
				msg.obj = e;
				msg.sendToTarget();
			}
			return productsBean;

		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			if (result != null) {
				// Compares (currentPage - 1) * 10 with the returned count: page 1 with 0 items
				// enters this branch (0 >= 0), page 1 with 3 items does not (0 >= 3 fails), page 2
				// with 5 or 10 items enters it (10 >= 5, 10 >= 10), page 2 with 11 items does not.
				if ((currentPage - 1) * 10 >= result
						.getDataList().size()) {
					if (isReset) {
						hasData = true;
						// An existing adapter is kept for a reset load here; only a missing one is
						// created with the returned list.
						if (adapter == null) {
							adapter = new ExchangeAdapter(
									ExchangeActivity1.this, MAX_CARDS);
							adapter.addItemsInGrid(result.getDataList());

							SwingBottomInAnimationAdapter imageAdapter = new SwingBottomInAnimationAdapter(
									adapter, 300);
							imageAdapter
									.setListView(gridView
											.getRefreshableView());
							gridView.setAdapter(imageAdapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						setState(3);
						setMsg(2);
					} else {
						// A next-page load with no items only shows the no-data toast; currentPage
						// stays advanced.
						if (result.getDataList().size() == 0) {
							showCustomAlertToast(
									getResources().getString(
											R.string.pulldownrefresh_nodata),
									R.id.frame_layout);
						} else if (result.getDataList().size() > 0) {
							adapter.addItemsInGrid(result.getDataList());
						}
					}
				} else {
					if (result.getDataList() == null) {
						if (isReset) {
							setState(3);
							setMsg(2);
						}
					} else {
						if (result.getDataList() != null
								&& result.getDataList().size() > 0) {
							if (isReset) {
								// A reset load with items always replaces the adapter and the list
								// view's adapter, dropping earlier pages.
								adapter = new ExchangeAdapter(
										ExchangeActivity1.this, MAX_CARDS);
								adapter.clearList();
								adapter.addItemsInGrid(result.getDataList());

								SwingBottomInAnimationAdapter imageAdapter = new SwingBottomInAnimationAdapter(
										adapter, 300);
								imageAdapter
										.setListView(gridView
												.getRefreshableView());
								gridView.setAdapter(imageAdapter);

								getResources().getString(
										R.string.home_loading_data);
							} else {
								adapter.addItemsInGrid(result.getDataList());
								adapter.notifyDataSetChanged();
							}
							setState(2);
						} else if (result.getDataList().size() == 0) {
							adapter.notifyDataSetChanged();
							if (isReset) {
								setState(3);
								setMsg(2);
							}
						}
					}
				}
			} else if (!isReset) {
				// Undoes the constructor's increment so the next pull-up asks for the same page
				// again.
				currentPage--;
			}

			if (isFirstIn) {
				isFirstIn = false;
			}

			// Ends the pull-to-refresh spinner whether or not the load succeeded.
			if (gridView.isRefreshing()) {
				gridView.onRefreshComplete();
			}
		}
	}

	/**
	 * 自定义Handler
	 * 
	 * 
	 */
	private class MyHandler extends Handler {

		private final WeakReference<ExchangeActivity1> mActivity;

		public MyHandler(ExchangeActivity1 activity) {
			mActivity = new WeakReference<ExchangeActivity1>(activity);
		}

		/**
		 * Looks the activity up through the weak reference and does nothing once it is gone.
		 */
		public void handleMessage(Message msg) {
			ExchangeActivity1 activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_ERR:
					int flag = msg.arg1;
					if (!HttpUtils.isNetworkAvailable(activity)) { // 首先检查是否存在网络
						// flag 1 is a reset load: it switches to the error page with message 1
						// when there is no network; next-page loads only toast the exception.
						if (flag == 1) {
							setState(3);
							setMsg(1);
						} else {
							((BaseException) msg.obj)
									.makeToast(ExchangeActivity1.this);
						}
					} else {
						if (1 == flag) {
							setState(3);
							// Every error type, default included, leads to message 3, so the
							// switch does not change the page shown.
							switch (((BaseException) msg.obj)
									.getErrorType(activity)) {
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
							((BaseException) msg.obj)
									.makeToast(ExchangeActivity1.this);
						}
					}

					break;
				default:
					break;
				}
			}
		}
	}

	static class ViewHolder {
		SimpleDraweeView img;
		LinearLayout itemLayout;
		TextView title, price;
	}

	/**
	 * 占位图错误页面按钮点击事件
	 * 
	 * 
	 */
	private class OnErrClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without network the error page stays with message 1; otherwise the loading state is
			// shown and page 1 is fetched again.
			if (!HttpUtils.checkNetState(ExchangeActivity1.this)) {
				setState(3);
				setMsg(1);
			} else {
				setState(1);
				new AsyncTaskGetData(true).execute();
			}
		}

	}

	/**
	 * Fills two-card rows through the ListGridAdapter callbacks: getNewCard builds a view and
	 * holder, setCardView binds one product, and clicks open the product detail screen.
	 */
	private class ExchangeAdapter extends
			ListGridAdapter<ProductsBean, ViewHolder> {
		private final int TEXT_VIEW_CLICK_ID = 0;

		public ExchangeAdapter(Context context, int totalCardsInRow) {
			super(context, totalCardsInRow);
		}

		@Override
		protected Card<ViewHolder> getNewCard(int cardwidth) {
			View view = getLayoutInflater().inflate(
					R.layout.activity_buy_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
			viewHolder.img = (SimpleDraweeView) view.findViewById(R.id.img_item);
			viewHolder.title = (TextView) view
					.findViewById(R.id.tv_title_item);
			viewHolder.price = (TextView) view
					.findViewById(R.id.tv_but_item_price_item);
			return new Card<ViewHolder>(
					view, viewHolder);
		}

		@Override
		protected void setCardView(CardDataHolder<ProductsBean> cardDataHolder, ViewHolder cardViewHolder) {
			ProductsBean card = cardDataHolder.getData();
			// Uses the square params computed in doInBackground, so cards are bound only after at
			// least one load has set them.
			cardViewHolder.img.setLayoutParams(layoutParams);
			cardViewHolder.img.setImageURI(Uri.parse(card.getPimg()));
			cardViewHolder.title.setText(card.getPname());
			cardViewHolder.price.setText(card.getPrices());
			// ptype "0" puts icon_gm and "1" puts icon_dh left of the price; any other value
			// leaves the drawables as they are. setBounds is needed because setCompoundDrawables
			// draws with the drawable's own bounds.
			if (card.getPtype().equals("0")) {
				Drawable draw = getResources().getDrawable(R.drawable.icon_gm);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				cardViewHolder.price.setCompoundDrawables(draw, null, null, null);
			} else if (card.getPtype().equals("1")) {
				Drawable draw = getResources().getDrawable(R.drawable.icon_dh);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				cardViewHolder.price.setCompoundDrawables(draw, null, null, null);
			}
		}

		@Override
		protected void onCardClicked(ProductsBean cardData) {
			Intent intent = new Intent(ExchangeActivity1.this,
					ProductDetailExchageActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives only the product id under the key "pid".
			bundle.putString("pid", cardData.getPid());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		protected void registerChildrenViewClickEvents(
				ViewHolder cardViewHolder,
				ChildViewsClickHandler childViewsClickHandler) {
			// Registers the item layout as child view 0, which routes its taps to
			// onChildViewClicked.
			childViewsClickHandler.registerChildViewForClickEvent(
					cardViewHolder.itemLayout, TEXT_VIEW_CLICK_ID);
		}

		@Override
		protected void onChildViewClicked(View clickedChildView,
				ProductsBean card, int childViewId) {
			
		}

		@Override
		protected void setRowView(View gridRow, int rowNumber) {
			// Gives every grid row the same light gray background, whatever its row number.
			gridRow.setBackgroundColor(getContext().getResources().getColor(
					R.color.light_Gray));
		}
	}
}
