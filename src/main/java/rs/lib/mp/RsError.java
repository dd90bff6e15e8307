package rs.lib.mp;

/** An error a task finishes with: an id for the code, a message for the user and details for the log. */
public class RsError extends Exception {
    private final String id;
    private String details;

    public RsError(String id, String message, String details) {
        super(message);
        this.id = id;
        this.details = details;
    }

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String message) {
        this("error", message, null);
    }

    /**
     * details stays null here. The cause holds the context.
     */
    public RsError(Throwable cause, String message) {
        super(message, cause);
        // id is final, so every constructor must set it.
        id = "error";
    }

    public String getId() {
        return id;
    }

    /** The message for the user. */
    public String getUserMessage() {
        return getMessage();
    }

    /**
     * getDetailMessage and getDetails return the same field.
     */
    public String getDetailMessage() {
        return details;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * setDetail and setDetails both set the same field.
     */
    public void setDetail(String details) {
        this.details = details;
    }
}
