/*
 * Stands for the remote MSRP endpoint of a chat session (the other party's client, as the IMS core
 * network hands it out in the SDP answer that the modem reports). It listens on 127.0.0.1 and, as
 * RFC 4975 asks, answers every SEND (the empty bind SEND too) with a 200 transaction response
 * unless its Failure-Report header says no or partial, and sends a REPORT when the SEND asks for
 * one with Success-Report: yes. It can also deliver a message and a report (an IMDN) to the
 * device over the same connection, and records every frame it received so tests can wait for it.
 * As a group chat's conference focus it answers each group data request (subject, icon, role).
 * Its answer to the bind SEND can be held back, as a slow network does, to keep the device's
 * session being set up. Each connection the device opens (one per session) is read on its own
 * thread, at the same time as the others, and answered on itself; the peer's own sends go to the
 * latest connection.
 */
package stubs.msrp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

public class MsrpPeer implements Closeable {

    /** One MSRP frame: a request (method set) or a transaction response (status set). */
    public static class Frame {
        public final String transactionId;
        public final String method;
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public final char continuation;

        Frame(String transactionId, String method, int status, byte[] body, char continuation) {
            this.transactionId = transactionId;
            this.method = method;
            this.status = status;
            this.body = body;
            this.continuation = continuation;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return (method != null ? method : String.valueOf(status)) + " " + transactionId + " "
                    + headers + " body=" + body.length;
        }
    }

    private static final String GROUP_DATA_TYPE = "application/vnd.oma.cpm-groupdata+xml";
    private static final String GROUP_DATA_REQUEST = "<request";

    private final ServerSocket mServer;
    private final String mSessionId = Long.toHexString(UUID.randomUUID().getMostSignificantBits());
    private final List<Frame> mReceived = new ArrayList<>();
    private final Thread mAcceptThread;
    private volatile Socket mSocket;
    private final List<Socket> mSockets = new CopyOnWriteArrayList<>();
    private volatile String mDevicePath;
    private volatile boolean mClosed;
    private int mNextTransaction = 1;
    private volatile CountDownLatch mBindHeld;

