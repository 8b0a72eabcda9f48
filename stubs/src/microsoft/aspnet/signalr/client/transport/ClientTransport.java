// Stand-in for the SignalR Java client's ClientTransport: the transport HubConnection.start takes.
// The stand-in has one transport, the WebSocket.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
}
