/*
 * Runs a loopback HTTP server on one daemon thread. For each connection it reads one request, with
 * a body sized by Content-Length or by chunks, records it, checks authorization, routes it by
 * method and path, writes the answer and closes the connection. Uploads, publish and PUT resumes
 * all add to one shared map of stored files keyed by a random id. Data URLs, resume queries and
 * downloads look files up in that map, and a transfer id resolves to the latest file that carries
 * it. The setters for auth, upload status, retry and truncation write volatile fields that the
 * serving thread reads; the retry and truncation settings are cleared after one use.
 */
package stubs.ftserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the RCS file-transfer HTTP content server, as plain HTTP/1.1 on 127.0.0.1 (one
 * request per connection). An empty POST is answered 200, or 401 with a Basic or Digest challenge
 * when credentials are set, which it then checks on every request; a multipart POST (tid,
 * Thumbnail, File) stores the file and answers the file-info XML naming its data URL; a GET of a
 * data URL serves the file, from the offset of a Range header with 206; when asked, an upload
 * is answered 503 with a Retry-After; the resume queries
 * (get_upload_info, get_download_info) tell how much of an upload it holds, and a PUT with
 * Content-Range adds the rest.
 */
public final class FtContentServer implements AutoCloseable {
    public static final String FILE_INFO_TYPE = "application/vnd.gsma.rcs-ft-http+xml";

    public enum Auth { NONE, BASIC, DIGEST }

    /** One received request, kept for the tests. */
    public static final class Request {
        public final String method;
        public final String target;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The status the server answered with. */
        public volatile int status;

        Request(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return method + " " + target + " (" + body.length + " bytes)";
        }
    }

    /** A file the server holds: what has arrived of it so far, and its whole size. */
    public static final class StoredFile {
        public final String id;
        public final String tid;
        public final String name;
        public final String contentType;
        public final long size;
        final ByteArrayOutputStream mData = new ByteArrayOutputStream();

        StoredFile(String id, String tid, String name, String contentType, long size) {
            this.id = id;
            this.tid = tid;
            this.name = name;
            this.contentType = contentType;
            this.size = size;
        }

        public synchronized byte[] data() {
            return mData.toByteArray();
        }

        synchronized void append(byte[] bytes, int from, int to) {
            mData.write(bytes, from, to - from);
        }

        synchronized int received() {
            return mData.size();
        }
    }

    private static final String REALM = "ftcs@ims.example.org";

    private final ServerSocket mServerSocket;
    private final Thread mThread;
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    /** The stored files, in the order they came. */
    private final Map<String, StoredFile> mFiles =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> mNonces = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean mClosed;
    private volatile Auth mAuth = Auth.NONE;
    private volatile String mUser;
    private volatile String mPassword;
    private volatile int mUploadStatus = 200;
    private volatile int mKeepOfUpload = -1;
    private volatile int mRetryAfter = -1;

    public FtContentServer() throws IOException {
        mServerSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        mThread = new Thread(this::serve, "ft-content-server");
        mThread.setDaemon(true);
        mThread.start();
    }

    /** The content server URL that the client uploads to. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/cs";
    }

    /** Requests without valid credentials of this scheme get 401 with its challenge. */
    public void requireAuth(Auth auth, String user, String password) {
        mAuth = auth;
        mUser = user;
        mPassword = password;
    }

    /** Uploads (multipart POST) are answered with this status; 200 stores them. */
    public void answerUploadsWith(int status) {
        mUploadStatus = status;
    }

    /** The next upload is answered 503 (busy) with a Retry-After of this many seconds. */
    public void retryAfterNextUpload(int seconds) {
        mRetryAfter = seconds;
    }

    /** Of the next uploaded file only this many bytes arrive, as when a link breaks. */
    public void keepOnlyOfNextUpload(int bytes) {
        mKeepOfUpload = bytes;
    }

    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The file last uploaded under this transfer id, or null. */
    public StoredFile getUpload(String tid) {
        StoredFile last = null;
        synchronized (mFiles) {
            for (StoredFile file : mFiles.values()) {
                if (tid.equals(file.tid)) {
                    last = file;
                }
            }
        }
        return last;
    }

    /** Stores a file as a peer's upload would and returns its file-info document. */
    public String publish(String name, String contentType, byte[] data) {
        StoredFile file = store(UUID.randomUUID().toString(), name, contentType, data.length);
        file.append(data, 0, data.length);
        return fileInfo(file, null);
    }

