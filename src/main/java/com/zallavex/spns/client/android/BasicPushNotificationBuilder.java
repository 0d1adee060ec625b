/*
 * Gives push notifications a default look by answering each hook of the abstract builder: the
 * title is the app label, the text is the message alert, the icons come from a named drawable or
 * the launcher icon, and a tap opens the app's launch activity carrying the message data. Most
 * other hooks return null, false, zero or an empty array, so the base builder either skips the
 * matching setter or passes that plain value on. Channel id and name are both the app label, so
 * every message from one app shares a single channel.
 */
package com.zallavex.spns.client.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;
import java.util.Map;

public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {

	
	/**
	 * These extra keys on the launch intent carry the alert text and a Bundle holding the
	 * message's string extras.
	 */
	public static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = "com.zallavex.spns.client.android.alert";
	public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";
	
	/**
	 * This drawable is looked up by name in the app's own package; when no such resource exists,
	 * the launcher icon is used instead.
	 */
	protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";
	
	
	@Override
	protected CharSequence getTitle(Context context, SPNSMessage message) {
		return getApplicationLabel(context);
	}
	
	
	@Override
	protected CharSequence getText(Context context, SPNSMessage message) {
		return message.getAlertMessage();
	}
	
	
	@Override
	protected int getSmallIcon(Context context, SPNSMessage message) {
		
		int notificationIconId = 0;
		
		// getIdentifier returns 0 when no resource matches, and that 0 sends control to the
		// launcher icon fallback below.
		notificationIconId = context
				.getResources()
				.getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME, "drawable", context.getPackageName());
		
		if (notificationIconId != 0) {
			return notificationIconId;
		}
		
		return getLauncherIcon(context);
	}
	

	@Override
	protected Bitmap getLargeIcon(Context context, SPNSMessage message) {
		
		// The large icon is always the launcher icon, decoded into a bitmap.
		int icon = getLauncherIcon(context);
		
		return BitmapFactory.decodeResource(context.getResources(), icon);
	}
	
	
	@Override
	protected PendingIntent getContentIntent(Context context, SPNSMessage message) {
		
		// getLaunchIntentForPackage returns null when the package has no launcher activity; then
		// no content intent is returned and the base builder sets no tap action.
		Intent launchIntent = context
				.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		
		if (launchIntent != null) {
			
			// Intent matching compares data but not extras, so the message URI keeps pending
			// intents for different messages apart.
			launchIntent.setData(message.toDataUri());
			
			String alertText = message.getAlertMessage();
			if (alertText != null) {
				launchIntent.putExtra(LAUNCH_INTENT_FIELD_MESSAGE_TEXT, alertText);
			}
			Map<String,String> extraData = message.getExtraData();
			// The extra data map must not be null here; an empty map adds no Bundle at all.
			if (!extraData.isEmpty()) {
				Bundle bundle = new Bundle();
				for (Map.Entry<String,String> entry : extraData.entrySet()) {
					bundle.putString(entry.getKey(), entry.getValue());
				}
				launchIntent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, bundle);
			}
			
			// The request code is the message hash code, the same number getNextId returns.
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing intent, and
			// FLAG_ONE_SHOT lets it be sent once.
			return PendingIntent.getActivity(context,
					message.hashCode(),
					launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
			
		}
		else {
			return null;
		}
		
	}
	
	
	private int getLauncherIcon(Context context) {
		return getApplicationInfo(context).icon;
	}
	
	
	private CharSequence getApplicationLabel(Context context) {
		
		PackageManager pm = context.getPackageManager();
		
		return pm.getApplicationLabel(getApplicationInfo(context));
	}
	
	
	/**
	 * Logs and returns null when the package manager does not know the app's own package name.
	 */
	private ApplicationInfo getApplicationInfo(Context context) {
		
		PackageManager pm = context.getPackageManager();
		
		String packageName = context.getPackageName();
		
		try {
			
			return pm.getApplicationInfo(packageName, 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", String.format("Failed to get application info for package %s", packageName), e);
			}
			
		}
		
		return null;
	}
	
	
	@Override
	protected String getCategory(Context context, SPNSMessage message) {
		return null;
	}
	

	@Override
	protected Integer getColor(Context context, SPNSMessage message) {
		return null;
	}
	

	@Override
	protected String getGroup(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected Boolean isGroupSummary(Context context, SPNSMessage message) {
		return null;
	}
	

	@Override
	protected Uri getSound(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected Uri getCustomSound(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected Integer getPriority(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected boolean shouldShowLights(Context context, SPNSMessage message) {
		return false;
	}
	

	@Override
	protected boolean shouldShowSmallIcon(Context context, SPNSMessage message) {
		return true;
	}


	/**
	 * This returns true while both sound hooks return null, so the base builder keeps
	 * DEFAULT_SOUND in the defaults and sets no custom sound.
	 */
	@Override
	protected boolean shouldPlaySound(Context context, SPNSMessage message) {
		return true;
	}
	

	@Override
	protected boolean shouldVibrate(Context context, SPNSMessage message) {
		return false;
	}

	
	@Override
	protected List<NotificationCompat.Action> getActions(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected NotificationCompat.Style getStyle(Context context, SPNSMessage message) {
		return null;
	}

	
	@Override
	protected Integer getVisibility(Context context, SPNSMessage message) {
		return null;
	}


	/**
	 * String.valueOf turns a null label into "null". Because the base builder looks channels up by
	 * id, a changed label leads to a fresh channel.
	 */
	@Override
	protected String getChannelId(Context context, SPNSMessage message) {
		return String.valueOf(getApplicationLabel(context));
	}

	@Override
	protected String getChannelName(Context context, SPNSMessage message) {
		return String.valueOf(getApplicationLabel(context));
	}

	@Override
	protected String getChannelGroupId(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected CharSequence getChannelGroupName(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected String getChannelDescription(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Boolean isOngoing(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomHeadsUpContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected RemoteViews getCustomBigContentView(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected Integer getBadgeIconType(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected boolean isBadgeEnabled(Context context, SPNSMessage message) {
		return false;
	}

	/**
	 * The base builder passes this 0 to setLightColor without a check.
	 */
	@Override
	protected int getChannelColor(Context context, SPNSMessage message) {
		return 0;
	}

	@Override
	protected boolean isChannelLightsEnabled(Context context, SPNSMessage message) {
		return false;
	}

	@Override
	protected AudioAttributes getAudioAttributes(Context context, SPNSMessage message) {
		return null;
	}

	@Override
	protected boolean isVibrationEnabled(Context context, SPNSMessage message) {
		return false;
	}

	/**
	 * An empty array makes the base builder skip setVibrationPattern.
	 */
	@Override
	protected long[] getVibrationPattern(Context context, SPNSMessage message) {
		return new long[0];
	}

	/**
	 * On versions below N this returns 0, but the base builder creates channels only on O and
	 * later, so that 0 never reaches a channel.
	 */
	@Override
	protected int getNotificationImportance(Context context, SPNSMessage message) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		}
		return 0;
	}
}
