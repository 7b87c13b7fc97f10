/*
 * Shows a home screen as a pull-to-refresh list of products laid out two cards per row, under a
 * header with a banner slideshow, a category grid and a horizontal strip of top products. Each
 * load runs in doAsyncTaskGetData. Its constructor moves currentPage on the UI thread.
 * doInBackground sizes images from the screen width and posts to "/home". Failures are sent to
 * HomeHandler as FLAG_ERR messages. onPostExecute rebuilds the header and adapter on a refresh, or
 * appends rows on a load-more. The layoutParams fields are computed during a load, so the header
 * and cards are only built after one.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.CategoryTreeBean;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.ShouYeBean;
import com.cyberia.guard.domain.SlideShowBean;
import com.cyberia.guard.list.HomePageAdvAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.utils.StringUtils;
import com.cyberia.guard.utils.T;
import com.cyberia.guard.view.HorizontalListView;
import com.cyberia.guard.view.NoScrollGridView;
import com.cyberia.guard.widget.flashview.FlashView;
import com.cyberia.guard.widget.flashview.listener.FlashViewListener;
import com.cyberia.guard.widget.gridviewadapter.Card;
import com.cyberia.guard.widget.gridviewadapter.ListGridAdapter;
import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosted inside a parent activity: it calls getParent() for transitions and MainActivity.setTab to
 * switch tabs, and BaseUi drives it through bindLayout, initView, initData, resume and destroy.
 */
public class HomePageActivity extends BaseUi implements View.OnClickListener{

	// 首页头部ViewPager轮播
	private View topView;
	/**
	 * Created only by the first addHeaderView call, together with noScrollGridView,
	 * horizonScrollView and gallery; all are null until a refresh has succeeded.
	 */
	private FlashView flashView;

	private NoScrollGridView noScrollGridView;
	// 横向滚动最热兑换
	private PullToRefreshHorizontalScrollView horizonScrollView;
	/**
	 * Holds one tile per top product plus a trailing text tile, and is emptied and refilled on
	 * each refresh.
	 */
	private LinearLayout gallery;

	/**
	 * Square size for top-product images, recomputed by every load in doInBackground before
	 * addHeaderView reads it.
	 */
	private LinearLayout.LayoutParams layoutParamsGallery;

	// 横向滚动缩略图
	private HorizontalListView horizontalListView;

	// 是否为程序第一次启动
	private boolean isFirstIn = false;
	private ImageView imgTitle;
	private List<ProductsBean> dataList;
	private PullToRefreshListView listView;
	private HomePageAdapter adapter;
	private AbsListView.LayoutParams itemLayoutParams;
	private HomeHandler handler;
	/**
	 * The only msg.what value HomeHandler acts on; doInBackground sends it with the load's flag in
	 * arg1 and the BaseException in obj.
	 */
	private static final int FLAG_ERR = 0x11;

	/**
	 * Square size for each product card image, set in doInBackground and applied to new cards in
	 * getNewCard.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private FrameLayout frameLayout;
	private boolean hasData = false;//判断是否有数据
	/**
	 * Starts at 1 and is only sent to the server when above 1.
	 */
	private int currentPage = 1;// 当前页数
	/**
	 * Cards per row handed to HomePageAdapter, so products are shown in pairs.
	 */
	private final int MAX_CARDS = 2;
	private LinearLayout container;
	private LinearLayout main;
	private BaseApp baseApp;

	@Override
	public int bindLayout() {
		// Fresco has to be set up before any SimpleDraweeView is inflated, so it is initialized
		// when the layout id is requested.
		Fresco.initialize(this);
		return R.layout.activity_home_page;
	}

