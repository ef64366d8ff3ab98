package com.zalvetro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvetro.db.Constant;
import com.zalvetro.service.RecorderService;

/**
 * Turns the phone's call states into RecorderService commands: ringing brings the caller's number,
 * off-hook or a new outgoing call starts recording, idle stops it.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private final String TAG = "PhoneStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            command(context, Constant.STATE_CALL_START, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            command(context, Constant.STATE_INCOMING_NUMBER, TextUtils.isEmpty(number) ? "Unknown" : number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            command(context, Constant.STATE_CALL_START, null);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            command(context, Constant.STATE_CALL_END, null);
        }
    }

    private void command(Context context, int commandCode, String phoneNumber) {
        Log.i(TAG, "commandCode " + commandCode + ", number " + phoneNumber);
        Intent service = new Intent(context, RecorderService.class);
        service.putExtra("commandCode", commandCode);
        if (phoneNumber != null) {
            service.putExtra("phoneNumber", phoneNumber);
        }
        context.startService(service);
    }
}
