/*
 * Keeps a SignalR connection to the "ClientHub" hub open for the app and gives it hub calls to
 * use. Starting or binding the service runs startSignalR, which replaces mHubConnection and
 * mHubProxy and waits for the connection to start. It then schedules a timer that every 2 s posts
 * to the main thread. From there it launches a reconnectPulling task, which rebuilds the
 * connection when its state reads Disconnected and then sends "echo_AS". The connection, proxy and
 * signalRService_status are shared by bound callers, the timer path and these background tasks.
 * Most caught failures go to Firebase Crash and ErrorLog, with the class name and method as the
 * route.
 */
package com.calvitro.client.bll;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.calvitro.client.ErrorLog;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.WebsocketTransport;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class SignalRService extends Service {

    /**
     * Null until startSignalR first runs, and reassigned on every start and every rebuild in
     * reconnectPulling. It is public so bound clients can reach it directly.
     */
    public HubConnection mHubConnection;
    public HubProxy mHubProxy;

    String className = "SignalRService";
    /**
     * Set true once a start or a rebuild completes. Set false when either fails or the echo hits
     * WebsocketNotConnectedException.
     */
    public boolean signalRService_status = false;
    private Handler mHandler;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Each startSignalR call that connects replaces this timer with a new one holding its 2 s
     * task; onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * Main-thread handler that each timer tick posts to. onDestroy clears its pending posts.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private boolean mBound = false;

    /**
     * Last reply from getJob_Status. Both the done callback and the get() result write it.
     */
    String job_Stataus = null;
    /**
     * Last reply from getVechile_Location, written the same two ways.
     */
    String data_Str = null;

    /**
     * Returned by onBind, so clients in the same process get this service instance and can call
     * its public methods and fields.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            mHandler = new Handler(Looper.getMainLooper());
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|onCreate";
            String Error_Data = " ";
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class's start mode is returned unchanged whether or not startSignalR succeeds,
        // because the catch only logs.
        int mStartMode = super.onStartCommand(intent, flags, startId);
        try {
            // startSignalR blocks until the connection start ends. After it returns, the
            // application object is given a reference to this service. That step is skipped if
            // startSignalR throws something it does not catch itself.
            startSignalR();
            ((MyApplication) this.getApplication()).mService = this;
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|onStartCommand";
            String Error_Data = String.valueOf(mStartMode);
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
        return mStartMode;
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the 2 s check and drops its ticks not yet run, then closes the hub connection
            // before the service is torn down.
            timer.cancel();
            handler.removeCallbacksAndMessages(null);
            mHubConnection.stop();
            super.onDestroy();
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|onDestroy";
            String Error_Data = " ";
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Binding also builds and starts a new connection, which stops and replaces
            // mHubConnection and mHubProxy.
            startSignalR();
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|onBind";
            String Error_Data = intent.toString();
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
        return mBinder;
    }

    /**
     * Invokes the hub's parameterless "hello" method and does not wait on the returned future.
     * Only errors thrown while invoking land in the catch.
     */
    public void sendMessage() {
        try {
            final String SERVER_METHOD_SEND = "hello";
            mHubProxy.invoke(SERVER_METHOD_SEND);
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|sendMessage";
            String Error_Data = " ";
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
    }

    /**
     * Registers this client with the hub by sending the application's client ID to "Connect_AS".
     * reconnectPulling makes the same call after each rebuild, but startSignalR does not.
     */
    public void connectMessage() {
        try {
            final String SERVER_METHOD_CONNECT = "Connect_AS";
            mHubProxy.invoke(SERVER_METHOD_CONNECT, ((MyApplication) this.getApplication()).getClient_ID().toString());
        }
        catch(Exception ex){
            String Error = ex.toString();
            String Error_Route = className + "|connectMessage";
            String Error_Data = " ";
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
        }
    }

    /**
     * Asks the hub for vehicle locations near the current position and waits for the reply, which
     * the done callback also stores in data_Str. Callers call it off the main thread.
     */
    public String getVechile_Location() throws InterruptedException, ExecutionException {

        // get() blocks until the invocation ends and returns the reply, which overwrites what the
        // callback stored. If the call fails, onError logs it and get throws ExecutionException to
        // the caller. The latitude is sent as a string, and the longitude as the object the
        // application returns.
        data_Str = mHubProxy.invoke(String.class, "getAvailable_Vehicle_Locations", ((MyApplication) this.getApplication()).getCurrent_Lat().toString(), ((MyApplication) this.getApplication()).getCurrent_Lon()).done(new Action<String>()
        {
            @Override
            public void run(String VechileCoordinates) throws Exception {
                data_Str = VechileCoordinates.toString();
                Log.w("SimpleSignalR", VechileCoordinates);
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                Log.e("SimpleSignalR", throwable.toString());
            }
        }).get();
        return data_Str;
    }
    public String getJob_Status() throws InterruptedException, ExecutionException {

        // Sends the current job ID and driver ID and waits for the reply, which the done callback
        // also stores in job_Stataus. Callers call it off the main thread.
        job_Stataus = mHubProxy.invoke(String.class, "get_DriverLocation_JobStatus", ((MyApplication) this.getApplication()).getJob_ID().toString(), ((MyApplication) this.getApplication()).getDriver_ID()).done(new Action<String>()
        {
            @Override
            public void run(String Job_status) throws Exception {
                  job_Stataus =  Job_status.toString();
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                Log.e("SimpleSignalR", throwable.toString());
            }
        }).get();
        return job_Stataus;
    }




    /**
     * Stops the connection before, builds a fresh connection and proxy and waits for the start. On
     * success it schedules 2 s polling in place of the one before and sends "hello". On failure it
     * returns before either.
     */
    private void startSignalR() {
        // Selects the Android HTTP component for the SignalR client before any connection is
        // built. It is loaded again on every start.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        // Adds a fixed User-Name header to each request the connection makes. If adding it fails,
        // the failure is logged and the request goes on without the header.
        Credentials credentials = new Credentials() {
            @Override
            public void prepareRequest(Request request) {
                try
                {
                    request.addHeader("User-Name", "BNK");
                }
                catch (Exception ex) {
                    String Error = ex.toString();
                    String Error_Route = className + "|prepareRequest";
                    String Error_Data = request.toString();
                    String Error_Stack = Error_Route + Error_Data + Error;
                    FirebaseCrash.log(Error_Stack);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Error_Route, Error_Data, Error);
                    ex.printStackTrace();
                }
            }
        };
        final String serverUrl = ((MyApplication) this.getApplication()).getSignal_R_Client().toString();
        // The old connection is stopped before the reference is replaced, so it does not stay open
        // unreachable.
        if (mHubConnection != null) {
            mHubConnection.stop();
        }
        mHubConnection = new HubConnection(serverUrl);
        mHubConnection.setCredentials(credentials);
        final String SERVER_HUB_CHAT ="ClientHub";
        mHubProxy = mHubConnection.createHubProxy(SERVER_HUB_CHAT);

        // Forces the WebSocket transport. This is why reconnectPulling catches
        // WebsocketNotConnectedException.
        ClientTransport clientTransport = new WebsocketTransport(mHubConnection.getLogger());
        SignalRFuture<Void> signalRFuture = mHubConnection.start(clientTransport);
        try {
            // Blocks the calling thread until the start completes or fails. When reached from
            // onStartCommand or onBind, that thread is the main thread.
            signalRFuture.get();
            signalRService_status = true;
        } catch (InterruptedException | ExecutionException ex) {
            String Error = ex.toString();
            String Error_Route = className + "|startSignalR";
            String Error_Data = credentials.toString() + "|" + serverUrl.toString() + "|"+ SERVER_HUB_CHAT.toString() + "|" + clientTransport.toString() + "|"+ signalRFuture.toString() ;
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data, Error);
            ex.printStackTrace();
            // Because of this return, no new timer is scheduled. A timer from an earlier
            // successful start keeps running, and its task now works on the connection just built.
            signalRService_status = false;
            return;
        }

        // Every 2 seconds, check the connection and send a keep-alive echo
        timer.cancel();
        // A cancelled Timer throws on any new schedule call, so a fresh one replaces it. The first
        // tick runs at once (delay 0) and then every 2000 ms.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer runs tasks on its own thread, so the tick is posted to the main-thread
                // handler. AsyncTask.execute is then called from the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        try
                        {
                            (new reconnectPulling()).execute();
                        }
                        catch(Exception ex){
                            String Error = ex.toString();
                            String Error_Route = className + "|run";
                            String Error_Data = " ";
                            String Error_Stack = Error_Route + Error_Data + Error;
                            FirebaseCrash.log(Error_Stack);
                            FirebaseCrash.report(ex);
                            ErrorLog.errorLog(Error_Route, Error_Data, Error);
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 2000);
        // Runs only on the success path, so each successful start sends exactly one "hello".
        sendMessage();
    }
    /**
     * Tasks started with execute() run one after another on AsyncTask's serial executor. A slow
     * rebuild therefore delays the tasks from later ticks instead of overlapping them.
     */
    public class reconnectPulling extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.i("connection state",mHubConnection.getState().toString());
            // A rebuild happens only for this state text. Any other state skips straight to the
            // echo below.
            if (mHubConnection.getState().toString() == "Disconnected") {
                // Same header as in startSignalR, but this version has no catch around addHeader.
                Credentials credentials = new Credentials() {
                    @Override
                    public void prepareRequest(Request request) {
                        request.addHeader("User-Name", "BNK");
                    }
                };

                final String serverUrl = ((MyApplication) getApplication()).getSignal_R_Client().toString();
                // Unlike startSignalR, this does not stop the previous connection before replacing
                // the reference.
                mHubConnection = new HubConnection(serverUrl);
                mHubConnection.setCredentials(credentials);
                final String SERVER_HUB_CHAT = "ClientHub";
                mHubProxy = mHubConnection.createHubProxy(SERVER_HUB_CHAT);
                ClientTransport clientTransport = new WebsocketTransport(mHubConnection.getLogger());
                SignalRFuture<Void> signalRFuture = mHubConnection.start(clientTransport);

                try {
                    // Waits for the new connection. On success, the client ID is re-registered
                    // with Connect_AS before the status is set true. On failure only the status is
                    // cleared, and the echo below is still invoked on the new proxy.
                    signalRFuture.get();
                    final String SERVER_METHOD_CONNECT = "Connect_AS";
                    mHubProxy.invoke(SERVER_METHOD_CONNECT, ((MyApplication) getApplication()).getClient_ID().toString());
                    signalRService_status = true;
                } catch (InterruptedException | ExecutionException e) {
                    signalRService_status = false;
                }
            }
            final String SERVER_METHOD_ECHO = "echo_AS";
            // Invoked on every tick, whether or not a rebuild ran, without waiting for its result.
            mHubProxy.invoke(SERVER_METHOD_ECHO);

        } catch (WebsocketNotConnectedException ex) {
            String Error = ex.toString();
            String Error_Route = className + "|reconnectPulling|doInBackground";
            String Error_Data = params.toString();
            String Error_Stack = Error_Route + Error_Data + Error;
            FirebaseCrash.log(Error_Stack);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Error_Route, Error_Data , Error);
            mHubConnection.disconnect();
            signalRService_status = false;
        }
        return null;
        }
    }

}
