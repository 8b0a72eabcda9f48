// Stand-in for the SignalR Java client's AndroidPlatformComponent: the Android platform component
// handed to Platform.loadPlatformComponent. It carries nothing.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {

    public AndroidPlatformComponent() {
    }
}
