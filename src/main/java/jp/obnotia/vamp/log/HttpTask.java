/*
 * Runs one HTTP request as an AsyncTask. request does the work on a background thread and leaves
 * the response code, body and error in fields. onPostExecute reads those fields on the task's
 * result thread and calls either onSuccess or onError. For a POST, the first argument passed to
 * execute is sent as the body. Connect and read timeouts are five seconds each.
 */
package jp.obnotia.vamp.log;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public final class HttpTask extends AsyncTask<String, Void, Boolean> {

    private String url = "";
    private Callback listener = null;

    /**
     * Stays -1 when the request fails before any status arrives. That -1 is what onError then
     * receives.
     */
    private int responseCode = -1;
    private String responseBody;

    private String method = "GET";
    private Exception error;

    private Map<String, String> headers;

    public HttpTask(String url, String method, Callback listener, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.listener = listener;
        this.headers = headers;
    }

    public HttpTask(String url, Callback listener) {
        this(url, "GET", listener, null);
    }

    public HttpTask(String url, Callback listener, Map<String, String> headers) {
        this(url, "GET", listener, headers);
    }

    /**
     * params are the arguments given to execute. Only a POST uses them.
     */
    private Boolean request(String... params) {
        HttpURLConnection connection = null;
        InputStream is = null;
        boolean success = false;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            applyHeaders(connection);

            // The comparison is case-sensitive. Any other value never sets a method on the
            // connection, so the library default, GET, is used.
            if (method.equals("POST")) {
                String body = params.length > 0 ? params[0] : "";

                try {
                    connection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    // Only the error is recorded here. The body write below still goes ahead.
                    error = new Exception("Failed to set the request method to HttpUrlConnection.");
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);

                BufferedOutputStream os = null;
                try {
                    os = new BufferedOutputStream(connection.getOutputStream());
                    // getBytes() uses the platform default charset.
                    os.write(body.getBytes());
                    os.flush();
                } catch (Exception e) {
                    error = new Exception("Failed to set the request body to HttpUrlConnection.");
                    // Returning here still runs the inner close and the outer finally, so the
                    // connection is disconnected.
                    return false;
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        error = new Exception("Failed to close HttpUrlConnection.");
                    }
                }
            }

            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            connection.connect();
            responseCode = connection.getResponseCode();

            Logger.d("HTTP response code:" + responseCode);

            // Only 200 and 304 count as success. For example, a 201 or 204 takes the error path
            // with its body kept.
            if (responseCode != HttpURLConnection.HTTP_OK &&
                    responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                // The error body is kept, but the request counts as failed
                is = new BufferedInputStream(connection.getErrorStream());
                responseBody = readStream(is);
                error = new Exception("Failed to HttpUrlConnection.");
            } else {
                is = new BufferedInputStream(connection.getInputStream());
                responseBody = readStream(is);
                success = true;
            }

        } catch (IOException e) {
            // Only the generic error below reaches the callback.
            error = new Exception("Failed to HttpUrlConnection.");
        } catch (Exception e) {
            // Other exceptions are passed to the callback unchanged. A malformed URL does not land
            // here, because MalformedURLException is an IOException and gets the generic message
            // above.
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A close failure replaces error but leaves success as already computed. A
                    // successful request therefore still reaches onSuccess.
                    error = new Exception("Failed to close HttpUrlConnection.");
                }
            }
        }

        return success;
    }

    /**
     * Reads characters in 1024-char chunks until read returns -1 and joins them, using the default
     * charset. The caller closes the stream.
     */
    private static String readStream(InputStream is) throws IOException {
        InputStreamReader reader = new InputStreamReader(is);
        StringBuilder buf = new StringBuilder();
        char[] b = new char[1024];
        int len;

        while ((len = reader.read(b)) >= 0) {
            buf.append(b, 0, len);
        }
        return buf.toString();
    }

    /**
     * addRequestProperty adds to any existing value instead of replacing it. A null map sends no
     * extra headers.
     */
    private void applyHeaders(HttpURLConnection connection) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
        }
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        return request(params);
    }

    /**
     * Once the task is cancelled, AsyncTask skips onPostExecute. The listener then gets only
     * onCancelled.
     */
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // request always returns a non-null Boolean, so unboxing here cannot fail.
        if (result) {
            if (listener != null) {
                listener.onSuccess(responseCode, responseBody);
            } else {
                Logger.d("HttpURLConnectionTask onSuccess");
            }
        } else {
            if (listener != null) {
                listener.onError(error, responseCode, responseBody);
            } else {
                Logger.d("HttpURLConnectionTask onFailed");
            }
        }
    }

    public interface Callback {
        void onSuccess(int responseCode, String body);
        void onError(Exception e, int responseCode, String body);
        void onCancelled();
    }
}
