package com.fennenex.core.shop.model;

/**
 * Message of a purchase, handed to ImprovePlayerRegisterOptinVideoReward.Callback.updateBuyMessage.
 */
public class BuyMessage {
}
