/*
 * Downloads the zip archive at an inbox item's zip URL and unpacks it into a directory named by
 * the item's request ID under the app's files directory. call opens a GET connection, requires
 * HTTP 200, then streams each archive entry to disk. An IOException while unpacking deletes that
 * directory before being rethrown, and IOExceptions are reported as SPNSCommunicationException.
 * Entries whose canonical path lies outside the target directory are skipped. The connection is
 * disconnected once a connection was set up, whatever the outcome.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Class for the inbox message file download API call background task.
 *
 */

public class SPNSInboxMessageFileDownloadApiCall extends SPNSBackgroundTask<Void> {

    private SPNSInboxItem inboxItem;

    /**
     * Called by the background task dispatcher to initialize the object.
     *
     * @param context The application context.
     * @param preferences The SPNS preferences.
     * @throws SPNSConfigurationException When the background task cannot be initialized.
     */
    SPNSInboxMessageFileDownloadApiCall(Context context, SPNSPreferences preferences, SPNSInboxItem inboxItem) throws SPNSConfigurationException {
        super(context, preferences);
        this.inboxItem = inboxItem;
    }

    @Override
    public Void call() throws SPNSException {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Performing the %s API call", getName()));
        }

        HttpURLConnection connection;
        URL connectionUrl = inboxItem.getZipUrl();

        // A missing zip URL fails before any connection is opened.
        if (connectionUrl != null) {
            try {
                connection = setupConnection(connectionUrl);
            } catch (IOException e) {
                throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", e);
            }
        } else {
            throw new SPNSCommunicationException("URL not available for ZIP file.");
        }

        try {
            validateResponseCode(connection);

            try {
                unpackZip(connection);
            } catch (IOException e) {
                // Partial content must not be left where it would be treated as available.
                deleteRecursively(new File(getContext().getFilesDir(), String.valueOf(inboxItem.getRequestId())));
                // Rethrown so the outer catch wraps it in SPNSCommunicationException.
                throw e;
            }

        } catch (IOException e) {
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        } finally {
            // Runs on every exit from the try block, including a rejected response code.
            connection.disconnect();
        }

        return null; // successful API call
    }

    private HttpURLConnection setupConnection(URL connectionUrl) throws IOException {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Setting up HTTP connection for the SPNS API request at %s", connectionUrl));
        }

        HttpURLConnection connection;

        try {
            connection = (HttpURLConnection) connectionUrl.openConnection();
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to open connection for the SPNS API request", e);
            }
            throw e;
        }

        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        // Caches are turned off so every call fetches the archive from the server.
        connection.setUseCaches(false);

        return connection;
    }

    private void validateResponseCode(HttpURLConnection connection) throws IOException, SPNSCommunicationException {
        int responseCode = connection.getResponseCode();
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode));
        }

        // Only 200 is accepted; for example 204 or 304 is rejected.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new SPNSCommunicationException(
                    String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode));
        }
    }

    private void unpackZip(HttpURLConnection connection) throws IOException {
        // try-with-resources closes the zip stream, and with it the connection's input stream,
        // even when unpacking fails.
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(connection.getInputStream()))) {

            ZipEntry entry;
            String filePath;
            // Example: request ID 42 unpacks into files/42.
            String zipFilePath = String.valueOf(inboxItem.getRequestId());
            String path = getContext().getFilesDir() + File.separator + zipFilePath;

            // The target directory is created before any entry is read, so it exists even when the
            // archive holds no usable entries.
            createDirectory(path);

            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", String.format(Locale.ROOT, "Unpacking zip content to: %s", path));
            }

            // The trailing separator keeps a sibling such as files/420 from passing the prefix
            // check for files/42.
            String targetDirectory = new File(path).getCanonicalPath() + File.separator;

            while ((entry = zipStream.getNextEntry()) != null) {
                int size;
                byte[] buffer = new byte[4096];
                filePath = getContext().getFilesDir() + File.separator + zipFilePath + File.separator + entry.getName();

                // Skip entries that would end up outside the target directory
                if (!new File(filePath).getCanonicalPath().startsWith(targetDirectory)) {
                    continue;
                }

                // If zip entry is a directory than create the directory
                if (entry.isDirectory()) {
                    // File entries also create their parent directories, so a separate directory
                    // entry is not required for nested files.
                    createDirectory(filePath);
                    continue;
                }

                // File entries create their own parent directories.
                createDirectory(new File(filePath).getParent());

                // An existing file at the same path is overwritten.
                try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {

                    while ((size = zipStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                } finally {
                    // closeEntry runs even when writing fails, before the exception leaves the
                    // loop.
                    zipStream.closeEntry();
                }

                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", "File created with path: " + filePath);
                }
            }
        }
    }

    private void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children are deleted first because a directory that still has entries is not deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private void createDirectory(String directoryName) {
        File file = new File(directoryName);
        // An existing path is left as is; a failed mkdirs only skips the log line and raises no
        // error.
        if (file.exists()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Directory already exists with path: " + directoryName);
            }
        } else {
            boolean status = file.mkdirs();
            if(status && SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Directory created with path: " + directoryName);
            }
        }
    }

    @Override
    protected String getName() {
        return "Inbox message file downloader";
    }
}
