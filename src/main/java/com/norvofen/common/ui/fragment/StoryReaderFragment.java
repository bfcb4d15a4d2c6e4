/*
 * Shows one news story inside NewsDetailActivity as a vertical list of cards, with a header image
 * that scrolls at half speed under a fading overlay and a toolbar that slides away as the reader
 * scrolls down. The host must call setItem before the view is created, because onCreateView reads
 * the story at once; the activity also supplies the toolbar and the action bar height. When the
 * story has no full text, a detail request goes to NewsFetcher, and the reply comes back on the UI
 * bus, which the fragment joins only between onResume and onPause; a matching reply rebuilds the
 * cards. The bookmark action stores or deletes the story as JSON through KeyValueAdaptor.
 */
package com.norvofen.common.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.widget.LikeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norvofen.common.R;
import com.norvofen.common.news.HtmlToStoryParser;
import com.norvofen.common.news.NewsFetcher;
import com.norvofen.common.news.event.NewsDetailLoadEvent;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.ui.activity.ImageViewActivity;
import com.norvofen.common.ui.activity.NewsDetailActivity;
import com.norvofen.common.ui.widget.FeedRecyclerItemDecoration;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.ScrollUtils;
import com.norvofen.common.util.UIUtils;
import com.norvofen.common.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoryReaderFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(StoryReaderFragment.class);
    /**
     * Elevation in pixels given to the toolbar once the content has scrolled further than one
     * action bar.
     */
    private static final float TOOLBAR_ELEVATION = 14f;
    private LinearLayoutManager storiesLayoutManager;
    private StoryCardsAdapter mAdapter;
    private RecyclerView storiesList;
    private Toolbar mToolbar;
    private ImageView mImageView;
    private View mOverlayView;
    /**
     * Set only when the story has an image URL; it gates the parallax and overlay work in the
     * scroll listener.
     */
    private boolean hasImage = false;
    private int mActionBarSize;
    /**
     * Header image height in pixels; it sets the overlay fade range, the toolbar colour threshold
     * and the height of image cards.
     */
    private int mFlexibleSpaceImageHeight;
    private int mToolbarColor;
    /**
     * Running sum of every dy the scroll listener has seen, so it tracks how far the content has
     * moved from the top.
     */
    private int storyListVerticalOffset;
    /**
     * Detail API URL, worked out on first use from the story link; it also serves as the request
     * id matched against load events.
     */
    private String detailFetchURL;
    /**
     * Story being shown; it must be set through setItem before onCreateView runs.
     */
    private Story item;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_story_reader, container, false);
        mToolbar = getToolbar();
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // Casts the host, so this fragment only works inside NewsDetailActivity.
        mActionBarSize = ((NewsDetailActivity) getActivity()).getActionBarSize();
        mToolbarColor = getResources().getColor(R.color.theme_primary);
        mImageView = rootView.findViewById(R.id.image);
        storiesList = rootView.findViewById(R.id.list_news);
        mOverlayView = rootView.findViewById(R.id.overlay);
        // The list and adapter are built first, from whatever content or summary the story already
        // has.
        setupStoriesList();
        // Only stories without full content trigger a fetch; the result arrives later in
        // onNewsLoaded.
        if (TextUtils.isEmpty(item.getCompleteContent()))
            loadCompleteContent();

        if (!TextUtils.isEmpty(item.getImage_url())) {
            hasImage = true;
            loadImage(item.getImage_url());
            // The overlay starts fully transparent; onScrolled raises its alpha as the list moves
            // over the image.
            ViewCompat.setAlpha(mOverlayView, 0);
        } else {
            mImageView.setVisibility(View.GONE);
            // Without an image, the list's top padding becomes the action bar height so the first
            // card starts below the toolbar.
            storiesList.setPadding(storiesList.getPaddingLeft(), mActionBarSize, storiesList.getPaddingRight(), storiesList.getPaddingBottom());
        }
        return rootView;
    }

    /**
     * Asks the Thumbor server for the image scaled to screen width with height 0, which lets
     * Thumbor keep the aspect ratio, plus smart cropping and WebP output, then loads that URL into
     * the header view with Picasso.
     */
    private void loadImage(String url) {
        int imageWidth = UIUtils.getScreenWidth(getActivity());
        // A null url skips the Thumbor rewrite and goes straight to Picasso.
        if (url != null) {
            ThumborUrlBuilder imageUrlBuilder = Thumbor.create(AppConfig.url("http://203.0.113.10:8888/")).buildImage(url);
            imageUrlBuilder.resize(imageWidth, 0);
            imageUrlBuilder.smart();
            imageUrlBuilder.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP));
            url = imageUrlBuilder.toUrl();
        }
        Picasso.with(getActivity()).load(url)
                .into(mImageView);

    }

    /**
     * Nothing is returned here; the result is handled in onNewsLoaded, which matches it by this
     * same URL.
     */
    private void loadCompleteContent() {
        NewsFetcher.getInstance().fetchNewsDetail(getNewsDetailFetchURL());
    }

    /**
     * Computes the URL once and caches it. If the link is null, or convertLinkToDetailAPI returns
     * null, the field stays null and the work is repeated on each call.
     */
    private String getNewsDetailFetchURL() {
        if (detailFetchURL != null)
            return detailFetchURL;
        if (item.getLink() != null) {
            detailFetchURL = convertLinkToDetailAPI(item.getLink());
        }
        return detailFetchURL;
    }

    /**
     * Maps a story's web link to its detail API address: one rule for links containing
     * "com/news/", which is checked first, another for "/desh-paradesh/" links, and null for
     * anything else.
     */
    private String convertLinkToDetailAPI(String link) {
        if (link.contains("com/news/")) {
            // Whatever scheme and host come before it, the base ends at "com/news/".
            String baseURL = "com/news/";
            link = link.substring(link.indexOf(baseURL) + baseURL.length());
            String api = "https://sellavel.com/api/news/";
            // The slug ends at the next "/", if there is one. For example, a tail of "news/4521/"
            // or "news/4521" leaves "4521/" or "4521" once the base is removed, and the slug is
            // "4521".
            String slug = link.contains("/") ? link.substring(0, link.indexOf("/")) : link;
            return AppConfig.url(api + slug);
        } else if (link.contains("/desh-paradesh/")) {
            // Whatever scheme and host come before it, the base ends at "/desh-paradesh/".
            String baseURL = "/desh-paradesh/";
            link = link.substring(link.indexOf(baseURL) + baseURL.length());
            // The remainder is expected to be "category/slug"; with fewer than two segments the
            // link maps to nothing. For example, "desh-paradesh-news/88" gives the API path
            // "deshparadesh-news/88", and "sports/88" gives "deshparadesh-sports/88".
            String[] split = link.split("/");
            if (split.length < 2) {
                return null;
            }
            String category = split[0];
            String slug = split[1];
            if (category.equals("desh-paradesh-news")) {
                return AppConfig.url("https://sellavel.com/api/deshparadesh-news/" + slug);
            } else {
                return AppConfig.url("https://sellavel.com/api/deshparadesh-" + category + "/" + slug);
            }
        } else {
            return null;
        }
    }

    /**
     * Wires the list in order: decoration, a vertical LinearLayoutManager, an empty adapter, the
     * first set of cards, then the scroll listener.
     */
    private void setupStoriesList() {
        storiesList.addItemDecoration(createItemDecoration(getResources()));
        storiesLayoutManager = new LinearLayoutManager(getActivity());
        storiesLayoutManager.setOrientation(RecyclerView.VERTICAL);
        storiesList.setLayoutManager(storiesLayoutManager);
        mAdapter = new StoryCardsAdapter(null);
        storiesList.setAdapter(mAdapter);
        // Must come after setAdapter, because setUpCards writes into mAdapter.
        setUpCards();
        updateOnScrollListener();
    }

    /**
     * Rebuilds the whole card list in reading order: header, optional publisher paragraph, the
     * body cards parsed from HTML, and a closing social card carrying the story link. It replaces
     * the adapter's list and refreshes everything, which is why onNewsLoaded can call it again.
     */
    private void setUpCards() {
        List<StoryCard> cards = new ArrayList<>();
        cards.add(createCardForHeader());
        // An empty or null publisher name adds no card.
        if (!TextUtils.isEmpty(item.getPublishedBy()))
            cards.add(createCardForPublisher());
        cards.addAll(createCardForCompleteContent());
        final StoryCard storyCard = new StoryCard();
        storyCard.setType(StoryCard.TYPE.SOCIAL);
        storyCard.setUrl(item.getLink());
        cards.add(storyCard);
        mAdapter.setItems(cards);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the full HTML when present, else the summary. Only full content is stripped, and only
     * of the first tag matching <img .../>: "<img src=a/><p>x</p>" becomes "<p>x</p>", while a
     * second image or one written without the closing slash stays in the text.
     */
    private List<StoryCard> createCardForCompleteContent() {
        String details;
        details = item.getCompleteContent();
        if (details == null)
            details = item.getSummary();
        else
            details = details.replaceFirst("<img[^>]*/>", "");
        return HtmlToStoryParser.getStoryCards(details);
    }

    private StoryCard createCardForPublisher() {
        StoryCard publisherCard = new StoryCard();
        publisherCard.setType(StoryCard.TYPE.PARAGRAPH);
        publisherCard.setDescription(item.getPublishedBy());
        return publisherCard;
    }

    private StoryCard createCardForHeader() {
        StoryCard headerCard = new StoryCard();
        headerCard.setType(StoryCard.TYPE.HEADER);
        headerCard.setTitle(item.getTitle());
        // The header's description slot carries the formatted publish date, not a summary.
        headerCard.setDescription(UIUtils.getFormatedDateInNepali(item.getPublishedDate()));
        // The header always shows the same fixed logo and site label, whatever the story.
        headerCard.setImage(AppConfig.url("https://sellavel.com/system/layout/images/logo.jpg"));
        headerCard.setSite("ujyaalo.com");
        return headerCard;
    }

    /**
     * The toolbar belongs to the host activity; this fragment only moves, shades and recolours it.
     */
    private Toolbar getToolbar() {
        return ((NewsDetailActivity) getActivity()).getToolbar();
    }


    /**
     * Turns each scroll delta into header parallax, overlay fade and toolbar movement. Only a
     * running offset is kept, so every step depends on all the dy values seen since the list was
     * set up.
     */
    private void updateOnScrollListener() {
        storiesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollingUp;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            }


            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                storyListVerticalOffset += dy;
                // Positive dy means the content is moving up as the reader goes on; a dy of 0
                // counts as not scrolling up and then matches nothing in the else branch.
                scrollingUp = dy > 0;
                // Handle header image parallax

                if (hasImage) {

                    // Scroll distance over which the overlay goes from transparent to opaque:
                    // alpha is offset divided by it, clamped to [0, 1], so with a 240px range an
                    // offset of 120 gives 0.5.
                    float flexibleRange = mFlexibleSpaceImageHeight;

                    // Lowest translation allowed, leaving only an action-bar-high strip of the
                    // image; with a 240px image and a 56px action bar it is -184.
                    int minOverlayTransitionY = mActionBarSize - mImageView.getHeight();

                    // Overlay and image move at half the scroll speed, clamped to [min, 0].
                    // Integer division truncates, so offset 101 gives -50; with the range above,
                    // offset 600 gives -300, clamped to -184.
                    ViewCompat.setTranslationY(mOverlayView, getFloat(-storyListVerticalOffset / 2, minOverlayTransitionY, 0));

                    ViewCompat.setTranslationY(mImageView, getFloat(-storyListVerticalOffset / 2, minOverlayTransitionY, 0));

                    // Change alpha of overlay
                    ViewCompat.setAlpha(mOverlayView, getFloat((float) storyListVerticalOffset / flexibleRange, 0, 1));

                }


                int toolbarTranslation;
                // The toolbar's translation is zero or below as this listener sets it, so this is
                // dy plus how far the toolbar is already hidden; dy 20 with the toolbar at -30
                // gives 50.
                toolbarTranslation = (int) (dy - mToolbar.getTranslationY());

                // Handle toolbar elevation
                if (scrollingUp) {
                    // Hiding starts only once the offset passes the top padding minus one bar
                    // height; without an image the padding equals the bar height, so any positive
                    // offset qualifies.
                    if (storyListVerticalOffset > (storiesList.getPaddingTop() - mActionBarSize)) {
                        // Below a full bar's height the toolbar follows the scroll; at or past it
                        // the toolbar is pinned at -mActionBarSize, fully off screen, with no
                        // shadow.
                        if (toolbarTranslation < mActionBarSize) {
                            // The shadow appears only after the content has scrolled further than
                            // one action bar.
                            if (storyListVerticalOffset > mActionBarSize)
                                toolbarSetElevation(TOOLBAR_ELEVATION);
                        } else {
                            toolbarSetElevation(0);
                            toolbarTranslation = mActionBarSize;
                        }
                        // Move toolbar
                        ViewCompat.setTranslationY(mToolbar, -toolbarTranslation);
                    }
                } else {
                    // Downward scroll brings the toolbar back. dy -20 with the toolbar at -10
                    // gives -10, which would overshoot, so it rests at 0; dy -20 at -56 gives 36,
                    // so it moves to -36. At offset 0 or less the shadow goes.
                    if (dy < 0) {
                        if (toolbarTranslation < 0) {
                            if (storyListVerticalOffset <= 0)
                                toolbarSetElevation(0);
                            ViewCompat.setTranslationY(mToolbar, 0);
                        } else {
                            if (storyListVerticalOffset > mActionBarSize) {
                                toolbarSetElevation(TOOLBAR_ELEVATION);
                            }
                            ViewCompat.setTranslationY(mToolbar, -toolbarTranslation);
                        }

                        // While the image is still under the toolbar the background is
                        // transparent; with a 240px image and 56px bar, offsets below 184 stay
                        // transparent. This recolouring happens only while scrolling down.
                        if (!TextUtils.isEmpty(item.getImage_url()) && storyListVerticalOffset < mFlexibleSpaceImageHeight - mActionBarSize) {
                            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));
                        } else {
                            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
                        }
                    }

                }
            }
        });
    }

    /**
     * Clamps value into [min, max]: getFloat(-300, -184, 0) gives -184 and getFloat(1.5f, 0, 1)
     * gives 1. If min exceeds max, the result is max.
     */
    public static float getFloat(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    private FeedRecyclerItemDecoration createItemDecoration(Resources res) {
        int spacingInSinglePane = res.getDimensionPixelSize(R.dimen.keyline_1);
        int spacingBetweenSpans = res.getDimensionPixelSize(R.dimen.feed_padding_infra_spans);
        return new FeedRecyclerItemDecoration(0,0);
    }

    @TargetApi(21)
    private void toolbarSetElevation(float elevation) {
        if (Utils.isL())
            mToolbar.setElevation(elevation);
    }

    /**
     * Receives detail results on the UI bus while resumed. Events for other stories are ignored by
     * comparing the request id with this fragment's detail URL, so a null URL matches nothing; a
     * match copies in the full content and rebuilds all cards.
     */
    @Subscribe
    public void onNewsLoaded(NewsDetailLoadEvent event) {
        if (event.getRequestId().equals(getNewsDetailFetchURL())) {
            item.setCompleteContent(event.getStory().getCompleteContent());
            setUpCards();
        }
    }

    @Subscribe
    public void onNewsErrorLoaded(NewsDetailLoadEvent event) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so events posted while paused do not reach this
        // fragment.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * Puts the toolbar back in view for this story, with a shadow if scrolled beyond one bar. It
     * refetches the toolbar from the activity and rereads the image URL instead of using the
     * hasImage field.
     */
    public void restoreToolBar() {
        boolean hasImage = !TextUtils.isEmpty(item.getImage_url());
        LogUtils.LOGD(TAG, "Restore Toolbar has Image=" + hasImage + " item: " + item.getId());
        mToolbar = getToolbar();
        mToolbar.setTranslationY(0);
        if (storyListVerticalOffset > mActionBarSize) {
            toolbarSetElevation(TOOLBAR_ELEVATION);
        }
        if (!hasImage) {
            LogUtils.LOGD(TAG, "#1 Set BackGround to 1 =" + hasImage + " item: " + item.getId());
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));

        } else if (storyListVerticalOffset >= mFlexibleSpaceImageHeight - mActionBarSize && storyListVerticalOffset != 0) {
            LogUtils.LOGD(TAG, "#3 Set BackGround to 1 =" + hasImage + " item: " + item.getId());
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
        } else {
            LogUtils.LOGD(TAG, "#2 Set BackGround to 0 =" + hasImage + " item: " + item.getId());
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));

        }
    }

    /**
     * Adds one always-visible action whose label, icon and handler follow the story's saved flag;
     * both handlers call invalidateOptionsMenu, which rebuilds the menu through this method so the
     * action flips.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem bookmarkMenu;
        int icon;
        if (!item.isSaved()) {
            bookmarkMenu = menu.add("Save News").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onBookmarkClicked();
                    return true;
                }
            });
            icon = R.drawable.bookmark_fab;
        } else {
            bookmarkMenu = menu.add("Remove saved").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onDelBookmarkClicked();
                    return true;
                }
            });
            icon = R.drawable.delete_icon;
        }

        MenuItemCompat.setShowAsAction(bookmarkMenu.setIcon(icon)
        , MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Marks the story saved and stores it as JSON under its id in the "saved_news" store, then
     * offers Undo, which runs the delete path.
     */
    private void onBookmarkClicked() {
        // Set before toJson so the stored JSON records the story as saved.
        item.setSaved(true);
        KeyValueAdaptor adaptor = new KeyValueAdaptor(getActivity());
        Gson gson = new Gson();
        adaptor.put(item.getId(), gson.toJson(item), "saved_news");
        Snackbar snackbar = Snackbar.make(mToolbar, "News Saved", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelBookmarkClicked();
            }
        });
        snackbar.show();
        SavedStoryFragment.CHANGED_BOOKMARKS = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Reverses onBookmarkClicked: clears the flag, deletes the stored entry by story id, confirms
     * with a snackbar and rebuilds the menu so the save action returns.
     */
    private void onDelBookmarkClicked() {
        item.setSaved(false);
        KeyValueAdaptor adaptor = new KeyValueAdaptor(getActivity());
        adaptor.delete(item.getId());
        Snackbar.make(mToolbar, "Bookmark removed", Snackbar.LENGTH_LONG).show();
        SavedStoryFragment.CHANGED_BOOKMARKS = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Must run before the view is created; onCreateView and the menu read the story without null
     * checks.
     */
    public void setItem(Story item) {
        this.item = item;
    }

    /**
     * Feeds the card list to the RecyclerView. The view type is the ordinal of the card's TYPE,
     * and any type without its own case gets the spacing layout and a holder that draws nothing.
     */
    public class StoryCardsAdapter extends RecyclerView.Adapter<CardHolder> {

        List<StoryCard> items;
        private final QuickReturnListener listener;

        @Override
        public int getItemCount() {
            // items starts null, so this needs setItems to have run first.
            return items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            return items.get(position).getType().ordinal();
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, final int position) {
            holder.renderCard(items.get(position));
        }

        @Override
        public CardHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Reverses getItemViewType: the ordinal indexes the enum's values array.
            StoryCard.TYPE type = StoryCard.TYPE.values()[viewType];
            CardHolder cardHolder;
            View itemView;
            switch (type) {
                case IMAGE:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_story_image, parent, false);
                    cardHolder = new StoryImageCardHolder(itemView, viewType);
                    break;
                case HEADER:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_story_title, parent, false);
                    cardHolder = new StoryHeaderCardHolder(itemView, viewType);
                    break;
                case PARAGRAPH:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_story_paragraph, parent, false);
                    cardHolder = new StoryParagraphCardHolder(itemView, viewType);
                    break;
                case SOCIAL:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_social_share, parent, false);
                    cardHolder = new StorySocialCardHolder(itemView, viewType);
                    break;
                default:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_spacing, parent, false);
                    cardHolder = new EmptryCardHolder(itemView, viewType);
            }
            return cardHolder;
        }

        public void setItems(List<StoryCard> cards) {
            this.items = cards;
        }

        public StoryCardsAdapter(final QuickReturnListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Base holder that looks up the shared child views by id; a view absent from the inflated
     * layout stays null, so renderCard checks each before use.
     */
    private class CardHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected ImageView image;
        protected TextView description;
        protected int viewType;
        protected TextView site;
        protected View parent;

        public CardHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            parent = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
            site = itemView.findViewById(R.id.site);
        }

        void renderCard(StoryCard card) {
            if (title != null && card.getTitle() != null)
                title.setText(card.getTitle());
            if (image != null && !TextUtils.isEmpty(card.getImage())) {
                Picasso.with(getActivity())
                        .load(card.getImage())
                        .into(image);
            }
            // Description and site are set even when the card's value is null, which clears text
            // left from a recycled card.
            if (description != null)
                description.setText(card.getDescription());
            if (site != null)
                site.setText(card.getSite());
        }
    }

    private class StoryImageCardHolder extends CardHolder {
        public StoryImageCardHolder(View itemView, final int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(final StoryCard storyCard) {

            RequestCreator imageCreator;
            Thumbor thumbor = Thumbor.create(AppConfig.url("http://203.0.113.10:8888/"));
            ThumborUrlBuilder imageUrlBuilder = thumbor.buildImage(storyCard.getImage());
            imageUrlBuilder.resize(UIUtils.getScreenWidth(getActivity()), mFlexibleSpaceImageHeight);
            imageUrlBuilder.smart();
            imageUrlBuilder.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP));
            String url = imageUrlBuilder.toUrl();
            LogUtils.LOGD("SR", "Loading .." + storyCard.getImage());
            LogUtils.LOGD("SR", "thumanil URL .." + url);
            imageCreator = Picasso.with(getActivity()).load(url);
            imageCreator.resize(UIUtils.getScreenWidth(getActivity()), mFlexibleSpaceImageHeight);
            imageCreator.centerCrop();
            imageCreator.config(Bitmap.Config.RGB_565);
            imageCreator.into(image);
            // A recycled card may have hidden them for an earlier image without a caption.
            title.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            if (storyCard.getTitle() != null && !storyCard.getTitle().isEmpty())
                title.setText(storyCard.getTitle());
            else
                title.setVisibility(View.GONE);
            if (storyCard.getDescription() != null && !storyCard.getDescription().isEmpty())
                description.setText(storyCard.getDescription());
            else description.setVisibility(View.GONE);

            // Passes this one card to the viewer through the static ImageViewActivity.imageCards
            // list, replaced on every click.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                    ImageViewActivity.imageCards = new ArrayList<>();
                    ImageViewActivity.imageCards.add(storyCard);
                    startActivity(imageIntent);
                }
            });
        }
    }

    private class StoryParagraphCardHolder extends CardHolder {
        public StoryParagraphCardHolder(View itemView, int viewType) {
            super(itemView, viewType);

        }

        @Override
        void renderCard(final StoryCard storyCard) {
            // The description is HTML, rendered with no image getter or tag handler;
            // LinkMovementMethod makes its links tappable. The publisher card is also a paragraph,
            // so its plain name is parsed as HTML too.
            description.setText(Html.fromHtml(storyCard.getDescription(), null, null));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Holder for the spacing layout used by card types without their own case; it binds nothing.
     */
    private class EmptryCardHolder extends CardHolder {

        public EmptryCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void renderCard(StoryCard card) {

        }
    }

    private class StoryHeaderCardHolder extends CardHolder {
        public StoryHeaderCardHolder(View itemView, int viewType) {
            super(itemView, viewType);

        }

        @Override
        void renderCard(final StoryCard card) {
            super.renderCard(card);

        }
    }


    private class StorySocialCardHolder extends CardHolder {
        protected LikeView likeView;
        protected Button shareButton;
        protected Button googleButton;

        public StorySocialCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
            likeView = itemView.findViewById(R.id.likeView);
            googleButton = itemView.findViewById(R.id.googleButton);
            shareButton = itemView.findViewById(R.id.shareButton);
        }

        @Override
        void renderCard(final StoryCard card) {
            likeView.setObjectIdAndType(card.getUrl(), LikeView.ObjectType.PAGE);
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.getLink());
                    // createChooser shows the app chooser every time instead of letting a default
                    // app take the share.
                    startActivity(Intent.createChooser(sharingIntent, "Share News"));
                }
            });
        }
    }

}
