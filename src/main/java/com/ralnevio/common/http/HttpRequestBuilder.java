package com.ralnevio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request over {@link HttpURLConnection}. The connection is opened when the builder is
 * made, so headers set on it (e.g. by a network interceptor) take effect until the body is sent or
 * the reply is read. I/O failures are thrown as the unchecked {@link HttpRequestException}.
 */
public class HttpRequestBuilder {
    private final URL url;
    private final String method;
    private final HttpURLConnection connection;
    private byte[] body;

    private HttpRequestBuilder(String url, String method) {
        try {
            this.url = new URL(url);
            this.method = method;
            this.connection = (HttpURLConnection) this.url.openConnection();
            this.connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static HttpRequestBuilder get(String url) {
        return new HttpRequestBuilder(url, "GET");
    }

    public static HttpRequestBuilder post(String url) {
        return new HttpRequestBuilder(url, "POST");
    }

    public static HttpRequestBuilder put(String url) {
        return new HttpRequestBuilder(url, "PUT");
    }

    public static HttpRequestBuilder delete(String url) {
        return new HttpRequestBuilder(url, "DELETE");
    }

    public URL url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * Sets each entry as a request header, replacing a header of the same name.
     */
    public HttpRequestBuilder headers(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return this;
    }

    /**
     * Sends the request body; a null body is sent as an empty one.
     */
    public HttpRequestBuilder send(byte[] data) {
        byte[] payload = data != null ? data : new byte[0];
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(payload.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    /**
     * @return the status code of the reply
     */
    public int code() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Reads the reply body: the error body for a status of 400 or more, empty when there is none.
     * The body is read once and kept.
     */
    public byte[] bytes() {
        if (body != null) {
            return body;
        }
        try {
            InputStream in = code() >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            body = out.toByteArray();
            return body;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Reads the reply body of the given request as UTF-8 text.
     */
    public String response(HttpRequestBuilder request) {
        return new String(request.bytes(), StandardCharsets.UTF_8);
    }

    /**
     * Releases the connection.
     */
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * An I/O failure of a request, thrown unchecked.
     */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }
}
