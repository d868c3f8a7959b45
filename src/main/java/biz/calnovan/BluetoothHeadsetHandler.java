package biz.calnovan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Class used to start and control a capture session with a bluetooth headset
 */
public abstract class BluetoothHeadsetHandler {

    protected BluetoothHeadset headset;
    protected BluetoothAdapter adapter;
    protected Handler mHandler;
    protected boolean logEnabled;
    private CallStateListener callStateListener;

    /**
     * Registers the receiver at once, so finish() must be called to unregister it. getContext is
     * called before the subclass constructor runs, so it must not depend on subclass fields.
     */
    public BluetoothHeadsetHandler()
    {
        // Set before the first log call, so the constructor message is never printed.
        logEnabled = false;
        // The Handler binds to the looper of the constructing thread, which must have one.
        mHandler = new Handler();
        log("Constructor");
        adapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        getContext().registerReceiver(headsetReceiver, filter);
    }

    public abstract Context getContext();
    public abstract void onHeadsetReleased();
    public abstract void onHeadsetCaptured();

    /**
     * Hook method used to indicate whether we are allowed to try and capture a bluetooth headset.
     *
     * @return true by default
     */
    public boolean isAllowed(){
        return true;
    }

    /**
     * Schedules a task to attempt bluetooth headset capture. Will not attempt if the implementation
     * changes the return value of {@link BluetoothHeadsetHandler#isAllowed}
     */
    public void scheduleCapture(){
        if( isAllowed()){
            // Capture is attempted one second later on the handler.
            mHandler.postDelayed(HeadsetCaptureRunnable.create(this), 1000);
        }
    }

    /**
     * Release a bluetooth headset capture that we control, thus allowing for other apps to
     * capture it.
     */
    public void releaseHeadset()
    {
        log("releaseHeadset");
        if(headset != null){
            // getConnectedDevice returns null when no device is connected.
            headset.stopVoiceRecognition(getConnectedDevice());
        }
        onHeadsetReleased();
    }

    /**
     * Release used bluetooth resources by using the default bluetooth adapter. Also, removes
     * any pending messages and unregisters the headset receiver.
     */
    public void finish()
    {
        log("finish");
        // releaseHeadset and closing the proxy run only when both a proxy and an adapter exist.
        if(headset != null && adapter != null) {
            releaseHeadset();
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        if(mHandler != null){
            // Passing null removes every pending capture task.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            log("Disconnect TELEPHONY_SERVICE");
        }catch(Exception ex){
            log("Error on disconnect TELEPHONY_SERVICE");
        }
        // Throws if the receiver is already unregistered, so finish must run only once.
        getContext().unregisterReceiver(headsetReceiver);
    }

    /**
     * Turns the adapter on when it is off; a null adapter throws, and the exception is only
     * logged.
     */
    public void reconnect(){
        if(isAllowed()) {
            try {
                boolean enabled = adapter.isEnabled();
                log("reconnect - enabled: " + enabled);
                if (!enabled) {
                    adapter.enable();
                }
            } catch (Exception ex) {
                log("reconnect - exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Used to initialize bluetooth adapter and it's local headset profile and also set
     * up a listener for phone call related events
     */
    public void init()
    {
        log("init");
        if(adapter != null) {
            // The proxy arrives later in profileListener; until then headset is null.
            adapter.getProfileProxy(getContext(), profileListener, BluetoothProfile.HEADSET);
        }
        try {
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            callStateListener = new CallStateListener();
            manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            log("Connected to TELEPHONY_SERVICE");
        }catch(Exception ex){
            log("Error on TELEPHONY_SERVICE");
        }
    }

    /**
     * Called when a phone call has ended
     */
    public abstract void onCallEnded();

    /**
     * Utility method used to turn on/off logging messages
     * @param enabled indicates whether to log messages or not
     */
    public void setLogEnabled(boolean enabled){
        logEnabled = enabled;
    }

    /**
     * Retrieve a handle on the connected bluetooth headset.  It will grab the first
     * connected device in the list of devices
     * @return A bluetooth headset
     */
    final BluetoothDevice getConnectedDevice(){
        BluetoothDevice device = null;
        // Requires a non-null headset; callers check it first.
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if ( devices != null && devices.size() > 0){
            device = devices.get(0);
        }

        return device;
    }

    /**
     * Utility method used to log messages to console if logEnabled is true
     *
     * @param message the text to output to the console
     */
    final void log(String message)
    {
        if(logEnabled) {
            Log.d( "BluetoothHeadsetHandler", message );
        }
    }

    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            log("onServiceConnected");
            headset = (BluetoothHeadset)proxy;
        }

        public void onServiceDisconnected(int profile) {
            log("onServiceDisconnected");
            headset = null;
        }
    };

    private class CallStateListener extends PhoneStateListener{
        /**
         * Only an idle state after ringing or off-hook reports a finished call; repeated idle
         * states are ignored.
         */
        boolean callActive = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    log("CALL_STATE_IDLE");
                    if(callActive) {
                        BluetoothHeadsetHandler.this.onCallEnded();
                    }
                    callActive = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    log("CALL_STATE_OFFHOOK");
                    callActive = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    log("CALL_STATE_RINGING");
                    callActive = true;
                    break;
                default:
                    break;
            }
        }
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // MIN_VALUE marks a missing extra and matches neither case.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTED:
                        log("BluetoothHeadset.STATE_CONNECTED");
                        if(isAllowed()) {
                            // Without a proxy, only a proxy request is made; this event schedules
                            // no capture.
                            if(headset == null && adapter != null) {
                                adapter.getProfileProxy(getContext(), profileListener, BluetoothProfile.HEADSET);
                            }else{
                                scheduleCapture();
                            }
                        }
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        log("BluetoothHeadset.STATE_DISCONNECTED");
                        // Notifies the subclass even when no proxy exists.
                        releaseHeadset();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
