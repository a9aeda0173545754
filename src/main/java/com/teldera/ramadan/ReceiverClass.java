package com.teldera.ramadan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the sehri alarm's PendingIntent: starts the ringing and the alarm dialog.
 */
public class ReceiverClass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RingToneService.class));
        startActivity(new Intent(this, ControlNotification.class));
        finish();
    }
}
