/*
 * Shows the home screen: a list of product cards, two per row, beneath a header of banners,
 * category icons and a gallery row. initData and onRefresh load page 1 with isReset set, and
 * onLoadMore raises currentPage and loads without reset. AsyncTaskGetData posts to /home, sending
 * the page number only after page 1, and parses the reply into a ShouYeBean. On a reset its
 * onPostExecute builds the header, and then it fills or extends the adapter and ends both loading
 * indicators. Request errors pass through HomeHandler, which holds the activity by a weak
 * reference, and are shown as a toast.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.ShouYeBean;
import com.cyberia.guard.list.HomePageAdvAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.view.LoadMoreListView;
import com.cyberia.guard.view.NoScrollGridView;
import com.cyberia.guard.widget.flashview.FlashView;
import com.cyberia.guard.widget.flashview.listener.FlashViewListener;
import com.cyberia.guard.widget.gridviewadapter.Card;
import com.cyberia.guard.widget.gridviewadapter.ListGridAdapter;
import com.cyberia.guard.widget.gridviewadapter.dataholders.CardDataHolder;
import com.cyberia.guard.widget.gridviewadapter.utils.ChildViewsClickHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页界面
 *
 */
public class HomePage2Activity extends BaseUi implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener{

	private SwipeRefreshLayout refreshLayout;// 刷新加载
	private LoadMoreListView listView;
	
	private View topView;// 头部视图
	private FlashView flashView; // 自定义广告轮播
	private NoScrollGridView noScrollGridView; // 图标广告列表
	private LinearLayout gallery; // 相册广告列表
	
	private List<ProductsBean> dataList;
	private HomePageAdapter adapter;
	/**
	 * Shared by the listeners and the task: set to 1 by a refresh and raised by a load-more before
	 * the request is sent.
	 */
	private int currentPage = 1; // 当前页码

	/**
	 * Created in initData before the first request, since the task posts to it on failure.
	 */
	private HomeHandler handler;
	
	
	@Override
	public int bindLayout() {
		return R.layout.home_page_layout;
	}

	@Override
	public void initView(View view) {
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		
		listView = (LoadMoreListView) view.findViewById(R.id.loadmore_listview);
		
		refreshLayout.setOnRefreshListener(this);
		
		listView.setOnLoadMoreListener(this);
	}

