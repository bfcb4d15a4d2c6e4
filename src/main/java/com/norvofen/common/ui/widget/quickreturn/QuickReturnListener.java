/*
 * Callback through which ListViewQuickReturnHinter reports whether the quick-return view should be
 * visible.
 */
package com.norvofen.common.ui.widget.quickreturn;

public interface QuickReturnListener {
    void onQuickReturnVisibilityChangeHint(boolean shouldBeVisible);
}
