/*
 * Both public POST methods turn the parameters into bytes and pass them to post, which opens the
 * connection through open, writes the body, reads the reply through answer and maps each exception
 * to a BaseException type. The connection is disconnected in the finally block on every path,
 * success or failure. open and answer are public, so other code can reuse the same timeouts and
 * status check.
 */
package com.cyberia.guard.net;

import android.content.Context;

import com.cyberia.guard.base.BaseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

/** POSTs a request and returns the response body; failures come back as BaseException. */
public class CustomHttpClient {
    private static final String CHARSET = "UTF-8";
    /**
     * Timeouts in milliseconds: 10 seconds to connect and 20 seconds between reads.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * 以表单(application/x-www-form-urlencoded)方式提交参数
     */
    public static String PostFromWebByHttpClient(Context context, String url, Map<String, Object> params)
            throws BaseException {
        try {
            StringBuilder body = new StringBuilder();
            // Keys and values are URL-encoded in the map's iteration order: {"q": "a b", "n": 2}
            // gives "q=a+b&n=2"; a null value becomes the text "null".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The separator goes only between pairs, so an empty map sends an empty body.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            }
            return post(url, "application/x-www-form-urlencoded; charset=" + CHARSET, body.toString().getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw BaseException.encoding(e);
        }
    }

    /**
     * 以JSON对象方式提交参数
     */
    public static String PostJSON(Context context, String url, Map<String, Object> params) throws BaseException {
        try {
            // The map becomes one JSON object, for example {"n":2}, sent as UTF-8 bytes.
            byte[] body = new JSONObject(params).toString().getBytes(CHARSET);
            return post(url, "application/json; charset=" + CHARSET, body);
        } catch (UnsupportedEncodingException e) {
            throw BaseException.encoding(e);
        }
    }

    private static String post(String url, String contentType, byte[] body) throws BaseException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, contentType);
            // Declares the exact byte count as Content-Length and streams the body without
            // buffering it; it has to be set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return answer(conn);
        } catch (UnsupportedEncodingException e) {
            throw BaseException.encoding(e);
        } catch (ProtocolException e) {
            throw BaseException.clientprotocol(e);
        } catch (UnknownHostException | SocketException e) {
            throw BaseException.network(e);
        } catch (IOException e) {
            throw BaseException.io(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A POST connection with the timeouts and the given content type. */
    public static HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /** The body of a 200 answer; any other status is a BaseException of the HTTP type. */
    public static String answer(HttpURLConnection conn) throws IOException, BaseException {
        int status = conn.getResponseCode();
        // Any status other than 200 fails before the body is read, so 201 or 204 replies also
        // raise BaseException.http.
        if (status != HttpURLConnection.HTTP_OK) {
            throw BaseException.http(status);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            result.write(buffer, 0, len);
        }
        in.close();
        // Decodes the bytes as UTF-8 whatever charset the server declares.
        return result.toString(CHARSET);
    }
}
