package com.fennenex.busevents.shop;

/**
 * Bus event: an account-link item was clicked, so the club purchase layer closes.
 */
public class OnConnectItemClick {
}
