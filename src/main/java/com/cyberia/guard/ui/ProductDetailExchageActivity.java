/*
 * Shows one product for redemption: each resume fetches the product by the "pid" extra on a
 * background task, then fills a square image carousel, name, price, an HTML description in a
 * WebView, and a popup whose model tags and color tags come from the product's spec list.
 * Scrolling fades in the title bar. The exchange button checks login and phone number, then opens
 * the popup over a dimming overlay; confirming reads the selected model and color positions into
 * one ProductsBean and starts AccountActivity. The collect checkbox calls a second background task
 * and reverts itself on failure, and errors from both tasks reach the UI through MyHandler.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
 * Implements the BaseUi hooks bindLayout, initView, initData, resume and destroy, and is the
 * single click listener for both screen views and popup views, which it tells apart by id and
 * Integer tag.
 */
public class ProductDetailExchageActivity extends BaseUi implements View.OnClickListener{
	
	private Activity activity;
	private CircleDialog dialog;
	private SweetAlertDialog alertDialog;
	private PopupWindow adSpWindow;
	private RelativeLayout titleLayout;
	private LinearLayout back,shoppingBus;
	LinearLayout flashLayout;
	FlashView flashView;
	WebView webView;
	WebSettings webSetting;
	WebChromeClient.CustomViewCallback mCustomViewsCallBack;
	WebChromeClient webChromeClient;
	private RelativeLayout productDetailLayout;
	
	private String pid;
	private String simg;
	private Drawable titleLayoutDrawable,lineDrawable;
	private int alphaMax=180;//0-255 透明到不透明
	
	private TagFlowLayout adModelLayout,adColorLayout;
	private MyHandler handler;
	private BaseApp baseApp;
	/**
	 * Entry i holds the colors of spec i, so indexes line up with specList and modelDataList.
	 */
	private List<List<String>> colorDataList;// 属性颜色列表
	private List<String> modelDataList;	//	属性model列表
	private List<PropertyBean> specList;	//	属性列表
	private AdModelAdapter adModelAdapter;
	
	private AdColorAdapter adColorAdapter;
	/**
	 * Backing list of adColorAdapter; it is cleared and refilled in place with one model's colors,
	 * and adSpColorPosition indexes into it.
	 */
	private List<String> strTempList;	//	颜色临时
	private List<String> strTempList1;
	private SimpleDraweeView img1,img2;
	private TextView num1,num2,adTitle,adPrice,title;
	TextView productPrice,productName;
	private ImageView imgInc1,imgInc2,imgAdd1,imgAdd2,adImgClose,tbImgClose;
	private View shadowBackGround;
	private Button btnExchange;
	private ProductsBean dataBean;
	ProductsBean res;
	PullPushLayout  pullPushLayout ;
	
	CheckBox collect;
	
	/**
	 * isFirstIn is set in initData and cleared once the first fetch finishes.
	 */
	private boolean isFirstIn=false,isHasData=false; //标记是否首次加载
	private final int FLAG_ERR=0x0011;
	private final int FLAG_COLLECT_ERR=0x0022;

	/**
	 * -1 means nothing has been chosen; only the adSp positions are written, when the popup's
	 * confirm button is handled.
	 */
	private int adSpModelPosition=-1,adSpColorPosition=-1,tbModelPosition=-1,tbColorPosition=-1;
	private String sid="",sid1="";				// 型号id
	private String color="",color1="";			//	选择的颜色
	private String num="";			//	选择的数量
	private int height=0;
	private View lineBar;
	ImageView ImgAddShoppingBus;
	private Animation anim_add_shoppingBus;
	private CheckBox cb_collect;
	private Context context;

    LinearLayout productBottom;

	@Override
	public int bindLayout() {
		return R.layout.product_detail_exchange_layout;
	}

