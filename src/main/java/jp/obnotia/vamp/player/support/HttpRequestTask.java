/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome to a listener on
 * the main thread. doInBackground hands off to performRequest. That method opens the connection,
 * writes a POST body if needed, and on status 200 or 304 stores the body and headers in fields.
 * Every failure goes through reportError, which logs it and records it. onPostExecute later reads
 * those fields and calls onSuccess when the result is true, or onError with the recorded exception
 * otherwise.
 */
package jp.obnotia.vamp.player.support;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import jp.obnotia.vamp.AdUtils;

public final class HttpRequestTask extends AsyncTask<String, Void, Boolean> {
    // コールバック用のinterface
    public interface ResultListener {
        /**
         * Called from onPostExecute only when the status was 200 or 304 and both the headers (from
         * getHeaderFields) and the body were read.
         */
        public void onSuccess(Map headers, String body);
        public void onError(Exception error);
    }

    // 取得エラーの場合に、エラーを記録する
    private Exception error;

    // 取得したResponseのBodyを格納する
    private String responseBody;

    // 取得したResponseのHeadersを格納する
    private Map responseHeaders;

    // リクエスト終了時に呼び出すListener
    private ResultListener listener = null;

    // リクエストメソッド (GET/POST)
    private String method = "GET";

    // リクエストの接続先URL
    private URL url;


    /**
     * The public constructor always uses GET. The POST branch is reached only through the private
     * three-argument constructor.
     */
    public HttpRequestTask(URL url, ResultListener cb) {
        this(url, cb, "GET");
    }

    private HttpRequestTask(URL url, ResultListener cb, String method) {
        this.url = url;
        this.listener = cb;
        this.method = method;
    }

    private Boolean performRequest(String... params) {
        HttpURLConnection connection = null;
        BufferedOutputStream bos = null;
        Boolean success = false;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(5 * 1000);
            // Both timeouts are 5 * 1000 = 5000 ms. Going past either one surfaces as
            // SocketTimeoutException, which is caught below.
            connection.setReadTimeout(5 * 1000);
            if (this.method.equals("POST")) {
                // The body is the first argument passed to execute. With no arguments, an empty
                // body is sent.
                String body = params.length > 0 ? params[0] : "";
                try {
                    connection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    reportError(new Exception("Failed to set the request method to HttpUrlConnection."));
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // ボディの書き込みやクローズに失敗してもエラーを記録して接続を続ける
                try {
                    bos = new BufferedOutputStream(connection.getOutputStream());
                    // getBytes() without a charset encodes the body with the platform default
                    // charset.
                    bos.write(body.getBytes());
                    bos.flush();
                } catch (final Exception e) {
                    reportError(new Exception("Failed to set the request body to HttpUrlConnection."));
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            reportError(new Exception("Failed to close HttpUrlConnection."));
                        }
                    }
                }
            } else if (this.method.equals("GET")) {
                connection.setRequestMethod("GET");
            }

            connection.connect();

            // getResponseCode blocks until the status line arrives or the read timeout expires.
            int status = connection.getResponseCode();
            // 反応が200と304以外はエラーとする
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NOT_MODIFIED) {
                reportError(new Exception("Failed response code:" + status));
            } else {
                responseBody = readStream(new BufferedInputStream(connection.getInputStream()));
                responseHeaders = connection.getHeaderFields();
                if (responseHeaders != null && responseBody != null) {
                    success = true;
                } else {
                    reportError(new Exception("Response is nothing."));
                }
            }
        } catch (final SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of InterruptedIOException, so it must be caught
            // first to keep its own message.
            reportError(new Exception("Socket timeout occurred."));
            return false;
        } catch (final InterruptedIOException e) {
            // An interrupted read after the task has been cancelled is expected, so no error is
            // recorded in that case.
            if (!isCancelled()) {
                reportError(new Exception("Network Error."));
            }
            return false;
        } catch (final IOException e) {
            reportError(new Exception("Failed to initialize HttpUrlConnection."));
            return false;
        } catch (final Exception e) {
            // Any other exception, such as a runtime one, is recorded unchanged with its own
            // message.
            reportError(e);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns in the catch blocks, so the
                // connection is always released.
                connection.disconnect();
            }
        }
        return success;
    }

    /**
     * Decodes the stream with the platform default charset, 1024 chars at a time, until read
     * returns -1. An empty stream gives "".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder builder = new StringBuilder();

        char buffer[] = new char[1024];

        int readSize;
        while ((readSize = reader.read(buffer)) >= 0) {
            builder.append(buffer, 0, readSize);
        }

        return builder.toString();
    }

    /**
     * Each call overwrites error, so onError receives only the most recent failure.
     */
    private void reportError(Exception e) {
        AdUtils.log(e.getMessage());
        error = e;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return performRequest(params);
    }

    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so the listener
        // hears nothing about a cancelled request.
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a listener the stored results are simply dropped.
        if (this.listener == null) {
            return;
        }

        if (success) {
            listener.onSuccess(responseHeaders, responseBody);
        } else {
            listener.onError(error);
        }
    }
}
