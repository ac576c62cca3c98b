package com.raldezo.triptracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
    Intent oIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        oIntent = new Intent();
        // Waits 5 s off the UI thread, then opens the landing screen and finishes, so Back does
        // not return to the splash. Back during the wait finishes the splash, and nothing opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    if (isFinishing()) {
                        return;
                    }
                    oIntent.setClass(getApplicationContext(), LandingActivity.class);
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(oIntent);
                    finish();

                } catch (Exception ex) {
                }
            }
        }).start();
    }
}
