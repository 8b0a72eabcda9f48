// Stands in for the ride service's SOAP 1.1 web service (/ws/client_ws.asmx): every operation the app calls
// (accounts and one-time codes, rides, fares, ratings, history, profile), the two it never calls, and a SOAP
// Fault for any other operation or for a SOAPAction header that names another. Each reply is a .NET DataSet
// diffgram with one Table row of Status, ErrorCode, ErrorToShow, ErrorStack and Extra, Extra in exactly the field
// order and separators its reader in the app splits.
package backend;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses the request envelope with a namespace-aware DOM parser that refuses any DOCTYPE, takes
 * the first element inside Body as the operation, and maps each of its child elements' local names
 * to trimmed text, with xsi:nil="true" giving an empty string. If a SOAPAction header is present
 * it is checked against that operation. The chosen handler then runs while the shared Store is
 * locked and returns a Reply, and dataSet serialises it, writing null or empty columns as "none".
 * Faults are sent with HTTP 500 and everything else with 200. Sign-up depends on call order:
 * sendOTP stores a code, verifyOTP turns it into a Verified entry for the same source, and a
 * sign-up with that source must arrive before the entry expires.
 */
final class Soap {
    static final String[] STD5 = {"Status", "ErrorCode", "ErrorToShow", "ErrorStack", "Extra"};

    /** An HTTP status and the XML to send. */
    static final class Answer {
        final int code;
        final String xml, summary;
        Answer(int code, String xml, String summary) { this.code = code; this.xml = xml; this.summary = summary; }
    }

    private final Backend backend;
    private final Store store;

    Soap(Backend backend, Store store) {
        this.backend = backend;
        this.store = store;
    }

    // ---- envelope in and out ----

