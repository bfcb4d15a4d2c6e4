/*
 * Lists election tickers newest first, followed by one trailing loading row that doubles as a
 * paging trigger. Tickers live in a SortedList whose callback turns each insert, move, change and
 * removal into the matching RecyclerView notification. Binding the loading row asks the listener
 * for more items after a short delay, as long as new items are still marked available. setWaiting
 * shows or hides that row's progress container. addItems merges a page into the list, while
 * setItems replaces the contents with a fresh list in one batch.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.norvofen.common.ui.widget.CircleImageView;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.ColorGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.TextDrawable;
import com.norvofen.common.util.TimeUtil;
import com.norvofen.common.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.ElectionTicker;

import java.util.Comparator;
import java.util.List;

public class ElectionTickerBasedAdapter
        extends RecyclerView
                .Adapter<ElectionTickerBasedAdapter.ElectionTickerBasedHolder> {

    private static final String TAG = "ElectionTickerBasedAdapter";
    private SortedList<ElectionTicker> mTickerList;
    /**
     * Once set false through setNewItemsAvailable, binding the loading row stops calling the
     * listener.
     */
    private boolean isNewItemsAvailable = true;
    /**
     * Decides whether the loading row's container is visible or gone.
     */
    private boolean isWaitingForContent = false;
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_TICKER = 1;
    private TickerAdapterListener mListener;

    private static final Comparator<ElectionTicker> TICKER_TIMESTAMP_COMPARATOR = new Comparator<ElectionTicker>() {
        @Override
        public int compare(ElectionTicker o1, ElectionTicker o2) {
            // Sorts descending by timestamp: with o1 at 200 and o2 at 100 the difference is 100,
            // its sign is 1, and negating it gives -1, so o1 comes first.
            return (int) -Math.signum(o1.getTimestamp() - o2.getTimestamp());
        }
    };

    /**
     * Receives requests for more tickers when the loading row is shown.
     */
    public interface TickerAdapterListener {
        void requestNewItems();
    }

    public ElectionTickerBasedAdapter() {
        mTickerList = new SortedList<>(ElectionTicker.class, new SortedList.Callback<ElectionTicker>() {
            @Override
            public int compare(ElectionTicker o1, ElectionTicker o2) {
                return TICKER_TIMESTAMP_COMPARATOR.compare(o1, o2);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(ElectionTicker oldItem, ElectionTicker newItem) {
                // Equal contents let SortedList skip a rebind; only the two summaries are
                // compared.
                return oldItem.getSummary().equals(newItem.getSummary())
                        && oldItem.getSummaryEnglish().equals(newItem.getSummaryEnglish());
            }

            @Override
            public boolean areItemsTheSame(ElectionTicker item1, ElectionTicker item2) {
                // Items that compare equal and share an id are treated as one entry, so adding the
                // same ticker again replaces it instead of duplicating it.
                return item1.getId() == item2.getId();
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }
        });
    }

    public void addItems(List<ElectionTicker> items) {
        mTickerList.addAll(items);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the loading row, so the count is never zero; an empty list still shows
        // the loading row at position 0.
        return this.mTickerList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = getItemCount();
        // Only the last position is the loading row, so positions 0 to size-1 map straight into
        // mTickerList.
        if (position == (itemCount - 1)) {
            return TYPE_LOADING;
        } else {
            return TYPE_TICKER;
        }
    }

    /**
     * Counts tickers only, leaving out the loading row.
     */
    public int getTotalItems() {
        return mTickerList.size();
    }

    @Override
    public void onBindViewHolder(final ElectionTickerBasedHolder inHolder, int position) {
        if (getItemViewType(position) == TYPE_LOADING) {
            // Trigger request after the view has been updated and posted
            if (mListener != null && isNewItemsAvailable) {
                // The request is posted with a 200 ms delay instead of being called directly, so
                // any data change it causes happens after this bind has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.requestNewItems();
                    }
                }, 200);
            }
            if (isWaitingForContent) {
                inHolder.container.setVisibility(View.VISIBLE);
            } else {
                inHolder.container.setVisibility(View.GONE);
            }
            return;
        }
        Context context = inHolder.itemView.getContext();
        final ElectionTicker ticker = mTickerList.get(position);
        String summary;
        // Nepali text is used only when the app language is "ne"; every other language gets the
        // English summary.
        if ("ne".equals(LanguageUtility.getCurrentLanguage(context))) {
            summary = ticker.getSummary();
        } else {
            summary = ticker.getSummaryEnglish();
        }
        // Picks the image from the candidate picture first, then the symbol, and falls back to a
        // letter avatar when both are empty.
        String url = mTickerList.get(position).getCandidateImage();
        if (TextUtils.isEmpty(url)) {
            url = mTickerList.get(position).getSymbol();
        }
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(inHolder.itemView.getContext())
                    .load(AppConfig.url(url))
                    .into(inHolder.image);
        } else {
            // The avatar is 56 dp square, shows the summary's first character, and gets a random
            // color on each bind.
            int iconSize = UIUtils.dpToPx(inHolder.itemView.getContext(), 56);
            TextDrawable icon = TextDrawable.builder()
                    .beginConfig()
                    .width(iconSize)
                    .height(iconSize)
                    .endConfig()
                    .buildRound(String.valueOf(summary.charAt(0)), ColorGenerator.DEFAULT.getRandomColor());
            inHolder.image.setImageDrawable(icon);
        }
        String timeString = TimeUtil.parseElapsedSecond(TimeUtil.getElapsedTime(mTickerList.get(position).getTimestamp()));
        inHolder.time.setText(timeString);
        inHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deeplink = ticker.getDeeplink();
                boolean newTask = false;
                // Type 3 opens in a new task, and a standalone-browser link is rewritten to the
                // in-app browser route: "<prefix>/page" becomes ".../browser/page", because the
                // substring skips both the prefix and its slash.
                if (ticker.getType() == 3) {
                    newTask = true;
                    String prefix = "norvofen://app/browser_standalone";
                    if (deeplink.startsWith(prefix)) {
                        // Skip the prefix and the slash that follows it
                        deeplink = "ujyaalo://app/browser/" + deeplink.substring(prefix.length() + 1);
                    }
                }
                ElectionDetails.startDeepLinkEvent(inHolder.itemView.getContext(), deeplink, newTask);
            }
        });
        inHolder.summary.setText(summary);
        // Types 1 and 4 get the winner highlight; every other type is reset to transparent so a
        // recycled holder doesn't keep an earlier highlight.
        if (ticker.getType() == 1 || ticker.getType() == 4) {
            inHolder.container.setBackgroundColor(ContextCompat.getColor(inHolder.container.getContext(), R.color.color_ticker_winner));
        } else {
            inHolder.container.setBackgroundColor(ContextCompat.getColor(inHolder.container.getContext(), android.R.color.transparent));
        }

    }

    @Override
    public ElectionTickerBasedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone picks the layout: the progress row for TYPE_LOADING, the feed row
        // otherwise.
        int resId = viewType == TYPE_LOADING ? R.layout.layout_election_ticker_loading_progress : R.layout.layout_election_ticker_feed;
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new ElectionTickerBasedHolder(view);
    }

    public void setItems(List<ElectionTicker> tickers) {
        // Batching lets SortedList combine the notifications for the whole merge into one. Each
        // current item is looked up in the incoming list. If found, it is updated in place and
        // removed from the incoming list so it isn't added twice. If missing, it is removed and i
        // is stepped back so the item that shifts into slot i is still checked. Whatever remains
        // in the incoming list is added. For example, current [A,B] and incoming [B,C] become
        // [B,C]. The caller's list is changed.
        mTickerList.beginBatchedUpdates();
        for (int i = 0; i < mTickerList.size(); i++) {
            int index = tickers.indexOf(mTickerList.get(i));
            if (index != -1) {
                mTickerList.updateItemAt(i, tickers.get(index));
                tickers.remove(index);
            } else {
                mTickerList.removeItemAt(i);
                i--;
            }
        }
        mTickerList.addAll(tickers);
        mTickerList.endBatchedUpdates();
    }

    public void setListener(TickerAdapterListener listener) {
        mListener = listener;
    }

    public void setNewItemsAvailable(boolean newItemsAvailable) {
        isNewItemsAvailable = newItemsAvailable;
    }

    public void setWaiting(boolean isWaiting) {
        // Does nothing when the value is unchanged, so the loading row is rebound only when its
        // visibility really changes.
        if (isWaiting == isWaitingForContent) return;
        this.isWaitingForContent = isWaiting;
        // The loading row is always the last position.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Both view types share this holder, and the loading row only touches container.
     */
    public class ElectionTickerBasedHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView summary;
        public TextView time;
        public View container;

        public ElectionTickerBasedHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.time);
            summary = itemView.findViewById(R.id.summary);
            container = itemView.findViewById(R.id.container);
        }
    }

    public static class LoadingViewAttachedEvent {

    }
}
