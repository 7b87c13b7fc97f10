/*
 * Shows a fading launch screen, asks the server for the current version and then either continues
 * to MainActivity or offers an update. The version request starts when the fade animation starts.
 * If the installed version name matches the server's, the screen moves straight on. If it differs,
 * a dialog the Back key cannot close is shown, and its button downloads the new APK on a worker
 * thread, checks its package name and signatures against the installed app, and opens the system
 * installer. A failed request, a failed download, a non-success reply and a return from the
 * installer all lead to jumpToMain, which starts MainActivity and finishes this screen.
 */
package com.cyberia.guard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.domain.DAO.VersionDao;
import com.cyberia.guard.domain.VersionBean;
import com.cyberia.guard.net.HttpUtils;
import com.cyberia.guard.utils.RequestParams;
import com.cyberia.guard.view.CustomDialog;
import com.cyberia.guard.widget.circleview.dialog.DownLoadDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {
    /**
     * 下载对话框
     */
    private DownLoadDialog downDialog;
    /**
     * The update prompt; downLoadApk dismisses it before showing the progress dialog.
     */
    private CustomDialog dialog;
    /**
     * Uptime in milliseconds when the version request began; set in onPreExecute and read when the
     * reply is not a success.
     */
    private long startTime;
    private VersionBean bean;
    /**
     * Message code that makes handler call jumpToMain on the UI thread; it is used for delayed
     * moves to the main screen.
     */
    private final int GO_TO_MAIN = 0x66;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_TO_MAIN:
                    jumpToMain();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    public void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.splash_layout, null);
        setContentView(view);
        // 渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        // The screen fades from 30% to full opacity over 2000 ms. The version request starts with
        // the animation, so network time overlaps the fade.
        aa.setDuration(2000);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                new AsyncGetVersion().execute();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(aa);

    }

    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doVersionUpdate(final VersionBean bean){
        // Version names are compared as plain strings, so any difference triggers the prompt,
        // including a server version that is older; for example, "1.2" and "1.10" differ.
        String version = getLocalVersion(this);
        if (!version.equals(bean.getVersion())){
            // 需要更新
            dialog = CustomDialog.getDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 执行下载apk，并安装
                    downLoadApk(SplashActivity.this, bean.getUrl());
                }
            });
            // The Back key cannot dismiss the prompt; if the dialog is cancelled anyway, the
            // listener still continues to the main screen.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jumpToMain();
                }
            });
            dialog.show();
        }else {
            // 版本相同，直接进入
            jumpToMain();
        }
    }
    protected void downLoadApk(final Context mContext, final String downURL) {
        // The prompt is dismissed first so that the isShowing check below lets the progress dialog
        // appear.
        dialog.dismiss();
        downDialog = DownLoadDialog.getDialog(this, false,false);
        if (!dialog.isShowing() && !downDialog.isShowing()) {
            downDialog.show();
        }
        // Download, check and install run on a worker thread so that network and file I/O stay off
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 下载文件
                    File file = downloadFile("http://www.app-server.example:80"+downURL, downDialog);
                    sleep(3000);
                    // An archive whose package name or signatures differ is refused; the
                    // IOException thrown here lands in the same catch as any download error.
                    if (!hasSameSignature(mContext, file)) {
                        throw new IOException("安装包签名不一致");
                    }
                    // 安装APK
                    installApk(mContext,file);
                    downDialog.dismiss();
                } catch (Exception e) {
                    downDialog.dismiss();
                    jumpToMain();
                }
            }

        }.start();

    }

    /**
     * 下载apk
     */
    private File downloadFile(String path,DownLoadDialog dDialog) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            URL url = new URL(path);
            // 创建连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);

            // The progress maximum is the Content-Length, which is -1 when the server sends no
            // length.
            dDialog.getView().setMaxValue(conn.getContentLength());
            InputStream is = conn.getInputStream();
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Always writes to guard.apk at the storage root, replacing any earlier download.
            String saveFile = sdcardPath+"/"+"guard.apk";
            File file = new File(saveFile);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // Progress reports the running byte count; for example, three full reads of
                    // 1024 bytes give 3072.
                    dDialog.setTxt(total);
                }
            } finally {
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        } else {
            throw new IOException("未发现有SD卡");
        }
    }
    /**
     * 进入到APP的主页面
     */
    protected void jumpToMain() {
        // finish removes the splash screen from the back stack, so pressing Back on the main
        // screen does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 安装apk
     */

    private void installApk(Context mContext,File file) {
        // The installer opens only if the file exists; request code 88 is what onActivityResult
        // watches for to continue after the installer returns.
        if (file.exists()){
            Uri fileUri = Uri.fromFile(file);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setDataAndType(fileUri,"application/vnd.android.package-archive");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(it,88);
        }
    }
    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private static boolean hasSameSignature(Context context, File file) {
        PackageManager manager = context.getPackageManager();
        PackageInfo archiveInfo = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, has no signatures, or has a different package
        // name.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, so the same
            // signatures in the same order are required.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 获取版本名称
     */
    private static String getLocalVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // If the package lookup fails, "0.0" is returned, and that value is also what gets sent to
        // the server.
        String str = "0.0";
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            str = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return str;
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the installer request, any result, including cancelling the install, continues to
        // the main screen.
        if (requestCode == 88){
            jumpToMain();
        }
    }

    private class AsyncGetVersion extends AsyncTask<String,Void,VersionBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the start time used to keep the splash visible for a minimum time.
            startTime = SystemClock.uptimeMillis();
        }

        @Override
        protected VersionBean doInBackground(String... flag) {
            RequestParams params = new RequestParams();
            Map<String,Object> map = new HashMap<String,Object>();
            // Sends the local version name, the platform "android" and the method "execute".
            map.put(params.getVersionKey(), getLocalVersion(SplashActivity.this));
            map.put(params.getSystemKey(), "android");
            map.put(params.getMethodKey(), "execute");
            params.setMap(map);
            VersionBean versiom = null;
            try {
                String str = HttpUtils.postByHttpClientNormal(SplashActivity.this,
                        "http://www.app-server.example:80"+"/version", params.getMap());
                versiom = VersionDao.getVersiom(str);
            } catch (BaseException e) {
                Message msg = handler.obtainMessage();
                msg.what = GO_TO_MAIN;
                msg.obj = e;
                handler.sendMessageDelayed(msg,2000);
            }
            return versiom;
        }
        @Override
        protected void onPostExecute(VersionBean result) {
            super.onPostExecute(result);
            if (result != null) {
                if ("200".equals(result.getCode())) {
                    bean = result;
                    doVersionUpdate(bean);
                }else {
                    // A non-success reply keeps the splash up for at least about 2 s. For example,
                    // a reply after 500 ms posts a message with a 2000 ms delay, so the main
                    // screen opens about 2500 ms after the start; a reply after 2300 ms jumps at
                    // once.
                    long dTime = SystemClock.uptimeMillis() - startTime;
                    if (dTime < 2000){
                        Message msg = handler.obtainMessage();
                        msg.what = GO_TO_MAIN;
                        handler.sendMessageDelayed(msg,2000);
                    }else {
                        jumpToMain();
                    }
                }
            }
        }
    }

}
