/*
 * Lists the areas of one district as body rows of a header/footer adapter. Each row shows the name
 * coloured by seat type, an optional state label and a nested, non-scrolling candidate list.
 * Tapping a row opens the area by deep link, and tapping the footer calls
 * ElectionDetails.openCoopApp. The district is swapped as a whole by setDistrict or clear, and
 * each swap redraws everything. showDistrictInName does not notify, so it affects only rows bound
 * after the call.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.AreaResult;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class AreaListAdapter extends HeaderFooterAdapter<DistrictAreaSummaryHolder> {
    private int layout;
    private DistrictResult mDistrictDetailResult;
    private boolean showDistrict = false;

    public AreaListAdapter() {
        // An empty district gives getDataSize and binding an object to read before setDistrict is
        // called.
        mDistrictDetailResult = new DistrictResult();
        layout = R.layout.layout_election_v3_area_based_result_single;
    }

    private void openAreaDetail(Context context, AreaResult result) {
        String deepLink = "areas?area=" + result.getId();
        ElectionDetails.startDeepLinkEvent(context, deepLink);
    }

    @Override
    public int getDataSize() {
        return mDistrictDetailResult.getAreaResults().size();
    }

    @Override
    protected void bindBodyHolder(DistrictAreaSummaryHolder holder, int position) {
        final AreaResult result = mDistrictDetailResult.getAreaResults().get(position);
        View view = holder.itemView;
        Context context = view.getContext();
        // With showDistrict on, the text is the district name, a space and the area's Nepali name;
        // with it off, only the Nepali name is shown.
        holder.name.setText((showDistrict ? result.getDistrictName() + " " : "") + result.getNepaliName());
        // Only a seat type equal to "SA", ignoring case, gets the provincial accent; any other
        // value, including null, gets the legislative accent.
        holder.name.setTextColor(ContextCompat.getColor(context, "SA".equalsIgnoreCase(result.getSeatType()) ? R.color.accent_provincial : R.color.accent_legislative));
        // The label needs both the Nepali and the English state name to be non-empty, though only
        // the Nepali one is shown.
        if (!TextUtils.isEmpty(result.getStateName()) && !TextUtils.isEmpty(result.getStateEnglishName())) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText(result.getStateName());
        } else {
            holder.state.setVisibility(View.GONE);
        }
        // The seat type lets each candidate row pick its colour family and layout.
        CandidateListAdapter candidateListAdapter = new AreaResultCandidateListAdapter(result.getSeatType());
        holder.candidateList.setAdapter(candidateListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        holder.candidateList.setLayoutManager(linearLayoutManager);
        holder.candidateList.setHasFixedSize(true);
        candidateListAdapter.setResult(result.getCandidateResults());
        // An area with no candidates hides the nested list; the visibility is set both ways
        // because recycled rows keep their last state.
        if (result.getCandidateResults().isEmpty()) {
            holder.candidateList.setVisibility(View.GONE);
        } else {
            holder.candidateList.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaDetail(v.getContext(), result);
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
    protected DistrictAreaSummaryHolder createBodyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new DistrictAreaSummaryHolder(view);
    }

    public void clear() {
        // Drops the current district for an empty one, leaving the caller's list as it was.
        mDistrictDetailResult = new DistrictResult();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's object itself, so later changes to it appear on the next redraw.
     */
    public void setDistrict(DistrictResult result) {
        mDistrictDetailResult = result;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only when rows are next bound, since no notify is sent.
     */
    public void showDistrictInName(boolean val) {
        showDistrict = val;
    }
}