	@Override
	public void initView(View view) {
		imgTitle = (ImageView) view.findViewById(R.id.img_title_main1_search_center);
		listView = (PullToRefreshListView) view.findViewById(R.id.homePageListView);
		frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		container = (LinearLayout)view.findViewById(R.id.ll_container);
		main = (LinearLayout)view.findViewById(R.id.ll_main);
		// Registers the retry listener with the base class's state view, which setState and setMsg
		// later switch.
		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context) {
		initListView();// 下拉，上拉listView初始化
		// Built here on the UI thread, so messages sent to it from doInBackground are handled on
		// the main thread.
		handler = new HomeHandler(HomePageActivity.this);
		baseApp = (BaseApp) getApplicationContext();
		// Lets the next resume start the first load; onPostExecute clears it again.
		isFirstIn = true;
		dataList = new ArrayList<ProductsBean>();
		// Pulling down starts a task with isReset true, which goes back to page 1; pulling up
		// starts one with isReset false, which asks for the next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new doAsyncTaskGetData(true).execute();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new doAsyncTaskGetData(false).execute();
			}
		});

		imgTitle.setOnClickListener(this);
	}

	/**
	 * 下拉，上拉listView初始化
	 */
	private void initListView() {
		// Formatted once, so both loading headers keep showing the time this method ran as their
		// last-updated text.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// 上拉加载更多文字变化
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.pulluprefresh_refreshing));
		// The two booleans select the start or the end loading layout: (false, true) is the
		// pull-up footer and (true, false) is the pull-down header.
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.pulluprefresh_pull));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.pulluprefresh_release));
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

		// 下拉刷新文字变化
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources().getString(R.string.pulldownrefresh_refreshing));
		listView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pulldownrefresh_pull));
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources().getString(R.string.pulldownrefresh_release));
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_main1_search_center:
			// 搜索
			Intent intent = new Intent(HomePageActivity.this, SearchActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("ptype", "");
			intent.putExtras(bundle);
			startActivity(intent);

			// Uses the hosting parent activity to turn off the transition animation for the search
			// screen.
			getParent().overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 头部
	 *
	 * @param bean
	 */
	private void addHeaderView(final ShouYeBean bean) {
		// The header is inflated, wired and added to the list only once; later refreshes reuse
		// these views and only refill their contents.
		if (topView == null) {
			topView = getLayoutInflater().inflate(R.layout.home_page_header_gallery, null);
			flashView = (FlashView) topView.findViewById(R.id.flashView);

			noScrollGridView = (NoScrollGridView) topView.findViewById(R.id.gv_home_adv_exhibition);

			horizonScrollView = (PullToRefreshHorizontalScrollView) topView.findViewById(R.id.horizionScrollView);
			gallery = (LinearLayout) topView.findViewById(R.id.ll_gallery);
			listView.setInterceptView(gallery);
			initHorizonScrollView();
			horizonScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HorizontalScrollView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
					horizonScrollView.onRefreshComplete();
					MainActivity.setTab(2);
				}
			});

			ListView refreshListView = listView.getRefreshableView();
			refreshListView.addHeaderView(topView);
		}

		// 广告主Banner
		if (bean.getSlideShowList() != null && bean.getSlideShowList().size() > 0) {
			flashView.setVisibility(View.VISIBLE);

			List<String> urlList = new ArrayList<String>();
			for (int i = 0; i < bean.getSlideShowList().size(); i++) {
				urlList.add(bean.getSlideShowList().get(i).getImg());
			}

			//设置图片轮播
			flashView.setImageUris(urlList);

			flashView.setEffect(2);
			flashView.setOnPageClickListener(new FlashViewListener() {
				@Override
				public void onClick(int i) {
					// A type of "1" opens the buy list with the slide's flag as cid. A type of "2"
					// opens product detail with the flag as pid and the type as ptype. Any other
					// type does nothing.
					if (bean.getSlideShowList().get(i).getType().equals("1")) {

						Intent intent = new Intent(HomePageActivity.this, HomePageBuyListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("cid", bean.getSlideShowList().get(i).getFlag());
						bundle.putString("cname", bean.getSlideShowList().get(i).getCname());
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (bean.getSlideShowList().get(i).getType().equals("2")) {
						Intent intent = new Intent(HomePageActivity.this, ProductDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid", bean.getSlideShowList().get(i).getFlag());
						bundle.putString("ptype", bean.getSlideShowList().get(i).getType());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		} else {
			flashView.setVisibility(View.GONE);
		}

		if (bean.getClassifyList() != null && bean.getClassifyList().size() > 0) {
			noScrollGridView.setVisibility(View.VISIBLE);
			HomePageAdvAdapter advAdapter = new HomePageAdvAdapter(this, bean.getClassifyList());
			noScrollGridView.setAdapter(advAdapter);
			noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CategoryTreeBean bean = (CategoryTreeBean) parent.getItemAtPosition(position);
					// The item whose cid is "-1" opens CategoryActivity with type "0"; every other
					// item opens the buy list for its own cid and cname.
					if (bean.getCid().equals("-1")) {
						Intent intent = new Intent(HomePageActivity.this, CategoryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "0");
						intent.putExtras(bundle);
						startActivity(intent);

					} else {
						Intent intent = new Intent(HomePageActivity.this, HomePageBuyListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("cid", bean.getCid());
						bundle.putString("cname", bean.getCname());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		} else {
			noScrollGridView.setVisibility(View.GONE);
		}

		//设置最热兑换链接
		if (bean.getTopProsList() != null && bean.getTopProsList().size() > 0) {
			gallery.setVisibility(View.VISIBLE);
			// Clearing the strip first stops a second refresh from appending a second copy of
			// every tile.
			gallery.removeAllViews();
			final List<ProductsBean> list = bean.getTopProsList();
			// The loop runs one step past the list. With 3 top products, i goes 0 to 3: steps 0 to
			// 2 add product tiles and step 3 adds the text tile.
			for (int i = 0; i < bean.getTopProsList().size() + 1; i++) {
				if (i < bean.getTopProsList().size()) {
					// Copied into a final local in each step, so every tile's click opens its own
					// product.
					final String pid = bean.getTopProsList().get(i).getPid();
					View view = getLayoutInflater().inflate(R.layout.home_page_header_gallery_item_layout, null);
					LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_border_view);
					SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
					TextView name = (TextView) view.findViewById(R.id.tv_gallery_name);
					TextView price = (TextView) view.findViewById(R.id.tv_gallery_price);

					// layoutParamsGallery is never null here, because onPostExecute only calls
					// this after doInBackground has set it.
					img.setLayoutParams(layoutParamsGallery);
					img.setImageURI(Uri.parse(list.get(i).getPimg()));
					name.setText(list.get(i).getPname());
					price.setText(list.get(i).getPrices());

					gallery.addView(view);

					ll_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(HomePageActivity.this, ProductDetailExchageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("pid", pid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					View view = getLayoutInflater().inflate(R.layout.homepage_hot_exchange_item_txt_layout, null);
					// The text tile is as wide as its content and fills the strip's height.
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

					gallery.addView(view);
					LinearLayout ll_txt = (LinearLayout) view.findViewById(R.id.ll_txt);
					// Tapping the trailing text tile switches MainActivity to tab 2, the same
					// action as pulling the strip past its end.
					ll_txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MainActivity parent = (MainActivity) HomePageActivity.this.getParent();
							MainActivity.setTab(2);
						}
					});
				}
			}
		} else {
			gallery.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉，上拉最热兑换商品
	 */
	private void initHorizonScrollView() {
		// The last-updated text of the strip is stamped when the header is first built and never
		// changed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date());

		ILoadingLayout bottom;
		bottom = horizonScrollView.getLoadingLayoutProxy();
		bottom.setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
		bottom.setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
		bottom.setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
		bottom.setLastUpdatedLabel(date);
	}

	/**
	 * ListGridAdapter groups the ProductsBean items into rows of totalCardsInRow cards. getNewCard
	 * builds the views of a card, setCardView fills them for one product, and onCardClicked
	 * handles a tap on it.
	 */
	private class HomePageAdapter extends ListGridAdapter<ProductsBean, ViewHolder> {


		private final int TEXT_VIEW_CLICK_ID = 0;

		public HomePageAdapter(Context context, int totalCardsInRow) {
			super(context, totalCardsInRow);
		}

		@Override
		protected Card<ViewHolder> getNewCard(int cardwidth) {
			// The image takes the shared layoutParams, so every card image is a square of 49% of
			// the screen width minus 40 px.
			View view = getLayoutInflater().inflate(R.layout.activity_buy_item_layout, null);
			ViewHolder holder = new ViewHolder();

			holder.layout = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.img_item);
			holder.img.setLayoutParams(layoutParams);

			holder.title = (TextView) view.findViewById(R.id.tv_title_item);
			holder.price = (TextView) view.findViewById(R.id.tv_but_item_price_item);


			return new Card<ViewHolder>(view, holder);
		}

		@Override
		protected void setCardView(CardDataHolder<ProductsBean> cardDataHolder,
								   ViewHolder cardViewHolder) {
			ProductsBean bean = cardDataHolder.getData();

			cardViewHolder.img.setImageURI(Uri.parse(bean.getPimg()));
			cardViewHolder.title.setText(bean.getPname());
			cardViewHolder.price.setText(bean.getPrices());

			// setCompoundDrawables draws nothing for a drawable without bounds, so the coin icon's
			// bounds are first set to its minimum size.
			Drawable draw = HomePageActivity.this.getResources().getDrawable(R.drawable.icon_gm);//兑币小图标
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			cardViewHolder.price.setCompoundDrawables(draw, null, null, null);
		}

		@Override
		protected void onCardClicked(ProductsBean cardData) {
			Intent intent = new Intent(HomePageActivity.this, ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pid", cardData.getPid());
			bundle.putString("ptype", cardData.getPtype());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		protected void registerChildrenViewClickEvents(ViewHolder cardViewHolder,
													   ChildViewsClickHandler childViewsClickHandler) {

			// Registers the card's outer layout with the click handler under TEXT_VIEW_CLICK_ID.
			childViewsClickHandler.registerChildViewForClickEvent(cardViewHolder.layout, TEXT_VIEW_CLICK_ID);

		}

		@Override
		protected void onChildViewClicked(View clickedChildView,
										  ProductsBean cardData, int eventId) {

		}

		@Override
		public int getCardSpacing() {
			// No gap is left between the two cards of a row.
			return 0;
		}

		@Override
		protected void setRowView(View rowView, int position) {
			// Every row gets the gray activity background behind its cards.
			rowView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_avtivity_bg));
		}
	}

	/**
	 * Holds the activity only through a weak reference, so a queued message does not keep a closed
	 * screen in memory. Messages are ignored once the activity is collected or finishing.
	 */
	private class HomeHandler extends Handler {
		private final WeakReference<HomePageActivity> mActivity;

		public HomeHandler(HomePageActivity activity) {
			mActivity = new WeakReference<HomePageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomePageActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case FLAG_ERR:
						if (!activity.isFinishing()) {
							int flag = msg.arg1;
							// Network state is checked before the error type. Without network, a
							// refresh shows setState(3) with setMsg(1) and a load-more shows the
							// exception's toast; break then skips the rest.
							if (!HttpUtils.isNetworkAvailable(activity)) {
								if (1 == flag) {
									setState(3);
									setMsg(1);
								} else {
									((BaseException) msg.obj).makeToast(HomePageActivity.this);
								}
								break;
							}

							// With network, a failed refresh always ends in setState(3) and
							// setMsg(3) whatever the error type, while a failed load-more only
							// shows a toast.
							if (1 == flag) {
								setState(3);
								BaseException be = (BaseException)
										msg.obj;
								switch (be.getErrorType(activity)) {
									case ServerError:
										if (1 == flag) {
											setMsg(3);
										}
										break;
									case DataError:
										if (1 == flag) {
											setMsg(3);
										}
										break;
									case TimeOutError:
										if (1 == flag) {
											setMsg(3);
										}
										break;
									default:
										setMsg(3);
										break;
								}
							} else {
								((BaseException) msg.obj).makeToast(HomePageActivity.this);
							}
						}


						break;
				}
			}
		}
	}

	@Override
	public void resume() {
		// A load starts only while isFirstIn is set; after a task finishes, returning to this
		// screen does not reload it.
		if (isFirstIn) {
			setState(1);
			new doAsyncTaskGetData(true).execute();
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called and false is returned, so this activity handles no key itself, back
		// included, and each key is reported as unhandled.
		return false;
	}

	/**
	 * Views of one card, filled by getNewCard and then read by setCardView and
	 * registerChildrenViewClickEvents.
	 */
	static class ViewHolder {
		SimpleDraweeView img;
		TextView title;
		TextView price;
		LinearLayout layout;
	}

	/**
	 * 加载数据
	 */
	private class doAsyncTaskGetData extends AsyncTask<String, Void, ShouYeBean> {
		/**
		 * Chooses between the refresh path and the load-more path in onPostExecute, and decides
		 * whether a failure moves currentPage back.
		 */
		boolean isReset = false;
		int flag = 1;

		/**
		 * Runs on the UI thread when the task is built, so currentPage changes before the request
		 * is sent. A refresh resets it to 1 and each load-more adds 1, taken back in onPostExecute
		 * when that page fails or is empty. Flag 1 makes errors show the full error page; flag 2
		 * only shows a toast.
		 */
		public doAsyncTaskGetData(boolean isReset) {
			this.isReset = isReset;
			if (isReset) {
				flag = 1; //刷新
				currentPage = 1;
			} else {
				flag = 2;//加载更多
				currentPage = currentPage + 1;
			}
		}

		@Override
		protected ShouYeBean doInBackground(String... params) {
			ShouYeBean bean = null;
			//计算屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The screen is measured on every load. For a 1080 px wide screen: (1080 - 40) * 0.49
			// = 509.6, so each card image is 509 px square.
			layoutParams = new LinearLayout.LayoutParams((int) ((dm.widthPixels - 40) * 0.49), (int) ((dm.widthPixels - 40) * 0.49));
			itemLayoutParams = new AbsListView.LayoutParams(dm.widthPixels - 20, AbsListView.LayoutParams.MATCH_PARENT);

			int wd = StringUtils.convertDipOrPx(HomePageActivity.this, 10);
			// wd is 10 converted to pixels by StringUtils. If wd is 30 on a 1080 px screen: (1080
			// - 60) * 0.335 = 341.7, so each strip image is 341 px square.
			layoutParamsGallery = new LinearLayout.LayoutParams((int) ((dm.widthPixels - wd * 2) * 0.335), (int) ((dm.widthPixels - wd * 2) * 0.335));

			RequestParams requestParams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();

			map.clear();
			// Page 1 is requested with an empty map; only a later page adds the page key with its
			// number.
			if (currentPage != 1) {
				if (currentPage > 1) {
					map.put(requestParams.getPageKey(), currentPage);
				}
			}
			requestParams.setMap(map);
			try {
				bean = ProductsBeanDAO.homeParse(HttpUtils.postByHttpClientNormal(
						HomePageActivity.this, Urls.getUrl("/home"), requestParams.getMap()));

			} catch (BaseException e) {
				// Failures go through the handler, and this method then returns null.
				// onPostExecute then only steps a load-more's page back, ends the refresh animation
				// and clears isFirstIn.
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.arg1 = flag;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			return bean;
		}

		@Override
		protected void onPostExecute(ShouYeBean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result != null) {
					// Any code other than "200" shows setState(3) with setMsg(3) on a refresh, and
					// moves the page back on a load-more.
					if ("200".equals(result.getCode())) {
						if (isReset) {
							addHeaderView(result);// 添加首页头部
						}
						//判断数据是否已加载完毕
						if (result.getProducts() == null || ((currentPage - 1) * 10) < result.getProducts().size()) {
							if (result.getProducts() == null) {
								if (isReset) {
									setState(3);
									setMsg(2);
								}
							} else {
								if (result.getProducts() != null && result.getProducts().size() > 0) {
									if (isReset) {
										// A refresh replaces dataList and sets a brand new adapter
										// on the list, which drops all rows that had been loaded
										// before.
										dataList.clear();
										dataList.addAll(result
												.getProducts());
										adapter = new HomePageAdapter(
												HomePageActivity.this, MAX_CARDS);
										adapter.clearList();
										adapter.addItemsInGrid(dataList);
										listView.setAdapter(adapter);
									} else {
										dataList.addAll(result
												.getProducts());
										// A load-more appends only the new page to the existing
										// adapter, which keeps the rows already shown.
										adapter.addItemsInGrid(result.getProducts());
									}

									setState(2);

								} else if (result.getProducts().size() == 0) {
									dataList.clear();
									adapter.clearList();
									if (isReset) {
										setState(3);
										setMsg(2);
									}
								}
							}
						} else {
							// On a refresh, this branch empties the list and shows setState(3)
							// with setMsg(2). It creates and attaches an adapter first if none
							// exists yet.
							if (isReset) {
								hasData = true;
								dataList.clear();
								if (adapter == null) {
									adapter = new HomePageAdapter(HomePageActivity.this, MAX_CARDS);
									adapter.clearList();
									adapter.addItemsInGrid(dataList);
									listView.setAdapter(adapter);
								} else {
									adapter.clearList();
								}
								setState(3);
								setMsg(2);
							}else{
								// On a load-more, an empty page moves currentPage back and shows
								// the no-data toast, so the next pull asks for the same page; a
								// page with items is still appended.
								if (result.getProducts().size()==0){
									currentPage--;
									T.showLong(HomePageActivity.this,getResources().getString(R.string.pulldownrefresh_nodata));
								}else if (result.getProducts().size()>0){
									adapter.addItemsInGrid(result.getProducts());
								}
							}

						}
					} else if (isReset) {
						setState(3);
						setMsg(3);
					} else {
						currentPage--;
					}

				} else if (!isReset) {
					// A null result means the request failed and the handler has already reported
					// it; a load-more only needs its page moved back so the next pull retries the
					// same page.
					currentPage--;
				}
				// Stops the pull animation after every outcome, success or failure.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				if (isFirstIn) {
					isFirstIn = false;
				}
			}
		}
	}

	/**
	 * Retry action for the error state: it repeats the handler's no-network display when offline,
	 * and otherwise shows setState(1) and reloads from page 1.
	 */
	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!HttpUtils.checkNetState(HomePageActivity.this)) {
				setState(3);
				setMsg(1);
			} else {
				setState(1);
				new doAsyncTaskGetData(true).execute();
			}
		}
	}
}
