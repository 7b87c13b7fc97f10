package com.cyberia.guard.widget.flashview.listener;

/** Receives the index of the tapped carousel page. */
public interface FlashViewListener {
    void onClick(int position);
}
