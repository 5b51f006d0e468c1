/*
 * Holds a rookie promotion's data (discount, product id, SKU, gift items, two images and a
 * countdown), built from JSON by PromotionParser through newInstance. The countdown is stored
 * together with the wall-clock time it was set, so getCountdown returns the seconds still
 * remaining rather than the stored value.
 */
package com.fennenex.model.promotions;

import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RookiePromotion extends Promotion implements Serializable
{
	private static final long serialVersionUID = -5052074854581174967L;
	
	private int discount = 0;
	private long countdown;
	private long updateTimestamp;
	private int productId;
	private List<GiftItem> giftItems = new ArrayList<GiftItem>();
	private String carrouselImage;
	private String headerImage;
	private String sku = "";
	
	public static RookiePromotion newInstance(JSONObject json)
	{
		PromotionParser promotionParser = new PromotionParser(json);
		RookiePromotion promotion = promotionParser.obtainRookiePromotion();
		return promotion;
	}
	
	public int getDiscount()
	{
		return discount;
	}
	
	public void setDiscount(int discount)
	{
		this.discount = discount;
	}
	
	/**
	 * Subtracts the whole seconds elapsed since setCountdown from the stored countdown and clamps
	 * at zero: a countdown of 120 read 45.7 s later gives 75, and read after 130 s gives 0.
	 */
	public long getCountdown()
	{
		long remainingSeconds = 0;
		long nowTimestamp = System.currentTimeMillis();
		long elapsedSeconds = (nowTimestamp - updateTimestamp) / 1000;
		remainingSeconds = countdown - elapsedSeconds;
		
		// Se queda con el mayor de los dos
		remainingSeconds = remainingSeconds >= 0 ? remainingSeconds : 0; 
		return remainingSeconds;
	}
	
	/**
	 * Stamping the current time here is what lets getCountdown age the value.
	 */
	public void setCountdown(long countdown)
	{
		this.countdown = countdown;
		this.updateTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * A negative countdown marks a promotion with no time limit; the default of 0 still counts as
	 * time based.
	 */
	public boolean isTimeBased()
	{
		return countdown >= 0;
	}
	
	public int getProductId()
	{
		return productId;
	}
	
	public void setProductId(int productId)
	{
		this.productId = productId;
	}
	
	public List<GiftItem> getGiftItems()
	{
		return giftItems;
	}
	
	public void setGiftItems(List<GiftItem> giftItems)
	{
		this.giftItems = giftItems;
	}
	
	public String getHeaderImage()
	{
		return headerImage;
	}
	
	public void setHeaderImage(String headerImage)
	{
		this.headerImage = headerImage;
	}
	
	public String getCarrouselImage()
	{
		return carrouselImage;
	}
	
	public void setCarrouselImage(String carrouselImage)
	{
		this.carrouselImage = carrouselImage;
	}
	
	public String getSku()
	{
		return sku;
	}
	
	public void setSku(String sku)
	{
		this.sku = sku;
	}
}
