package com.norrito.auto.logging;

/** Told by the web view when a new page is visited. */
public interface WebActionListener {
    void hideActionUI();
}
