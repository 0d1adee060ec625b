package com.zallavex.spns.client.android;

/**
 * Job service for handling the SPNS PUSH message and creating a notification.
 */
public class SPNSPushHandlerJobService extends SPNSNotificationProcessingJobService {
    
}
