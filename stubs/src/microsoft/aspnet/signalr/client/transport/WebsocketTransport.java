// Stand-in for the SignalR Java client's WebsocketTransport: selects the WebSocket transport
// (HubConnection opens the socket itself, with Java-WebSocket).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class WebsocketTransport implements ClientTransport {

    private final Logger logger;

    public WebsocketTransport(Logger logger) {
        this.logger = logger;
    }
}
