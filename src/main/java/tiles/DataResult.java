package tiles;

import rs.lib.mp.RsError;

/** The outcome of loading some data: the data, or the error that stopped it. */
public class DataResult<T> {
    private T data;
    private RsError error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public RsError getError() {
        return error;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    /**
     * Success means no error was set, even when the data is null.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
