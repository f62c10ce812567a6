/*
 * Serves HTTP/1.1 on loopback with one request per connection: a daemon thread accepts each socket
 * and peeks its first byte to choose plain or TLS. It then parses the request line and headers
 * into a Request, records it, asks the subclass for a Response and writes that back with
 * Connection: close.
 */
package stubs.acs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands for the web server under the loopback stand-ins (ACS, BSF): HTTP/1.1 on 127.0.0.1, plain
 * and TLS on the same port (a connection that starts with a TLS handshake record is served over
 * TLS with the test certificate). One request per connection; the subclass answers it from its
 * own state. Every request is kept for the tests to read.
 */
public abstract class LoopbackHttpServer implements AutoCloseable {

    /** One received request. */
    public static final class Request {
        public final boolean secure;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;

        Request(boolean secure, String method, String target, Map<String, String> headers) {
            this.secure = secure;
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            this.query = q < 0 ? Collections.emptyMap() : parseQuery(target.substring(q + 1));
            this.headers = headers;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        private static Map<String, String> parseQuery(String query) {
            Map<String, String> map = new LinkedHashMap<>();
            // Query names and values are kept as sent, with no percent-decoding, and a repeated
            // name keeps only its last value.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (!pair.isEmpty()) {
                    map.put(pair, "");
                }
            }
            return map;
        }

        @Override
        public String toString() {
            return (secure ? "https " : "http ") + method + " " + path + " " + query;
        }
    }

    /** The answer to a request. */
    public static final class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        public Response(int status, String reason) {
            this.status = status;
            this.reason = reason;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Response body(String contentType, String text) {
            headers.put("Content-Type", contentType);
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    private final ServerSocket mServerSocket;
    private final SSLContext mSslContext;
    private final Thread mThread;
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean mClosed;

    protected LoopbackHttpServer(SSLContext sslContext) throws IOException {
        mSslContext = sslContext;
        mServerSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        mThread = new Thread(this::serve, getClass().getSimpleName());
        mThread.setDaemon(true);
        mThread.start();
    }

    /** host:port of the server on loopback. */
    public String getAuthority() {
        return "127.0.0.1:" + mServerSocket.getLocalPort();
    }

    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    protected abstract Response answer(Request request);

    private void serve() {
        while (!mClosed) {
            try (Socket socket = mServerSocket.accept()) {
                socket.setSoTimeout(10000);
                handle(socket);
            } catch (SocketException e) {
                // closed
            } catch (IOException | RuntimeException e) {
                // a broken connection ends only that exchange
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        PushbackInputStream peek = new PushbackInputStream(socket.getInputStream(), 1);
        int first = peek.read();
        if (first < 0) {
            return;
        }
        peek.unread(first);
        InputStream in = peek;
        OutputStream out = socket.getOutputStream();
        boolean secure = first == 0x16;
        Socket tls = null;
        if (secure) {
            // TLS over the connection, reading from the byte already peeked
            tls = mSslContext.getSocketFactory().createSocket(new PeekedSocket(socket, peek),
                    "127.0.0.1", socket.getPort(), true);
            ((SSLSocket) tls).setUseClientMode(false);
            in = tls.getInputStream();
            out = tls.getOutputStream();
        }
        try {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // A repeated header keeps only its last value rather than being combined as
                    // HTTP/1.1 allows.
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }
            // Only a Content-Length body is read, and it is discarded, so a chunked request body
            // is not handled.
            String length = headers.get("content-length");
            if (length != null) {
                in.readNBytes(Integer.parseInt(length));
            }
            Request request = new Request(secure, parts[0], parts.length > 1 ? parts[1] : "/",
                    headers);
            mRequests.add(request);
            Response response = answer(request);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                    .append(' ').append(response.reason).append("\r\n");
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(response.body.length).append("\r\n")
                    .append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } finally {
            if (tls != null) {
                tls.close();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
        mServerSocket.close();
        try {
            mThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A connected socket whose input starts with the bytes already peeked. */
    private static final class PeekedSocket extends Socket {
        private final Socket mSocket;
        private final InputStream mIn;

        PeekedSocket(Socket socket, InputStream in) {
            mSocket = socket;
            mIn = in;
        }

        @Override
        public InputStream getInputStream() {
            return mIn;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return mSocket.getOutputStream();
        }

        @Override
        public boolean isConnected() {
            return mSocket.isConnected();
        }

        @Override
        public boolean isClosed() {
            return mSocket.isClosed();
        }

        @Override
        public InetAddress getInetAddress() {
            return mSocket.getInetAddress();
        }

        @Override
        public int getPort() {
            return mSocket.getPort();
        }

        @Override
        public int getLocalPort() {
            return mSocket.getLocalPort();
        }

        @Override
        public InetAddress getLocalAddress() {
            return mSocket.getLocalAddress();
        }

        @Override
        public java.net.SocketAddress getRemoteSocketAddress() {
            return mSocket.getRemoteSocketAddress();
        }

        @Override
        public java.net.SocketAddress getLocalSocketAddress() {
            return mSocket.getLocalSocketAddress();
        }

        @Override
        public synchronized void setSoTimeout(int timeout) throws SocketException {
            mSocket.setSoTimeout(timeout);
        }

        @Override
        public synchronized int getSoTimeout() throws SocketException {
            return mSocket.getSoTimeout();
        }

        @Override
        public void shutdownInput() throws IOException {
            mSocket.shutdownInput();
        }

        @Override
        public void shutdownOutput() throws IOException {
            mSocket.shutdownOutput();
        }

        @Override
        public synchronized void close() throws IOException {
            mSocket.close();
        }
    }
}
