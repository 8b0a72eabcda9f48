// Stand-in for the SignalR Java client's Credentials: lets the caller add headers to the request
// that opens the connection (the WebSocket handshake).
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

public interface Credentials {
    void prepareRequest(Request request);
}
