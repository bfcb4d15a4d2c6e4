/*
 * Shows the candidates of a single area under a header that names the area and its assembly in the
 * app's current language. The header stays hidden until setResult supplies an area. The first call
 * to setResult also adds a footer that opens another app through ElectionDetails.openCoopApp.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.AreaResult;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

class AreaResultCandidateDetailListAdapter extends CandidateListAdapter {
    private AreaResult mResult;

    public AreaResultCandidateDetailListAdapter(int layout) {
        super(layout);
        setHeaderLayout(R.layout.layout_election_v3_area_detail_header);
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
    protected void bindHeaderHolder(HeaderFooterViewHolder h, int position) {
        AreaDetailHeaderHolder holder = (AreaDetailHeaderHolder) h;
        Context context = holder.itemView.getContext();
        // Before setResult runs, the header row still exists but is hidden.
        if (mResult == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        String areaName;
        // In Nepali the header uses the district and area Nepali names. Any other language uses
        // the English names, so an "SA" seat reads as the district, the area, " - State Assembly",
        // and any other seat ends in " - House of Representatives".
        if ("ne".equalsIgnoreCase(LanguageUtility.getCurrentLanguage(context))) {
            areaName = mResult.getDistrictName() + " " + mResult.getNepaliName() + " - " + ("SA".equalsIgnoreCase(mResult.getSeatType()) ? "प्रदेशसभा" : "प्रतिनिधिसभा");
        } else {
            areaName = mResult.getDistrictEnglishName() + " " + mResult.getEnglishName() + " - " + ("SA".equalsIgnoreCase(mResult.getSeatType()) ? "State Assembly" : "House of Representatives");
        }
        holder.name.setText(areaName);
        holder.name.setTextColor(ContextCompat.getColor(context, "SA".equalsIgnoreCase(mResult.getSeatType()) ? R.color.accent_provincial : R.color.accent_legislative));

    }

    @Override
    protected HeaderFooterViewHolder createHeaderHolder(View view) {
        return new AreaDetailHeaderHolder(view);
    }

    /**
     * The result must not be null, because its candidates are read directly. Storing it before
     * notifying lets the header bind read the new area.
     */
    public void setResult(AreaResult result) {
        mResult = result;
        super.setResult(mResult.getCandidateResults());
        notifyHeaderChanged();
        // Adds the footer only once, however many times a result is set.
        if (!hasFooter()) {
            setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }
    }

    private class AreaDetailHeaderHolder extends HeaderFooterViewHolder {
        TextView name;

        public AreaDetailHeaderHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.area_name);
        }
    }
}