	@Override
	public void initData(Context context) {
		handler = new HomeHandler(this);
		
		dataList = new ArrayList<ProductsBean>();
		
		new AsyncTaskGetData(true).execute();
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onLoadMore() {
		currentPage++;
		new AsyncTaskGetData(false).execute();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		new AsyncTaskGetData(true).execute();

	}

	/**
	 * 控制header头部
	 */
	private void addHeaderView(ShouYeBean shouYeBean) {

		// The header is inflated and added to the list only once; later resets reuse its views and
		// refill them.
		if (topView == null) {

			topView = getLayoutInflater().inflate(
					R.layout.home_page_header_gallery, null);

			flashView = (FlashView) topView.findViewById(R.id.flashView);

			noScrollGridView = (NoScrollGridView) topView
					.findViewById(R.id.gv_home_adv_exhibition);
			gallery = (LinearLayout) topView.findViewById(R.id.ll_gallery);
			
			listView.addHeaderView(topView);
		}
		
		// Banner image URLs are copied in list order; if there are no slides the banner is hidden.
		if (shouYeBean.getSlideShowList() != null && shouYeBean.getSlideShowList().size() > 0) {
			ArrayList<String> imgbannerList = new ArrayList<String>();
			for (int i = 0; i < shouYeBean.getSlideShowList().size(); i++) {
				imgbannerList.add(shouYeBean.getSlideShowList().get(i).getImg());
			}

			flashView.setImageUris(imgbannerList);
			flashView.setEffect(0);
			flashView.setOnPageClickListener(new FlashViewListener() {

				@Override
				public void onClick(int position) {
					
					Toast.makeText(HomePage2Activity.this, position+"", 1000).show();

				}
			});
		} else {
			flashView.setVisibility(View.GONE);
		}

		if (shouYeBean.getClassifyList() != null && shouYeBean.getClassifyList().size() > 0) {

			// Category icons go into the grid through HomePageAdvAdapter; with no categories the
			// grid is hidden.
			HomePageAdvAdapter advAdapter = new HomePageAdvAdapter(this,shouYeBean.getClassifyList());

			noScrollGridView.setAdapter(advAdapter);
		} else {
			noScrollGridView.setVisibility(View.GONE);
		}
		
		if (shouYeBean.getTopProsList()!=null && shouYeBean.getTopProsList().size()>0) {

			// Six gallery items are inflated, each labelled with its index i and priced i*100,
			// e.g. item 3 shows 300; the top-product list only decides whether the gallery is
			// shown.
			for (int i = 0; i < 6; i++) {
				View view = getLayoutInflater().inflate(R.layout.home_page_header_gallery_item_layout, null);
				SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
				TextView name = (TextView) view.findViewById(R.id.tv_gallery_name);
				TextView price = (TextView) view.findViewById(R.id.tv_gallery_price);
				
				img.setImageURI(Uri.parse(""));
				name.setText("图片"+i);
				price.setText(String.valueOf(i*100));
				gallery.addView(view);
			}
		} else {
			gallery.setVisibility(View.GONE);
		}


	}

	/**
	 * 异步请求类
	 * 
	 * <参数，过程，返回结果>
	 */
	private class AsyncTaskGetData extends
			AsyncTask<String, Void, ShouYeBean>{

		/**
		 * True for the first load and for a pull-to-refresh, which rebuild the header; false for a
		 * load-more.
		 */
		private boolean isReset = false;
		
		public AsyncTaskGetData(boolean isReset) {
			this.isReset = isReset;
		}

		@Override
		protected ShouYeBean doInBackground(String... params) {

			RequestParams rp = new RequestParams();

			Map<String, Object> map = new HashMap<String, Object>();

			map.clear();

			// 第一页不传页码
			if (currentPage > 1) {
				map.put(rp.getPageKey(), currentPage);
			}

			rp.setMap(map);

			// 返回基类
			ShouYeBean shouYeBean = null;

			try {

				shouYeBean = ProductsBeanDAO.homeParse(HttpUtils
								.postByHttpClientNormal(HomePage2Activity.this,
										Urls.getUrl("/home"), rp.getMap()));

			} catch (BaseException e) {

				// obtainMessage binds the message to this handler. The result stays null, so
				// onPostExecute only steps a load-more's page back and ends the loading.
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			return shouYeBean;
		}

		@Override
		protected void onPostExecute(ShouYeBean result) {

			super.onPostExecute(result);

			if (result != null) {
				
				if (isReset) {
					// 添加轮播图商品分类视图
				    addHeaderView(result);
				}
				
				// Chooses between replacing and appending: page 1 with 8 products gives 0 < 8 and
				// replaces the list, while page 2 with 10 products gives 10 < 10, which is false,
				// so that reply is appended as a new page.
				if (result.getProducts() != null && (currentPage - 1) * 10 < result.getProducts().size()) {

					if (result.getProducts() != null) {

						if (result.getProducts() != null
								&& result.getProducts().size() > 0) {

							dataList.clear();

							dataList.addAll(result.getProducts());

							// 适配
							adapter = new HomePageAdapter(HomePage2Activity.this, 2);

							adapter.addItemsInGrid(dataList);
							listView.setAdapter(adapter);

							refreshLayout.setRefreshing(false);
							listView.setCanLoadMore(true);

						} else {
							dataList.addAll(result.getProducts());
							listView.setCanLoadMore(false);
							listView.onLoadMoreComplete();
							adapter.notifyDataSetChanged();
						}

					}

				} else if (!isReset && result.getProducts() != null) {
					// A later page is added to the list; an empty one ends loading more.
					dataList.addAll(result.getProducts());
					adapter.addItemsInGrid(result.getProducts());
					listView.setCanLoadMore(result.getProducts().size() > 0);
				}

			} else if (!isReset) {
				// For example, a failed request for page 3 leaves currentPage at 2, so the next
				// scroll asks for page 3 again.
				currentPage--;
			}
			// Every reply, failed or empty too, ends the refresh and the load-more.
			refreshLayout.setRefreshing(false);
			listView.onLoadMoreComplete();

		}

	}
	
	/**
	 * Static so the async task and HomeHandler share the same value.
	 */
	private static final int FLAG_ERR = 0x11;// 加载失败
	
	/**
	 * 获取数据时handler配置
	 */
	private class HomeHandler extends Handler {

		/**
		 * A weak reference, so a queued message does not keep the activity alive; messages that
		 * arrive after it is gone are dropped.
		 */
		private final WeakReference<HomePage2Activity> mActivity;

		public HomeHandler(HomePage2Activity activity) {
			mActivity = new WeakReference<HomePage2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			HomePage2Activity activity = mActivity.get();
			if (activity != null) {

				switch (msg.what) {
		
				case FLAG_ERR:
					if (!activity.isFinishing()) {
						((BaseException) msg.obj).makeToast(activity);
						// The error type is checked only while a network is available, and no case
						// does more than the toast already shown.
						if (HttpUtils.isNetworkAvailable(activity)) {
							BaseException e = (BaseException) msg.obj;
							switch (e.getErrorType(activity)) {
							case DataError:
								
								break;
							case ServerError:
								
								break;
							case TimeOutError:

								break;

							default:
								break;
							}
						}
					}
					break;

				default:
					break;
				}
			}

		}

	}
	
	private class HomePageAdapter extends ListGridAdapter<ProductsBean, ViewHolder>{

		/**
		 * Event id passed when the item layout is registered for clicks; onChildViewClicked
		 * receives it as eventId.
		 */
		private final int TEXT_VIEW_CLICK_ID=0;
		
		public HomePageAdapter(Context context,int totalCardsInRow) {
			super(context, totalCardsInRow);
		}

		@Override
		protected Card<ViewHolder> getNewCard(int cardwidth) {

			// Each card is inflated from the item layout, and its views are kept in a ViewHolder
			// inside the Card.
			View view = getLayoutInflater().inflate(R.layout.activity_buy_item_layout, null);
			ViewHolder holder = new ViewHolder();
			
			holder.layout = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.img =(SimpleDraweeView) view.findViewById(R.id.img_item);
			holder.title = (TextView) view.findViewById(R.id.tv_title_item);
			holder.price = (TextView) view.findViewById(R.id.tv_but_item_price_item);
			
			return new Card<ViewHolder>(view, holder);
		}

		@Override
		protected void setCardView(CardDataHolder<ProductsBean> cardDataHolder,
				ViewHolder cardViewHolder) {
			
			ProductsBean productsBean = cardDataHolder.getData();
			// The image loads from the product's pimg URI, and the title and price are set from
			// the bean as given.
			cardViewHolder.img.setImageURI(Uri.parse(productsBean.getPimg()));
			cardViewHolder.title.setText(productsBean.getPname());
			cardViewHolder.price.setText(productsBean.getPrices());
		}

		@Override
		protected void onCardClicked(ProductsBean cardData) {
		}

		@Override
		protected void registerChildrenViewClickEvents(ViewHolder cardViewHolder,
				ChildViewsClickHandler childViewsClickHandler) {
			childViewsClickHandler.registerChildViewForClickEvent(cardViewHolder.layout, TEXT_VIEW_CLICK_ID);
		}

		@Override
		protected void onChildViewClicked(View clickedChildView,
				ProductsBean cardData, int eventId) {
		}

		@Override
		protected void setRowView(View rowView, int position) {
		
				// Every row gets the same light grey background; the position is not used.
				rowView.setBackgroundColor(getContext().getResources().getColor(R.color.light_Gray));
				
		}
	}

	/**
	 * 卡片列表viewHolder内部类
	 *
	 */
	static class ViewHolder {

		/**
		 * Filled in getNewCard and read in setCardView.
		 */
		SimpleDraweeView img;
		LinearLayout layout;
		TextView price;
		TextView title;
		
	}
	
}
