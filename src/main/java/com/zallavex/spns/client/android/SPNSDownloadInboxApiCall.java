/*
 * Downloads the device's inbox and turns the JSON response into SPNSInboxItem objects. The request
 * path is the base URI plus the device secret, and only HTTP 200 is accepted. getResultForSuccess
 * streams the body with JsonReader and expects a top-level array of objects. parseInboxItem reads
 * each object key by key and hands the nested extra object to parseExtraData. Unrecognised keys
 * are skipped, so added server fields do not break parsing.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Use for internal purposes only.
 */
class SPNSDownloadInboxApiCall extends SPNSApiCall<List<SPNSInboxItem>> {

	/**
	 * JSON key names matched in each inbox item object; any key not listed here is skipped.
	 */
	private static final String KEY_INBOX_ITEM_REQUEST_ID = "id";
	private static final String KEY_INBOX_ITEM_TIMESTAMP = "timestamp";
	private static final String KEY_INBOX_ITEM_EXPIRY = "expiry";
	private static final String KEY_INBOX_ITEM_TITLE = "title";
	private static final String KEY_INBOX_ITEM_TEXT = "text";
	private static final String KEY_INBOX_ITEM_ZIP = "zip";
	private static final String KEY_INBOX_ITEM_ICON = "icon";
	private static final String KEY_INBOX_ITEM_EXTRACTED = "extracted";
	private static final String KEY_INBOX_ITEM_FORMAT = "format";
	private static final String KEY_INBOX_ITEM_POPUP = "popup";
	private static final String KEY_INBOX_ITEM_RETAIN = "retain";
	private static final String KEY_INBOX_ITEM_PRIORITY = "priority";
	private static final String KEY_INBOX_ITEM_EXTRA = "extra";

	SPNSDownloadInboxApiCall(final Context context, final SPNSPreferences preferences) throws SPNSConfigurationException {
		super(context, preferences);
	}

	@Override
	protected boolean shouldClearDirtyDataFlagOnSuccess() {
		return false;
	}

	@Override
	protected boolean shouldSetDirtyDataFlag() {
		return false;
	}

	@Override
	protected Uri getBaseUri() {
		return Uri.parse("https://api.example/api/inbox/");
	}

	@Override
	protected String getName() {
		return "Download inbox";
	}

