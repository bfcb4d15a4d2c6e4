package com.norvofen.common.ui.fragment;

import androidx.fragment.app.Fragment;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.toolbar.HPToolbar;
import com.norvofen.common.util.Navigator;
import com.norvofen.common.util.NetUtil;

/**
 * A base fragment providing common methods used by Hamro News fragments.
 * Extend this instead of extending {@link Fragment} directly.
 */
public class HNewsFragment extends Fragment {
    /**
     * Both helpers cast the host, so the hosting activity must be an HPBaseActivity or a
     * ClassCastException is thrown.
     */
    public HPToolbar getToolbar() {
        return ((HPBaseActivity) getActivity()).getAppBar();
    }

    protected boolean isOnline() {
        return NetUtil.isOnline(getActivity());
    }

    public Navigator navigate() {
        return ((HPBaseActivity) getActivity()).navigate();
    }

    /**
     * Does nothing here; subclasses that can scroll override it.
     */
    public void scrollToTopWithOffset(int offset) {}

    /**
     * A helper method to determine whether this fragment should be scrolled to top.
     * @return true if fragment should be scrolled to top, false otherwise. This base implementation always
     * returns true.
     */
    public boolean shouldBeScrolledToTop() {
        return true;
    }

}
