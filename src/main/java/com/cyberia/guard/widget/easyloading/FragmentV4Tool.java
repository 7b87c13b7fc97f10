/*
 * Fragment counterpart of ActivityTool: builds a plain view with a background resource and hands
 * the fragment's root view to ActivityTool.show and remove, so dismiss does nothing while
 * getView() returns null.
 */
package com.cyberia.guard.widget.easyloading;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/** Shows an empty overlay over a Fragment's view, and dismisses it. */
public class FragmentV4Tool {

    public static void showEmpty(Fragment fragment, int backgroundResource) {
        View overlay = new View(fragment.getActivity());
        overlay.setBackgroundResource(backgroundResource);
        ActivityTool.show((ViewGroup) fragment.getView(), overlay);
    }

    public static void dismiss(Fragment fragment) {
        ActivityTool.remove((ViewGroup) fragment.getView());
    }
}
