/*
 * Holds process-wide state for the app: a static context, a stack of weak activity references that
 * activities push and remove, a login flag and a cached UserBean. On start it compares the saved
 * Chinese-or-not flag with the current one. When they match it restores the stored user; otherwise
 * it wipes the user. It then initializes Fresco and installs BaseException as the default
 * uncaught-exception handler. User fields are mirrored between the UserBean and the
 * "CybeRia_UserInfo" preferences by saveUserInfo, readUserInfo, UpdateUserInfo and clearUserInfo.
 * A later configuration change that flips the language ends the process, so the next start runs
 * this check again.
 */
package com.cyberia.guard.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.ui.SplashActivity;
import com.cyberia.guard.utils.LanguageUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;

public class BaseApp extends Application {

	/**
	 * Weak references keep the stack from holding finished activities alive. WeakReference does
	 * not override equals, so removeTask only drops the exact WeakReference object that pushTask
	 * received.
	 */
	private final Stack<WeakReference<Activity>> activitys = new Stack<WeakReference<Activity>>();

	private String cid;
	/**
	 * Static so getContext works without an instance; it stays null until onCreate assigns it.
	 */
	private static Context context;
	private String UserInfoSavePrefName = "CybeRia_UserInfo";// 保存User信息的SharedPre名字
	private String LastLanguagePrefName = "CybeRia_LastLanguage";// 上次语言设置

	private UserBean user;// 用户信息

	/**
	 * Kept in step with the stored "isLogin" preference by saveUserInfo, readUserInfo and
	 * clearUserInfo.
	 */
	private boolean isLogin = false;// 是否登陆

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getContext returns this application for the rest of startup.
		context = this;
		// Decides whether the saved user is restored or cleared before Fresco and the exception
		// handler are set up.
		getLastLanguage();
		// 初始化Fresco
		Fresco.initialize(getApplicationContext());
		
