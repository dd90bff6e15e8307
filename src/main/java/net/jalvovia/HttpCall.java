/*
 * Declares the operations of a single HTTP exchange in terms of OkHttp requests and responses and
 * Okio sinks, sources and timeouts.
 */
package net.jalvovia;

import okhttp3.Request;
import okhttp3.Response;

import okio.Sink;
import okio.Source;

import okio.Timeout;

public interface HttpCall {
    void start();

    void enqueue(Request request);

    Response.Builder prepareBody(boolean hasBody);

    void cancel();

    Timeout timeout();

    Sink openSink(Request request, long timeoutMs);

    Source newSource(Response response);

    void finish();

    long contentLength(Response response);
}
