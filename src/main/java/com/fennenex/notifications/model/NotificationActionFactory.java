/*
 * Maps each NotificationActionType to a NotificationAction subclass and creates a fresh instance
 * by reflection on request. The constructor fills the map once with five entries;
 * createNotificationAction looks up the class and calls its public no-argument constructor.
 */
package com.fennenex.notifications.model;

import com.fennenex.notifications.model.actions.AuctionNotificationAction;
import com.fennenex.notifications.model.actions.FansNotificationAction;
import com.fennenex.notifications.model.actions.GenericNotificationAction;
import com.fennenex.notifications.model.actions.ImprovePlayerNotificationAction;
import com.fennenex.notifications.model.actions.NotificationAction;
import com.fennenex.notifications.model.actions.RenewalNotificationAction;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NotificationActionFactory
{
	private Map<NotificationActionType, Class> notificationActionTypeClassMap;

	public NotificationActionFactory()
	{
		initializeNotificationActionTypeClassMap();
	}
	
	private void initializeNotificationActionTypeClassMap()
	{
		notificationActionTypeClassMap = new HashMap<NotificationActionType, Class>();
		notificationActionTypeClassMap.put(NotificationActionType.GENERIC, GenericNotificationAction.class);
		notificationActionTypeClassMap.put(NotificationActionType.AUCTION, AuctionNotificationAction.class);
		notificationActionTypeClassMap.put(NotificationActionType.IMPROVE_PLAYER, ImprovePlayerNotificationAction.class);
		notificationActionTypeClassMap.put(NotificationActionType.FANS, FansNotificationAction.class);
		notificationActionTypeClassMap.put(NotificationActionType.RENEWAL, RenewalNotificationAction.class);
	}
	
	/**
	 * Returns a new action on each call, or null when anything fails. A type with no map entry
	 * gives a null class, so getConstructor throws; a class without a public no-argument
	 * constructor, or one whose constructor throws, also ends in the empty catch.
	 */
	public NotificationAction createNotificationAction(NotificationActionType notificationActionType)
	{
		NotificationAction notificationAction = null;
		Class notificationActionClass = notificationActionTypeClassMap.get(notificationActionType);
		try {
			Constructor constructor = notificationActionClass.getConstructor();
			notificationAction = (NotificationAction) constructor.newInstance();
		} catch (Exception e) {}
		return notificationAction;
	}
}
