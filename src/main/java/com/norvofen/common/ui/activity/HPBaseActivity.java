package com.norvofen.common.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.norvofen.common.R;
import com.norvofen.common.ad.BannerAdManager;
import com.norvofen.common.ui.widget.NavigationDrawerBase;
import com.norvofen.common.ui.widget.toolbar.HPToolbar;
import com.norvofen.common.util.Navigator;

/**
 * Base of the app's screens: the HPToolbar app bar (R.id.toolbar_actionbar) that can slide away,
 * the app's navigation drawer and a banner.
 */
public abstract class HPBaseActivity extends AppCompatActivity {
    /**
     * The application meta-data naming the app's NavigationDrawerBase subclass.
     */
    public static final String NAVIGATION_DRAWER = "com.norvofen.common.NAVIGATION_DRAWER";
    private HPToolbar mAppBar;
    private AppBarContainer mAppBarContainer;
    private BannerAdManager mBannerAdManager;

    /**
     * The drawer item of this screen, shown selected.
     */
    protected abstract int getSelfNavigationItemID();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up after every setContentView. A layout without R.id.toolbar_actionbar leaves the
        // app bar null and sets no support action bar.
        mAppBar = findViewById(R.id.toolbar_actionbar);
        if (mAppBar != null) {
            setSupportActionBar(mAppBar);
        }
    }

    public HPToolbar getAppBar() {
        return mAppBar;
    }

    public AppBarContainer getAppBarContainer() {
        // Built once, around the app bar found at the first call. Called before setContentView, or
        // on a layout without the toolbar, it wraps null and each of its methods throws
        // NullPointerException.
        if (mAppBarContainer == null) {
            mAppBarContainer = new AppBarContainer(mAppBar);
        }
        return mAppBarContainer;
    }

    public Navigator navigate() {
        // A new Navigator on every call.
        return new Navigator(this);
    }

    /**
     * Sets up the drawer that the application's meta-data NAVIGATION_DRAWER names, in the layout's
     * R.id.drawer_layout.
     */
    protected void setupNavigationDrawer() {
        // With no meta-data entry, the screen gets no drawer. The named class needs a public
        // no-argument constructor. A class that is not a NavigationDrawerBase throws
        // ClassCastException, which is not caught here.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String drawerClass = info.metaData == null ? null : info.metaData.getString(NAVIGATION_DRAWER);
            if (drawerClass != null) {
                NavigationDrawerBase drawer = (NavigationDrawerBase) Class.forName(drawerClass).newInstance();
                drawer.setup(this, getSelfNavigationItemID());
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("The navigation drawer can't be made", e);
        }
    }

    /**
     * The layout's AdView marks the banner slot: its RelativeLayout parent takes the banner, which
     * has no size until an ad fills it.
     */
    protected void setupAds(AdView adView) {
        // The AdView's parent must be a RelativeLayout, or this throws ClassCastException. The
        // placeholder is removed so that the slot holds only the banner. The screen's class name
        // goes along with the request.
        RelativeLayout slot = (RelativeLayout) adView.getParent();
        slot.removeView(adView);
        mBannerAdManager = new BannerAdManager(slot);
        mBannerAdManager.showBannerAds(getClass().getSimpleName(), getString(R.string.ad_unit_banner_admob));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed only when setupAds has run.
        if (mBannerAdManager != null) {
            mBannerAdManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity, as it is destroyed before it in onDestroy.
        if (mBannerAdManager != null) {
            mBannerAdManager.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBannerAdManager != null) {
            mBannerAdManager.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The part of the screen's top that slides away with the app bar.
     */
    public static class AppBarContainer {
        private final HPToolbar appBar;

        AppBarContainer(HPToolbar appBar) {
            this.appBar = appBar;
        }

        public void showAppBar() {
            appBar.show();
        }

        public void hideAppBar() {
            appBar.hide();
        }

        public boolean isAppBarShowing() {
            return appBar.isShowing();
        }

        public int getHideableHeightPx() {
            // The app bar's current height in pixels. It is 0 until the app bar has been laid out.
            return appBar.getHeight();
        }
    }
}
