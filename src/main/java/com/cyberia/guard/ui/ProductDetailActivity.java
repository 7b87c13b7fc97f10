/*
 * Shows one product's detail screen: it loads the product named by the launching Intent's "pid"
 * and fills an image carousel, name, price, a collection checkbox and an HTML description WebView.
 * The title bar fades in as the PullPushLayout reports scroll alpha. Two popups built from the
 * same property layout let the user pick a spec, a colour and a quantity. The add-to-cart popup
 * (view tag 1) posts to the shopping cart endpoint, while the buy-now popup (tag 2) builds a
 * ProductsBean and opens AccountActivity. One onClick handles every button and tells the popups
 * apart by tag. AsyncTasks make the network calls and pass BaseException failures to MyHandler on
 * the main thread.
 */
package com.cyberia.guard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.PropertyBean;
import com.cyberia.guard.inter.OnTouchEventListener;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.view.PullPushLayout;
import com.cyberia.guard.widget.circleview.dialog.CircleDialog;
import com.cyberia.guard.widget.flashview.FlashView;
import com.cyberia.guard.widget.flowlayout.FlowLayout;
import com.cyberia.guard.widget.flowlayout.TagAdapter;
import com.cyberia.guard.widget.flowlayout.TagFlowLayout;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品详情,需要传的参数是pid
 */
public class ProductDetailActivity extends BaseUi implements View.OnClickListener {
	private LinearLayout back;

	private TextView title;

	private LinearLayout shoppingBus;

	private LinearLayout flashLayout;

	FlashView flashView;

	TextView productName;

	CheckBox collect;

	private CheckBox cb_collect;

	TextView productPrice;

	WebChromeClient webChromeClient;

	WebSettings webSetting;

	WebView webView;

	WebChromeClient.CustomViewCallback mCustomViewsCallBack;

	LinearLayout productBottom;// 底部布局

	Button btnAddShopping;// 添加到购物车按钮

	Button btnBuy;// 立即购买按钮

	private Context context;

	private Activity activity;

	private CircleDialog dialog;

	private MyHandler handler;

	private BaseApp baseApp;

	private SweetAlertDialog alertDialog;

	PullPushLayout pullPushLayout;

	private RelativeLayout titleLayout;

	private Drawable titleLayoutDrawable;

	private LinearLayout titleCenterLayout;

	private Drawable titleDrawable;

	private View lineBar;

	private Drawable lineDrawable;

	private int alphaMax = 180;

	/**
	 * Set true in initData and cleared once the first product load has finished.
	 */
	private boolean isFirstIn = false;

	private boolean isHasData = false;

	/**
	 * The product currently on screen; starts as an empty bean and is replaced by updateUI. The
	 * cart and collection requests read its pid.
	 */
	private ProductsBean dataBean;

	/**
	 * Set only when a product load returns code "200"; the buy-now confirmation reads pid, name
	 * and type from it.
	 */
	private ProductsBean res;

	/**
	 * Message codes that MyHandler switches on: a product load failure, a collection failure and
	 * an add-to-cart failure.
	 */
	private final int FLAG_ERR = 0x11;

	private final int FLAG_COLLECT_ERR = 0x22;

	private final int FLAG_ADD_ERR = 0x33;

	private String pid;

	/**
	 * Spec id chosen in the add-to-cart popup; doAsyncTaskAddShoppingBus reads it when it builds
	 * the request.
	 */
	private String sid = "";

	/**
	 * Spec id chosen in the buy-now popup; it is copied into the bean passed to AccountActivity.
	 */
	private String sid1 = "";

	/**
	 * Colour chosen in the add-to-cart popup and sent with the cart request.
	 */
	private String color = "";

	private String color1 = "";

	private String num = "";

	private String simg = "";

	/**
	 * Screen width in pixels, used as both sides of the square carousel area.
	 */
	private int height = 0;

	private RelativeLayout productDetailLayout;

	/**
	 * Dimming view added over the detail layout while a popup is open; each popup's dismiss
	 * listener removes it.
	 */
	private View shadowBackGround;

	/*************** 添加到购物车PopupWindow变量 ********************/
	private PopupWindow adSpWindow;// PopupWindow

	private SimpleDraweeView img1;// 添加购物车的顶部图

	private ImageView adImgClose;// 关闭按钮

	private TextView adTitle;// 商品标题

	private TextView adPrice;// 商品价格

	private TagFlowLayout adModelLayout;// 商品的规格选择流动布局

	private TagFlowLayout adColorLayout;// 商品的颜色选择流动布局

	private ImageView imgInc1;// 数量减少按钮

	private TextView num1;// 商品数量

	private ImageView imgAdd1;// 数量添加按钮

	/**
	 * Specs of the loaded product; the indexes match modelDataList and colorDataList.
	 */
	private List<PropertyBean> specList;// 商品的规格列表

