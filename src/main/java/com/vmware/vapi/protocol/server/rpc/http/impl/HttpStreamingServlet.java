/*
 * Accepts HTTP POST requests, picks a RequestReceiver by the request's media type, and gives it
 * the request body along with a transport that writes the response asynchronously. doPost only
 * logs and rethrows what doPostImpl throws. doPostImpl rejects a missing or unknown Content-Type,
 * puts the request into async mode, and then calls the receiver. createTransport uses the Accept
 * header to choose a single-frame JSON transport, a chunked multi-frame transport, or an adaptive
 * one that decides on the first send. A transport completes the async context only when it is
 * given a final message.
 */
package com.vmware.vapi.protocol.server.rpc.http.impl;

import com.vmware.vapi.internal.diagnostics.DiagnosticsKey;
import com.vmware.vapi.internal.protocol.common.http.FrameSerializer;
import com.vmware.vapi.internal.protocol.common.http.impl.ChunkedTransferEncodingFrameSerializer;
import com.vmware.vapi.internal.util.io.IoUtil;
import com.vmware.vapi.protocol.server.rpc.RequestReceiver;
import com.vmware.vapi.protocol.server.rpc.http.MediaTypeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpStreamingServlet extends HttpServlet {

    private static final long serialVersionUID = 0L;
    private static final Logger logger = LoggerFactory.getLogger(HttpStreamingServlet.class);

    private static final String NUM_REQUESTS_COUNTER = "numRequestsCounter";

    private final MediaTypeResolver mediaTypeResolver;
    /**
     * Passed to AsyncContext.setTimeout for every request; the one-argument constructor uses -1,
     * and the servlet API treats zero or less as no timeout.
     */
    private final long asyncTimeout;

    public HttpStreamingServlet(MediaTypeResolver mediaTypeResolver) {
        this(mediaTypeResolver, -1);
    }

    public HttpStreamingServlet(MediaTypeResolver mediaTypeResolver, long asyncTimeout) {
        Validate.notNull(mediaTypeResolver);
        this.mediaTypeResolver = mediaTypeResolver;
        this.asyncTimeout = asyncTimeout;

        new DiagnosticsKey(getClass().getName(), NUM_REQUESTS_COUNTER);
    }

    /**
     * Each exception is rethrown unchanged after logging, so the container still sees the original
     * failure.
     */
    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        try {
            doPostImpl(request, response);
        } catch (ServletException ex) {
            logger.error("Servlet error while processing POST request", ex);
            throw ex;
        } catch (IOException ex) {
            logger.error("I/O error while processing POST request", ex);
            throw ex;
        } catch (RuntimeException ex) {
            logger.error("Unexpected error while processing POST request", ex);
            throw ex;
        }
    }

    private void doPostImpl(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        logRequest(request);

        // These checks run before startAsync, so a rejected request fails synchronously and no
        // async context is left open.
        final String contentType = request.getContentType();
        if (contentType == null) {
            throw new ServletException("Missing Content-Type header");
        }

        final String mediaType = getMediaType(contentType);
        // The handler is looked up by the bare media type, but the error message shows the full
        // header with its parameters.
        final RequestReceiver msgProtocol = mediaTypeResolver.getHandler(mediaType);
        if (msgProtocol == null) {
            throw new ServletException("Unexpected Content-Type: " + request.getContentType());
        }

        // Async mode lets the receiver send the response after doPost returns. The response is
        // completed only when send is called with isFinal set to true.
        final AsyncContext servletAsyncContext = request.startAsync(request, response);
        servletAsyncContext.setTimeout(asyncTimeout);

        msgProtocol.requestReceived(request.getInputStream(), createTransport(request, servletAsyncContext));
    }

    /**
     * Drops parameters after the first semicolon: "application/json;charset=utf-8" has its
     * semicolon at index 16 and gives "application/json". A value without a semicolon is returned
     * as is, without trimming.
     */
    static String getMediaType(String contentType) {
        String mediaType = contentType; // example: application/json;charset=utf-8
        final int semicolon = mediaType.indexOf(';');
        if (semicolon >= 0) {
            mediaType = mediaType.substring(0, semicolon).trim();
        }
        return mediaType;
    }

    private void logRequest(final HttpServletRequest request) {
        // Returning early avoids building the format string when debug logging is off.
        if (!logger.isDebugEnabled()) {
            return;
        }

        logger.debug(String.format(
                "Received request from agent '%s' with content-length %s, content-type '%s' and accept header '%s'",
                request.getHeader("User-Agent"), request.getContentLength(),
                request.getContentType(), request.getHeader("Accept")));
    }

    private static RequestReceiver.TransportContext createTransport(
            final HttpServletRequest request,
            final AsyncContext servletAsyncContext) {

        final RequestReceiver.RequestContext requestContext = buildRequestContext(request);

        // The checks are plain substring tests on the raw header, not parsed media ranges.
        String acceptHeader = request.getHeader("Accept");
        if (acceptHeader == null) {
            acceptHeader = "application/json"; // Send back the old kind of response if client doesn't explicitly
                                               // specify an Accept header.
        }
        // For example, "application/json, application/vnd.vmware.vapi.framed" matches both and
        // gets the adaptive transport. "text/plain" matches neither and falls through to
        // single-frame.
        final boolean clientAcceptsSingleFrame = acceptHeader.contains("application/json");
        final boolean clientAcceptsMultiFrame = acceptHeader.contains("application/vnd.vmware.vapi.framed");

        if (clientAcceptsSingleFrame && clientAcceptsMultiFrame) {
            return new AdaptiveTransport(servletAsyncContext, requestContext);
        }
        if (clientAcceptsMultiFrame) {
            return new MultiFrameTransport(servletAsyncContext, requestContext);
        }
        return new SingleFrameTransport(servletAsyncContext, requestContext);
    }

    /**
     * The User-Agent is read once when the transport is built, and may be null if the header is
     * absent.
     */
    private static RequestReceiver.RequestContext buildRequestContext(final HttpServletRequest servletRequest) {
        final String userAgent = servletRequest.getHeader("User-Agent");

        return new RequestReceiver.RequestContext() {
            @Override
            public String getUserAgent() {
                return userAgent;
            }
        };
    }

    /**
     * Provides basic support for the methods defined by
     * {@linkplain RequestReceiver.TransportContext}.
     *
     */
    private static abstract class BaseTransport implements RequestReceiver.TransportContext {

        /**
         * Shared by every send on this transport; calling complete ends the response.
         */
        protected final AsyncContext servletAsyncContext;
        protected final RequestReceiver.RequestContext requestContext;

        protected BaseTransport(
                AsyncContext servletAsyncContext,
                RequestReceiver.RequestContext requestContext) {

            this.servletAsyncContext = servletAsyncContext;
            this.requestContext = requestContext;
        }

        @Override
        public RequestReceiver.RequestContext getRequestContext() {
            return requestContext;
        }
    }

    /**
     * A transport which sends the response in a single frame.
     */
    private static class SingleFrameTransport extends BaseTransport {

        public SingleFrameTransport(AsyncContext servletAsyncContext, RequestReceiver.RequestContext requestContext) {
            super(servletAsyncContext, requestContext);
        }

        /**
         * Only the final message is written, so any earlier partial messages are lost. The whole
         * stream is copied and flushed before complete ends the exchange. Synchronization keeps
         * concurrent senders from interleaving writes.
         */
        @Override
        public synchronized void send(InputStream message, int messageLength, boolean isFinal) throws IOException {
            if (!isFinal) {
                return ; // ignore message
            }
            servletAsyncContext.getResponse().setContentType("application/json");
            final OutputStream out = servletAsyncContext.getResponse().getOutputStream();
            IoUtil.copy(message, out);
            out.flush();
            servletAsyncContext.complete();
        }
    }

    /**
     * Writes each message as its own frame through the chunked-transfer serializer, keeping the
     * response open until a final message arrives.
     */
    private static class MultiFrameTransport extends BaseTransport {

        /**
         * One stateless-looking serializer instance is shared by all transports of this class.
         */
        private static final FrameSerializer frameSerializer = new ChunkedTransferEncodingFrameSerializer();

        public MultiFrameTransport(AsyncContext servletAsyncContext, RequestReceiver.RequestContext requestContext) {
            super(servletAsyncContext, requestContext);
        }

        @Override
        public synchronized void send(InputStream message, int messageLength, boolean isFinal) throws IOException {
            servletAsyncContext.getResponse().setContentType("application/vnd.vmware.vapi.framed");
            final OutputStream out = servletAsyncContext.getResponse().getOutputStream();
            // The whole message is buffered in memory so it can be framed as a single byte array.
            byte[] responseFrame = IoUtil.readAll(message);
            frameSerializer.writeFrame(out, responseFrame);
            out.flush();
            if (isFinal) {
                servletAsyncContext.complete();
            }
        }
    }


    /**
     * Picks single or multi frame sending based on whether the first message is final.
     */
    private static class AdaptiveTransport extends BaseTransport {

        /**
         * Null until the first send; after that, the same delegate handles every later message.
         */
        private RequestReceiver.TransportContext decorated;

        public AdaptiveTransport(AsyncContext servletAsyncContext, RequestReceiver.RequestContext requestContext) {
            super(servletAsyncContext, requestContext);
        }

        @Override
        public synchronized void send(InputStream message, int messageLength,
                boolean isFinal) throws IOException {

            // The first message decides the format. If the first message is final, the reply is
            // plain JSON. If it is not, that message and all later ones are sent as frames. The
            // synchronized method ensures that two concurrent first sends cannot create two
            // delegates.
            if (decorated == null) {
                if (isFinal) {
                    decorated = new SingleFrameTransport(servletAsyncContext, getRequestContext());
                } else {
                    decorated = new MultiFrameTransport(servletAsyncContext, getRequestContext());
                }
            }
            decorated.send(message, messageLength, isFinal);
        }
    }
}
