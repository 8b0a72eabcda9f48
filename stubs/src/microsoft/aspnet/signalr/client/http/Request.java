// Stand-in for the SignalR Java client's http.Request: the request that opens a connection, as
// Credentials.prepareRequest sees it. Its headers are sent on the WebSocket handshake.
package microsoft.aspnet.signalr.client.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** A copy of the headers added so far. */
    public Map<String, String> getHeaders() {
        return new LinkedHashMap<>(headers);
    }

    @Override
    public String toString() {
        return "Request{" + url + ", headers=" + headers + "}";
    }
}
