package net.torvaria.emp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to persist JSONObjects as files.
 */
public class JsonPersister {

    private final String fileName;

    /**
     * Create a new instance
     *
     * @param fileName the fully qualified file name to be used for reading
     * and writing to file.
     */
    public JsonPersister(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Writes the passed-in data to fileName
     *
     * @param jsonObject The jsonObject to serialize for later reading.
     * @throws java.io.IOException if an exception occurs during writing to file
     */
    public void persist(JSONObject jsonObject) throws IOException {
        // FileWriter replaces any existing content at fileName.
        FileWriter file = new FileWriter(this.fileName);

        try {
            // If we've been passed a null jsonObject, write out an empty file.
            if (jsonObject != null) {
                file.write(jsonObject.toString());
            }
        } finally {
            file.close();
        }
    }


    /**
     * Read data from fileName
     *
     * @return The deserialized JSONObject
     * @throws java.io.IOException if Exception occurs during file read (such as file not found and
     * io Exceptions).
     * @throws JSONException if JSONObject not able to be constructed.
     */
    public JSONObject retrieve () throws IOException, JSONException {
        FileInputStream inputStream = new FileInputStream(this.fileName);
        byte[] buffer;
        try {
            // The size is read from the channel; the int cast limits the file to 2 GiB.
            int size = (int) inputStream.getChannel().size();

            buffer = new byte[size];
            inputStream.read(buffer, 0, size);
        } finally {
            inputStream.close();
        }

        // Bytes are decoded as UTF-8.
        String jsonString = new String(buffer, "UTF-8");

        // An empty file, as written for a null object, throws JSONException here.
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject;
    }

    /**
     * Get timestamp of last write operation to the fileName
     *
     * @return Timestamp (millis since epoch)
     */
    public long getTimestamp() {
        // Returns 0 if the file does not exist or cannot be read.
        return new File(this.fileName).lastModified();
    }
}
