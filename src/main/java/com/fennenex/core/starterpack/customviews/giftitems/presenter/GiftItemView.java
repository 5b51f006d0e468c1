/*
 * Callbacks the gift-item presenter drives to fill its slots, each addressed by the item's
 * zero-based position in the gift list. Show/hide pairs toggle parts that the matching set/load
 * calls fill in.
 */
package com.fennenex.core.starterpack.customviews.giftitems.presenter;

import android.content.Context;

import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.planets.Planet;

public interface GiftItemView {
    void setGiftItemTitle(int giftItemPosition, String title);

    void setGiftItemBorderColor(int giftItemPosition, int personalizedColor);

    void setGiftItemSubtitle(int giftItemPosition, String subtitle);

    /**
     * backgroundImage arrives as stored on the gift, while giftImage is already a full CDN URL.
     */
    void loadGiftItemComposedImage(int giftItemPosition, String backgroundImage, String giftImage);

    void loadGiftItemImage(int giftItemPosition, String giftImage);

    void showFootballerContainer(int giftItemPosition);

    void loadFootballerImage(int giftItemPosition, Footballer footballer);

    void loadDefaultFootballerImage(int giftItemPosition);

    void hideFootballerPlanetImage(int giftItemPosition);

    void setGiftItemFootballerLevel(int giftItemPosition, String levelImage);

    void showFootballerPlanetImage(int giftItemPosition);

    /**
     * The planet is the current user's planet, passed unchanged for every footballer slot.
     */
    void setFootballerPlanetImage(int giftItemPosition, Planet planet);

    /**
     * days is the renewal gift's amount.
     */
    void setRenewalDays(int giftItemPosition, int days);

    void showRenewalDays(int giftItemPosition);

    void showDescriptionDialog(GiftItem giftItem);

    void showLicenseLabel(int giftItemPosition);

    void setGiftItemLicenseLabelText(int giftItemPosition, String text);

    void setSubtitleCompoundDrawable(int giftItemPosition, int drawable);

    void showDescriptionIcon(int giftItemPosition);

    void configureDescriptionIcon(int giftItemPosition, int personalizedColor);

    void hideDescriptionIcon(int giftItemPosition);

    /**
     * The presenter reads this context to compute the personalized color for borders and
     * description icons.
     */
    Context getContext();

    void showGiftItemTick(int giftItemPosition);
}
