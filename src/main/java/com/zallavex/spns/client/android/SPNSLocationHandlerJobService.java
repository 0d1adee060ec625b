package com.zallavex.spns.client.android;

/**
 * Job service that runs the location processing job.
 */

public class SPNSLocationHandlerJobService extends SPNSLocationProcessingJobService {}
