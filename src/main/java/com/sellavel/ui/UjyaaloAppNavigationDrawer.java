/*
 * Builds the app's navigation drawer on top of NavigationDrawerBase. Items are integer ids that
 * index a static list of NavigationItems, with id n at index n-1. getNaviationItemIds gives the
 * drawer order, with -2 entries between sections. Clicks go through onNavItemClicked for the
 * web-link items and through goToNavItem for the screens. The account box header shows a Nepali
 * time-of-day greeting, followed by either the signed-in user's name and images or today's Nepali
 * date.
 */
package com.sellavel.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.nepcal.Utility;
import com.norvofen.common.ui.widget.NavigationDrawerBase;
import com.norvofen.common.user.HamroUser;
import com.norvofen.common.user.HamroUserManager;
import com.norvofen.common.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.quiz.ui.QuizActivity;

import java.util.ArrayList;
import java.util.List;

public class UjyaaloAppNavigationDrawer extends NavigationDrawerBase {
    protected static final int NAVDRAWER_ITEM_DESH_PRADESH = 1;
    protected static final int NAVDRAWER_ITEM_RADIO = 2;
    protected static final int NAVDRAWER_ITEM_NEWS = 3;
    public static final int NAVDRAWER_ITEM_PROVINCIAL_ELECTION = 4;
    protected static final int NAVDRAWER_ITEM_RADIO_PROGRAMS = 5;
    protected static final int NAVDRAWER_ITEM_SAVED_PROGRAMS = 6;
    public static final int NAVDRAWER_ITEM_ELECTION = 7;
    protected static final int NAVDRAWER_ITEM_QUAKE = 8;
    protected static final int NAVDRAWER_ITEM_SMS = 9;
    protected static final int NAVDRAWER_ITEM_CONTACT = 10;
    protected static final int NAVDRAWER_ITEM_ABOUT_US = 11;
    protected static final int NAVDRAWER_ITEM_FOLLOW_US = 12;
    protected static final int NAVDRAWER_ITEM_SIGN_IN = 13;
    protected static final int NAVDRAWER_ITEM_LOGOUT = 14;
    protected static final int NAVDRAWER_ITEM_SETTINGS = 15;
    protected static final int NAVDRAWER_ITEM_QUIZ = 16;
    protected static final int NAVDRAWER_ITEM_HOME = 17;

    /**
     * The order here must follow the id constants: id n is read from index n-1. For example,
     * NAVDRAWER_ITEM_SMS = 9 reads index 8, "SMS/IVR/Toll Free Call". Inserting an entry in the
     * middle shifts every later item.
     */
    static List<NavigationItem> all_nav_items = new ArrayList<>();

    static {
        all_nav_items.add(new NavigationItem("Desh Paradesh", R.drawable.ic_drawer_people_met, null));
        all_nav_items.add(new NavigationItem("Live Radio", R.drawable.ic_live_radio, null));
        all_nav_items.add(new NavigationItem("News", R.drawable.ic_samachar, null));
        all_nav_items.add(new NavigationItem("Election 2074", R.drawable.ic_home_election, null));
        all_nav_items.add(new NavigationItem("Listen/Download", R.drawable.ic_playlist_music_black_24dp, null));
        all_nav_items.add(new NavigationItem("Downloaded Program", R.drawable.ic_file_download_black_24dp, null));
        all_nav_items.add(new NavigationItem("CA Election 2013 (Web Link)", R.drawable.ic_poll_black_24dp, null));
        all_nav_items.add(new NavigationItem("Earthquake 2072 (Web Link)", R.drawable.ic_public_black_24dp, null));
        all_nav_items.add(new NavigationItem("SMS/IVR/Toll Free Call", R.drawable.ic_drawer_social, null));
        all_nav_items.add(new NavigationItem("Contact us", R.drawable.ic_drawer_people_met, null));

        all_nav_items.add(new NavigationItem("About Ujyaalo", R.drawable.ic_about, null));
        all_nav_items.add(new NavigationItem("Social Media", R.drawable.ic_social_network, null));
        all_nav_items.add(new NavigationItem("Sign In", R.drawable.ic_drawer_social, null));
        all_nav_items.add(new NavigationItem("Logout", R.drawable.ic_drawer_social, null));

// Other Item
        all_nav_items.add(new NavigationItem("Settings", R.drawable.ic_drawer_settings, null));
        all_nav_items.add(new NavigationItem("Ujyaalo Quiz", R.drawable.ic_home_quiz, null));
        all_nav_items.add(new NavigationItem("Home", R.drawable.ic_home, null));
    }


    /**
     * Joins the weekday, month, day and year of today's Nepali date into one "weekday, month day,
     * year" line for the header's second row.
     */
    private String getDate() {
        NepaliDate nepaliDate = NepaliDate.getToday();
        return Utility.getNepaliDayOfWeek(nepaliDate) + ", "
                + Utility.getNepaliMonth(nepaliDate) + " "
                + Utility.getNepaliDate(nepaliDate) + ", "
                + Utility.getNepaliYear(nepaliDate);
    }

