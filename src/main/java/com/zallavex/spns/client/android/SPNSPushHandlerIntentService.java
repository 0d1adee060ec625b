package com.zallavex.spns.client.android;

/**
 * Intent service class for handling the SPNS PUSH message and creating a notification.
 */
public class SPNSPushHandlerIntentService extends SPNSNotificationProcessingBackgroundService {
}
