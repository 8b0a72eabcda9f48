// Stand-in for ksoap2's SoapSerializationEnvelope: holds the request SoapObject and, after
// HttpTransportSE.call, the reply, whose result getResponse() gives.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * true: parameters are written in the operation's namespace (what .NET services read);
     * false: they are written unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the "...Response" element (the "...Result" element): a SoapObject, or a
     * SoapPrimitive when it holds only text. Null when no reply was read or the response element
     * is empty. Throws the fault when the reply was a SOAP Fault.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
