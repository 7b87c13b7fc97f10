package com.cyberia.guard.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Supplies the tag views of a TagFlowLayout; a list given to it is kept, not copied. */
public abstract class TagAdapter<T> {
    private List<T> datas;
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this.datas = new ArrayList<T>(Arrays.asList(datas));
    }

    int getCount() {
        return datas.size();
    }

    View createView(FlowLayout parent, int position) {
        return getView(parent, position, datas.get(position));
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Rebuilds the tags of the attached layout from the current list and clears its selection.
     */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.changeAdapter();
        }
    }
}
