/*
 * Lists the children of one media-browser node in a RecyclerView. The podcast node gets a
 * two-column grid and every other node a single-column list. onCreateView reads the node id,
 * builds the views and asks the application's content provider to refresh that node if required.
 * When the base class reports the browser connected, the fragment subscribes, and the subscription
 * callback fills the adapter, hides the loading indicator and switches between the list and an
 * empty-state view. Swipe, the menu item, the empty-state button and the snackbar retry all end in
 * onRefresh, which asks the provider to reload. Load errors arrive on a UI event bus that is
 * registered only between onStart and onStop.
 */
package com.sellavel.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.norvofen.common.ui.widget.DelegatedSwipeRefreshLayout;
import com.norvofen.common.ui.widget.ItemDecoratorGrid;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.ui.widget.quickreturn.RecyclerViewQuickReturnHinter;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.NetUtil;
import com.norvofen.mediaplayer.model.MediaContentProviderFactory;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.sellavel.R;
import com.sellavel.media.DownloadMediaDAO;
import com.sellavel.media.DownloadService;
import com.sellavel.media.RadioDataLoadErrorEvent;
import com.sellavel.media.UjyaaloRadioContentProvider;

import java.util.List;

/**
 * Implements ViewDelegate so the delegated swipe layout can ask this fragment, through
 * isReadyForPull, whether a pull may start a refresh.
 */
public class RadioProgramFragment extends PlaybackControlSupportFragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate {

    public static String TAG = "RadioProgramFragment";
    /**
     * Id of the browsed node. It comes from the "mediaId" argument, from setMediaId, or from the
     * browser root if still null on connect. It also selects grid mode and the delete behaviour of
     * rows.
     */
    private String mMediaId;
    MediaItemsAdapter mBrowserAdapter;
    private DelegatedSwipeRefreshLayout refreshLayout;
    private RecyclerView mRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mLoadingView;
    /**
     * The hosting activity, cast in onAttach. The same instance is passed to the adapter and to
     * the quick-return hinter.
     */
    private QuickReturnListener listener;
    private RecyclerViewQuickReturnHinter quickReturnHinter;
    /**
     * Lets the entry animation run once per fragment object. Because the instance is retained, it
     * stays false across configuration changes.
     */
    private boolean isFirstTime = true;
    private int refreshViewOffset;
    /**
     * Reset to false in onCreateView and set true on each children load. The delayed progress
     * runnable checks it, so a load that finishes within 1000 ms never shows the spinner.
     */
    private boolean isDataLoadedFromMediaBrowser;
    private TextView mEmptyStateTextView;
    private ImageView mEmptyStateImageView;
    private Button mEmptyStateButton;
    private View mEmptyStateView;
    /**
     * Must be settled in onCreateView before setupRecycleView, because the layout manager, item
     * decoration and row layout all read it.
     */
    private boolean useGridLayout = false;


