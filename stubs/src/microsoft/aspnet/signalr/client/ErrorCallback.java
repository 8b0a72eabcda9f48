// Stand-in for the SignalR Java client's ErrorCallback: a callback given a SignalRFuture's failure.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
