package com.norvofen.common.ui.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Pager adapter in the style of FragmentStatePagerAdapter: pages are fragments that are removed
 * when off screen, keeping only their saved state. Each page fragment is added under the tag
 * {@link #getTag(int)}, so it can be looked up with FragmentManager.findFragmentByTag, and a
 * fragment the FragmentManager restores under that tag is reused instead of creating a new one.
 */
public abstract class TaggedFragmentStatePagerAdapter extends PagerAdapter {
    /**
     * Key of the Fragment.SavedState array in the Bundle from saveState; restoreState reads the
     * same key.
     */
    private static final String KEY_STATES = "states";

    protected final FragmentManager fragmentManager;
    /**
     * Null between updates; one transaction collects every add and remove from startUpdate to
     * finishUpdate.
     */
    private FragmentTransaction curTransaction;
    // Fragments removed in curTransaction; until it is committed they can still be found by tag.
    private final Set<Fragment> pendingRemovals = new HashSet<>();

    /**
     * Indexed by page position. A null entry means that page was never destroyed or had no state
     * to save.
     */
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Indexed by page position, padded with nulls; an entry is non-null only while that page is
     * instantiated.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment primaryItem;

    public TaggedFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Returns a new fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Returns the fragment tag of the page at position; it must be unique among the pages and
     * stable across recreation.
     */
    public abstract String getTag(int position);

    /**
     * The fragment of the page currently shown, or null if none has been set yet.
     */
    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    /**
     * Returns the position of the page for a category, or -1 if there is none. Subclasses with
     * category pages override this.
     */
    public int getCategoryPosition(String category) {
        return -1;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Page fragments are added into the container by its id, so a container without an id
        // cannot hold them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page already instantiated is returned as it is, without touching the transaction.
        if (fragments.size() > position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        String tag = getTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment found by tag is reused without adding it again. One already removed in the
        // uncommitted transaction is stale, so a new fragment is made instead.
        if (fragment == null || pendingRemovals.contains(fragment)) {
            fragment = getItem(position);
            // Saved state only exists for pages destroyed earlier; a page never shown starts
            // fresh.
            if (savedStates.size() > position) {
                Fragment.SavedState state = savedStates.get(position);
                if (state != null) {
                    fragment.setInitialSavedState(state);
                }
            }
            getTransaction().add(container.getId(), fragment, tag);
        }
        // Only the primary page shows its options menu items.
        fragment.setMenuVisibility(fragment == primaryItem);

        // Pads with nulls so set(position) is in range; position 3 with size 1 adds entries 1, 2
        // and 3.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // Only an added fragment has instance state; a null entry makes the page start fresh next
        // time.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        if (fragment == primaryItem) {
            primaryItem = null;
        }

        getTransaction().remove(fragment);
        // Recorded so instantiateItem for this tag, within the same update, does not pick up the
        // fragment being removed.
        pendingRemovals.add(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility is only touched when the primary page actually changes.
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits synchronously, so the fragments and their views exist when the pager checks
            // isViewFromObject. State loss is allowed so an update after state saving does not
            // throw.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
            // After the commit, removed fragments can no longer be found by tag.
            pendingRemovals.clear();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Saves the states of pages that were destroyed. Live pages are saved by the FragmentManager
     * itself and found again by tag.
     */
    @Override
    public Parcelable saveState() {
        // Returning null means restoreState gets null and keeps the current saved states.
        if (savedStates.isEmpty()) {
            return null;
        }
        Bundle state = new Bundle();
        Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
        savedStates.toArray(states);
        state.putParcelableArray(KEY_STATES, states);
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // Needed so the Fragment.SavedState entries unparcel with the app's classes.
        bundle.setClassLoader(loader);
        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        // Replaces all saved states. Null array entries stay null, for positions with no saved
        // state.
        savedStates.clear();
        if (states != null) {
            for (Parcelable s : states) {
                savedStates.add((Fragment.SavedState) s);
            }
        }
    }

    /**
     * Lazily begun and shared by all changes until finishUpdate commits it.
     */
    private FragmentTransaction getTransaction() {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        return curTransaction;
    }
}
