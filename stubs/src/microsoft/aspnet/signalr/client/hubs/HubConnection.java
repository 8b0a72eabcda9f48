// Stand-in for the SignalR Java client's HubConnection: one WebSocket (Java-WebSocket) to a hub
// server, carrying hub method calls in the stand-in's own JSON format, which the backend hub
// stand-in speaks too.
//
// Wire format
//   Socket:  the connection URL with its scheme changed http -> ws, https -> wss (host, port,
//            path and query kept). The headers the Credentials add to the Request (e.g.
//            "User-Name: BNK") go on the WebSocket opening handshake.
//   Call (client -> server), one text frame per call:
//            {"H":"<hub name>","M":"<method>","A":[<args>],"I":<call id>}
//            every argument is a JSON string, String.valueOf(arg) (a null argument is "null");
//            the call id is an int, counting from 1 on each connection.
//   Reply (server -> client), one text frame for every call:
//            {"I":<call id>,"R":<result: a string, or null>}    the call succeeded
//            {"I":<call id>,"E":"<error message>"}              the call failed
//            A failed call's future fails with an Exception whose message is the E text; a frame
//            without "I" is ignored. When the socket closes, calls still unanswered fail.
//
// start() completes when the socket opens (state Connected) or fails to; the future completes on
// the socket's own thread. After a close or a failure the state is Disconnected. Calling a hub
// method while the socket is not open throws WebsocketNotConnectedException (Java-WebSocket's).
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HubConnection {

    /** How long opening the socket may take. */
    private static final int CONNECT_TIMEOUT_MS = 20000;

    private final String url;
    private final Logger logger = new Logger() {
    };
    private final Map<String, HubProxy> proxies = new HashMap<>();
    private final Map<Integer, PendingCall<?>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextCallId = new AtomicInteger(1);
    private volatile Credentials credentials;
    private volatile WebSocketClient socket;
    private volatile ConnectionState state = ConnectionState.Disconnected;

    public HubConnection(String url) {
        this.url = url;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public synchronized HubProxy createHubProxy(String hubName) {
        HubProxy proxy = proxies.get(hubName);
        if (proxy == null) {
            proxy = new HubProxy(this, hubName);
            proxies.put(hubName, proxy);
        }
        return proxy;
    }

    public Logger getLogger() {
        return logger;
    }

    public ConnectionState getState() {
        return state;
    }

    /** Opens the WebSocket; the future completes when it is open, or fails when it cannot be. */
    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> started = new SignalRFuture<>();
        WebSocketClient previous = socket;
        if (previous != null) {
            previous.close();
            failPending(new IOException("connection restarted"));
        }
        URI uri;
        Map<String, String> headers;
        try {
            uri = webSocketUri(url);
            Request request = new Request(url);
            Credentials c = credentials;
            if (c != null) {
                c.prepareRequest(request);
            }
            headers = request.getHeaders();
        } catch (RuntimeException | URISyntaxException e) {
            state = ConnectionState.Disconnected;
            started.triggerError(e);
            return started;
        }

        WebSocketClient client = new WebSocketClient(uri, new Draft_6455(), headers, CONNECT_TIMEOUT_MS) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (socket == this) {
                    state = ConnectionState.Connected;
                }
                started.setResult(null);
            }

            @Override
            public void onMessage(String message) {
                handleReply(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (socket == this) {
                    state = ConnectionState.Disconnected;
                    failPending(new IOException("connection closed (" + code + " " + reason + ")"));
                }
                started.triggerError(new IOException("WebSocket to " + getURI() + " closed before it opened ("
                        + code + " " + reason + ")"));
            }

            @Override
            public void onError(Exception ex) {
                started.triggerError(ex);
            }
        };
        socket = client;
        state = ConnectionState.Connecting;
        client.connect();
        return started;
    }

    /** Closes the connection; calls still unanswered fail. */
    public void stop() {
        close("stopped");
    }

    /** Drops the connection; calls still unanswered fail. */
    public void disconnect() {
        close("disconnected");
    }

    private void close(String why) {
        state = ConnectionState.Disconnected;
        WebSocketClient s = socket;
        if (s != null) {
            s.close();
        }
        failPending(new IOException("connection " + why));
    }

    /** Sends one call frame; throws WebsocketNotConnectedException if the socket is not open. */
    <E> SignalRFuture<E> send(String hubName, String method, Class<E> resultClass, Object[] args) {
        WebSocketClient s = socket;
        if (s == null) {
            throw new WebsocketNotConnectedException();
        }
        int id = nextCallId.getAndIncrement();
        SignalRFuture<E> future = new SignalRFuture<>();
        String frame;
        try {
            JSONArray arguments = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    arguments.put(String.valueOf(arg));
                }
            }
            frame = new JSONObject()
                    .put("H", hubName)
                    .put("M", method)
                    .put("A", arguments)
                    .put("I", id)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        pending.put(id, new PendingCall<>(future, resultClass));
        try {
            s.send(frame);
        } catch (RuntimeException e) {
            pending.remove(id);
            throw e;
        }
        return future;
    }

    private void handleReply(String message) {
        PendingCall<?> call;
        JSONObject reply;
        try {
            reply = new JSONObject(message);
            if (!reply.has("I")) {
                return;
            }
            call = pending.remove(reply.getInt("I"));
        } catch (JSONException e) {
            return;
        }
        if (call == null) {
            return;
        }
        if (reply.has("E") && !reply.isNull("E")) {
            call.future.triggerError(new Exception(reply.optString("E")));
        } else {
            call.complete(reply.isNull("R") ? null : reply.opt("R"));
        }
    }

    private void failPending(Throwable why) {
        List<PendingCall<?>> calls = new ArrayList<>(pending.values());
        pending.clear();
        for (PendingCall<?> call : calls) {
            call.future.triggerError(why);
        }
    }

    private static URI webSocketUri(String url) throws URISyntaxException {
        int colon = url.indexOf(':');
        String scheme = colon < 0 ? "" : url.substring(0, colon).toLowerCase();
        String wsScheme;
        if (scheme.equals("http") || scheme.equals("ws")) {
            wsScheme = "ws";
        } else if (scheme.equals("https") || scheme.equals("wss")) {
            wsScheme = "wss";
        } else {
            throw new URISyntaxException(url, "not an http(s) URL");
        }
        return new URI(wsScheme + url.substring(colon));
    }

    /** An unanswered call: its future and the type its result is converted to. */
    private static final class PendingCall<E> {
        final SignalRFuture<E> future;
        final Class<E> resultClass;

        PendingCall(SignalRFuture<E> future, Class<E> resultClass) {
            this.future = future;
            this.resultClass = resultClass;
        }

        void complete(Object raw) {
            if (raw == null || resultClass == Void.class || resultClass == void.class) {
                future.setResult(null);
            } else if (resultClass == String.class) {
                future.setResult(resultClass.cast(String.valueOf(raw)));
            } else if (resultClass.isInstance(raw)) {
                future.setResult(resultClass.cast(raw));
            } else {
                future.triggerError(new ClassCastException("hub result " + raw + " is not a " + resultClass.getName()));
            }
        }
    }
}