    private void showQuizActivity() {
        Intent intent = new Intent(mActivity, QuizActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Picks the greeting from the hour: 4–10 morning, 11–17 day, 18–20 evening, and any other hour
     * (21–3) night. For example, hour 18 gives the evening greeting, followed by the time.
     */
    private String showTimeRelatedMessage() {
        String header = "";
        NepaliDate.getToday();
        int[] hourAndMinute = NepaliDate.getHourAndMinute();
        int hour = hourAndMinute[0];

        if (hour >= 4
                && hour <= 10) {
            header = "शुभ-प्रभात ";
        } else if (hour > 10 && hour <= 17) {
            header = "शुभ-दिन ";
        } else if (hour > 17 && hour <= 20) {
            header = "शुभ-सन्ध्या";
        } else {
            header = "शुभ-रात्रि";
        }

        // The hour and minute are turned into Devanagari digits, each under ten with a leading
        // zero, so 9:05 shows as Devanagari 09:05.
        header += ", समय: " + Utility.getTimeRepresentatin(mActivity, hourAndMinute[0]) + " " + NepaliDate.toDevnagariLipi(hour) + ":" + NepaliDate.toDevnagariLipi(hourAndMinute[1]);
        return header;
    }

    /**
     * The position passed in is the item id itself. For example, position 17 (Home) reads index
     * 16, the last entry.
     */
    @Override
    protected NavigationItem getNaviationItem(int position) {
        // These are items without heading do minus one;
        return all_nav_items.get(position - 1);
    }

    /**
     * Home comes first, and each -2 sits between two of the sections marked below. The -2 matches
     * no item constant. Sign In and Logout are not listed, so they never appear in the drawer.
     */
    @Override
    protected List<Integer> getNaviationItemIds() {

        List<Integer> ret = new ArrayList<>();

        ret.add(NAVDRAWER_ITEM_HOME);
// Section 1 Active Items
        ret.add(-2);
        ret.add(NAVDRAWER_ITEM_NEWS);
        ret.add(NAVDRAWER_ITEM_DESH_PRADESH);
        ret.add(NAVDRAWER_ITEM_PROVINCIAL_ELECTION);
        ret.add(NAVDRAWER_ITEM_RADIO);
        ret.add(NAVDRAWER_ITEM_RADIO_PROGRAMS);
        ret.add(NAVDRAWER_ITEM_SAVED_PROGRAMS);

// Section 2 Other Items
        ret.add(-2);
        ret.add(NAVDRAWER_ITEM_QUIZ);

// Section 3 Promotional Items
        ret.add(-2);
        ret.add(NAVDRAWER_ITEM_SMS);
        ret.add(NAVDRAWER_ITEM_FOLLOW_US);
        ret.add(NAVDRAWER_ITEM_CONTACT);
        ret.add(NAVDRAWER_ITEM_ABOUT_US);


// Section 4 Web Link Items
        ret.add(-2);
        ret.add(NAVDRAWER_ITEM_ELECTION);
        ret.add(NAVDRAWER_ITEM_QUAKE);


// Section 5 Settings Items
        ret.add(-2);
        ret.add(NAVDRAWER_ITEM_SETTINGS);

        return ret;
    }

    /**
     * Returns true for the quake link and for the case group that opens the election site, which
     * it handles itself here. It returns false for every other id.
     */
    @Override
    public boolean onNavItemClicked(int itemId) {
        switch (itemId) {   // treat web links, social and signin/out here.
            case NAVDRAWER_ITEM_QUAKE:
                openQuake();
                return true;
            case NAVDRAWER_ITEM_SIGN_IN:
            case NAVDRAWER_ITEM_LOGOUT:
            case NAVDRAWER_ITEM_ELECTION:
                openElection();
                return true;
        }
        return false;
    }

    /**
     * ACTION_VIEW with an http URI hands the election site to whatever app on the device handles
     * web links.
     */
    public void openElection() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://election.sellavel.com/"));
        mActivity.startActivity(intent);
    }

    public void openPreference() {
        Intent intent = new Intent(mActivity, AppPreferences.class);
        mActivity.startActivity(intent);
    }


    public void openQuake() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://archive.sellavel.com/nepal-earthquake/"));
        mActivity.startActivity(intent);
    }