	/**
	 * Spec names shown as tags; both the add-to-cart and buy-now model adapters wrap this same
	 * list.
	 */
	private List<String> modelDataList;// 商品的规格用于传递给规格列表显示

	/**
	 * One colour list per spec, at the same index as the spec in specList.
	 */
	private List<List<String>> colorDataList;// 商品的颜色列表用于传递给颜色列表显示

	/**
	 * Colours of the spec currently picked in the add-to-cart popup; the colour adapter shows this
	 * list and it is refilled when the spec changes.
	 */
	private List<String> strTempList;// 临时的颜色数组用于传递给颜色列表显示

	private AdModelAdapter adModelAdapter;// 商品规格的适配器

	private AdColorAdapter adColorAdapter;// 商品颜色的适配器

	/**
	 * Parsed from the model layout's selection when the add-to-cart confirm button is pressed.
	 */
	private int adSpModelPosition = -1;// 选中规格的位置，初始化为-1

	private int adSpColorPosition = -1;// 选中颜色的位置，初始化为-1

	/*************** 立即购买PopupWindow变量 ********************/
	private PopupWindow toBuyWindow;

	private SimpleDraweeView img2;

	private ImageView tbImgClose;

	private TextView tbTitle;

	private TextView tbPrice;

	private TagFlowLayout tbModelLayout;

	private TagFlowLayout tbColorLayout;

	private ImageView imgInc2;

	private TextView num2;

	private ImageView imgAdd2;

	/**
	 * Buy-now counterpart of strTempList, refilled by OnTbModelTagClick.
	 */
	private List<String> strTempList1;

	private TbModelAdapter tbModelAdapter;

	private TbColorAdapter tbColorAdapter;

	private int tbModelPosition = -1;

	private int tbColorPosition = -1;

	/**
	 * Read from the Intent extras in resume; "0" and "1" each choose a different icon beside the
	 * price.
	 */
	private String ptype;

	ImageView ImgAddShoppingBus;// 动画图片

	private Animation anim_add_shoppingBus;// 购物车动画

	@Override
	public int bindLayout() {
		return R.layout.product_detail_layout;
	}

