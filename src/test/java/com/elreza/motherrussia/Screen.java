package com.elreza.motherrussia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: starts the main screen and touches it as a finger would, through the window.
 */
public final class Screen {

    private Screen() {
    }

    /**
     * Starts MainActivity; on a later start the help menu does not open by itself.
     */
    public static ActivityController<MainActivity> startMain(boolean laterStart) {
        if (laterStart) {
            preferences().edit().putString("notFirstTime", "true").commit();
        }
        // The host's player knows every sound: one second long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        return controller;
    }

    /**
     * MainActivity's own preferences, named after the activity.
     */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void press(Activity activity, View view) {
        touch(activity, view, MotionEvent.ACTION_DOWN, 0, 0);
    }

    /**
     * Lifts the finger without waiting for what follows.
     */
    public static void touchUp(Activity activity, View view) {
        touch(activity, view, MotionEvent.ACTION_UP, 0, 0);
    }

    public static void release(Activity activity, View view) {
        touchUp(activity, view);
        idle(700);
    }

    public static void tap(Activity activity, View view) {
        press(activity, view);
        release(activity, view);
    }

    /**
     * A quick swipe from the view's centre by dx, dy.
     */
    public static void swipe(Activity activity, View view, float dx, float dy) {
        press(activity, view);
        for (int i = 1; i <= 5; i++) {
            idle(10);
            touch(activity, view, MotionEvent.ACTION_MOVE, dx * i / 5, dy * i / 5);
        }
        idle(10);
        touch(activity, view, MotionEvent.ACTION_UP, dx, dy);
        // Pagers settle in computeScroll, which runs only when the window draws a frame.
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            window.draw(canvas);
        }
    }

    private static long sDownTime;

    private static void touch(Activity activity, View view, int action, float dx, float dy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action,
                location[0] + view.getWidth() * view.getScaleX() / 2 + dx,
                location[1] + view.getHeight() * view.getScaleY() / 2 + dy, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    public static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    public static StackedViews currentStack(Activity activity) {
        return pager(activity).findViewWithTag(pager(activity).getCurrentItem());
    }

    /**
     * The front page's button of the given index, 0 to 4.
     */
    public static Button frontButton(StackedViews stack, int index) {
        ViewGroup front = (ViewGroup) stack.getChildAt(stack.getChildCount() - 1);
        return (Button) front.getChildAt(index);
    }

    public static boolean isHighlighted(Button button) {
        return button.getBackground() != null && shadowOf(button.getBackground()).getCreatedFromResId()
                == R.drawable.vocabulary_options_active_button;
    }

    /**
     * The front page's first shown button that is highlighted as the active pair, or that is not.
     */
    public static Button frontButton(StackedViews stack, boolean active) {
        for (int i = 0; i < 5; i++) {
            Button button = frontButton(stack, i);
            if (isHighlighted(button) == active && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }
}
