// Stand-in for the SignalR Java client's Platform: remembers the platform component it is given;
// the stand-in's connections need nothing from it.
package microsoft.aspnet.signalr.client;

public class Platform {

    private static volatile PlatformComponent component;

    private Platform() {
    }

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }
}
