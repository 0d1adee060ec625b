/*
 * Performs blocking JSON HTTP requests over HttpURLConnection, with only GET exposed.
 * executeRequest opens and configures the connection and sends the body when output is enabled. It
 * then reads the status and the response body and logs both. It returns the body for status 200
 * and otherwise throws EMPInvocationError carrying the status.
 */
package net.torvaria.emp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.Exceptions.EMPInvocationError;
import net.torvaria.emp.util.Logging;

import org.json.JSONObject;

public class SimpleRestClient {

    public static String get(String url, JSONObject data) throws Exception {
        // A null payload becomes the text of an empty JSON object.
        String strData = data != null ? data.toString() : "{}";
        return executeRequest(url, "GET", strData);
    }

    private static String executeRequest(String url, String method, String data)
            throws IOException, EMPInvocationError {
        HttpURLConnection connection = getHttpConnection(url, method);
        executeRequest(connection, data);
        // Read before the body so that getResponse knows whether to use the error stream.
        int responseCode = connection.getResponseCode();
        Logging.d(String.format("%s -> %d  data: %s", url, responseCode, data));
        String response = getResponse(connection, responseCode);
        Logging.d(String.format("%s -> %s", url, response));
        // By this point the body has already been read and logged and the connection closed; only
        // then is a non-200 status turned into an exception.
        if (responseCode != 200) {
            throw new EMPInvocationError(responseCode, ResponseCode.UNKNOWN_ERROR);
        }
        return response;
    }

    private static HttpURLConnection getHttpConnection(String address, String method)
            throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Use URL connection for sending the data
        connection.setRequestMethod(method);
        // GET and DELETE send no body, so for the public get method the data string is only logged
        // and never written.
        connection.setDoOutput(!method.equalsIgnoreCase("delete") && !method.equalsIgnoreCase("get"));
        connection.setDoInput(true);
        // 20 seconds, i.e. 20000 ms, used for both connecting and each read.
        int timeout = (int) TimeUnit.SECONDS.toMillis(20);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.connect();
        return connection;
    }

    private static void executeRequest(HttpURLConnection connection, String data) throws IOException {
        if (connection.getDoOutput()) {
            OutputStream wr = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            writer.write(data);
            writer.close();
            wr.close();
        } else {
            // With output disabled, asking for the response message makes the connection send the
            // request and read the status line.
            connection.getResponseMessage();
        }
    }

    private static String getResponse(HttpURLConnection connection, int ResponseCode) throws IOException {
        InputStream is;
        // Any status other than 200 reads from the error stream.
        if (ResponseCode != HttpURLConnection.HTTP_OK) {
            is = connection.getErrorStream();
        } else {
            is = connection.getInputStream();
        }
        // The error stream is null when the server sent no error body
        if (is == null) {
            connection.disconnect();
            return "";
        }
        String result = readString(is);
        is.close();
        connection.disconnect();
        return result;
    }

    private static String readString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine strips line terminators and they are not added back, so a multi-line body comes
        // back joined into one line.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
