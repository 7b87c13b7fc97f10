/*
 * Posts one file plus text fields as a multipart/form-data request on a new thread and reports
 * progress through the singleton's single listener. UploadFile starts the thread, and upload
 * writes one text part per params entry, then the file part under the field name headImg, then the
 * closing boundary. Around the byte copy the listener gets onUploadBegin with the file size,
 * onUploadIng with the running total, and finally onUploadDone or onUploadError. Every callback
 * runs on the worker thread, and the listener must be set before UploadFile because it is called
 * without a null check.
 */
package com.cyberia.guard.utils;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.net.CustomHttpClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;

/** Uploads a file with form fields as multipart/form-data on its own thread. */
public class HttpPostUtil {
    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final String FILE_FIELD = "headImg";
    /**
     * A single shared instance, so a later setUploadProcessListener replaces the listener for any
     * upload still running.
     */
    private static final HttpPostUtil instance = new HttpPostUtil();

    private OnUploadProcessListener onUploadProcessListener;

    public static HttpPostUtil getInstance() {
        return instance;
    }

    public void setUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void UploadFile(final File file, final String requestURL, final Map<String, String> params) {
        new Thread() {
            @Override
            public void run() {
                try {
                    onUploadProcessListener.onUploadDone(upload(file, requestURL, params));
                } catch (BaseException e) {
                    onUploadProcessListener.onUploadError(e);
                }
            }
        }.start();
    }

    private String upload(File file, String requestURL, Map<String, String> params) throws BaseException {
        // A random UUID serves as the boundary so that it is unlikely to occur inside the field
        // values or the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = CustomHttpClient.open(requestURL, "multipart/form-data; boundary=" + boundary);
            conn.setUseCaches(false);
            // Chunk length 0 selects the default chunk size, so the body is streamed instead of
            // being buffered whole to compute Content-Length.
            conn.setChunkedStreamingMode(0);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For entry tel=138 and boundary b this writes "--b", the disposition line with
                // name="tel", the text/plain line, a blank line, then "138", each ending in CRLF.
                String part = PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END
                        + entry.getValue() + LINE_END;
                out.write(part.getBytes(CHARSET));
            }
            String fileHead = PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\""
                    + LINE_END + "Content-Type: image/jpeg" + LINE_END + LINE_END;
            out.write(fileHead.getBytes(CHARSET));

            onUploadProcessListener.onUploadBegin((int) file.length());
            InputStream fileIn = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int sent = 0;
            int len;
            while ((len = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                // Reports the cumulative bytes sent. A 10000-byte file gives 4096, 8192 and then
                // 10000.
                onUploadProcessListener.onUploadIng(sent);
            }
            fileIn.close();
            // The closing delimiter is CRLF, then "--", the boundary, "--" and CRLF, which ends
            // the last part and the whole body.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            out.close();

            return CustomHttpClient.answer(conn);
        } catch (UnknownHostException | SocketException e) {
            throw BaseException.network(e);
        } catch (IOException e) {
            throw BaseException.io(e);
        } finally {
            // The connection is released on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上传进度回调
     */
    public interface OnUploadProcessListener {
        void onUploadBegin(int fileSize);

        void onUploadIng(int uploadSize);

        void onUploadDone(String result);

        void onUploadError(BaseException exception);
    }
}
