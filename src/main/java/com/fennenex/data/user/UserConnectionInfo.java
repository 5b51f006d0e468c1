package com.fennenex.data.user;

/** The user's account links (the shops helper fills it in). */
public class UserConnectionInfo {
}
