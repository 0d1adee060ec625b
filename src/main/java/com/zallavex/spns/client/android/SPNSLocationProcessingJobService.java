package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

/**
 * Processes location updates from the Play Services Location API. This job service runs on the
 * client's device.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class SPNSLocationProcessingJobService extends JobIntentService {

	/**
	 * Unique job ID for this service.
	 */
	private static final int JOB_ID = 2;

	/**
	 * Enqueue work for processing using this job service.
	 * @param context	the context
	 * @param work	the intent to process
	 */
	static void enqueueWork(Context context, Intent work) {
		// JobIntentService needs the same job ID for every enqueue of a service class, so all
		// location work shares ID 2.
		enqueueWork(context, SPNSLocationHandlerJobService.class, JOB_ID, work);
	}

	/**
	 * Called when processing the intent in a background thread. Executed on a worker thread.
	 * @param intent	the intent to process
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// This runs on the worker thread, so processing may block here.
		SPNSLocationProcessingManager.processLocation(getApplicationContext(), intent);
	}
}
