package com.fennenex.busevents.tutorial;

/**
 * Bus event for the tutorial: the tutorial's equipment item was bought.
 */
public class OnTutorialEquipmentPurchased {
}
