package com.fennenex.iab;

/** Billing wrapper (the shops helper writes it; only the type is needed here). */
public class IabManager {
}
