/*
 * Declares the lifecycle hooks an activity implements: layout, view, data, resume, destroy.
 */
package com.cyberia.guard.inter;

import android.content.Context;
import android.view.View;

public interface IBaseActivity {
     int bindLayout();
     void initView(View view);
     void initData(Context context);
	 void resume();
	 void destroy();
}
