/*
 * Shows the splash layout, then posts a delayed task on the main thread that opens MainActivity
 * after 2000 ms and finishes this activity.
 */
package com.elreza.motherrussia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shown on the first launch only: shows the splash layout briefly, then opens MainActivity.
 */
public class SplashScreenActivity extends Activity
{

    private static final int SPLASH_DURATION = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                // Finishing removes the splash, so pressing Back in MainActivity does not return
                // to it.
                finish();
            }
        }, SPLASH_DURATION);
    }

}
