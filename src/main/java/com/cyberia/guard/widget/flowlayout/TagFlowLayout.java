/*
 * setAdapter links the adapter back to this layout so that notifyDataChanged can call
 * changeAdapter. changeAdapter drops all tags and the selection, then wraps a new view for each
 * position in a TagView frame. selectedList holds adapter positions; the click handler rewrites it
 * and then pushes the checked state to every frame by child index. TagView merges state_checked
 * into its drawable state, and each tag view duplicates its parent's state, so selectors on the
 * tag view follow the selection.
 */
package com.cyberia.guard.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a TagAdapter. Each tag view sits in a checkable frame whose state it
 * shares (state_checked). A tap selects that tag alone (a tap on the selected tag clears the
 * selection), then calls the OnTagClickListener with the frame.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private Set<Integer> selectedList = new HashSet<Integer>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // Back-reference that lets TagAdapter.notifyDataChanged rebuild this layout.
        adapter.layout = this;
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * The live set of selected positions (at most one).
     */
    public Set<Integer> getSelectedList() {
        return selectedList;
    }

    void changeAdapter() {
        removeAllViews();
        // Positions from the old data no longer apply, so the selection is dropped along with the
        // views.
        selectedList.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.createView(this, i);
            TagView frame = new TagView(getContext());
            // The tag view's params move to the frame, so margins set on the tag view take effect
            // in FlowLayout; the tag view then fills the frame.
            if (tagView.getLayoutParams() != null) {
                frame.setLayoutParams(tagView.getLayoutParams());
            }
            // Lets the tag view copy the frame's pressed and checked states, so its selector
            // reacts even though the frame receives the clicks.
            tagView.setDuplicateParentStateEnabled(true);
            frame.addView(tagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with 2 selected, tapping 2 empties the set, and tapping 4 leaves
                    // only 4.
                    boolean select = !selectedList.contains(position);
                    selectedList.clear();
                    if (select) {
                        selectedList.add(position);
                    }
                    // Child index j equals adapter position because changeAdapter adds one frame
                    // per position, in order.
                    for (int j = 0; j < getChildCount(); j++) {
                        ((TagView) getChildAt(j)).setChecked(selectedList.contains(j));
                    }
                    // Runs after the selection is updated, so getSelectedList already reflects
                    // this tap.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(frame);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            // Refreshing only when the value changes avoids redundant drawable-state updates.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Reserves one extra slot in the state array so state_checked can be merged into it.
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE_SET);
            }
            return state;
        }
    }
}