    public MsrpPeer() throws IOException {
        mServer = new ServerSocket();
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        mAcceptThread = new Thread(this::acceptLoop, "MsrpPeer-" + mServer.getLocalPort());
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The loopback address in the 4-byte form the modem reports. */
    public byte[] getAddress() {
        return mServer.getInetAddress().getAddress();
    }

    public String getPath() {
        return "msrp://" + mServer.getInetAddress().getHostAddress() + ":" + getPort() + "/"
                + mSessionId + ";tcp";
    }

    /** The device's MSRP path, learnt from the From-Path of the first request it sent. */
    public String getDevicePath() {
        return mDevicePath;
    }

    /** Holds the answer to the device's bind SEND (its first, empty one) until releaseBind. */
    public void holdBind() {
        mBindHeld = new CountDownLatch(1);
    }

    public void releaseBind() {
        mBindHeld.countDown();
    }

    public boolean isConnected() {
        return mSocket != null && !mSocket.isClosed();
    }

    public List<Frame> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** Waits up to timeoutMillis for a received frame that matches. */
    public Frame await(Predicate<Frame> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mReceived) {
            while (true) {
                for (Frame frame : mReceived) {
                    if (match.test(frame)) {
                        return frame;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mReceived.wait(left);
            }
        }
    }

    /** Waits for a SEND whose body holds the given text. */
    public Frame awaitSend(String bodyPart, long timeoutMillis) throws InterruptedException {
        return await(f -> "SEND".equals(f.method) && f.bodyText().contains(bodyPart), timeoutMillis);
    }

    /**
     * Delivers a message to the device as a SEND with a CPIM body; the content type is that of
     * the inner part. Returns the MSRP Message-ID used.
     */
    public String deliver(String from, String to, String imdnMessageId, String contentType,
            String content, boolean wantsDeliveryReport) throws IOException {
        return sendRequest("message/cpim", cpim(from, to, imdnMessageId, contentType, content,
                wantsDeliveryReport));
    }

    /** A CPIM message (RFC 3862) with its IMDN headers, around the given content. */
    private static byte[] cpim(String from, String to, String imdnMessageId, String contentType,
            String content, boolean wantsDeliveryReport) {
        StringBuilder cpim = new StringBuilder();
        cpim.append("From: <").append(from).append(">\r\n");
        cpim.append("To: <").append(to).append(">\r\n");
        cpim.append("DateTime: ").append(java.time.format.DateTimeFormatter.ISO_INSTANT
                .format(java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)))
                .append("\r\n");
        cpim.append("NS: imdn <urn:ietf:params:imdn>\r\n");
        cpim.append("imdn.Message-ID: ").append(imdnMessageId).append("\r\n");
        if (wantsDeliveryReport) {
            cpim.append("imdn.Disposition-Notification: positive-delivery, display\r\n");
        }
        cpim.append("\r\n");
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        cpim.append("Content-Type: ").append(contentType).append("\r\n");
        cpim.append("Content-Length: ").append(contentBytes.length).append("\r\n");
        cpim.append("\r\n");
        cpim.append(content);
        return cpim.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Delivers an IMDN (delivery or display notification) for a message the device sent, as the
     * remote party's client does. status is "delivered" or "displayed".
     */
    public String deliverImdn(String from, String to, String originalImdnMessageId,
            String status) throws IOException {
        String notification = "delivered".equals(status) ? "delivery-notification"
                : "display-notification";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                + "<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">\r\n"
                + "<message-id>" + originalImdnMessageId + "</message-id>\r\n"
                + "<datetime>" + java.time.format.DateTimeFormatter.ISO_INSTANT.format(
                        java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS))
                + "</datetime>\r\n"
                + "<" + notification + "><status><" + status + "/></status></" + notification + ">\r\n"
                + "</imdn>";
        return deliver(from, to, Long.toHexString(UUID.randomUUID().getLeastSignificantBits()),
                "message/imdn+xml", xml, false);
    }

    /**
     * Sends a file to the device as one message in chunks of chunkSize bytes (SENDs sharing a
     * Message-ID, each with its Byte-Range, all but the last ending with '+'), to the given MSRP
     * path of the device's, as the sending party of a file transfer session does. Returns the
     * Message-ID used.
     */
    public String sendFile(String toPath, String contentType, byte[] data, int chunkSize)
            throws IOException {
        String messageId = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        for (int from = 0; from < data.length; from += chunkSize) {
            int to = Math.min(from + chunkSize, data.length);
            String tid = nextTransactionId();
            String head = "MSRP " + tid + " SEND\r\n"
                    + "To-Path: " + toPath + "\r\n"
                    + "From-Path: " + getPath() + "\r\n"
                    + "Message-ID: " + messageId + "\r\n"
                    + "Byte-Range: " + (from + 1) + "-" + to + "/" + data.length + "\r\n"
                    + "Success-Report: no\r\n"
                    + "Failure-Report: yes\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(data, from, to - from);
            out.write(("\r\n-------" + tid + (to < data.length ? "+" : "$") + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            write(out.toByteArray());
        }
        return messageId;
    }

    @Override
    public void close() {
        mClosed = true;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : mSockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String sendRequest(String contentType, byte[] body) throws IOException {
        return sendRequest(mSocket, mDevicePath, contentType, body);
    }

    private String sendRequest(Socket socket, String toPath, String contentType, byte[] body)
            throws IOException {
        String tid = nextTransactionId();
        String messageId = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        StringBuilder head = new StringBuilder();
        head.append("MSRP ").append(tid).append(" SEND\r\n");
        head.append("To-Path: ").append(toPath).append("\r\n");
        head.append("From-Path: ").append(getPath()).append("\r\n");
        head.append("Message-ID: ").append(messageId).append("\r\n");
        head.append("Byte-Range: 1-").append(body.length).append("/").append(body.length)
                .append("\r\n");
        head.append("Success-Report: no\r\n");
        head.append("Failure-Report: yes\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.write(("\r\n-------" + tid + "$\r\n").getBytes(StandardCharsets.UTF_8));
        write(socket, out.toByteArray());
        return messageId;
    }

    private synchronized String nextTransactionId() {
        return "p" + Integer.toHexString(mNextTransaction++) + mSessionId.substring(0, 4);
    }

    private void write(byte[] bytes) throws IOException {
        write(mSocket, bytes);
    }

    private void write(Socket socket, byte[] bytes) throws IOException {
        if (socket == null) {
            throw new IOException("The device has not connected");
        }
        synchronized (this) {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private void acceptLoop() {
        while (!mClosed) {
            try {
                Socket socket = mServer.accept();
                mSocket = socket;
                mSockets.add(socket);
                Thread reader = new Thread(() -> readLoop(socket), "MsrpPeer-read-" + getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void readLoop(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = socket.getInputStream();
            while (!mClosed) {
                Frame frame = readFrame(in);
                if (frame == null) {
                    return;
                }
                onFrame(socket, frame);
                synchronized (mReceived) {
                    mReceived.add(frame);
                    mReceived.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed, or the device dropped the connection
        }
    }

    private void onFrame(Socket socket, Frame frame) throws IOException {
        if (frame.method == null) {
            return;
        }
        if (mDevicePath == null && frame.header("From-Path") != null) {
            mDevicePath = frame.header("From-Path");
        }
        if (!"SEND".equals(frame.method)) {
            return;
        }
        CountDownLatch bindHeld = mBindHeld;
        if (bindHeld != null && frame.body.length == 0) {
            try {
                bindHeld.await();
            } catch (InterruptedException e) {
                return;
            }
        }
        String failureReport = frame.header("Failure-Report");
        if (failureReport == null || "yes".equalsIgnoreCase(failureReport)) {
            String response = "MSRP " + frame.transactionId + " 200 OK\r\n"
                    + "To-Path: " + frame.header("From-Path") + "\r\n"
                    + "From-Path: " + getPath() + "\r\n"
                    + "-------" + frame.transactionId + "$\r\n";
            write(socket, response.getBytes(StandardCharsets.UTF_8));
        }
        if ("yes".equalsIgnoreCase(frame.header("Success-Report")) && frame.continuation == '$') {
            String total = frame.header("Byte-Range");
            total = total == null ? String.valueOf(frame.body.length)
                    : total.substring(total.indexOf('/') + 1);
            String tid = nextTransactionId();
            String report = "MSRP " + tid + " REPORT\r\n"
                    + "To-Path: " + frame.header("From-Path") + "\r\n"
                    + "From-Path: " + getPath() + "\r\n"
                    + "Message-ID: " + frame.header("Message-ID") + "\r\n"
                    + "Byte-Range: 1-" + total + "/" + total + "\r\n"
                    + "Status: 000 200 OK\r\n"
                    + "-------" + tid + "$\r\n";
            write(socket, report.getBytes(StandardCharsets.UTF_8));
        }
        if (frame.continuation == '$' && frame.bodyText().contains(GROUP_DATA_TYPE)
                && frame.bodyText().contains(GROUP_DATA_REQUEST)) {
            answerGroupData(socket, frame.header("From-Path"), frame.bodyText());
        }
    }

    /**
     * As a conference focus does (OMA CPM group data, over the group chat's session): a request
     * to change the subject, icon or a role gets the response with the request's id, 200 OK,
     * from the conference to the user who asked (the request's CPIM To and From swapped).
     */
    private void answerGroupData(Socket socket, String toPath, String request)
            throws IOException {
        java.util.regex.Matcher id = java.util.regex.Pattern.compile(
                "<cpm-group-management[^>]*\\sid=\"(\\d+)\"").matcher(request);
        java.util.regex.Matcher from = java.util.regex.Pattern.compile(
                "(?m)^From:[^<\\r\\n]*<([^>]*)>").matcher(request);
        java.util.regex.Matcher to = java.util.regex.Pattern.compile(
                "(?m)^To:[^<\\r\\n]*<([^>]*)>").matcher(request);
        if (!id.find() || !from.find() || !to.find()) {
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                + "<cpm-group-management xmlns=\"urn:oma:xml:cpm:groupdata:1.0\" id=\""
                + id.group(1) + "\">\r\n"
                + "<group-data><response><response-code>200</response-code>"
                + "<response-text>OK</response-text></response></group-data>\r\n"
                + "</cpm-group-management>";
        sendRequest(socket, toPath, "message/cpim", cpim(to.group(1), from.group(1),
                Long.toHexString(UUID.randomUUID().getLeastSignificantBits()),
                GROUP_DATA_TYPE, xml, false));
    }

    /** Reads one frame (RFC 4975 section 7.1), or null at the end of the stream. */
    private static Frame readFrame(InputStream in) throws IOException {
        String startLine = readLine(in);
        while (startLine != null && startLine.isEmpty()) {
            startLine = readLine(in);
        }
        if (startLine == null) {
            return null;
        }
        String[] parts = startLine.split(" ", 4);
        if (parts.length < 3 || !"MSRP".equals(parts[0])) {
            throw new IOException("Not an MSRP start line: " + startLine);
        }
        String tid = parts[1];
        String endLine = "-------" + tid;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        char continuation = '$';
        while (true) {
            String line = readLine(in);
            if (line == null) {
                return null;
            }
            if (line.startsWith(endLine) && line.length() == endLine.length() + 1) {
                continuation = line.charAt(endLine.length());
                break;
            }
            if (line.isEmpty()) {
                // body up to CRLF + end-line
                byte[] marker = ("\r\n" + endLine).getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                int matched = 0;
                while (matched < marker.length) {
                    int b = in.read();
                    if (b < 0) {
                        return null;
                    }
                    content.write(b);
                    matched = (b == marker[matched]) ? matched + 1 : (b == marker[0] ? 1 : 0);
                }
                byte[] all = content.toByteArray();
                body = java.util.Arrays.copyOf(all, all.length - marker.length);
                continuation = (char) in.read();
                readLine(in);
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        line.substring(colon + 1).trim());
            }
        }
        boolean isResponse = parts[2].matches("\\d{3}");
        Frame frame = new Frame(tid, isResponse ? null : parts[2],
                isResponse ? Integer.parseInt(parts[2]) : 0, body, continuation);
        frame.headers.putAll(headers);
        return frame;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int previous = -1;
        while (true) {
            int b = in.read();
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
            }
            if (previous == '\r' && b == '\n') {
                byte[] bytes = line.toByteArray();
                return new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
            }
            line.write(b);
            previous = b;
        }
    }
}
