package jp.obnotia.vamp.net;

/**
 * One HTTP response as HttpRequestTask received it: status code, status message and body.
 */
public final class HttpResponse {

    /**
     * statusCode is 0 until set; message and body start empty and become null only if a setter is
     * given null.
     */
    private int statusCode;
    private String message = "";
    private String body = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sets what getMessage returns.
     */
    public void setStatusMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
