package app.services;

import core.Action;

/** Tells when the host is ready: its model is loaded. Activities wait on it before they build their content. */
public final class ReadyProvider {
    /**
     * The host holds the model; this class keeps no state and only forwards to it.
     */
    private final Host host;

    ReadyProvider(Host host) {
        this.host = host;
    }

    public boolean isReady() {
        return host.isReady();
    }

    /** Runs the action once the host is ready: at once when it already is. */
    public void whenReady(Action action) {
        host.loadModel(action);
    }
}
