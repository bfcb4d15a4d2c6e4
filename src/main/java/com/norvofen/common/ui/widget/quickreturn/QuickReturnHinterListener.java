/*
 * Callback that receives a hint on whether a quick-return view should be shown.
 */
package com.norvofen.common.ui.widget.quickreturn;

public interface QuickReturnHinterListener {
    void onQuickReturnVisibilityChangeHint(boolean shouldBeVisible);
}
