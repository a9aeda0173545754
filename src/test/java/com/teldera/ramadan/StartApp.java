package com.teldera.ramadan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app and prints what its main screen shows; README says how to run it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.print(App.texts(App.launch().getWindow().getDecorView()));
    }
}
