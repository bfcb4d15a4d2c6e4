/*
 * Base fragment that loads a set of key-value entries from local storage, keeps them in sync with
 * a remote server, and switches the screen between content, a loading indicator, an empty-state
 * panel and a swipe-to-refresh spinner. Subclasses supply the keys and value classes; the last key
 * drives the empty and loading state. While the fragment is resumed, an event-bus listener
 * receives load results and sync start, success and error events and routes them to the handlers
 * here. onActivityCreated must run before the views can be toggled, because it looks up the empty,
 * loading and refresh views from the fragment's root view.
 */
package com.norvofen.common.ui.fragment;

import static com.norvofen.common.util.LogUtils.LOGD;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.norvofen.common.R;
import com.norvofen.common.model.Pair;
import com.norvofen.common.sync.KeyValueMultiLoader;
import com.norvofen.common.sync.KeyValueSupportCallback;
import com.norvofen.common.sync.KeyValueSyncTracker;
import com.norvofen.common.sync.KeyValueUtil;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent;
import com.norvofen.common.sync.event.KeyValueSyncStartEvent;
import com.norvofen.common.ui.widget.DelegatedSwipeRefreshLayout;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.NetUtil;
import com.norvofen.common.util.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyValueSupportFragment extends Fragment implements
        KeyValueSupportCallback, SwipeRefreshLayout.OnRefreshListener, ViewDelegate {

    private static final String TAG = LogUtils.makeLogTag(KeyValueSupportFragment.class);
    private DelegatedSwipeRefreshLayout mRefreshLayout;
    private View mEmptyStateView;
    private TextView mEmptyStateTextView;
    private ImageView mEmptyStateImageView;
    private Button mEmptyStateButton;
    private View mLoadingView;
    /**
     * Loader currently fetching values; a new load cancels the previous one before replacing it.
     */
    private KeyValueMultiLoader mTask;
    private int mRefreshViewOffset;
    /**
     * Bus subscriber created afresh in each onResume and unregistered in onPause, so events only
     * arrive while the fragment is resumed.
     */
    protected Object mBusEventListener;
    /**
     * True once a load result matching kvRequestId has been handled; onResume reloads while this
     * is false.
     */
    protected boolean kvDataFetched = false;
    /**
     * Set when the primary key loaded with no value, cleared when it loads with one; decides
     * whether sync changes toggle the empty panel or only the refresh spinner.
     */
    private boolean mIsInEmptyState = false;
    /**
     * Id of the latest load; results carrying any other id are ignored.
     */
    private String kvRequestId;
    
    /**
     * Same as autoSyncIfRequired except that it passes an extra true flag to the tracker; does
     * nothing when no key is remotely syncable.
     */
    protected void autoSync() {
        String[] keysToSync = getSyncableKeys();
        if (keysToSync != null) {
            KeyValueSyncTracker.getInstance().autoSyncKeys(getActivity(), keysToSync, getKVServerUrl(), true);
        }
    }

    protected void autoSyncIfRequired() {
        String[] keysToSync = getSyncableKeys();
        if (keysToSync != null) {
            KeyValueSyncTracker.getInstance().autoSyncKeys(getActivity(), keysToSync, getKVServerUrl());
        }

    }

    /**
     * Defaults to the subclass's canonical name, so every instance of the same subclass shares one
     * request id.
     */
    protected String generateRequestId() {
        return KeyValueSupportFragment.this.getClass().getCanonicalName();
    }

    protected String getEmptyStateActionLable() {
        return LanguageUtility.getLocalizedString(getActivity(), R.string.default_empty_btn_label);
    }

    protected int getEmptyStateImageRes() {
        return R.drawable.cloud_warning;
    }

    /**
     * Chooses the no-connection message while offline and the generic empty message otherwise; a
     * subclass returning null hides the text line.
     */
    protected String getEmptyStateText() {
        String message = null;
        if (!NetUtil.isOnline(getActivity())) {
            message = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_no_connection);
        } else {
            message = LanguageUtility.getLocalizedString(getActivity(), R.string.default_empty_msg);
        }
        return message;
    }

    protected String getKVServerUrl() {
        return AppConfig.getKeyValueFetchUrl();
    }

    // The last key is treated as the primary data key.
    @Override
    public String getPrimaryDataKey() {
        // For keys {"A", "B"} this returns "B"; with no keys it returns "", which matches no real
        // key.
        if (getKeys().length > 0) {
            return getKeys()[getKeys().length - 1];
        } else {
            return "";
        }
    }

    protected int getRefreshViewOffset() {
        // Pixel offset for the refresh spinner: the action bar height plus 8dp converted to
        // pixels, so the spinner appears just below the bar.
        return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + UIUtils.convertDpToPixel(8, getActivity());
    }

    /**
     * Filters getKeys through isKeyRemoteSyncable, e.g. {"LOCAL_x", "feed"} gives {"feed"}. It
     * returns null instead of an empty array when nothing qualifies, and callers test for null.
     */
    protected String[] getSyncableKeys() {
        List<String> keysToSync = new ArrayList<String>();
        for (String key : getKeys()) {
            if (isKeyRemoteSyncable(key)) {
                keysToSync.add(key);
            }
        }
        if (keysToSync.size() > 0) {
            return keysToSync.toArray(new String[keysToSync.size()]);
        }

        return null;
    }

    /**
     * True as soon as any one key is flagged as recently updated by the tracker.
     */
    protected boolean hasKeyUpdatedRecently(String[] keys) {
        KeyValueSyncTracker kvsyncTracker = KeyValueSyncTracker.getInstance();
        for (String key : keys) {
            if (kvsyncTracker.isKeyRecentlyUpdated(key)) {
                return true;
            }
        }
        return false;

    }

    protected void hideEmptyView() {
        LOGD("KV", "Hide empty view");
        if (mEmptyStateView != null) {
            mEmptyStateView.setVisibility(View.GONE);
        }
    }

    protected void hideRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    // Keys prefixed with "LOCAL_" are never synced with the server.
    @Override
    public boolean isKeyRemoteSyncable(String key) {
        // A null key is treated as not syncable.
        if (key == null) {
            return false;
        }
        return !key.startsWith("LOCAL_");
    }

    @Override
    public boolean isReadyForPull() {
        return true;
    }

    /**
     * Only the primary key affects the screen: if its sync is running the loading view replaces
     * the empty panel, otherwise the empty panel is shown. In both cases the fragment is marked as
     * empty.
     */
    private void handleForEmptyState(String key) {
        KeyValueSyncTracker kvSyncTracker = KeyValueSyncTracker.getInstance();
        if (key.equals(this.getPrimaryDataKey())) {
            LOGD("KeyValueFragment", " Key = " + key + " is Key Being Synced " + kvSyncTracker.isKeyBeingSync(key));
            if (kvSyncTracker.isKeyBeingSync(key)) {
                this.hideEmptyView();
                this.showProgressBar();
            } else {
                this.hideProgressBar();
                LOGD("KeyValue", "showEmptyView: Called 2" + getPrimaryDataKey());
                this.showEmptyView();
            }
            mIsInEmptyState = true;
        }
    }

    private void hideProgressBar() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored once the fragment is detached, since reloading needs the activity.
     */
    private void onEmptyButtonRetry(View view) {
        if (isAdded()) {
            this.hideEmptyView();
            this.showProgressBar();
            this.reloadRemoteData();
        }
    }

    /**
     * Any of these views may be absent from a subclass layout; each later use checks for null, and
     * the retry button is only wired when it exists.
     */
    private void setUpEmptyAndLoadingView() {
        LOGD("KV", "Setting up empty View");
        View rootView = getView();
        if (rootView != null) {
            mEmptyStateView = rootView.findViewById(R.id.emptyStateView);
            mEmptyStateTextView = rootView.findViewById(R.id.emptyStateText);
            mEmptyStateImageView = rootView.findViewById(R.id.emptyStateImage);
            mEmptyStateButton = rootView.findViewById(R.id.emptyStateButton);
            mLoadingView = rootView.findViewById(R.id.loading);

            if (mEmptyStateButton != null) {
                mEmptyStateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEmptyButtonRetry(view);
                    }
                });
            }
        }
    }

    private void showProgressBar() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnEmptyData(String key) {
        LOGD("video", key + " empty loaded");
    }

    /**
     * Starts a fresh asynchronous load of all keys. Keys and value classes are matched by index,
     * so their lengths must be equal. The recently-updated flags are cleared before execution so
     * that onResume and onSyncCompleted do not trigger the same load again.
     */
    protected void loadKVData() {
        LogUtils.LOGD(TAG, "ON loadKVData ");
        hideProgressBar();
        if (mTask != null) {
            mTask.cancel(true);
        }
        String[] keys = getKeys();
        Class[] classes = getValueClassTypes();
        if (keys.length != classes.length) {
            throw new IllegalArgumentException("Length of Keys and Class Type must be same");
        }
        // A new request id is taken and kvDataFetched is reset before the loader starts, so a late
        // result from a cancelled load cannot mark this one as done.
        kvRequestId = generateRequestId();
        kvDataFetched = false;
        mTask = new KeyValueMultiLoader(getActivity().getApplicationContext(), classes, kvRequestId);
        removeKeysFromUpdatedRecently(getKeys());
        mTask.execute(keys);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is reset here because the fragment instance can be reused with a new view.
        kvDataFetched = false;
        mIsInEmptyState = false;
        kvRequestId = null;
        autoSyncIfRequired();
        setUpEmptyAndLoadingView();
        setupRefreshLayout();
    }

    /**
     * Each pair holds a key and its loaded value. A null value means the key is empty and goes
     * through the empty-state path; otherwise the value is passed to OnKeyValueDataLoaded. Only
     * the primary key changes the empty and loading views.
     */
    public void onKeyValueDataFetched(KeyValueDBLoadEvent event) {
        LOGD(TAG, "ON KEY VALUE DATA FETCHED ");

        if (!event.getRequestId().equals(kvRequestId)) {
            return;
        }
        for (Pair<String, Object> pair : event.getData()) {
            LOGD("KeyValueSupport", " Keys = " + this.getKeys()[0] + " " + pair.getFirst() + " " + pair.getSecond() + " " + this.getPrimaryDataKey());
            if (pair.getSecond() == null) {
                handleForEmptyState(pair.getFirst());
                OnEmptyData(pair.getFirst());
            } else {
                if (pair.getFirst().equals(getPrimaryDataKey())) {
                    hideEmptyView();
                    hideProgressBar();
                    mIsInEmptyState = false;
                }
                OnKeyValueDataLoaded(pair.getFirst(), pair.getSecond());
            }

        }
        // Set after every pair is handled, even if all values were null, so onResume will not
        // reload unless a key is updated again.
        kvDataFetched = true;
    }

    /**
     * Only user-initiated syncs show a message. Code 100 selects the no-connection text; codes of
     * 500 and above get the server-error text and codes below 500 the client-error text, each
     * followed by the localized code, e.g. 503 gives the server-error text plus "503".
     */
    public void onKeyValueSyncCompletedWithError(com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent event) {
        if (event.isUserInitiated()) {
            String message;
            if (event.getErrorCode() == 100) {
                message = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_no_connection);
            } else if (event.getErrorCode() >= 500) {
                message = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_server_error) + " " + LanguageUtility.getLocalizedNumber(getActivity(), event.getErrorCode());
            } else {
                message = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_client_error) + " " + LanguageUtility.getLocalizedNumber(getActivity(), event.getErrorCode());
            }
            Snackbar snackBar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
            snackBar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGD(TAG, "Doing something");
                    // Retry asks for a remote reload directly while empty, or goes through
                    // onRefresh so the spinner is shown when content is visible.
                    if (mIsInEmptyState) {
                        reloadRemoteData();
                    } else {
                        onRefresh();
                    }
                }
            });
            snackBar.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(mBusEventListener);
    }

    @Override
    public void onRefresh() {
        // The spinner is shown only if a sync request was actually made; with no syncable keys it
        // is hidden at once.
        if (reloadRemoteData()) {
            showRefreshing();
        } else {
            hideRefreshing();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync start and success events only matter when they include this fragment's primary key.
        // The error handler, however, runs for every error event so that a message can still be
        // shown.
        mBusEventListener = new Object() {
            @Subscribe
            public void onKeyValueDataFetched(KeyValueDBLoadEvent event) {
                KeyValueSupportFragment.this.onKeyValueDataFetched(event);
            }

            @Subscribe
            public void onSyncStarted(KeyValueSyncStartEvent event) {
                if (getKeys().length > 0 && event.getKeys().contains(getPrimaryDataKey())) {
                    onSyncStateChange();
                }
            }

            @Subscribe
            public void onSyncSuccess(KeyValueSyncCompleteEvent event) {
                if (getKeys().length > 0 && event.getKeys().contains(getPrimaryDataKey())) {
                    onSyncCompleted(event);
                }
            }

            @Subscribe
            public void onSyncWithError(com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent event) {
                onKeyValueSyncCompletedWithError(event);
                if (getKeys().length > 0 && event.getKeys().contains(getPrimaryDataKey())) {
                    onSyncStateChange();
                }
            }
        };
        BusProvider.getUIBusInstance().register(mBusEventListener);
        // Reloads on first resume and whenever a sync updated any of the keys while the fragment
        // was paused.
        if (!kvDataFetched || hasKeyUpdatedRecently(getKeys())) {
            loadKVData();
        }
    }

    /**
     * Reloads only if this sync updated one of the keys. The spinner, empty panel and loading view
     * are cleared only when the event covers the primary key.
     */
    protected void onSyncCompleted(KeyValueSyncCompleteEvent e) {
        if (hasKeyUpdatedRecently(getKeys())) {
            loadKVData();
        }
        if (e.getKeys().contains(getPrimaryDataKey())) {
            hideRefreshing();
            hideEmptyView();
            hideProgressBar();
        }
    }

    /**
     * In the empty state the loading view and empty panel follow the primary key's sync status.
     * Otherwise a running sync keeps the spinner, showing it only once data exists, and returns
     * early so the spinner is not hidden. All other paths end by hiding the spinner.
     */
    protected void onSyncStateChange() {
        LOGD("KeyValue", "Sync Completed");
        if (mIsInEmptyState) {
            KeyValueSyncTracker kvSyncTracker = KeyValueSyncTracker.getInstance();
            if (kvSyncTracker.isKeyBeingSync(getPrimaryDataKey())) {
                this.hideEmptyView();
                this.showProgressBar();
            } else {
                this.hideProgressBar();
                LOGD("KeyValue", "showEmptyView: Called 1" + getPrimaryDataKey());
                this.showEmptyView();
            }
        } else {
            if (KeyValueSyncTracker.getInstance().isKeyBeingSync(getPrimaryDataKey())) {
                if (kvDataFetched) {
                    showRefreshing();
                }
                return;
            }
        }
        hideRefreshing();
    }

    /**
     * Returns true only when a sync request was sent, which requires at least one remotely
     * syncable key.
     */
    protected boolean reloadRemoteData() {
        String[] keysToReload = getSyncableKeys();
        if (keysToReload != null) {
            KeyValueUtil.requestKeyUpdate(getActivity(), keysToReload, true);
            return true;
        }
        return false;

    }

    protected void removeKeysFromUpdatedRecently(String[] keys) {
        KeyValueSyncTracker kvSyncTracker = KeyValueSyncTracker.getInstance();
        for (String key : keys) {
            kvSyncTracker.removeKeyFromRecentlyUpdated(key);
        }
    }

    /**
     * Registers this fragment both as the refresh listener and as the layout's view delegate, then
     * moves the spinner down by the offset from getRefreshViewOffset.
     */
    protected void setupRefreshLayout() {
        View rootView = getView();
        if (rootView != null) {
            mRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            if (mRefreshLayout != null) {
                mRefreshLayout.setColorSchemeResources(R.color.theme_accent_1, R.color.theme_accent_2
                );
                mRefreshLayout.setOnRefreshListener(this);
                mRefreshLayout.setViewDelegate(this);
                mRefreshViewOffset = getRefreshViewOffset();
                mRefreshLayout.setProgressViewOffset(false, 0, mRefreshViewOffset);

            }
        }
    }

    /**
     * Each part of the panel is driven by an overridable getter. A null message hides the text; an
     * image resource of zero or less hides the image. A null button label makes the button
     * INVISIBLE, so it still takes up its space.
     */
    protected void showEmptyView() {
        if (mEmptyStateView != null) {
            LOGD("KeyValueFragment", "Showing empty view =" + mEmptyStateView.getTop() + " " + mEmptyStateView.getWidth());
            mEmptyStateView.setVisibility(View.VISIBLE);
            String message = getEmptyStateText();
            if (message != null) {
                mEmptyStateTextView.setText(message);
                mEmptyStateTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyStateTextView.setVisibility(View.GONE);
            }

            int imgRes = getEmptyStateImageRes();
            if (imgRes > 0) {
                mEmptyStateImageView.setImageResource(imgRes);
                mEmptyStateImageView.setVisibility(View.VISIBLE);
            } else {
                mEmptyStateImageView.setVisibility(View.GONE);
            }

            String text = getEmptyStateActionLable();
            if (text != null) {
                mEmptyStateButton.setText(text);
                mEmptyStateButton.setVisibility(View.VISIBLE);
            } else {
                mEmptyStateButton.setVisibility(View.INVISIBLE);
            }

        }
    }

    protected void showRefreshing() {
        if (mRefreshLayout == null) {
            return;
        }
        // setRefreshing is deferred to the next animation frame, and it is skipped if the layout
        // has been disabled by then.
        ViewCompat.postOnAnimation(mRefreshLayout, new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout.isEnabled()) {
                    mRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

}
