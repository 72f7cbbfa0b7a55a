/*
 * Stand-in for the provisioning server that com.aldevan.provisioning (Send_Tcp, Send_Http) asks for
 * the SIP switch address, and for the public DNS-over-HTTPS API its DnsResolverAPI falls back to.
 * Written from the client's packet format (PacketStructure's top comment), not from its classes.
 *
 * PROV requests (TCP 9960, HTTP 9980) are answered with the SIP switch of stubs/data/settings.properties
 * (sip.host, sip.port), the balance server, direct balance mode and the free list (two proxy hosts, which
 * are this server under other names). BALANCE requests (TCP 9961, HTTP 9981) get the balance the operator
 * server stand-in holds for the subscriber named in USER (stubs.backend.BackendServer.balance), or
 * RESULT "1" for a number that is no subscriber. Public DNS: GET https://public-dns.provisioning.example
 * /resolve?type=A&name=<name> answers the name's address as this machine resolves it (stubs/hosts).
 * The provisioning ports listen on 127.0.0.1, the DNS API on 127.0.0.2:443 (127.0.0.1:443 is the weather
 * stand-in's); the host names reach them through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 *
 * For tests: refuse(result) makes PROV replies carry that RESULT and no switch ("1" invalid opcode),
 * dropNext(n) cuts the next n PROV requests off without a reply, stop() stops listening; served() lists
 * what was served. Start: ProvisioningServer.start() from a test, or java stubs.provisioning.ProvisioningServer.
 */
package stubs.provisioning;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

import stubs.backend.BackendServer;

public class ProvisioningServer {

    public static final int PROV_TCP_PORT = 9960;
    public static final int BALANCE_TCP_PORT = 9961;
    public static final int PROV_HTTP_PORT = 9980;
    public static final int BALANCE_HTTP_PORT = 9981;
    static final String ADDRESS = "127.0.0.1";
    static final String DNS_ADDRESS = "127.0.0.2";
    static final int DNS_PORT = 443;
    static final String BALANCE_SERVER = "balance.provisioning.example";
    static final String[] PROXIES = {"proxy1.provisioning.example", "proxy2.provisioning.example"};
    static final String DELIMITER = "xxxxx";

    // packet types and attributes
    static final int PROV_REQUEST = 1, PROV_REPLY = 2, BALANCE_REQUEST = 3, BALANCE_REPLY = 4;
    static final int OPCODE = 1, USER = 4, RESULT = 10, SWITCH_IP = 11, SWITCH_PORT = 12, BALANCE_SERVER_ATTR = 14,
            BALANCE_MODE = 15, PROXY = 16, BALANCE = 18;

    private static final List<ServerSocket> listeners = new ArrayList<>();
    private static final List<Thread> acceptors = new ArrayList<>();
    private static String switchHost;
    private static String switchPort;
    private static String refusal;
    private static int drops;
    private static final List<String> served = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    /** Starts the listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (!listeners.isEmpty()) {
            return;
        }
        try {
            Properties settings = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("stubs.home", "stubs") + "/data/settings.properties")) {
                settings.load(in);
            }
            switchHost = settings.getProperty("sip.host");
            switchPort = settings.getProperty("sip.port");
            listen(ADDRESS, PROV_TCP_PORT);
            listen(ADDRESS, BALANCE_TCP_PORT);
            listen(ADDRESS, PROV_HTTP_PORT);
            listen(ADDRESS, BALANCE_HTTP_PORT);
            listen(DNS_ADDRESS, DNS_PORT);
            log("provisioning on " + ADDRESS + " TCP " + PROV_TCP_PORT + "/" + BALANCE_TCP_PORT + ", HTTP " + PROV_HTTP_PORT + "/"
                    + BALANCE_HTTP_PORT + ", switch " + switchHost + ":" + switchPort + "; public DNS on https://" + DNS_ADDRESS + "/resolve");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("provisioning stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        for (ServerSocket listener : listeners) {
            try {
                listener.close();
            } catch (IOException e) {
            }
        }
        listeners.clear();
        // a listener is closed for good once the thread blocked in its accept has left
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
            }
        }
        acceptors.clear();
    }

    public static void main(String[] args) {
        start();
    }

    /** PROV replies carry this RESULT and no switch address ("1" invalid opcode, "2" not supported); null answers again. */
    public static synchronized void refuse(String result) {
        refusal = result;
    }

    /** The next count PROV requests are cut off (connection reset) without a reply. */
    public static synchronized void dropNext(int count) {
        drops = count;
    }

