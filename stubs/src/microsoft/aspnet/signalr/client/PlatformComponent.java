// Stand-in for the SignalR Java client's PlatformComponent: the type Platform.loadPlatformComponent
// takes.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
