/*
 * Shows the user's shopping cart as a pull-to-refresh list of usable items, with an optional
 * footer list of invalid items, and lets the user select, edit, delete and check out entries. Each
 * server call runs in an AsyncTask that posts to the "/shoppingCart" or "/products" URL.
 * Background failures go as Messages to MyHandler, while results arrive in onPostExecute, which
 * rebuilds usedList, invalidList and the MineAdapter. MineAdapter keeps per-position selection and
 * visibility state in sparse arrays, and onClick, the JSON builders and the total-price
 * calculation all read that state. Editing a row's spec opens a PopupWindow filled by
 * doAsyncTaskGetParams, and its confirm button writes the chosen spec and color back into
 * usedList.
 */
package com.cyberia.guard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.DAO.ShoppingBusDao;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.PropertyBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.view.NoScrollListView;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout.OnTagClickListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch, implemented here, serves the title bar, the bottom bar, the popup's close
 * and confirm buttons, and the invalid footer's clear button.
 */
public class MineShoppingBusActivity extends BaseUi implements OnClickListener {
	private LinearLayout container;
	private LinearLayout main;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout totalLayout;
	private View shadowBackGround;
	private NoScrollListView listView;
	private MineAdapter adapter;
	private LinearLayout llBack;
	private TextView title;
	private TextView titleRightMine;
	private TextView titleRightEdit;
	private TextView titleRightSure;
	private LinearLayout bottomLayout;
	private boolean isFirstIn = false;
	private boolean hasData = false;
	/**
	 * 1-based page sent to the server. The doAsyncTaskGetData constructor resets it to 1 or
	 * increments it before the task runs, and a failed load-more decrements it again, so it always
	 * names the page last requested.
	 */
	private int currentPage = 1;
	private LinearLayout llBuy;
	private TextView tvBuyImmd;
	private LinearLayout llDel;
	private TextView tvDel;
	private LinearLayout invalidLayout;
	private LinearLayout invalidSidelayout;
	private View invalidView;
	private NoScrollListView invalidListView;
	private Button btnClear;
	private InvalidAdapter invalidAdapter;
	/**
	 * Items the server reports as invalid, shown in the footer list. InvalidAdapter holds this
	 * same list object, so it must be cleared and refilled in place, never reassigned.
	 */
	private List<ProductsBean> invalidList;
	/**
	 * The usable items that MineAdapter displays, shared by reference. Edits to its beans (num,
	 * sid, color) are what ListToJSON later sends to the server.
	 */
	private List<ProductsBean> usedList;
	private CircleDialog dialog;
	private BaseApp baseApp;
	private MyHandler handler;
	/**
	 * FLAG_ERR messages carry the failing page in arg1, so MyHandler can tell a first load from a
	 * later page.
	 */
	private final int FLAG_ERR = 0x11;// 数据加载异常
	/**
	 * FLAG_NORMAL_ERR messages only toast the exception carried in obj.
	 */
	private final int FLAG_NORMAL_ERR = 0x22;// 一般提示
	private Activity activity;
	private CheckBox cbAll;
	private TextView tvTotalMoney;
	/**
	 * While true, the +/- buttons change counts and row taps do not open the product detail.
	 */
	private boolean isEditing = false;

	// 底部属性弹窗
	private PopupWindow popWindow;
	private SimpleDraweeView img;
	private ImageView imgClose;
	private TextView popTitle;
	private TextView popPrice;
	private TagFlowLayout modelLayout;
	private TagFlowLayout colorLayout;
	private Button btnSure;
	/**
	 * Product detail returned by the last doAsyncTaskGetParams. btn_sure reads its specs list at
	 * modelPosition to rewrite the edited row.
	 */
	private ProductsBean dataBean;
	private List<String> modelList;
	private List<String> colorList;
	/**
	 * Colors per spec, indexed like specList and modelList, so the index of a tapped model tag
	 * picks that spec's color list.
	 */
	private List<List<String>> colorDataList;
	private ModelAdapter modelAdapter;
	private ColorAdapter colorAdapter;
	private List<PropertyBean> specList;
	/**
	 * Spec id and color from the last confirmed popup choice. resume clears them so an old choice
	 * is not carried over.
	 */
	private String sid = "";
	private String color = "";
	private String num = "";
	/**
	 * Tag indexes parsed from the popup selections when the user confirms; -1 before any choice.
	 */
	private int modelPosition = -1;
	private int colorPosition = -1;
	/**
	 * Row in usedList whose spec button was tapped. At -1, btn_sure changes no row.
	 */
	private int clickPosition = -1;

	// 所有操作的数据源
	private List<ProductsBean> allDataList;

	@Override
	public int bindLayout() {
		return R.layout.mine_shopping_bus_layout;
	}

	@Override
	public void initView(View view) {
		totalLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_shoppingbus_layout);
		llBack = (LinearLayout) view.findViewById(R.id.ll_title_back);
		title = (TextView) view.findViewById(R.id.title);
		titleRightMine = (TextView) view.findViewById(R.id.tv_mine_top_setting);
		titleRightEdit = (TextView) view.findViewById(R.id.tv_title_right_edit);
		titleRightSure = (TextView) view.findViewById(R.id.tv_title_right_sure);
		container = (LinearLayout) view.findViewById(R.id.shoppingbus_container);
		main = (LinearLayout) view.findViewById(R.id.shoppingbus_main);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
		listView = (NoScrollListView) view.findViewById(R.id.PullToRefreshListView);
		cbAll = (CheckBox) view.findViewById(R.id.checkBoxAll);
		tvTotalMoney = (TextView) view.findViewById(R.id.tv_account_totalMoney);
		llBuy = (LinearLayout) view.findViewById(R.id.ll_buy);
		tvBuyImmd = (TextView) view.findViewById(R.id.tv_buy_immediate);
		llDel = (LinearLayout) view.findViewById(R.id.ll_del);
		tvDel = (TextView) view.findViewById(R.id.tv_del);
		bottomLayout = (LinearLayout) view.findViewById(R.id.ll_shopbus_bottom_layout);

