// Stand-in for the SignalR Java client's HubProxy: calls methods of one hub over its
// HubConnection (message format in HubConnection's header).
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private final HubConnection connection;
    private final String hubName;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /**
     * Calls a hub method whose result is not wanted; the future completes when the hub answers.
     * Throws WebsocketNotConnectedException if the connection's socket is not open.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, Void.class, args);
    }

    /**
     * Calls a hub method; the future completes with the hub's result converted to resultClass.
     * Throws WebsocketNotConnectedException if the connection's socket is not open.
     */
    public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
        return connection.send(hubName, method, resultClass, args);
    }
}
