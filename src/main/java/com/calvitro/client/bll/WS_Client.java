/*
 * Calls one operation of a SOAP 1.1 web service in the background using ksoap2 and returns its
 * response. Before calling execute, the caller sets OPERATION_NAME and fills PARAMETERS.
 * doInBackground turns each map entry into a request property, posts the envelope to the fixed
 * address and returns envelope.getResponse(). If the transport fails or a fault comes back, it
 * returns a string starting with "ERR: " instead.
 */
package com.calvitro.client.bll;

import android.os.AsyncTask;

import com.calvitro.client.ErrorLog;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WS_Client extends AsyncTask {

    String className = "WS_Client";

    /**
     * The service dispatches on this action, so doInBackground sets it to the namespace followed
     * by OPERATION_NAME.
     */
    private String SOAP_ACTION = "http://tempuri.org/UploadLocationData";
    public String OPERATION_NAME = "";
    private final String WSDL_TARGET_NAMESPACE ="http://tempuri.org/";
    private final String SOAP_ADDRESS = "https://www.rideapp.example/ws/client_ws.asmx";
    /**
     * Keys become element names, and HashMap iteration order decides the order of the properties
     * in the request.
     */
    public HashMap<String,Object> PARAMETERS = new HashMap<>();

    @Override
    protected Object doInBackground(Object[] objects) {
        SOAP_ACTION = WSDL_TARGET_NAMESPACE + OPERATION_NAME;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
        try{
            Set set = PARAMETERS.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                PropertyInfo pi = new PropertyInfo();
                pi.setName(mentry.getKey().toString());

                pi.setValue(mentry.getValue());
                // Only Integer, String and Double values get an explicit type. Any other value is
                // added with no type set.
                if (mentry.getValue() instanceof Integer) {
                    pi.setType(Integer.class);
                } else if (mentry.getValue() instanceof String) {
                    pi.setType(String.class);
                } else if (mentry.getValue() instanceof Double) {
                    pi.setType(Double.class);
                }

                request.addProperty(pi);
            }
        }
        catch(Exception ex)
        {
            // A failure while building the request is only logged. The call below still goes ahead
            // with whatever properties were already added.
            String Error = ex.toString();
            String Error_Route = className + "|doInBackground";
            String Error_Data = objects.toString();
            String Error_Stack = Error_Route + objects + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 qualifies the parameters with the namespace in the way ASP.NET
        // services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
        String result = null;
        try {
            httpTransport.call(SOAP_ACTION,envelope);
            // getResponse gives the first child of the response body, usually a SoapPrimitive or
            // SoapObject, so callers cast it or call toString on it.
            return envelope.getResponse();
        }
        catch(Exception exception)
        {
            String Error = exception.toString();
            String Error_Route = className + "|doInBackground";
            String Error_Data = SOAP_ACTION.toString() + "|" + envelope.toString();
            String Error_Stack = Error_Route + objects + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(exception);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            // The exception is turned into text, so no exception reaches the caller.
            result = "ERR: " + exception.toString();
        }
        return result;
    }
}
