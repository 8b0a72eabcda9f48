// Stand-in for ksoap2's HttpTransportSE: a SOAP 1.1 client over HttpURLConnection.
//
// call(action, envelope) writes
//   <?xml version="1.0" encoding="utf-8"?>
//   <soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>
//     <op xmlns="ns"><Param1>text</Param1><Param2/>...</op>
//   </soap:Body></soap:Envelope>
// (op is the SoapObject's name trimmed, ns its namespace; one child a property in order, text
// XML-escaped, a null value an empty element; with dotNet false the children are unqualified),
// POSTs it with "Content-Type: text/xml; charset=utf-8" and "SOAPAction: \"<action>\"", and parses
// the reply with the platform's XmlPullParser into envelope.bodyIn: the Body's first element as a
// tree where an element with child elements (or with nothing in it at all) is a SoapObject whose
// properties are its children in document order, named by local name, and an element with only
// text is a SoapPrimitive of that text. A Body holding a Fault throws SoapFault (its faultstring
// the message); an HTTP status >= 400 without a Fault throws IOException.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    /** Connect and read timeout when the constructor is given none. */
    public static final int DEFAULT_TIMEOUT_MS = 20000;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT_MS);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        boolean qualified = !(envelope instanceof SoapSerializationEnvelope)
                || ((SoapSerializationEnvelope) envelope).dotNet;
        byte[] request = writeEnvelope(envelope.bodyOut, qualified).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestProperty("Accept", "text/xml");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);

            Object body;
            try {
                body = reply.length == 0 ? null : parseBody(reply);
            } catch (XmlPullParserException | IOException e) {
                if (status >= 400) {
                    throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
                }
                throw e;
            }
            if (body instanceof SoapFault) {
                envelope.bodyIn = body;
                throw (SoapFault) body;
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
            }
            if (body == null) {
                throw new IOException("reply from " + url + " has no SOAP Body element");
            }
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }

    // ---- writing -------------------------------------------------------------------------

    private static String writeEnvelope(Object bodyOut, boolean qualified) {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IllegalArgumentException("the envelope's output is not a SoapObject: " + bodyOut);
        }
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV11).append("\"");
        sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        sb.append("<soap:Body>");
        String name = op.getName() == null ? "" : op.getName().trim();
        String ns = op.getNamespace() == null ? "" : op.getNamespace();
        if (qualified) {
            sb.append('<').append(name).append(" xmlns=\"").append(escape(ns)).append("\">");
            writeChildren(sb, op);
            sb.append("</").append(name).append('>');
        } else {
            sb.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
            writeChildren(sb, op);
            sb.append("</n0:").append(name).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static void writeChildren(StringBuilder sb, SoapObject parent) {
        for (int i = 0; i < parent.getPropertyCount(); i++) {
            PropertyInfo p = parent.getPropertyInfo(i);
            String name = p.getName() == null ? "" : p.getName().trim();
            Object value = p.getValue();
            if (value == null) {
                sb.append('<').append(name).append("/>");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(name).append('>');
                writeChildren(sb, (SoapObject) value);
                sb.append("</").append(name).append('>');
            } else {
                sb.append('<').append(name).append('>');
                sb.append(escape(String.valueOf(value)));
                sb.append("</").append(name).append('>');
            }
        }
    }

    /** Escapes XML markup characters; drops the control characters XML 1.0 does not allow. */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // ---- reading -------------------------------------------------------------------------

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The Body's first element: a SoapFault if it is a Fault, else its tree. Null when the reply
     * has no Envelope/Body or the Body is empty.
     */
    private static Object parseBody(byte[] reply) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(reply), null);

        if (!nextStartTag(parser) || !"Envelope".equals(parser.getName())) {
            return null;
        }
        // Skip an optional Header; find Body.
        while (nextStartTag(parser)) {
            if ("Body".equals(parser.getName())) {
                if (!nextStartTag(parser)) {
                    return null;
                }
                if ("Fault".equals(parser.getName())) {
                    return readFault(parser);
                }
                return readElement(parser);
            }
            skip(parser);
        }
        return null;
    }

    /** Moves to the next START_TAG before the current element ends; false if there is none. */
    private static boolean nextStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
    }

    /** At a START_TAG: skips to its END_TAG. */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /**
     * At a START_TAG: reads the element up to its END_TAG. Child elements make a SoapObject (text
     * between them is ignored); no child elements and some text make a SoapPrimitive; an element
     * with nothing in it, or only formatting whitespace across lines, is an empty SoapObject.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (object != null) {
            return object;
        }
        String value = text.toString();
        boolean formattingOnly = value.trim().isEmpty() && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0);
        if (value.isEmpty() || formattingOnly) {
            return new SoapObject(namespace, name);
        }
        return new SoapPrimitive(namespace, name, value);
    }

    /** At the Fault START_TAG: reads faultcode and faultstring. */
    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String faultcode = null;
        String faultstring = null;
        while (nextStartTag(parser)) {
            String name = parser.getName();
            Object value = readElement(parser);
            if ("faultcode".equals(name)) {
                faultcode = value instanceof SoapPrimitive ? value.toString() : "";
            } else if ("faultstring".equals(name)) {
                faultstring = value instanceof SoapPrimitive ? value.toString() : "";
            }
        }
        return new SoapFault(faultcode, faultstring);
    }
}
