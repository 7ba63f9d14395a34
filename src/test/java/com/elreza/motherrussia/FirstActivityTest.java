/*
 * A Robolectric test of launch routing. A first start of FirstActivity opens SplashScreenActivity
 * and finishes. The splash, after 2000 ms of main looper time, opens MainActivity and finishes
 * too. A second start of FirstActivity in the same test goes straight to MainActivity.
 */
package com.elreza.motherrussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void firstLaunchShowsSplashThenMainLaterLaunchesGoStraightToMain() {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent splashIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        // This advances the main looper by exactly the splash delay, so the delayed start has run.
        Screen.idle(2000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // This start shares the application and storage of the first one, so whatever the first
        // start recorded makes it skip the splash.
        Activity later = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
