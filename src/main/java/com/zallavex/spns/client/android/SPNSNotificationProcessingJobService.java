package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class SPNSNotificationProcessingJobService extends JobService {
	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		// Processing runs on an AsyncTask thread. Returning true keeps the job running until
		// jobFinished is called.
		new JobTask().execute(new JobInfo(this, jobParameters));
		return true;
	}

	/**
	 * Extracts and returns the SPNS message object from the provided PersistableBundle. Returns null if the
	 * PersistableBundle is null or empty.
	 * @param bundle	the PersistableBundle containing the SPNS message
	 * @return	the new SPNSMessage instance or null if the PersistableBundle is null or empty
	 */
	private SPNSMessage getMessage(PersistableBundle bundle) {
		if (bundle == null || bundle.isEmpty()) {
			return null;
		}

		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			// The scheduling side stores every value as a string, so getString recovers each one.
			data.put(key, bundle.getString(key));
		}
		return new SPNSMessageParser(data);
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Returning false means a stopped job is not rescheduled.
		return false;
	}

	private static class JobTask extends AsyncTask<JobInfo, Void, JobInfo> {

		@Override
		protected JobInfo doInBackground(JobInfo... jobInfo) {

			// Get job info
			JobInfo info = jobInfo[0];

			// Call callback processing on the background thread
			SPNSNotificationProcessingManager.processMessage(
					info.jobService.getApplicationContext(),
					info.jobService.getMessage(info.jobParameters.getExtras()));

			return info;
		}

		@Override
		protected void onPostExecute(JobInfo info) {
			super.onPostExecute(info);
			// This runs on the main thread after processing. Passing false means no reschedule is
			// requested.
			info.jobService.jobFinished(info.jobParameters, false);
		}
	}

	/**
	 * Carries the service together with its parameters, so the static task can finish the right
	 * job.
	 */
	private class JobInfo {
		SPNSNotificationProcessingJobService jobService;
		JobParameters jobParameters;

		JobInfo(SPNSNotificationProcessingJobService jobService, JobParameters jobParameters) {
			this.jobService = jobService;
			this.jobParameters = jobParameters;
		}
	}
}
