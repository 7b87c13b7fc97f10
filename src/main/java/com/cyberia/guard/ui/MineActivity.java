/*
 * Runs the profile screen: it shows the cached user's avatar, balance, points, name and role
 * badge, or a not-logged-in layout, and lets the user open related screens, call a hotline and
 * replace the avatar. Each resume shows the cached user data at once, then starts AsyncTaskLogin
 * to refresh it from the server and AsyncGetTelNum to fetch the hotline number. The avatar flow
 * runs from the popup menu through the camera or gallery, then startPhotoZoom, then the crop
 * result in onActivityResult, which saves user.jpg and uploads it through HttpPostUtil. The upload
 * callbacks post to the main-thread handler; on success it runs AsyncTaskLogin again so the new
 * head-image URL reaches the screen. The UserBean held by BaseApp is the shared state: it gates
 * clicks, is read by updateInfo and is overwritten by AsyncTaskLogin.
 */
package com.cyberia.guard.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseUi;
import com.cyberia.guard.domain.DAO.UserBeanDao;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.CheckUtils;
import com.cyberia.guard.utils.HttpPostUtil;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的Activity
 *
 */
public class MineActivity extends BaseUi implements View.OnClickListener, HttpPostUtil.OnUploadProcessListener {
    /**
     * 这个表示调用系统拍照功能后返回的requestCode
     */
    public final int RESULT_PHOTOGRAPH = 100;
    /**
     * 这个表示调用系统相册后返回的requestCode
     */
    public final int RESULT_ALBUMS = 101;
    /**
     * Request code for the crop activity. Its branch in onActivityResult does not look at
     * resultCode; it acts only when the returned Intent carries an extras bundle.
     */
    private final int RESULT_PHONE_CUT = 102;
    private SimpleDraweeView imgUser;
    private SimpleDraweeView imgUserLevel;
    /**
     * Shared instance from HttpPostUtil.getInstance(). initData registers this activity as its
     * listener, so the onUpload* callbacks below receive the avatar upload's progress and result.
     */
    private HttpPostUtil uploadUtil;
    /**
     * Avatar menu built once by initPopupWindow. Its three items use this activity as click
     * listener, so they are handled in onClick by their ids.
     */
    private PopupWindow popupWindow;
    //我的
    private RelativeLayout ll_balance;
    private RelativeLayout rl_order;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_shoppingBus;
    private RelativeLayout rl_address;
    private RelativeLayout rl_backMoney_record;
    private RelativeLayout rl_share;
    private RelativeLayout rl_hotline;

    private TextView hotLine;
    private Button btn_login;
    private TextView tvImg;
    private TextView title;
    private ImageView imgBack;
    private TextView balance;
    private TextView jifen;
    private TextView tv_LoginInfo;
    private TextView tv_unLoginInfo;
    private LinearLayout ll_login;
    private LinearLayout ll_btn;
    /**
     * Hotline number, set only by AsyncGetTelNum on a "200" response and shown in hotLine. It
     * stays null before that and after a failed request.
     */
    private String tel;

    //拾取图片后调用截图的属性
    private Bitmap bitmap;
    /**
     * Set in initData to the same external-storage user.jpg that the camera writes and the crop
     * result overwrites.
     */
    private String picPath;
    private String imgUrl;
    /**
     * True from onUploadBegin until onUploadDone or onUploadError resets it.
     */
    private boolean isUpload = false;
    /**
     * Application object that holds the login flag and the cached UserBean. This screen reads both
     * and AsyncTaskLogin updates the bean's fields in place.
     */
    private BaseApp appContext;

    /**
     * The message codes 0x111, 0x112, 0x11 and the literal 1002 used by AsyncGetTelNum must all
     * differ, because handleMessage switches on them.
     */
    private final int FLAG_IMG_BEGIN = 0x111;
    private final int FLAG_IMG_END = 0x112;
    private final int FLAG_ERR = 0x11;

    @Override
    public int bindLayout() {
        // Fresco must be initialised before a layout containing SimpleDraweeView views is
        // inflated, so it runs here before the layout id is handed back for inflation.
        Fresco.initialize(this);
        return R.layout.activity_mine;
    }

