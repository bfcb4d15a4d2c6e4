package com.norvofen.common.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvofen.common.R;

import java.util.List;

/**
 * The navigation drawer: an account box over the items an app lists, in sections. The app's
 * subclass names the items, opens them and fills the account box.
 */
public abstract class NavigationDrawerBase {
    /**
     * An item id that stands for a line between two sections.
     */
    protected static final int SEPARATOR = -2;
    protected Activity mActivity;
    private DrawerLayout mDrawerLayout;
    private int mSelfItemId;

    /**
     * The item of this id.
     */
    protected abstract NavigationItem getNaviationItem(int itemId);

    /**
     * The ids of the items to show, in order, with SEPARATOR between sections.
     */
    protected abstract List<Integer> getNaviationItemIds();

    /**
     * Handles a click itself, or returns false to leave it to goToNavItem.
     */
    public abstract boolean onNavItemClicked(int itemId);

    public abstract boolean goToNavItem(int itemId);

    protected abstract void setupAccountBox();

    public abstract void updateAccountBox();

    /**
     * Puts the drawer into the activity's R.id.drawer_layout, opened from its app bar, with the item
     * selfItemId selected.
     */
    public void setup(Activity activity, int selfItemId) {
        mActivity = activity;
        mSelfItemId = selfItemId;
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        // Without a drawer layout nothing is built, but mActivity and mSelfItemId are still kept.
        if (mDrawerLayout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating against mDrawerLayout without attaching gives DrawerLayout.LayoutParams, which
        // the cast relies on. START gravity must be set before addView for the view to act as the
        // drawer.
        View drawer = inflater.inflate(R.layout.navdrawer, mDrawerLayout, false);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        params.gravity = GravityCompat.START;
        mDrawerLayout.addView(drawer, params);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
                (Toolbar) activity.findViewById(R.id.toolbar_actionbar), R.string.navdrawer_open, R.string.navdrawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Brings the app bar indicator in line with the drawer's current open or closed state.
        toggle.syncState();

        ViewGroup items = drawer.findViewById(R.id.navdrawer_items_list);
        for (int itemId : getNaviationItemIds()) {
            // An id equal to SEPARATOR (-2) never becomes an item, so real item ids must differ
            // from it.
            items.addView(itemId == SEPARATOR ? inflater.inflate(R.layout.navdrawer_separator, items, false)
                    : makeItemView(inflater, items, itemId));
        }
        setupAccountBox();
    }

    private View makeItemView(LayoutInflater inflater, ViewGroup parent, final int itemId) {
        NavigationItem item = getNaviationItem(itemId);
        View view = inflater.inflate(R.layout.navdrawer_item, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconResId);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        view.setSelected(itemId == mSelfItemId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes on every click. Clicking the selected item only closes it.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The subclass gets first say. goToNavItem runs only when onNavItemClicked returns
                // false, and its result is ignored.
                if (itemId != mSelfItemId && !onNavItemClicked(itemId)) {
                    goToNavItem(itemId);
                }
            }
        });
        return view;
    }

    public static class NavigationItem {
        final String title;
        final int iconResId;
        final Class<? extends Activity> activityClass;

        public NavigationItem(String title, int iconResId, Class<? extends Activity> activityClass) {
            this.title = title;
            this.iconResId = iconResId;
            this.activityClass = activityClass;
        }
    }
}
