package com.fennenex.busevents.header;

/**
 * Bus event: the balances changed, so the shop screens redraw their header.
 */
public class UpdateShopHeader {
}
