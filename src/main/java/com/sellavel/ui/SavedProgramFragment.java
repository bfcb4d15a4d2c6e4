/*
 * Lists downloaded radio programs by reusing RadioProgramFragment. newInstance passes the SAVED
 * media id as the "mediaId" argument, and the parent class does the loading and display. The
 * subclass sets the activity title and gives a localized empty-state message with no action label.
 * It reloads the list on every DownloadStatusUpdate posted on the Otto bus.
 */
package com.sellavel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvofen.common.util.LanguageUtility;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.media.DownloadStatusUpdate;
import com.sellavel.media.UjyaaloRadioContentProvider;

public class SavedProgramFragment extends RadioProgramFragment {

    public static RadioProgramFragment newInstance() {
        SavedProgramFragment fragment = new SavedProgramFragment();
        Bundle args = new Bundle();
        args.putString("mediaId", UjyaaloRadioContentProvider.SAVED);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Downloaded Program");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getEmptyStateText() {
        return LanguageUtility.getLocalizedString(getActivity(), R.string.default_empty_msg_savedPrograms);
    }

    @Override
    protected String getEmptyStateActionLable() {
        // Returns null, so no action label is supplied for the empty state.
        return null;
    }

    @Subscribe
    public void downloadServiceStatusPosted(DownloadStatusUpdate status) {
        // The match ignores case, so "deleted" also raises the toast; a null status would throw
        // here before any refresh.
        if (status.getStatus().equalsIgnoreCase("Deleted")) {
            Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_LONG).show();
        }
        // The refresh runs for every status update, not only deletions, so finished downloads also
        // appear in the list.
        startRefreshing();
        onRefresh();
    }
}
