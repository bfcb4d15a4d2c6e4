/*
 * Shows a list of candidates in a RecyclerView adapter that can have a header and footer.
 * setResult replaces the whole contents of a SortedList in one batched update, and every
 * SortedList callback redraws the full list. bindBodyHolder fills each row in the current app
 * language and skips any view the row layout lacks, so one adapter can serve several row layouts.
 * When clicking is enabled, tapping a row opens that candidate's profile through a deep link.
 */
package com.sellavel.election.nepalelection2074.candidate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SortedList;

import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Candidate;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;

import java.util.List;

public class CandidateListAdapter extends HeaderFooterAdapter<CandidateViewHolder> {
    /**
     * Layout resource inflated for every row, so callers choose how the rows look.
     */
    private final int layout;
    /**
     * Holds the rows. SortedList uses the callback below to tell when two entries are the same
     * candidate and whether a row's shown data has changed.
     */
    private SortedList<Candidate> mResult;

    public CandidateListAdapter(int layout) {
       this.layout = layout;
       mResult = new SortedList<>(Candidate.class, new SortedList.Callback<Candidate>() {
           @Override
           public int compare(Candidate o1, Candidate o2) {
               return 0;
           }

           // Each insert, remove, move or change refreshes the whole list rather than only the
           // affected range, because the body rows may be offset by a header.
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
               notifyDataSetChanged();
           }

           // Only the two names and the vote count are compared, so a change to the party, area or
           // photo alone does not count as new content.
           @Override
           public boolean areContentsTheSame(Candidate oldItem, Candidate newItem) {
               return oldItem.getNepaliName().equals(newItem.getNepaliName()) &&
                       oldItem.getEnglishName().equals(newItem.getEnglishName()) &&
                       oldItem.getVotes() == newItem.getVotes();
           }

           @Override
           public boolean areItemsTheSame(Candidate oldItem, Candidate newItem) {
               return oldItem.getId() == newItem.getId();
           }
       });
       // Rows are clickable by default, so each bound row gets a listener that opens the profile.
       setClickingEnabled(true);
    }

    private Candidate getItem(int position) {
         return mResult.get(position);
    }

    /**
     * Builds the deep link path from the id, for example candidate 42 gives
     * "candidates?candidate=42".
     */
    private void showCandidateProfile(Context context, Candidate candidate) {
        ElectionDetails.startDeepLinkEvent(context, "candidates?candidate=" + candidate.getId());
    }

    @Override
    protected void bindBodyHolder(CandidateViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        String language = LanguageUtility.getCurrentLanguage(context);
        final Candidate candidate = getItem(position);
        // The Nepali name is used only when the language code is "ne" (in any case). Any other
        // language gets the English name.
        String name = "ne".equalsIgnoreCase(language) ? candidate.getNepaliName() : candidate.getEnglishName();
        if (holder.name != null) {
            holder.name.setText(name);
        }
        if (holder.area != null) {
            holder.area.setText("ne".equals(language) ? candidate.getDistrictName() + " " + candidate.getAreaName() : candidate.getDistrictEnglishName() + " " + candidate.getAreaEnglishName());
        }
        if (holder.party != null) {
            holder.party.setText("ne".equals(language) ? candidate.getPartyName() : candidate.getPartyEnglishName());
        }
        // Zero votes means no count yet: the label is hidden and the count shows "-". Otherwise
        // the count is formatted for the current language, so 1500 is not always shown in ASCII
        // digits.
        if (holder.countLabel != null) {
            if (candidate.getVotes() == 0) {
                holder.countLabel.setVisibility(View.GONE);
                holder.count.setText("-");
            } else {
                holder.countLabel.setVisibility(View.VISIBLE);
                holder.count.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, candidate.getVotes()));
            }
        }
        // The party symbol is tried first, then the candidate's own symbol. If both are empty, a
        // white color resource is loaded so the reused row does not keep a previous candidate's
        // image.
        if (holder.symbol != null) {
            String partySymbol = candidate.getPartySymbol();
            if (TextUtils.isEmpty(partySymbol)) {
                partySymbol = candidate.getSymbol();
            }
            RequestCreator imageRequest;
            if (!TextUtils.isEmpty(partySymbol)) {
                String url = ImageURLGenerator.getImageURL(partySymbol, 48, 48);
                imageRequest = Picasso.with(context).load(url);
            } else {
                imageRequest = Picasso.with(context).load(R.color.white);
            }
            imageRequest.into( holder.symbol);
        }
        if (holder.photo != null) {
            // With no photo URL the placeholder is set directly. This clears any earlier image,
            // because rows are recycled.
            if (!TextUtils.isEmpty(candidate.getImageUrl())) {
                String url = ImageURLGenerator.getImageURL(candidate.getImageUrl(), 48, 48);
                RequestCreator creator = Picasso.with(context).load(url);
                creator.placeholder(R.drawable.ic_user_placeholder);
                creator.into(holder.photo);
            } else {
                holder.photo.setImageResource(R.drawable.ic_user_placeholder);
            }
        }
        if (holder.cup != null) {
            // INVISIBLE rather than GONE keeps the cup's space, so rows with and without a winner
            // line up.
            holder.cup.setVisibility(candidate.isWinner() ? View.VISIBLE : View.INVISIBLE);
        }

        if (isClickingEnabled()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The candidate is captured when the row is bound, so a tap opens the
                    // candidate shown at that moment.
                    showCandidateProfile(v.getContext(), candidate);
                }
            });
        }
    }

    @Override
    protected CandidateViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CandidateViewHolder(rootView);
    }

    @Override
    public int getDataSize() {
        // Counts only body rows. Any header or footer is left to the base adapter.
        return mResult.size();
    }

    /**
     * Clear and addAll run inside one batch, so their callbacks are merged and sent when
     * endBatchedUpdates runs, not once per item.
     */
    public void setResult(List<Candidate> candidates) {
        mResult.beginBatchedUpdates();
        mResult.clear();
        mResult.addAll(candidates);
        mResult.endBatchedUpdates();
    }

}