	@Override
	public void initView(View view) {
		// Looks up the title bar, product info, WebView and bottom buttons inside the inflated
		// layout.
		back = (LinearLayout) view.findViewById(R.id.ll_title_left);
		title = (TextView) view.findViewById(R.id.ll_title_txt);
		shoppingBus = (LinearLayout) view.findViewById(R.id.ll_title_right);

		flashLayout = (LinearLayout) view.findViewById(R.id.ll_product_pullpushlayout);
		flashView = (FlashView) view.findViewById(R.id.flashView);
		productName = (TextView) view.findViewById(R.id.txt_product_detail_name);
		collect = (CheckBox) view.findViewById(R.id.cb_product_detail_collect);
		productPrice = (TextView) view.findViewById(R.id.txt_product_detail_price);
		webView = (WebView) view.findViewById(R.id.webview);
		productBottom = (LinearLayout) view.findViewById(R.id.ll_product_detail_buy);
		btnAddShopping = (Button) view.findViewById(R.id.btn_add_shoppingbus);
		btnBuy = (Button) view.findViewById(R.id.btn_immed_buy);
		pullPushLayout = (PullPushLayout) view.findViewById(R.id.scrollView);
		titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title2_layout);
		lineBar = view.findViewById(R.id.view_line_bar);
		ImgAddShoppingBus = (ImageView) view.findViewById(R.id.img_add_shopping);
		// Uses the same id as collect but is looked up through the activity rather than the passed
		// view.
		cb_collect = (CheckBox) findViewById(R.id.cb_product_detail_collect);
		productDetailLayout = (RelativeLayout) findViewById(R.id.rl_product_detail_layout);
	}

	@Override
	public void initData(Context context) {
		this.isFirstIn = true;
		this.activity = this;

		// 初始化商品详情对象
		dataBean = new ProductsBean();
		// A single empty URI gives the carousel one placeholder item until updateUI supplies real
		// images.
		List<String> tempList = new ArrayList<String>();
		tempList.add("");
		flashView.setImageUris(tempList);
		/************** 计算图片展示的高度 ***********************/
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is used for both sides, so a 1080-pixel-wide screen gives a 1080 by 1080 image
		// area.
		height = dm.widthPixels;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
		flashLayout.setLayoutParams(layoutParams);
		this.specList = new ArrayList<PropertyBean>();
		this.modelDataList = new ArrayList<String>();
		this.colorDataList = new ArrayList<List<String>>();
		this.strTempList = new ArrayList<String>();
		this.strTempList1 = new ArrayList<String>();
		// 添加到购物车初始化
		initAdSpWindow();
		// Both model adapters wrap modelDataList, so filling it once in updateUI feeds both popups
		// after notifyDataChanged.
		adModelAdapter = new AdModelAdapter(modelDataList);
		adModelLayout.setAdapter(adModelAdapter);
		adColorAdapter = new AdColorAdapter(strTempList);
		adColorLayout.setAdapter(adColorAdapter);
		// 为规格列表初始化监听函数
		adModelLayout.setOnTagClickListener(new OnAdModelTagClick());
		// 购买初始化
		inittoBuyWindow();
		tbModelAdapter = new TbModelAdapter(modelDataList);
		tbModelLayout.setAdapter(tbModelAdapter);
		tbColorAdapter = new TbColorAdapter(strTempList1);
		tbColorLayout.setAdapter(tbColorAdapter);
		// 为规格列表初始化监听函数
		tbModelLayout.setOnTagClickListener(new OnTbModelTagClick());

		// MyHandler runs on the main thread and receives error messages sent from the background
		// tasks.
		handler = new MyHandler(this);
		baseApp = (BaseApp) getApplicationContext();
		// 加载动画
		anim_add_shoppingBus = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		anim_add_shoppingBus.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the animated image again once it has finished playing.
				ImgAddShoppingBus.setVisibility(View.GONE);
			}
		});
		pullPushLayout.setOnTouchEventListener(new OnTouchEventListener() {
			@Override
			public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {
			}

			@Override
			public void onSlideDown(int mOriginalHeaderHeight, int mHeaderHeight) {
			}

			// The scroll layout supplies an alpha that is applied to the title bar background, its
			// bottom line and the title text. The title is made visible only when the alpha is 245
			// or more.
			@Override
			public void onSlide(int alpha) {
				// 动态取反
				int alphaReverse = alphaMax - alpha;
				if (alpha >= 245) {
					title.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.GONE);
				}
				titleLayoutDrawable.setAlpha(alpha);
				lineDrawable.setAlpha(alpha);
				title.setAlpha(alpha);
			}
		});
		// The bar background and line start fully transparent, so the carousel shows through until
		// the user scrolls.
		titleLayoutDrawable = titleLayout.getBackground();
		titleLayoutDrawable.setAlpha(0);
		lineDrawable = lineBar.getBackground();
		lineDrawable.setAlpha(0);
		title.setSelected(true);
		title.setAlpha(0);

		// All of these clicks go to this activity's onClick, which switches on the view id.
		back.setOnClickListener(this);
		shoppingBus.setOnClickListener(this);
		collect.setOnClickListener(this);
		btnAddShopping.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		cb_collect.setOnClickListener(this);

		// 初始化web界面
		initWebView();
	}

	/**
	 * Sets up the WebView that renders the product's HTML description passed to
	 * loadDataWithBaseURL in updateUI.
	 */
	private void initWebView() {
		webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		webSetting = webView.getSettings();
		// Enables JavaScript and lets scripts open windows; the description is laid out as a
		// single column and loads its images automatically.
		webSetting.setJavaScriptEnabled(true);

		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setNeedInitialFocus(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadsImagesAutomatically(true);
	}

	/**
	 * 在详情布局上添加半透明的遮罩背景
	 */
	private void setBackGroundShadowView() {
		// Each call creates a new view and stores it in the field, and the dismiss listeners
		// remove whichever view the field holds at that moment.
		shadowBackGround = new View(activity);
		shadowBackGround.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowBackGround.setBackgroundColor(getResources().getColor(R.color.detail_sku_out_bg_shadow));
		productDetailLayout.addView(shadowBackGround);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button carries tag 1 in the add-to-cart popup and tag 2 in the buy-now popup,
		// so the tag decides which window to dismiss.
		case R.id.img_close:
			// 加入购物车选择规格关闭叉号
			int flag = (int) v.getTag();
			if (flag == 1) {
				if (adSpWindow.isShowing()) {
					adSpWindow.dismiss();
				}
				// 立即购买选择界面关闭叉号
			} else if (flag == 2) {
				if (toBuyWindow.isShowing()) {
					toBuyWindow.dismiss();
				}
			}
			break;
		case R.id.img_min:
			// Minus button: the count only drops while the result stays above zero, so "3" becomes
			// "2" and "1" stays "1". parseInt throws if the text is not a number.
			int minFlag = (int) v.getTag();
			int minCount;
			switch (minFlag) {
			case 1:
				minCount = Integer.parseInt(num1.getText().toString());
				if ((minCount - 1) > 0) {
					num1.setText(String.valueOf((minCount - 1)));
				}
				break;
			case 2:
				minCount = Integer.parseInt(num2.getText().toString());
				if ((minCount - 1) > 0) {
					num2.setText(String.valueOf((minCount - 1)));
				}
				break;
			}
			break;
		// Plus button: adds one to the popup's count with no upper limit.
		case R.id.img_add:
			int addCount;
			int addFlag = (int) v.getTag();
			switch (addFlag) {
			case 1:
				addCount = Integer.parseInt(num1.getText().toString());
				num1.setText(String.valueOf((addCount + 1)));
				break;
			case 2:
				addCount = Integer.parseInt(num2.getText().toString());
				num2.setText(String.valueOf((addCount + 1)));
			}
			break;
		// Opening the add-to-cart popup needs a logged-in user with a non-empty tel; otherwise a
		// dialog offers to open LoginActivity.
		case R.id.btn_add_shoppingbus:
			/*
			 * 未登录时提示进入登录界面
			 */
			if (baseApp.isLogin()) {

				if (!TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
					// The buy-now popup is closed first so only one popup is on screen at a time.
					if (this.toBuyWindow != null && this.toBuyWindow.isShowing()) {
						this.toBuyWindow.dismiss();
					}
					if (this.adSpWindow == null) {
						initAdSpWindow();
					}
					// The popup is shown centred, and the dim overlay is then added behind it.
					this.adSpWindow.showAtLocation(this.productBottom, Gravity.CENTER, 0, 0);
					setBackGroundShadowView();
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
							.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
							.setConfirmText(getResources().getString(R.string.txt_login))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
								}

							}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();
				}
			} else {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
						.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
						.setConfirmText(getResources().getString(R.string.txt_login))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
							}

						}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).show();
			}
			break;
		// Same login and tel checks as add-to-cart, but it opens the buy-now popup and closes the
		// cart popup.
		case R.id.btn_immed_buy:
			if (baseApp.isLogin()) {

				if (!TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
					if (this.adSpWindow != null && this.adSpWindow.isShowing()) {
						this.adSpWindow.dismiss();
					}
					if (this.toBuyWindow == null) {
						inittoBuyWindow();
					}
					this.toBuyWindow.showAtLocation(this.productBottom, Gravity.CENTER, 0, 0);
					setBackGroundShadowView();
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
							.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
							.setConfirmText(getResources().getString(R.string.txt_login))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
								}

							}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();
				}
			} else {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
						.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
						.setConfirmText(getResources().getString(R.string.txt_login))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
							}
						}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.btn_sure:
			// Confirm button; tag 1 submits the cart choice and tag 2 continues to checkout.
			int sureFlag = (int) v.getTag();
			// 添加到购物车的确认按钮事件
			if (sureFlag == 1) {
				// Both a spec and a colour must be picked; a missing one shows a tip and leaves
				// the popup open.
				if ((adModelLayout.getSelectedList() != null) && adModelLayout.getSelectedList().size() > 0) {
					String str = adModelLayout.getSelectedList().toString();
					if (TextUtils.isEmpty(str)) {
						throw new NumberFormatException();
					}
					// The selection's toString is expected to be one bracketed number, such as
					// "[2]", which subSequence trims to "2" before parsing it as the index.
					adSpModelPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
					// The spec index maps into specList for the spec id. The colour index maps
					// into strTempList, which holds the colours of the chosen spec.
					sid = specList.get(adSpModelPosition).getSid();
					if (adColorLayout.getSelectedList() != null && adColorLayout.getSelectedList().size() > 0) {
						str = adColorLayout.getSelectedList().toString();
						if (TextUtils.isEmpty(str)) {
							throw new NumberFormatException();
						}
						adSpColorPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
						color = strTempList.get(adSpColorPosition);
						adSpWindow.dismiss();
						// 把商品及选中的规格、颜色和数量提交到购物车
						new doAsyncTaskAddShoppingBus().execute(num1.getText().toString());
					} else {
						showTips(R.drawable.tips_error, this.getResources().getString(R.string.productDetail_no_color_select));
					}
				} else {
					showTips(R.drawable.tips_error, this.getResources().getString(R.string.productDetail_no_model_select));
				}
			} else if (sureFlag == 2) {
				if ((tbModelLayout.getSelectedList() != null) && tbModelLayout.getSelectedList().size() > 0) {
					String str = tbModelLayout.getSelectedList().toString();
					if (TextUtils.isEmpty(str)) {
						throw new NumberFormatException();
					}
					// Same bracket parsing as the cart branch. This branch also takes the spec's
					// image and name for the checkout bean.
					tbModelPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
					sid1 = specList.get(tbModelPosition).getSid();
					simg = specList.get(tbModelPosition).getSimg();
					String tempModel = specList.get(tbModelPosition).getSpec();
					if (tbColorLayout.getSelectedList() != null && tbColorLayout.getSelectedList().size() > 0) {
						str = tbColorLayout.getSelectedList().toString();
						if (TextUtils.isEmpty(str)) {
							throw new NumberFormatException();
						}
						tbColorPosition = Integer.parseInt(str.subSequence(1, str.length() - 1).toString());
						color1 = strTempList1.get(tbColorPosition);
						toBuyWindow.dismiss();
						// 把商品及选中的规格传给结算界面
						final ProductsBean bean = new ProductsBean();
						bean.setColor(color1);
						bean.setPid(res.getPid());
						bean.setPname(res.getPname());
						bean.setNum(num2.getText().toString().trim());
						bean.setPimg(simg);
						bean.setSid(sid1);
						bean.setPrices(tbPrice.getText().toString().trim());
						bean.setSpec(tempModel);
						bean.setPtype(res.getPtype());

						// 延迟跳转，等待弹窗消失
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Passes a one-item list under "list" and a fixed ptype of "1" to
								// AccountActivity.
								Intent intent = new Intent(ProductDetailActivity.this, AccountActivity.class);
								List<ProductsBean> beanList = new ArrayList<ProductsBean>();
								beanList.add(bean);
								Bundle bundle = new Bundle();
								bundle.putSerializable("list", (Serializable) beanList);
								bundle.putString("ptype", "1");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}, 200);
					} else {
						showTips(R.drawable.tips_error, this.getResources().getString(R.string.productDetail_no_color_select));
					}
				} else {
					showTips(R.drawable.tips_error, this.getResources().getString(R.string.productDetail_no_model_select));
				}
			}
			break;
		// The CheckBox has already flipped when this runs. doAsyncTaskCollect or MyHandler flips
		// it back if the server call fails, and some of the login dialogs' buttons flip it back
		// too.
		case R.id.cb_product_detail_collect:
			if (baseApp.isLogin()) {
				if (!TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
					new doAsyncTaskCollect().execute();
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
							.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
							.setConfirmText(getResources().getString(R.string.txt_login))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									cb_collect.toggle();
									sDialog.dismiss();
									startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
								}

							}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									cb_collect.toggle();
								}
							}).show();
				}
			} else {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
						.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
						.setConfirmText(getResources().getString(R.string.txt_login))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
							}

						}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								cb_collect.toggle();
							}
						}).show();
			}
			break;

		case R.id.ll_title_left:
			this.finish();
			break;
		// Title bar cart button; it opens the cart screen only for a logged-in user with a tel.
		case R.id.ll_title_right:
			if (baseApp.isLogin()) {
				if (!TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
					startActivity(new Intent(this, MineShoppingBusActivity.class));
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
							.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
							.setConfirmText(getResources().getString(R.string.txt_login))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
								}

							}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();
				}
			} else {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
						.setContentText(getResources().getString(R.string.txt_not_login)).setCancelText(getResources().getString(R.string.txt_cancel))
						.setConfirmText(getResources().getString(R.string.txt_login))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
							}

						}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).show();
			}
			break;

		}

	}

	/**
	 * 初始化添加购物车窗口
	 */
	private void initAdSpWindow() {
		// Builds the add-to-cart popup. Tag 1 on the close, minus, plus and confirm views sends
		// their clicks to the cart branches of onClick.
		View view = getLayoutInflater().inflate(R.layout.product_property_layout, null);
		img1 = (SimpleDraweeView) view.findViewById(R.id.img);
		adImgClose = (ImageView) view.findViewById(R.id.img_close);
		adTitle = (TextView) view.findViewById(R.id.title);
		adPrice = (TextView) view.findViewById(R.id.tv_price);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		adModelLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_model);
		adColorLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_color);
		// The popup spans the full width and is only as tall as its content.
		adSpWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgInc1 = (ImageView) view.findViewById(R.id.img_min);
		imgInc1.setTag(1);
		num1 = (TextView) view.findViewById(R.id.num);
		num1.setTag(1);
		imgAdd1 = (ImageView) view.findViewById(R.id.img_add);
		imgAdd1.setTag(1);
		// 设置弹出窗体可获得焦点
		adSpWindow.setFocusable(true);
		// 设置弹出窗体外部可点击
		adSpWindow.setOutsideTouchable(true);
		adSpWindow.setAnimationStyle(R.style.product_property_add_shopping_anim);
		adSpWindow.setBackgroundDrawable(new BitmapDrawable());

		adImgClose.setOnClickListener(this);
		adImgClose.setTag(1);
		// 点击属性布局上方区域时关闭窗口
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.ll_property_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						adSpWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Removes the dim overlay whenever the popup closes, whether by button, touch or back key.
		adSpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				productDetailLayout.removeView(shadowBackGround);
			}
		});
		btnSure.setTag(1);
		btnSure.setOnClickListener(this);
		imgInc1.setOnClickListener(this);
		imgAdd1.setOnClickListener(this);
	}

	/**
	 * 初始化购买窗口
	 */
	private void inittoBuyWindow() {
		// Builds the buy-now popup from the same layout with tag 2 and its own animation style.
		// Its fields are separate, so the two popups keep separate selections and counts.
		View view = getLayoutInflater().inflate(R.layout.product_property_layout, null);
		img2 = (SimpleDraweeView) view.findViewById(R.id.img);
		tbImgClose = (ImageView) view.findViewById(R.id.img_close);
		tbTitle = (TextView) view.findViewById(R.id.title);
		tbPrice = (TextView) view.findViewById(R.id.tv_price);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		tbModelLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_model);
		tbColorLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_color);
		imgInc2 = (ImageView) view.findViewById(R.id.img_min);
		imgInc2.setTag(2);
		num2 = (TextView) view.findViewById(R.id.num);
		num2.setTag(2);
		imgAdd2 = (ImageView) view.findViewById(R.id.img_add);
		imgAdd2.setTag(2);
		toBuyWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		toBuyWindow.setFocusable(true);
		// 设置弹出窗体外部可点击
		toBuyWindow.setOutsideTouchable(true);
		toBuyWindow.setAnimationStyle(R.style.product_property_anim);
		toBuyWindow.setBackgroundDrawable(new BitmapDrawable());

		tbImgClose.setOnClickListener(this);
		tbImgClose.setTag(2);
		// 点击属性布局上方区域时关闭窗口
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.ll_property_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						toBuyWindow.dismiss();
					}
				}
				return true;
			}
		});
		toBuyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				productDetailLayout.removeView(shadowBackGround);
			}
		});
		btnSure.setTag(2);
		btnSure.setOnClickListener(this);
		imgInc2.setOnClickListener(this);
		imgAdd2.setOnClickListener(this);
	}

	@Override
	public void resume() {
		// The new Bundle is replaced at once by the Intent extras.
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		ptype = bundle.getString("ptype", "");
		// Any ptype other than "0" or "1" leaves the price without an icon.
		if (ptype.equals("0")) {
			Drawable draw = getResources().getDrawable(R.drawable.icon_gm);
			// 这一步必须要做,否则不会显示.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			productPrice.setCompoundDrawables(draw, null, null, null);
		} else if (ptype.equals("1")) {
			Drawable draw = getResources().getDrawable(R.drawable.icon_dh);
			// 这一步必须要做,否则不会显示.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			productPrice.setCompoundDrawables(draw, null, null, null);
		} 
		if (bundle != null) {
			// If the extra is absent, pid becomes the string "null", which is then sent as the
			// product id.
			pid = bundle.getString("pid", "null");
		}
		// 重置已选择的规格、颜色与弹窗状态
		this.sid = "";
		this.sid1 = "";
		this.color = "";
		this.color1 = "";
		this.num = "";
		this.simg = "";
		this.adSpModelPosition = -1;
		this.adSpColorPosition = -1;
		if (this.adSpWindow != null && this.adSpWindow.isShowing()) {
			this.adSpWindow.dismiss();
		}
		if (this.toBuyWindow != null && this.toBuyWindow.isShowing()) {
			this.toBuyWindow.dismiss();
		}
		if (adModelLayout != null) {
			this.adModelLayout.getSelectedList().clear();
		}
		if (adColorLayout != null) {
			this.adColorLayout.getSelectedList().clear();
		}
		if (tbModelLayout != null) {
			this.tbModelLayout.getSelectedList().clear();
		}
		if (tbColorLayout != null) {
			this.tbColorLayout.getSelectedList().clear();
		}
		// Reloads the product on each resume, so returning from login or checkout refreshes
		// collection state and specs.
		new AsyncTaskGetData().execute(pid);

	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Only the back key is consumed; for every other key this returns false without calling
		// super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			isBack = true;
		}
		return isBack;
	}

	/**
	 * Copies a loaded product into the views and rebuilds the spec and colour lists for both
	 * popups; a null bean changes nothing.
	 */
	private void updateUI(ProductsBean bean) {
		if (bean != null) {
			dataBean = bean;
			// The carousel keeps its placeholder when the product has no images.
			if (bean.getPimgs() != null && bean.getPimgs().size() > 0) {
				flashView.setImageUris(bean.getPimgs());
				flashView.setEffect(7);

			}
			title.setText(bean.getPname());
			productName.setText(bean.getPname());
			// isCollection 为 "0" 时显示为已收藏
			collect.setChecked(bean.getIsCollection().equals("0"));
			productPrice.setText(bean.getPrices());

			// The products URL is the base, so relative links and images in the description HTML
			// resolve against that server path.
			webView.loadDataWithBaseURL(Urls.getUrl("/products"), bean.getDetails(), "text/html", "utf-8", null);
			// 初始化规格
			if (bean.getSpecsList() != null && bean.getSpecsList().size() > 0) {
				int length = bean.getSpecsList().size();
				specList.clear();
				specList.addAll(bean.getSpecsList());
				modelDataList.clear();
				// For each spec index i, modelDataList[i] gets the spec name and colorDataList[i]
				// gets a copy of its colour list.
				for (int i = 0; i < length; i++) {
					modelDataList.add(i, specList.get(i).getSpec());
					List<String> tempItemList = new ArrayList<String>();
					tempItemList.addAll(specList.get(i).getColors());
					colorDataList.add(i, tempItemList);
				}
				// 初始化加入购物车颜色与规格
				if (adSpWindow != null) {
					adModelAdapter.notifyDataChanged();
					strTempList.clear();
					strTempList.addAll(colorDataList.get(0));
					adColorAdapter.notifyDataChanged();
				}
				if (toBuyWindow != null) {
					// 初始化购买颜色与规格
					tbModelAdapter.notifyDataChanged();
					strTempList1.clear();
					strTempList1.addAll(colorDataList.get(0));
					tbColorAdapter.notifyDataChanged();
				}
				// Popup headers start with the product's main image, name and price; the spec
				// click handlers later swap in the spec's image and price.
				img1.setImageURI(Uri.parse(bean.getPimg()));
				adTitle.setText(bean.getPname());
				adPrice.setText(bean.getPrices());
				tbTitle.setText(bean.getPname());
				tbPrice.setText(bean.getPrices());

			}
		}
	}

	/**
	 * Loads one product's details off the main thread while a CircleDialog is shown.
	 */
	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean> {

		/**
		 * 在doInBackground之前运行，在主线程中
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = CircleDialog.getDialog(ProductDetailActivity.this, true, false);

			dialog.show();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			// The request always carries method and pid; a logged-in user also adds tel and the
			// MD5 password so the reply can reflect that user.
			Map<String, Object> baseMap = new HashMap<String, Object>();
			baseMap.put("method", "product");
			baseMap.put("pid", params[0]);

			if (baseApp.isLogin() && baseApp.getUserBean() != null) {
				baseMap.put("tel", baseApp.getUserBean().getTel());
				baseMap.put("passWord", baseApp.getUserBean().getMd5PassWord());
			}

			ProductsBean bean = null;
			// On BaseException a FLAG_ERR message goes to MyHandler and null is returned, so
			// onPostExecute only closes the dialog.
			try {
				bean = ProductsBeanDAO.detailParse(ProductDetailActivity.this, HttpUtils.postByHttpClientNormal(ProductDetailActivity.this, Urls.getUrl("/products"), baseMap));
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

			dialog.dismiss();
			if (result != null) {
				// Only code "200" stores the result in res and updates the UI; any other code is
				// shown as a tip made of the code followed by the message.
				if ("200".equals(result.getCode())) {
					res = result;
					updateUI(result);

				} else {
					showTips(R.drawable.tips_error, "" + result.getCode() + result.getMsg());
				}

			}
			if (isFirstIn) {
				isFirstIn = false;
			}
		}
	}

	// /////////////////////////////////// 加入购物车的异步处理
	private class doAsyncTaskAddShoppingBus extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the shared dialog, creating it if no load has made it yet, and dismisses it
			// first so show starts fresh.
			if (dialog == null) {
				dialog = CircleDialog.getDialog(ProductDetailActivity.this, true, false);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Reads sid and color from fields set by the confirm branch before execute; params[0]
			// is the quantity text.
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());
			map.put("pid", dataBean.getPid());
			map.put("method", "add");
			map.put("sid", sid);
			map.put("num", params[0]);
			map.put("color", color);
			BaseModel model = null;

			try {
				model = BaseModel.parse(HttpUtils.postByHttpClientNormal(ProductDetailActivity.this, Urls.getUrl("/shoppingCart"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ADD_ERR;
				msg.obj = e;
				msg.sendToTarget();
			}
			return model;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (result.getCode().equals("200")) {
					ImgAddShoppingBus.setVisibility(View.VISIBLE);
					ImgAddShoppingBus.startAnimation(anim_add_shoppingBus);
				} else {
					showTips(R.drawable.tips_error, result.getCode() + ":(" + result.getMsg());
					showTips(R.drawable.tips_error, result.getMsg());
				}

			}

		}
	}

	// ///////////////////////////////////////////// 收藏的异步处理
	private class doAsyncTaskCollect extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = CircleDialog.getDialog(ProductDetailActivity.this, true, false);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}

		@Override
		protected BaseModel doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tel", baseApp.getUserBean().getTel());
			map.put("passWord", baseApp.getUserBean().getMd5PassWord());
			map.put("pid", dataBean.getPid());
			map.put("method", "addOrRemove");

			BaseModel model = null;
			try {
				model = BaseModel.parse(HttpUtils.postByHttpClientNormal(ProductDetailActivity.this, Urls.getUrl("/collection"), map));
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_COLLECT_ERR;
				msg.obj = e;
				msg.sendToTarget();
			}

			return model;
		}

		@Override
		protected void onPostExecute(BaseModel result) {
			super.onPostExecute(result);

			dialog.dismiss();
			if (result != null) {
				if ("200".equals(result.getCode())) {
					showTips(R.drawable.tips_smile, result.getMsg());
				} else {
					showTips(R.drawable.tips_error, result.getCode() + ":(" + result.getMsg());
					cb_collect.toggle();
				}

			}
		}
	}

	/**
	 * 颜色的TagAdapter
	 */
	private class AdColorAdapter extends TagAdapter<String> {
		public AdColorAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			// Each colour string becomes one tag, inflated from R.layout.tv inside adColorLayout.
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, adColorLayout, false);
			tv.setText(t);
			return tv;
		}

	}

	/**
	 * 展示规格的TagAdapter
	 */
	private class AdModelAdapter extends TagAdapter<String> {

		public AdModelAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			// Each spec name becomes one tag, inflated from R.layout.tv.
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, adModelLayout, false);
			tv.setText(t);
			return tv;
		}

	}

	/**
	 * 选中规格时刷新对应的颜色列表，并更新图片与价格
	 */
	private class OnAdModelTagClick implements TagFlowLayout.OnTagClickListener {
		/**
		 * position indexes both colorDataList and specList. The old colour choice is cleared
		 * because the colour list is replaced with that spec's colours.
		 */
		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			adColorLayout.getSelectedList().clear();
			strTempList.clear();
			strTempList.addAll(colorDataList.get(position));
			adColorAdapter.notifyDataChanged();
			// If the tap left no spec selected, the header returns to the product's own image and
			// price; otherwise it shows the tapped spec's image and spec price.
			if (adModelLayout.getSelectedList().size() <= 0) {
				img1.setImageURI(Uri.parse(dataBean.getPimg()));
				adPrice.setText(dataBean.getPrices());
			} else {
				img1.setImageURI(Uri.parse(specList.get(position).getSimg()));
				adPrice.setText(specList.get(position).getSprices());
			}
			return true;
		}
	}

	/**
	 * 加载出错时重新检查网络并获取数据
	 */
	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!HttpUtils.checkNetState(ProductDetailActivity.this)) {
				setState(3);
				setMsg(1);
			} else {
				setState(1);
				new AsyncTaskGetData().execute(pid);
			}
		}
	}

	// /////////////////购买的TagAdapter/////////////////////////////
	private class TbModelAdapter extends TagAdapter<String> {

		public TbModelAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			// Buy-now counterpart of AdModelAdapter, inflating tags inside tbModelLayout.
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, tbModelLayout, false);
			tv.setText(t);
			return tv;
		}

	}

	private class TbColorAdapter extends TagAdapter<String> {
		public TbColorAdapter(List<String> datas) {
			super(datas);
		}

		@Override
		public View getView(FlowLayout parent, int position, String t) {
			// Buy-now counterpart of AdColorAdapter, inflating tags inside tbColorLayout.
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, tbColorLayout, false);
			tv.setText(t);
			return tv;
		}

	}

	/**
	 * Does the same as OnAdModelTagClick, but updates the buy-now popup's colour list, image and
	 * price.
	 */
	private class OnTbModelTagClick implements TagFlowLayout.OnTagClickListener {
		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			// 选中规格时刷新对应的颜色列表，并更新图片与价格
			tbColorLayout.getSelectedList().clear();
			strTempList1.clear();
			strTempList1.addAll(colorDataList.get(position));
			tbColorAdapter.notifyDataChanged();
			if (tbModelLayout.getSelectedList().size() <= 0) {
				img2.setImageURI(Uri.parse(dataBean.getPimg()));
				tbPrice.setText(dataBean.getPrices());
			} else {
				img2.setImageURI(Uri.parse(specList.get(position).getSimg()));
				tbPrice.setText(specList.get(position).getSprices());
			}
			return true;
		}
	}

	/**
	 * Handles error messages from the background tasks on the main thread. It holds the activity
	 * through a WeakReference and ignores a message once that reference is cleared.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<ProductDetailActivity> mActivity;

		public MyHandler(ProductDetailActivity activity) {
			mActivity = new WeakReference<ProductDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProductDetailActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_COLLECT_ERR:
					// Undoes the checkbox flip made by the click, since the collection request
					// failed.
					cb_collect.toggle();
					((BaseException) msg.obj).makeToast(ProductDetailActivity.this);
					break;
				case FLAG_ADD_ERR:
					((BaseException) msg.obj).makeToast(ProductDetailActivity.this);
					break;
				case FLAG_ERR:
					// No dialog is shown while the activity is finishing. One alert instance is
					// created and reused, and it is shown again only if it is not already visible.
					if (!activity.isFinishing()) {
						if (alertDialog == null) {
							alertDialog = new SweetAlertDialog(ProductDetailActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
									.setContentText(getResources().getString(R.string.network_not_connected)).setCancelText(getResources().getString(R.string.txt_cancel))
									.setConfirmText(getResources().getString(R.string.txt_go_check))
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismiss();
											// The confirm button opens the system APN settings,
											// and the cancel button closes this activity.
											Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
											startActivity(intent);
										}
									}).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismiss();
											finish();
										}
									});
							alertDialog.show();
						} else {
							if (!alertDialog.isShowing()) {
								alertDialog.show();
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

}
