/*
 * Fills a row of gift-item slots in a view, addressed by each item's zero-based position in the
 * list. initialize stores the list and looks up the current user's planet, then walks the list
 * once. For each slot it pushes the title, a personalized border color, the subtitle, the image,
 * extras for the gift type and the description icon. markAsOwned reuses the stored list, so
 * initialize must run first. onGiftItemClick only needs the clicked item.
 */
package com.fennenex.core.starterpack.customviews.giftitems.presenter;

import android.text.TextUtils;

import com.fennenex.core.R;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftPlayer;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftRealGift;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftRenewalPlayer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.planets.Planet;
import com.fennenex.data.user.UserManager;
import com.fennenex.tools.Functions;
import com.fennenex.view.gifts.model.GiftType;

import java.util.List;

public class GiftItemPresenterImpl implements GiftItemsPresenter {

    private GiftItemView view;
    private List<GiftItem> giftItems;
    private Planet planet;

    public GiftItemPresenterImpl(GiftItemView view) {
        this.view = view;
    }

    @Override
    public void initialize(List<GiftItem> giftItems) {
        this.giftItems = giftItems;
        // The user's planet is fetched once here, and loadFootballer shows this same planet on
        // every footballer slot.
        this.planet = Config.planetsManager.getPlanet(UserManager.getInstance().getUser().getPlanetId());
        loadGiftItems();
    }

    private void loadGiftItems() {
        // The counter keeps the view index in step with the list order, so the view needs a slot
        // for every list entry.
        int giftItemPosition = 0;
        for (GiftItem giftItem : giftItems) {
            view.setGiftItemTitle(giftItemPosition, giftItem.getTitle());
            view.setGiftItemBorderColor(giftItemPosition, Functions.getPersonalizedColor(view.getContext()));
            view.setGiftItemSubtitle(giftItemPosition, giftItem.getSubtitle());
            loadGiftItemImage(giftItemPosition, giftItem);
            loadCustomGifts(giftItemPosition, giftItem);
            loadDescription(giftItemPosition, giftItem);
            giftItemPosition++;
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one hides the icon. The icon is
     * colored in both cases, even when hidden.
     */
    private void loadDescription(int position, GiftItem giftItem) {
        if (TextUtils.isEmpty(giftItem.getDescription())) {
            view.hideDescriptionIcon(position);
        } else {
            view.showDescriptionIcon(position);
        }
        view.configureDescriptionIcon(position, Functions.getPersonalizedColor(view.getContext()));
    }

    private void loadCustomGifts(int giftItemPosition, GiftItem giftItem) {
        GiftType giftType = giftItem.getGiftType();
        // Only LICENSE and EQUIPMENT get extras here. Other types fall through untouched. Because
        // this is a switch on an enum, a null gift type throws NullPointerException.
        switch (giftType) {
            case LICENSE:
                loadLicenseGift(giftItemPosition);
                break;
            case EQUIPMENT:
                loadEquipmentGift(giftItemPosition);
                break;
        }
    }

    private void loadEquipmentGift(int giftItemPosition) {
        view.setSubtitleCompoundDrawable(giftItemPosition, R.drawable.teamvalue_white);
    }

    private void loadLicenseGift(int giftItemPosition) {
        view.showLicenseLabel(giftItemPosition);
        view.setGiftItemLicenseLabelText(giftItemPosition, Lang.get("megapremio", "tu_club_gratis"));
    }

    private void loadGiftItemImage(int giftItemPosition, GiftItem giftItem) {
        GiftType giftType = giftItem.getGiftType();
        // REAL_GIFT items are cast to GiftRealGift, so an item of that type with another class
        // throws ClassCastException. Its background is passed as stored, while the foreground goes
        // through the CDN URL builder.
        if (GiftType.REAL_GIFT == giftType) {
            GiftRealGift realGift = (GiftRealGift) giftItem;
            view.loadGiftItemComposedImage(giftItemPosition, realGift.getBackgroundImage(), Config.cdn.getUrl(giftItem.getImage()));
        } else {
            view.loadGiftItemImage(giftItemPosition, Config.cdn.getUrl(giftItem.getImage()));
            // The three player types all show the footballer container. PLAYER shows the real
            // footballer with the planet badge. RENEWAL_PLAYER adds the renewal days.
            // RANDOM_PLAYER gets a default image and no badge.
            if (GiftType.PLAYER == giftType || GiftType.RANDOM_PLAYER == giftType || GiftType.RENEWAL_PLAYER == giftType) {
                view.showFootballerContainer(giftItemPosition);
                if (GiftType.PLAYER == giftType) {
                    GiftPlayer giftPlayer = (GiftPlayer) giftItem;
                    loadFootballer(giftItemPosition, giftPlayer.getFootballer());
                } else if (GiftType.RENEWAL_PLAYER == giftType) {
                    GiftRenewalPlayer giftRenewalPlayer = (GiftRenewalPlayer) giftItem;
                    loadFootballer(giftItemPosition, giftRenewalPlayer.getFootballer());
                    view.setRenewalDays(giftItemPosition, giftRenewalPlayer.getAmount());
                    view.showRenewalDays(giftItemPosition);
                    // This hide must come after loadFootballer, which always shows the planet
                    // image; swapping them would leave the badge visible on renewal slots.
                    view.hideFootballerPlanetImage(giftItemPosition);
                } else {
                    view.hideFootballerPlanetImage(giftItemPosition);
                    view.loadDefaultFootballerImage(giftItemPosition);
                }
            }
        }
    }

    private void loadFootballer(int giftItemPosition, Footballer footballer) {
        // %s takes the level as text, so level 3 becomes "icon_level3.png" before the CDN URL is
        // built.
        String levelImage = Config.cdn.getUrl(String.format("icon_level%s.png", footballer.getLevel()));
        view.setGiftItemFootballerLevel(giftItemPosition, levelImage);
        view.loadFootballerImage(giftItemPosition, footballer);
        view.showFootballerPlanetImage(giftItemPosition);
        view.setFootballerPlanetImage(giftItemPosition, planet);
    }

    @Override
    public void onGiftItemClick(GiftItem giftItem) {
        // Clicks on items without a description do nothing, which matches the icon being hidden
        // for them in loadDescription.
        if (TextUtils.isEmpty(giftItem.getDescription())) {
            return;
        }
        view.showDescriptionDialog(giftItem);
    }

    @Override
    public void markAsOwned() {
        // Every slot from 0 to size-1 gets a tick, whatever its type. Calling this before
        // initialize hits a null list and throws NullPointerException.
        int giftItemPosition = 0;
        for (GiftItem giftItem : giftItems) {
            view.showGiftItemTick(giftItemPosition);
            giftItemPosition++;
        }
    }
}
