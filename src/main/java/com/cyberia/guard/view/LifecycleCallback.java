/*
 * Two hooks the implementer fills in, called on being shown and on removal.
 */
package com.cyberia.guard.view;

/**
 * 定义被显示和消失时的回调接口，具体的业务逻辑由使用者实现
 */
public interface LifecycleCallback {
	public void onDisplayed();

	public void onRemoved();
}
