/*
 * Callback that receives a new integer count whenever it changes.
 */
package com.cyberia.guard.inter;

public interface NumChangedListener {
	abstract void numchanged(int num);
}