	@Override
	void buildUri(Uri.Builder uriBuilder) throws SPNSException {

		// A null or empty secret throws before the path is built, so no inbox is requested without
		// it.
		final String deviceSecret = getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			throw new SPNSException("Device secret is not available. Cannot download inbox messages for User.");
		}
		uriBuilder.appendPath(deviceSecret);
	}

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		return 200 == responseCode;
	}

	@Override
	List<SPNSInboxItem> getResultForSuccess(String string) throws Exception {

		// A null or empty body yields null, not an empty list; a body of [] yields an empty list.
		if (TextUtils.isEmpty(string)) {
			return null;
		}

		final List<SPNSInboxItem> inboxItems = new ArrayList<>();

		final JsonReader reader = new JsonReader(new StringReader(string));
		// The body must start with a JSON array; any other top-level token makes beginArray throw,
		// and the exception leaves this method.
		reader.beginArray();

		while (reader.hasNext()) {
			SPNSInboxItem item = parseInboxItem(reader);
			inboxItems.add(item);
		}

		reader.endArray();

		return inboxItems;
	}

	private SPNSInboxItem parseInboxItem(JsonReader reader) throws IOException {

		// A fresh formatter per item avoids sharing SimpleDateFormat, which is not thread-safe.
		// The pattern has no zone field, so times are read in the formatter's default time zone.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
		final SPNSInboxItem inboxItem = new SPNSInboxItem();

		reader.beginObject();
		while (reader.hasNext()) {

			final String name = reader.nextName();
			switch (name) {
				case KEY_INBOX_ITEM_REQUEST_ID:
					// nextLong needs a numeric value; anything else throws and aborts the whole
					// parse, not just this item.
					inboxItem.setRequestId(reader.nextLong());
					break;
				case KEY_INBOX_ITEM_TITLE:
					inboxItem.setTitle(reader.nextString());
					break;
				case KEY_INBOX_ITEM_TEXT:
					inboxItem.setText(reader.nextString());
					break;
				case KEY_INBOX_ITEM_ICON:
					// An empty string is logged and leaves the field unset. A malformed non-empty
					// URL makes new URL throw MalformedURLException, an IOException, which ends
					// the parse.
					final String iconUrl = reader.nextString();
					if (!TextUtils.isEmpty(iconUrl)) {
						inboxItem.setIconUrl(new URL(iconUrl));
					} else {
						Log.e("SPNS", "Icon url is not available in inbox message.");
					}
					break;
				case KEY_INBOX_ITEM_ZIP:
					final String zipUrl = reader.nextString();
					if (!TextUtils.isEmpty(zipUrl)) {
						inboxItem.setZipUrl(new URL(zipUrl));
					} else {
						Log.e("SPNS", "Zip url is not available in inbox message.");
					}
					break;
				case KEY_INBOX_ITEM_EXTRACTED:
					final String extractedUrl = reader.nextString();
					if (!TextUtils.isEmpty(extractedUrl)) {
						inboxItem.setExtractedUrl(new URL(extractedUrl));
					} else {
						Log.e("SPNS", "Extracted url is not available in inbox message.");
					}
					break;
				case KEY_INBOX_ITEM_FORMAT:
					inboxItem.setFormat(SPNSInboxItemFormat.parse(reader.nextString()));
					break;
				case KEY_INBOX_ITEM_TIMESTAMP:
					final String timestampText = reader.nextString();
					try {
						// Text not matching the pattern is logged and leaves the timestamp unset,
						// while the rest of the item is still read.
						Date timestamp = dateFormat.parse(timestampText);
						inboxItem.setTimestamp(timestamp);
					} catch (ParseException e) {
						Log.e("SPNS", "Failed to parse timestamp for inbox item.", e);
					}
					break;
				case KEY_INBOX_ITEM_EXPIRY:
					final String expiryText = reader.nextString();
					try {
						Date expiry = dateFormat.parse(expiryText);
						inboxItem.setExpiry(expiry);
					} catch (ParseException e) {
						Log.e("SPNS", "Failed to parse expiry for inbox item.", e);
					}
					break;
				case KEY_INBOX_ITEM_POPUP:
					// nextBoolean requires a JSON true or false literal; a quoted "true" throws.
					inboxItem.setPopup(reader.nextBoolean());
					break;
				case KEY_INBOX_ITEM_RETAIN:
					inboxItem.setRetain(reader.nextBoolean());
					break;
				case KEY_INBOX_ITEM_PRIORITY:
					inboxItem.setPriority(SPNSInboxItemPriority.parse(reader.nextString()));
					break;
				case KEY_INBOX_ITEM_EXTRA:
					inboxItem.setExtra(parseExtraData(reader));
					break;
				default:
					// skipValue consumes the whole value, including nested objects or arrays, so
					// the reader stays aligned on the next key.
					reader.skipValue();
			}
		}
		reader.endObject();

		return inboxItem;
	}

	/**
	 * Reads a flat JSON object into a map of Long, Double or String values. Numbers are tried as
	 * long first and then as double: 7 is stored as Long 7, while 1.5 fails nextLong and is stored
	 * as Double 1.5. Any other token goes through nextString, which throws on booleans, null,
	 * objects and arrays.
	 */
	private Map<String, Serializable> parseExtraData(JsonReader reader) throws IOException {

		final Map<String, Serializable> extraData = new HashMap<>();

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			Serializable value = null;

			if (reader.peek() == JsonToken.NUMBER) {
				try {
					value = reader.nextLong();
				} catch (NumberFormatException e) {
					Log.e("SPNS", "Got numeric value as extra data, but cannot convert to long value.");
				}

				if (value == null) {
					try {
						value = reader.nextDouble();
					} catch (NumberFormatException e) {
						Log.e("SPNS", "Got numeric value as extra data, but cannot convert to double value.");
					}
				}
			} else {
				value = reader.nextString();
			}

			// A number that fits neither long nor double leaves value null and is left out of the
			// map.
			if (value != null) {
				extraData.put(name, value);
			}
		}
		reader.endObject();

		return extraData;
	}

}
