/*
 * Empty abstract base for FragmentActivity screens; it adds no behaviour.
 */
package com.cyberia.guard.base;

import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity  {
}
