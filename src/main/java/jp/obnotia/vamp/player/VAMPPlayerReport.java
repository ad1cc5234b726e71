package jp.obnotia.vamp.player;

/**
 * One error that the player met, with the class and line that raised it. The last one is kept
 * for all players, and VAMPPlayerResultHelper puts it into every result as "lasterror".
 */
public final class VAMPPlayerReport {

    /**
     * volatile, as it may be set and read on different threads; each new report replaces the last
     * one.
     */
    private static volatile VAMPPlayerReport lastError;

    private final String className;
    private final int line;
    private final String message;
    private final VAMPPlayerError errorCode;

    /**
     * @param throwable made where the error was met; its first stack frame names the place
     */
    public VAMPPlayerReport(Throwable throwable, VAMPPlayerError errorCode, String message) {
        StackTraceElement[] trace = throwable.getStackTrace();
        // With no stack frames, the class name is empty and the line -1.
        this.className = trace.length > 0 ? trace[0].getClassName() : "";
        // A frame without line information gives a negative number.
        this.line = trace.length > 0 ? trace[0].getLineNumber() : -1;
        this.message = message;
        this.errorCode = errorCode;
    }

    public static void setLastError(VAMPPlayerReport report) {
        lastError = report;
    }

    public static VAMPPlayerReport getLastError() {
        return lastError;
    }

    public String getClassName() {
        return className;
    }

    public int getLine() {
        return line;
    }

    public String getMessage() {
        return message;
    }

    public VAMPPlayerError getErrorCode() {
        return errorCode;
    }
}
