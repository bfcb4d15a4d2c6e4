/*
 * Builds a card of four shortcut buttons, and each button opens an in-app deep link through
 * ElectionDetails.startDeepLinkEvent. onCreateView finds the buttons and sets each one's click
 * path. It also sets the fourth button's label and draws a round letter badge or an icon beside
 * each button. renderView does nothing because all content is fixed when the view is created. The
 * isParentCard flag, set by either constructor, decides whether paths carry "breakout=y", whether
 * the whole card is clickable, and which label, target and icon the fourth button uses.
 */
package com.sellavel.election.nepalelection2074.summary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvofen.common.util.ColorGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.TextDrawable;
import com.norvofen.common.util.UIUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.view.ElectionView;

public class ElectionQuickLinkView extends ElectionView {
    private View mPartiesButton;
    private View mStatesButton;
    private View mAreasButton;
    private View mTrendingButton;
    /**
     * Fixed at construction. It is read inside each click path and passed as the last argument of
     * every deep link event.
     */
    private boolean isParentCard;

    public ElectionQuickLinkView(ViewGroup parent, int layoutId, boolean isParentCard) {
        super(parent, layoutId);
        this.isParentCard = isParentCard;
    }

    public ElectionQuickLinkView(Context context, int layoutId, boolean isParentCard) {
        super(context, layoutId);
        this.isParentCard = isParentCard;
    }

    @Override
    public void onCreateView(View view) {
        mPartiesButton = view.findViewById(R.id.option1);
        mStatesButton = view.findViewById(R.id.option2);
        mAreasButton = view.findViewById(R.id.option3);
        mTrendingButton = view.findViewById(R.id.option4);

        mPartiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isParentCard is true the path becomes "parties?breakout=y"; otherwise it is
                // just "parties".
                deeplinkClickAction("parties" + (isParentCard ? "?breakout=y" : ""));
            }
        });
        // option3 is the areas button and opens the "districts" path, while option2 below opens
        // "states".
        mAreasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deeplinkClickAction("districts" + (isParentCard ? "?breakout=y" : ""));
            }
        });
        mStatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deeplinkClickAction("states" + (isParentCard ? "?breakout=y" : ""));
            }
        });
        // The fourth button depends on the card type. A parent card shows an election title and
        // opens the bare "?breakout=y" path. A child card shows a result label and opens "news".
        String label = "";
        if (isParentCard) {
            label = LanguageUtility.getLocalizedString(view.getContext(), "en:Election 2074,ne:चुनाव २०७४");
            mTrendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deeplinkClickAction("?breakout=y");
                }
            });
        } else {
            label = LanguageUtility.getLocalizedString(view.getContext(), "ne:भर्खरै,en:Result");
            mTrendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deeplinkClickAction("news");
                }
            });
        }
        TextView textView = view.findViewById(R.id.text4);
        textView.setText(label);

        // Only a parent card makes its whole root view clickable. Taps outside the buttons then go
        // to the same path as the fourth button.
        if (isParentCard) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deeplinkClickAction("?breakout=y");
                }
            });
        }

        // Symbol 1
        ImageView imageView = view.findViewById(R.id.symbol_1);
        String symbol = LanguageUtility.getLocalizedString(getContext(), "en:P,ne:द");
        // The badge color comes from ColorGenerator.MATERIAL, keyed by the localized symbol text
        // rather than by a fixed value.
        setTextDrawable(imageView, symbol, ColorGenerator.MATERIAL.getColor(symbol));

        // Symbol 2
        imageView = view.findViewById(R.id.symbol_2);
        symbol = LanguageUtility.getLocalizedString(getContext(), "en:S,ne:प");
        setTextDrawable(imageView, symbol, ColorGenerator.MATERIAL.getColor(symbol));

        // Symbol 3
        imageView = view.findViewById(R.id.symbol_3);
        symbol = LanguageUtility.getLocalizedString(getContext(), "en:D,ne:जि");
        setTextDrawable(imageView, symbol, ColorGenerator.MATERIAL.getColor(symbol));

        // Symbol 4
        imageView = view.findViewById(R.id.symbol_4);
        // The fourth slot shows an icon instead of a letter badge, with a fixed tint color. Which
        // drawable it shows also depends on isParentCard.
        imageView.setColorFilter(Color.parseColor("#ff6f00"));
        imageView.setImageResource(isParentCard ? R.drawable.ic_hamro_election : R.drawable.ic_flash_on_black_24dp);

    }

    /**
     * Draws a white letter on a filled circle of the given color, 32dp wide and high, converted to
     * pixels for the screen density. Only symbol.charAt(0) is drawn, so a symbol longer than one
     * char shows only its first UTF-16 unit. An empty symbol would throw
     * StringIndexOutOfBoundsException.
     */
    private void setTextDrawable(ImageView imageView, String symbol, int color) {
        int sizeInDp = 32;
        int sizeInPx = UIUtils.dpToPx(imageView.getContext(), sizeInDp);
        TextDrawable d = TextDrawable.builder()
                .beginConfig()
                .width(sizeInPx)  // width in px
                .height(sizeInPx) // height in px
                .textColor(Color.WHITE)
                .endConfig()
                .buildRound(String.valueOf(symbol.charAt(0)), color);
        imageView.setImageDrawable(d.getCurrent());
    }

    /**
     * Left empty because every label, icon and listener is set in onCreateView and none of them
     * depends on data.
     */
    @Override
    public void renderView() {

    }

    /**
     * The third argument is false for every call in this class; only path and isParentCard vary.
     */
    private void deeplinkClickAction(String path) {
        ElectionDetails.startDeepLinkEvent(getContext(), path, false, isParentCard);
    }
}
