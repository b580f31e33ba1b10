/*
 * Sends one HTTP exchange over the codec held by the interceptor chain and returns the response.
 * Request headers go out first. Then, for methods that permit a body, the body is sent, unless an
 * "Expect: 100-continue" probe produced an early response instead. Then the request is finished
 * and response headers are read, with one extra read if an unrequested 100 arrives. The response
 * gets the request, the connection handshake and timestamps, then a body stream, and the stream
 * allocation is told to stop new streams whenever the connection should not be reused.
 */
package unnamed;

import java.net.ProtocolException;

/**
 * Writes the request to the server and reads its response.
 */
public final class CallServerInterceptor implements Interceptor {
    /**
     * When true and the server answers 101, the response gets an empty body instead of a stream
     * opened by the codec.
     */
    public final boolean forWebSocket;

    public CallServerInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    /**
     * Any throwable, including the checked ProtocolException raised below, leaves this method
     * unchanged through sneakyThrow rather than being wrapped.
     */
    @Override public Response intercept(Interceptor.Chain chain) {
        try {
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            HttpCodec httpCodec = realChain.httpCodec;
            StreamAllocation streamAllocation = realChain.streamAllocation;
            CallState call = realChain.realCall;
            Request request = realChain.request;

            // Taken before any header bytes are written, and stored as sentRequestAtMillis on both
            // the first builder and the one read after an unexpected 100.
            long sentRequestMillis = System.currentTimeMillis();
            realChain.eventListener.requestHeadersStart();
            httpCodec.writeRequestHeaders(request);
            realChain.eventListener.requestHeadersEnd();

            Response.Builder responseBuilder = null;
            if (DialogHolder.permitsRequestBody(request.method) && request.body != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if ("100-continue".equalsIgnoreCase(request.headers.get("Expect"))) {
                    // The headers must reach the server before waiting on its interim reply; a
                    // read issued with the headers still buffered would have nothing to answer.
                    httpCodec.flushRequest();
                    realChain.eventListener.responseHeadersStart();
                    // A null builder is taken below as the go-ahead to write the body; a non-null
                    // builder is the server's final answer, and the body is never sent.
                    responseBuilder = httpCodec.readResponseHeaders(true);
                }

                if (responseBuilder == null) {
                    // Write the request body if the "Expect: 100-continue" expectation was met.
                    realChain.eventListener.requestBodyStart();
                    // The byte count is handed to the codec so it can frame the body with a known
                    // length.
                    long contentLength = ((RequestBody)request.body).byteCount;
                    // CountingSink adds up the bytes passing through to the codec's sink; the
                    // tally is not read here.
                    CountingSink requestBodyOut = new CountingSink(httpCodec.createRequestBody(request, contentLength));
                    BufferedSink bufferedRequestBody = Okio.buffer(requestBodyOut);
                    RequestBody body = (RequestBody)request.body;
                    bufferedRequestBody.write(body.content, body.offset, body.byteCount);
                    // Closing pushes the buffered bytes into the codec sink, so the whole body is
                    // written before finishRequest runs.
                    bufferedRequestBody.close();
                    realChain.eventListener.requestBodyEnd();
                } else if (!call.isCanceled()) {
                    // The body was skipped, so no further streams are allowed on this allocation;
                    // a canceled call is left alone.
                    streamAllocation.noNewStreams();
                }
            }

            // Runs on every path, whether a body was written, skipped or never permitted.
            httpCodec.finishRequest();

            if (responseBuilder == null) {
                realChain.eventListener.responseHeadersStart();
                // Only reached when the 100-continue probe did not already yield a builder.
                responseBuilder = httpCodec.readResponseHeaders(false);
            }

            responseBuilder.request = request;
            // The handshake comes from the allocation's current connection, the one the headers
            // were written to.
            responseBuilder.handshake = streamAllocation.connection().handshake;
            responseBuilder.sentRequestAtMillis = sentRequestMillis;
            responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();

            Response response = responseBuilder.build();
            int code = response.code;
            // Handled once only: if the second read also returns 100, that response goes on with
            // code 100.
            if (code == 100) {
                // server sent a 100-continue even though we did not request one.
                // try again to read the actual response
                responseBuilder = httpCodec.readResponseHeaders(false);

                responseBuilder.request = request;
                responseBuilder.handshake = streamAllocation.connection().handshake;
                responseBuilder.sentRequestAtMillis = sentRequestMillis;
                responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();

                response = responseBuilder.build();

                code = response.code;
            }

            realChain.eventListener.responseHeadersEnd();

            if (forWebSocket && code == 101) {
                // Connection is upgrading, but we need to ensure interceptors see a non-null response body.
                Response.Builder builder = new Response.Builder(response);
                builder.body = ResponseBody.EMPTY;
                response = builder.build();
            } else {
                Response.Builder builder = new Response.Builder(response);
                // For every response other than a WebSocket upgrade, the body is a stream opened
                // by the codec for this response.
                builder.body = httpCodec.openResponseBody(response);
                response = builder.build();
            }

            // A "Connection: close" in either the request or the response headers stops new
            // streams on this allocation, so the connection is not reused.
            if ("close".equalsIgnoreCase(response.request.headers.get("Connection")) ||
                    "close".equalsIgnoreCase(response.headers.get("Connection"))) {
                streamAllocation.noNewStreams();
            }

            // For example, a 204 whose body reports 12 bytes throws "HTTP 204 had non-zero
            // Content-Length: 12"; a reported length of 0 or less passes.
            if ((code == 204 || code == 205) && response.body.contentLength() > 0) {
                throw new ProtocolException(
                        "HTTP " + code + " had non-zero Content-Length: " + response.body.contentLength());
            }

            return response;
        } catch (Throwable e) {
            // The throwable is rethrown as is; the throw keyword only satisfies the compiler,
            // since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown without a
        // checked-exception declaration at the call site.
        throw (T) thrown;
    }

    /**
     * A forwarding sink that keeps a running total of the bytes passed to its delegate.
     */
    public static final class CountingSink extends ForwardingSink {
        public long bytesWritten;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override public void write(Buffer source, long byteCount) {
            super.write(source, byteCount);
            // Added only after the delegate write returns, so bytes from a write that throws are
            // not counted.
            bytesWritten += byteCount;
        }
    }
}
