package rs.lib.mp.net;

import rs.lib.mp.RsError;

/** A request answered with an HTTP status other than success: code is the status. */
public class HttpError extends RsError {
    public final int code;

    /**
     * The error id is always "httpError", and the status goes in code, e.g. 404.
     */
    public HttpError(int code, String message, String details) {
        super("httpError", message, details);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