	@Override
	public void initView(View view) {
		back=(LinearLayout) view.findViewById(R.id.ll_title_left);
		title=(TextView) view.findViewById(R.id.ll_title_txt);
		shoppingBus=(LinearLayout) view.findViewById(R.id.ll_title_right);
		flashLayout=(LinearLayout) view.findViewById(R.id.ll_product_pullpushlayout);
		flashView=(FlashView) view.findViewById(R.id.flashView);
		productName =(TextView) view.findViewById(R.id.txt_product_detail_name);
		collect=(CheckBox) view.findViewById(R.id.cb_product_detail_collect);
		productPrice =(TextView) view.findViewById(R.id.txt_product_detail_price);
		webView=(WebView) view.findViewById(R.id.webview);
		productBottom =(LinearLayout) view.findViewById(R.id.ll_product_detail_buy);
		pullPushLayout=(PullPushLayout) view.findViewById(R.id.scrollView);
		titleLayout=(RelativeLayout) view.findViewById(R.id.rl_title2_layout);
		lineBar=view.findViewById(R.id.view_line_bar);
		ImgAddShoppingBus=(ImageView) view.findViewById(R.id.img_add_shopping);
		//商品详情页面的控件
		cb_collect=(CheckBox) findViewById(R.id.cb_product_detail_collect);
		productDetailLayout=(RelativeLayout) findViewById(R.id.rl_product_detail_layout);
		btnExchange=(Button) findViewById(R.id.btn_exchange_imediate);

	}

