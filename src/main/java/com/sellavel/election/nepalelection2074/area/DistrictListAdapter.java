/*
 * Shows districts as body rows of a header/footer adapter, backed by a SortedList whose comparator
 * can be replaced. The default comparator treats every pair as equal. Each bind fills only the
 * views the row's layout provides, so one adapter can serve several layouts. Tapping a row opens
 * the district by deep link, and tapping the footer calls ElectionDetails.openCoopApp.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.SortedList;

import com.norvofen.common.util.ColorGenerator;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.District;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DistrictListAdapter extends HeaderFooterAdapter<DistrictViewHolder> {
    private SortedList<District> mDistricts;
    private final int layout;

    /**
     * Read by the SortedList callback on every comparison, so replacing it only matters once
     * setComparator re-adds the items.
     */
    private Comparator<District> mComparator;

    public DistrictListAdapter(int layout) {
        this.layout = layout;
        mComparator = new Comparator<District>() {
            @Override
            public int compare(District o1, District o2) {
                return 0;
            }
        };
        mDistricts = new SortedList<>(District.class, new SortedList.Callback<District>() {
            @Override
            public int compare(District district, District district2) {
                return mComparator.compare(district, district2);
            }

            @Override
            public void onInserted(int position, int count) {
                // Every insert redraws the whole list rather than just the inserted range.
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
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(District district, District district2) {
                // Two districts count as having the same contents when both their Nepali and
                // English names match; no other field is checked.
                return district.getNepaliName().equals(district2.getNepaliName()) && district.getEnglishName().equals(district2.getEnglishName());
            }

            @Override
            public boolean areItemsTheSame(District district, District district2) {
                // Two districts are the same item when their ids match.
                return district.getId() == district2.getId();
            }
        });
    }

    @Override
    protected void bindBodyHolder(DistrictViewHolder holder, int position) {
        final District district = mDistricts.get(position);
        Context context = holder.itemView.getContext();
        if (holder.container != null) {
            // A new random colour is picked on every bind, so a row's colour can change each time
            // it is rebound.
            holder.container.setBackgroundColor(ColorGenerator.DEFAULT.getRandomColor());
        }
        if (holder.image != null) {
            // A district with no icon loads a transparent drawable, so a recycled image view does
            // not keep the previous district's picture. Otherwise the icon key is turned into a
            // URL with the arguments 104 and 72.
            RequestCreator imageRequestCreator = TextUtils.isEmpty(district.getIcon()) ? Picasso.with(context).load(R.drawable.transparent_background) : Picasso.with(context).load(ImageURLGenerator.getImageURL(district.getIcon(), 104, 72));
            imageRequestCreator.into(holder.image);
        }
        if (holder.name != null) {
            holder.name.setText(district.getNepaliName());
        }
        if (holder.states != null) {
            // Counts are formatted for the current language, as are the voter numbers below.
            holder.states.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, district.getStateNumber()));
        }
        if (holder.voters != null) {
            holder.voters.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, district.getVoters()));
        }
        if (holder.state != null) {
            // Shows the Nepali state name when the language is "ne", ignoring case, and the
            // English name for any other language.
            holder.state.setText("ne".equalsIgnoreCase(LanguageUtility.getCurrentLanguage(context)) ? district.getStateName() : district.getStateEnglishName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDistrict(v.getContext(), district);
            }
        });
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectionDetails.openCoopApp();
            }
        });
    }

    @Override
    protected DistrictViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new DistrictViewHolder(view);
    }

    @Override
    public int getDataSize() {
        return mDistricts.size();
    }

    private void openDistrict(Context context, District district) {
        // For a district id of 5 this builds "districts?district=5".
        String deepLink = "districts?district=" + district.getId();
        ElectionDetails.startDeepLinkEvent(context, deepLink);
    }

    /**
     * Swaps in the new comparator, then removes every item and adds them back so the SortedList
     * sorts them again by the new rule.
     */
    public void setComparator(Comparator<District> comparator) {
        mComparator = comparator;
        mDistricts.beginBatchedUpdates();
        // Take every item out and add it back so the list is re-sorted with the new comparator
        List<District> districtList = new ArrayList<>();
        // Removing from the last index keeps the lower indices valid: for three items this removes
        // indices 2, 1 and 0, which leaves the temporary list in reverse order. addAll sorts it
        // again anyway.
        for (int i = mDistricts.size() - 1; i >= 0; i--) {
            districtList.add(mDistricts.removeItemAt(i));
        }
        mDistricts.addAll(districtList);
        mDistricts.endBatchedUpdates();
        notifyDataSetChanged();
    }

    /**
     * The clear and the add happen in one batch, so SortedList merges their callbacks before
     * notifying.
     */
    public void setDistricts(List<District> data) {
        mDistricts.beginBatchedUpdates();
        mDistricts.clear();
        mDistricts.addAll(data);
        mDistricts.endBatchedUpdates();
    }
}
