package rs.lib.mp.event;

/** Base event: a type name; subclasses carry the rest. */
public class Event {
    /**
     * Public and final: listeners read type directly, and it never changes after creation.
     */
    public final String type;

    public Event(String type) {
        this.type = type;
    }
}
