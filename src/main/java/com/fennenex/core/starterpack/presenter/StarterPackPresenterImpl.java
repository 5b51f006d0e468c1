/*
 * Drives the starter-pack promotion screen. initialize takes the view from the base presenter,
 * loads images and texts, prices the offer, hands the gift items to the view and starts a
 * countdown. A purchase follows one of two paths by promotion type: type 3 calls the promo-offer
 * interactor, and any other type launches a store purchase with the SKU fetched while pricing.
 * Both paths end in onBillingProccessSuccess, which switches the screen to its paid state,
 * refreshes home data and collects gifted footballers that carry fusion info. The view gets those
 * footballers when it is destroyed.
 */
package com.fennenex.core.starterpack.presenter;

import com.anjlab.android.iab.v3.SkuDetails;
import com.fennenex.busevents.home.OnNewPromotion;
import com.fennenex.core.home.interactor.GetHomeData;
import com.fennenex.core.home.interactor.GetHomeDataImpl;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftPlayer;
import com.fennenex.core.starterpack.interactor.GetPromoOffer;
import com.fennenex.core.starterpack.interactor.GetPromoOfferImpl;
import com.fennenex.data.Config;
import com.fennenex.data.Data;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.roster.Roster;
import com.fennenex.data.user.UserManager;
import com.fennenex.executor.MainThread;
import com.fennenex.executor.MainThreadImpl;
import com.fennenex.model.promotions.Promotion;
import com.fennenex.model.promotions.RookiePromotion;
import com.fennenex.presenter.BasePresenterImpl;
import com.fennenex.tools.Functions;
import com.fennenex.view.gifts.model.GiftType;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StarterPackPresenterImpl extends BasePresenterImpl implements
        StarterPackPresenter, GetHomeData.Callback, GetPromoOffer.Callback {

    private StarterPackView view;

    private RookiePromotion rookiePromotion;
    private MainThread mainThread;
    private GetHomeData getHomeData;
    private GetPromoOffer getPromoOffer;
    private SkuDetails skuDetails;
    private List<Footballer> footballers;

    public StarterPackPresenterImpl(RookiePromotion rookiePromotion) {
        this.rookiePromotion = rookiePromotion;
        this.mainThread = new MainThreadImpl();
        this.getHomeData = new GetHomeDataImpl();
        this.getPromoOffer = new GetPromoOfferImpl();
        this.footballers = new ArrayList<>();
    }

    @Override
    public void initialize() {
        // Every later call goes through this field, so the cast must happen before the loaders
        // below run.
        view = (StarterPackView) super.view;
        // loadResources hides the currency image and loadOffer shows it again for type 3, so this
        // order decides whether it stays visible.
        loadResources();
        loadTexts();
        loadOffer();
        view.loadGiftItems(rookiePromotion.getGiftItems());
        view.startTimer();
        onTimerUpdate();
    }

    private void loadOffer() {
        // Type 3 offers are paid with in-game currency; the others go through store billing
        if (rookiePromotion.getType() == 3) {
            view.setOfferCurrentPrice(String.valueOf(rookiePromotion.getCurrencyAmount()));
            // Worked example: amount 80, discount 20 gives 80*100/80 = 100.0, shown as "100.0".
            // Because the math is floating point, a discount of 100 yields Infinity instead of
            // throwing.
            double offerFirstPrice = (rookiePromotion.getCurrencyAmount() * 100f) / (100 - rookiePromotion.getDiscount());
            view.setOfferFirstPrice(String.valueOf(offerFirstPrice));
            view.setCurrencyTypeImage(rookiePromotion.getCurrencyType());
            view.showCurrencyTypeImage();
        } else {
            // If the product id has no match, or the store returns no SKU, the prices stay unset
            // and skuDetails stays null. onBuyButtonClick then ignores taps.
            String productId = obtainProductId(rookiePromotion.getProductId());
            if (productId == null) {
                return;
            }
            skuDetails = view.obtainSkuDetails(productId);
            if (skuDetails == null) {
                return;
            }
            NumberFormat format = NumberFormat.getCurrencyInstance();
            view.setOfferCurrentPrice(format.format(skuDetails.priceValue));
            // Worked example: price 4.99 with a 50 discount gives 4.99*100/50 = 9.98. NumberFormat
            // formats it in the device's default locale currency.
            double offerFirstPrice = (skuDetails.priceValue * 100) / (100 - (double) rookiePromotion.getDiscount());
            view.setOfferFirstPrice(format.format(offerFirstPrice));
        }
    }

    private String obtainProductId(int productId) {
        // This is a linear scan of the paid-products table that returns the "product" string of
        // the first entry whose "id" equals the promotion's product id, or null when none does.
        for (int i = 0; i < Data.getInstance(Config.products_pagos).toJSONArray().length(); i++) {
            JSONObject productJson = Data.getInstance(Config.products_pagos).getJSONObject(i).toJSONObject();
            if (productId == Data.getInstance(productJson).getInt("id").toInt()) {
                return Data.getInstance(productJson).getString("product").toString();
            }
        }
        return null;
    }

    private void loadTexts() {
        view.setTitle(rookiePromotion.getTitle());
        view.setSubtitle(Lang.get("oferta_principiante", "incluye"));
        view.setBuyText(Lang.get("comun", "comprar"));
        view.setDiscountText(rookiePromotion.getDiscount() + "");
        view.setPercentText("%");
        view.setOffText("OFF");
        view.setContinueText(Lang.get("comun", "continuar"));
    }

    private void loadResources() {
        loadBackgroundImage();
        loadHeaderImage();
        loadOfferImage();
        view.setOfferDeletionColor(Functions.getPersonalizedColor(view.getCustomContext()));
        view.hideCurrencyTypeImage();
    }

    private void loadOfferImage() {
        int personalizedColor = Functions.getPersonalizedColor(view.getCustomContext());
        view.loadOfferImage(personalizedColor);
    }

    private void loadHeaderImage() {
        String headerImage = Config.cdn.getUrl(rookiePromotion.getHeaderImage());
        view.loadHeaderImage(headerImage);
    }

    private void loadBackgroundImage() {
        // %s is replaced by Config.lic to pick the background file for that value.
        String backgroundImage = String.format("mobile.personalizada.bg_starter_%s.jpg", Config.lic);
        view.loadBackgroundImage(Config.cdn.getUrl(backgroundImage));
    }

    @Override
    public void onBuyButtonClick() {
        // The type 3 result comes back through onSetPromoOfferSuccess, and the loading indicator
        // stays up until then.
        if (rookiePromotion.getType() == 3) {
            view.showLoading();
            getPromoOffer.execute(String.valueOf(rookiePromotion.getId()), this);
        } else {
            // With no SKU loaded, the tap is ignored without showing loading.
            if (skuDetails == null) {
                return;
            }
            view.showLoading();
            view.launchPurchaseFlow(skuDetails.productId);
        }
    }

    @Override
    public void onBillingProccessSuccess() {
        view.cancelTimer();
        view.hideLoading();
        getHomeData.execute(0, this);
        view.hideUnpaidContainer();
        view.showPaidContainer();
        view.markGiftItemsAsOwned();
        Roster roster = UserManager.getInstance().getUser().getRoster();
        for (GiftItem giftItem : rookiePromotion.getGiftItems()) {
            // Only PLAYER and RANDOM_PLAYER are checked, and both are cast to GiftPlayer. Each
            // footballer is looked up again in the user's roster, and those with fusion info are
            // queued for onDestroyView. A second success call would queue them again.
            if (giftItem.getGiftType() == GiftType.PLAYER || giftItem.getGiftType() == GiftType.RANDOM_PLAYER) {
                GiftPlayer giftPlayer = (GiftPlayer) giftItem;
                Footballer footballer = roster.getFootballerById(giftPlayer.getFootballer().getId());
                if (footballer.getFusionInfo() != null) {
                    footballers.add(footballer);
                }
            }
        }
    }

    @Override
    public void onBillingProccessError() {
        view.hideLoading();
    }

    @Override
    public void onTimerUpdate() {
        // The countdown is re-read from the promotion on every tick. initialize calls this once
        // directly so the chrono shows before the first timer tick. Zero or below stops the timer.
        // Otherwise the update is posted through mainThread so it runs on the main thread.
        long countdown = rookiePromotion.getCountdown();
        if (countdown <= 0) {
            view.cancelTimer();
        } else {
            mainThread.post(() -> view.updateChrono(countdown));
        }
    }

    @Override
    public void onCloseButtonClick() {
        view.close();
    }

    @Override
    public void onContinueButtonClick() {
        view.close();
    }

    @Override
    public void onHomeDataUpdated(Promotion promotion) {
        // Any EventBus subscribers receive the promotion returned by the home-data refresh started
        // after a purchase.
        EventBus.getDefault().post(new OnNewPromotion(promotion));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is empty unless a purchase succeeded, so this only launches screens for
        // footballers collected in onBillingProccessSuccess.
        for (Footballer footballer : footballers) {
            view.launchFootballerPlanetUp(footballer);
        }
    }

    @Override
    public void onSetPromoOfferSuccess(JSONObject jsonObject) {
        // A type 3 purchase shares the store purchase's success path.
        onBillingProccessSuccess();
    }
}
