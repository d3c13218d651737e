package com.evromex.library;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a multipart/form-data body over HttpURLConnection: form fields first, then file parts,
 * and finish() reads the reply. contentType and responseCode describe the reply once finish()
 * returns.
 */
public class HttpMultipart {
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 10240;
    /** The file part carries this field name, as the uploads of PerformUploadRecordingAsync do. */
    private static final String FILE_FIELD = "filename";

    private final String boundary = "----MydioBoundary" + System.currentTimeMillis();
    private final HttpURLConnection conn;
    private final OutputStream out;

    public String contentType;
    public int responseCode;

    /**
     * Opens the connection and its request stream; every part is written as it is added.
     */
    public HttpMultipart(String url) throws IOException {
        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        conn.setConnectTimeout(5000);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = conn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                + value + LINE_END);
    }

    public void addFilePart(String path) throws IOException {
        addFilePart(path, 0);
    }

    /**
     * Sends the file from byte offset on, so an interrupted upload can resume where it stopped.
     * The part keeps the file's own name.
     */
    public void addFilePart(String path, long offset) throws IOException {
        File file = new File(path);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END
                + "Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
        try (InputStream in = new FileInputStream(file)) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) break;
                skipped += n;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
        }
        write(LINE_END);
    }

    /**
     * Closes the body, sends it and returns the reply body. A status of 400 and above is read from
     * the error stream, as HttpRequest does.
     */
    public byte[] finish() throws IOException {
        try {
            write("--" + boundary + "--" + LINE_END);
            out.close();
            responseCode = conn.getResponseCode();
            InputStream raw = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            InputStream is = new BufferedInputStream(raw != null ? raw : new ByteArrayInputStream(new byte[0]));
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int c;
            while ((c = is.read(buffer)) != -1) {
                result.write(buffer, 0, c);
            }
            is.close();
            contentType = conn.getContentType();
            return result.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
