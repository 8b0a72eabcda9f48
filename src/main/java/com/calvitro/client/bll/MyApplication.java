/*
 * Acts as the process-wide holder of session and configuration values, all kept as strings, which
 * other components reach through getApplication and a cast. On creation it starts the OneSignal
 * push SDK; the rest of the class is get/set pairs over private fields. GPSService writes
 * Current_Lat and Current_Lon through the setters as fixes arrive, and code outside this class
 * fills the other fields. Each setter wraps its assignment in the same try/catch, which reports to
 * Firebase crash reporting, ErrorLog and the stack trace. Values live only in memory for the life
 * of the process; nothing here saves or restores them.
 */
package com.calvitro.client.bll;

import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.calvitro.client.ErrorLog;
import com.google.firebase.crash.FirebaseCrash;
import com.onesignal.OneSignal;

/**
 * GPSService casts getApplication() to this type, so this must be the application class the app
 * runs with, or those casts fail.
 */
public class MyApplication extends MultiDexApplication {

    /**
     * Prefix of the "MyApplication|method" tags in the error reports.
     */
    String className = "MyApplication";
    /**
     * Every string field except end_URl starts as the empty string, so its getter returns ""
     * rather than null before the first set.
     */
    private String verification_SMS_Source_Number = "";
    private String call_Center_Number = "";
    private String network_Access_URL = "";
    /**
     * Kept as text; nothing in this class parses it, so code that needs a number must convert it.
     */
    private String update_Location_Time_client = "";
    private String client_RefCode = "";
    /**
     * Has no initializer, so getEnd_URL returns null until setEnd_URL is called.
     */
    private String end_URl;
    private String end_URL_Client_Dev = "";
    private String signal_R_Client = "";
    private String signal_R_Client_Dev = "";
    private String client_App_Force_Update = "";
    /**
     * Held as a string, not a boolean; this class attaches no meaning to its value.
     */
    private String auto_Login = "";
    private String client_InviteCode = "";
    private String client_Number = "";
    private String client_ID = "";
    private String client_Name = "";
    private String client_Email = "";
    private String profile_Picture = "";
    /**
     * Written by GPSService as decimal text such as "48.8566"; it stays empty until the first fix
     * arrives.
     */
    private String Current_Lat = "";
    private String job_ID = "";
    private String isAppRunning = "";
    private String driver_ID = "";
    /**
     * Longitude counterpart of Current_Lat, filled by GPSService at the same moments.
     */
    private String Current_Lon = "";
    /**
     * Public and not assigned within this class, so it stays null until other code sets it.
     */
    public SignalRService mService;

    /**
     * Only forwards to the superclass; no value held here depends on the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        // The superclass call comes first so the base application setup is done before OneSignal
        // is initialised.
        super.onCreate();
        // Starts OneSignal with this application as context. Notifications that arrive while the
        // app is in the foreground are shown as system notifications, and the device is
        // unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * Returns the stored reference as it is; Strings are immutable, so callers cannot alter the
     * held value through it.
     */
    public String getVerification_SMS_Source_Number() {
        return this.verification_SMS_Source_Number;
    }

    /**
     * Like every setter here, assigns without any check: null, empty or repeated values simply
     * overwrite what was stored.
     */
    public void setVerification_SMS_Source_Number(final String verification_SMS_Source_Number) {
        try {

            this.verification_SMS_Source_Number = verification_SMS_Source_Number;
        } catch (Exception ex) {
            // Joins tag, argument and exception text with no separator after the method name; e.g.
            // argument "123" gives "MyApplication|setVerification_SMS_Source_Number123" followed
            // by the exception text.
            String log = className + "|setVerification_SMS_Source_Number" + verification_SMS_Source_Number.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            // ErrorLog receives the tag, the argument text and the exception text as three
            // separate strings.
            ErrorLog.errorLog(className + "|setVerification_SMS_Source_Number", verification_SMS_Source_Number.toString(), ex.toString());
            // Also prints the trace to standard error, so the failure appears in the device log.
            ex.printStackTrace();
        }
    }

