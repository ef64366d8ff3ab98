/*
 * Plays call sequences as intents through the application, then takes the service starts those
 * broadcasts queued and feeds them by hand to a single RecorderService controller, since
 * Robolectric only records started services. Every broadcast is followed by looper idling, so the
 * tests read rows right after a call helper returns.
 */
package com.zalvetro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvetro.db.Item;
import com.zalvetro.service.RecorderService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls as the phone makes them: call-state broadcasts to the manifest's receivers, and each
 * service start they ask for handed to one RecorderService that lives until it stops itself.
 */
public abstract class CallTest extends AppTest {
    protected ServiceController<RecorderService> service;
    /** The foreground notice of the last service instance. */
    protected Notification notice;

    @Before
    public void grantRecordAudio() {
        // Runs after AppTest's set-up, since JUnit runs superclass @Before methods first.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    protected void incomingCall(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Only the ringing state carries the number; a null number leaves the extra out, as for a
        // hidden caller.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    protected void outgoingCall(String number) {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    protected void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        broadcast(intent);
    }

    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
        // Drains every service start queued by the receivers, in order.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            if (!command.getComponent().getClassName().equals(RecorderService.class.getName())) {
                continue;
            }
            if (service == null) {
                // Created once from the first command and reused, so later commands reach the same
                // instance.
                service = Robolectric.buildService(RecorderService.class, command).create();
            }
            service.withIntent(command).startCommand(0, 1);
            // Kept across instances: a service that stops itself still leaves its last notice
            // here.
            if (shadowOf(service.get()).getLastForegroundNotification() != null) {
                notice = shadowOf(service.get()).getLastForegroundNotification();
            }
            if (shadowOf(service.get()).isStoppedBySelf()) {
                // Destroyed and forgotten, so the next start builds a fresh service.
                service.destroy();
                service = null;
            }
        }
        idle();
    }

    protected List<Item> recent() {
        return itemDAO.getAllStore(0);
    }

    protected static String text(Notification notification) {
        // A notification without EXTRA_TEXT gives the string "null".
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    protected String posted(int id) {
        return text(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id));
    }
}
