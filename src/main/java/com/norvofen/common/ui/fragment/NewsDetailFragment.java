/*
 * Shows one story: a header image that slides and fades under the toolbar as the page scrolls, the
 * story's HTML body with inline images, and a column of image cards. The host passes the story in
 * through setItem before the view is created, and must be a NewsDetailActivity that also
 * implements ScrollCallback. Scroll events from the ObservableScrollView, the first posted run,
 * the layout listener and each resume all go through onScrollChanged. That method places the
 * overlay and image from the current scroll offset and reports the offset to the host. Bitmaps
 * held by the inline image loader are released on detach.
 */
package com.norvofen.common.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.norvofen.common.R;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.ui.activity.ImageViewActivity;
import com.norvofen.common.ui.activity.NewsDetailActivity;
import com.norvofen.common.ui.widget.ObservableScrollView;
import com.norvofen.common.util.ImageGetter;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.ScrollUtils;
import com.norvofen.common.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class NewsDetailFragment extends Fragment implements ObservableScrollView.Callbacks {

    private static final String TAG = LogUtils.makeLogTag(NewsDetailFragment.class);
    /**
     * Builds a Picasso transformation that scales a bitmap to targetWidth and keeps its aspect
     * ratio, so tall and wide images both fill the screen width.
     */
    private Transformation getFixedAspectRatioTransformation(final int targetWidth) {
        return new Transformation() {
            @Override
            public String key() {
                // The key includes the width so Picasso caches results for different target widths
                // separately.
                return "transformation " + targetWidth;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // For example, an 800x600 source with targetWidth 1080 gives a ratio of 0.75 and a
                // height of 810; the cast truncates any fraction.
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }
        };
    }

    private ImageView mImageView;
    private ObservableScrollView mScrollView;
    private TextView mTitle;
    private View mOverlayView;
    private View mScrollOffsetView;
    private int mActionBarSize;
    private int mFlexibleSpaceImageHeight;
    private ScrollCallback mListener;
    private int mToolbarColor;
    private TextView mNewsContent;
    private LinearLayout storyCards;
    /**
     * Clamps value into [minimum, maximum]; for example, getFloat(-300, -200, 0) returns -200 and
     * getFloat(0.5f, 0f, 1f) returns 0.5.
     */
    public static float getFloat(float value, float minimum, float maximum) {
        return Math.min(maximum, Math.max(minimum, value));
    }

    private ImageGetter imageGetter;
    private Story item;

    /**
     * Starts true and is cleared in onCreateView when the story has an empty image URL; it decides
     * both the header layout and whether scrolling moves the overlay.
     */
    private boolean hasImage = true;

    /**
     * Loads the header image scaled to the full screen width, so its height follows the source's
     * aspect ratio.
     */
    private void loadImage(String url) {
            RequestCreator creator = Picasso.with(getActivity()).load(url);
            creator.transform(getFixedAspectRatioTransformation(UIUtils.getScreenWidth(getActivity())));
            creator.into(mImageView);
    }

    /**
     * Implemented by the host activity, which gets the scroll offset, the story id and whether a
     * header image is shown, for example to recolor its toolbar.
     */
    public interface ScrollCallback {
        void onScrollChanged(int scrollPosition, String id, boolean hasHeaderImage);
    }

    /**
     * Adds one view per IMAGE card to the storyCards container; nothing is added when the story
     * has no cards or the container is missing from the layout.
     */
    private void tryRenderStoryCards(LayoutInflater inflater, final Story item) {
        if(item.getStoryCards()!=null && item.getStoryCards().size()>0) {
            if (storyCards != null) {
                for (final StoryCard card : item.getStoryCards()) {
                    View view = null;
                    // Only IMAGE cards get a view; any other type leaves view null and is skipped
                    // below.
                    if (card.getType() == StoryCard.TYPE.IMAGE) {
                        view = inflater.inflate(R.layout.card_story_image, null);
                        ImageView imageView = view.findViewById(R.id.image);
                        TextView title = view.findViewById(R.id.title);
                        TextView description = view.findViewById(R.id.description);
                        RequestCreator creator = Picasso.with(getActivity()).load(card.getImage());
                        creator.transform(getFixedAspectRatioTransformation(UIUtils.getScreenWidth(getActivity())));
                        creator.into(imageView);
                        title.setText(card.getTitle());
                        description.setText(card.getDescription());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                                // The tapped card reaches ImageViewActivity through its static
                                // list, which is replaced with a one-element list before each
                                // launch.
                                ImageViewActivity.imageCards = new ArrayList<>();
                                ImageViewActivity.imageCards.add(card);
                                startActivity(intent);
                            }
                        });
                    }
                    if (view != null) {
                        storyCards.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Fails early with a ClassCastException if the host does not implement ScrollCallback, because
     * onScrollChanged reports to mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ScrollCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so the story set through setItem is
        // still present when the view is rebuilt.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // The host must be a NewsDetailActivity, because the toolbar height comes from it.
        mActionBarSize = ((NewsDetailActivity) getActivity()).getActionBarSize();
        mToolbarColor = getResources().getColor(R.color.theme_primary);
        mTitle = view.findViewById(R.id.newsTitle);
        mImageView = view.findViewById(R.id.image);
        mScrollView = view.findViewById(R.id.scroll);
        mScrollView.addCallbacks(this);
        mOverlayView = view.findViewById(R.id.overlay);
        mScrollOffsetView = view.findViewById(R.id.scroll_offset_view);
        storyCards = view.findViewById(R.id.storyCards);
        mNewsContent = view.findViewById(R.id.newsContent);
        // The inline image getter gets its own Picasso instance and the story's header URL; its
        // bitmaps are recycled in onDetach.
        imageGetter = new ImageGetter(mNewsContent, getActivity().getApplicationContext(),
                new Picasso.Builder(getActivity()).build(),
                item.getImage_url());
        // The first image tag is removed, up to its own ">". The header image is loaded separately
        // into mImageView.
        mNewsContent.setText(Html.fromHtml(item.getCompleteContent().replaceFirst("<img[^>]*>", ""), imageGetter,
                null));
        // The source favicon is fetched from a fixed address passed through AppConfig.url.
        ImageView favicon = view.findViewById(R.id.favicon);
        Picasso.with(getActivity())
                .load(AppConfig.url("http://203.0.113.10:8888/unsafe/0x50/filters:format(png)/https://news-source.example/system/layout/images/logo.jpg"))
                .into(favicon);

        mNewsContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTitle.setText(item.getTitle());

        if (item.getImage_url().isEmpty()) {
            hasImage = false;
        }

        // Deferred until the scroll view has been laid out. With no header image, the overlay and
        // image are hidden and the top spacer shrinks to the toolbar height, so the text starts
        // just below the toolbar.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (hasImage) {
                    loadImage(item.getImage_url());
                } else {
                    mOverlayView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mFlexibleSpaceImageHeight = mActionBarSize;
                    ViewGroup.LayoutParams lp = mScrollOffsetView.getLayoutParams();
                    lp.height = mActionBarSize;
                    mScrollOffsetView.requestLayout();
                }
                // Applies the starting translation and alpha once the header state is settled.
                onScrollChanged(0, 0);
            }
        });

        // The overlay's height is known only after layout, and minOverlayTransitionY depends on
        // it, so the scroll state is applied again then.
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, 0);
            }
        });
        tryRenderStoryCards(inflater, item);
        return view;
    }

    /**
     * Clears the listener so a late scroll callback does not reach a detached activity, and frees
     * the inline images' bitmaps.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(imageGetter!=null) {
            imageGetter.recycleBitmap();
        }
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the header position for the current scroll offset; the deltas are ignored,
        // because onScrollChanged reads getScrollY itself.
        onScrollChanged(0, 0);
    }

    @Override
    public void onScrollChanged(int deltaX, int deltaY) {

        int scrollY = mScrollView.getScrollY();
        // Translate overlay and image
        if(hasImage && mScrollView != null) {
            // Worked example with toolbar 56, flexible space 256, overlay height 256 and scrollY
            // 100: flexibleRange is 200 and minOverlayTransitionY is -200. The overlay moves to
            // -100, the image to -50 and alpha becomes 0.5. At scrollY 300 the overlay stops at
            // -200, the image is at -150 and alpha is clamped to 1.
            int flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
            int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
            ViewCompat.setTranslationY(mOverlayView, getFloat(-scrollY, minOverlayTransitionY, 0));
            // The image moves at half the scroll speed, using integer division, which gives a
            // parallax effect behind the overlay.
            ViewCompat.setTranslationY(mImageView, getFloat(-scrollY / 2, minOverlayTransitionY, 0));
            ViewCompat.setAlpha(mOverlayView, getFloat(scrollY / (float) flexibleRange, 0f, 1f));
        }
        // The host is told the offset even when there is no header image, so it can style its
        // toolbar either way.
        if (mListener != null) {
            mListener.onScrollChanged(scrollY, item.getId(), hasImage);
        }
    }

    /**
     * Must be called before onCreateView, which reads the story's title, content, image URL and
     * cards.
     */
    public void setItem(Story news) {
        this.item = news;
    }
}
