// Stand-in for the SignalR Java client's Logger: the type HubConnection.getLogger() returns and
// WebsocketTransport takes. Nothing is logged through it.
package microsoft.aspnet.signalr.client;

public interface Logger {
}