    @Override
    public void initView(View view) {
        // Must be assigned before resume or onClick run, since both dereference appContext without
        // a check.
        appContext = (BaseApp) getApplicationContext();
        tvImg = (TextView) findViewById(R.id.tv_mine_top_setting);
        imgBack = (ImageView) findViewById(R.id.img_mine_left_back);
        title = (TextView) findViewById(R.id.title);
        ll_balance = (RelativeLayout) findViewById(R.id.ll_mine_balance);
        rl_order = (RelativeLayout) findViewById(R.id.rl_mine_order);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_mine_collection);
        rl_shoppingBus = (RelativeLayout) findViewById(R.id.rl_mine_shoppingbus);
        rl_address = (RelativeLayout) findViewById(R.id.rl_mine_shippingaddress);
        rl_backMoney_record = (RelativeLayout) findViewById(R.id.rl_mine_backMoney_record);
        rl_share = (RelativeLayout) findViewById(R.id.rl_mine_share);
        rl_hotline = (RelativeLayout) findViewById(R.id.rl_mine_service_hotline);
        hotLine = (TextView) findViewById(R.id.tv_tel_num);
        btn_login = (Button) findViewById(R.id.btn_not_login);
        jifen = (TextView) findViewById(R.id.tv_mine_jifen);
        balance = (TextView) findViewById(R.id.tv_mine_balance);
        imgUser = (SimpleDraweeView) findViewById(R.id.img_user_login);
        imgUserLevel = (SimpleDraweeView) findViewById(R.id.img_user_level);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        tv_LoginInfo = (TextView) findViewById(R.id.tv_login_message);
        tv_unLoginInfo = (TextView) findViewById(R.id.tv_no_login_message);
    }

    @Override
    public void initData(Context context) {
        tvImg.setOnClickListener(this);
        imgBack.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        rl_order.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_shoppingBus.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_backMoney_record.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_hotline.setOnClickListener(this);
        ll_balance.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        imgUser.setOnClickListener(this);
        // The listener is registered on the shared uploader, so whichever activity registered last
        // receives its callbacks.
        uploadUtil = HttpPostUtil.getInstance();
        uploadUtil.setUploadProcessListener(this);
        picPath = Environment.getExternalStorageDirectory() + "/user.jpg";
        // Must run before any click can reach the img_user_login case, which shows popupWindow
        // without a null check.
        initPopupWindow();
        // This replaces the listener set on rl_hotline above, so the hotline row never passes
        // through onClick's login check. tel stays null until AsyncGetTelNum gets a "200"
        // response, and until then the row does nothing.
        rl_hotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tel != null) {
                    doCall(tel);
                }
            }
        });
    }

    @Override
    public void resume() {
        // Logged in means both a cached bean and the login flag. Example: a bean left over with
        // isLogin() false gives canLogin false, so the logged-out layout is shown and no refresh
        // is started.
        boolean canLogin = false;
        if (null != appContext.getUserBean() && appContext.isLogin()) {
            canLogin = true;
        }
        if (canLogin) {
            new AsyncTaskLogin().execute();
        }
        // The hotline is fetched on every resume, logged in or not, because the hotline row
        // bypasses the login gate.
        new AsyncGetTelNum().execute();
        // Runs before either task returns, so the screen first shows the cached values.
        // AsyncTaskLogin later calls updateInfo(true) again with the server's values.
        updateInfo(canLogin);
    }

    /**
     * Switches between the two layouts. The logged-in branch loads the avatar URL into imgUser
     * through Fresco and copies points, balance and name from the cached bean.
     */
    private void updateInfo(boolean isLogin) {
        if (isLogin) {
            UserBean bean = appContext.getUserBean();
            imgUser.setImageURI(Uri.parse(bean.getHeadImg()));
            ll_login.setVisibility(View.VISIBLE);
            imgUser.setVisibility(View.VISIBLE);
            ll_btn.setVisibility(View.GONE);
            tv_unLoginInfo.setVisibility(View.GONE);
            jifen.setText(bean.getIntegral());
            balance.setText(bean.getMoney());
            tv_LoginInfo.setText(bean.getUserName());
            // Role "1" gets the VIP badge; "0" and any other value get the normal badge. Example:
            // role "2" falls to the else branch and shows icon_pt.
            if (bean.getRole().equals("0")) {
                imgUserLevel.setBackgroundResource(R.drawable.icon_pt);
            } else if (bean.getRole().equals("1")) {
                imgUserLevel.setBackgroundResource(R.drawable.icon_vip);
            } else {
                imgUserLevel.setBackgroundResource(R.drawable.icon_pt);
            }
            imgUserLevel.setVisibility(View.VISIBLE);
        } else {
            // A null URI clears whatever avatar Fresco had loaded, so a previous user's image is
            // not left behind after logout.
            imgUser.setImageURI(null);
            jifen.setText("0.0");
            balance.setText("0.0");
            //隐藏登陆布局
            ll_login.setVisibility(View.GONE);
            imgUser.setVisibility(View.GONE);
            //显示未登陆布局
            ll_btn.setVisibility(View.VISIBLE);
            tv_unLoginInfo.setVisibility(View.VISIBLE);
            //设置图片
            imgUserLevel.setVisibility(View.GONE);
            // Resource id 0 removes the badge background set by the logged-in branch.
            imgUserLevel.setBackgroundResource(0);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass's key handling is not called, and false reports the event as not consumed
        // by this method.
        return false;
    }

    /*
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        // Login gate for every view that uses this listener, including the popup items. Example: a
        // logged-out tap on the order row opens LoginActivity instead of MyOrderActivity, so the
        // btn_not_login case below only runs for a logged-in user.
        if (null == appContext.getUserBean() || !appContext.isLogin()) {
            startActivity(new Intent(MineActivity.this, LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.btn_not_login:
                    startActivity(new Intent(MineActivity.this, LoginActivity.class));
                    break;
                case R.id.img_user_login:
                    // The popup is MATCH_PARENT in both directions, so the anchor and gravity
                    // mainly decide where the enter animation starts.
                    popupWindow.showAtLocation(imgUser, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.rl_mine_order:
                    startActivity(new Intent(MineActivity.this, MyOrderActivity.class));
                    break;
                case R.id.rl_mine_collection:
                    startActivity(new Intent(MineActivity.this, MineCollectionActivity.class));
                    break;
                case R.id.rl_mine_shoppingbus:
                    startActivity(new Intent(MineActivity.this, MineShoppingBusActivity.class));
                    break;
                case R.id.rl_mine_shippingaddress:
                    startActivity(new Intent(MineActivity.this, MineShippingAddressActivity.class));
                    break;
                case R.id.ll_mine_balance:
                    startActivity(new Intent(MineActivity.this, MineBalanceActivity.class));
                    break;
                case R.id.rl_mine_backMoney_record:
                    startActivity(new Intent(MineActivity.this, CashRecordActivity.class));
                    break;
                case R.id.rl_mine_share:
                    startActivity(new Intent(MineActivity.this, MineShareActivity.class));
                    break;
                case R.id.takePic:
                    popupWindow.dismiss();
                    // If CheckUtils.checkSDCard() is false, the popup is already dismissed and
                    // nothing else happens.
                    if (CheckUtils.checkSDCard()) {
                        Uri imageUri = null;
                        File file;
                        file = new File(Environment.getExternalStorageDirectory().getPath() + "/", "user.jpg");
                        imageUri = Uri.fromFile(file);
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the full image into user.jpg rather
                        // than into the result Intent, so the RESULT_PHOTOGRAPH branch reads that
                        // file instead of data.
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(openCameraIntent, RESULT_PHOTOGRAPH);
                    }
                    break;
                case R.id.selectFrom:
                    popupWindow.dismiss();
                    // ACTION_PICK on the external images URI returns a content URI. The
                    // RESULT_ALBUMS branch resolves it to a file path through the DATA column.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 跳转到调用系统图库
                    startActivityForResult(i, RESULT_ALBUMS);
                    break;
                case R.id.cancle:
                    // The cancel item only dismisses the popup if it is still showing.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.tv_mine_top_setting:
                    startActivity(new Intent(MineActivity.this, SettingActivity.class));
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Asks for confirmation before dialing. ACTION_CALL places the call directly, which on Android
     * requires the CALL_PHONE permission; cancel only closes the dialog.
     */
    private void doCall(final String tel) {
        new SweetAlertDialog(MineActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.hint_friend))
                .setContentText(getResources().getString(R.string.mine_call))
                .setConfirmText(getResources().getString(R.string.txt_ensure))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The tel: scheme turns the stored number into a dial URI, for example
                        // "tel:4001234567".
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }
                })
                .showCancelButton(true)
                .setCancelText(getResources().getString(R.string.txt_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 初始化显示PopupWindow
     */
    private void initPopupWindow() {
        // Inflated with no parent because the PopupWindow becomes the container of this view.
        View contentView = getLayoutInflater().inflate(R.layout.pop_dialog_menu, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background drawable, together with outside-touchable, lets a touch outside
        // the content dismiss the popup; focusable lets it take the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.pop_animation);
        TextView takePic = (TextView) contentView.findViewById(R.id.takePic);
        TextView selectFrom = (TextView) contentView.findViewById(R.id.selectFrom);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancle);
        // These items share onClick with the main screen, so they pass the same login check before
        // their switch cases run.
        takePic.setOnClickListener(this);
        selectFrom.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera success: the photo is already in user.jpg. The file is created if the camera left
        // none, so startPhotoZoom always gets a file URI.
        if (RESULT_PHOTOGRAPH == requestCode && resultCode == RESULT_OK) {
            File picture = null;
            picture = new File(Environment.getExternalStorageDirectory() + "/user.jpg");
            if (!picture.exists()) {
                try {
                    picture.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 启动裁剪
            startPhotoZoom(Uri.fromFile(picture));
        } else if (requestCode == RESULT_PHONE_CUT) {
            // Crop result: with return-data set, the cropped image arrives as the "data" extra. A
            // missing Intent or bundle skips the upload.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A bitmap of the requested 300x300 size. It overwrites user.jpg before
                    // upload, so the uploaded file holds the cropped image, not the camera
                    // original.
                    bitmap = (Bitmap) bundle.getParcelable("data");
                    CheckUtils.saveBitmap(Environment.getExternalStorageDirectory()
                            + "/", bitmap, "user.jpg");
                    File pictur = new File(Environment.getExternalStorageDirectory() + "/user.jpg");
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("method", "uploadHeadImg");
                    requestParams.put("tel", appContext.getUserBean().getTel());
                    requestParams.put("passWord", appContext.getUserBean().getMd5PassWord());
                    // Posts the file with method uploadHeadImg and the cached tel and MD5 password
                    // to the /user URL. The outcome arrives through onUploadDone or onUploadError.
                    uploadUtil.UploadFile(pictur, Urls.getUrl("/user"), requestParams);
                }
            }
        } else if (RESULT_ALBUMS == requestCode && RESULT_OK == resultCode) {
            // 得到图片路径
            Uri originalUri = data.getData(); // 获得图片的uri
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery returns a cursor whose lifecycle the activity manages, so it is not
            // closed here.
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            // 获得用户选择的图片的索引值
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            // 最后根据索引值获取图片路径
            String path = cursor.getString(column_index);
            // The path from the DATA column is wrapped as a file URI so the crop activity gets the
            // same kind of input as in the camera branch.
            File file = new File(path);
            startPhotoZoom(Uri.fromFile(file));
        } else if (data == null) {
            // When no branch matched and no Intent came back, the method returns without calling
            // the superclass.
            return;
        }
        // Results of the three handled branches, and unmatched results with an Intent, are still
        // passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void startPhotoZoom(Uri uri) {
        // The crop Intent uses an action string, not a platform constant, and it only works if an
        // installed app handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // Equal aspectX and aspectY force a square crop, matching the 300 by 300 output below.
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data puts the cropped bitmap into the result extras under "data", which the
        // RESULT_PHONE_CUT branch reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_PHONE_CUT);
    }

    @Override
    public void onUploadDone(String result) {
        // Sending through handler moves JSON parsing and tips onto the main thread, where handler
        // was created as a field initializer.
        isUpload = false;
        Message msg = new Message();
        msg.what = FLAG_IMG_END;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadIng(int process) {
    }

    @Override
    public void onUploadBegin(int fileSize) {
        // Only the flag is set; the posted Runnable does no work.
        isUpload = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onUploadError(final BaseException exception) {
        // The toast and the flag reset both run on the UI thread, since makeToast needs it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isUpload = false;
                exception.makeToast(MineActivity.this);
            }
        });
    }

    /**
     * 异步任务,获取客服电话号码接口
     *
     */
    private class AsyncGetTelNum extends AsyncTask<String, Void, UserBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserBean doInBackground(String... params) {
            RequestParams param = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            map.put(param.getMethodKey(), "execute");
            param.setMap(map);
            UserBean bean = null;
            try {
                String result = HttpUtils.postByHttpClientNormal(MineActivity.this, Urls.getUrl("/tel"), param.getMap());
                bean = UserBeanDao.doCall(result);
            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = 1002;
                msg.obj = e;
                handler.sendMessage(msg);
            }

            return bean;
        }

        @Override
        protected void onPostExecute(UserBean result) {
            super.onPostExecute(result);
            if (result != null) {
                if ("200".equals(result.getCode())) {
                    tel = result.getTel();
                    hotLine.setText(tel + "");
                } else {
                    // A parsed reply with a code other than "200" shows the server's msg as an
                    // error tip, and tel keeps its previous value.
                    showTips(R.drawable.tips_error, result.getMsg());
                }
            }

        }
    }

    /**
     * 异步任务登录
     *
     */
    private class AsyncTaskLogin extends AsyncTask<String, Void, UserBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserBean doInBackground(String... flag) {
            RequestParams params = new RequestParams();
            Map<String, Object> map = new HashMap<>();
            // Both values come from appContext.getUserBean(), so this task is only started when
            // resume found a bean or an upload succeeded.
            map.put(params.getTelKey(), appContext.getUserBean().getTel());
            map.put(params.getPassWordKey(), appContext.getUserBean().getMd5PassWord());
            map.put(params.getMethodKey(), "execute");
            params.setMap(map);
            UserBean bean = null;
            try {
                String result = HttpUtils.postByHttpClientNormal(MineActivity.this, Urls.getUrl("/user"), params.getMap());
                bean = UserBeanDao.LoginParse(result);
            } catch (BaseException e) {
                Message msg = new Message();
                msg.what = FLAG_ERR;
                msg.obj = e;
                handler.sendMessage(msg);
            }

            return bean;
        }

        @Override
        protected void onPostExecute(UserBean result) {
            super.onPostExecute(result);
            // Skips view updates when the activity is already finishing.
            if (!isFinishing()) {
                if (result != null) {
                    // A non-"200" login reply is ignored without a tip, leaving the cached fields
                    // unchanged.
                    if (result.getCode().equals("200")) {
                        //存到userBean中
                        appContext.getUserBean().setMoney(result.getMoney());
                        appContext.getUserBean().setIntegral(result.getIntegral());
                        // The new head-image URL lands here after an avatar upload, and
                        // updateInfo(true) then loads it into imgUser.
                        appContext.getUserBean().setHeadImg(result.getHeadImg());
                        appContext.getUserBean().setUserName(result.getUserName());
                        appContext.getUserBean().setRole(result.getRole());
                        updateInfo(true);
                    }
                }
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so its messages run there. This lets
     * the background tasks and the upload callbacks report through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ERR:
                    // Both error codes toast the BaseException carried in obj, unless the activity
                    // is finishing.
                    if (isFinishing())
                        return;
                    ((BaseException) msg.obj).makeToast(MineActivity.this);
                    break;
                case 1002:
                    if (isFinishing())
                        return;
                    ((BaseException) msg.obj).makeToast(MineActivity.this);
                    break;

                case FLAG_IMG_BEGIN:
                    if (isFinishing())
                        return;
                    break;
                case FLAG_IMG_END:
                    // A reply that is not JSON shows the parse error tip.
                    try {
                        // The upload reply is parsed as JSON, with code and msg read through
                        // optString, which yields an empty string for absent keys.
                        JSONObject object = new JSONObject(((String) msg.obj));
                        if (object != null) {
                            if (object.optString("code").equals("200")) {
                                showTips(R.drawable.tips_smile, getResources().getString(R.string.mine_userImg_unload_success));
                                // After a successful upload, the profile is re-fetched so that the
                                // new avatar URL reaches the cached bean and imgUser.
                                new AsyncTaskLogin().execute();
                            } else {
                                showTips(R.drawable.tips_error, object.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        // BaseException.json wraps the parse error so it is shown with the same
                        // toast as other failures.
                        BaseException.json(e).makeToast(MineActivity.this);
                    }
                    break;
            }
        }
    };

}
