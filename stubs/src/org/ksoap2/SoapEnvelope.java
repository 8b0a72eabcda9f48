// Stand-in for ksoap2's SoapEnvelope: the SOAP version constant and the envelope's outgoing and
// incoming bodies, which HttpTransportSE writes and fills.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1 (envelope namespace http://schemas.xmlsoap.org/soap/envelope/). */
    public static final int VER11 = 110;

    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The version this envelope was made for. */
    public final int version;

    /** The request: the operation's SoapObject, written into the Body. */
    public Object bodyOut;

    /**
     * The reply, set by HttpTransportSE.call: the Body's first element (the "...Response"
     * SoapObject), or a SoapFault when the Body held a Fault.
     */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
