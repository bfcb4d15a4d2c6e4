package com.norvofen.common.ui.widget;

/**
 * Tells a {@link DelegatedSwipeRefreshLayout} whether its content is in a state where a pull
 * should start a refresh.
 */
public interface ViewDelegate {
    /**
     * Returns true when a pull-down gesture should start a refresh rather than scroll the content.
     */
    boolean isReadyForPull();
}
