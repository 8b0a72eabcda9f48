// Stand-in for the SignalR Java client's Action: a callback given a SignalRFuture's result.
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
