/*
 * Builds named spinners at runtime and puts them into a container view found in the hosting
 * activity's layout, keeping each one's ids and labels in an insertion-ordered map. A subclass
 * calls createSpinner, fills the lists with clearSpinnerData and addSpinnerData, then calls
 * setupSpinner to bind an adapter, whose selection listener maps adapter positions back to ids.
 * onDestroyView detaches every spinner and empties the map, so spinners must be created again
 * after the view is rebuilt.
 */
package com.sellavel.election.nepalelection2074;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norvofen.common.util.UIUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An election screen with named spinners in the app bar. Each spinner shows its name first; only
 * a choice the user makes among the entries reaches onSpinnerItemClicked, with the spinner's name
 * and the entry's id.
 */
public abstract class ElectionSpinnerBaseFragment extends ElectionAdBaseFragment {
    /**
     * Keyed by spinner name and kept in creation order; the name is also the spinner's first entry
     * and the value passed back to onSpinnerItemClicked.
     */
    private final Map<String, SpinnerData> mSpinners = new LinkedHashMap<>();

    protected void createSpinner(String name) {
        createSpinner(name, 0);
    }

    /**
     * Makes the spinner called name once; width is in dp, 0 wraps its content.
     */
    protected void createSpinner(String name, int width) {
        // A repeated name is ignored, so a second call cannot replace or re-add a spinner; without
        // an activity there is no context to build the view and no container to hold it.
        if (mSpinners.containsKey(name) || getActivity() == null) {
            return;
        }
        SpinnerData data = new SpinnerData();
        data.spinner = new Spinner(getActivity());
        // Only a width above 0 is converted from dp to pixels, so negative widths also wrap their
        // content.
        int widthPx = width > 0 ? UIUtils.dpToPx(getActivity(), width) : ViewGroup.LayoutParams.WRAP_CONTENT;
        data.spinner.setLayoutParams(new LinearLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The spinner is registered even when the container is missing, so data and setup calls
        // still work on it although it is not on screen.
        mSpinners.put(name, data);
        // The container is looked up in the activity's layout, not this fragment's view, which is
        // why onDestroyView has to detach the spinners itself.
        ViewGroup container = getActivity().findViewById(R.id.election_spinner_container);
        if (container != null) {
            container.addView(data.spinner);
        }
    }

    /**
     * Both lists are emptied together so ids and labels stay aligned index for index; the shown
     * adapter does not change until setupSpinner runs again.
     */
    protected void clearSpinnerData(String name) {
        SpinnerData data = mSpinners.get(name);
        if (data != null) {
            data.ids.clear();
            data.labels.clear();
        }
    }

    /**
     * Unknown names are ignored, so createSpinner must run first; the two lists grow in step, so
     * label i belongs to id i.
     */
    protected void addSpinnerData(String name, String id, String label) {
        SpinnerData data = mSpinners.get(name);
        if (data != null) {
            data.ids.add(id);
            data.labels.add(label);
        }
    }

    /**
     * Shows the spinner's entries under its name, which stays selected until the user picks one.
     */
    protected void setupSpinner(final String name) {
        final SpinnerData data = mSpinners.get(name);
        if (data == null) {
            return;
        }
        // Position 0 holds the spinner's name, so labels entry i sits at adapter position i + 1.
        List<String> items = new ArrayList<>();
        items.add(name);
        items.addAll(data.labels);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(data.spinner.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Dropping the listener before swapping the adapter, and selecting position 0 without
        // animation, keeps the reset to the name entry from being reported as a choice.
        data.spinner.setOnItemSelectedListener(null);
        data.spinner.setAdapter(adapter);
        data.spinner.setSelection(0, false);
        data.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the name placeholder and is never reported, and isAdded stops
                // callbacks once the fragment has left its activity. Example: labels [A, B] with
                // ids [a1, b1]; choosing B gives position 2 and id ids.get(1), which is b1.
                if (position > 0 && isAdded()) {
                    onSpinnerItemClicked(getActivity(), name, data.ids.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Empty hook for subclasses; it receives the spinner's name and the chosen entry's id, not its
     * label.
     */
    protected void onSpinnerItemClicked(Context context, String spinnerName, String itemId) {
    }

    @Override
    public void onDestroyView() {
        // The spinners sit in the activity's container, which outlives this fragment's view, so
        // each one is removed from whatever parent it has.
        for (SpinnerData data : mSpinners.values()) {
            if (data.spinner.getParent() != null) {
                ((ViewGroup) data.spinner.getParent()).removeView(data.spinner);
            }
        }
        // Emptying the map lets createSpinner build every spinner afresh when the view is made
        // again.
        mSpinners.clear();
        super.onDestroyView();
    }

    /**
     * Holds one spinner and two parallel lists whose indexes correspond.
     */
    private static class SpinnerData {
        Spinner spinner;
        final List<String> ids = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
    }
}
