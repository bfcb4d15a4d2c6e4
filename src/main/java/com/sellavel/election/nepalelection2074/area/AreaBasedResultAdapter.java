/*
 * Shows a list of area results where each row has the area name and a nested list of candidates,
 * and tapping anywhere on the row opens that area through a deep link. The rows live in a
 * SortedList whose comparator returns 0 for every pair, so content never decides the order.
 * Inserts, removals and moves redraw the whole list, while content changes refresh only the
 * affected range. setResult replaces all rows in one batch, and each bind builds a fresh candidate
 * adapter and wires the nested list's touches back to the row's click.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.AreaResult;

import java.util.Comparator;
import java.util.List;

public class AreaBasedResultAdapter extends RecyclerView.Adapter<AreaBasedResultHolder> {
    private SortedList<AreaResult> mResult;
    private int layout;
    /**
     * Holds the ordering rule the SortedList callback asks for; it is set only in the constructor,
     * where it reports every pair as equal.
     */
    private Comparator<AreaResult> mComparator;

    public AreaBasedResultAdapter(int layout) {
        this.layout = layout;
        mComparator = new Comparator<AreaResult>() {
            @Override
            public int compare(AreaResult o1, AreaResult o2) {
                return 0;
            }
        };
        mResult = new SortedList<>(AreaResult.class, new SortedList.Callback<AreaResult>() {
            @Override
            public int compare(AreaResult result, AreaResult result2) {
                return mComparator.compare(result, result2);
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
            public boolean areContentsTheSame(AreaResult result, AreaResult result2) {
                // Two results count as having the same contents when both their Nepali and English
                // names match; no other field is checked.
                return result.getNepaliName().equals(result2.getNepaliName()) && result.getEnglishName().equals(result2.getEnglishName());
            }

            @Override
            public boolean areItemsTheSame(AreaResult result, AreaResult result2) {
                // Two results are the same item when their ids match.
                return result.getId() == result2.getId();
            }
        });
    }

    private void openAreaDetail(Context context, AreaResult result) {
        // For an area id of 12 this builds "areas?area=12".
        String deepLink = "areas?area=" + result.getId();
        ElectionDetails.startDeepLinkEvent(context, deepLink);

    }

    @Override
    public int getItemCount() {
        return mResult.size();
    }

    @Override
    public void onBindViewHolder(AreaBasedResultHolder holder, int position) {
        final AreaResult result = mResult.get(position);
        // The layout may have no view with the container id; the holder then gets null and the
        // whole row takes the click.
        View clickListenerView = holder.container == null ? holder.itemView : holder.container;

        // Shows the district name, a space and the area's Nepali name.
        holder.name.setText(result.getDistrictName() + " " + result.getNepaliName());

        clickListenerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaDetail(v.getContext(), result);
            }
        });
        CandidateListAdapter candidateListAdapter = new CandidateListAdapter(R.layout.layout_election_v3_candidate_detail_listitem_small);
        // With clicking turned off in the nested list, a tap on a candidate reaches the touch
        // listener below, which forwards it to the row.
        candidateListAdapter.setClickingEnabled(false);
        candidateListAdapter.setResult(result.getCandidateResults());
        holder.candidateList.setAdapter(candidateListAdapter);
        holder.candidateList.setHasFixedSize(true);
        // Intercepts every touch on the nested list, so the nested list handles no gestures of its
        // own. A down followed directly by an up counts as a tap and fires the row's click.
        holder.candidateList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            boolean pressed = false;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;

                        break;
                    // There is no break here, so after a possible click the code falls through and
                    // clears the flag.
                    case MotionEvent.ACTION_UP:
                        if (pressed) {
                            clickListenerView.performClick();
                        }
                    // Any other action, such as a move or a cancel, clears the flag, so a down
                    // followed by a move and then an up fires no click.
                    default:
                        pressed = false;
                        break;
                }
                // Returning true claims every event of the gesture for this listener.
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Once the down is intercepted, the events after it come here; the up among them
                // takes the same path as above.
                onInterceptTouchEvent(rv, e);
            }
        });

        // Both scroll directions are refused, so the nested list never scrolls on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.candidateList.getContext()) {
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
    }

    @Override
    public AreaBasedResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new AreaBasedResultHolder(view);
    }

    /**
     * The clear and the add happen in one batch, so SortedList merges their callbacks before
     * notifying. An empty list leaves no rows.
     */
    public void setResult(List<AreaResult> results) {
        mResult.beginBatchedUpdates();
        mResult.clear();
        mResult.addAll(results);
        mResult.endBatchedUpdates();
    }
}