    Answer handle(String body, String soapAction) {
        String op;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            Element soapBody = child(d.getDocumentElement(), "Body");
            Element opEl = soapBody == null ? null : child(soapBody, null);
            if (opEl == null) return fault("soap:Client", "No operation in the SOAP Body.");
            op = opEl.getLocalName().trim();
            for (Node n = opEl.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                    p.put(e.getLocalName().trim(), nil ? "" : e.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            return fault("soap:Client", "The request is not a SOAP envelope: " + e.getMessage());
        }
        // A .asmx service routes on the SOAPAction header, so it must name the Body's operation.
        if (soapAction != null && !soapAction.replace("\"", "").trim().equals("http://tempuri.org/" + op))
            return fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + soapAction + ".");
        synchronized (store) {
            Reply r;
            switch (op) {
                case "sendOTP": r = sendOTP(p); break;
                case "verifyOTP": r = verifyOTP(p); break;
                case "sign_Up": r = signUp(p, "mobile"); break;
                case "GoogleSign_Up": r = signUp(p, "Gmail"); break;
                case "FacebookSign_Up": r = signUp(p, "Fmail"); break;
                case "sign_In": r = signIn(p); break;
                case "GetFacebookRegistrationStatus": r = registrationStatus(p, "Fmail"); break;
                case "GetGoogleRegistrationStatus": r = registrationStatus(p, "Gmail"); break;
                case "get_Running_Job_Details": r = runningJob(p); break;
                case "create_New_Job": r = createJob(p); break;
                case "cancel_Job_after_Accept": r = cancelJob(p); break;
                case "get_Fare_Details": r = fareDetails(p); break;
                case "update_Driver_Rating": r = driverRating(p); break;
                case "getJobs_History": r = history(p); break;
                case "update_Profile": r = updateProfile(p); break;
                case "get_DriverLocation_JobStatus": r = jobStatus(p); break;
                case "getAvailable_Vehicle_Locations": return vehicleRows(op, p);
                default: return fault("soap:Client", "Unknown operation: " + op);
            }
            return new Answer(200, dataSet(op, STD5, List.<String[]>of(r.cols())), op + " -> " + r.status + " " + r.extra);
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The serialised .NET DataSet the readers take apart: result, schema (property 0), diffgram (property 1). */
    static String dataSet(String op, String[] columns, List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        // The schema written here declares only the NewDataSet element, and each Table row carries
        // no diffgr:id or msdata:rowOrder attribute. A DataSet serialised by .NET instead includes
        // the Table element and its column definitions in the schema and adds those attributes to
        // each row.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
          .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
          .append('<').append(op).append("Response xmlns=\"http://tempuri.org/\"><").append(op).append("Result>")
          .append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"NewDataSet\"><xs:element name=\"NewDataSet\"/></xs:schema>")
          .append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
        for (String[] row : rows) {
            sb.append("<Table>");
            for (int i = 0; i < columns.length; i++) {
                String v = row[i] == null || row[i].isEmpty() ? "none" : row[i];
                sb.append('<').append(columns[i]).append('>').append(xml(v)).append("</").append(columns[i]).append('>');
            }
            sb.append("</Table>");
        }
        sb.append("</NewDataSet></diffgr:diffgram></").append(op).append("Result></").append(op).append("Response>")
          .append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    static Answer fault(String code, String message) {
        String x = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + xml(message)
                + "</faultstring><detail/></soap:Fault></soap:Body></soap:Envelope>";
        return new Answer(500, x, "fault: " + message);
    }

    /** One Table row. */
    static final class Reply {
        final String status, code, show, stack, extra;
        Reply(String status, String code, String show, String stack, String extra) {
            this.status = status; this.code = code; this.show = show; this.stack = stack; this.extra = extra;
        }
        String[] cols() { return new String[] {status, code, show, stack, extra}; }
    }

    static Reply ok(String show, String extra) { return new Reply("1", "0", show, "none", extra); }
    static Reply no(String show, String stack) { return new Reply("0", "1", show, stack, "0"); }

    /** A value that goes between '|' separators: no '|' or '~' inside. */
    static String f(String s) {
        return s == null ? "" : s.replace('|', '/').replace('~', ' ');
    }

    static String join(String sep, Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (Object o : fields) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(f(String.valueOf(o)));
        }
        return sb.toString();
    }

    private static String get(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    // ---- accounts ----

    private Reply sendOTP(Map<String, String> p) {
        String mobile = get(p, "MobileNumber");
        String source = get(p, "SignupSource");
        if (mobile.isEmpty()) return no("Please enter your number.", "MobileNumber is empty");
        if (!mobile.matches("\\+?[0-9 ]{7,15}")) return no("Please enter a valid mobile number.", "MobileNumber " + mobile);
        if (store.byMobile(mobile) != null)
            return no("This number is already registered. Please sign in.", "MobileNumber " + mobile + " has an account");
        Store.Otp otp = new Store.Otp();
        otp.code = store.randomDigits(6);
        otp.source = source;
        otp.expiresAt = Store.now() + Store.OTP_VALID_MS;
        store.otps.put(mobile, otp);
        store.outbox.add(new Store.Sms(backend.smsSourceNumber(), mobile, "Your verification code is " + otp.code));
        return ok("A verification code has been sent to " + mobile + ".", String.valueOf(Store.OTP_VALID_MS));
    }

    private Reply verifyOTP(Map<String, String> p) {
        String mobile = get(p, "MobileNumber");
        String code = get(p, "OTP_Code");
        Store.Otp otp = store.otps.get(mobile);
        if (otp == null) return no("No code was sent to this number. Please ask for a new one.", "no code for " + mobile);
        if (Store.now() > otp.expiresAt) {
            store.otps.remove(mobile);
            return no("The code has expired. Please ask for a new one.", "code for " + mobile + " expired");
        }
        if (!otp.code.equals(code)) return no("Invalid code.", "wrong code for " + mobile);
        store.otps.remove(mobile);
        Store.Verified v = new Store.Verified();
        v.source = get(p, "SignupSource").isEmpty() ? otp.source : get(p, "SignupSource");
        v.until = Store.now() + Store.VERIFIED_VALID_MS;
        store.verified.put(mobile, v);
        return ok("Your number is verified.", "1");
    }

    /** sign_Up (source "mobile"), GoogleSign_Up ("Gmail") and FacebookSign_Up ("Fmail"). */
    private Reply signUp(Map<String, String> p, String source) {
        String mobile = get(p, "Mobile");
        String email = get(p, "Email");
        String name = get(p, source.equals("Gmail") ? "GoogleName" : source.equals("Fmail") ? "FacebookName" : "FullName");
        String socialId = get(p, source.equals("Gmail") ? "GoogleUserID" : "FacebookUserID");
        String password = get(p, "Password");
        if (name.isEmpty()) return no("Please enter your name.", "name is empty");
        if (source.equals("mobile") && password.isEmpty()) return no("Please enter a password.", "Password is empty");
        if (!source.equals("mobile") && socialId.isEmpty()) return no("Your account id is missing. Please sign in again.", "social id is empty");
        if (store.byMobile(mobile) != null) return no("This number is already registered. Please sign in.", "Mobile " + mobile + " has an account");
        if (source.equals("Gmail") && store.byGoogle(socialId) != null) return no("This Google account is already registered.", "GoogleUserID taken");
        if (source.equals("Fmail") && store.byFacebook(socialId) != null) return no("This Facebook account is already registered.", "FacebookUserID taken");
        Store.Verified v = store.verified.get(mobile);
        if (v == null || Store.now() > v.until || !v.source.equals(source))
            return no("Please verify your number first.", "Mobile " + mobile + " is not verified for " + source);
        store.verified.remove(mobile);

        Store.Account a = store.newAccount(name, email, mobile);
        a.password = source.equals("mobile") ? password : "";
        if (source.equals("Gmail")) a.googleId = socialId;
        if (source.equals("Fmail")) a.facebookId = socialId;
        String pic = get(p, source.equals("Gmail") ? "GoogleProfilePic" : "FacebookProfilePic");
        a.picUrl = pic.isEmpty() ? backend.pictureUrl("profile" + a.id) : pic;
        device(a, p);
        Store.Account inviter = get(p, "InviteCode").isEmpty() ? null : store.byInviteCode(get(p, "InviteCode"));
        if (inviter != null) {
            a.referredBy = inviter.id;
            inviter.freeRides++;
        }
        return ok("Welcome, " + name + ".", join("|", a.id, a.name, a.email, a.mobile, a.inviteCode));
    }

    private void device(Store.Account a, Map<String, String> p) {
        if (p.containsKey("GCMToken")) a.gcmToken = get(p, "GCMToken");
        if (p.containsKey("AppVersion")) a.appVersion = get(p, "AppVersion");
        if (p.containsKey("IMEI")) a.imei = get(p, "IMEI");
        if (!get(p, "Current_Lat").isEmpty()) a.lastLat = get(p, "Current_Lat");
        if (!get(p, "Current_Lon").isEmpty()) a.lastLon = get(p, "Current_Lon");
    }

    private String isApplied(Store.Account a) {
        return store.runningJob(a.id) != null ? "1" : "0";
    }

    private Reply signIn(Map<String, String> p) {
        String source = get(p, "SigninSource");
        Store.Account a;
        if (source.equals("Gmail")) a = store.byGoogle(get(p, "GoogleUserID"));
        else if (source.equals("Fmail")) a = store.byFacebook(get(p, "FacebookUserID"));
        else {
            a = store.byMobile(get(p, "MobileNumber"));
            if (a != null && (a.password.isEmpty() || !a.password.equals(get(p, "Password")))) a = null;
        }
        if (a == null) return new Reply("1", "2", "Invalid number or password.", "no account matches", "0");
        device(a, p);
        return ok("Signed in.", join("|", a.id, a.name, a.email, a.mobile, a.inviteCode, isApplied(a)));
    }

    private Reply registrationStatus(Map<String, String> p, String source) {
        String id = get(p, source.equals("Gmail") ? "GoogleUserID" : "FacebookUserID");
        if (id.isEmpty()) return no("Your account id is missing. Please sign in again.", "social id is empty");
        Store.Account a = source.equals("Gmail") ? store.byGoogle(id) : store.byFacebook(id);
        if (a == null) return ok("Not registered yet.", "0");
        device(a, p);
        return ok("Signed in.", join("|", a.id, a.name, a.email, a.mobile, isApplied(a), id, a.picUrl));
    }

    private Reply updateProfile(Map<String, String> p) {
        Store.Account a = store.byMobile(get(p, "Mobile"));
        if (a == null) return no("No account has this number.", "Mobile " + get(p, "Mobile"));
        if (a.password.isEmpty()) return no("This account signs in with Google or Facebook and has no password.", "no password");
        if (!a.password.equals(get(p, "Password"))) return no("Wrong password.", "password does not match");
        if (get(p, "FullName").isEmpty()) return no("Please enter your name.", "FullName is empty");
        a.name = get(p, "FullName");
        a.email = get(p, "Email");
        return ok("Updated Successfully", join("|", a.id, a.name, a.email, a.mobile));
    }

    // ---- rides ----

    /** Job_ID, driver lat, driver lon, Driver_ID, picture URL, rating, name, contact, colour, model, plate, car ID. */
    private String[] jobFields(Store.Job j) {
        Store.Vehicle v = j.vehicle;
        return new String[] {String.valueOf(j.id), Store.coord(v.lat), Store.coord(v.lon), String.valueOf(v.driverId),
                backend.pictureUrl("driver" + v.driverId), v.rating(), v.driverName, v.driverNumber, v.colour, v.model,
                v.number, String.valueOf(v.id)};
    }

    private Reply runningJob(Map<String, String> p) {
        Store.Account a = store.byId(get(p, "Client_ID"));
        Store.Job j = a == null ? null : store.runningJob(a.id);
        if (j == null) return no("You have no ride in progress.", "client " + get(p, "Client_ID") + " has no running ride");
        return ok("Ride in progress.", join("|", (Object[]) jobFields(j)));
    }

    private Reply createJob(Map<String, String> p) {
        Store.Account a = store.byId(get(p, "Client_ID"));
        if (a == null) return no("Please sign in again.", "unknown client " + get(p, "Client_ID"));
        Double lat = Store.parseCoord(get(p, "Current_Lat"), 90), lon = Store.parseCoord(get(p, "Current_Lon"), 180);
        if (lat == null || lon == null) return no("Your pickup location is not known yet.", "bad pickup");
        Double dLat = Store.parseCoord(get(p, "Destination_Lat"), 90), dLon = Store.parseCoord(get(p, "Destination_Lon"), 180);
        if (dLat == null || dLon == null || (dLat == 0 && dLon == 0)) { dLat = null; dLon = null; }
        if (store.runningJob(a.id) != null) return no("You already have a ride in progress.", "client " + a.id + " has a running ride");
        Store.Vehicle v = store.nearestFree(lat, lon);
        if (v == null) return no("No vehicle is available right now. Please try again.", "all vehicles are busy");
        Store.Job j = store.newJob(a, v, get(p, "Description"), lat, lon, dLat, dLon);
        return ok("Your driver is on the way.", String.join("-", jobFields(j)));
    }

    private Reply cancelJob(Map<String, String> p) {
        Store.Job j = store.job(get(p, "jobID"));
        if (j == null || !String.valueOf(j.clientId).equals(get(p, "clientID")))
            return no("Ride not found.", "job " + get(p, "jobID") + " of client " + get(p, "clientID"));
        if (j.status == Store.CANCELLED) return no("This ride is already cancelled.", "job " + j.id + " cancelled");
        if (j.status >= Store.ARRIVED) return no("Your driver has already arrived, so the ride cannot be cancelled.", "job " + j.id + " status " + j.status);
        store.cancel(j, get(p, "reason_ID"));
        return ok("Your ride is cancelled.", String.valueOf(j.id));
    }

    private Reply fareDetails(Map<String, String> p) {
        Store.Job j = store.job(get(p, "jobID"));
        if (j == null) return no("Ride not found.", "job " + get(p, "jobID"));
        if (j.status == Store.CANCELLED) return no("This ride was cancelled.", "job " + j.id + " cancelled");
        if (j.status != Store.FINISHED) return no("The ride has not finished yet.", "job " + j.id + " status " + j.status);
        return ok("Fare details.", join("|", Store.coord(j.pickLat), Store.coord(j.pickLon), store.address(j.pickLat, j.pickLon),
                Store.coord(j.endLat()), Store.coord(j.endLon()), store.address(j.endLat(), j.endLon()),
                j.startPrice, j.movingPrice, j.waitPrice, j.total, j.rideSec, String.valueOf(j.km)));
    }

    private Reply driverRating(Map<String, String> p) {
        Store.Job j = store.job(get(p, "job_ID"));
        if (j == null || !String.valueOf(j.vehicle.driverId).equals(get(p, "driver_ID")))
            return no("Ride not found.", "job " + get(p, "job_ID") + " of driver " + get(p, "driver_ID"));
        if (j.status != Store.FINISHED) return no("You can rate the driver when the ride has finished.", "job " + j.id + " status " + j.status);
        Double rating = Store.parseCoord(get(p, "rating"), 5);
        if (rating == null || rating < 0) return no("Please give a rating from 1 to 5.", "rating " + get(p, "rating"));
        if (j.rating != null && j.rating > 0) j.vehicle.ratings.remove(j.rating);
        j.rating = rating;
        if (rating > 0) j.vehicle.ratings.add(rating);  // 0.0: the stars were left untouched, nothing to count
        return ok("Thanks for your feedback.", "1");
    }

    private Reply history(Map<String, String> p) {
        Store.Account a = store.byId(get(p, "Login_ID_Client"));
        if (a == null) return no("Please sign in again.", "unknown client " + get(p, "Login_ID_Client"));
        List<String> rides = new ArrayList<>();
        for (int i = store.jobs.size() - 1; i >= 0; i--) {
            Store.Job j = store.jobs.get(i);
            if (j.clientId != a.id || j.status != Store.FINISHED) continue;
            rides.add(join("|", j.id, j.clientId, Store.coord(j.pickLat), Store.coord(j.pickLon), store.address(j.pickLat, j.pickLon),
                    Store.coord(j.endLat()), Store.coord(j.endLon()), store.address(j.endLat(), j.endLon()),
                    j.waitSec, j.rideSec, String.valueOf(j.km), j.startPrice, j.movingPrice, j.waitPrice, j.total,
                    Store.when(j.finishedAt)));
        }
        if (rides.isEmpty()) return new Reply("2", "3", "No rides found.", "client " + a.id + " has no finished ride", "0");
        return ok(rides.size() + (rides.size() == 1 ? " ride." : " rides."), String.join("|~|", rides));
    }

    // ---- the two operations the app declares but never calls ----

    /** Extra "code-dLat-dLon-destLat-destLon"; reports the ride without moving it (the hub method moves it). */
    private Reply jobStatus(Map<String, String> p) {
        Store.Job j = store.job(get(p, "Job_ID"));
        if (j == null || !String.valueOf(j.vehicle.driverId).equals(get(p, "Driver_ID"))) return no("Ride not found.", "job " + get(p, "Job_ID"));
        if (j.status == Store.CANCELLED) return no("The ride was cancelled.", "job " + j.id + " cancelled");
        return ok("Ride status.", String.join("-", Hub.statusFields(j)));
    }

    /** Rows of Name, Number, Last_Location_Latitude, Last_Location_Longitude: the free vehicles near the point. */
    private Answer vehicleRows(String op, Map<String, String> p) {
        Double lat = Store.parseCoord(get(p, "Current_Lat"), 90), lon = Store.parseCoord(get(p, "Current_Lon"), 180);
        List<String[]> rows = new ArrayList<>();
        if (lat != null && lon != null)
            for (Store.Vehicle v : store.freeNear(lat, lon, Store.NEARBY_KM))
                rows.add(new String[] {v.name, v.number, Store.coord(v.lat), Store.coord(v.lon)});
        String[] cols = {"Name", "Number", "Last_Location_Latitude", "Last_Location_Longitude"};
        return new Answer(200, dataSet(op, cols, rows), op + " -> " + rows.size() + " vehicles");
    }
}
