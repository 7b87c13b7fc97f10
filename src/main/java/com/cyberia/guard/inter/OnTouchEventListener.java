/*
 * Callbacks for up, down and plain slide gestures at a list position.
 */
package com.cyberia.guard.inter;

public interface OnTouchEventListener {

    abstract void onSlideUp(int tag, int position);

    abstract void onSlideDown(int tag, int position);

    abstract void onSlide(int position);

}