    /**
     * Receives children for the subscribed node from the media browser; it is the only place list
     * data enters the adapter.
     */
    private MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            //update ui
            mBrowserAdapter.setItems(children);
            // setItems only swaps the reference, so this full rebind is what makes the new list
            // appear.
            mBrowserAdapter.notifyDataSetChanged();
            isDataLoadedFromMediaBrowser = true;
            // Also stops the swipe spinner, which is how a manual refresh ends once its reload
            // delivers children.
            hideProgressBar();
            // An empty result shows the empty state with its retry button; a non-empty one hides
            // it and runs the entry animation, which only acts the first time.
            if (children.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
                animateRecycleView();
            }
        }

        @Override
        public void onError(String id) {
            showError(getString(R.string.error_loading_media));
            // Hiding the progress here stops the loading view and the swipe spinner from staying
            // on after a failed load.
            hideProgressBar();
        }
    };

    @Override
    public boolean isReadyForPull() {
        // Direction -1 checks upward scrolling, so a pull starts a refresh only when the list is
        // already at its top.
        return !ViewCompat.canScrollVertically(mRecycleView, -1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement QuickReturnListener, otherwise this cast throws
        // ClassCastException.
        listener = (QuickReturnListener) getActivity();
        quickReturnHinter = createQuickReturnHinter(listener);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empty and loading views are looked up here rather than in onCreateView because they are
        // found through getView(), which returns the root view only after onCreateView has
        // returned.
        setUpEmptyAndLoadingView();
    }

    /**
     * Stores the id under "mediaId", the same key onCreateView reads back from the arguments.
     */
    public static RadioProgramFragment newInstance(String parentId) {

        Bundle bundle = new Bundle();
        bundle.putString("mediaId", parentId);
        RadioProgramFragment fragment = new RadioProgramFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Writes both the field and the arguments, so a later onCreateView, which rereads the
     * arguments, sees the same id. A bundle is created when none was set.
     */
    public void setMediaId(String mediaId) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putString("mediaId", mediaId);
        this.mMediaId = mediaId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Shows the spinner first, then starts the reload; hideProgressBar turns the spinner
            // off when the subscription callback next fires.
            startRefreshing();
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object across configuration changes, so fields such as mMediaId and
        // isFirstTime survive a rotation.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_radioprograms, container, false);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mRecycleView = rootView.findViewById(R.id.recyclerview);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mMediaId = arguments.getString("mediaId");
        }
        // Grid mode is chosen only for the podcast node id.
        if (UjyaaloRadioContentProvider.PODCAST.equals(mMediaId)) {
            this.useGridLayout = true;
        }

        setupRefreshLayout();
        setupRecycleView();
        // Cleared before the delayed progress check is scheduled, so that check reflects only
        // loads that finish after this point.
        isDataLoadedFromMediaBrowser = false;
        showProgressBarWithDelay();
        // After the controller UI is set up, the provider is asked to refresh this node's children
        // if required. Any result reaches the fragment through the subscription callback.
        setupControllerUI(rootView);
        ((MediaContentProviderFactory) getActivity().getApplication()).getMediaContentProvider()
                .refreshChildrenIfRequired(mMediaId);

        setHasOptionsMenu(true);

        return rootView;
    }


    protected void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.theme_accent_1, R.color.theme_accent_2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setViewDelegate(this);
        // Moves the swipe spinner down by feed_refresh_top_padding so it is not drawn at the very
        // top edge.
        refreshViewOffset = getResources().getDimensionPixelSize(R.dimen.feed_refresh_top_padding);
        refreshLayout.setProgressViewOffset(false, 0, refreshViewOffset);
        int actionbarSize = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int padding = getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        // Top padding is action bar height plus grid padding; for example, with a 56 px bar and 8
        // px padding the first row starts 64 px down. The bottom value here is replaced whenever
        // the media controller is shown or hidden.
        mRecycleView.setPadding(0, actionbarSize + padding,0, getResources().getDimensionPixelSize(R.dimen.keyline_1_minus_8dp));
    }

    private void setUpEmptyAndLoadingView() {
        LogUtils.LOGD("KV", "Setting up empty View");
        android.view.View view = getView();
        // Without a root view there is nothing to look up, and every empty-state method then
        // returns early on its null container.
        if (null == view)
            return;
        mEmptyStateView = view.findViewById(R.id.emptyStateView);
        mEmptyStateTextView = view.findViewById(R.id.emptyStateText);
        mEmptyStateImageView = view.findViewById(R.id.emptyStateImage);
        mEmptyStateButton = view.findViewById(R.id.emptyStateButton);
        mLoadingView = view.findViewById(R.id.loading);

        // The layout may omit the button, so the retry listener is attached only when it exists.
        if (mEmptyStateButton != null) {
            mEmptyStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmptyButtonRetry(view);
                }
            });
        }
    }


    private void onEmptyButtonRetry(View view) {
        // onRefresh goes through getActivity(), which returns null once the fragment is detached,
        // so a late click is ignored.
        if (!isAdded())
            return;// do nothing if fragment is not attached
        hideEmptyView();
        showProgressBar();
        onRefresh();
    }

    /**
     * Overridable hook; showEmptyView hides the image when this returns 0 or less.
     */
    protected int getEmptyStateImageRes() {
        return R.drawable.cloud_warning;
    }

    /**
     * Overridable hook; a null label makes showEmptyView hide the button with INVISIBLE, which
     * keeps its space in the layout.
     */
    protected String getEmptyStateActionLable() {
        return LanguageUtility.getLocalizedString(getActivity(),
                R.string.default_empty_btn_label);
    }

    protected void showEmptyView() {
        // Once the container exists, the text, image and button views are used without null
        // checks, so the layout must contain all three.
        if (mEmptyStateView == null)
            return;
        LogUtils.LOGD("KeyValueFragment", "Showing empty view =" + mEmptyStateView.getTop() + " " + mEmptyStateView.getWidth());
        mEmptyStateView.setVisibility(View.VISIBLE);
        String emptyStateTextMsg = getEmptyStateText();
        if (emptyStateTextMsg != null) {
            mEmptyStateTextView.setText(emptyStateTextMsg);
            mEmptyStateTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateTextView.setVisibility(View.GONE);
        }
        int emptyStateImageRes = getEmptyStateImageRes();
        if (emptyStateImageRes > 0) {
            mEmptyStateImageView.setImageResource(emptyStateImageRes);
            mEmptyStateImageView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateImageView.setVisibility(View.GONE);
        }

        String btnLabel = getEmptyStateActionLable();
        if (btnLabel != null) {
            mEmptyStateButton.setText(btnLabel);
            mEmptyStateButton.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateButton.setVisibility(View.INVISIBLE);
        }

    }

    protected String getEmptyStateText() {
        // Picks the generic empty message when online and the no-connection message when offline,
        // both localized.
        return NetUtil.isOnline(getActivity()) ? LanguageUtility.getLocalizedString(getActivity(), R.string.default_empty_msg) : LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_no_connection);
    }

    protected void hideEmptyView() {
        LogUtils.LOGD("KV", "Hide empty view");
        if (mEmptyStateView == null)
            return;
        mEmptyStateView.setVisibility(View.GONE);
    }


    @Override
    protected void onMediaControllerShown() {
        int actionbarSize = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int padding = getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        // With the controller visible the bottom padding grows by keyline_2, so the last row can
        // scroll clear of the controls. The top padding stays the same as in setupRefreshLayout.
        mRecycleView.setPadding(0,actionbarSize + padding, 0,
                getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding) + getResources().getDimensionPixelSize(R.dimen.keyline_2));
    }

    @Override
    protected void onMediaControllerHidden() {
        int actionbarSize = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int padding = getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        // When the controller is hidden the bottom padding drops back to the grid padding alone.
        mRecycleView.setPadding(0, actionbarSize + padding, 0, getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding));
    }



    /**
     * Only asks the provider to reload. New children arrive through the subscription callback,
     * which also stops the spinner. The fragment must be attached because this uses getActivity().
     */
    @Override
    public void onRefresh() {
        ((MediaContentProviderFactory) getActivity().getApplication()).getMediaContentProvider()
                .reloadChildren(mMediaId);

    }

    protected void startRefreshing() {
        // The spinner is switched on at the next animation frame rather than immediately. It is
        // switched off by stopRefreshing from hideProgressBar.
        ViewCompat.postOnAnimation(refreshLayout, new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }


    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private RecyclerViewQuickReturnHinter createQuickReturnHinter(QuickReturnListener listener) {
        int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // Half of the system touch slop, with integer division; for example, a slop of 16 px gives
        // 8 px and 15 px gives 7 px.
        int overrideTouchSlop = touchSlop / 2;
        return new RecyclerViewQuickReturnHinter(touchSlop, overrideTouchSlop,
                listener);
    }

    @Override
    protected void onMediaBrowserConnected(MediaBrowserCompat mediaBrowser) {
        LogUtils.LOGV(TAG, "onConnected: session token " + mediaBrowser.getSessionToken());

        // If no id was given by arguments or setMediaId, the browser root is browsed instead.
        if (mMediaId == null) {
            mMediaId = mediaBrowser.getRoot();
        }
        mediaBrowser.subscribe(mMediaId, mSubscriptionCallback);
    }

    private void setupRecycleView() {
        // Layout manager, decoration and adapter are built from useGridLayout and from the
        // listener set in onAttach, so both must be in place before this runs.
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = createLayoutManager(getResources());
        mRecycleView.addItemDecoration(createItemDecoration(getResources()));
        mRecycleView.setLayoutManager(mLayoutManager);
        mBrowserAdapter = new MediaItemsAdapter(listener);
        mRecycleView.setAdapter(mBrowserAdapter);
        updateOnScrollListener();
    }

    private RecyclerView.ItemDecoration createItemDecoration(Resources res) {
        // List mode uses one span and no padding; grid mode uses two spans with podcast padding,
        // matching the span count in createLayoutManager.
        int spanCount = 1;
        int padding = 0;
        if (useGridLayout) {
            padding = res.getDimensionPixelSize(R.dimen.podcast_grid_padding);
            spanCount = 2;
        }
        return new ItemDecoratorGrid(padding, spanCount);
    }

    private RecyclerView.LayoutManager createLayoutManager(Resources res) {
        int spanCount = 1;
        if (useGridLayout) {
            spanCount = 2;
        }
        return new GridLayoutManager(getActivity(), spanCount);
    }


    /**
     * Forwards every scroll delta to the quick-return hinter, which reports to the activity
     * listener.
     */
    private void updateOnScrollListener() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                quickReturnHinter.onScrolled(recyclerView, dx, dy);
            }
        };

        mRecycleView.addOnScrollListener(scrollListener);
    }


    /**
     * Binds media items to rows. items stays null until the first load, and getItemCount returns 0
     * until then.
     */
    public class MediaItemsAdapter extends RecyclerView.Adapter<PodcastViewHolder> {

        List<MediaBrowserCompat.MediaItem> items;
        private final QuickReturnListener listener;


        public MediaItemsAdapter(QuickReturnListener listener) {
            this.listener = listener;
        }

        @Override
        public PodcastViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // The list-row layout carries the overflow menu and download icon that
            // onBindViewHolder uses only in list mode.
            int layout = R.layout.list_item_media_item;
            if (useGridLayout) {
                layout = R.layout.list_item_podcast;
            }
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            return new PodcastViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            if (items != null)
                return items.size();
            return 0;
        }

        /**
         * Keeps the caller's list as given; the caller must notify the adapter afterwards.
         */
        public void setItems(List<MediaBrowserCompat.MediaItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(PodcastViewHolder holder, int position) {


            // Captured as final so the click listeners below can use this row's item.
            final MediaBrowserCompat.MediaItem item = items.get(position);

            holder.title.setText(item.getDescription().getTitle());
            holder.subTitle.setText(item.getDescription().getSubtitle());

            // An empty subtitle is collapsed so it takes no space.
            if (TextUtils.isEmpty(item.getDescription().getSubtitle())) {
                holder.subTitle.setVisibility(View.GONE);
            } else {
                holder.subTitle.setVisibility(View.VISIBLE);
            }

            // Not every row layout has a duration view. When present, it shows the description
            // field and is collapsed when that field is empty.
            if (holder.duration != null) {
                if (!TextUtils.isEmpty(item.getDescription().getDescription())) {
                    holder.duration.setText(item.getDescription().getDescription());
                    holder.duration.setVisibility(View.VISIBLE);
                } else {
                    holder.duration.setVisibility(View.GONE);
                }

            }

            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMediaItem(item);
                }
            });


            if (holder.imageView != null) {
                Uri imageUrl = item.getDescription().getIconUri();
                if (imageUrl != null) {
                    // Requests a 150 by 150 version of the icon. Rows without an icon get their
                    // bitmap cleared and a plain background colour, so a recycled row never keeps
                    // another item's image.
                    String url = ImageURLGenerator.getImageURL(imageUrl.toString(), 150, 150);
                    Picasso.with(getActivity()).load(url).into(holder.imageView);
                } else {
                    holder.imageView.setImageBitmap(null);
                    holder.imageView.setBackgroundColor(Color.parseColor("#cccccc"));
                }

            }

            // Download, delete and open-saved actions exist only in list mode.
            if (!useGridLayout) {
                if (shouldShowDownloadOption(item)) {
                    holder.overflowMenu.setVisibility(View.VISIBLE);
                    bindDownloadIcon(holder.overflowMenu, holder.downloadIcon, item);
                } else {
                    holder.overflowMenu.setVisibility(View.GONE);
                }
            }
        }

        private boolean shouldShowDownloadOption(MediaBrowserCompat.MediaItem item) {
            // Items whose id contains either of these two program names never get the option.
            // Otherwise the option is hidden only when the description reads exactly "0:00"; for
            // example, "12:34" shows it.
            if (item.getMediaId().contains("Shruti Sambeg") || item.getMediaId().contains("Ajar Amar Geetharu")) {
                return false;
            }

            return !"0:00".equals(item.getDescription().getDescription());

        }

        /**
         * Sets the icon and click action for one of three states. On the saved node it becomes a
         * red delete with confirmation. If the item is already downloaded it becomes a green icon
         * that opens the saved list. Otherwise it is a dark grey icon that starts a download.
         */
        private void bindDownloadIcon(View overflowMenu, ImageView downloadIcon, final MediaBrowserCompat.MediaItem item) {
            View.OnClickListener listener = null;
            if (mMediaId.equals(UjyaaloRadioContentProvider.SAVED)) {
                tintDrawable(downloadIcon, R.drawable.delete_icon, Color.RED);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Are you sure you want to delete?");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Metadata is looked up again from the provider by media id at
                                // click time. Its track-source URL and the metadata are sent to
                                // DownloadService with action "delete".
                                MediaMetadataCompat meta = ((MediaContentProviderFactory) getActivity().getApplication())
                                        .getMediaContentProvider().getMusic(item.getMediaId());
                                String url = meta.getString(UjyaaloRadioContentProvider.CUSTOM_METADATA_TRACK_SOURCE);
                                Intent intent = new Intent(getActivity(), DownloadService.class);
                                intent.putExtra("url", url);
                                intent.putExtra("meta", meta);
                                intent.putExtra("action", "delete");
                                DownloadService.startServie(getContext(), intent);
                            }
                        });
                        builder.setNegativeButton(android.R.string.no,null);
                        builder.show();

                    }
                };
            } else if (DownloadMediaDAO.getInstance().ifDownloadedAlready(item.getMediaId())) {
                tintDrawable(downloadIcon, R.drawable.ic_file_download_white_24dp, Color.rgb(15, 115, 10));
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the program activity with "opts" set to "saved" so the user lands
                        // on the downloaded list.
                        Intent intent = new Intent(getActivity(), RadioProgramActivity.class);
                        intent.putExtra("opts", "saved");
                        getActivity().startActivity(intent);
                    }
                };
            } else {
                tintDrawable(downloadIcon, R.drawable.ic_file_download_white_24dp, Color.DKGRAY);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The download URL is read from the provider's metadata for this media id,
                        // and the row title is passed along with it.
                        MediaMetadataCompat meta = ((MediaContentProviderFactory) getActivity().getApplication())
                                .getMediaContentProvider().getMusic(item.getMediaId());
                        String url = meta.getString(UjyaaloRadioContentProvider.CUSTOM_METADATA_TRACK_SOURCE);
                        String title = (String) item.getDescription().getTitle();
                        DownloadService.initDownload(getActivity(), title, url, meta);
                    }
                };
            }
            overflowMenu.setOnClickListener(listener);
        }

        private void tintDrawable(ImageView imageView, int drawRes, int color) {
            // mutate() gives this view its own drawable state, so the colour filter does not tint
            // other uses of the same resource. MULTIPLY on the white icon leaves it in the given
            // colour.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), drawRes).mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            imageView.setImageDrawable(drawable);
        }

        @Override
        public int getItemCount() {
            if (items == null)
                return 0;
            return items.size();
        }
    }


    /**
     * Fields stay null when the inflated row layout lacks the matching id, which is why the
     * adapter null-checks duration and image.
     */
    private class PodcastViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView subTitle;
        protected TextView duration;
        protected ImageView imageView;
        protected View overflowMenu;
        protected View parent;
        protected ImageView downloadIcon;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            duration = itemView.findViewById(R.id.duration);
            overflowMenu = itemView.findViewById(R.id.menuImage);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    protected void animateRecycleView() {
        // Only the first non-empty load animates; later reloads and retained instances skip it.
        if (!isFirstTime)
            return;
        isFirstTime = false;
        int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        // Slides the list from twice the action bar height down to y = 0 while fading it in; for
        // example, a 56 px bar starts it at 112 px.
        ObjectAnimator yAxisAnimator = ObjectAnimator.ofFloat(mRecycleView, "y", actionbarHeight * 2, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mRecycleView, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(yAxisAnimator, alphaAnimator);
        set.start();
    }

    private void showError(String errorMsg) {
        LogUtils.LOGE(TAG, "Error->" + errorMsg);
        //TODO: handle this one
    }

    /**
     * Hides the loading view and also ends any swipe-refresh spinner, so every load outcome clears
     * both.
     */
    private void hideProgressBar() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        stopRefreshing();
    }

    private void showProgressBarWithDelay() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside the UI-thread runnable so the delayed check runs
                // on the main thread. The spinner appears only if no children arrived within 1000
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDataLoadedFromMediaBrowser) {
                            showProgressBar();
                        }
                    }
                }, 1000);

            }
        });
    }

    private void showProgressBar() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so error events sent while the fragment is stopped are
        // not delivered here.
        BusProvider.getUIBusInstance().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Subscribe
    public void onDataLoadError(RadioDataLoadErrorEvent event) {
        String errorMsg = "";
        if (event.getErrorCode() == 100) {
            errorMsg = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_no_connection);
        } else {
            if (event.getErrorCode() >= 500) {
                errorMsg = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_server_error);
            } else {
                errorMsg = LanguageUtility.getLocalizedString(getActivity(), R.string.error_msg_client_error);
            }
            errorMsg += " " + LanguageUtility.getLocalizedNumber(getActivity(), event.getErrorCode() );
        }

        Snackbar snackbar = Snackbar.make(mRecycleView, errorMsg, Snackbar.LENGTH_LONG);
        // The retry action does the same as the refresh menu item: spinner first, then reload.
        snackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, "Doing something");
                startRefreshing();
                onRefresh();
            }
        });

        snackbar.show();
    }
}
