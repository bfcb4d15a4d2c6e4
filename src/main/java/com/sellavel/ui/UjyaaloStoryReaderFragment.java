/*
 * Shows one news story as a vertical list of cards built from a Story set through setItem, which
 * must be called before onCreateView because the view setup reads it at once. The list holds a
 * header card, an optional audio card, an optional error card, the content cards parsed from the
 * story's HTML, and a closing social card. When the story has no complete content, it asks
 * NewsFetcher for the detail at a URL derived from the story link. The answer comes back on the UI
 * event bus, is matched by that same URL, and is merged into the story before the cards are
 * rebuilt. Scrolling drives the hero image parallax and the host toolbar's position, elevation and
 * background alpha.
 */
package com.sellavel.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.news.HtmlToStoryParser;
import com.norvofen.common.news.NewsFetcher;
import com.norvofen.common.news.event.NewsDetailErrorEvent;
import com.norvofen.common.news.event.NewsDetailLoadEvent;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.ui.activity.ImageViewActivity;
import com.norvofen.common.ui.fragment.SavedStoryFragment;
import com.norvofen.common.ui.widget.FeedRecyclerItemDecoration;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.ScrollUtils;
import com.norvofen.common.util.TextSizeUtil;
import com.norvofen.common.util.UIUtils;
import com.norvofen.common.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.sellavel.R;
import com.sellavel.UjyaaloApplication;
import com.sellavel.media.UjyaaloRadioContentProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader screen for a single Story. It gets playback control from its parent class: the audio card
 * calls playFromMediaId and onCreateView calls setupControllerUI. It also acts as the text-size
 * dialog's callback, so onSizeChanged runs when the user picks a new size.
 */
public class UjyaaloStoryReaderFragment extends PlaybackControlSupportFragment implements TextSizeUtil.OnTextSizeChangedCallBack {

    private static final String TAG = LogUtils.makeLogTag(UjyaaloStoryReaderFragment.class);
    /**
     * Elevation given to the toolbar once the list has scrolled further than one action bar
     * height.
     */
    private static final float TOOLBAR_ELEVATION = 14f;
    private RecyclerView storiesList;
    private StoryCardsAdapter mAdapter;
    private LinearLayoutManager storiesLayoutManager;
    /**
     * The story being shown. onNewsLoaded fills in its fields and the bookmark handlers change its
     * saved flag.
     */
    private Story item;
    private View loadingView;
    private int mVideoThumbHeight;
    /**
     * Top padding given to the list when a hero image is shown, and the scroll range over which
     * the overlay fades from transparent to opaque.
     */
    private int mFlexibleSpaceImageHeight;
    /**
     * Read from the host activity in onCreateView and left at 0 for any other host.
     */
    private int mActionBarSize;
    private Toolbar mToolbar;
    private int mToolbarColor;
    private ImageView mImageView;
    private View mOverlayView;
    private Tracker mTracker;
    /**
     * Set true by updateImage when the story has an image URL, and nothing here sets it back. It
     * turns on the parallax in the scroll listener.
     */
    private boolean hasImage = false;
    /**
     * Set by onNewsError so that setUpCards adds an error card after the header and audio cards.
     */
    private boolean showErrorCard = false;
    /**
     * Records whether the loading view was showing at onPause, so onResume knows to ask for the
     * detail again.
     */
    private boolean loadingWhenPaused = false;
    /**
     * Running sum of every dy the list has reported, which is how far the content has scrolled
     * from the top. The parallax, toolbar and background logic all read it.
     */
    private int storyListVerticalOffset;

    private View.OnClickListener mHeroImageClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Cache for getNewsDetailFetchURL. It is both the request sent to NewsFetcher and the request
     * id that the load and error events are matched against.
     */
    private String detailFetchURL;

    /**
     * Handles three link shapes that differ only in their path section. For each one it strips the
     * https and the http form of the story prefix, keeps only the first remaining path segment as
     * the id, and appends that id to the matching API prefix before passing it through
     * AppConfig.url. Example: a plain story link ending in "/story/1234/some-slug" gives id "1234"
     * and the API story prefix plus "1234". The desh-pradesh check is separate from the plain
     * story check because that path does not contain "example/story/".
     */
    private String convertLinkToDetailAPI(String ujy_link) {
        String id;
        String prefix;
        if (ujy_link.contains("example/story/")) {
            id = ujy_link.replace("https://news-portal.example/story/", "");
            id = id.replace("http://news-portal.example/story/", "");
            // Drops a trailing slug or slash after the id. An id with no slash is used whole.
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            prefix = "https://news-portal.example/api/story/";
        } else if (ujy_link.contains("example/desh-pradesh/story/")) {
            id = ujy_link.replace("https://news-portal.example/desh-pradesh/story/", "");
            id = id.replace("http://news-portal.example/desh-pradesh/story/", "");
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            prefix = "https://news-portal.example/api/desh-pradesh/story/";
        } else if (ujy_link.contains("example/desh-paradesh/story/")) {
            id = ujy_link.replace("https://news-portal.example/desh-paradesh/story/", "");
            id = id.replace("http://news-portal.example/desh-paradesh/story/", "");
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            prefix = "https://news-portal.example/api/desh-paradesh/story/";
        } else {
            // Links in any other shape have no detail endpoint. getNewsDetailFetchURL then returns
            // null and loadCompleteContent does nothing.
            return null;
        }
        return AppConfig.url(prefix + id);
    }

