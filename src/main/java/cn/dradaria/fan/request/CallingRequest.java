/*
 * Tracks whether a voice call is in progress and reports it to FanController. It combines three
 * inputs: a phone call flag from Settings.System, a network call flag from audio recording
 * callbacks, and a user switch that turns the whole behavior on or off. The ContentObserver and
 * the AudioRecordingCallback both deliver on mHandler, and each updates one cached flag before
 * calling updateCallingState. That method recomputes isCalling() and notifies the controller every
 * time, even when the result has not changed.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class CallingRequest extends FanRequest {
    private static final String LOG_TAG = "CallingRequest";
    /**
     * A network call requires the recording package to equal one of these names exactly; an
     * unlisted package never counts, even while recording with VOICE_COMMUNICATION.
     */
    private static final List<String> NETWORK_CALLING_PACKAGES = Arrays.asList(
            "com.twitter.android",
            "com.whatsapp",
            "jp.naver.line.android",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.wework",
            "com.talletia.softda"
    );
    private CallingObserver mObserver;
    /**
     * Defaults true, matching the default used in isCallingOffFanSwitchOn, and is overwritten at
     * construction by the primed onChange call.
     */
    private boolean mIsCallingOffFanSwitchEnable = true;
    private boolean mIsPhoneCalling = false;
    /**
     * Written only by the recording callback; it stays false until the first callback arrives,
     * since no initial recording query is made.
     */
    private boolean mIsNetWorkCalling = false;

    public CallingRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        initPhoneCallingListener();
        initNetworkCallListener();
    }

    private void initPhoneCallingListener() {
        mObserver = new CallingObserver(mHandler);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("state_of_calling_off_fan_switch"), false, mObserver);
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "nubia_call_state"), false, mObserver);
        // Observers fire only on later changes, so each URI is replayed once here to load the
        // current values. Each replay also calls updateCallingState, so construction sends two
        // notifications to the controller.
        mObserver.onChange(true, Settings.System.getUriFor("state_of_calling_off_fan_switch"));
        mObserver.onChange(true, Settings.System.getUriFor("nubia_call_state"));
    }

    private void initNetworkCallListener() {
        AudioManager.AudioRecordingCallback audioRecordingCallback = new AudioManager.AudioRecordingCallback() {
            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configurations) {
                super.onRecordingConfigChanged(configurations);
                boolean isNetworkCalling = false;
                // An empty configuration list means nothing is recording, so the flag falls to
                // false and the controller is told the network call ended.
                if (configurations.size() != 0) {
                    for (AudioRecordingConfiguration configuration : configurations) {
                        FLog.d(LOG_TAG, "AudioManager_Fan: AudioSource = " +
                                configuration.getAudioSource() + ", packageName = " + configuration
                                .getClientPackageName());
                        // Both conditions must hold. A listed app recording with the plain MIC
                        // source, or an unlisted app using VOICE_COMMUNICATION, leaves
                        // isNetworkCalling false. The first match ends the loop.
                        if (configuration.getAudioSource() == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                                && isNetWorkCallingApp(configuration.getClientPackageName())) {
                            isNetworkCalling = true;
                            break;
                        }
                    }
                }
                FLog.d(LOG_TAG, "onRecordingConfigChanged, isNetworkCalling:" + isNetworkCalling);
                // The full list is re-evaluated on each callback, so the flag reflects only the
                // recordings active now, not earlier ones.
                mIsNetWorkCalling = isNetworkCalling;
                updateCallingState();
            }
        };
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerAudioRecordingCallback(audioRecordingCallback, mHandler);
    }

    private void updateCallingState() {
        FLog.d(LOG_TAG, "updateCallingState, isCalling:" + isCalling()
                + " isCallingOffFanSwitchEnable:" + mIsCallingOffFanSwitchEnable
                + " isPhoneCalling:" + mIsPhoneCalling
                + " isNetWorkCalling:" + mIsNetWorkCalling);
        mFanController.notifyCallingStateChanged(isCalling());
    }

    private boolean isNetWorkCallingApp(String packageName) {
        for (String networkCallingPackage : NETWORK_CALLING_PACKAGES) {
            if (packageName.equals(networkCallingPackage))
                return true;
        }
        return false;
    }

    private boolean isCallingOffFanSwitchOn() {
        // A missing setting reads as CALLING_OFF_FAN_SWITCH_ON, so the switch counts as enabled
        // until a different value is stored; any other stored value disables it.
        return Constants.CALLING_OFF_FAN_SWITCH_ON == Settings.System.getInt(mContext.getContentResolver(),
                "state_of_calling_off_fan_switch", Constants.CALLING_OFF_FAN_SWITCH_ON);
    }

    private boolean isCalling() {
        // The switch gates both sources: with it off the result is false even during a call; with
        // it on, either a phone call or a network call is enough.
        return mIsCallingOffFanSwitchEnable && (mIsPhoneCalling || mIsNetWorkCalling);
    }

    private boolean isPhoneCalling() {
        int state = Settings.System.getInt(mContext.getContentResolver(), "nubia_call_state", 0);
        // Any non-zero call state counts as calling; a missing setting reads 0 and counts as idle.
        return state != 0;
    }

    private boolean isNetWorkCalling() {
        return mIsNetWorkCalling;
    }

    private class CallingObserver extends ContentObserver {

        public CallingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only the two registered URIs update a flag; any other URI still falls through to
            // updateCallingState and re-sends the current result.
            if (Settings.System.getUriFor("nubia_call_state").equals(uri)) {
                mIsPhoneCalling = isPhoneCalling();
                FLog.d(LOG_TAG, "[onChange] isPhoneCalling:" + mIsPhoneCalling);
            } else if (Settings.System.getUriFor("state_of_calling_off_fan_switch").equals(uri)) {
                mIsCallingOffFanSwitchEnable = isCallingOffFanSwitchOn();
                FLog.d(LOG_TAG, "[onChange] isCallingOffFanSwitchOn:" + mIsCallingOffFanSwitchEnable);
            }
            updateCallingState();
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println(LOG_TAG + ":");
        writer.println("\t mIsNetWorkCalling = " + mIsNetWorkCalling);
        writer.println("\t mIsPhoneCalling = " + mIsPhoneCalling);
        writer.println("");
    }

}