		// OnErrClick receives taps on the state view that initStateView sets up over container and
		// main.
		initStateView(container, main, new OnErrClick());
	}

	@Override
	public void initData(Context context) {
		// 初始化ListView
		initListView();
		baseApp = (BaseApp) getApplicationContext();
		// Must exist before any task starts, because background threads post their errors to it
		// and resume launches a load.
		handler = new MyHandler(this);
		isFirstIn = true;
		activity = this;
		// Starts as an empty bean. toInitializeValue replaces it once a product detail has loaded.
		dataBean = new ProductsBean();
		allDataList = new ArrayList<ProductsBean>();

		invalidList = new ArrayList<ProductsBean>();
		usedList = new ArrayList<ProductsBean>();
		specList = new ArrayList<PropertyBean>();

		// Shared progress dialog. doAsyncTaskCompleteSubmit swaps in a new one, while the other
		// tasks reuse whatever instance is current.
		dialog = CircleDialog.getDialog(this, true, false);

		// 初始化pop
		initPopWindow();

		// 初始化标签流adapter
		modelList = new ArrayList<String>();
		modelAdapter = new ModelAdapter(modelList);
		modelLayout.setAdapter(modelAdapter);
		// Only the model layout reacts to taps: picking a spec refills colorList from
		// colorDataList.
		modelLayout.setOnTagClickListener(new onModelTagClick());

		colorList = new ArrayList<String>();
		colorAdapter = new ColorAdapter(colorList);
		colorLayout.setAdapter(colorAdapter);

		colorDataList = new ArrayList<List<String>>();

		title.setText(getResources().getString(R.string.shoppingBus_title));
		// The bottom bar stays hidden until a load with items makes it visible.
		bottomLayout.setVisibility(View.GONE);

		titleRightMine.setVisibility(View.GONE);
		titleRightEdit.setVisibility(View.VISIBLE);
		titleRightEdit.setText(getResources().getString(R.string.shoppingBus_edit));
		titleRightSure.setVisibility(View.GONE);
		titleRightSure.setText(getResources().getString(R.string.txt_complete));

		// Pulling down reloads from page 1 and pulling up requests the next page. Each constructor
		// updates currentPage immediately, before the request is sent.
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new doAsyncTaskGetData(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new doAsyncTaskGetData(false).execute();
			}
		});

		// Start in browse mode, with the buy bar shown and the delete bar hidden.
		llBuy.setVisibility(View.VISIBLE);
		llDel.setVisibility(View.GONE);
		llBack.setOnClickListener(this);
		titleRightEdit.setOnClickListener(this);
		titleRightSure.setOnClickListener(this);
		llBuy.setOnClickListener(this);
		llDel.setOnClickListener(this);
		cbAll.setOnClickListener(this);
	}

	private void initListView() {

		// The timestamp is computed once, here, so both headers show the time the screen was set
		// up rather than the time of each refresh.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// The (false, true) proxy addresses the pull-up footer, and the (true, false) calls below
		// address the pull-down header.
		scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.pulluprefresh_refreshing));
		scrollView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.pulluprefresh_pull));
		scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.pulluprefresh_release));
		scrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);

		scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getResources().getString(R.string.pulldownrefresh_refreshing));
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pulldownrefresh_pull));
		scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources().getString(R.string.pulldownrefresh_release));
		scrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

	}

	@Override
	public void resume() {
		sid = "";
		color = "";
		num = "";
		this.clickPosition = -1;
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		setState(1);
		new doAsyncTaskGetData(true).execute();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		case R.id.ll_title_back:
			finish();
			break;
		// Enters edit mode only when there are rows. It hides the invalid footer, disables pulling
		// so no refresh runs mid-edit, and flips every row's visibility entries so getView shows
		// the edit layout instead of the display layout.
		case R.id.tv_title_right_edit:

			if (adapter != null) {
				int length = adapter.getCount();
				if (length > 0) {
					if (invalidView != null) {
						invalidLayout.setVisibility(View.GONE);
					}
					scrollView.setMode(Mode.DISABLED);
					titleRightEdit.setVisibility(View.GONE);
					titleRightSure.setVisibility(View.VISIBLE);
					isEditing = true;
					llBuy.setVisibility(View.GONE);
					llDel.setVisibility(View.VISIBLE);

					if (isEditing) {
						for (int i = 0; i < length; i++) {
							adapter.normalArray.put(i, View.GONE);
							adapter.editArray.put(i, View.VISIBLE);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			break;
		// Leaves edit mode, restores every row's display layout, then sends each checked row's
		// spec, color and count through doAsyncTaskCompleteSubmit. On success that task triggers a
		// reload.
		case R.id.tv_title_right_sure:

			int count = adapter.getCount();
			if (count > 0) {
				if (invalidView != null) {
					invalidLayout.setVisibility(View.VISIBLE);
				}

				scrollView.setMode(Mode.BOTH);
				titleRightEdit.setVisibility(View.VISIBLE);
				titleRightSure.setVisibility(View.GONE);
				llBuy.setVisibility(View.VISIBLE);
				llDel.setVisibility(View.GONE);

				if (isEditing) {
					isEditing = false;
					for (int i = 0; i < count; i++) {
						adapter.normalArray.put(i, View.VISIBLE);
						adapter.editArray.put(i, View.GONE);
					}
				}

				adapter.notifyDataSetChanged();
				new doAsyncTaskCompleteSubmit().execute("");
			}
			break;
		// Copies the selected beans out of selectBeanArray in ascending position order and hands
		// them to AccountActivity as a Serializable list. With nothing selected, it shows a tip
		// instead.
		case R.id.ll_buy:
			if (adapter != null) {
				if (adapter.getCount() > 0 && adapter.selectBeanArray.size() > 0) {
					Intent intent = new Intent(this, AccountActivity.class);
					Bundle bundle = new Bundle();
					int length = adapter.selectBeanArray.size();
					List<ProductsBean> list = new ArrayList<ProductsBean>();
					for (int i = 0; i < length; i++) {
						list.add(adapter.selectBeanArray.valueAt(i));
					}
					bundle.putSerializable("list", (Serializable) list);
					bundle.putString("ptype", "1");// 记录处购物车进入
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 提示
					showTips(R.drawable.tips_error, getResources().getString(R.string.shopping_select_atlastOne));
				}
			}
			break;
		// Removes the selected rows on the server. The "0" argument makes doAsyncTaskDelete build
		// its payload with ToJsonParams. With nothing selected, nothing happens.
		case R.id.ll_del:
			if (adapter != null) {
				if (adapter.getCount() > 0 && adapter.selectBeanArray.size() > 0 && adapter.selectArray.size() > 0) {
					// 执行删除操作
					new doAsyncTaskDelete().execute("0");
				}
			}
			break;
		// The CheckBox has already toggled when this runs, so isChecked is the new state. Checking
		// records every position and bean as selected; unchecking empties selectBeanArray and
		// marks every position false.
		case R.id.checkBoxAll:
			if (adapter != null) {
				int length = adapter.getCount();
				if (cbAll.isChecked()) {
					for (int i = 0; i < length; i++) {
						adapter.selectArray.put(i, true);
						adapter.selectBeanArray.put(i, (ProductsBean) adapter.getItem(i));
						((ProductsBean) adapter.getItem(i)).setCheck(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < length; i++) {
						adapter.selectArray.put(i, false);
						adapter.selectBeanArray.clear();
						((ProductsBean) adapter.getItem(i)).setCheck(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// Removes every invalid item on the server. The "1" argument selects
		// ToJsonParamsFromInvalidData for the payload.
		case R.id.btn_clear_outTime:
			if (adapter != null) {
				if (invalidList != null && invalidList.size() > 0) {
					// 执行删除操作
					new doAsyncTaskDelete().execute("1");
				}
			}
			break;
		// Requires a model tag and then a color tag. Each index comes from dropping the first and
		// last characters of the selection's string form, for example "[2]" becomes "2", so the
		// parse works only when exactly one index is selected.
		case R.id.btn_sure:
			if (dataBean != null) {
				if (modelLayout.getSelectedList() != null && modelLayout.getSelectedList().size() > 0) {
					String str = modelLayout.getSelectedList().toString();
					if (!TextUtils.isEmpty(str)) {
						modelPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
						// specList was copied from dataBean's specs list, so modelPosition
						// addresses the same spec in both lists.
						sid = specList.get(modelPosition).getSid();
					}
					if (colorLayout.getSelectedList() != null && colorLayout.getSelectedList().size() > 0) {
						str = colorLayout.getSelectedList().toString();
						if (!TextUtils.isEmpty(str)) {
							colorPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
							color = colorList.get(colorPosition);
						}
						// 直接改
						if (popWindow.isShowing()) {
							popWindow.dismiss();
						}

						// 改值
						if (adapter != null && usedList != null && usedList.size() > 0 && clickPosition != -1) {
							ProductsBean bean = usedList.get(clickPosition);
							bean.setSid(sid);
							bean.setPimg(dataBean.getSpecsList().get(modelPosition).getSimg());
							bean.setPrices(dataBean.getSpecsList().get(modelPosition).getSprices());
							bean.setSpec(dataBean.getSpecsList().get(modelPosition).getSpec());
							bean.setColor(color);
							usedList.set(clickPosition, bean);
							adapter.notifyDataSetChanged();
						}
					} else {
						showTips(R.drawable.tips_error,
								getResources().getString(R.string.productDetail_no_color_select));
					}
				} else {
					showTips(R.drawable.tips_error,
							getResources().getString(R.string.productDetail_no_model_select));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 所有选中的购买条目，包含所有属性
	 * 
	 * @return
	 * @throws BaseException
	 */
	private String ListToJSON() throws BaseException {
		// Builds one object with cid, pid, sid, num and color for each checked bean in usedList.
		// With nothing checked, the result is "[]". A JSONException is rethrown as a
		// BaseException, which the caller reports through the handler.
		JSONArray mQueue = new JSONArray();
		if (adapter != null && usedList != null && usedList.size() > 0) {
			for (ProductsBean dataBean : usedList) {
				if (dataBean.isCheck()) {
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("cid", dataBean.getCid());// 购物车id
						jsonData.put("pid", dataBean.getPid());// 商品id
						jsonData.put("sid", dataBean.getSid());// 商品属性id
						jsonData.put("num", dataBean.getNum());// 数量
						jsonData.put("color", dataBean.getColor());// 属性颜色

						mQueue.put(jsonData);

					} catch (JSONException e) {
						throw BaseException.json(e);
					}
				}
			}
		}
		return mQueue.toString();
	}

	/**
	 * Applies the same title-bar, pull-mode and bottom-bar switching as the edit and complete
	 * buttons, but leaves the rows' visibility arrays and the invalid footer untouched.
	 */
	private void changeState(Boolean isEditing) {
		if (isEditing) {
			scrollView.setMode(Mode.DISABLED);
			titleRightEdit.setVisibility(View.GONE);
			titleRightSure.setVisibility(View.VISIBLE);
			llBuy.setVisibility(View.GONE);
			llDel.setVisibility(View.VISIBLE);
		} else {
			scrollView.setMode(Mode.BOTH);
			titleRightEdit.setVisibility(View.VISIBLE);
			titleRightSure.setVisibility(View.GONE);
			llBuy.setVisibility(View.VISIBLE);
			llDel.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算商品总价
	 */
	private void CalcuteList() {
		// Double单价，Integer数量
		Double totalAmout = 0.0;
		// Sums price times count over the checked beans. For example, "12.5" × "3" plus "2" × "1"
		// gives 39.5, shown as "39.50". A non-numeric price or count throws NumberFormatException.
		// Runs after each adapter change and each +/- tap.
		if (usedList != null && usedList.size() > 0) {
			for (ProductsBean bean : usedList) {
				if (bean.isCheck()) {
					totalAmout += Double.valueOf(bean.getPrices()) * Double.parseDouble(bean.getNum());
				}
			}
		}

		tvTotalMoney.setText(getResources().getString(R.string.account_total_money)
				+ String.format("%.2f", totalAmout));
	}

	/**
	 * Fetches one page of the cart. Because the constructor sets currentPage on the calling
	 * thread, both doInBackground and onPostExecute see the page this request is for.
	 */
	private class doAsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {
		private boolean isReset;

		public doAsyncTaskGetData(boolean isReset) {
			this.isReset = isReset;
			if (isReset) {
				currentPage = 1;
			} else {
				currentPage++;
			}
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
            // When nobody is logged in, empty tel and password strings are sent.
            map.put("tel", baseApp.isLogin()?baseApp.getUserBean().getTel():"");
			map.put("passWord", baseApp.isLogin()?baseApp.getUserBean().getMd5PassWord():"");
			map.put("page", currentPage);

			ProductsBean result = null;
			try {
				// On failure the error is posted with arg1 set to the page, and result stays null.
				// onPostExecute then only undoes a load-more increment.
				result = ShoppingBusDao.getShoppingBusList(MineShoppingBusActivity.this, HttpUtils.postByHttpClientNormal(
						MineShoppingBusActivity.this, Urls.getUrl("/shoppingCart"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.arg1 = currentPage;
				msg.obj = e;
				handler.sendMessage(msg);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result != null) {
				if (result.getCode().equals("200")) {
					// 判断是否含有无效数据
					checkIfHasInvalidData(result, isReset);

					// 数据源信息解析
					if (isReset) {
						allDataList.clear();
					}

					if (result.getItemUseList() != null) {
						allDataList.addAll(result.getItemUseList());
					}

					// 无更多数据
					if ((currentPage - 1) * 10 >= result.getItemList().size()) {
						// A page-1 load with nothing in the cart: it builds the adapter on first
						// use, unchecks select-all and returns to browse mode.
						if (isReset) {
							usedList.clear();
							usedList.addAll(result.getItemUseList());
							if (adapter == null) {
								adapter = new MineAdapter(usedList);
								listView.setAdapter(adapter);
								// 同步全选checkbox状态
								if (cbAll.isChecked()) {
									cbAll.toggle();
								}

								// 刷新数据以后，整体状态重置(都不可编辑，且能够滑动)
								isEditing = false;
								changeState(isEditing);
							} else {
								adapter.notifyDataSetChanged();
							}

							hasData = true;
							bottomLayout.setVisibility(View.GONE);
							setState(3);
							setMsg(5);

						} else {
							// A later page: it appends any new usable items, or tells the user
							// there is no more data.
							bottomLayout.setVisibility(View.VISIBLE);
							if (result.getItemUseList().size() == 0) {// 说明无数据
								showTips(R.drawable.tips_error,
										getResources().getString(R.string.pulldownrefresh_nodata));
							} else if (result.getItemUseList().size() > 0) {
								usedList.addAll(result.getItemUseList());
								adapter.notifyDataSetChanged();
								hasData = true;
							}
						}
					} else {
						// 购物车无数据(说明购物车中连无效商品都没有)
						if (result.getItemList() == null) {
							if (isReset) {
								bottomLayout.setVisibility(View.GONE);
								setState(3);
							}
						} else if (result.getItemList() != null && result.getItemList().size() > 0) {
							if (result.getItemUseList() != null && result.getItemUseList().size() > 0) {
								// A page-1 load with items always builds a new MineAdapter. The
								// constructor selects every row, so select-all ends up checked
								// unless some position is false.
								if (isReset) {
									usedList.clear();
									usedList.addAll(result.getItemUseList());
									adapter = new MineAdapter(usedList);
									listView.setAdapter(adapter);
									// 同步全选checkbox状态
									if (adapter.selectArray.indexOfValue(false) < 0) {
										cbAll.setChecked(true);
									} else {
										cbAll.setChecked(false);
									}

									// Every notifyDataSetChanged on this adapter now recomputes
									// the total. The direct call below covers the first display.
									adapter.registerDataSetObserver(new DataSetObserver() {
										public void onChanged() {
											super.onChanged();
											CalcuteList();
										};
									});

									CalcuteList();

									// 列表详情页面点击事件
									listView.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// Row taps open the product detail only outside edit
											// mode.
											if (!isEditing) {
												ProductsBean bean = (ProductsBean) parent.getItemAtPosition(position);
												Intent intent = new Intent(MineShoppingBusActivity.this,
														ProductDetailActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("pid", bean.getPid());
												bundle.putString("ptype", "0");
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									});

								} else {
									usedList.addAll(result.getItemUseList());
									adapter.notifyDataSetChanged();
								}

								hasData = true;
								
							} else {
								// The cart holds only invalid items, so an empty adapter leaves
								// just the footer visible.
								usedList.clear();
								adapter = new MineAdapter(usedList);
								listView.setAdapter(adapter);
							}

							bottomLayout.setVisibility(View.VISIBLE);
							setState(2);

						} else if (result.getItemList().size() == 0) {
							invalidList.clear();
							adapter.notifyDataSetChanged();
							hasData = true;
							if (isReset) {
								bottomLayout.setVisibility(View.GONE);
								setState(3);
								setMsg(5);
							}
						} else {
							if (isReset) {
								bottomLayout.setVisibility(View.GONE);
								setState(3);
								setMsg(5);
							}
						}
					}

				} else {
					bottomLayout.setVisibility(View.GONE);
					setState(3);
					setMsg(3);
				}
			} else if (!isReset) {
				// A null result means the request failed and the handler already reported it.
				// Undoing the increment means a failed page 2 sets currentPage back to 1, so the
				// next pull-up asks for page 2 again.
				currentPage--;
			}

			if (isFirstIn) {
				isFirstIn = false;
			}

			// Stops the pull indicator whatever the outcome.
			if (scrollView.isRefreshing()) {
				scrollView.onRefreshComplete();
			}
		}
	}

	/**
	 * 点击btn执行完成提交数据异步
	 */
	private class doAsyncTaskCompleteSubmit extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CircleDialog.getDialog(MineShoppingBusActivity.this, true, false);
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			BaseModel baseModel = null;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "edit");
			// Unlike the page load, this reads the user bean without a login check.
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());

			try {
				map.put("pros", ListToJSON());

				baseModel = BaseModel.parse(HttpUtils.postByHttpClientNormal(MineShoppingBusActivity.this,
						Urls.getUrl("/shoppingCart"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;// 点击按钮过程中出现的异常
				msg.sendToTarget();
			}

			return baseModel;
		}

		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				if ("200".equals(result.getCode())) {
					showTips(R.drawable.tips_smile, getResources().getString(R.string.update_success));
					// setRefreshing shows the pull-down header, and in this pull-to-refresh
					// library it also calls onPullDownToRefresh, which reloads page 1.
					scrollView.setRefreshing();
				} else {
					showTips(R.drawable.tips_error, result.getCode() + result.getMsg());
				}
			}
		};
	}

	/**
	 * 点击删除按钮执行异步
	 */
	private class doAsyncTaskDelete extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			BaseModel result = null;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());
			map.put("method", "remove");

			try {
				if ("0".equals(params[0])) {
					map.put("pros", ToJsonParams());
				} else if ("1".equals(params[0])) {
					map.put("pros", ToJsonParamsFromInvalidData());
				}
				result = BaseModel.parse(HttpUtils.postByHttpClientNormal(MineShoppingBusActivity.this,
						Urls.getUrl("/shoppingCart"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_NORMAL_ERR;
				msg.obj = e;
				msg.sendToTarget();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseModel baseModel) {
			super.onPostExecute(baseModel);
			dialog.dismiss();
			if (baseModel != null) {
				if ("200".equals(baseModel.getCode())) {
					// The dialog is shown again for the reload that follows. That reload's
					// onPostExecute dismisses it 300 ms later, once the data arrives.
					dialog.show();
					isEditing = false;
					changeState(isEditing);
					// 执行更新操作
					handler.postDelayed(new Runnable() {
						public void run() {
							new doAsyncTaskGetData(true).execute();
						}
					}, 300);
				}
			}
		}
	}

	/**
	 * 点击获取属性列表
	 */
	private class doAsyncTaskGetParams extends AsyncTask<String, Void, ProductsBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			ProductsBean temp = null;
			map.put("method", "product");
			map.put("pid", params[0]);

			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());

			try {
				temp = ProductsBeanDAO
						.detailParse(
								MineShoppingBusActivity.this,
								HttpUtils.postByHttpClientNormal(MineShoppingBusActivity.this,
										Urls.getUrl("/products"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_NORMAL_ERR;
				msg.obj = e;

				msg.sendToTarget();
			}
			return temp;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("200".equals(result.getCode())) {
					toInitializeValue(result);
				} else {
					showTips(R.drawable.tips_error, result.getCode() + result.getMsg());
				}
			}
		}
	}

	/**
	 * 当数据正确(200)时，刷新数据源
	 * 
	 * @param result
	 */
	private void toInitializeValue(ProductsBean result) {

		if (result != null) {
			dataBean = result;
			if (result.getSpecsList() != null && result.getSpecsList().size() > 0) {
				specList.clear();
				specList.addAll(result.getSpecsList());

				modelList.clear();
				int length = specList.size();
				for (int i = 0; i < length; i++) {
					modelList.add(i, specList.get(i).getSpec());
					List<String> tempItemList = new ArrayList<String>();
					tempItemList.addAll(specList.get(i).getColors());
					colorDataList.add(i, tempItemList);
				}

				if (popWindow != null) {
					modelAdapter.notifyDataChanged();
					colorList.clear();
					colorList.addAll(colorDataList.get(0));
					colorAdapter.notifyDataChanged();
					modelLayout.getSelectedList().clear();
					colorLayout.getSelectedList().clear();
				}

				img.setImageURI(Uri.parse(result.getPimg()));
				popTitle.setText(result.getPname());
				popPrice.setText(result.getPrices());
			}
		}

		if (popWindow == null) {
			initPopWindow();
		}
		setBackGroundShadowView();
		popWindow.showAtLocation(bottomLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Adapter for the usable items. State is keyed by list position: selectArray holds checked
	 * flags, selectBeanArray the bean at each checked position, and normalArray and editArray the
	 * visibility of the display and edit layouts. Positions stay meaningful only while usedList
	 * keeps its order.
	 */
	private class MineAdapter extends BaseList {
		private List<ProductsBean> adapterList;
		private LayoutInflater inflater;
		private SparseBooleanArray selectArray;
		private SparseArray<ProductsBean> selectBeanArray;
		private SparseIntArray normalArray;
		private SparseIntArray editArray;
		private Animation anim;

		/**
		 * Every row starts checked and in the display layout.
		 */
		public MineAdapter(List<ProductsBean> list) {
			this.adapterList = list;
			inflater = LayoutInflater.from(MineShoppingBusActivity.this);
			selectArray = new SparseBooleanArray();
			selectBeanArray = new SparseArray<ProductsBean>();
			normalArray = new SparseIntArray();
			editArray = new SparseIntArray();
			selectArray.clear();
			normalArray.clear();
			editArray.clear();
			selectBeanArray.clear();
			anim = AnimationUtils.loadAnimation(MineShoppingBusActivity.this, R.anim.push_out);
			for (int i = 0; i < list.size(); i++) {
				selectArray.put(i, true);
				normalArray.put(i, View.VISIBLE);
				editArray.put(i, View.GONE);
				selectBeanArray.put(i, adapterList.get(i));
			}
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return adapterList != null && adapterList.size() > 0 ? adapterList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.mine_shopping_bus_item_layout, null);
				holder = new ViewHolder();
				holder.layout = (LinearLayout) view.findViewById(R.id.rl_layout);// 外部容器
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);// 复选框
				holder.fieldTag = (TextView) view.findViewById(R.id.tvInvalidFlag);// 下架标签

				holder.img = (SimpleDraweeView) view.findViewById(R.id.img);

				holder.layoutEs = (LinearLayout) view.findViewById(R.id.layout_show);
				holder.nameEs = (TextView) view.findViewById(R.id.tv_sp_item_name);
				holder.modelEs = (TextView) view.findViewById(R.id.tv_sp_item_model);
				holder.colorEs = (TextView) view.findViewById(R.id.tv_sp_item_color);
				holder.priceEs = (TextView) view.findViewById(R.id.tv_sp_item_price);
				holder.numEs = (TextView) view.findViewById(R.id.tv_sp_item_num);

				holder.layoutEt = (LinearLayout) view.findViewById(R.id.layout_edit);
				holder.modelEt = (TextView) view.findViewById(R.id.tv_sp_item_model_edit);
				holder.imgChose = (ImageView) view.findViewById(R.id.img_sp_item_chose);
				holder.colorEt = (TextView) view.findViewById(R.id.tv_sp_item_color_edit);
				holder.imgMinEt = (ImageView) view.findViewById(R.id.img_min);
				holder.numEt = (TextView) view.findViewById(R.id.tv_edit_num);
				holder.imgAddEt = (ImageView) view.findViewById(R.id.img_add);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ProductsBean bean = adapterList.get(position);
			final ViewHolder finalHolder = holder;
			LinearLayout rowLayout = holder.layout;
			// The listener is attached before setChecked below, so binding a recycled row whose
			// checkbox state differs fires it. Select-all ends up checked only when no position in
			// selectArray is false.
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectArray.put(position, isChecked);
						selectBeanArray.put(position, bean);
						bean.setCheck(true);
						if (selectArray.indexOfValue(false) < 0) {
							cbAll.setChecked(true);
						} else {
							cbAll.setChecked(false);
						}
					} else {
						selectArray.put(position, isChecked);
						selectBeanArray.remove(position);
						bean.setCheck(false);
						if (selectArray.indexOfValue(false) < 0) {
							cbAll.setChecked(true);
						} else {
							cbAll.setChecked(false);
						}
					}
					MineAdapter.this.notifyDataSetChanged();
				}

			});

			// Positions not yet in selectArray default to checked, for example rows appended by a
			// load-more after the constructor ran.
			holder.checkBox.setChecked(selectArray.get(position, true));
			bean.setCheck(selectArray.get(position));

			// Re-syncs both arrays and the bean's flag with the checkbox, so a position seen for
			// the first time is recorded as selected.
			if (holder.checkBox.isChecked()) {
				selectArray.put(position, true);
				selectBeanArray.put(position, bean);
				bean.setCheck(true);
			} else {
				selectArray.put(position, false);
				selectBeanArray.remove(position);
				bean.setCheck(false);
			}

			holder.img.setImageURI(Uri.parse(bean.getPimg()));// 默认标准商品信息显示

			// A missing position reads as 0, which equals View.VISIBLE, so new rows show the
			// display layout.
			holder.layoutEs.setVisibility(normalArray.get(position));
			holder.nameEs.setText(bean.getPname());
			holder.modelEs.setText(getString(R.string.shoppingBus_item_model, bean.getSpec()));
			holder.colorEs.setText(getString(R.string.shoppingBus_item_color, bean.getColor()));
			holder.priceEs.setText(bean.getPrices());
			holder.numEs.setText("X" + bean.getNum());

			// A missing position defaults to GONE, so new rows hide the edit layout.
			holder.layoutEt.setVisibility(editArray.get(position, View.GONE));// 可编辑布局显示
			holder.modelEt.setText(getString(R.string.shoppingBus_item_model, bean.getSpec()));
			holder.colorEt.setText(getString(R.string.shoppingBus_item_color, bean.getColor()));
			holder.numEt.setText(bean.getNum());

			// 打开商品属性对话框
			holder.imgChose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPosition = position;
					new doAsyncTaskGetParams().execute(bean.getPid());
				}
			});

			// 减少
			holder.imgMinEt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Active only in edit mode. The count never drops below 1: from 2 it becomes
					// 1, and at 1 it stays. The value is read back from the row's TextView.
					if (isEditing) {
						int temp = Integer.parseInt(finalHolder.numEt.getText().toString());
						if (temp - 1 > 0) {
							finalHolder.numEt.setText(String.valueOf(temp - 1));
							bean.setNum(String.valueOf(temp - 1));
							CalcuteList();
						}
					}
				}
			});
			// 增加
			holder.imgAddEt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Active only in edit mode. There is no upper limit, and the new count is
					// stored on the bean before the total is recomputed.
					if (isEditing) {
						int temp = Integer.parseInt(finalHolder.numEt.getText().toString());
						String str = String.valueOf(temp + 1);
						finalHolder.numEt.setText(str);
						bean.setNum(str);
						CalcuteList();
					}
				}
			});

			return view;
		}

		/**
		 * 遍历可见的单个item
		 * 
		 * @param listView
		 * @param id
		 */
		private void updateSingleRow(PullToRefreshListView listView, String id) {
			if (listView != null) {
				int start = listView.getRefreshableView().getFirstVisiblePosition();
				int end = listView.getRefreshableView().getLastVisiblePosition();
				for (int i = start; i <= end; i++) {
					ProductsBean item = (ProductsBean) listView.getRefreshableView().getItemAtPosition(i);
				}
			}
		}
	}

	 /**
	  * Caches one row's views in the view's tag, so a recycled row skips its findViewById calls.
	  */
	 static class ViewHolder {
		CheckBox checkBox;
		TextView fieldTag;
		SimpleDraweeView img;
		TextView nameEs;
		TextView modelEs;
		TextView colorEs;
		TextView priceEs;
		TextView numEs;
		TextView modelEt;
		TextView colorEt;
		TextView numEt;
		ImageView imgMinEt;
		ImageView imgAddEt;
		ImageView imgChose;
		LinearLayout layout;
		LinearLayout layoutEs;
		LinearLayout layoutEt;
	}

	/**
	 * handleMessage reads the activity through a WeakReference and ignores messages once it has
	 * been cleared.
	 */
	private class MyHandler extends Handler {

		private final WeakReference<MineShoppingBusActivity> mActivity;

		public MyHandler(MineShoppingBusActivity activity) {
			mActivity = new WeakReference<MineShoppingBusActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MineShoppingBusActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_ERR:// 数据加载异常
					if (!activity.isFinishing()) {
						// A failure on page 1 (arg1 == 1) replaces the content with the error
						// state. Any other page, including FLAG_ERR from
						// doAsyncTaskCompleteSubmit, whose arg1 stays 0, only toasts. With no
						// network, page 1 uses setMsg(1) instead.
						int flag = msg.arg1;
						bottomLayout.setVisibility(View.GONE);

						if (!HttpUtils.isNetworkAvailable(activity)) {
							if (flag == 1)// 第一次进入数据加载
							{
								setState(3);
								setMsg(1);
							} else
								((BaseException) msg.obj).makeToast(MineShoppingBusActivity.this);
						} else {
							if (1 == flag)// 第一次进入数据加载
							{
								setState(3);

								// Every error type currently leads to the same message.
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
							} else
								((BaseException) msg.obj).makeToast(MineShoppingBusActivity.this);
						}
					}
					break;
				case FLAG_NORMAL_ERR:
					((BaseException) msg.obj).makeToast(MineShoppingBusActivity.this);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * btn_loading_data_btn returns to MainActivity on tab 0, clearing the activities above it. Any
	 * other tap retries page 1 if the network is up, or shows the offline state if not.
	 */
	private class OnErrClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_loading_data_btn) {
				Intent intent = new Intent(MineShoppingBusActivity.this, MainActivity.class);
				MainActivity.setTab(0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				boolean isNetOpen = HttpUtils.checkNetState(MineShoppingBusActivity.this);
				if (!isNetOpen) {

					setState(3);
					setMsg(1);
				} else {
					setState(1);
					new doAsyncTaskGetData(true).execute();
				}
			}
		}
	}

	/**
	 * 显示或隐藏无效商品列表
	 * 
	 * @param bean
	 * @param isReset
	 */
	private void checkIfHasInvalidData(ProductsBean bean, final boolean isReset) {
		if (bean != null) {
			if (bean.getItemInvalidList() != null && bean.getItemInvalidList().size() > 0) {
				if (invalidView == null) {
					invalidView = this.getLayoutInflater().inflate(R.layout.mine_shopping_bus_invalid_layout, null);
					invalidSidelayout = (LinearLayout) invalidView.findViewById(R.id.invalid_layout);
					invalidLayout = (LinearLayout) invalidView.findViewById(R.id.ll_mine_shopping_bus_invalid_layout);
					invalidListView = (NoScrollListView) invalidView.findViewById(R.id.listView);
					btnClear = (Button) invalidView.findViewById(R.id.btn_clear_outTime);
					btnClear.setOnClickListener(this);
					listView.addFooterView(invalidView);
				}

				invalidLayout.setVisibility(View.VISIBLE);

				if (isReset) {
					invalidList.clear();
				}

				invalidList.addAll(bean.getItemInvalidList());
				// The adapter and item-click handler are attached on the first fill only. Later
				// fills just notify, because the adapter holds invalidList itself.
				if (invalidListView.getAdapter() == null) {
					invalidAdapter = new InvalidAdapter(invalidList);
					invalidListView.setAdapter(invalidAdapter);
					// 按条目点击进入无效商品页面
					invalidListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ProductsBean bean = (ProductsBean) parent.getItemAtPosition(position);
							// Opens ProducctDeatilInvalid without passing the tapped item.
							Intent intent = new Intent(MineShoppingBusActivity.this, ProducctDeatilInvalid.class);
							startActivity(intent);
						}
					});
				} else {
					invalidAdapter.notifyDataSetChanged();
				}
			} else {
				if (invalidAdapter != null) {
					if (isReset) {
						invalidList.clear();
						invalidAdapter.notifyDataSetChanged();
					}
					if (invalidAdapter.getCount() <= 0) {
						invalidLayout.setVisibility(View.GONE);
					} else {
						invalidLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			if (invalidView != null) {
				invalidLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 适配器：无效商品
	 */
	private class InvalidAdapter extends BaseList {
		private List<ProductsBean> list;
		private LayoutInflater inflater;

		public InvalidAdapter(List<ProductsBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(MineShoppingBusActivity.this);
		}

		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolderInvalid viewHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.mine_shopping_bus_invalid_item_layout, null);
				viewHolder = new ViewHolderInvalid();
				viewHolder.invalidItemImg = (SimpleDraweeView) view.findViewById(R.id.img);
				viewHolder.invalidItemName = (TextView) view.findViewById(R.id.tv_sp_item_name);
				viewHolder.invalidItemModel = (TextView) view.findViewById(R.id.tv_sp_item_model);
				viewHolder.invalidItemColor = (TextView) view.findViewById(R.id.tv_sp_item_color);
				viewHolder.invalidItemPrice = (TextView) view.findViewById(R.id.tv_sp_item_price);
				viewHolder.invalidItemNum = (TextView) view.findViewById(R.id.tv_sp_item_num);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderInvalid) view.getTag();
			}

			ProductsBean bean = list.get(position);
			viewHolder.invalidItemImg.setImageURI(Uri.parse(bean.getPimg()));
			viewHolder.invalidItemName.setText(bean.getPname());
			viewHolder.invalidItemModel.setText(getString(R.string.shoppingBus_item_model, bean.getSpec()));
			viewHolder.invalidItemColor.setText(getString(R.string.shoppingBus_item_color, bean.getColor()));
			viewHolder.invalidItemPrice.setText(bean.getPrices());
			viewHolder.invalidItemNum.setText(bean.getNum());
			return view;
		}
	}

	static class ViewHolderInvalid {
		SimpleDraweeView invalidItemImg;
		TextView invalidItemName;
		TextView invalidItemModel;
		TextView invalidItemColor;
		TextView invalidItemPrice;
		TextView invalidItemNum;
	}

	/**
	 * 弹窗显示时添加背景遮罩，点击遮罩关闭弹窗
	 */
	private void setBackGroundShadowView() {
		// The shadow view is created once and added to totalLayout each time the popup opens.
		// Adding a view that still has a parent throws IllegalStateException, so this relies on
		// the popup's dismiss listener having removed it.
		if (shadowBackGround == null) {
			shadowBackGround = new View(activity);
			shadowBackGround.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			shadowBackGround.setBackgroundColor(getResources().getColor(R.color.detail_sku_out_bg_shadow));

			shadowBackGround.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
					}
				}
			});
		}

		totalLayout.addView(shadowBackGround);
	}

	private void initPopWindow() {

		View view = this.getLayoutInflater().inflate(R.layout.product_property2_layout, null);
		img = (SimpleDraweeView) view.findViewById(R.id.img);
		imgClose = (ImageView) view.findViewById(R.id.img_close);
		popTitle = (TextView) view.findViewById(R.id.title);
		popPrice = (TextView) view.findViewById(R.id.tv_price);
		modelLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_model);
		colorLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_color);
		btnSure = (Button) view.findViewById(R.id.btn_sure);

		// Focusable, outside-touchable and given a background drawable, so taps outside the window
		// dismiss it.
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.product_property_anim);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		imgClose.setOnClickListener(this);
		btnSure.setOnClickListener(this);

		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击属性区域上方的空白处关闭弹窗
				int height = view.findViewById(R.id.ll_property_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popWindow.dismiss();
					}
				}
				return true;
			}
		});

		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Removing the shadow here is what lets setBackGroundShadowView add it again the
				// next time the popup opens.
				totalLayout.removeView(shadowBackGround);
			}
		});
	}

	/**
	 * Renders each spec name as a TextView tag inside modelLayout.
	 */
	private class ModelAdapter extends TagAdapter<String> {
		public ModelAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, modelLayout, false);
			tv.setText(t);
			return tv;
		}
	}

	/**
	 * Renders each color as a TextView tag inside colorLayout.
	 */
	private class ColorAdapter extends TagAdapter<String> {
		public ColorAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, colorLayout, false);
			tv.setText(t);
			return tv;
		}
	}

	/**
	 * Replaces the colors with those of the tapped spec and drops any color choice. If a model is
	 * still selected after the tap, it shows that spec's image and price; otherwise it restores
	 * the product's own image, name and price.
	 */
	private class onModelTagClick implements OnTagClickListener {

		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			// 先清空列表内容，添加该position处的集合，并更新
			colorList.clear();
			colorLayout.getSelectedList().clear();
			colorList.addAll(colorDataList.get(position));
			colorAdapter.notifyDataChanged();// 更新颜色

			// 根据选中的spec本获得图片和价格
			if (modelLayout.getSelectedList().size() > 0) {
				img.setImageURI(Uri.parse(specList.get(position).getSimg()));
				popPrice.setText(specList.get(position).getSprices());
			} else {
				img.setImageURI(Uri.parse(dataBean.getPimg()));
				popTitle.setText((dataBean.getPname()));
				popPrice.setText((dataBean.getPrices()));
			}
			return true;
		}
	}

	/**
	 * Builds one {cid} object per selected bean, walking selectBeanArray by key. With nothing
	 * selected, the result is "[]".
	 */
	private String ToJsonParams() throws BaseException {
		JSONArray mQueue = new JSONArray();
		if (adapter != null && adapter.getCount() > 0) {
			int selectSize = adapter.selectArray.size();
			int selectItemSize = adapter.selectBeanArray.size();
			for (int i = 0; i < selectItemSize; i++) {
				try {
					JSONObject jsonData = new JSONObject();
					int key = adapter.selectBeanArray.keyAt(i);
					jsonData.put("cid", adapter.selectBeanArray.get(key).getCid());
					mQueue.put(jsonData);
				} catch (JSONException e) {
					throw BaseException.json(e);
				}
			}
		}
		return mQueue.toString();
	}

	/**
	 * JSON序列化
	 * 
	 * @return
	 * @throws BaseException
	 */
	private String ToJsonParamsFromInvalidData() throws BaseException {
		JSONArray mQueue = new JSONArray();
		if (adapter != null && invalidList != null && invalidList.size() > 0) {
			int length = invalidList.size();
			for (int i = 0; i < length; i++) {
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("cid", invalidList.get(i).getCid());
					mQueue.put(jsonData);
				} catch (JSONException e) {
					throw BaseException.json(e);
				}
			}
		}
		return mQueue.toString();
	}
}
