/*
 * Shows an HTML content screen loaded under the key "ujyaalo_sms", inside the radio-programs
 * layout, and marks the SMS entry as the current drawer item. The viewer fragment is added only on
 * first creation. Quick-return hints from scrolling content show or hide the app bar.
 */
package com.sellavel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.R;

public class SMSActivity extends HPBaseActivity implements QuickReturnListener {

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_SMS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);

        HtmlContentViewerFragment htmlViewer = new HtmlContentViewerFragment();
        htmlViewer.setKey("ujyaalo_sms");

        // The fragment manager restores its fragments after recreation, so adding again on a
        // non-null state would stack a second viewer in main_content.
        if (null == savedInstanceState) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_content, htmlViewer);
            transaction.commit();
        }
        // Passing zero for both animations switches off the enter and exit transition for this
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        if (visible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }
}
