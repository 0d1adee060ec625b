/*
 * Runs as a background task that downloads the inbox list and then fetches the zip file for each
 * item marked retain, each through its own API call. The list from the server is returned
 * unchanged. A failed zip download for one item is logged, and the remaining items are still
 * processed.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/*
 * Use for internal purposes only.
 */
class SPNSDownloadInboxTask extends SPNSBackgroundTask<List<SPNSInboxItem>> {

	SPNSDownloadInboxTask(Context context, SPNSPreferences preferences) {
		super(context, preferences);
	}

	@Override
	protected String getName() {
		return "Download inbox messages";
	}

	@Override
	public List<SPNSInboxItem> call() throws SPNSException {
		final Context context = getContext();
		final SPNSPreferences preferences = getPreferences();

		final SPNSDownloadInboxApiCall apiCall = new SPNSDownloadInboxApiCall(context, preferences);
		// The result is null when the response body was empty, which the guard below handles.
		List<SPNSInboxItem> inboxItems = apiCall.call();

		// the actual inbox items have been fetched from server here, but we want to have the zip file also
		// downloaded for retained items
		if ((inboxItems != null && !inboxItems.isEmpty())) {
			for (SPNSInboxItem item : inboxItems) {
				SPNSInboxItem spnsInboxItem = item;
				if (spnsInboxItem.isRetain()) {
					try {
						downloadZipForItem(spnsInboxItem);
					} catch (SPNSConfigurationException | IOException e) {
						if (SPNSLog.LOG_ENABLED) {
							Log.e("SPNS", "Failed to download file.", e);
						}
					}
				}
			}
		}

		return inboxItems;
	}

	private void downloadZipForItem(SPNSInboxItem item) throws SPNSException, IOException{
		// A retained item without a zip URL is skipped with only a debug log.
		if (item.getZipUrl() == null) {
			if(SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "There is no zip file for inbox item: " + item.getRequestId());
			}
			return;
		}

		final Context context = getContext();
		final SPNSPreferences preferences = getPreferences();
		final SPNSInboxMessageFileDownloadApiCall downloadApiCall = new SPNSInboxMessageFileDownloadApiCall(context, preferences, item);
		downloadApiCall.call();
	}
}
