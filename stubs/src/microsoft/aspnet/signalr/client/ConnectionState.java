// Stand-in for the SignalR Java client's ConnectionState: the states HubConnection.getState()
// reports. toString() is the constant's name (callers compare it with "Disconnected").
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
