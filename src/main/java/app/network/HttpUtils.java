/*
 * Opens HttpURLConnections with fixed time-outs, sends URL-encoded forms by POST and fetches
 * bodies by GET. checkStatus turns any status other than 200 into an IOException. readAll drains
 * and closes a stream; post uses it on the reply, and callers of downloadStream use it or close
 * the stream themselves.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP access to the app's server. Every failure (no connection, time-out, a status other than
 * 200) is thrown as an IOException.
 */
public class HttpUtils {
    public static String baseUrl = "http://www.server.example/api/test/v2.6/";

    /**
     * Time-outs are in milliseconds: 10 s to connect and, on the next line, 15 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Form POST in UTF-8; returns the reply body as text. A null value is sent as an empty one.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, so {a=1, b=null} encodes as a=1&b=.
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The form is encoded before connecting so that the exact byte length is known for the
        // fixed-length mode below.
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without buffering it; this must
            // be set before getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            checkStatus(connection, url);
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs after the reply has been read in full, or after any failure.
            connection.disconnect();
        }
    }

    /**
     * GET; returns the body stream, which the caller reads and closes. fileName only names the
     * file in an error message.
     */
    public static InputStream downloadStream(String url, String fileName) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            checkStatus(connection, url + " (" + fileName + ")");
        } catch (IOException e) {
            // The connection is closed only on failure; on success it stays open for the returned
            // stream.
            connection.disconnect();
            throw e;
        }
        return connection.getInputStream();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection, String what) throws IOException {
        // For a GET, this call sends the request. Example: a 404 becomes "HTTP 404: <url>
        // (<name>)".
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + code + ": " + what);
    }

    // 读完并关闭输入流
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
