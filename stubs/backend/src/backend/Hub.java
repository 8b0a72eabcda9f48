// Stands in for the ride service's SignalR hub "ClientHub" (a WebSocket server) and, through Store.advance,
// for the drivers' side. Wire format, shared with the SignalR client stand-in:
//   client -> server  {"H":"ClientHub","M":"<method>","A":["<string arg>",...],"I":<id>}
//   server -> client  {"I":<id>,"R":"<string>"} or {"I":<id>,"R":null}; {"I":<id>,"E":"<message>"} on failure.
// Methods: hello, Connect_AS([clientId]), echo_AS, getAvailable_Vehicle_Locations(lat, lon),
// get_DriverLocation_JobStatus(jobId, driverId).
package backend;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Hub extends WebSocketServer {
    /** A reply (of the hub or the SOAP service) leaves this long after its call, as over a network: the hub's callers wait for it off the main thread, and a screen is ready before its first answer. */
    static final long REPLY_DELAY_MS = 50;

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** What the hub remembers of one connection. */
    static final class Conn { volatile String clientId, user; }

    Hub(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("hub did not start");
        if (startError != null) throw startError;
    }

    @Override public void onStart() { started.countDown(); }

    /**
     * This stub takes a WebSocket on any path and sends nothing when it opens, and afterwards it
     * only answers calls. ASP.NET SignalR works differently: it wants a negotiate request and a
     * connection token before the connect request, it sends an init message carrying "S":1 once
     * the connection starts, and it sends empty keep-alive messages between calls.
     */
    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Conn c = new Conn();
        c.user = handshake.getFieldValue("User-Name");
        conn.setAttachment(c);
        Backend.log("hub open " + handshake.getResourceDescriptor() + (c.user.isEmpty() ? "" : " User-Name " + c.user));
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Conn c = conn.getAttachment();
        Backend.log("hub close" + (c != null && c.clientId != null ? " client " + c.clientId : ""));
    }

    @Override public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {  // the server itself failed, e.g. the port is taken
            startError = ex;
            started.countDown();
        }
        Backend.log("hub error " + ex);
    }

    @Override public void onMessage(WebSocket conn, String text) {
        String id = "null";
        String reply;
        try {
            Object parsed = new Json(text).value();
            if (!(parsed instanceof Map)) throw new IllegalArgumentException("a message is a JSON object");
            Map<?, ?> m = (Map<?, ?>) parsed;
            Object i = m.get("I");
            id = i == null ? "null" : i instanceof BigDecimal ? ((BigDecimal) i).toPlainString() : Backend.q(i.toString());
            Object hub = m.get("H");
            if (hub != null && !"ClientHub".equalsIgnoreCase(hub.toString())) throw new IllegalArgumentException("Unknown hub " + hub);
            String method = String.valueOf(m.get("M"));
            List<String> args = new ArrayList<>();
            if (m.get("A") instanceof List)
                for (Object a : (List<?>) m.get("A"))
                    args.add(a == null ? "" : a instanceof BigDecimal ? ((BigDecimal) a).toPlainString() : a.toString());
            String result = call(conn.getAttachment(), method, args);
            reply = "{\"I\":" + id + ",\"R\":" + (result == null ? "null" : Backend.q(result)) + "}";
            Backend.log("hub " + method + args + " -> " + result);
        } catch (Exception e) {
            reply = "{\"I\":" + id + ",\"E\":" + Backend.q(e.getMessage() == null ? e.toString() : e.getMessage()) + "}";
            Backend.log("hub error reply " + reply);
        }
        networkDelay();
        conn.send(reply);
    }

    /** Holds a reply back for REPLY_DELAY_MS, as a network does. */
    static void networkDelay() {
        try {
            Thread.sleep(REPLY_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String call(Conn c, String method, List<String> a) {
        switch (method) {
            case "hello":
                return null;
            case "Connect_AS":
                if (!a.isEmpty()) c.clientId = a.get(0);
                return null;
            case "echo_AS":
                return a.isEmpty() ? null : a.get(0);
            case "getAvailable_Vehicle_Locations":
                need(method, a, 2);
                return vehicles(a.get(0), a.get(1));
            case "get_DriverLocation_JobStatus":
                need(method, a, 2);
                return jobStatus(a.get(0), a.get(1));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private static void need(String method, List<String> a, int n) {
        if (a.size() != n) throw new IllegalArgumentException(method + " takes " + n + " arguments, not " + a.size());
    }

    /** Free vehicles within NEARBY_KM of the point: "name|number|lat|lon" records joined by "|~|"; "" when none. */
    private String vehicles(String latText, String lonText) {
        Double lat = Store.parseCoord(latText, 90), lon = Store.parseCoord(lonText, 180);
        if (lat == null || lon == null) return "";  // no location fix yet
        List<String> rows = new ArrayList<>();
        synchronized (store) {
            for (Store.Vehicle v : store.freeNear(lat, lon, Store.NEARBY_KM))
                rows.add(Soap.join("|", v.name, v.number, Store.coord(v.lat), Store.coord(v.lon)));
        }
        return String.join("|~|", rows);
    }

    /** The status code, driver lat, lon, destination lat, lon ("0.0" when no destination was given). */
    static String[] statusFields(Store.Job j) {
        return new String[] {String.valueOf(j.status), Store.coord(j.vehicle.lat), Store.coord(j.vehicle.lon),
                j.destLat == null ? "0.0" : Store.coord(j.destLat), j.destLon == null ? "0.0" : Store.coord(j.destLon)};
    }

    /** Five "name|value" rows joined by "|~|"; every status request moves the ride one step first. */
    private String jobStatus(String jobId, String driverId) {
        synchronized (store) {
            Store.Job j = store.job(jobId);
            if (j == null || !String.valueOf(j.vehicle.driverId).equals(driverId.trim()))
                return rows("0", "1", "Ride not found.", "job " + jobId + " of driver " + driverId, "0");
            if (j.status == Store.CANCELLED)
                return rows("0", "1", "This ride was cancelled.", "job " + j.id + " cancelled", "0");
            store.advance(j);
            return rows("1", "0", "Ride status.", "none", String.join("{-}", statusFields(j)));
        }
    }

    private static String rows(String status, String code, String show, String stack, String extra) {
        return "Status|" + status + "|~|ErrorCode|" + code + "|~|ErrorToShow|" + Soap.f(show) + "|~|ErrorStack|" + Soap.f(stack)
                + "|~|Extra|" + extra;
    }

    /** A small JSON reader for the hub's messages: objects, arrays, strings, numbers (BigDecimal), true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            Object v = read();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing text in JSON at " + i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char peek() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("expected '" + c + "' in JSON at " + i);
            i++;
        }

        private Object read() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do {
                    String k = string();
                    expect(':');
                    m.put(k, read());
                } while (comma());
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do l.add(read()); while (comma());
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("unexpected '" + c + "' in JSON at " + i);
            return new BigDecimal(s.substring(start, i));
        }

        private boolean comma() {
            if (peek() == ',') { i++; return true; }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unterminated JSON string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }
    }
}
