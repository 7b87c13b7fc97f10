/*
 * Runs a product search screen: a term submitted from the keyboard, picked from the history popup,
 * or re-sent by pulling the list starts an AsyncTaskGetData that first records the term in a
 * five-entry history kept in the "history" SharedPreferences file, then posts the term, the
 * launching intent's ptype and a page number to the products endpoint. Its onPostExecute replaces
 * or extends dataList, which SearchAdapter shows through an animation wrapper, and request
 * failures go through MyHandler to the state view set up in initView. currentPage is shared by all
 * tasks and is changed when each task is built, and historyList is the same list object that
 * HistoryAdapter displays, so every reload must be followed by a notify on that adapter.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haarman.listviewanimations.adapter.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.ProductsBeanDAO;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.list.SearchAdapter;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.T;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseUi implements View.OnClickListener {
	
	/**
	 * Pull-to-refresh wrapper around the real ListView; item click positions are reduced by one
	 * before they are used to index dataList.
	 */
	private PullToRefreshListView listView;
	private LinearLayout container;
	
	/**
	 * Backing list that SearchAdapter was given; it is only changed in onPostExecute on the UI
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<ProductsBean> dataList;
	private SearchAdapter adapter;
	
	private ImageView img_del;
	private MyHandler handler;
	private LinearLayout ll_back;
	
	private LinearLayout main,searchTitleLayout;
	/**
	 * 当前页
	 */
	private int currentPage = 1;
	private int ptype = -1;
	
	/**
	 * Message code that doInBackground sends when the request throws, with the BaseException as
	 * msg.obj.
	 */
	private final int FLAG_ERR = 0x11;
	
	private ListView mHistoryListView;
	private PopupWindow popWindow;
	private LinearLayout clearLayout;
	private HistoryAdapter historyAdapter;
	/**
	 * Saved search terms, newest first, at most five; HistoryAdapter holds this same instance, so
	 * getList and saveList refill it in place rather than replacing it.
	 */
	private ArrayList<String> historyList;
	
	/**
	 * Trimmed term from the last editor action, or the raw text while typing; null whenever the
	 * field is empty.
	 */
	private String tag;
	private EditText et_searchInput;

	/**
	 * isFirstIn is set in initData and cleared after the first non-null response; isHasData
	 * becomes true once a response with items is shown; resume reads both.
	 */
	private boolean isFirstIn = false;
	private boolean isHasData = false;
	
	@Override
	public int bindLayout() {
		return R.layout.activity_search;
	}

	@Override
	public void initView(View view) {
		// Views are looked up first because initListView and initStateView use them; OnErrClick
		// becomes the retry handler of the state view.
		ll_back = (LinearLayout)view.findViewById(R.id.ll_back);
		img_del = (ImageView)view.findViewById(R.id.img_delete);
		et_searchInput = (EditText)view.findViewById(R.id.et_search_input);
		listView = (PullToRefreshListView)view.findViewById(R.id.lv_listView_search);
		container = (LinearLayout)view.findViewById(R.id.ll_container);
		main = (LinearLayout)view.findViewById(R.id.ll_main);
		searchTitleLayout = (LinearLayout)view.findViewById(R.id.ll_title_search);
		
		initListView();
		
		initStateView(container, main, new OnErrClick());
	}

	/**
	 * 初始化listView控件
	 */
	private void initListView() {
		// Time is formatted once here and shown as the last-updated label at both ends; the
		// (false,true) proxy sets the pull-up footer texts, the (true,false) proxy the pull-down
		// header texts.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		listView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getResources().getString(R.string.pulluprefresh_refreshing));
		listView.getLoadingLayoutProxy(false,true).setPullLabel(getResources().getString(R.string.pulluprefresh_pull));
		listView.getLoadingLayoutProxy(false,true).setReleaseLabel(getResources().getString(R.string.pulluprefresh_release));
		listView.getLoadingLayoutProxy(false,true).setLastUpdatedLabel(label);
		listView.getLoadingLayoutProxy(true,false).setRefreshingLabel(getResources().getString(R.string.pulldownrefresh_refreshing));
		listView.getLoadingLayoutProxy(true,false).setPullLabel(getResources().getString(R.string.pulldownrefresh_pull));
		listView.getLoadingLayoutProxy(true,false).setReleaseLabel(getResources().getString(R.string.pulldownrefresh_release));
		listView.getLoadingLayoutProxy(true,false).setLastUpdatedLabel(label);
	}

	@Override
	public void initData(Context context) {
		
		// Order matters: historyList must exist before initPopupWindow hands it to HistoryAdapter,
		// and getList then fills that same list, so the adapter is notified afterwards.
		isFirstIn = true;
		
		handler = new MyHandler(this);
		dataList = new ArrayList<ProductsBean>();
		adapter = new SearchAdapter(SearchActivity.this,dataList);
		
		historyList = new ArrayList<String>();
		
		initPopupWindow(); // 初始化搜索历史下拉框
		getList(); // 从SharedPreferences获取搜索历史
		historyAdapter.notifyDataSetChanged();
		
		// setListView must receive the inner ListView from getRefreshableView, not the
		// pull-to-refresh wrapper.
		SwingBottomInAnimationAdapter mAdapter = new SwingBottomInAnimationAdapter(adapter, 300);
		mAdapter.setListView(listView.getRefreshableView());
		listView.setAdapter(mAdapter);
		
		ll_back.setOnClickListener(this);
		
		img_del.setOnClickListener(this);
		et_searchInput.setOnClickListener(this);
		
		et_searchInput.addTextChangedListener(new MyTextWatcher()); // 搜索输入事件的监听
		
		et_searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's search action or an Enter key event; event can be null
				// for keyboard actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					tag = et_searchInput.getText().toString().trim();
					// A blank term clears tag and returns false so the editor keeps its default
					// handling; a non-blank one hides the keyboard, sets state 1 and starts a
					// reset search from page 1.
					if(!TextUtils.isEmpty(tag)){
						InputMethodManager imm = (InputMethodManager)et_searchInput.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						setState(1);
						new AsyncTaskGetData(true).execute(tag);
						return true;
					}else{
						tag = null;
					}
				}
				return false;
			}
		});
		
		/**
		 * listView子项的点击事件
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ptype "0" opens ProductDetailActivity with pid and ptype, "1" opens
				// ProductDetailExchageActivity with pid only; any other ptype does nothing.
				if(dataList.get(position-1).getPtype().equals("0")){
					Intent intent = new Intent(SearchActivity.this,ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("pid", dataList.get(position-1).getPid());
					bundle.putString("ptype", dataList.get(position-1).getPtype());
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(dataList.get(position-1).getPtype().equals("1")){
					Intent intent = new Intent(SearchActivity.this,ProductDetailExchageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("pid", dataList.get(position-1).getPid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		/**
		 * 上下拉刷新控件的监听
		 */
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/**
			 * 下拉刷新  刷新重置
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// With an empty field no task starts, so the refresh is ended here, or the spinner
				// would keep running; otherwise a reset task sets currentPage back to 1.
				if(TextUtils.isEmpty(et_searchInput.getText().toString().trim())){
					showTips(R.drawable.tips_error, getResources().getString(R.string.search_txt_is_empty));
					if(listView.isRefreshing()){
						listView.onRefreshComplete();
					}
				}else{
					new AsyncTaskGetData(true).execute(et_searchInput.getText().toString().trim());// true表示重置业务数据
				}
				
			}

			/**
			 * 上拉刷新  不重置
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Same empty-field guard as pull-down; a non-empty term builds a non-reset task,
				// whose constructor adds one to currentPage.
				if(TextUtils.isEmpty(et_searchInput.getText().toString().trim())){
					showTips(R.drawable.tips_error, getResources().getString(R.string.search_txt_is_empty));
					if(listView.isRefreshing()){
						listView.onRefreshComplete();
					}
				}else{
					new AsyncTaskGetData(false).execute(et_searchInput.getText().toString().trim());// false表示不重置业务数据
				}
				
			}
		});
		
	}

	@Override
	public void resume() {
		
		// 非第一次进入并且获取数据列表有数据的情况下，就不显示加载框
		if(isFirstIn || !isHasData){
			// On first entry, or while no items have been shown yet, the state view is set to
			// state 3 with message 7.
			setState(3);
			setMsg(7);
		}
		
	}

	@Override
	public void destroy() {
		
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.img_delete:
				et_searchInput.setText("");
				break;
			// historyList is emptied here because cleanList only wipes the stored file, notifies
			// the adapter and closes the popup.
			case R.id.ll_clear_history:
				historyList.clear();
				cleanList();
				break;
			case R.id.ll_back:
				
				finish();
				overridePendingTransition(0, 0) ; //这里的0是即时效果
				
				break;
			case R.id.et_search_input:
				// The history popup opens under the title bar only when there are saved terms and
				// it is not already showing; with no terms it is dismissed.
				if (popWindow == null) {
					initPopupWindow();
				}
				
				if(historyAdapter.getCount()>0){
					if(!popWindow.isShowing()){
						popWindow.showAsDropDown(searchTitleLayout);
						popWindow.update();
					}
				}else{
					popWindow.dismiss();
				}
				break;
		}
		
	}
	
	/**
	 * Passing 0,0 replaces the default exit animation, so every finish, including the back key
	 * path, closes without a transition.
	 */
	@Override 
	public void finish() { 
	     super.finish(); 
	     overridePendingTransition(0, 0) ; //如果没有这句话 就不会覆盖系统会默认的切换页面动画
	} 
	
	private void initPopupWindow() {
        // The popup is not focusable, so the search field keeps input focus while the history list
        // is shown.
        popWindow = new PopupWindow(this, null);
        LayoutInflater inflater = getLayoutInflater();
        final View historyView = inflater.inflate(R.layout.search_history_list_layout, null);
        mHistoryListView = (ListView) historyView.findViewById(R.id.history_listView);
        clearLayout = (LinearLayout)historyView.findViewById(R.id.ll_clear_history);
        historyAdapter = new HistoryAdapter(this, historyList);
        mHistoryListView.setAdapter(historyAdapter);
        
        clearLayout.setOnClickListener(this); //为清除搜索历史记录按钮添加点击事件
        
        popWindow.setContentView(historyView);
        popWindow.setWidth(FrameLayout.LayoutParams.FILL_PARENT);
        popWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(false);
        popWindow.setBackgroundDrawable(null);
        
        // PopupWindow的图片区域之外的触摸处理
        historyView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	
            	// An ACTION_UP above the top of ll_search_layout inside the popup's own view
            	// closes it; returning true consumes every touch on that view.
            	int height = historyView.findViewById(R.id.ll_search_layout).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                    	popWindow.dismiss();
                    }
                }
                return true;
            }
        });
        
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Picking a term closes the popup, replaces the field text, which fires
				// MyTextWatcher, and starts a reset search with that term.
				String str = (String) parent.getItemAtPosition(position);
				popWindow.dismiss();
				et_searchInput.getText().clear();
				et_searchInput.setText(str);
				new AsyncTaskGetData(true).execute(str);
				
			}
        });
    }
	
	public void saveList(String str) {
		// Reloads the store first so the duplicate check and size test see the saved state; an
		// existing term returns early and keeps its place in the list.
		getList(); // 把搜索词保存先之前的词汇都先获取下来；
		SharedPreferences sp = getSharedPreferences("history", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (historyList.contains(str)) { // 判断搜索本地是否存储
			return;
		} else {
			//如果没有存储此字符则判断集合是否大于5个，然后集合添加该字符并把整个集合存储至历史记录中。
			if (historyList.size() < 5) {
				
				// Reverse, append, reverse puts the new term at index 0: [b,a] becomes [a,b], then
				// [a,b,c], then [c,b,a].
				Collections.reverse(historyList); // 反转集合
				historyList.add(str);
				Collections.reverse(historyList); // 反转集合
				// clear wipes every key in the history file before the whole list is rewritten;
				// keys are "list_" + index + "1", so index 0 is "list_01" and index 2 is
				// "list_21".
				editor.clear(); // 移除之前的搜索词汇
				editor.putInt("history_size", historyList.size());
				for (int i = 0; i < historyList.size(); i++) {
					editor.putString("list_" + i + "1", historyList.get(i));
				}
				editor.commit();
				getList();
			} else if (historyList.size() == 5) {

				// At five entries the oldest term, at index 4, is dropped first, so the list stays
				// at five after the new term goes to the front.
				historyList.remove(4); // 已有5条数据，删除编号为4的数据，以便再次添加数据
				Collections.reverse(historyList); // 反转集合
				historyList.add(str);
				Collections.reverse(historyList);
				editor.clear(); // 移除之前的搜索词汇
				editor.putInt("history_size", historyList.size()); // 添加长度
				for (int i = 0; i < historyList.size(); i++) {
					editor.putString("list_" + i + "1", historyList.get(i));
				}
				editor.commit();
				getList();
			}
		}
    }

	// 获取搜索词汇集合
    public void getList() {
        // Refills historyList from the file in stored order; a stored size of 0 or above 5 leaves
        // it empty, and blank stored values are skipped.
        SharedPreferences sp = getSharedPreferences("history",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        historyList.clear();
        int size = sp.getInt("history_size", 0);
        if (size == 0) {
        	historyList.clear();
        } else if (size > 0 && size <= 5) {
            for (int i = 0; i < size; i++) {
                String str = sp.getString("list_" + i + "1", "");
                if (TextUtils.isEmpty(str)) {
                	editor.remove("list_" + i + "1");
                } else {
                	historyList.add(str);
                }
            }
         }
    }
    
    // 清除搜索记录
    public void cleanList() {
        // Clears all keys in the history file and commits, then refreshes the popup list, which
        // the caller has already emptied, and dismisses the popup.
        SharedPreferences sp = getSharedPreferences("history", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        historyAdapter.notifyDataSetChanged();
        popWindow.dismiss();
    }
    
    /**
     * 监听返回键  PopupWindow 消失
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Back closes the popup if it is showing, otherwise finishes the activity; only the back
    	// key is reported as handled, and other keys return false.
    	boolean isHandle = false;
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		if(popWindow.isShowing()){
    			popWindow.dismiss();
    		}else{
    			this.finish();
    		}
    		isHandle = true;
    	}
    	
		return isHandle;
    }
	
    /**
     * 输入框输入文字时的监听事件
     * 
     *
     */
	private class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Typing any text hides the history popup and shows the delete icon; clearing the
			// field hides the icon and sets tag to null.
			if(et_searchInput.getText().length() > 0){
				
				if(popWindow.isShowing()){
					popWindow.dismiss();
				}
				
				tag = s.toString();
				img_del.setVisibility(View.VISIBLE); // 显示删除按钮
			}else{
				tag = null;
				img_del.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) { }
		
	}
	
	/**
	 * Holds the row's TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder{ 
        TextView itemField; 
    } 

	/**
	 * 搜索历史列表的适配器
	 */
	private class HistoryAdapter extends BaseList{
		
		private Context context;
		private List<String> list;
		private LayoutInflater inflater;
		
		public HistoryAdapter(Context context,List<String> list){
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (list!=null && list.size()>0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; recycled rows get their
			// ViewHolder back from the view tag.
			ViewHolder holder = null;
			if(convertView == null){
				
				convertView = inflater.inflate(R.layout.search_history_list_item_layout, null);
				holder = new ViewHolder();
				holder.itemField = (TextView)convertView.findViewById(R.id.history_list_item_field);
				
				convertView.setTag(holder);
			}else{
				
				holder = (ViewHolder)convertView.getTag();
				
			}

			holder.itemField.setText(list.get(position));
			
			return convertView;
		}
		
	}
	
	private class MyHandler extends Handler{
		
		/**
		 * handleMessage reads the activity through this weak reference and ignores messages once
		 * it has been collected or is finishing.
		 */
		private WeakReference<SearchActivity> mActivity;
		
		public MyHandler(SearchActivity activity){
			mActivity = new WeakReference<SearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {

			SearchActivity activity = mActivity.get();
			
			if(activity!=null){
				switch(msg.what){
					case FLAG_ERR:
						if(activity!=null && !activity.isFinishing()){
							
							/**无网络**/
							if(!HttpUtils.isNetworkAvailable(activity)){
								
								setState(3);
								setMsg(1);
								break;
							}
							
							BaseException e = (BaseException)msg.obj;
							setState(3);
							switch(e.getErrorType(activity)){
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
	 * 错误按钮的监听
	 * 
	 *
	 */
	private class OnErrClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Retry checks the network first, shows message 2 for an empty field, and otherwise
			// starts a reset search with the trimmed text.
			if (!HttpUtils.checkNetState(SearchActivity.this)) {
				setState(3);
				setMsg(1);
				return;
			}

			if(TextUtils.isEmpty(et_searchInput.getText().toString().trim())){
				
				setState(3);
				setMsg(2);
				
			}else{
				
				new AsyncTaskGetData(true).execute(et_searchInput.getText().toString().trim());
			}
		}
	}
	
	/**
	 * 获取搜索数据的异步方法体    
	 * 
	 *
	 */
	private class AsyncTaskGetData extends AsyncTask<String, Void, ProductsBean>{

		/**
		 * 是否重置
		 */
		private boolean isReset = false;
		
		/**
		 * 构造函数中实现对isReset属性装载
		 * 
		 * @param isReset
		 */
		public AsyncTaskGetData(boolean isReset) {

			// Pages are counted when the task is built, on the UI thread, not when it runs. A
			// reset sets page 1, and each pull-up then adds one, so a reset and two pull-ups
			// request page 3; onPostExecute takes the one back from a pull-up that failed.
			this.isReset = isReset;

			/**
			 * 判断当前页
			 */
			if (isReset) {
				currentPage = 1;
			} else {
				currentPage += 1; // 1，2，3....
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected ProductsBean doInBackground(String... params) {
			
			// The term is saved even when the request fails. historyList is changed on the UI
			// thread, where the history popup reads it, and the popup is refreshed there at once.
			final String term = params[0];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					saveList(term);
					historyAdapter.notifyDataSetChanged();
				}
			});
			
			// currentPage is read here when the task runs, after the constructor has already set
			// it; ptype comes from the launching intent's extras, defaulting to an empty string.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "search");
			map.put("tag", params[0]);
			Bundle bundle = getIntent().getExtras();
			// 若ptype为null,则改为空字符串再传入
	    	String type = bundle.getString("ptype","");
			map.put("ptype", type);
			map.put("page", currentPage);
			
			ProductsBean result = null;
			
			try {
				
				// On a BaseException the error goes to MyHandler and result stays null, so
				// onPostExecute still runs, only ending the refresh.
				result = ProductsBeanDAO.searchParse(HttpUtils.postByHttpClientNormal(SearchActivity.this, Urls.getUrl("/products"), map));
				
			} catch (BaseException e) {
				Message msg = handler.obtainMessage();
				msg.what = FLAG_ERR;
				msg.obj = e;
				msg.sendToTarget();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(ProductsBean result) {
			super.onPostExecute(result);
			
			// A pull-up that failed is asked for again by the next pull-up, unless a new search has
			// gone back to page 1 meanwhile.
			if (!isReset && currentPage > 1 && (result == null || !"200".equals(result.getCode()))) {
				// Example: from page 2, a failed pull-up builds page 3, and this takes it back to
				// 2, so the next pull-up asks for 3 again.
				currentPage -= 1;
			}
			
			if (result != null) {

				// Only code "200" changes the list; other codes still clear isFirstIn and end the
				// refresh below.
				if("200".equals(result.getCode())){
					
					// Page 1 takes this branch only for an empty result, because 0 >= size; page 2
					// takes it for up to ten items, because 10 >= size. Example: a pull-up to page
					// 2 with 4 items is appended here, with 15 items in the branch below.
					if((currentPage-1)*10 >= result.getDataList().size()){
						
						/**
						 * 重置业务数据，清空集合
						 */
						if (isReset) {
						
							dataList.clear();
							adapter.notifyDataSetChanged();
							
							setState(3);
							setMsg(2);
							
						}else{//如果不重置，现有的集合需要加上新加载进来的数据
							
							if(result.getDataList().size() == 0){
								
								// An empty non-reset page only shows a toast; the list and state
								// stay as they were.
								T.showLong(SearchActivity.this, getResources().getString(R.string.pulldownrefresh_nodata));
								
							}else if(result.getDataList().size() > 0){
								
								if(result.getDataList().size() == 0){
									
									T.showLong(SearchActivity.this, getResources().getString(R.string.pulldownrefresh_nodata));
									 
								}else if(result.getDataList().size() > 0){
									
									dataList.addAll(result.getDataList());
								    
								    adapter.notifyDataSetChanged();
								}
								
							}
							
						}
					
					}else{
						
						// 无数据
						if(result.getDataList()==null){
							
							// A null item list empties the shown results; the empty-state message
							// is shown only for reset searches.
							dataList.clear();
							adapter.notifyDataSetChanged();
							
							if(isReset){
								setState(3);
								setMsg(2);
							}
							
						}else if(result.getDataList()!=null && result.getDataList().size()>0){// 有数据
							
							// A reset replaces the shown results with this page; a pull-up appends
							// the page to them.
							if (isReset) {
							
								dataList.clear();
								dataList.addAll(result.getDataList());
							    adapter.notifyDataSetChanged();
							    
							}else{//如果不重置，现有的集合需要加上新加载进来的数据
								
								dataList.addAll(result.getDataList());
							    
							    adapter.notifyDataSetChanged();
							}
							
							// After items are shown, isHasData stops resume from setting state 3
							// again, and state 2 is set.
							isHasData = true;
							setState(2);
							
						}else{// 无数据
							
							dataList.clear();
							adapter.notifyDataSetChanged();
							
							if(isReset){
								setState(3);
								setMsg(2);
							}
						}
						
					}
					
				}
				
				// isFirstIn is cleared after any non-null response, whatever its code.
				if (isFirstIn) {
					isFirstIn = false;
				}
				
			}
			
			// The refresh indicator is ended after every response, null included, so a failed
			// request does not leave the spinner running.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			
		}

	}
	
}
