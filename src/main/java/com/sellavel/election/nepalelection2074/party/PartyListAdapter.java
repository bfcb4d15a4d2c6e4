/*
 * Shows a list of parties, and each row binds the party's Nepali name and symbol image. When
 * results are to be shown, the row also binds leading and won seat counts into the hor and sa
 * views. Rows live in a SortedList whose callback turns insertions, removals and moves into full
 * refreshes and turns changes into range updates. setParties replaces the whole list in one batch.
 * A row tap, enabled by default, passes the party to openPartyDetail, which subclasses override to
 * build other deep links.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.SortedList;

import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;

import java.util.Comparator;
import java.util.List;

public class PartyListAdapter extends HeaderFooterAdapter<PartyViewHolder> {
    private int layout;
    private SortedList<Party> mParties;
    /**
     * Order used by the SortedList; the default returns 0 for every pair, so it imposes no order
     * of its own.
     */
    private Comparator<Party> mPartyComparator;

    public PartyListAdapter(int layout) {
        this.layout = layout;
        mPartyComparator = new Comparator<Party>() {

            @Override
            public int compare(Party o1, Party o2) {
                return 0;
            }
        };
        // onChanged maps the data position through getItemPosition before notifying, while the
        // other structural events refresh everything.
        mParties = new SortedList<>(Party.class, new SortedList.Callback<Party>() {
            @Override
            public int compare(Party o1, Party o2) {
                return mPartyComparator.compare(o1, o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyDataSetChanged();
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(getItemPosition(position), count);
            }

            // SortedList consults this when an incoming party matches an existing one by id; only
            // the Nepali names are compared, ignoring case.
            @Override
            public boolean areContentsTheSame(Party oldItem, Party newItem) {
                return oldItem.getNepaliName().equalsIgnoreCase(newItem.getNepaliName());
            }

            // SortedList treats two parties with equal ids as the same item.
            @Override
            public boolean areItemsTheSame(Party item1, Party item2) {
                return item1.getId() == item2.getId();
            }
        });
        // bindBodyHolder attaches a tap listener to rows only while clicking is enabled.
        setClickingEnabled(true);
    }

    @Override
    protected void bindBodyHolder(final PartyViewHolder holder, int position) {
        final Party party = this.mParties.get(position);
        final Context context = holder.itemView.getContext();
        holder.name.setText(party.getNepaliName());
        // The symbol is fetched in a one-shot pre-draw listener, so the symbol view is laid out
        // and its width and height can size the image URL. The listener removes itself first and
        // returns true so the draw goes ahead.
        if (!TextUtils.isEmpty(party.getSymbol())) {
            //load image only if it is available.
            holder.name.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.name.getViewTreeObserver().removeOnPreDrawListener(this);
                    RequestCreator requestCreator = Picasso.with(holder.itemView.getContext())
                            .load(ImageURLGenerator.getImageURL(party.getSymbol(), holder.symbol.getWidth(), holder.symbol.getHeight()));
                    requestCreator.fit();
                    requestCreator.into(holder.symbol);
                    return true;
                }
            });
        } else {
            // Without a symbol, a white resource is loaded instead, which replaces any image left
            // in a reused row.
            Picasso.with(context)
                    .load(R.color.white)
                    .into(holder.symbol);
        }

        if (isClickingEnabled()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPartyDetail(v.getContext(), party);
                }
            });
        }

        // When results are not to be shown, the container is hidden and binding stops before the
        // counts. A layout without the container always goes on to the counts.
        if (holder.infoContainer != null) {
            if (!ElectionDetails.shouldShowElection2074Result()) {
                holder.infoContainer.setVisibility(View.GONE);
                return;
            } else {
                holder.infoContainer.setVisibility(View.VISIBLE);
            }
        }

        // A non-empty per-seat-type list selects the separate house and state getters; otherwise
        // the same overall counts fill both the hor and sa views. Zero shows "-", so a party with
        // 0 house seats won and 4 state seats leading shows "-" and a formatted 4.
        boolean isE2077Result = party.getSeatTypeResults() != null && !party.getSeatTypeResults().isEmpty();

        if (holder.horLeadingCount != null) {
            long leadingSeatCount;
            if (isE2077Result) {
                leadingSeatCount = party.getHouseLeadingSeatCount();
            } else {
                leadingSeatCount = party.getLeadingSeatCount();
            }
            if (leadingSeatCount != 0L)
                holder.horLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, leadingSeatCount));
            else
                holder.horLeadingCount.setText("-");
        }

        if (holder.horWonCount != null) {
            long wonSeatCount;
            if (isE2077Result) {
                wonSeatCount = party.getHouseWonSeatCount();
            } else {
                wonSeatCount = party.getWonSeatCount();
            }
            if (wonSeatCount != 0L)
                holder.horWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, wonSeatCount));
            else
                holder.horWonCount.setText("-");
        }

        if (holder.saLeadingCount != null) {
            long leadingSeatCount;
            if (isE2077Result) {
                leadingSeatCount = party.getStateLeadingSeatCount();
            } else {
                leadingSeatCount = party.getLeadingSeatCount();
            }
            if (leadingSeatCount != 0L)
                holder.saLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, leadingSeatCount));
            else
                holder.saLeadingCount.setText("-");
        }

        if (holder.saWonCount != null) {
            long wonSeatCount;
            if (isE2077Result) {
                wonSeatCount = party.getStateWonSeatCount();
            } else {
                wonSeatCount = party.getWonSeatCount();
            }
            if (wonSeatCount != 0L)
                holder.saWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, wonSeatCount));
            else
                holder.saWonCount.setText("-");
        }

    }

    @Override
    protected PartyViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PartyViewHolder(view);
    }

    @Override
    public int getDataSize() {
        return mParties.size();
    }

    /**
     * Builds a relative deep link from the party id and hands it to
     * ElectionDetails.startDeepLinkEvent; for id 12 the link is "parties?party=12".
     */
    protected void openPartyDetail(Context context, Party party) {
        String link = "parties?party=" + party.getId();
        ElectionDetails.startDeepLinkEvent(context, link);
    }

    /**
     * clear and addAll are batched, so their events reach the callback together at
     * endBatchedUpdates.
     */
    public void setParties(List<Party> parties) {
        mParties.beginBatchedUpdates();
        mParties.clear();
        mParties.addAll(parties);
        mParties.endBatchedUpdates();
    }

    /**
     * Items already in the list are not re-sorted, so set the comparator before calling
     * setParties.
     */
    public void setPartyComparator(Comparator<Party> partyComparator) {
        this.mPartyComparator = partyComparator;
    }
}