    /**
     * Computes the URL once and caches it, so the request and the later event comparison use the
     * same string. While the link is null or unrecognised the cache stays null and the check runs
     * again on each call.
     */
    private String getNewsDetailFetchURL() {
        if (detailFetchURL != null) {
            return detailFetchURL;
        }
        if (item.getLink() != null) {
            detailFetchURL = convertLinkToDetailAPI(item.getLink());
        }
        return detailFetchURL;
    }

    /**
     * The toolbar belongs to the host activity. Only the two detail activities expose one, and
     * every other host gets null.
     */
    private Toolbar getToolbar() {
        if (getActivity() instanceof UjyaaloNewsDetailActivity) {
            return ((UjyaaloNewsDetailActivity) getActivity()).getToolbar();
        } else if (getActivity() instanceof UjyaaloStandAloneNewsDetailActivity) {
            return ((UjyaaloStandAloneNewsDetailActivity) getActivity()).getToolbar();
        }
        return null;
    }

    /**
     * Opens the tweet composer with the story title and a fixed via-suffix, and attaches the image
     * and the link only when they are non-empty.
     */
    protected void composeTweet() {

        String storyTitle = item.getTitle();
        String storyImageUrl = item.getImage_url();
        String storyLink = item.getLink();
        final TweetComposer.Builder builder = new TweetComposer.Builder(getActivity());
        if(!TextUtils.isEmpty(storyImageUrl)) {
            builder.image(Uri.parse(storyImageUrl));
        }
        // The URL constructor throws MalformedURLException on a bad link. That is swallowed here,
        // so the tweet is still shown, just without a URL.
        try {
            if(!TextUtils.isEmpty(storyLink)) {
                builder.url(new URL(storyLink));
            }
        } catch (Exception e) {
        }
        builder.text(storyTitle + " " + "-via "+" @newsroom");
        builder.show();
    }

