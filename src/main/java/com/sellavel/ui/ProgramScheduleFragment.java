/*
 * Shows one weekday's radio program schedule as a pull-to-refresh list, with the weekday index
 * taken from the arguments that newInstance stores. On each resume the fragment registers on the
 * UI bus and asks RadioScheduleProvider to load. onScheduleLoaded then takes this day's list from
 * the posted map, refreshes the adapter and records whether the day is today and the current
 * minute of the day, which render uses to show the on-air badge. A swipe or the refresh menu item
 * requests a key update through KeyValueUtil, and the spinner stops on the next schedule event.
 * Scroll deltas go to a quick-return hinter that reports to the host activity, which onAttach
 * casts to QuickReturnListener.
 */
package com.sellavel.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.nepcal.NepaliDate;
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
import com.sellavel.entity.ProgramSchedule;
import com.sellavel.media.RadioScheduleProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ProgramScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate {
    public static String TAG = "LiveRadioFragment";
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SCHEDULE = 1;
    private static final int VIEW_TYPE_SCHEDULE_LAST = 2;

    private RecyclerView mRecycleView;
    private DelegatedSwipeRefreshLayout refreshLayout;
    /**
     * Base distance for the refresh spinner, read in setupRefreshLayout and added to any extra
     * offset in updateProgressViewOffset.
     */
    private int refreshViewOffset;
    /**
     * Makes animateRecycleView play only once per instance; with setRetainInstance(true) the
     * instance and this flag outlive configuration changes.
     */
    private boolean isFirstTime = true;
    private ProgramScheduleAdapter mAdaptor;
    private boolean useGridLayout = false;
    private RecyclerViewQuickReturnHinter quickReturnHinter;
    private RecyclerView.LayoutManager mLayoutManager;
    private QuickReturnListener listener;
    /**
     * Starts empty so getItemCount is 0 until the first schedule event replaces this reference.
     */
    private List<ProgramSchedule> mSchedules = new ArrayList<>();
    boolean isThisForToday = false;
    /**
     * Current time as minutes after midnight, e.g. 14:30 gives 14*60+30 = 870; render compares it
     * with each program's start and end.
     */
    int minSinceMidNight = 0;

    /**
     * The grid padding is used only in two-column mode; a single column gets zero padding.
     */
    private RecyclerView.ItemDecoration createItemDecoration(Resources resources) {
        int padding = 0;
        int spanCount = 1;

        if (useGridLayout) {
            padding = resources.getDimensionPixelSize(R.dimen.podcast_grid_padding);
            spanCount = 2;
        }
        return new ItemDecoratorGrid(padding, spanCount);
    }

    private RecyclerView.LayoutManager createLayoutManager(Resources resources) {
        int spanCount = 1;

        if (useGridLayout) {
            spanCount = 2;
        }
        return new GridLayoutManager(getActivity(), spanCount);
    }

    /**
     * Touch slop is the platform's scaled minimum drag distance; the gesture delta is half of it
     * by integer division, e.g. a slop of 16 px gives 8 px.
     */
    private RecyclerViewQuickReturnHinter createQuickReturnHinter(QuickReturnListener listener) {
        ViewConfiguration vc = ViewConfiguration.get(this.getActivity());
        int MIN_TOUCH_SLOP = vc.getScaledTouchSlop();
        int MIN_GESTURE_DELTA = MIN_TOUCH_SLOP / 2;

        return new RecyclerViewQuickReturnHinter(MIN_TOUCH_SLOP, MIN_GESTURE_DELTA, listener);
    }

    private int getDay() {
        // Defaults to day 0 when the argument is absent; this value is the key looked up in the
        // schedule map.
        return getArguments().getInt("day", 0);
    }

    private void loadProgramSchedules() {
        // The result is delivered through the bus to onScheduleLoaded, so the fragment must
        // already be registered, as onResume does first.
        RadioScheduleProvider.getInstance().loadRadioSchedule();
    }

    public static ProgramScheduleFragment newInstance(final int day) {
        final ProgramScheduleFragment fragment = new ProgramScheduleFragment();
        final Bundle args = new Bundle();
        args.putInt("day", day);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs from onCreateView after mRecycleView is found; the scroll listener it adds needs
     * quickReturnHinter, which onAttach creates earlier.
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
     * Common base so the adapter can bind any row through render without knowing its concrete
     * holder type.
     */
    private abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
        }

        public abstract void render(int pos);
    }

    private class ProgramScheduleViewHolder extends ViewHolder {
        protected View parent;
        TextView title;
        TextView subTitle;
        TextView onAir;
        Button btn;

        protected int viewType;

        public ProgramScheduleViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            this.viewType = viewType;

            parent = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            onAir = itemView.findViewById(R.id.onAir);
            btn = itemView.findViewById(R.id.button);
            // Tags the container with its holder so code holding only the view can get back to the
            // holder.
            parent.setTag(this);
        }

        @Override
        public void render(int pos) {
            // Header rows set only the title and return, so the schedule-only views are never
            // touched for them.
            if (viewType == VIEW_TYPE_HEADER) {
                title.setText("Upcoming Programs");
                return;
            }
            ProgramSchedule model = mSchedules.get(pos);
            title.setText(model.getProgramName());
            subTitle.setText(model.getStartTime() + " - " + model.getEndTime());

            // The window is start-inclusive and end-exclusive: at 870 a program from 840 to 900 is
            // on air, and at 900 only a program starting at 900 would be.
            if (isThisForToday && minSinceMidNight >= model.getStartTimeAsMinFromMidNight() && minSinceMidNight < model.getEndTimeAsMinFromMidNight()) {
                onAir.setVisibility(View.VISIBLE);
            } else {
                onAir.setVisibility(View.GONE);
            }
            // Only the last-row type wires its button; each rebind installs a fresh listener.
            if (viewType == VIEW_TYPE_SCHEDULE_LAST) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), "Coming Soon", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public class ProgramScheduleAdapter extends RecyclerView.Adapter<ViewHolder> {

        public ProgramScheduleAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule_header, parent, false);
                return new ProgramScheduleViewHolder(itemView, viewType);
            } else if (viewType == VIEW_TYPE_SCHEDULE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule_item, parent, false);
                return new ProgramScheduleViewHolder(itemView, viewType);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule_item_last, parent, false);
                return new ProgramScheduleViewHolder(itemView, viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the schedule type, so onCreateViewHolder inflates
            // list_item_schedule_item for each row.
            return VIEW_TYPE_SCHEDULE;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            holder.render(pos);
        }

        @Override
        public int getItemCount() {
            return mSchedules.size();
        }
    }

    protected void animateRecycleView() {
        if (!isFirstTime) return;
        isFirstTime = false;
        // Five action-bar heights in pixels; the list slides in from twice that value, e.g. 168 px
        // gives a start offset of 1680 px.
        int quickReturnHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 5;
        ObjectAnimator translate = ObjectAnimator.ofFloat(mRecycleView, "y", quickReturnHeight * 2, 0);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mRecycleView, "alpha", 0, 1);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(translate, alpha);
        as.start();
    }

    @Override
    public boolean isReadyForPull() {
        return !ViewCompat.canScrollVertically(mRecycleView, -1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements QuickReturnListener.
        listener = (QuickReturnListener) getActivity();
        quickReturnHinter = createQuickReturnHinter(listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setRetainInstance(true);
        View root = inflater.inflate(R.layout.fragment_schedule, container, false);
        refreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mRecycleView = root.findViewById(R.id.recyclerview);
        // refresh layout setup
        setupRefreshLayout();
        // recycleView setup
        setupRecycleView();
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            // Sets the spinner on the next animation frame of the refresh layout, then triggers
            // the same update a swipe would.
            startRefreshing();
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume; events posted while paused are missed, and
        // the next resume loads again.
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onRefresh() {
        // The final true is passed through to KeyValueUtil; when new data arrives,
        // onScheduleLoaded stops the spinner.
        KeyValueUtil.requestKeyUpdate(getActivity(), new String[]{RadioScheduleProvider.KEY}, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUIBusInstance().register(this);
        loadProgramSchedules();
    }

    @Subscribe
    public void onScheduleLoaded(ConcurrentHashMap<Integer, List<ProgramSchedule>> schedules) {
        // If the map has no entry for this day, the list and time fields stay unchanged but the
        // spinner is still stopped.
        if (schedules.containsKey(getDay())) {
            // Keeps a reference to the list held in the map rather than building a new one.
            mSchedules = schedules.get(getDay());
            mAdaptor.notifyDataSetChanged();
            isThisForToday = NepaliDate.getToday().getDayOfWeek() == getDay();
            int[] hourAndMinute = NepaliDate.getHourAndMinute();
            minSinceMidNight = hourAndMinute[0] * 60 + hourAndMinute[1];
        }
        stopRefreshing();
    }

    public void scrollToTopWithOffset(final int offset) {
        final RecyclerView.LayoutManager layoutManager = mRecycleView.getLayoutManager();
        // Only a staggered grid manager is scrolled; with any other manager the call does nothing.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            staggeredLayoutManager.scrollToPositionWithOffset(0, -offset);
        }
    }

    protected void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.theme_accent_1, R.color.theme_accent_2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setViewDelegate(this);
        refreshViewOffset = getResources().getDimensionPixelSize(R.dimen.feed_refresh_top_padding);
        refreshLayout.setProgressViewOffset(false, 0, refreshViewOffset);
        // Top padding is the refresh padding plus the grid padding; the bottom uses the keyline
        // dimension.
        final int paddingTop = getResources().getDimensionPixelSize(R.dimen.feed_refresh_top_padding) + getResources().getDimensionPixelSize(R.dimen.podcast_grid_padding);
        LogUtils.LOGD(TAG, "SetUpRefreshLayout");
        mRecycleView.setPadding(0, paddingTop, 0, getResources().getDimensionPixelSize(R.dimen.keyline_1_minus_8dp));
    }

    public boolean shouldBeScrolledToTop() {
        // True while the list can still scroll down, that is, while its end is not yet shown.
        return ViewCompat.canScrollVertically(mRecycleView, 1);
    }

    protected void startRefreshing() {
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

    private void updateOnScrollListener() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                quickReturnHinter.onScrolled(recyclerView, dx, dy);
            }
        };
        mRecycleView.addOnScrollListener(listener);
    }

    public void updateProgressViewOffset(final int offset) {
        // The caller's offset is added to the base, e.g. 48 + 64 = 112 px from the top.
        refreshLayout.setProgressViewOffset(false, 0, offset + refreshViewOffset);
    }

}
