/*
 * Live radio screen that shows the programme now airing, a list of upcoming programmes and a
 * floating button that plays or pauses the live stream. On resume it registers on the UI bus and
 * asks RadioScheduleProvider to load programmes. Bus events of type UpcomingPrograms or
 * NoProgramScheduleEvent are handled by the @Subscribe methods, which replace mSchedules, set the
 * now-playing text, refresh the adapter and stop the refresh spinner. Pull-to-refresh and the menu
 * item both request a key update for RadioScheduleProvider.KEY. Playback callbacks from the parent
 * fragment decide whether the button plays or pauses, and controller show/hide callbacks adjust
 * the list padding.
 */
package com.sellavel.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.sync.KeyValueSyncTracker;
import com.norvofen.common.sync.KeyValueUtil;
import com.norvofen.common.ui.widget.DelegatedSwipeRefreshLayout;
import com.norvofen.common.ui.widget.ItemDecoratorGrid;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.ui.widget.quickreturn.RecyclerViewQuickReturnHinter;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.entity.NoProgramScheduleEvent;
import com.sellavel.entity.ProgramSchedule;
import com.sellavel.entity.UpcomingPrograms;
import com.sellavel.media.RadioScheduleProvider;
import com.sellavel.media.UjyaaloRadioContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own swipe-refresh listener and as the ViewDelegate that tells the refresh layout
 * whether a pull may start.
 */
public class LiveRadioFragment extends PlaybackControlSupportFragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate {

    /**
     * Static, so it is shared by every instance; onMediaControllerConnected plays the live stream
     * once when it is set, then clears it.
     */
    public static boolean SHOULD_AUTOPLAY = false;
    public static String TAG = "LiveRadioFragment";
    /**
     * The three view types are 0, 1 and 2, each derived by adding one to the previous.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SCHEDULE = VIEW_TYPE_HEADER + 1;
    private static final int VIEW_TYPE_SCHEDULE_LAST = VIEW_TYPE_SCHEDULE + 1;
    /**
     * Keeps the entry animation to the first schedule delivery for this instance, since
     * onUpcomingProgramSchedule can run many times.
     */
    private boolean isFirstTime = true;
    private RecyclerView mRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgramScheduleAdapter mAdaptor;
    private DelegatedSwipeRefreshLayout refreshLayout;
    /**
     * Pixel offset for the refresh spinner's resting position, read from a dimension in
     * setupRefreshLayout.
     */
    private int refreshViewOffset;

    private RecyclerViewQuickReturnHinter quickReturnHinter;

    /**
     * While false, both factory methods give one column with no spacing.
     */
    private boolean useGridLayout = false;
    private QuickReturnListener listener;
    private TextView mNowPlayingTxt;
    /**
     * Starts empty, so before any data arrives the adapter shows only the header row.
     */
    private List<ProgramSchedule> mSchedules = new ArrayList<>();
    private ImageView mFabButton;
    /**
     * True only when playback is reported disabled while the live stream is the now-playing item;
     * playPauseRadio then pauses instead of playing.
     */
    private boolean shouldPause = false;

    /**
     * Returns a spacing and span count that match createLayoutManager, so the decoration and the
     * layout agree on the number of columns.
     */
    private RecyclerView.ItemDecoration createItemDecoration(Resources resources) {
        int spacing = 0;
        int spanCount = 1;

        if (useGridLayout) {
            spacing = resources.getDimensionPixelSize(R.dimen.podcast_grid_padding);
            spanCount = 2;
        }
        return new ItemDecoratorGrid(spacing, spanCount);
    }

    private RecyclerView.LayoutManager createLayoutManager(Resources resources) {
        int columnCount = 1;
        if (useGridLayout) {
            columnCount = 2;
        }
        return new GridLayoutManager(getActivity(), columnCount);
    }

    private RecyclerViewQuickReturnHinter createQuickReturnHinter(QuickReturnListener listener) {
        int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // Integer division: a touch slop of 16 gives a threshold of 8, and 15 gives 7.
        int quickReturnThreshold = touchSlop / 2;
        return new RecyclerViewQuickReturnHinter(touchSlop, quickReturnThreshold, listener);

    }

    /**
     * Only starts the load; the result is handled by the bus subscribers, which is why onResume
     * registers on the bus before calling this.
     */
    private void loadUpcomingPrograms() {

        RadioScheduleProvider.getInstance().loadUpcomingPrograms();

    }