    /**
     * Builds the Facebook link content for the social card's share button. A story with no link
     * falls back to the radio programme page, and the image is set only when present.
     */
    protected ShareContent getSharingContent() {
        String storyDescription = item.getSummary();
        String storyTitle = item.getTitle();
        String storyImageUrl = item.getImage_url();
        String storyLink = item.getLink();
        if (TextUtils.isEmpty(storyLink)) {
            storyLink = "https://news-portal.example/desh-paradesh/radio-program/";
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(storyTitle);
        builder.setContentDescription(storyDescription);
        builder.setContentUrl(Uri.parse(storyLink));
        if (!TextUtils.isEmpty(storyImageUrl)) {
            builder.setImageUrl(Uri.parse(storyImageUrl));
        }
        return builder.build();
    }

    /**
     * Shares the title followed by two spaces together with the story link, and passes the
     * activity's content view to UIUtils along with them.
     */
    private void handleShare() {
        String storyDescription = item.getSummary();
        String storyTitle = item.getTitle();
        String storyImageUrl = item.getImage_url();
        String storyLink = item.getLink();
        String shareText = storyTitle + "  ";
        UIUtils.showShareIntent(getActivity(), shareText, storyLink,
                getActivity().findViewById(android.R.id.content)
        );
    }

    /**
     * Returns at once when the story has no detail endpoint. Otherwise it starts the fetch, and
     * the result arrives later as a NewsDetailLoadEvent or NewsDetailErrorEvent.
     */
    private void loadCompleteContent() {
        String story_detail = getNewsDetailFetchURL();
        if (TextUtils.isEmpty(story_detail)) {
            return;
        }
        NewsFetcher.getInstance().fetchNewsDetail(story_detail);
        // The loading view's visibility doubles as the pending-request marker that onPause reads,
        // and the load and error handlers hide it again.
        loadingView.setVisibility(View.VISIBLE);
        loadingWhenPaused = false;
    }

    /**
     * Returns null for stories without an audio stream, and setUpCards then leaves the card out.
     * StoryAudioCard shows the "LISTEN" title.
     */
    private StoryCard createAudioCard() {
        if(!TextUtils.isEmpty(this.item.getAudio())) {
            StoryCard card = new StoryCard();
            card.setType(StoryCard.TYPE.AUDIO);
            card.setTitle("LISTEN");
            card.setStream(this.item.getAudio());
            return card;
        }

        return null;
    }


    /**
     * The description is the date in Nepali format, followed by " - " and the publisher when one
     * is set. Example: a date plus publisher "Desk" gives "<formatted date> - Desk". With an empty
     * date no description is set at all, even if a publisher exists.
     */
    private StoryCard createCardForHeader() {
        StoryCard card = new StoryCard();
        card.setType(StoryCard.TYPE.HEADER);
        card.setTitle(this.item.getTitle());
        card.setSubTitle(this.item.getSub_title());
        if (!TextUtils.isEmpty(this.item.getPublishedDate())) {
            String publishInfo = UIUtils.getFormatedDateInNepali(this.item.getPublishedDate());
            String publishBy = this.item.getPublishedBy();
            if (!TextUtils.isEmpty(publishBy)) {
                publishInfo += " - " + publishBy;
            }
            card.setDescription(publishInfo);

        }
        return card;
    }

    /**
     * Prefers the complete content, falls back to the summary, and returns an empty list when both
     * are null. Only null triggers the fallback, so an empty complete content is still handed to
     * the parser.
     */
    private List<StoryCard> createCardForCompleteContent() {
        if (this.item.getCompleteContent() == null) {
            if (this.item.getSummary() == null) {
                return new ArrayList<>();
            } else {
                return HtmlToStoryParser.getStoryCards(this.item.getSummary());
            }
        } else {
            LogUtils.LOGD(TAG, this.item.getCompleteContent());
            return HtmlToStoryParser.getStoryCards(this.item.getCompleteContent());
        }
    }

    private FeedRecyclerItemDecoration createItemDecoration(Resources res) {
        int keyline1 = res.getDimensionPixelSize(R.dimen.keyline_1);
        int spacePadOutOfInfra = res.getDimensionPixelSize(R.dimen.feed_padding_infra_spans);
        // Both spacing arguments passed to the decoration are zero.
        return new FeedRecyclerItemDecoration(0, 0);
    }


    /**
     * Wires the list in this order. The adapter must exist before setUpCards writes cards into it.
     * The scroll listener is added only here, and adding it a second time would count every dy
     * twice.
     */
    private void setupStoriesList() {

        storiesList.addItemDecoration(createItemDecoration(getResources()));

        storiesLayoutManager = new LinearLayoutManager(getActivity());
        storiesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        storiesList.setLayoutManager(storiesLayoutManager);
        // The adapter starts with no item list. setUpCards runs next to give it one before the
        // RecyclerView asks for a count.
        mAdapter = new StoryCardsAdapter(null);
        storiesList.setAdapter(mAdapter);
        setUpCards();
        updateOnScrollListener();

    }

    /**
     * Rebuilds the whole card list from the current story each time it is called, which happens on
     * setup, after a successful detail load and after a failed one. The order is header, audio,
     * error, content, social.
     */
    private void setUpCards() {
        List<StoryCard> cards = new ArrayList<>();
        StoryCard headerCard = createCardForHeader();
        cards.add(headerCard);

        StoryCard audioCard = createAudioCard();
        if(audioCard != null) {
            cards.add(audioCard);
        }
        // The error card sits above the content, so any cards parsed from the summary still appear
        // below it.
        if (showErrorCard) {
            StoryCard card = new StoryCard();
            card.setType(StoryCard.TYPE.ERROR);
            cards.add(card);
        }
        List<StoryCard> regularCards = createCardForCompleteContent();
        cards.addAll(regularCards);
        StoryCard socialCard = new StoryCard();
        socialCard.setType(StoryCard.TYPE.SOCIAL);

        // Social card URL fallback. It uses the story link if there is one, else the radio
        // programme page for audio stories, else a citizen-report URL built from the id. Example:
        // id "42" with no link or audio gives ".../citizen-report/42/".
        String story_link = item.getLink();
        if(TextUtils.isEmpty(story_link)) {
            if (!TextUtils.isEmpty(item.getAudio())) {
                story_link = "https://news-portal.example/desh-paradesh/radio-program/";
            } else {
                story_link = "https://news-portal.example/citizen-report/" + item.getId() + "/";
            }

        }

        socialCard.setUrl(story_link);
        cards.add(socialCard);


        // Replacing the list and calling notifyDataSetChanged rebinds every card, including any
        // already on screen.
        mAdapter.setItems(cards);
        mAdapter.notifyDataSetChanged();
    }

    private void updateOnScrollListener() {
        storiesList.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                boolean scrollingUp;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Positive dy means the content moved up, that is, the user is reading further
                    // down. The sum is only reset when a new fragment instance is created.
                    storyListVerticalOffset += dy;
                    scrollingUp = dy > 0;

                    if (hasImage) {
                        float flexibleRange = mFlexibleSpaceImageHeight;

                        // Translate overlay and image
                        float minOverlayTransitionY = mActionBarSize - mImageView.getHeight();
                        // Image and overlay move at half the scroll speed, clamped between 0 and
                        // actionBarSize minus image height, so at least one action bar height of
                        // image stays in view. Example: image 600, action bar 168, so the minimum
                        // is -432. An offset of 400 gives -200, and an offset of 1000 gives -500,
                        // clamped to -432. The halving is integer division, so an offset of 5
                        // gives -2.
                        ViewCompat.setTranslationY(mOverlayView, UjyaaloStoryReaderFragment.getFloat(-storyListVerticalOffset / 2, minOverlayTransitionY, 0));
                        ViewCompat.setTranslationY(mImageView, UjyaaloStoryReaderFragment.getFloat(-storyListVerticalOffset / 2, minOverlayTransitionY, 0));

                        // Change alpha of overlay
                        ViewCompat.setAlpha(mOverlayView, UjyaaloStoryReaderFragment.getFloat((float) storyListVerticalOffset / flexibleRange, 0, 1));
                    }

                    // y is 0 when the toolbar is fully shown and -mActionBarSize when it is fully
                    // hidden. movement is where the toolbar's top should sit after this step,
                    // measured upward. Example: y = -50 and dy = 30 give movement 80, so the
                    // toolbar is set to -80.
                    float y = mToolbar.getTranslationY();
                    int movement = (int) (dy - y);

                    if (scrollingUp) {
                        // updateImage set this padding to the hero image height, or to the action
                        // bar height when there is no image.
                        final int currentListTopOffset = storiesList.getPaddingTop();

                        // The toolbar starts hiding only after the hero image has scrolled up
                        // under it. Example: padding 600 and action bar 168 give a start at offset
                        // 432. Without an image the threshold is 0, so it hides at once.
                        if(storyListVerticalOffset > currentListTopOffset - mActionBarSize)
                        {
                            // Partial hide: the toolbar follows the scroll until it has moved a
                            // full action bar height.
                            if (movement < mActionBarSize)
                            {
                                // Reach below minHeight
                                if(storyListVerticalOffset > mActionBarSize) {
                                    toolbarSetElevation(TOOLBAR_ELEVATION);
                                }
                                ViewCompat.setTranslationY(mToolbar, -movement);
                            }
                            else
                            {
                                // Reach minHeight
                                toolbarSetElevation(0);
                                // Fully hidden. It is clamped at exactly one action bar height so
                                // that later downward scrolls start from a known position.
                                ViewCompat.setTranslationY(mToolbar, -mActionBarSize);

                            }
                        }
                    } else {
                        // Scrolling back toward the top. A dy of zero changes nothing. The
                        // background colour is only updated in this branch, so reading further
                        // down never changes it.
                        if (dy < 0) {
                            // A negative movement would push the toolbar below its resting place,
                            // so it is pinned at 0. Example: y = -20 and dy = -30 give movement
                            // -10, and the toolbar is shown fully.
                            if (movement < 0) {
                                if (storyListVerticalOffset <= 0) {
                                    toolbarSetElevation(0);
                                }
                                ViewCompat.setTranslationY(mToolbar, 0);
                            } else {
                                if(storyListVerticalOffset > mActionBarSize) {
                                    toolbarSetElevation(TOOLBAR_ELEVATION);
                                }
                                ViewCompat.setTranslationY(mToolbar, -movement);
                            }
                            // With a hero image the toolbar stays transparent while the image is
                            // still showing under it, and becomes opaque once the offset reaches
                            // image height minus action bar height. Without an image it is always
                            // opaque.
                            if(!TextUtils.isEmpty(item.getImage_url())) {
                                if(storyListVerticalOffset < mFlexibleSpaceImageHeight - mActionBarSize) {
                                    mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));
                                } else {
                                    mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
                                }
                            } else {
                                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
                            }
                        }
                    }
                }
            });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void toolbarSetElevation(float elevation) {
        // setElevation() only works on Lollipop
        if (Utils.isL()) {
            mToolbar.setElevation(elevation);
        }
    }

    /**
     * Clamps value into the range from min to max. Example: getFloat(-500, -432, 0) returns -432.
     * If min is above max, max is returned.
     */
    public static float getFloat(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * Chooses the top layout. With an image URL it loads the hero, starts the overlay transparent
     * so scrolling fades it in, and pads the list by the image height. With a title but no image
     * it hides the image, pads by the action bar height and makes the overlay opaque. With
     * neither, only the overlay goes transparent. It runs again after a detail load, so an image
     * that arrives with the detail switches the screen to the hero layout.
     */
    private void updateImage() {
        if (!TextUtils.isEmpty(this.item.getImage_url())) {
            hasImage = true;
            loadImage(this.item.getImage_url());
            ViewCompat.setAlpha(mOverlayView, 0);
            mImageView.setVisibility(View.VISIBLE);
            storiesList.setPadding(storiesList.getPaddingLeft(),
                mFlexibleSpaceImageHeight,
                storiesList.getPaddingRight(),
                storiesList.getPaddingBottom()
            );
        } else {
            if (!TextUtils.isEmpty(this.item.getTitle())) {
                mImageView.setVisibility(View.GONE);
                storiesList.setPadding(storiesList.getPaddingLeft(),
                    mActionBarSize,
                    storiesList.getPaddingRight(),
                    storiesList.getPaddingBottom()
                );
                ViewCompat.setAlpha(mOverlayView, 1);
            } else {
                ViewCompat.setAlpha(mOverlayView, 0);
            }
        }
    }

    private void showCoverImage() {
        LogUtils.LOGD("IMAGE", "Show cover image");
    }

    /**
     * Requests the image sized to the screen width, with 0 passed as the height, through
     * ImageURLGenerator. RGB_565 decoding uses two bytes per pixel and keeps no alpha channel.
     */
    private void loadImage(final String url) {
        int screenWidth = UIUtils.getScreenWidth(getActivity());
        String imageURL = url;
        if (url != null) {
            imageURL = ImageURLGenerator.getImageURLWithPxValue(url, screenWidth, 0);
        }
        RequestCreator creator = Picasso.with(getActivity()).load(imageURL);
        creator.config(Bitmap.Config.RGB_565);
        creator.into(mImageView);

        // A tap on either the image or the overlay opens the full-screen viewer for this one
        // image. The overlay needs the same handler because it is drawn on top of the image.
        View.OnClickListener imageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), ImageViewActivity.class);
                // ImageViewActivity reads its cards from this static field, so the field must be
                // filled before startActivity. Each tap replaces the previous list with a
                // single-card one.
                ImageViewActivity.imageCards = new ArrayList<>();
                StoryCard card = new StoryCard();
                card.setImage(url);
                ImageViewActivity.imageCards.add(card);
                startActivity(myIntent);
            }
        };
        mImageView.setOnClickListener(imageClickListener);
        mOverlayView.setOnClickListener(imageClickListener);

    }

    /**
     * Marks the story saved and stores it as JSON under its id in the "saved_news" group. The
     * snackbar's Undo removes it again. CHANGED_BOOKMARKS is raised for SavedStoryFragment, and
     * invalidateOptionsMenu re-runs onCreateOptionsMenu so the menu entry switches to "Remove
     * saved".
     */
    private void onBookmarkClicked() {
        item.setSaved(true);
        KeyValueAdaptor adaptor = new KeyValueAdaptor(getActivity());
        Gson gson = new Gson();
        // setSaved must come before toJson so that the stored copy carries saved = true.
        adaptor.put(item.getId(), gson.toJson(item), "saved_news");
        Snackbar sb = Snackbar.make(mToolbar, "News Saved", Snackbar.LENGTH_LONG);
        sb.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelBookmarkClicked();
            }
        });
        sb.show();

        SavedStoryFragment.CHANGED_BOOKMARKS = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Deletes the stored copy by story id alone, clears the saved flag, and triggers the same menu
     * refresh and flag as saving does.
     */
    private void onDelBookmarkClicked() {
        item.setSaved(false);
        KeyValueAdaptor adaptor = new KeyValueAdaptor(getActivity());
        adaptor.delete(item.getId());
        Snackbar sb = Snackbar.make(mToolbar, "Bookmark removed", Snackbar.LENGTH_LONG);
        sb.show();
        SavedStoryFragment.CHANGED_BOOKMARKS = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Inflates the news and share menus, then adds one bookmark action chosen by item.isSaved().
     * After each save or delete, invalidateOptionsMenu calls this again so the label and icon
     * follow the current state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem bookmark;
        inflater.inflate(R.menu.menu_news, menu);
        inflater.inflate(R.menu.menu_share, menu);
        if (!item.isSaved()) {
            // The listener's parameter named item shadows the story field. The handler ignores it
            // and works on the fragment's story through onBookmarkClicked.
            bookmark = menu.add("Save News").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onBookmarkClicked();
                        return true;
                    }
                }
            ).setIcon(R.drawable.bookmark_fab);
        } else {
            bookmark = menu.add("Remove saved").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onDelBookmarkClicked();
                        return true;
                    }
                }
            ).setIcon(R.drawable.delete_icon);
        }
        MenuItemCompat.setShowAsAction(bookmark, MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Builds the view and starts the work that depends on it, in this order: toolbar and
     * dimensions, the card list, an optional detail fetch, an analytics "News"/"Read" event
     * labelled with the story link, the hero layout, the playback controls, then the banner ad.
     * The list must exist before updateImage sets its padding.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A retained instance keeps the story, the cached detail URL and the scroll offset across
        // configuration changes, while this method rebuilds the views.
        setRetainInstance(true);
        View rootView = inflater.inflate(
            R.layout.fragment_story_reader, container, false);

        mToolbar = getToolbar();
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.video_thumb_height);
        // Both known hosts report their own action bar height. With any other host it stays 0.
        if (getActivity() instanceof UjyaaloNewsDetailActivity) {
            mActionBarSize = ((UjyaaloNewsDetailActivity) getActivity()).getActionBarSize();
        } else if (getActivity() instanceof UjyaaloStandAloneNewsDetailActivity) {
            mActionBarSize = ((UjyaaloStandAloneNewsDetailActivity) getActivity()).getActionBarSize();
        }
        mToolbarColor = getResources().getColor(R.color.theme_primary);

        mImageView = rootView.findViewById(R.id.image);
        storiesList = rootView.findViewById(R.id.list_news);
        mOverlayView = rootView.findViewById(R.id.overlay);
        loadingView = rootView.findViewById(R.id.loading);

        setupStoriesList();
        // Stories that already carry complete content skip the network request.
        if (TextUtils.isEmpty(item.getCompleteContent())) {
            loadCompleteContent();
        }
        // The cast requires the application object to be a HamroApplication.
        mTracker = ((HamroApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("News")
            .setAction("Read")
            .setLabel(item.getLink())
            .build());
        updateImage();
        setupControllerUI(rootView);
        setHasOptionsMenu(true);
        final AdView adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // A failed ad load sets the ad view to GONE, so it takes up no space in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the text-size dialog with this fragment as its callback, which leads to
        // onSizeChanged when the user picks a size.
        if (item.getItemId() == R.id.action_text) {
            TextSizeUtil.getTextSizeDialog(getActivity(), this).show();
            return true;
        }
        if (item.getItemId() == R.id.menu_share) {
            handleShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause means bus events posted while paused are missed, including a
        // detail load that finishes in the background, so onResume fetches a pending one again.
        BusProvider.getUIBusInstance().unregister(this);
        loadingWhenPaused = loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events reach this fragment between onResume and
        // onPause.
        BusProvider.getUIBusInstance().register(this);
        // loadCompleteContent shows the loading view again and clears this flag.
        if (loadingWhenPaused) {
            loadCompleteContent();
        }
    }

    /**
     * Posts the size change on the UI bus rather than rebinding directly, so every registered
     * subscriber, this fragment included, refreshes its text.
     */
    @Override
    public void onSizeChanged() {
        BusProvider.getUIBusInstance().post(new TextSizeUtil.TextSizeChangedEvent());
    }

    /**
     * Rebinding re-runs each holder's renderCard, which applies the sizes from TextSizeUtil again.
     */
    @Subscribe
    public void onTextSizeChangedEvent(TextSizeUtil.TextSizeChangedEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The UI bus is shared, so only the event whose request id equals this story's detail URL is
     * applied. Only non-empty fields from the loaded story overwrite the current ones, so a field
     * missing from the detail keeps its earlier value. The loading view is then hidden, and the
     * hero layout and cards are rebuilt from the merged story.
     */
    @Subscribe
    public void onNewsLoaded(NewsDetailLoadEvent event) {
        String requestId = event.getRequestId();
        String detailUrl = getNewsDetailFetchURL();
        if (requestId.equals(detailUrl)) {
            Story loadedNews = event.getStory();
            if (!TextUtils.isEmpty(loadedNews.getImage_url())) {
                item.setImage_url(loadedNews.getImage_url());
            }
            if (!TextUtils.isEmpty(loadedNews.getTitle())) {
                item.setTitle(loadedNews.getTitle());
            }
            if (!TextUtils.isEmpty(loadedNews.getSub_title())) {
                item.setSub_title(loadedNews.getSub_title());
            }
            if (!TextUtils.isEmpty(loadedNews.getPublishedDate())) {
                item.setPublishedDate(loadedNews.getPublishedDate());
            }
            if (!TextUtils.isEmpty(loadedNews.getCompleteContent())) {
                item.setCompleteContent(loadedNews.getCompleteContent());
            }

            if (!TextUtils.isEmpty(loadedNews.getPublishedBy())) {
                item.setPublishedBy(loadedNews.getPublishedBy());
            }
            loadingView.setVisibility(View.GONE);
            updateImage();
            setUpCards();
        }
    }

    /**
     * Social card. It hides the two layout buttons it does not use and wires like, Facebook share,
     * read-in-browser and tweet actions.
     */
    private class StorySocialCardHolder extends CardHolder {

        protected Button tweetButton;
        protected LikeView likeView;
        protected ShareButton shareButton;
        protected Button readButton;
        public StorySocialCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
            likeView = itemView.findViewById(R.id.likeView);
            readButton = itemView.findViewById(R.id.read);
            shareButton = itemView.findViewById(R.id.fb_share_button);
            tweetButton = itemView.findViewById(R.id.tweet);
            // The layout's Google and Share buttons serve the library's reader; this card has no use for them.
            itemView.findViewById(R.id.googleButton).setVisibility(View.GONE);
            itemView.findViewById(R.id.shareButton).setVisibility(View.GONE);
        }

        /**
         * The like view targets the card URL as a page. The Read button opens that URL with
         * ACTION_VIEW, and the share and tweet actions work from the fragment's story rather than
         * from the card.
         */
        @Override
        void renderCard(final StoryCard card) {
            likeView.setObjectIdAndType(card.getUrl(), LikeView.ObjectType.PAGE);
            shareButton.setShareContent(getSharingContent());
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = card.getUrl();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(url));
                    startActivity(myIntent);
                }
            });
            tweetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    composeTweet();
                }
            });

        }
    }
    /**
     * Maps each StoryCard to a holder through its TYPE. The view type is the enum ordinal, and
     * onCreateViewHolder turns it back into the enum with values(), so both directions agree as
     * long as the enum is shared.
     */
    public class StoryCardsAdapter extends RecyclerView.Adapter<CardHolder> {

        List<StoryCard> items;
        private final QuickReturnListener listener;

        public StoryCardsAdapter(QuickReturnListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Only replaces the list. Callers must call notifyDataSetChanged, as setUpCards does.
         */
        public void setItems(List<StoryCard> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType().ordinal();
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.renderCard(items.get(position));
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View cardLayout;
            // Reverses getItemViewType: the ordinal indexes straight back into the enum's values.
            StoryCard.TYPE type = StoryCard.TYPE.values()[viewType];
            switch (type) {
            case HEADER:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_story_title, viewGroup, false);
                return new StoryHeaderCardHolder(cardLayout, viewType);
            case PARAGRAPH:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_story_paragraph, viewGroup, false);
                return new StoryParagraphCardHolder(cardLayout, viewType);
            case IMAGE:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_story_image, viewGroup, false);
                return new StoryImageCardHolder(cardLayout, viewType);
            case YOUTUBE:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_youtube_thumbnail, viewGroup, false);
                return new StoryYoutubeCardHolder(cardLayout, viewType);
            case DOCUMENT:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_document, viewGroup, false);
                return new StoryDocumentCardHolder(cardLayout, viewType);
            case SOCIAL:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_social_share, viewGroup, false);
                return new StorySocialCardHolder(cardLayout, viewType);
            case AUDIO:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_story_audio, viewGroup, false);
                return new StoryAudioCard(cardLayout, viewType);
            case ERROR:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_story_error, viewGroup, false);
                return new ErrorCardHolder(cardLayout, viewType);
            // Any TYPE without its own case gets the spacing layout and a holder that renders
            // nothing.
            default:
                cardLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_spacing, viewGroup, false);
                return new EmptyCardHolder(cardLayout, viewType);
            }
        }
    }
    /**
     * Error card. Its content comes entirely from the card_story_error layout, so there is nothing
     * to bind.
     */
    private class ErrorCardHolder extends CardHolder {

        protected ImageView errorImage;

        public ErrorCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
            errorImage = itemView.findViewById(R.id.emptyStateImage);
        }

        @Override
        void renderCard(final StoryCard card) {

        }
    }
    /**
     * Base holder. It looks up the common view ids, and any of them may be null when a layout
     * lacks that id. The default renderCard checks each view for null before using it.
     */
    private class CardHolder extends RecyclerView.ViewHolder {
        protected int viewType;
        protected View parent;
        protected TextView title;
        protected TextView site;
        protected ImageView image;
        protected TextView description;


        public CardHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            parent = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
            site = itemView.findViewById(R.id.site);
        }

        /**
         * A title is set only when the card has one, and at the LARGE size. Description and site
         * are always set and sized, even when their values are null.
         */
        void renderCard(final StoryCard card) {
            if (title != null) {
                if (card.getTitle() != null) {
                    title.setText(card.getTitle());
                    TextSizeUtil.setTextSize(title.getContext(), title, TextSizeUtil.DEFAULT_TEXT_SIZE.LARGE);
                }
            }
            if (image != null) {
                if (!TextUtils.isEmpty(card.getImage())) {
                    Picasso.with(getActivity()).load(card.getImage()).into(image);
                }
            }
            if (description != null) {
                description.setText(card.getDescription());
                TextSizeUtil.setTextSize(description.getContext(), description);

            }
            if (site != null) {
                site.setText(card.getSite());
                TextSizeUtil.setTextSize(site.getContext(), site);
            }
        }
    }

    /**
     * Paragraph card. The description is parsed as HTML, and LinkMovementMethod makes the links in
     * it clickable. trim() requires the card to carry a non-null description.
     */
    private class StoryParagraphCardHolder extends CardHolder {


        public StoryParagraphCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {
            description.setText(Html.fromHtml(card.getDescription().trim(), null,null));
            TextSizeUtil.setTextSize(description.getContext(), description);

            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Audio card. A tap loads the story title, formatted date and the card's stream into the
     * provider's single ad hoc slot, then plays that fixed media id, so each tap overwrites the
     * previous ad hoc entry.
     */
    private class StoryAudioCard extends CardHolder {
        public StoryAudioCard(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {
            // A card without a title hides the title view.
            if(card.getTitle() != null && !card.getTitle().isEmpty()) {
                title.setText(card.getTitle());
                TextSizeUtil.setTextSize(title.getContext(), title);

            } else {
                title.setVisibility(View.GONE);
            }
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UjyaaloRadioContentProvider provider =(UjyaaloRadioContentProvider) ((UjyaaloApplication) getActivity().getApplication()).getMediaContentProvider();
                    provider.setAdHocMediaDetail(UjyaaloStoryReaderFragment.this.item.getTitle(), UIUtils.getFormatedDateInNepali(UjyaaloStoryReaderFragment.this.item.getPublishedDate()), card.getStream());
                    playFromMediaId(UjyaaloRadioContentProvider.AD_HOC_MEDIAID);
                }
            });
        }
    }

    private class EmptyCardHolder extends CardHolder {
        public EmptyCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {

        }
    }

    /**
     * Inline image card. It is sized to the screen width minus a keyline margin on each side, with
     * the hero height, and a tap opens the viewer with this card.
     */
    private class StoryImageCardHolder extends CardHolder {

        public StoryImageCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {
            // Example: a 1080 px screen with a 48 px keyline requests a 984 px wide image.
            int screenWidth = UIUtils.getScreenWidth(getActivity()) - (getResources().getDimensionPixelSize(R.dimen.keyline_1) * 2);
            int imageHeight = mFlexibleSpaceImageHeight;
            String imageURL = ImageURLGenerator.getImageURLWithPxValue(card.getImage(), screenWidth, imageHeight);
            RequestCreator creator = Picasso.with(getActivity()).load(imageURL);
            creator.config(Bitmap.Config.RGB_565);
            creator.into(image);
            if(card.getTitle() != null && !card.getTitle().isEmpty()) {
                title.setText(card.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            if(card.getDescription() != null && !card.getDescription().isEmpty()) {
                description.setText(card.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), ImageViewActivity.class);
                    ImageViewActivity.imageCards = new ArrayList<>();
                    ImageViewActivity.imageCards.add(card);
                    startActivity(myIntent);
                }
            });
        }
    }
    /**
     * Video card. It shows a thumbnail at the video thumbnail height and opens the card URL with
     * ACTION_VIEW on tap.
     */
    private class StoryYoutubeCardHolder extends CardHolder {

        public StoryYoutubeCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {
            int screenWidth = UIUtils.getScreenWidth(getActivity()) - (getResources().getDimensionPixelSize(R.dimen.keyline_1) * 2);
            int imageHeight = mVideoThumbHeight;
            String imageURL = ImageURLGenerator.getImageURLWithPxValue(card.getImage(), screenWidth, imageHeight);
            RequestCreator creator = Picasso.with(getActivity()).load(imageURL);
            creator.config(Bitmap.Config.RGB_565);
            creator.into(image);
            parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exceptions such as ActivityNotFoundException, when nothing on the device
                    // handles the URL, are printed and the tap does nothing.
                    try {
                        final String url = card.getUrl();
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Header card. The base class sets the title and the date line, and this class adds the
     * subtitle.
     */
    private class StoryHeaderCardHolder extends CardHolder {

        private TextView subTitle;
        public StoryHeaderCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
            subTitle = itemView.findViewById(R.id.sub_title);
        }

        @Override
        void renderCard(final StoryCard card) {
            super.renderCard(card);
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an earlier story without a subtitle.
            if(TextUtils.isEmpty(card.getSubTitle())) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(card.getSubTitle());
            }
        }
    }
    /**
     * Document card. A tap opens the card URL externally, and an empty URL makes the tap a no-op.
     */
    private class StoryDocumentCardHolder extends CardHolder {

        public StoryDocumentCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard card) {

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = card.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                    }
                }
            });
        }
    }

    /**
     * Fetches the host toolbar again, shows it fully, and reapplies the elevation and the
     * background alpha for the current scroll offset. The alpha follows the same thresholds as the
     * scroll listener, and an offset of 0 always counts as transparent over a hero image.
     */
    public void restoreToolBar() {
        boolean hasImageUrl = !TextUtils.isEmpty(item.getImage_url());
        LogUtils.LOGD(TAG, "Restore Toolbar has Image=" + hasImageUrl + " item: " + item.getId());
        mToolbar = getToolbar();
        mToolbar.setTranslationY(0);
        if(storyListVerticalOffset > mActionBarSize) {
            toolbarSetElevation(TOOLBAR_ELEVATION);
        }
        if(!hasImageUrl) {
            LogUtils.LOGD(TAG, "#1 Set BackGround to 1 =" + hasImageUrl + " item: " + item.getId());
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
        } else {
            if(storyListVerticalOffset < mFlexibleSpaceImageHeight - mActionBarSize || storyListVerticalOffset == 0) {
                LogUtils.LOGD(TAG, "#2 Set BackGround to 0 =" + hasImageUrl + " item: " + item.getId());
                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));
            } else {
                LogUtils.LOGD(TAG, "#3 Set BackGround to 1 =" + hasImageUrl + " item: " + item.getId());
                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
            }
        }
    }


    /**
     * Must be called before the fragment's view is created, since onCreateView and the menu read
     * the story straight away.
     */
    public void setItem(Story item) {
        this.item = item;
        LogUtils.LOGD(TAG, "Set story url " + item.getLink());
    }

    /**
     * Otto delivers each event to every subscriber method for its type, so this empty method runs
     * alongside onNewsLoaded for each NewsDetailLoadEvent and changes nothing.
     */
    public @Subscribe
    void onNewsErrorLoaded(NewsDetailLoadEvent event) {


    }

    /**
     * Acts only on errors for this story's detail URL, and an empty request id is ignored. It
     * hides the loading view and rebuilds the cards with the error card included.
     */
    public @Subscribe void onNewsError(NewsDetailErrorEvent event) {
        String requestId = event.getRequestId();
        String detailUrl = getNewsDetailFetchURL();
        if (!TextUtils.isEmpty(requestId) && requestId.equals(detailUrl)) {
            loadingView.setVisibility(View.GONE);
            showErrorCard = true;
            setUpCards();

        }
    }
}