    private StoredFile store(String tid, String name, String contentType, long size) {
        StoredFile file = new StoredFile(Long.toHexString(UUID.randomUUID()
                .getMostSignificantBits()), tid, name, contentType, size);
        mFiles.put(file.id, file);
        return file;
    }

    public String dataUrl(StoredFile file) {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/files/" + file.id;
    }

    private String fileInfo(StoredFile file, StoredFile thumbnail) {
        String until = "2099-12-31T23:59:59Z";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<file xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\">\n");
        if (thumbnail != null) {
            xml.append("<file-info type=\"thumbnail\">\n<file-size>").append(thumbnail.size)
                    .append("</file-size>\n<content-type>").append(thumbnail.contentType)
                    .append("</content-type>\n<data url=\"").append(dataUrl(thumbnail))
                    .append("\" until=\"").append(until).append("\"/>\n</file-info>\n");
        }
        xml.append("<file-info type=\"file\" file-disposition=\"attachment\">\n<file-name>")
                .append(file.name).append("</file-name>\n<file-size>").append(file.size)
                .append("</file-size>\n<content-type>").append(file.contentType)
                .append("</content-type>\n<data url=\"").append(dataUrl(file))
                .append("\" until=\"").append(until).append("\"/>\n</file-info>\n</file>\n");
        return xml.toString();
    }

    private void serve() {
        while (!mClosed) {
            try (Socket socket = mServerSocket.accept()) {
                socket.setSoTimeout(10000);
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (SocketException e) {
                // closed
            } catch (IOException | RuntimeException e) {
                // a broken connection ends only that exchange
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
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
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        line.substring(colon + 1).trim());
            }
        }
        byte[] body;
        // Only a Transfer-Encoding of exactly "chunked" is read as chunked here; a list such as
        // "gzip, chunked" falls to the Content-Length path, whereas an HTTP/1.1 server per RFC
        // 7230 treats any encoding list ending in chunked as chunked.
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            body = readChunked(in);
        } else {
            String length = headers.get("content-length");
            body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
        }
        Request request = new Request(parts[0], parts.length > 1 ? parts[1] : "/", headers, body);
        mRequests.add(request);
        Answer answer = answer(request);
        request.status = answer.status;
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(answer.status).append(' ')
                .append(answer.status < 300 ? "OK" : "Error").append("\r\n");
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(answer.body.length).append("\r\n")
                .append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer.body);
        out.flush();
    }

    private static final class Answer {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Answer(int status) {
            this.status = status;
        }

        Answer body(String contentType, byte[] data) {
            headers.put("Content-Type", contentType);
            body = data;
            return this;
        }
    }

    private Answer answer(Request request) {
        String target = request.target;
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        if (!authorized(request)) {
            return challenge();
        }
        if (path.startsWith("/files/") && "GET".equals(request.method)) {
            return download(mFiles.get(path.substring("/files/".length())), request);
        }
        if (path.startsWith("/files/") && "PUT".equals(request.method)) {
            return resumeUpload(mFiles.get(path.substring("/files/".length())), request);
        }
        if ("GET".equals(request.method) && query.contains("get_upload_info")) {
            return uploadInfo(queryValue(query, "tid"));
        }
        if ("GET".equals(request.method) && query.contains("get_download_info")) {
            return uploadInfo(queryValue(query, "tid"));
        }
        if ("POST".equals(request.method)) {
            String type = request.header("Content-Type");
            if (request.body.length == 0 || type == null || !type.startsWith("multipart/")) {
                return new Answer(200);
            }
            return upload(request, type);
        }
        return new Answer(404);
    }

    private Answer upload(Request request, String contentType) {
        if (mUploadStatus != 200) {
            return new Answer(mUploadStatus);
        }
        int retryAfter = mRetryAfter;
        if (retryAfter >= 0) {
            mRetryAfter = -1;
            Answer busy = new Answer(503);
            busy.headers.put("Retry-After", String.valueOf(retryAfter));
            return busy;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return new Answer(400);
        }
        String tid = null;
        StoredFile file = null;
        StoredFile thumbnail = null;
        for (Part part : parts(request.body, boundary.group(1))) {
            if ("tid".equals(part.name)) {
                tid = new String(part.data, StandardCharsets.UTF_8).trim();
            } else if ("Thumbnail".equals(part.name)) {
                thumbnail = store(tid, part.fileName, part.contentType, part.data.length);
                thumbnail.append(part.data, 0, part.data.length);
            } else if ("File".equals(part.name)) {
                file = store(tid, part.fileName, part.contentType, part.data.length);
                int keep = mKeepOfUpload;
                mKeepOfUpload = -1;
                file.append(part.data, 0, keep < 0 ? part.data.length : keep);
            }
        }
        if (file == null) {
            return new Answer(400);
        }
        if (file.received() < file.size) {
            // the rest of the body never arrived
            return new Answer(500);
        }
        return new Answer(200).body(FILE_INFO_TYPE,
                fileInfo(file, thumbnail).getBytes(StandardCharsets.UTF_8));
    }

    private Answer uploadInfo(String tid) {
        StoredFile file = tid == null ? null : getUpload(tid);
        if (file == null) {
            return new Answer(404);
        }
        if (file.received() >= file.size) {
            return new Answer(200).body(FILE_INFO_TYPE,
                    fileInfo(file, null).getBytes(StandardCharsets.UTF_8));
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<file-resume-info xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\">\n"
                + "<file-range start=\"0\" end=\"" + (file.received() - 1) + "\"/>\n"
                + "<data url=\"" + dataUrl(file) + "\"/>\n</file-resume-info>\n";
        return new Answer(200).body(FILE_INFO_TYPE, xml.getBytes(StandardCharsets.UTF_8));
    }

    private Answer resumeUpload(StoredFile file, Request request) {
        Matcher range = Pattern.compile("bytes\\s*(\\d+)\\s*-\\s*(\\d+)\\s*/\\s*(\\d+)")
                .matcher(String.valueOf(request.header("Content-Range")));
        if (file == null || !range.find()) {
            return new Answer(400);
        }
        if (Long.parseLong(range.group(1)) != file.received()) {
            return new Answer(416);
        }
        file.append(request.body, 0, request.body.length);
        if (file.received() < file.size) {
            return new Answer(500);
        }
        return new Answer(200).body(FILE_INFO_TYPE,
                fileInfo(file, null).getBytes(StandardCharsets.UTF_8));
    }

    private Answer download(StoredFile file, Request request) {
        if (file == null) {
            return new Answer(404);
        }
        byte[] data = file.data();
        String range = request.header("Range");
        Matcher from = Pattern.compile("bytes\\s*=\\s*(\\d+)-").matcher(String.valueOf(range));
        // A Range start at or past the end of the data gets 206 here, with an empty body and a
        // Content-Range whose start exceeds its end; a server following RFC 7233 answers such an
        // unsatisfiable range with 416.
        if (range != null && from.find()) {
            int start = Integer.parseInt(from.group(1));
            Answer answer = new Answer(206).body(file.contentType,
                    Arrays.copyOfRange(data, Math.min(start, data.length), data.length));
            answer.headers.put("Content-Range",
                    "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            return answer;
        }
        return new Answer(200).body(file.contentType, data);
    }

    private boolean authorized(Request request) {
        String header = request.header("Authorization");
        switch (mAuth) {
            case BASIC:
                return header != null && header.trim().equals("Basic " + Base64.getEncoder()
                        .encodeToString((mUser + ":" + mPassword)
                                .getBytes(StandardCharsets.US_ASCII)));
            case DIGEST:
                return header != null && header.trim().startsWith("Digest ")
                        && digestMatches(request.method, header.trim());
            default:
                return true;
        }
    }

    private boolean digestMatches(String method, String header) {
        String nonce = param(header, "nonce");
        String uri = param(header, "uri");
        String qop = param(header, "qop");
        String nc = param(header, "nc");
        String cnonce = param(header, "cnonce");
        if (nonce == null || !mNonces.contains(nonce) || !mUser.equals(param(header, "username"))
                || !REALM.equals(param(header, "realm"))) {
            return false;
        }
        String ha1 = md5(mUser + ":" + REALM + ":" + mPassword);
        String ha2 = md5(method + ":" + uri);
        String expected = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        return expected.equals(param(header, "response"));
    }

    private Answer challenge() {
        Answer answer = new Answer(401);
        if (mAuth == Auth.BASIC) {
            answer.headers.put("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        } else {
            String nonce = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
            mNonces.add(nonce);
            answer.headers.put("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\""
                    + nonce + "\", qop=\"auth\", algorithm=MD5, opaque=\"ftcs\"");
        }
        return answer;
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[\\s,])" + name + "=(\"([^\"]*)\"|([^,\\s]*))")
                .matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String queryValue(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = param(head.replace(';', ','), "name");
            part.fileName = param(head.replace(';', ','), "filename");
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
            part.contentType = type.find() ? type.group(1) : null;
            // the CRLF before the next delimiter belongs to it
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String sizeLine;
        while ((sizeLine = readLine(in)) != null) {
            int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
            if (size == 0) {
                readLine(in);
                break;
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
        return body.toByteArray();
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
}