    /**
     * Arguments are set to an empty bundle so playIfAsked can read them without a null check; a
     * caller may add a "play" boolean to it.
     */
    public static LiveRadioFragment newInstance() {
        LiveRadioFragment fragment = new LiveRadioFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void playIfAsked() {
        Bundle bundle = getArguments();
        // The "play" argument is removed once read, so later resumes do not start playback again.
        if (bundle.getBoolean("play", false)) {
            bundle.remove("play");
            // The Handler is bound to the looper of the calling thread, which is the main thread
            // during onResume, and playback starts one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playPauseRadio();
                }
            }, 1000);
        }
    }

    /**
     * quickReturnHinter must already exist for the scroll listener; onAttach creates it and runs
     * before onCreateView.
     */
    private void setupRecycleView() {

        mRecycleView.setHasFixedSize(true);


        mLayoutManager = createLayoutManager(getResources());
        mRecycleView.addItemDecoration(createItemDecoration(getResources()));
        mRecycleView.setLayoutManager(mLayoutManager);
        mAdaptor = new ProgramScheduleAdapter();
        mRecycleView.setAdapter(mAdaptor);
        updateOnScrollListener();

    }

    /**
     * Each call adds one more listener; the only caller is setupRecycleView, so one listener is
     * added per view creation.
     */
    private void updateOnScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                quickReturnHinter.onScrolled(recyclerView, dx, dy);
            }
        };
        mRecycleView.addOnScrollListener(onScrollListener);
    }

    protected void animateRecycleView() {

        // Later schedule updates skip the slide-in so the list does not jump on every refresh.
        if (!isFirstTime) {
            return;
        }
        isFirstTime = false;
        // The list starts ten action-bar heights down (height times two) and slides to y 0 while
        // fading in; with a 56dp bar it starts 560dp below.
        int height = 5 * getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mRecycleView,"y",height*2,0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mRecycleView,"alpha",0,1);



        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(translateAnimator,alphaAnimator);
        animationSet.start();
    }

    @Override
    public boolean isReadyForPull() {
        // True when the list cannot scroll further up, so a pull starts a refresh only when the
        // list is at its top.
        return !ViewCompat.canScrollVertically(mRecycleView, -1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // QuickReturnListener.
        listener = (QuickReturnListener) getActivity();
        this.quickReturnHinter = createQuickReturnHinter(listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps fields such as mSchedules and isFirstTime across configuration
        // changes, while the views are rebuilt here each time.
        setRetainInstance(true);
        View rootView = inflater.inflate(
                R.layout.fragment_live_radio, container, false);


        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mRecycleView = rootView.findViewById(R.id.recyclerview);
        mNowPlayingTxt = rootView.findViewById(R.id.currentProgram);
        mFabButton = rootView.findViewById(R.id.fab);
        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseRadio();
            }
        });

        // Views are looked up first because setupRefreshLayout sets padding on mRecycleView.
        setupRefreshLayout();

        setupRecycleView();

        setupControllerUI(rootView);

        setHasOptionsMenu(true);

        // Registers the schedule key for automatic sync.
        KeyValueSyncTracker.getInstance().autoSyncKeys(getActivity(),
                new String[]{RadioScheduleProvider.KEY}
        );
        return rootView;
    }

    @Override
    protected void onEnableDisablePlayBack(boolean enable) {
        // Reset first, so only the case below selects pause; every other state shows the play
        // icon.
        shouldPause = false;
        int res = R.drawable.uamp_ic_play_arrow_white_48dp;
        if(!enable && UjyaaloRadioContentProvider.LIVE_RADIO_MEDIAID.equals(getNowPlayingMediaId())) {
            shouldPause = true;
            res = R.drawable.uamp_ic_pause_white_48dp;
        }
        mFabButton.setImageResource(res);
    }

    @Override
    public void onMediaControllerConnected() {
        super.onMediaControllerConnected();

        // Cleared after use so a later controller connection does not start playback again.
        if(SHOULD_AUTOPLAY) {
            playFromMediaId(UjyaaloRadioContentProvider.LIVE_RADIO_MEDIAID);
            SHOULD_AUTOPLAY = false;
        }
    }

    @Override
    protected void onMediaControllerHidden() {


        // Top padding leaves room for the radio cover plus grid padding; with the controller
        // hidden the bottom gets only grid padding.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.radio_cover_height) + getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        LogUtils.LOGD(TAG, "onMediaControllerHidden padding= " + paddingBottom);
        mRecycleView.setPadding(0, paddingTop, 0, paddingBottom);
    }

    @Override
    protected void onMediaControllerShown() {

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.radio_cover_height) + getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        // Bottom padding grows to two grid paddings plus keyline_2 so the last row stays above the
        // visible controller.
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding) * 2 + getResources().getDimensionPixelSize(R.dimen.keyline_2);
        LogUtils.LOGD(TAG, "onMediaControllerShown padding= " + paddingBottom);
        mRecycleView.setPadding(0, paddingTop, 0, paddingBottom);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The menu path does not go through the swipe gesture, so the spinner is started by
            // hand before requesting the update.
            startRefreshing();
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so bus events are only handled while the fragment
        // is resumed.
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onRefresh() {

        // The spinner started here or by the swipe is stopped when the next schedule event
        // arrives.
        KeyValueUtil.requestKeyUpdate(
                getActivity(),
                new String[]{RadioScheduleProvider.KEY},
                true
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUIBusInstance().register(this);
        loadUpcomingPrograms();
        playIfAsked();
    }

    @Subscribe
    public void onUpcomingProgramSchedule(UpcomingPrograms upcomingPrograms) {
        stopRefreshing();
        // The adapter reads mSchedules directly, so notifyDataSetChanged below is required after
        // swapping the reference.
        this.mSchedules = upcomingPrograms.getNextList();
        ProgramSchedule currentProgram = upcomingPrograms.getCurrent();
        if(currentProgram != null) {
            // For example "Morning Show", 06:00 and 07:00 give "Morning Show (06:00 - 07:00 )".
            String text = currentProgram.getProgramName() + " (" + currentProgram.getStartTime() + " - " + currentProgram.getEndTime() + " )";
            mNowPlayingTxt.setText(text);
        }else {
            // Fallback title when no programme is airing, also reached through
            // onNoProgramSchedule.
            mNowPlayingTxt.setText("Ujyaalo Radio");

        }
        mAdaptor.notifyDataSetChanged();
        animateRecycleView();
    }

    /**
     * No programmes today, or no schedule yet: shown as a schedule with no current programme.
     */
    @Subscribe
    public void onNoProgramSchedule(NoProgramScheduleEvent event) {
        // A null current programme and an empty list leave only the header row and the fallback
        // title.
        onUpcomingProgramSchedule(new UpcomingPrograms(null, new ArrayList<ProgramSchedule>()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    public void playPauseRadio() {
        // shouldPause comes from the last onEnableDisablePlayBack call.
        if(shouldPause) {
            pauseMedia();
        }else {
            playFromMediaId(UjyaaloRadioContentProvider.LIVE_RADIO_MEDIAID);
        }

    }

    protected void setupRefreshLayout() {


        refreshLayout.setColorSchemeResources(
                R.color.theme_accent_1,
                R.color.theme_accent_2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setViewDelegate(this);
        refreshViewOffset = getResources().getDimensionPixelSize(R.dimen.feed_refresh_top_padding);
        // The spinner is not scaled and moves from 0 to refreshViewOffset.
        refreshLayout.setProgressViewOffset(false, 0, refreshViewOffset);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.radio_cover_height) + getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        LogUtils.LOGD(TAG, "SetUpRefreshLayout");
        // This bottom padding holds until a controller show or hide callback replaces it.
        mRecycleView.setPadding(0, paddingTop, 0, getResources().getDimensionPixelSize(R.dimen.keyline_1_minus_8dp));

    }

    protected void startRefreshing() {
        // Setting refreshing is deferred to the next animation frame rather than done at once.
        ViewCompat.postOnAnimation(refreshLayout, (new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
    }

    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public class ProgramScheduleAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // One extra item for the header: three schedules give four rows.
            return mSchedules.size() + 1;
        }


        @Override
        public int getItemViewType(int position) {

            // The header check comes first, so with an empty list position 0 is the header, not
            // the last row. With three schedules, 0 is the header, 1 and 2 are schedules and 3 is
            // the last row.
            if(position == 0) {
                return VIEW_TYPE_HEADER;
            }else if (position == mSchedules.size()) {
                return VIEW_TYPE_SCHEDULE_LAST;
            }else {
                return VIEW_TYPE_SCHEDULE;
            }

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.render(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {



            // Each view type inflates its own layout, but all three use the same holder class,
            // which branches on the type.
            if(viewType == VIEW_TYPE_HEADER) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_schedule_header, viewGroup, false);
                return new ProgramScheduleViewHolder(v,viewType);
            }else if(viewType == VIEW_TYPE_SCHEDULE) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_schedule_item, viewGroup, false);
                return new ProgramScheduleViewHolder(v,viewType);
            }else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_schedule_item_last, viewGroup, false);
                return new ProgramScheduleViewHolder(v,viewType);
            }
        }
    }

    private abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
        }

        public abstract void render(int position);
    }
    /**
     * Keeps the view type chosen at creation, so render knows whether the row is the header, a
     * middle row or the last row.
     */
    private class ProgramScheduleViewHolder extends ViewHolder {
        protected View parent;
        TextView title;
        TextView subTitle;
        Button btn;
        protected int viewType;
        public ProgramScheduleViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.viewType = viewType;
            this.parent = itemView.findViewById(R.id.container);
            this.title = itemView.findViewById(R.id.title);
            this.subTitle = itemView.findViewById(R.id.subTitle);
            this.btn= itemView.findViewById(R.id.button);
            // Tags the container with its holder so code holding only the view can reach it.
            this.parent.setTag(this);
        }

        public void render(int position) {
            if(viewType == VIEW_TYPE_HEADER) {
                title.setText("Upcoming Programs");
                return;
            }
            // Subtracts one because the header occupies adapter position 0.
            ProgramSchedule programSchedule = mSchedules.get(position - 1);
            title.setText(programSchedule.getProgramName());
            this.subTitle.setText((programSchedule.getStartTime() + " - " + programSchedule.getEndTime()));
            // Only the last row wires its button, which opens ProgramScheduleActivity; the
            // listener is set again on every bind.
            if(viewType == VIEW_TYPE_SCHEDULE_LAST) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ProgramScheduleActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