		//注册UncaughtException处理类  
		BaseException baseException = new BaseException(getApplicationContext());
        // BaseException becomes the handler for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(baseException);  
	}

	public void pushTask(WeakReference<Activity> activity) {
		this.activitys.push(activity);
	}

	public void removeTask(WeakReference<Activity> activity) {
		this.activitys.remove(activity);
	}

	/**
	 * 获取cid
	 * 
	 * @return
	 */
	public String getCid() {
		return cid;
	}

	/**
	 * 设置cid
	 * 
	 * @param cid
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * 获取当前系统语言
	 * 
	 * @return 返回0为中文，1为英文，2为其他语言
	 */
	public int isZh() {
		// Example: "zh" gives 0, "en" gives 1, "fr" gives 2; endsWith means any language code
		// ending in those letters matches.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {// 如果是中文
			return 0;
		} else if (language.endsWith("en")) {// 如果是英文
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 结束所有未关闭的Activity
	 */
	public void removeAll(){
		// Finishes each tracked activity that is not already finishing; the entries themselves
		// stay in the stack.
		for(WeakReference<Activity> task : activitys){
			if(!task.get().isFinishing()){
				task.get().finish();
			}
		}
	}
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserBean getUserBean() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * 获得上次语言设置
	 */
	private void getLastLanguage() {
		SharedPreferences prefs = getSharedPreferences(this.LastLanguagePrefName, Context.MODE_PRIVATE);
		
		// "tag" is present only after saveLastLanguage has run, so on a first launch the else
		// branch records the current language and clears any stored user.
		if (prefs.getBoolean("tag", false)) {// 保存语言的SharedPre是否存在
			// The default is the current value, so a missing "language" key counts as unchanged.
			// Example: saved true (Chinese) while the device is now English (isZh false) leads to
			// clearUserInfo and saving the new state.
			boolean flag = prefs.getBoolean("language", LanguageUtils.isZh());
			// 检测保存语言和最近一次是否相同
			if (flag) {
				if (LanguageUtils.isZh() == flag) {
					readUserInfo();
				} else {
					clearUserInfo();
					saveLastLanguage(LanguageUtils.isZh());
				}
			} else {
				if (LanguageUtils.isZh() == flag) {
					readUserInfo();
				} else {
					clearUserInfo();
					saveLastLanguage(LanguageUtils.isZh());
				}
			}
		} else {
			saveLastLanguage(LanguageUtils.isZh());
			clearUserInfo();
		}
	}

	/**
	 * 保存当前语言设置
	 */
	private void saveLastLanguage(boolean tag) {
		SharedPreferences prefs = getSharedPreferences(this.LastLanguagePrefName, Context.MODE_PRIVATE);
		Editor lastLanguageEditors = prefs.edit();
		// clear() removes every key in this preference file, leaving only "tag" and "language"
		// after the commit.
		lastLanguageEditors.clear();
		// 确保Tag是存在的
		lastLanguageEditors.putBoolean("tag", true);
		lastLanguageEditors.putBoolean("language", LanguageUtils.isZh());
		lastLanguageEditors.commit();
	}

	/**
	 * 存入UserInfo
	 */
	public void saveUserInfo() {
		SharedPreferences prefs = getSharedPreferences(this.UserInfoSavePrefName, Context.MODE_PRIVATE);
		Editor userInfoEditors = prefs.edit();
		// With no cached user nothing is written and the login flag is left unchanged.
		if (user != null) {
			userInfoEditors.putBoolean("isLogin", true);
			userInfoEditors.putString("userName", user.getUserName());
			userInfoEditors.putString("tel", user.getTel());
			userInfoEditors.putString("money", user.getMoney());
			userInfoEditors.putString("headImg", user.getHeadImg());
			userInfoEditors.putString("md5pwd", user.getMd5PassWord());
			userInfoEditors.putString("integral", user.getIntegral());
			userInfoEditors.putString("role", user.getRole());
			userInfoEditors.putString("inviteCode", user.getInviteCode());
			userInfoEditors.commit();
			// The flag is set only after commit, which writes synchronously, has returned.
			setLogin(true);
		}
	}
	/**
	 * 本地数据更新
	 * @param flag
	 * 		更新类型
	 * @param data
	 * 		更新值
	 */
	public void UpdateUserInfo(String flag,String data) {
		SharedPreferences prefs = getSharedPreferences(this.UserInfoSavePrefName, Context.MODE_PRIVATE);
		Editor userInfoEditors = prefs.edit();
		// Writes only when the stored "isLogin" is true and a user is cached. flag is used
		// directly as the preference key, so it must match a key that readUserInfo reads. Example:
		// UpdateUserInfo("money", "12") changes the stored money but not the in-memory UserBean.
		if (prefs.getBoolean("isLogin", false)) {
			if (user != null) {
				userInfoEditors.putString(flag, data);
				userInfoEditors.commit();
			}
		}

	}

	/**
	 * 用户清除UserInfo
	 */
	public void clearUserInfo() {
		SharedPreferences prefs = getSharedPreferences(this.UserInfoSavePrefName, Context.MODE_PRIVATE);
		Editor editors = prefs.edit();
		// Values are overwritten with empty strings rather than removed; readUserInfo ignores them
		// because "isLogin" is now false.
		editors.putBoolean("isLogin", false);
		editors.putString("userName", "");
		editors.putString("tel", "");
		editors.putString("money", "");
		editors.putString("headImg", "");
		editors.putString("integral", "");
		editors.putString("md5pwd", "");
		editors.putString("inviteCode", "");
		editors.putString("role", "");
		editors.commit();
		setLogin(false);
		setUser(null);
	}

	/**
	 * 读取UserInfo
	 */
	public void readUserInfo() {
		SharedPreferences prefs = getSharedPreferences(this.UserInfoSavePrefName, Context.MODE_PRIVATE);
		// When the stored flag is false, the current user and login flag are left as they are.
		if (prefs.getBoolean("isLogin", false)) {
			UserBean userTemp = new UserBean();
			userTemp.setUserName(prefs.getString("userName", ""));
			userTemp.setTel(prefs.getString("tel", ""));
			userTemp.setMoney(prefs.getString("money", ""));
			userTemp.setHeadImg(prefs.getString("headImg", ""));
			userTemp.setMd5PassWord(prefs.getString("md5pwd", ""));
			userTemp.setIntegral(prefs.getString("integral", ""));
			userTemp.setInviteCode(prefs.getString("inviteCode", ""));
			userTemp.setRole(prefs.getString("role", ""));
			setUser(userTemp);
			setLogin(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a language change (Chinese or not, as saved by saveLastLanguage) ends the process, so
		// that the next start applies it in getLastLanguage. On SDK 7 or lower, the splash screen is
		// scheduled one second ahead before restartPackage. Otherwise tracked activities are
		// finished and the process is killed.
		SharedPreferences prefs = getSharedPreferences(this.LastLanguagePrefName, Context.MODE_PRIVATE);
		if (prefs.getBoolean("language", LanguageUtils.isZh()) == LanguageUtils.isZh()) {
			return;
		}
		// The splash alarm is set one second ahead, so it fires after restartPackage has stopped
		// the package and starts the app again.
		if (Build.VERSION.SDK_INT <=7) {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			PendingIntent sender = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 1);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).restartPackage("com.cyberia.guard");
		} else {
			// Tracked activities get finish calls before the process is killed.
			removeAll();
			Process.killProcess(Process.myPid());
		}
	}
}
