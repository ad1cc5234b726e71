package jp.obnotia.vamp.vast;

/**
 * Why a VAST load or a tracking request failed; the code tells which call and case (see the
 * callers' comments).
 */
public final class VastError {

    public enum ErrorType {
        NETWORK_ERROR,
        XML_PARSE_ERROR
    }

    private final ErrorType type;
    private final String message;
    /**
     * The code's meaning depends on the call that built the error; this class does not check it.
     */
    private final int code;

    public VastError(ErrorType type, String message, int code) {
        this.type = type;
        this.message = message;
        this.code = code;
    }

    public ErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Reads, for example, "NETWORK_ERROR code:3 timed out".
        return type + " code:" + code + " " + message;
    }
}
