/*
 * Empty abstract base over BaseAdapter; subclasses supply every adapter method.
 */
package com.cyberia.guard.base;

import android.widget.BaseAdapter;

public abstract class BaseList extends BaseAdapter {
}