    /** What was served, in order: "PROV tcp", "PROV http dropped", "BALANCE tcp <user>", "DNS <name>", ... */
    public static synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    /** Answers again, drops nothing, forgets what was served. */
    public static synchronized void reset() {
        refusal = null;
        drops = 0;
        served.clear();
    }

    private static void listen(String address, final int port) throws IOException {
        final ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(address, port));
        listeners.add(listener);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket socket = listener.accept();
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (port == DNS_PORT) {
                                    resolve(socket);
                                } else {
                                    serve(socket, port, port == PROV_HTTP_PORT || port == BALANCE_HTTP_PORT);
                                }
                            }
                        });
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "provisioning-" + port);
        acceptor.start();
        acceptors.add(acceptor);
    }

    /** One exchange on a connection; a request that gets no reply is cut off with a reset. */
    static void serve(Socket socket, int port, boolean http) {
        String transport = http ? "http" : "tcp";
        try {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] reply;
            if (!http) {
                DataInputStream data = new DataInputStream(in);
                byte[] wire = new byte[data.readUnsignedShort()];
                data.readFully(wire);
                reply = answer(wire, transport);
                if (reply != null) {
                    out.write(new byte[]{(byte) (reply.length >> 8), (byte) reply.length});
                    out.write(reply);
                }
            } else {
                String headers = readHeaders(in);
                if (headers == null) {
                    socket.close();
                    return;
                }
                if (!headers.startsWith("GET /clientCGI ")) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    socket.close();
                    return;
                }
                byte[] body = new byte[contentLength(headers)];
                new DataInputStream(in).readFully(body);
                if (startsWithDelimiter(body)) {
                    body = Arrays.copyOfRange(body, DELIMITER.length(), body.length);
                }
                // Direct balance requests come unencoded whatever the header says, and take an unencoded reply.
                boolean base64 = port != BALANCE_HTTP_PORT && headers.toLowerCase(Locale.US).contains("content-transfer-encoding: base64");
                if (base64) {
                    body = Base64.getMimeDecoder().decode(body);
                }
                reply = answer(body, transport);
                if (reply != null) {
                    if (base64) {
                        reply = Base64.getEncoder().encode(reply);
                    }
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + (base64 ? "Content-Transfer-Encoding: base64\r\n" : "")
                            + "Content-Length: " + reply.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(reply);
                }
            }
            out.flush();
            if (reply == null) {
                socket.setSoLinger(true, 0);
            }
            socket.close();
        } catch (Exception e) {
            log(transport + " port " + port + ": " + e);
            try {
                socket.close();
            } catch (IOException e1) {
            }
        }
    }

    /** The encrypted reply to an encrypted request, or null for none (dropped or unreadable). */
    static byte[] answer(byte[] wire, String transport) {
        byte[] plain = decrypt(wire);
        if (plain == null || plain.length < 4 || plain[0] != 1) {
            log(transport + ": unreadable packet");
            return null;
        }
        Map<Integer, List<String>> attributes = attributes(plain);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        String shown;
        synchronized (ProvisioningServer.class) {
            if (plain[1] == PROV_REQUEST) {
                if (drops > 0) {
                    drops--;
                    record("PROV " + transport + " dropped");
                    return null;
                }
                String opcode = first(attributes, OPCODE);
                String result = refusal != null ? refusal : (opcode == null || opcode.isEmpty() ? "1" : "0");
                header(reply, PROV_REPLY);
                attribute(reply, RESULT, result);
                if (result.equals("0")) {
                    attribute(reply, SWITCH_IP, switchHost);
                    attribute(reply, SWITCH_PORT, switchPort);
                    attribute(reply, BALANCE_SERVER_ATTR, BALANCE_SERVER);
                    attribute(reply, BALANCE_MODE, "0");
                    for (String proxy : PROXIES) {
                        attribute(reply, PROXY, proxy);
                    }
                }
                shown = "PROV " + transport + " -> " + (result.equals("0") ? switchHost + ":" + switchPort : "RESULT " + result);
                record("PROV " + transport);
            } else if (plain[1] == BALANCE_REQUEST) {
                String user = first(attributes, USER);
                Double balance = user == null || user.isEmpty() ? null : BackendServer.balance(user);
                header(reply, BALANCE_REPLY);
                attribute(reply, RESULT, balance != null ? "0" : "1");
                if (balance != null) {
                    attribute(reply, BALANCE, String.format(Locale.US, "%.2f", balance));
                }
                shown = "BALANCE " + transport + " " + user + " -> " + (balance != null ? balance : "no subscriber");
                record("BALANCE " + transport + " " + user);
            } else {
                log(transport + ": packet type " + plain[1]);
                return null;
            }
        }
        log(shown);
        byte[] packet = reply.toByteArray();
        packet[2] = (byte) (packet.length >> 8);
        packet[3] = (byte) packet.length;
        return encrypt(packet);
    }

    // Encryption: a random nonzero key byte first, then each plain byte XOR the encrypted byte before it.

    static byte[] encrypt(byte[] plain) {
        byte[] wire = new byte[plain.length + 1];
        wire[0] = (byte) (1 + random.nextInt(255));
        for (int i = 0; i < plain.length; i++) {
            wire[i + 1] = (byte) (plain[i] ^ wire[i]);
        }
        return wire;
    }

    static byte[] decrypt(byte[] wire) {
        if (wire.length < 1) {
            return null;
        }
        byte[] plain = new byte[wire.length - 1];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (wire[i + 1] ^ wire[i]);
        }
        return plain;
    }

    private static void header(ByteArrayOutputStream out, int type) {
        out.write(1);
        out.write(type);
        out.write(0);
        out.write(0);
    }

    private static void attribute(ByteArrayOutputStream out, int type, String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        out.write(type);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    /** Attributes of a plain packet, by type, up to the length its header gives. */
    static Map<Integer, List<String>> attributes(byte[] plain) {
        Map<Integer, List<String>> attributes = new HashMap<>();
        int end = Math.min(plain.length, ((plain[2] & 0xff) << 8) | (plain[3] & 0xff));
        int offset = 4;
        while (offset + 3 <= end) {
            int length = ((plain[offset + 1] & 0xff) << 8) | (plain[offset + 2] & 0xff);
            if (offset + 3 + length > end) {
                break;
            }
            List<String> values = attributes.get(plain[offset] & 0xff);
            if (values == null) {
                values = new ArrayList<>();
                attributes.put(plain[offset] & 0xff, values);
            }
            values.add(new String(plain, offset + 3, length, StandardCharsets.UTF_8));
            offset += 3 + length;
        }
        return attributes;
    }

    private static String first(Map<Integer, List<String>> attributes, int type) {
        List<String> values = attributes.get(type);
        return values == null ? null : values.get(0);
    }

    private static String readHeaders(InputStream in) throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b == -1) {
                return null;
            }
            headers.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return headers.toString("US-ASCII");
    }

    private static int contentLength(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                return Integer.parseInt(line.substring(15).trim());
            }
        }
        return 0;
    }

    private static boolean startsWithDelimiter(byte[] body) {
        return body.length >= DELIMITER.length()
                && new String(body, 0, DELIMITER.length(), StandardCharsets.US_ASCII).equals(DELIMITER);
    }

    private static synchronized void record(String what) {
        served.add(what);
    }

    static void log(String message) {
        System.out.println("[provisioning] " + message);
    }

    /**
     * The public DNS-over-HTTPS JSON API, one request a connection: A records of a name as this machine
     * resolves it. TLS is taken up per connection, so that it uses the security providers in force then.
     */
    static void resolve(Socket socket) {
        try {
            SSLSocket ssl = (SSLSocket) BackendServer.sslContext().getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.setSoTimeout(10000);
            String headers = readHeaders(ssl.getInputStream());
            String name = null;
            int query = headers == null ? -1 : headers.indexOf('?');
            if (query >= 0 && headers.startsWith("GET /resolve?")) {
                for (String pair : headers.substring(query + 1, headers.indexOf(' ', query)).split("&")) {
                    if (pair.startsWith("name=")) {
                        name = URLDecoder.decode(pair.substring(5), "UTF-8");
                    }
                }
            }
            StringBuilder answers = new StringBuilder();
            try {
                for (InetAddress address : name == null ? new InetAddress[0] : InetAddress.getAllByName(name)) {
                    if (address instanceof Inet4Address) {
                        answers.append(answers.length() > 0 ? "," : "").append("{\"name\":\"").append(name)
                                .append(".\",\"type\":1,\"TTL\":300,\"data\":\"").append(address.getHostAddress()).append("\"}");
                    }
                }
            } catch (Exception e) {
                // not resolved: NXDOMAIN
            }
            String json = answers.length() > 0 ? "{\"Status\":0,\"Answer\":[" + answers + "]}" : "{\"Status\":3}";
            record("DNS " + name);
            log("DNS " + name + " -> " + json);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/dns-json\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            ssl.close();
        } catch (Exception e) {
            log("public DNS: " + e);
            try {
                socket.close();
            } catch (IOException e1) {
            }
        }
    }
}
