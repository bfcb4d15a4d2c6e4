/*
 * Base fragment that joins a key-value data load with an optional banner ad. Subclasses name one
 * key through getKey; getKeys wraps it in a one-element array and getValueClassTypes asks for
 * String for every key, so OnKeyValueDataLoaded can hand the matching value to onValueLoaded as
 * text. The refresh paths (onRefresh, syncData, refreshDataIfRequired) all end in autoSync, and
 * only while the fragment is added. The ad manager is built in onViewCreated, and the pause,
 * resume and destroy callbacks forward to it only once it exists.
 */
package com.sellavel.election.nepalelection2074.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.ad.BannerAdManager;
import com.norvofen.common.ui.fragment.KeyValueSupportFragment;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;

public abstract class ElectionAdBaseFragment extends KeyValueSupportFragment {
    private RelativeLayout mAdContainer;
    private BannerAdManager mAdManager;

    @Override
    protected String getKVServerUrl() {
        return ElectionDetails.getKVUrl();
    }

    protected String getKey() {
        return "";
    }

    @Override
    public String[] getKeys() {
        return new String[]{getKey()};
    }

    @Override
    public Class[] getValueClassTypes() {
        Class[] types = new Class[getKeys().length];

        for (int index = 0; index < getKeys().length; index++) {
            types[index] = String.class;
        }

        return types;

    }

    @Override
    public boolean isReadyForPull() {
        return false;
    }

    @Override
    public void onRefresh() {
        syncData();

        showRefreshing();
    }

    protected void onValueLoaded(String value) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdContainer = view.findViewById(R.id.ad_container);

        AdConfig adConfig = getAdConfig();

        // The ad is set up only when the layout has an ad container and getAdConfig returns
        // non-null; otherwise mAdManager stays null, which the lifecycle methods below check.
        if (mAdContainer != null && adConfig != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            mAdManager = new BannerAdManager(mAdContainer);
            mAdManager.showBannerAds(adConfig);
        }

    }

    public void refreshDataIfRequired() {
        refreshDataIfRequired(5);
    }

    public void refreshDataIfRequired(int minutes) {
        // The isAdded check skips the sync while the fragment is not attached to an activity.
        if (isAdded()) {
            autoSync();
        }
    }

    protected void syncData() {
        if (isAdded()) {
            autoSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAdManager != null) {
            mAdManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdManager != null) {
            mAdManager.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAdManager != null) {
            mAdManager.onDestroy();
        }
    }

    public void showAd() {
        mAdContainer.setVisibility(View.VISIBLE);
    }

    public void hideAd() {
        mAdContainer.setVisibility(View.GONE);
    }

    public abstract String getFragmentTrackingName();

    //TODO return your fragment's AdConfig
    public AdConfig getAdConfig() {
        return null;
    }

    @Override
    public void OnKeyValueDataLoaded(String key, Object value) {
        // Values for other keys are ignored; String.valueOf turns a null value into the text
        // "null" instead of throwing.
        if (key.equals(getKey())) {
            onValueLoaded(String.valueOf(value));
        }
    }
}
