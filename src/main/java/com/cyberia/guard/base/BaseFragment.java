/*
 * Abstract support Fragment that inflates its layout once and reuses it, plus helpers for a
 * loading/error overlay and a tips toast. On the first call only, onCreateView inflates
 * getContentView() and then runs initView and initData, in that order. Later calls return the
 * cached view after detaching it from any old parent. For the overlay, initStateView must run
 * first: it adds a loading view and an error view to a container. setState then switches
 * visibility among the main, loading and error views, and setMsg fills the error view's image,
 * texts and button.
 */
package com.cyberia.guard.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberia.guard.R;
import com.cyberia.guard.view.TipsToast;
import com.cyberia.guard.widget.easyloading.FragmentV4Tool;

public abstract class BaseFragment extends Fragment {

    /**
     * Cached across onCreateView calls, so initView and initData run once per fragment instance
     * even if the framework asks for the view again.
     */
    private View view;
    private Context context;
    private Button btn;
    private ImageView errImg;
    private TextView errTxt;
    private TextView errTitleTxt;
    /**
     * loadView and errView are null until initStateView runs. setState and setMsg dereference
     * them, so they must not be called before it.
     */
    private View loadView;
    private View errView;
    /**
     * Handler passed to initStateView. Depending on the case, setMsg attaches it either to the
     * button or to the whole error view.
     */
    private View.OnClickListener listener;
    private View containerView;
    private View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with no parent, so the root's layout_ attributes have no container to
            // resolve against.
            view = inflater.inflate(getContentView(), null);
            initView(view);
            initData();
        }
        // The cached view may still be attached to a previous container. It is removed first
        // because a view that already has a parent cannot be added to another one.
        ViewGroup viewGroup = (ViewGroup) view.getParent();

        if (viewGroup != null) {
            viewGroup.removeView(view);
        }

        return view;
    }

    /**
     * 获取布局资源
     * @return
     */
    protected abstract int getContentView();

    /**
     * 初始化控件
     * @param rootView
     */
    public abstract void initView(View rootView);


    public abstract void initData() ;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * <p>Title: showFragmentLoding</p>
     * <p>Description: 显示空的加载视图并随即隐藏</p>
     * @param backgroundResource
     */
    public void showFragmentLoding(int backgroundResource){
        // Shows FragmentV4Tool's empty view with the given background, then immediately calls
        // dismissLoading, which calls FragmentV4Tool.dismiss on this fragment.
        FragmentV4Tool.showEmpty(this, backgroundResource);
        dismissLoading();
    }

    /**
     * <p>Title: dismissLoading</p>
     * <p>Description: 隐藏加载对话框</p>
     */
    public void dismissLoading(){
        FragmentV4Tool.dismiss(this);
    }

    /**
     * 初始化加载的ui,获取的是每个控件
     */
    protected void initStateView(View containerView,
                                 View mainView,
                                 View.OnClickListener listener) {
        this.containerView = containerView;
        this.mainView = mainView;
        // Both overlays use the host activity's inflater, so the fragment must be attached and
        // getActivity() non-null.
        loadView = getActivity().getLayoutInflater().inflate(
                R.layout.loading_layout, null);
        errView = getActivity().getLayoutInflater().inflate(
                R.layout.loading_data_error_layout, null);
        errImg = (ImageView) errView.findViewById(R.id.img_error);
        errTitleTxt = (TextView) errView
                .findViewById(R.id.txt_loading_error_title);
        errTxt = (TextView) errView.findViewById(R.id.txt_loading_error_hint);
        btn = (Button) errView.findViewById(R.id.btn_loading_data_btn);
        this.listener = listener;
        // Both overlays fill the container. containerView must be a ViewGroup or the cast fails. A
        // second call adds another pair of overlays, and the fields then refer only to the newest
        // pair.
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) this.containerView).addView(loadView, lParams);
        ((ViewGroup) this.containerView).addView(errView, lParams);
    }

    /**
     * 设置要显示的view的状态
     *
     * @param state
     *            1:正在加载状态;2:加载成功状态;3:加载失败状态;其他:全部隐藏。
     */
    protected void setState(int state) {
        // For 1 to 3 exactly one view stays visible; e.g. setState(3) hides mainView and loadView
        // and shows errView.
        switch (state) {
            case 1:
                mainView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                errView.setVisibility(View.GONE);
                break;
            case 2:
                mainView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
                errView.setVisibility(View.GONE);
                break;
            case 3:
                mainView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                errView.setVisibility(View.VISIBLE);
                break;
            default:
                mainView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                errView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置加载时界面的显示
     *
     * @param isShowImg
     *            true表示显示动画，false表示不显示
     * @param txt
     *            加载时显示的文字
     */
    protected void setLoading(boolean isShowImg, String txt) {
        if (txt != null && !txt.equals("")){

        }
    }

    /**
     * 错误：1.网络不可用 2.无数据显示 3.获取数据错误 5.收藏为空 6.购物车为空
     *
     * @param num
     */
    protected void setMsg(int num) {
        // Case 2 is the only one that hides the button and makes the whole error view clickable.
        // Cases 1, 3, 5 and 6 clear the view's listener and route listener through the visible
        // button. Values with no case, such as 4, leave the error view as it was.
        switch (num) {
            case 1:
                errView.setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener);
                btn.setText(getString(R.string.loading_retry));
                errImg.setImageResource(R.drawable.icon_wwl);
                errTitleTxt.setText(getString(R.string.network_is_disabled));
                errTxt.setText(getString(R.string.please_network_retry));
                break;
            case 2:
                errView.setOnClickListener(listener);
                btn.setVisibility(View.GONE);
                btn.setOnClickListener(null);
                errImg.setImageResource(R.drawable.icon_wsj);
                errTitleTxt.setText(getString(R.string.not_have_loading_data));
                // 点击屏幕刷新
                errTxt.setText("");
                break;
            case 3:
                errView.setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener);
                btn.setText(getString(R.string.loading_retry));
                errImg.setImageResource(R.drawable.icon_jzcw);
                errTitleTxt.setText(getString(R.string.loading_has_error));
                errTxt.setText(getString(R.string.please_network_retry));
                break;
            case 5:
                errView.setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener);
                btn.setText(getString(R.string.go_index));
                errImg.setImageResource(R.drawable.icon_scj_n);
                errTitleTxt.setText(getString(R.string.collection_no_data_title));
                errTxt.setText(getString(R.string.go_to_see));
                break;
            case 6:
                errView.setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener);
                btn.setText(getString(R.string.go_index));
                errImg.setImageResource(R.drawable.icon_guc_n);
                errTitleTxt.setText(getString(R.string.shoppingbus_no_data_title));
                errTxt.setText(getString(R.string.go_to_see));
                break;
        }
    }

    /**
     * Static, so one toast is shared by every instance of this class and outlives them.
     */
    private static TipsToast tipsToast;
    /**
     * 显示提示信息
     * @param iconId
     * @param tips
     */
    public void showTips(int iconId, String tips) {
        // 只有在Toast为非空的情况下才cancel。  
        if (tipsToast != null) {
            // 只有<4.0的版本由于没有setText方法，才直接通过cancel方式来进行使Toast通知隐藏的操作。  
            if (Build.VERSION.SDK_INT < 14) {
                tipsToast.cancel();
            }
        } else {
            // Built from the application's base Context rather than the activity. getActivity()
            // must still be non-null when this runs.
            tipsToast = TipsToast.makeText(getActivity().getApplication().getBaseContext(), tips, Toast.LENGTH_SHORT);
            // 这里只要调用Toast的setText()方法就行了。  
        }
        // 最后show  
        tipsToast.show();
        tipsToast.setIcon(iconId);
        tipsToast.setText(tips);
    }
}
