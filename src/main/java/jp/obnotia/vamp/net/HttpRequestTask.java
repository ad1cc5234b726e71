/*
 * Runs one HTTP request on an AsyncTask worker thread and passes the outcome to a Callback on the
 * UI thread. doInBackground calls performRequest, which opens the connection, adds headers, writes
 * any POST body and reads the status and body into an HttpResponse. Failures go through
 * reportError into the error field. onPostExecute then reads the Boolean result and the response
 * and error fields to choose onSuccess or onError, while onCancelled only forwards cancellation.
 * setHeaders must be called before execute, because the worker reads the headers field.
 */
package jp.obnotia.vamp.net;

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

import jp.obnotia.vamp.log.Logger;

public final class HttpRequestTask extends AsyncTask {

    // Fields
    private URL url = null;
    /**
     * Null means no extra request properties are added; only setHeaders assigns it.
     */
    private Map<String, String> headers;
    private Callback listener = null;
    /**
     * The constructor always overwrites this default; a value other than "POST" or "GET" leaves
     * the connection's own default method.
     */
    private String method = "GET";
    /**
     * Created only after connect returns, so it stays null if the request fails before that point.
     */
    private HttpResponse response;
    /**
     * Holds the last reported exception; each reportError call replaces the one before, so a later
     * close failure overwrites an earlier cause.
     */
    private Exception error;

    // Constructors
    public HttpRequestTask(URL url, String method, Callback listener) {
        this.url = url;
        this.listener = listener;
        this.method = method;
    }

    // Methods
    private Boolean performRequest(Object... params) {

        // Setup a HttpUrlConnection.
        boolean isSucceeded = false;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection)this.url.openConnection();
            httpUrlConnection.setUseCaches(false);
            // Both limits are 5000 ms; exceeding either raises SocketTimeoutException, which is
            // caught below.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(5000);

            if (this.headers != null) {
                for(String key : this.headers.keySet()){
                    httpUrlConnection.addRequestProperty(key, headers.get(key));
                }
            }

            // Request with POST; the body is the first parameter given to execute, else empty.
            String body = params.length > 0 ? String.valueOf(params[0]) : "";
            // The comparison is case-sensitive, so "post" matches neither branch.
            if (this.method.equals("POST")) {

                try {
                    httpUrlConnection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    reportError(new Exception("Failed to set the request method to HttpUrlConnection."));
                }

                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                BufferedOutputStream outputStream = null;
                try {
                    outputStream = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                    // getBytes() encodes the body with the platform default charset.
                    outputStream.write(body.getBytes());
                    outputStream.flush();
                } catch (Exception exception) {
                    reportError(new Exception("Failed to set the request body to HttpUrlConnection."));
                    // Returning here still runs the outer finally, so the connection is
                    // disconnected on this path too.
                    return false;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException exception) {
                            reportError(new Exception("Failed to close HttpUrlConnection."));
                        }
                    }
                }

            // Request with GET.
            } else if (this.method.equals("GET")) {
                httpUrlConnection.setRequestMethod("GET");
            }

            // Connect.
            httpUrlConnection.connect();

            // Create the response.
            this.response = new HttpResponse();

            // Parse an HTTP response header, and get an HTTP status code.
            int responseCode = httpUrlConnection.getResponseCode();
            String responseMessage = httpUrlConnection.getResponseMessage();
            this.response.setStatusCode(responseCode);
            this.response.setStatusMessage(responseMessage);

            // Succeeded.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                httpUrlConnection.getHeaderFields();
                httpUrlConnection.getContent();
                inputStream = httpUrlConnection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);

                // Receive the response bytes.
                this.response.setBody(readStream(bufferedInputStream));
                isSucceeded = true;

            // Failed.
            } else {
                // An error status may come with no body, and then with no error stream.
                inputStream = httpUrlConnection.getErrorStream();
                if (inputStream != null) {
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    this.response.setBody(readStream(bufferedInputStream));
                }
                reportError(new Exception("Failed response code:" + responseCode));
            }

        } catch (SocketTimeoutException exception) {
            reportError(new Exception("Socket timeout occurred."));

        } catch (InterruptedIOException exception) {
            // SocketTimeoutException is a subclass of this exception, which is why it is caught
            // first. When the task was cancelled, no error is recorded, since the callback then
            // goes to onCancelled instead of onPostExecute.
            if (!isCancelled()) {
                reportError(new Exception("Network Error."));
            }
        } catch (IOException exception) {
            // This catch comes after the InterruptedIOException catch so that the more specific
            // cases above get their own messages.
            reportError(new Exception("Failed to initialize HttpUrlConnection."));

        } catch (Exception exception) {
            reportError(exception);

        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException exception) {
                    reportError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    reportError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            // Runs on every path, including the early return after a failed body write.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return isSucceeded;
    }

    /**
     * Reads 1024 characters at a time until read returns -1. A 2500-character body arrives in
     * chunks of 1024, 1024 and 452. An empty stream yields "". Characters are decoded with the
     * platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        StringBuilder sb = new StringBuilder();
        char[] chars = new char[1024];
        while (true) {
            int size = inputStreamReader.read(chars);
            if (size < 0) {
                break;
            }
            sb.append(chars, 0, size);
        }
        return sb.toString();
    }

    /**
     * Logs the message and keeps the exception for onPostExecute, which passes it to onError.
     */
    private void reportError(Exception exception) {
        Logger.log(exception.getMessage());
        this.error = exception;
    }

        // Setters
    public final void setHeaders(Map headers) {
        this.headers = headers;
    }

        // Runs on the worker thread.
    @Override
    protected final Object doInBackground(Object... params) {
        // The params are passed on unchanged, and the first one becomes the POST body.
        return performRequest(params);
    }

        // Cancel.
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
        // listener receives only one of its three callbacks.
        if (this.listener != null) {
            this.listener.onCancelled();
            return;
        }
    }

        // Runs on the UI thread after doInBackground().
    @Override
    protected final void onPostExecute(Object result) {
        // performRequest always returns a Boolean, so this cast and the unboxing below hold.
        Boolean success = (Boolean) result;
        if (this.listener != null) {
            if (success) {
                this.listener.onSuccess(this.response);
                return;
            }
            this.listener.onError(this.error);
        }
    }

    /**
     * Each method is invoked on the UI thread from onCancelled or onPostExecute.
     */
    public interface Callback {
        void onCancelled();
        void onError(Exception error);
        void onSuccess(HttpResponse response);
    }
}
