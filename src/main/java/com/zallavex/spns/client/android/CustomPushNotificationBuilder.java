/*
 * Builds Android notifications, notification channels and channel groups for push messages by a
 * template method: subclasses answer one hook per setting, and each public method first collects
 * every answer inside one try block, returning null if any hook throws a RuntimeException, and
 * only then builds. For a channel or group, one already registered under the same id in the
 * NotificationManager is returned unchanged; otherwise a new one is created and registered. A tap
 * is routed through SPNSProxyActivity carrying the subclass's content intent. When the message has
 * a request id, action buttons and dismissal also go through
 * SPNSPushHandlerStatisticsIntentService, tagged with a statistics event. getNextId and the tap
 * request code both use the message hash code.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {
	
	
	/**
	 * These are the extra keys under which the wrapper intents carry the subclass's pending
	 * intent, the message request id and the ordinal of a statistics event.
	 */
	private static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = "com.zallavex.spns.client.android.pendingIntent";
	private static final String LAUNCH_INTENT_FIELD_REQUEST_ID = "com.zallavex.spns.client.android.requestId";
	private static final String LAUNCH_INTENT_FIELD_STATISTICS_TYPE = "com.zallavex.spns.client.android.statisticsType";
	
	
	protected abstract CharSequence getTitle(Context context, SPNSMessage message);
	
	protected abstract CharSequence getText(Context context, SPNSMessage message);
	
	/**
	 * A return of 0 leaves the small icon unset on the builder.
	 */
	protected abstract int getSmallIcon(Context context, SPNSMessage message);
	

	protected abstract Bitmap getLargeIcon(Context context, SPNSMessage message);
	
	
	protected abstract List<NotificationCompat.Action> getActions(Context context, SPNSMessage message);
	
	
	protected abstract PendingIntent getContentIntent(Context context, SPNSMessage message);
	
	
	protected abstract NotificationCompat.Style getStyle(Context context, SPNSMessage message);
	
	
	/**
	 * True adds DEFAULT_SOUND to the defaults and also lets getCustomSound take effect on the
	 * notification.
	 */
	protected abstract boolean shouldPlaySound(Context context, SPNSMessage message);
	
	/**
	 * This sound is read only when a channel is built, while getCustomSound is used only for the
	 * notification itself.
	 */
	protected abstract Uri getSound(Context context, SPNSMessage message);
	
	protected abstract Uri getCustomSound(Context context, SPNSMessage message);
	
	
	/**
	 * For these boxed hooks, null leaves the builder setting untouched.
	 */
	protected abstract Integer getVisibility(Context context, SPNSMessage message);
	
	
	protected abstract String getCategory(Context context, SPNSMessage message);
	
	
	protected abstract Integer getColor(Context context, SPNSMessage message);
	
	
	protected abstract String getGroup(Context context, SPNSMessage message);
	
	protected abstract Boolean isGroupSummary(Context context, SPNSMessage message);
	
	
	protected abstract Integer getPriority(Context context, SPNSMessage message);
	
	
	protected abstract Boolean isOngoing(Context context, SPNSMessage message);
	
	
	/**
	 * False hides the small icon view, but only on API level M and below.
	 */
	protected abstract boolean shouldShowSmallIcon(Context context, SPNSMessage message);
	

	protected abstract boolean shouldVibrate(Context context, SPNSMessage message);
	
	protected abstract boolean shouldShowLights(Context context, SPNSMessage message);
	
	
	/**
	 * A null return for any of these views skips the matching custom view setter.
	 */
	protected abstract RemoteViews getCustomContentView(Context context, SPNSMessage message);
	
	protected abstract RemoteViews getCustomBigContentView(Context context, SPNSMessage message);
	
	protected abstract RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage message);


	/**
	 * The same channel id serves both the channel lookup and the notification builder.
	 */
	protected abstract String getChannelId(Context context, SPNSMessage message);
	protected abstract String getChannelName(Context context, SPNSMessage message);
	/**
	 * Importance, lights, color and badge apply only when a new channel is created.
	 */
	protected abstract int getNotificationImportance(Context context, SPNSMessage message);

	protected abstract boolean isChannelLightsEnabled(Context context, SPNSMessage message);
	protected abstract int getChannelColor(Context context, SPNSMessage message);
	protected abstract boolean isBadgeEnabled(Context context, SPNSMessage message);
	protected abstract Integer getBadgeIconType(Context context, SPNSMessage message);


	protected abstract String getChannelDescription(Context context, SPNSMessage message);
	protected abstract CharSequence getChannelGroupName(Context context, SPNSMessage message);
	/**
	 * The group id is used both to find or create the group and to assign a new channel to it.
	 */
	protected abstract String getChannelGroupId(Context context, SPNSMessage message);

	protected abstract boolean isVibrationEnabled(Context context, SPNSMessage message);
	/**
	 * A null or empty pattern leaves the channel's vibration pattern unset.
	 */
	protected abstract long[] getVibrationPattern(Context context, SPNSMessage message);
	protected abstract AudioAttributes getAudioAttributes(Context context, SPNSMessage message);


	/**
	 * Returns null when either the group id or the group name is empty.
	 */
	@Override
	public NotificationChannelGroup buildNotificationChannelGroup(Context context,
																  SPNSMessage message,
																  NotificationManager instance) {
		String channelGroupId;
		CharSequence channelGroupName;

		try {
			channelGroupId = getChannelGroupId(context, message);
			channelGroupName = getChannelGroupName(context, message);
		} catch (RuntimeException re) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to collect push notification channel details.", re);
			}
			return null;
		}

		if (TextUtils.isEmpty(channelGroupId) || TextUtils.isEmpty(channelGroupName)) {
			return null;
		}

		NotificationChannelGroup notificationChannelGroup = null;
		// Scans the registered groups for a matching id. A match is returned as is, so a new name
		// from the hooks never reaches an existing group.
		if (instance.getNotificationChannelGroups() != null && !instance.getNotificationChannelGroups().isEmpty()) {
			for (NotificationChannelGroup ncg : instance.getNotificationChannelGroups()) {
				if (channelGroupId.equals(ncg.getId())) {
					notificationChannelGroup = ncg;
					break;
				}
			}
		}

		if (notificationChannelGroup == null) {
			notificationChannelGroup = new NotificationChannelGroup(channelGroupId, channelGroupName);
			instance.createNotificationChannelGroup(notificationChannelGroup);
		}

		return notificationChannelGroup;
	}


	/**
	 * All hooks are read before the lookup, so a throwing hook returns null even when the channel
	 * already exists.
	 */
	@Override
	public NotificationChannel buildNotificationChannel(Context context,
														SPNSMessage message,
														NotificationManager instance) {

		String channelId;
		String channelName;
		int importance;
		boolean channelLights;
		int channelColor;
		String channelDescription;
		boolean badge;
		String channelGroupId;
		boolean vibration;
		long[] vibrationPattern;
		Uri sound;
		AudioAttributes audioAttributes;
		try {
			channelId = getChannelId(context, message);
			channelName = getChannelName(context, message);
			importance = getNotificationImportance(context, message);
			channelLights = isChannelLightsEnabled(context, message);
			channelColor = getChannelColor(context, message);
			channelDescription = getChannelDescription(context, message);
			badge = isBadgeEnabled(context, message);
			channelGroupId = getChannelGroupId(context, message);
			vibration = isVibrationEnabled(context, message);
			vibrationPattern = getVibrationPattern(context, message);
			sound = getSound(context, message);
			audioAttributes = getAudioAttributes(context, message);
		} catch (RuntimeException re) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to collect push notification channel details.", re);
			}
			return null;
		}

		// An existing channel is returned unchanged, so once a channel exists, later answers from
		// the hooks never reach it.
		NotificationChannel channel = instance.getNotificationChannel(channelId);

		if (channel != null) {
			return channel;
		}

		// The channel is built from getSound, not getCustomSound. A null from buildChannel below O
		// means nothing is registered.
		channel = buildChannel(channelId, channelName, importance, channelDescription,
				channelGroupId, badge, channelLights,
				channelColor, sound, audioAttributes,
				vibration, vibrationPattern);
		if (channel == null) {
			return null;
		}

		instance.createNotificationChannel(channel);
		return channel;
	}
	
	private NotificationChannel buildChannel(String channelId,
													String channelName,
													int importance,
													String channelDescription,
													String channelGroup,
													boolean badge,
													boolean channelLights,
													int channelColor,
													Uri customSound,
													AudioAttributes audioAttributes,
													boolean vibration,
													long[] vibrationPattern) {

		// NotificationChannel exists only from O onward, so older versions get null here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		if (!TextUtils.isEmpty(channelDescription)) {
			channel.setDescription(channelDescription);
		}
		if (!TextUtils.isEmpty(channelGroup)) {
			channel.setGroup(channelGroup);
		}
		channel.enableLights(channelLights);
		// The light color is set even when lights are disabled, and even when it is 0.
		channel.setLightColor(channelColor);
		channel.setShowBadge(badge);
		// Sound is set only when both the URI and the attributes are present; otherwise the
		// channel keeps its default sound.
		if (customSound != null && audioAttributes != null) {
			channel.setSound(customSound, audioAttributes);
		}

		channel.enableVibration(vibration);
		if (vibrationPattern != null && vibrationPattern.length > 0) {
			channel.setVibrationPattern(vibrationPattern);
		}

		return channel;
	}
	
	
	/**
	 * This method is final so every notification gets the proxy, statistics and auto-cancel wiring
	 * below. requestId may be null, and then no statistics intents are added.
	 */
	@Override
	public final Notification buildNotification(Context context, SPNSMessage message) {

		final Long requestId = message.getRequestId();
		final int messageHashCode = message.hashCode();

		final String channelId;
		final CharSequence title;
		final CharSequence text;
		final int smallIcon;
		final int defaults;
		final PendingIntent contentIntent;
		final Bitmap largeIcon;
		final List<NotificationCompat.Action> actions;
		final boolean playSound;
		final Uri customSound;
		final Integer visibility;
		final String category;
		final Integer color;
		final String group;
		final Boolean groupSummary;
		final Integer priority;
		final Boolean ongoing;
		final boolean showSmallIcon;
		final RemoteViews customContentView;
		final RemoteViews customBigContentView;
		final RemoteViews customHeadsUpContentView;
		final Integer badgeIconType;
		final NotificationCompat.Style style;

		try {
			channelId = getChannelId(context, message);
			title = getTitle(context, message);
			text = getText(context, message);
			smallIcon = getSmallIcon(context, message);
			// getDefaults calls shouldPlaySound again, so hooks can run more than once per build
			// and should give the same answer each time.
			defaults = getDefaults(context, message);
			contentIntent = getContentIntent(context, message);
			largeIcon = getLargeIcon(context, message);
			actions = getActions(context, message);
			playSound = shouldPlaySound(context, message);
			customSound = getCustomSound(context, message);
			visibility = getVisibility(context, message);
			category = getCategory(context, message);
			color = getColor(context, message);
			group = getGroup(context, message);
			groupSummary = isGroupSummary(context, message);
			priority = getPriority(context, message);
			ongoing = isOngoing(context, message);
			showSmallIcon = shouldShowSmallIcon(context, message);
			customContentView = getCustomContentView(context, message);
			customBigContentView = getCustomBigContentView(context, message);
			customHeadsUpContentView = getCustomHeadsUpContentView(context, message);
			badgeIconType = getBadgeIconType(context, message);
			// getStyle is asked only on Jelly Bean and later; older versions get no style.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				style = getStyle(context, message);
			} else {
				style = null;
			}
		} catch (RuntimeException re) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to collect push notification details.", re);
			}
			return null;
		}

		return buildNotification(context,
				channelId,
				title,
				text,
				smallIcon,
				largeIcon,
				actions,
				playSound,
				customSound,
				visibility,
				category,
				color,
				group,
				groupSummary,
				priority,
				ongoing,
				defaults,
				contentIntent,
				style,
				requestId,
				messageHashCode,
				showSmallIcon,
				customContentView,
				customBigContentView,
				customHeadsUpContentView,
				badgeIconType);
	}
	
	
	private static Notification buildNotification(Context context,
			String channelId,
			CharSequence title,
			CharSequence text,
			int smallIcon,
			Bitmap largeIcon,
			List<NotificationCompat.Action> actions,
			boolean playSound,
			Uri customSound,
			Integer visibility,
			String category,
			Integer color,
			String group,
			Boolean groupSummary,
			Integer priority,
			Boolean ongoing,
			int defaults,
			PendingIntent contentIntent,
			NotificationCompat.Style style,
			Long requestId,
			int messageHashCode,
			boolean showSmallIcon,
			RemoteViews customContentView,
			RemoteViews customBigContentView,
			RemoteViews customHeadsUpContentView,
			Integer badgeIconType) {
		
		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelId);
		
		if (title != null) {
			notifBuilder.setContentTitle(title);
		}
		if (text != null) {
			notifBuilder.setContentText(text);
			notifBuilder.setTicker(text);
		}
		// A zero icon id leaves the small icon unset.
		if (smallIcon != 0) {
			notifBuilder.setSmallIcon(smallIcon);
		}
		if (largeIcon != null) {
			notifBuilder.setLargeIcon(largeIcon);
		}
		
		// Each action is rewrapped by its position, which decides its statistics event.
		if (actions != null && !actions.isEmpty()) {
			int size = actions.size();
			for (int i = 0; i < size; i++) {
				notifBuilder.addAction(createMeasurableAction(context, i, actions.get(i), requestId));
			}
		}
		
		// A custom sound is set only when sound is enabled. This is the same condition that later
		// clears DEFAULT_SOUND from the defaults.
		if (playSound && customSound != null) {
			notifBuilder.setSound(customSound);
		}
		
		if (visibility != null) {
			notifBuilder.setVisibility(visibility);
		}
		
		if (!TextUtils.isEmpty(category)) {
			notifBuilder.setCategory(category);
		}
		
		if (color != null) {
			notifBuilder.setColor(color);
		}
		
		if (!TextUtils.isEmpty(group)) {
			notifBuilder.setGroup(group);
		}
		
		if (groupSummary != null) {
			notifBuilder.setGroupSummary(groupSummary);
		}
		
		if (priority != null) {
			notifBuilder.setPriority(priority);
		}
		
		if (ongoing != null) {
			notifBuilder.setOngoing(ongoing);
		}
		
		// Always set auto cancel true as this will cancel the notification when it's clicked
		notifBuilder.setAutoCancel(true);
		
		if (customContentView != null) {
			notifBuilder.setCustomContentView(customContentView);
		}
		if (customBigContentView != null) {
			notifBuilder.setCustomBigContentView(customBigContentView);
		}
		if (customHeadsUpContentView != null) {
			notifBuilder.setCustomHeadsUpContentView(customHeadsUpContentView);
		}
		if (badgeIconType != null) {
			notifBuilder.setBadgeIconType(badgeIconType);
		}


		PendingIntent contentPendingIntent;
		
		// A null content intent leaves the notification with no tap action.
		if (contentIntent != null) {
			
			// Tapping opens SPNSProxyActivity with the subclass's pending intent inside it, plus
			// the request id when there is one.
			Intent contentIntentWrapper = new Intent(context, SPNSProxyActivity.class);
	        contentIntentWrapper.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP
	        );
	        contentIntentWrapper.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, contentIntent);
	        
	        if (requestId != null) {
				contentIntentWrapper.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
	        }
			
			// The request code is the message hash code, so a later message with the same hash
			// updates this wrapper's extras through FLAG_UPDATE_CURRENT.
			contentPendingIntent = PendingIntent.getActivity(
					context,
					messageHashCode, 
					contentIntentWrapper,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
			
			notifBuilder.setContentIntent(contentPendingIntent);
			
		}
		
		// When a custom sound is applied, DEFAULT_SOUND is cleared from the defaults, since the
		// platform would use it instead of a sound set with setSound.
		notifBuilder.setDefaults(playSound && customSound != null ? defaults & ~Notification.DEFAULT_SOUND : defaults);
		
		if (style != null) {
			notifBuilder.setStyle(style);
		}

		// Add intent that is called when a notification is dismissed
		// Notification delete intent to signal if notification itself was deleted
        notifBuilder.setDeleteIntent(getDeleteIntent(context, requestId));
        
		// Icon hiding has to come after build because it edits the RemoteViews of the built
		// notification.
		Notification notification = notifBuilder.build();
		
		if (!showSmallIcon) {
			hideNotificationSmallIcon(context, notification);
		}
		
		return notification;
	}
	

	/**
	 * When there is no request id, the action is returned untouched and its taps are not counted.
	 */
	private static NotificationCompat.Action createMeasurableAction(
			Context context,
			int index,
			NotificationCompat.Action action,
			Long requestId) {
		
		if (requestId == null) {
			return action;
		}
		
		SPNSDeliveryStatisticsEvent statisticsType;
		// Index 0 maps to ACTION_1 and index 1 to ACTION_2. Indexes 2, 3 and higher all map to
		// ACTION_OTHER, sharing one action string and told apart only by request code.
		if (index == 0) {
			statisticsType = SPNSDeliveryStatisticsEvent.ACTION_1;
		}
		else if (index == 1) {
			statisticsType = SPNSDeliveryStatisticsEvent.ACTION_2;
		}
		else {
			statisticsType = SPNSDeliveryStatisticsEvent.ACTION_OTHER;
		}
		
		Intent intentWrapper = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
		// Matching ignores extras, so the action string and the action index as request code keep
		// these service intents apart. For example, request 42 gives "42 - " followed by the event
		// name.
		intentWrapper.setAction(requestId + " - " + statisticsType.getName());
		intentWrapper.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
		intentWrapper.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, statisticsType.ordinal());
		
		intentWrapper.putExtra(LAUNCH_INTENT_FIELD_PENDING_INTENT, action.actionIntent);
		
		// The request code is the action's index, so the same index in another notification reuses
		// the intent slot, and FLAG_UPDATE_CURRENT overwrites its extras.
		PendingIntent pendingService = PendingIntent.getService(
				context, index, intentWrapper, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Only the icon, the title and the wrapped intent carry over to the rebuilt action.
		return new NotificationCompat.Action.Builder(action.icon, action.title, pendingService).build();
	}
	
	
	/*
	 * Methods for creating intents for delete action recognition
	 * 
	 * Notification delete intent to signal if it was dismissed
	 */
	private static PendingIntent getDeleteIntent(Context context, Long requestId) {
		
		// With no request id, the delete intent is null and dismissal is not reported.
		if (requestId == null) {
			return null;
		}
		
		Intent deleteIntent = new Intent(context, SPNSPushHandlerStatisticsIntentService.class);
		// Every delete intent uses request code 0, so the action string, such as "42 - " followed
		// by the dismissed event name for request 42, keeps different requests apart.
		deleteIntent.setAction(requestId + " - " + SPNSDeliveryStatisticsEvent.DISMISSED.getName());
		deleteIntent.putExtra(LAUNCH_INTENT_FIELD_REQUEST_ID, requestId);
		deleteIntent.putExtra(LAUNCH_INTENT_FIELD_STATISTICS_TYPE, SPNSDeliveryStatisticsEvent.DISMISSED.ordinal());
		
		return PendingIntent.getService(context,
				0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
		
	private static void hideNotificationSmallIcon(Context context, Notification notification) {
		
		// Returns at once above M, so hiding only takes effect on API 23 and below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			return;
		}
		
		// Looks up the platform's "right_icon" view id; getIdentifier gives 0 when it is absent,
		// and then nothing is hidden.
		int smallIconViewId = context
				.getResources()
				.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
		
		if (smallIconViewId != 0) {
			hideIconOnView(notification.contentView, smallIconViewId);
			// bigContentView exists on the notification only from Jelly Bean onward.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				hideIconOnView(notification.bigContentView, smallIconViewId);
			}
		}
	}
	
	
	private static void hideIconOnView(RemoteViews contentView, int viewId) {
		if (contentView != null) {
			// INVISIBLE hides the icon but still keeps its space in the layout.
			contentView.setViewVisibility(viewId, View.INVISIBLE);
		}
	}
	
	
	/**
	 * Combines the platform default flags. For example, sound and vibration on with lights off
	 * gives DEFAULT_SOUND | DEFAULT_VIBRATE, which is 1 | 2 = 3.
	 */
	private int getDefaults(Context context, SPNSMessage message) {
		
		int defaults = 0;
		
		if (shouldPlaySound(context, message)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		
		if (shouldVibrate(context, message)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		if (shouldShowLights(context, message)) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		
		return defaults;
	}

	/**
	 * Messages with equal hash codes get the same id, which is also the tap request code used
	 * above.
	 */
	@Override
	public int getNextId(SPNSMessage message) {
		return message.hashCode();
	}


}
