package com.teldera.ramadan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows one fasting text, chosen by the "Niyot" extra: 1 the intention, 2 the iftar dua, 3 the
 * benefits of fasting.
 */
public class Niyot extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_niyot);
        int index = getIntent().getIntExtra("Niyot", 1) - 1;
        setTitle(getResources().getStringArray(R.array.niyot_title)[index]);
        ((TextView) findViewById(R.id.niyot_text)).setText(getResources().getStringArray(R.array.niyot_text)[index]);
    }
}
