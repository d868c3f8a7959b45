/*
 * Delayed task that tries to take over the connected Bluetooth headset's audio by restarting voice
 * recognition on it, and notifies the handler only on success.
 */
package biz.calnovan;

final class HeadsetCaptureRunnable implements Runnable{

    private final BluetoothHeadsetHandler headset;

    private HeadsetCaptureRunnable(BluetoothHeadsetHandler headset)
    {
        this.headset = headset;
    }

    public static Runnable create(BluetoothHeadsetHandler headset)
    {
        return new HeadsetCaptureRunnable(headset);
    }

    @Override
    public void run() {
        headset.log("captureHeadset");
        // The proxy stays null until the profile service connects, and in that case the attempt is
        // skipped.
        if(headset.headset != null) {
            // if we are already capturing the headset, don't do it again.  It's a wasted effort
            if(!headset.headset.isAudioConnected(headset.getConnectedDevice())) {
                boolean status = false;
                try {
                    // Voice recognition is stopped before being started again; an exception from
                    // either call leaves status false, which counts as not captured.
                    headset.headset.stopVoiceRecognition(headset.getConnectedDevice());
                    status = headset.headset.startVoiceRecognition(headset.getConnectedDevice());
                } catch (Exception ex) {
                }
                if (status) {
                    headset.onHeadsetCaptured();
                }
                if (status) {
                    headset.log("Captured!!!");
                } else {
                    headset.log("NOT Captured!!!");
                }
            }
        }
    }
}