	@Override
	public void initData(Context context) {
		isFirstIn=true;
		activity=this;
		dataBean=new ProductsBean();
		// Gives the carousel a one-item list so it has content before updateUI supplies the
		// product images.
		List<String> tempList=new ArrayList<String>();
		tempList.add("");
		flashView.setImageUris(tempList);
		//将商品详情页的广告条管理图片变成正方形 宽=高
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        height=dm.widthPixels;
        flashLayout.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		specList=new ArrayList<PropertyBean>();
		modelDataList=new ArrayList<String>();
		colorDataList=new ArrayList<List<String>>();
		strTempList=new ArrayList<String>();
		strTempList1=new ArrayList<String>();
		// Must run before the adapter lines below, because it is what assigns adModelLayout and
		// adColorLayout.
		initAdSpWindow();
		// Later refreshes clear and refill modelDataList and strTempList in place and then notify
		// these adapters, instead of creating new adapters.
		adModelAdapter=new AdModelAdapter(modelDataList);
        adModelLayout.setAdapter(adModelAdapter);
        adColorAdapter=new AdColorAdapter(strTempList);
        adColorLayout.setAdapter(adColorAdapter);
        adModelLayout.setOnTagClickListener(new OnAdModelTagClick());
		handler=new MyHandler(this);
		baseApp=(BaseApp) getApplicationContext();
		anim_add_shoppingBus=AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		// The add-to-cart image is hidden again when its animation ends.
		anim_add_shoppingBus.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ImgAddShoppingBus.setVisibility(View.GONE);				
			}
		});
		// titleLayoutDrawable is assigned a few lines below; this listener reads it only when a
		// slide happens, after initData has finished.
		pullPushLayout.setOnTouchEventListener(new OnTouchEventListener() {
			
			@Override
			public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {
				
			}
			
			@Override
			public void onSlideDown(int mOriginalHeaderHeight, int mHeaderHeight) {
				
			}
			
			@Override
			public void onSlide(int alpha) {
				int alphaReverse=alphaMax-alpha;
				// The title text shows only near full opacity: alpha 250 shows it, alpha 200 hides
				// it, while the bar, line and title alpha follow the slide value.
				if(alpha>=245){					
					title.setVisibility(View.VISIBLE);
				}else{
					title.setVisibility(View.GONE);
				}
				titleLayoutDrawable.setAlpha(alpha);
				lineBar.setAlpha(alpha);
				title.setAlpha(alpha);															
			}
		});
		// The title bar, its bottom line and the title start fully transparent so the bar appears
		// only as the user scrolls.
		titleLayoutDrawable=titleLayout.getBackground();
		titleLayoutDrawable.setAlpha(0);
		lineDrawable=lineBar.getBackground();
		lineDrawable.setAlpha(0);
		title.setSelected(true);
		title.setAlpha(0);
		back.setOnClickListener(this);
		shoppingBus.setOnClickListener(this);
		collect.setOnClickListener(this);
		btnExchange.setOnClickListener(this);	
		cb_collect.setOnClickListener(this);
		initWebView();
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webChromeClient = new WebChromeClient();     
	 
	    webView.setWebChromeClient(webChromeClient);
	    // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
	    // links to another app.
	    webView.setWebViewClient(new WebViewClient(){  
				        @Override  
				        public void onPageFinished(WebView view, String url) {  
				            super.onPageFinished(view, url);  
				        }  
				  
				        @Override  
				        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
				            super.onPageStarted(view, url, favicon);  
				        }  
				    });  
	    //启用支持javascript   
		WebSettings settings = webView.getSettings();  
		settings.setJavaScriptEnabled(true);  
		settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持JS弹出窗口 
		settings.setGeolocationEnabled(true);
		settings.setNeedInitialFocus(false); //不获取焦点 
		settings.setSupportZoom(true);  // 支持缩放 
		settings.setLoadWithOverviewMode(true); 
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//将图片调整到适合webview的大小
		settings.setLoadsImagesAutomatically(true); // 支持自动加载图片  
	  
	}
	
	/**
	 * 设置添加购物车控件后背景变暗
	 */
	private void setBackGroundShadowView() {
		// A new overlay view is added on each call; the popup's dismiss listener removes the one
		// stored in shadowBackGround.
		shadowBackGround=new View(activity);
		shadowBackGround.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowBackGround.setBackgroundColor(getResources().getColor(R.color.detail_sku_out_bg_shadow));
		productDetailLayout.addView(shadowBackGround);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			// Requires an Integer tag; the popup's close image carries tag 1.
			int flag=(Integer) v.getTag();
			if(flag==1){
				if(adSpWindow.isShowing()){
					adSpWindow.dismiss();
				}
			}else{
			}
			break;
		case R.id.img_min:
			int min_inc_flag=(Integer) v.getTag();
			switch (min_inc_flag) {
			case 1:	
				// The quantity text must parse as an integer, and it never drops below 1: "3"
				// becomes "2", while "1" stays "1".
				int num=Integer.parseInt(num1.getText().toString());
				if(num-1>0){
					num1.setText(String.valueOf(num-1));
				}
				break;
			case 2:
				int count2=Integer.parseInt(num2.getText().toString());
				if(count2-1>0){
					num2.setText(String.valueOf(count2-1));
				}
				break;
			default:
				break;
			}		
			break;
		case R.id.img_add:
			int add_flag=(Integer) v.getTag();
			switch (add_flag) {
			case 1:
				// Increases the quantity by one with no upper limit, e.g. "4" becomes "5".
				int num=Integer.parseInt(num1.getText().toString());
				num1.setText(String.valueOf(num+1));
				break;
			case 2:
				int count2=Integer.parseInt(num2.getText().toString());
				num2.setText(String.valueOf(count2+1));
				break;
			default:
				break;
			}
			break;
		case R.id.btn_sure:
			String tempModel="";
			// The popup's confirm button carries tag 1, so this branch validates that a model and
			// a color are both selected.
			if((Integer) v.getTag()==1){//立即兑换
				if(adModelLayout.getSelectedList()==null || adModelLayout.getSelectedList().size()<=0){
					showTips(R.drawable.tips_error, getResources().getString(R.string.productDetail_no_model_select));
					return;
				}else{
					// Expects exactly one selected tag: a selection printing as "[2]" becomes "2"
					// and position 2, whereas two entries such as "[1, 3]" would not parse.
					String str=adModelLayout.getSelectedList().toString();
					if(TextUtils.isEmpty(str))
						throw new NumberFormatException();
					adSpModelPosition=Integer.parseInt(str.subSequence(1, str.length()-1).toString());
					// The model position indexes specList, which updateUI filled in the same order
					// as the model tags.
					sid=specList.get(adSpModelPosition).getSid();
				}			
				
				if(adColorLayout.getSelectedList()==null || adColorLayout.getSelectedList().size()<=0){
					showTips(R.drawable.tips_error, getResources().getString(R.string.productDetail_no_color_select));
					showTips(R.drawable.tips_error, getResources().getString(R.string.productDetail_no_color_select));	
					return;
				}else{
					String str=adColorLayout.getSelectedList().toString();
					if(TextUtils.isEmpty(str))
						throw new NumberFormatException();
					// The color position indexes strTempList, which holds the colors of the model
					// chosen last.
					adSpColorPosition=Integer.parseInt(str.subSequence(1, str.length()-1).toString());
					color=strTempList.get(adSpColorPosition);
				}										
				// The spec name and spec image are read from the same position as sid, so all
				// three describe the chosen model.
				tempModel=specList.get(adSpModelPosition).getSpec();	
				simg=specList.get(adSpModelPosition).getSimg();
			}else{
				
			}
			// Dismissing the popup also fires its dismiss listener, which removes the dark
			// overlay.
			adSpWindow.dismiss();
			// Product fields come from res, the last response with code "200"; quantity comes from
			// the popup counter and price from the popup price text, which a model tap sets to
			// that spec's price.
			final ProductsBean bean=new ProductsBean();
			bean.setColor(color);
			bean.setPid(res.getPid());
			bean.setPname(res.getPname());
			bean.setNum(num1.getText().toString().trim());
			bean.setPimg(res.getPimg());
			bean.setSid(sid);
			bean.setPrices(adPrice.getText().toString().trim());
			bean.setSpec(tempModel);
			bean.setPtype(res.getPtype());
			
			// After 200 ms the order screen is opened with a one-element list under "list" and "2"
			// under "ptype".
			handler.postDelayed(new Runnable(){  
			    public void run() {  
					Intent intent = new Intent(ProductDetailExchageActivity.this, AccountActivity.class);
					List<ProductsBean> beanList=new ArrayList<ProductsBean>();
					beanList.add(bean);
					Bundle  bundle=new Bundle();
					bundle.putSerializable("list",(Serializable)beanList );
					bundle.putString("ptype", "2");
					intent.putExtras(bundle);
					startActivity(intent);
			    }  
			 }, 200);  
			
			break;
		case R.id.cb_product_detail_collect:
			// A logged-in user with an empty phone number gets the same login prompt as a user who
			// is not logged in.
			if(baseApp.isLogin()){
				if (TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(getResources().getString(R.string.hint))
					.setContentText(getResources().getString(R.string.txt_not_login))
					.setCancelText(getResources().getString(R.string.txt_cancel))
					 .setConfirmText(getResources().getString(R.string.txt_login))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The click has already flipped the checkbox, so toggling here puts it
							// back to the state it had before the tap.
							cb_collect.toggle();
							sweetAlertDialog.dismiss();
							startActivity(new Intent(ProductDetailExchageActivity.this,LoginActivity.class));
						}
					}).showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							cb_collect.toggle();
						}
					}).show();
					return;
				}else{
					// Only a logged-in user with a phone number reaches the collect request.
					new doAsyncTaskCollect().execute();
				}
			}else{
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
				.setContentText(getResources().getString(R.string.txt_not_login))
				.setCancelText(getResources().getString(R.string.txt_cancel))
				 .setConfirmText(getResources().getString(R.string.txt_login))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {										
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						startActivity(new Intent(ProductDetailExchageActivity.this,LoginActivity.class));
					}
				}).showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						cb_collect.toggle();
					}
				}).show();	
				return;
			}
			break;
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right://跳转到购物车
			startActivity(new Intent(this,MineShoppingBusActivity.class));
			break;
		case R.id.btn_exchange_imediate://弹框跳转到购物下订单
			if(baseApp.isLogin()){//是否已登录
				if(TextUtils.isEmpty(baseApp.getUserBean().getTel())) {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getResources().getString(R.string.hint))
				.setContentText(getResources().getString(R.string.txt_not_login))
				.setCancelText(getResources().getString(R.string.txt_cancel))
				 .setConfirmText(getResources().getString(R.string.txt_login))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						startActivity(new Intent(ProductDetailExchageActivity.this,LoginActivity.class));
					}
				}).showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).show();
				return;
				}else{
					//弹出规格选择框
					adSpWindow.showAtLocation(productBottom, Gravity.CENTER, 0, 0);
					setBackGroundShadowView();
				}
			}else{
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.hint))
				.setContentText(getResources().getString(R.string.txt_not_login))
				.setCancelText(getResources().getString(R.string.txt_cancel))
				 .setConfirmText(getResources().getString(R.string.txt_login))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {										
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						startActivity(new Intent(ProductDetailExchageActivity.this,LoginActivity.class));
					}
				}).showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).show();					
			}
			break;
		default:
			break;		
		}
	}

	
	/**
	 * 初始化添加购物车PoPwindow
	 */
	private void initAdSpWindow() {
		// The popup content is inflated with no parent; its size comes from the PopupWindow
		// constructor, full width and content height.
		View view = getLayoutInflater().inflate(R.layout.product_property_layout, null);
		img1=(SimpleDraweeView) view.findViewById(R.id.img);
		adImgClose=(ImageView) view.findViewById(R.id.img_close);
		adTitle=(TextView) view.findViewById(R.id.title);
		adPrice=(TextView) view.findViewById(R.id.tv_price);
		Button btnSure=(Button) view.findViewById(R.id.btn_sure);
		adModelLayout=(TagFlowLayout) view.findViewById(R.id.flow_layout_model);
		adColorLayout=(TagFlowLayout) view.findViewById(R.id.flow_layout_color);
		adSpWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击减号所需要的控件
		imgInc1 = (ImageView) view.findViewById(R.id.img_min);
		imgInc1.setTag(1);
		num1 = (TextView) view.findViewById(R.id.num);
		num1.setTag(1);
		// 点击加号所需控件
		imgAdd1 = (ImageView) view.findViewById(R.id.img_add);
		imgAdd1.setTag(1);
		// A background drawable is set together with outside-touchable so a tap outside the popup
		// dismisses it.
		adSpWindow.setFocusable(true);
		adSpWindow.setOutsideTouchable(true);
		//设置动画
		adSpWindow.setAnimationStyle(R.style.product_property_add_shopping_anim);
		//设置背景
		adSpWindow.setBackgroundDrawable(new BitmapDrawable());		
		adImgClose.setOnClickListener(this);
		adImgClose.setTag(1);//设置1为立即兑换的标志位，2为添加购物车的标志位
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// On finger lift, a touch above the top of the property panel closes the popup:
				// with the panel top at 300, a lift at y = 120 dismisses it. Every touch is
				// consumed.
				int height = view.findViewById(R.id.ll_property_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						adSpWindow.dismiss();
					}
				}
				return true;
			}
		});
		// 关闭PopupWindow
		adSpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Undoes setBackGroundShadowView for every way the popup closes: close image,
				// confirm, outside touch or resume.
				productDetailLayout.removeView(shadowBackGround);
				
			}
		});
		btnSure.setTag(1);
		btnSure.setOnClickListener(this);
		imgInc1.setOnClickListener(this);
		imgAdd1.setOnClickListener(this);
		
	}


	@Override
	public void resume() {
        Bundle bundle = new Bundle();
	    bundle = getIntent().getExtras(); 
	    if(bundle != null){
			// pid falls back to the text "null" when the extra is missing; it stays unchanged if
			// there are no extras at all.
			pid = bundle.getString("pid","null");
	    }
		// Clears earlier choices on every resume so a model, color or quantity picked before
		// leaving the screen does not carry into the next order.
		sid = "";
		sid1 = "";
		color = "";
		color1 = "";
		num = "";
		if(adSpWindow!=null&&adSpWindow.isShowing()){
			adSpWindow.dismiss();
		}
		// Clears the tag selections directly; the visible tag state is refreshed when updateUI
		// notifies the adapters after the fetch.
		if(adModelLayout!=null)
			adModelLayout.getSelectedList().clear();
		if(adColorLayout!=null){
			adColorLayout.getSelectedList().clear();
		}
		// The product is fetched again on each resume, so price, collection state and specs
		// reflect the server each time the screen returns.
		new AsyncTaskGetData().execute(pid);	
	}

	@Override
	public void destroy() {

	}
		
	/**
	 * 
	 * 更新UI
	 * @param bean 商品详情实体
	 *
	 */
	private void updateUI(ProductsBean bean) {
		// A null bean leaves the screen unchanged; otherwise dataBean becomes the product-level
		// fallback for image and price in OnAdModelTagClick.
		if(bean!=null){
			dataBean=bean;
			if(bean.getPimgs()!=null && bean.getPimgs().size()>0){
				flashView.setImageUris(bean.getPimgs());
                flashView.setEffect(7);
			}
			title.setText(bean.getPname());
			productName.setText(bean.getPname());
			// The checkbox is checked exactly when isCollection is "0".
			collect.setChecked(bean.getIsCollection().equals("0"));
			productPrice.setText(bean.getPrices());
			// The product endpoint is the base URL, so relative image and link paths in the
			// description HTML resolve against it.
			webView.loadDataWithBaseURL(Urls.getUrl("/products"), bean.getDetails(), "text/html", "utf-8", null);//动态图片
			// Without a non-empty spec list the popup keeps its earlier tags, image, title and
			// price.
			if(bean.getSpecsList()!=null && bean.getSpecsList().size()>0){        
				int length=bean.getSpecsList().size();
				specList.clear();
				specList.addAll(bean.getSpecsList());
				modelDataList.clear();
	            // add(i, ...) places spec i's name and colors at index i, so a tag position maps
	            // straight to specList.
	            for(int i=0;i<length;i++){
	            	modelDataList.add(i,specList.get(i).getSpec());
	            	List<String> tempItemList=new ArrayList<String>();
	            	tempItemList.addAll(specList.get(i).getColors());
	            	colorDataList.add(i, tempItemList);
	            }
	            // The color tags start with the first model's colors, before any model is tapped.
	            if(adSpWindow!=null){
	            	adModelAdapter.notifyDataChanged();
	    			strTempList.clear();
	    			strTempList.addAll(colorDataList.get(0));
	    			adColorAdapter.notifyDataChanged();
	            }
				img1.setImageURI(Uri.parse(bean.getPimg()));
				adTitle.setText(bean.getPname());
				adPrice.setText(bean.getPrices());			
		    }
			// setCompoundDrawables uses the drawable's bounds as given, so they are set from its
			// minimum size before it is placed left of the price.
			if(bean.getPtype().equals("1")){
				Drawable draw=getResources().getDrawable(R.drawable.icon_dh);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				adPrice.setCompoundDrawables(draw, null, null, null);
			}			
		}
	}
	
	//覆写AsyncTask类
	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=CircleDialog.getDialog(ProductDetailExchageActivity.this,true,false);
			dialog.show();
		}

		@Override
		protected ProductsBean doInBackground(String... params) {
			// Credentials are added only when the user is logged in and a user bean exists.
			ProductsBean bean=null;
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("method", "product");
			map.put("pid", params[0]);
			if(baseApp.isLogin()){
				if(baseApp.getUserBean()!=null){
					map.put("tel", baseApp.getUserBean().getTel());
					map.put("passWord", baseApp.getUserBean().getMd5PassWord());
				}
			}

			try {
				// A BaseException is passed to MyHandler as FLAG_ERR and the method returns null,
				// so onPostExecute only closes the dialog.
				bean=ProductsBeanDAO.detailParse(ProductDetailExchageActivity.this,HttpUtils.postByHttpClientNormal(ProductDetailExchageActivity.this,Urls.getUrl("/products"), map));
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
			if(result!=null){
				// Only code "200" updates the screen; any other code shows the code followed
				// directly by the message, e.g. code "500" and message "busy" give "500busy".
				if("200".equals(result.getCode())){
					res=result;
					updateUI(result);
					
				}
				else {		
		       		showTips(R.drawable.tips_error, result.getCode() + result.getMsg());
				} 
			}
			if(isFirstIn)
				isFirstIn=false;
		}
	}
	//覆写Handler类
	private class MyHandler extends Handler{
		   private final WeakReference<ProductDetailExchageActivity> mActivity;   
		      /**
		       * 
		       * 初始化
		       * @param activity
		       *
		       */
		      public MyHandler( ProductDetailExchageActivity activity) {  
		          mActivity = new WeakReference<ProductDetailExchageActivity>(activity);  
		       }

		      @Override    
		      public void handleMessage(Message msg) {    
		          // Messages are ignored once the weak reference has been cleared.
		          ProductDetailExchageActivity activity = mActivity.get();    
		          if (activity != null) {    
		             switch (msg.what) {    
		             case FLAG_ERR:    															
						if(!activity.isFinishing()){
							// One alert is built on the first network error and reused; later
							// errors only show it again if it is hidden.
							if(alertDialog==null){
								alertDialog=new SweetAlertDialog(ProductDetailExchageActivity.this, SweetAlertDialog.WARNING_TYPE)
								.setTitleText(getResources().getString(R.string.hint))
								.setContentText(getResources().getString(R.string.network_not_connected))
								.setCancelText(getResources().getString(R.string.txt_cancel))
								 .setConfirmText(getResources().getString(R.string.txt_go_check))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										Intent intent = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
					                    startActivity(intent); 
									}
								}).showCancelButton(true)
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										// Declining to check the network closes the product
										// screen.
										finish();
									}
								});
								alertDialog.show();
							}else{
								if(!alertDialog.isShowing()){
									alertDialog.show();
								}
							}
							
						}
						break;
					case FLAG_COLLECT_ERR:
						// A collect request that failed with an exception reverts the checkbox and
						// shows the exception's own toast.
						cb_collect.toggle();
						((BaseException) msg.obj).makeToast(ProductDetailExchageActivity.this);
						break;


		             } 
		          }    
		      }  
		
	}
	
	//单击监听
	private class OnErrClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A refetch starts only when checkNetState reports a connection.
			if(!HttpUtils.checkNetState(ProductDetailExchageActivity.this)){
				setState(3);
			}else{
				setState(1);
				new AsyncTaskGetData().execute(pid);
			}
		}
		
	}
	
	//model适配器
	 private class AdModelAdapter extends TagAdapter<String>  
	    {  
	        public AdModelAdapter(List<String> datas)  
	        {  
	        	super(datas);  
	        }

			@Override
			public View getView(FlowLayout parent, int position, String t) {
	            // Inflating against the flow layout with attachToRoot false applies its layout
	            // params without adding the view; TagFlowLayout receives the view from this
	            // method.
	            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv,  
	            		ProductDetailExchageActivity.this.adModelLayout, false);  
	            tv.setText(t);  
	            return tv;  
			}
	    };
	    //color适配器
	    private class AdColorAdapter extends TagAdapter<String>{
	    	public AdColorAdapter(List<String> datas)  
	 	   {  
	    		super(datas);  
	 	   }

			@Override
			public View getView(FlowLayout parent, int position, String t) {
	            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv,  
	            		ProductDetailExchageActivity.this.adColorLayout, false);  
	            tv.setText(t);  
	            return tv;  
			}
	    	
	    }
	    //选择model改变监听
	    private class OnAdModelTagClick implements TagFlowLayout.OnTagClickListener{
			
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {

				// Choosing a model clears any color selection and replaces the color tags with
				// that model's colors, so a color position never points into the previous model's
				// list.
				adColorLayout.getSelectedList().clear();
				strTempList.clear();
				strTempList.addAll(colorDataList.get(position));
				adColorAdapter.notifyDataChanged();	
				
					// If the tap deselected the model, the product image and price come back;
					// otherwise the spec price is used when the spec has a sid, else the product
					// price.
					if(adModelLayout.getSelectedList().size()<=0){
						img1.setImageURI(Uri.parse(dataBean.getPimg()));
						adPrice.setText(dataBean.getPrices());
					}else{
						if(TextUtils.isEmpty(specList.get(position).getSid())){
							adPrice.setText(dataBean.getPrices());
						}else{
							adPrice.setText(specList.get(position).getSprices());
						}
						
						img1.setImageURI(Uri.parse(specList.get(position).getSimg()));
					}
					return true;
			}
		}
	    
	    //收藏/取消收藏
	    private class doAsyncTaskCollect extends AsyncTask<String, Void, BaseModel>{

	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
				// The loading dialog is created on first use, and closed before being shown again
				// if already showing.
				if(dialog==null)
					dialog = CircleDialog.getDialog(ProductDetailExchageActivity.this,true,false);
				if(dialog.isShowing())
					dialog.dismiss();
				dialog.show();
	    	}

	    	@Override
	    	protected BaseModel doInBackground(String... params) {
	    		BaseModel result=null;
	    		Map<String,Object> map=new HashMap<String, Object>();
	    		// Sends the logged-in user's credentials and the pid of the product currently on
	    		// screen.
	    		map.put("tel", baseApp.getUserBean().getTel());
				map.put("passWord", baseApp.getUserBean().getMd5PassWord());
				map.put("pid", dataBean.getPid());
				map.put("method", "addOrRemove");
				
				try {
					result=BaseModel.parse(HttpUtils.postByHttpClientNormal(ProductDetailExchageActivity.this, Urls.getUrl("/collection"), map));
				} catch (BaseException e) {
					Message msg = handler.obtainMessage();
		            msg.what = FLAG_COLLECT_ERR;
		            msg.obj = e;
		            msg.sendToTarget();
				}
	    		return result;
	    	}

	    	@Override
	    	protected void onPostExecute(BaseModel result) {
	    		super.onPostExecute(result);
	    		dialog.dismiss();
	    		if(result!=null){
	    			// A "200" reply shows the server message as a success tip; any other code
	    			// shows code, ":(" and message, such as "500:(busy", and reverts the checkbox.
	    			if("200".equals(result.getCode()))
	    				showTips(R.drawable.tips_smile,result.getMsg());
	    			else{
	    				showTips(R.drawable.tips_error, result.getCode() + ":(" + result.getMsg());
	    				cb_collect.toggle();
	    			}
	    		}
	    	}   	
	    }

	
}