    public String getCall_Center_Number() {
        return this.call_Center_Number;
    }

    public void setCall_Center_Number(final String call_Center_Number) {
        try {
            this.call_Center_Number = call_Center_Number;
        } catch (Exception ex) {
            String log = className + "|setCall_Center_Number" + call_Center_Number.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setCall_Center_Number", call_Center_Number.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getNetwork_Access_URL() {
        return this.network_Access_URL;
    }

    /**
     * The URL is stored exactly as given; no format check or trailing-slash handling happens here.
     */
    public void setNetwork_Access_URL(final String network_Access_URL) {
        try {
            this.network_Access_URL = network_Access_URL;
        } catch (Exception ex) {
            String log = className + "|setNetwork_Access_URL" + network_Access_URL.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setNetwork_Access_URL", network_Access_URL.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getUpdate_Location_Time_client() {
        return this.update_Location_Time_client;
    }

    public void setUpdate_Location_Time_client(final String update_Location_Time_client) {
        try {
            this.update_Location_Time_client = update_Location_Time_client;
        } catch (Exception ex) {
            String log = className + "|setUpdate_Location_Time_client" + update_Location_Time_client.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setUpdate_Location_Time_client", update_Location_Time_client.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_RefCode() {
        return this.client_RefCode;
    }

    public void setClient_RefCode(final String client_RefCode) {
        try {
            this.client_RefCode = client_RefCode;
        } catch (Exception ex) {
            String log = className + "|setClient_RefCode" + client_RefCode.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_RefCode", client_RefCode.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Kept apart from end_URl; this class does not choose between the two, so callers pick which
     * getter to use.
     */
    public String getEnd_URL_Client_Dev() {
        return this.end_URL_Client_Dev;
    }

    public void setEnd_URL_Client_Dev(final String end_URL_Client_Dev) {
        try {
            this.end_URL_Client_Dev = end_URL_Client_Dev;
        } catch (Exception ex) {
            String log = className + "|setEnd_URL_Client_Dev" + end_URL_Client_Dev.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setEnd_URL_Client_Dev", end_URL_Client_Dev.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Separate from signal_R_Client_Dev; choosing between the two values is left to callers.
     */
    public String getSignal_R_Client() {
        return this.signal_R_Client;
    }

    public void setSignal_R_Client(final String signal_R_Client) {
        try {
            this.signal_R_Client = signal_R_Client;
        } catch (Exception ex) {
            String log = className + "|setSignal_R_Client" + signal_R_Client.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setSignal_R_Client", signal_R_Client.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getSignal_R_Client_Dev() {
        return this.signal_R_Client_Dev;
    }

    public void setSignal_R_Client_Dev(final String signal_R_Client_Dev) {
        try {
            this.signal_R_Client_Dev = signal_R_Client_Dev;
        } catch (Exception ex) {
            String log = className + "|setSignal_R_Client_Dev" + signal_R_Client_Dev.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setSignal_R_Client_Dev", signal_R_Client_Dev.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returned as raw text; how it is interpreted is left to the code that reads it.
     */
    public String getClient_App_Force_Update() {
        return this.client_App_Force_Update;
    }

    public void setClient_App_Force_Update(final String client_App_Force_Update) {
        try {
            this.client_App_Force_Update = client_App_Force_Update;
        } catch (Exception ex) {
            String log = className + "|setClient_App_Force_Update" + client_App_Force_Update.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_App_Force_Update", client_App_Force_Update.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getAuto_Login() {
        return this.auto_Login;
    }

    public void setAuto_Login(final String auto_Login) {
        try {
            this.auto_Login = auto_Login;
        } catch (Exception ex) {
            String log = className + "|setAuto_Login" + auto_Login.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setAuto_Login", auto_Login.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_InviteCode() {
        return this.client_InviteCode;
    }

    public void setClient_InviteCode(final String client_InviteCode) {
        try {

            this.client_InviteCode = client_InviteCode;
        } catch (Exception ex) {
            String log = className + "|setClient_InviteCode" + client_InviteCode.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_InviteCode", client_InviteCode.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_Number() {
        return this.client_Number;
    }

    public void setClient_Number(final String client_Number) {

        try {

            this.client_Number = client_Number;
        } catch (Exception ex) {
            String log = className + "|setClient_Number" + client_Number.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_Number", client_Number.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_ID() {
        return this.client_ID;
    }

    public void setClient_ID(final String client_ID) {
        try {

            this.client_ID = client_ID;
        } catch (Exception ex) {
            String log = className + "|setClient_ID" + client_ID.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_ID", client_ID.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_Name() {
        return this.client_Name;
    }

    public void setClient_Name(final String client_Name) {
        try {
            this.client_Name = client_Name;
        } catch (Exception ex) {
            String log = className + "|setClient_Name" + client_Name.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_Name", client_Name.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getClient_Email() {
        return this.client_Email;
    }

    public void setClient_Email(final String client_Email) {
        try {
            this.client_Email = client_Email;
        } catch (Exception ex) {
            String log = className + "|setClient_Name" + client_Email.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setClient_Name", client_Email.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * The accessor names use a lower-case p, so callers must spell getprofile_Picture and
     * setprofile_Picture exactly.
     */
    public String getprofile_Picture() {
        return this.profile_Picture;
    }

    public void setprofile_Picture(final String profile_Picture) {
        try {
            this.profile_Picture = profile_Picture;
        } catch (Exception ex) {
            String log = className + "|setprofile_Picture" + profile_Picture.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setprofile_Picture", profile_Picture.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Reads the field spelled end_URl, while the getter and setter spell URL in upper case.
     */
    public String getEnd_URL() {
        return this.end_URl;
    }

    public void setEnd_URL(final String end_URl) {
        try {
            this.end_URl = end_URl;
        } catch (Exception ex) {
            String log = className + "|setEnd_URL" + end_URl.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setEnd_URL", end_URl.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null until GPSService has delivered its first fix.
     */
    public String getCurrent_Lat() {
        return this.Current_Lat;
    }

    /**
     * GPSService calls this just before setCurrent_Lon in both of its update paths, so between the
     * two calls the pair briefly holds a new latitude with the old longitude.
     */
    public void setCurrent_Lat(final String Current_Lat) {
        try {
            this.Current_Lat = Current_Lat;
        } catch (Exception ex) {
            String log = className + "|setCurrent_Lat" + client_Email.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setCurrent_Lat", client_Email.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getJob_ID() {
        return this.job_ID;
    }

    public void setJob_ID(final String job_ID) {
        try {
            this.job_ID = job_ID;
        } catch (Exception ex) {
            String log = className + "|setJob_ID" + job_ID.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setJob_ID", job_ID.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returned as stored text; this class does not interpret it.
     */
    public String getIsAppRunning() {
        return this.isAppRunning;
    }

    public void setIsAppRunning(final String isAppRunning) {
        try {
            this.isAppRunning = isAppRunning;
        } catch (Exception ex) {
            String log = className + "|setIsAppRunning" + isAppRunning.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setIsAppRunning", isAppRunning.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    public String getDriver_ID() {
        return this.driver_ID;
    }

    public void setDriver_ID(final String driver_ID) {
        try {
            this.driver_ID = driver_ID;
        } catch (Exception ex) {
            String log = className + "|setDriver_ID" + driver_ID.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setDriver_ID", driver_ID.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Like getCurrent_Lat, returns "" before the first fix.
     */
    public String getCurrent_Lon() {
        return this.Current_Lon;
    }

    /**
     * Set right after setCurrent_Lat, so a read of both between the two calls can mix two fixes.
     */
    public void setCurrent_Lon(final String Current_Lon) {
        try {
            this.Current_Lon = Current_Lon;
        } catch (Exception ex) {
            String log = className + "|setCurrent_Lon" + client_Email.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|setCurrent_Lon", client_Email.toString(), ex.toString());
            ex.printStackTrace();
        }
    }
}
