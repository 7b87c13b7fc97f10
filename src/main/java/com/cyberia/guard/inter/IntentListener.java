/*
 * Callback that receives the clicked View when a navigation should start.
 */
package com.cyberia.guard.inter;

import android.view.View;

public interface IntentListener {
	abstract void startIntent(View v);
}
