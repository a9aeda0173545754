/*
 * Activity whose only work is to show the AlartDemo alarm dialog over itself; the dialog finishes
 * this activity when it is dismissed or a button is pressed.
 */
package com.teldera.ramadan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class ControlNotification extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlartDemo alartDemo = new AlartDemo();
        FragmentManager fragmentManager = getSupportFragmentManager();
        alartDemo.show(fragmentManager, "AlartDemo");
    }
}
