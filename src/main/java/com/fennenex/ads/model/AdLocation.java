package com.fennenex.ads.model;

/** Where a banner ad is placed. */
public enum AdLocation {
	MESSAGES, HIRE_EMPLOYEE
}
