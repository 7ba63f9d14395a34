/*
 * Follows the app's launch chain under Robolectric: each activity is built from the intent the
 * previous one started, with the main looper advanced between steps, until one starts nothing. The
 * last window is then walked for visible texts and drawn at the configured 360x640 dp xhdpi size.
 */
package com.elreza.motherrussia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher would, under Robolectric: FirstActivity, then each activity
 * it starts. Prints the texts on the main screen and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each start is followed once;
        // the loop ends when the newest activity has started nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started " + next.getComponent().getShortClassName());
            // Passing the started intent on lets its extras reach the new activity; setup() brings
            // it to a resumed, visible state.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Runs tasks posted up to three seconds ahead, so a delayed start fires before the
            // next check; a later one ends the chain.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // A zero width or height from the decor view's layout would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
    }

    private static void printTexts(View view) {
        // Fully transparent or off-screen views are skipped together with all their children.
        if (view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