    /**
     * Most cases build an intent that is started after the switch. Cases that launch on their own
     * return early. The default case returns true without launching anything, so an id not listed
     * here is taken as handled but does nothing.
     */
    @Override
    public boolean goToNavItem(int itemId) {
        Intent intent = null;
        LogUtils.LOGD("TAG", "on to to nav item: " + itemId);
        switch (itemId) {
            case NAVDRAWER_ITEM_DESH_PRADESH:
                intent = new Intent(mActivity, UjyaaloNewsActivity.class);
                // The same news activity serves both the news item and the Desh Paradesh item;
                // only this "desh_pradesh" = "y" extra marks the latter.
                intent.putExtra("desh_pradesh", "y");
                break;
            case NAVDRAWER_ITEM_NEWS:
                intent = new Intent(mActivity, UjyaaloNewsActivity.class);
                break;
            case NAVDRAWER_ITEM_PROVINCIAL_ELECTION:
                // Provincial election opens through the election deep-link helper with the
                // "?breakout=y" query instead of an intent built here.
                ElectionDetails.startDeepLinkEvent(mActivity, "?breakout=y", false);
                return true;
            case NAVDRAWER_ITEM_RADIO:
                intent = new Intent(mActivity, LiveRadioActivity.class);
                break;
            case NAVDRAWER_ITEM_RADIO_PROGRAMS:
                intent = new Intent(mActivity, RadioProgramActivity.class);
                // The program and downloaded-program items both launch RadioProgramActivity. The
                // static opts field set before the launch, null here and "saved" below, is the
                // only difference between the two.
                RadioProgramActivity.opts = null;
                break;
            case NAVDRAWER_ITEM_SETTINGS: {
                openPreference();
                return true;
            }
            case NAVDRAWER_ITEM_SMS:
                intent = new Intent(mActivity, SMSActivity.class);
                break;
            case NAVDRAWER_ITEM_SAVED_PROGRAMS:
                intent = new Intent(mActivity, RadioProgramActivity.class);
                RadioProgramActivity.opts = "saved";
                break;
            case NAVDRAWER_ITEM_CONTACT:
                intent = new Intent(mActivity, ContactActivity.class);
                break;
            case NAVDRAWER_ITEM_FOLLOW_US:
                intent = new Intent(mActivity, FollowUSActivity.class);
                break;
            case NAVDRAWER_ITEM_ABOUT_US:
                intent = new Intent(mActivity, AboutUSActivity.class);
                break;
            case NAVDRAWER_ITEM_QUIZ:
                showQuizActivity();
                return true;
            case NAVDRAWER_ITEM_HOME:
                intent = new Intent(mActivity, UjyaaloHomeActivity.class);
                // CLEAR_TOP brings an existing home activity in the task to the front and finishes
                // the activities above it, instead of stacking a new home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                return true;
        }
        mActivity.startActivity(intent);
        return true;
    }

    /**
     * Returns quietly when the activity has no account view. The bundled cover image is always
     * loaded first and is replaced only if the user has a cover image. A signed-in user gets the
     * greeting, their username followed by " जी ", and their profile picture or a placeholder.
     * With no user, the profile image is hidden and updateAccountBox fills in the greeting and
     * date.
     */
    @Override
    protected void setupAccountBox() {
        View chosenAccountView = mActivity.findViewById(R.id.chosen_account_view);
        if (chosenAccountView == null) {
            return;
        }
        final ImageView profileCoverImageView = chosenAccountView.findViewById(R.id.profile_cover_image);
        final ImageView profileImageView = chosenAccountView.findViewById(R.id.profile_image);
        TextView headerLine = chosenAccountView.findViewById(R.id.profile_name_text);
        final TextView subLine = chosenAccountView.findViewById(R.id.profile_email_text);

        HamroUser currentUser = HamroUserManager.getCurrentUser();
        // TODO: show/hide email if available or not
        Picasso.with(mActivity).load(R.drawable.ujyaalo_cover).into(profileCoverImageView);
        if (currentUser != null) {
            subLine.setText(currentUser.getEmailAddress());
            headerLine.setText(showTimeRelatedMessage());
            subLine.setText(currentUser.getUsername() + " जी ");
            RequestCreator picasso;
            if (currentUser.getProfileImage() != null) {
                picasso = Picasso.with(mActivity).load(currentUser.getProfileImage());
            } else {
                picasso = Picasso.with(mActivity).load(R.drawable.person_image_empty);
            }
            picasso.into(profileImageView);
            if (currentUser.getCoverImage() != null) {
                Picasso.with(mActivity).load(currentUser.getCoverImage()).into(profileCoverImageView);
            }
            profileImageView.setVisibility(View.VISIBLE);
        } else {
            profileImageView.setVisibility(View.GONE);
            updateAccountBox();
        }

    }

    /**
     * Both mActivity and the account view are checked, so a call made when either is absent does
     * nothing. Otherwise the second line is overwritten with today's Nepali date.
     */
    @Override
    public void updateAccountBox() {
        if (mActivity == null) {
            return;
        }
        View chosenAccountView = mActivity.findViewById(R.id.chosen_account_view);
        if (chosenAccountView == null) {
            return;
        }
        TextView headerLine = chosenAccountView.findViewById(R.id.profile_name_text);
        TextView subLine = chosenAccountView.findViewById(R.id.profile_email_text);
        headerLine.setText(showTimeRelatedMessage());
        subLine.setText(getDate());
    }
}
