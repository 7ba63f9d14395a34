/*
 * Robolectric tests of the help menu in MainActivity. Pressing and releasing the top button swaps
 * its image and back. Opening the menu makes it fill the room between the two buttons, moves the
 * question container down by the same amount and fades the lesson text out. Paging through the
 * five help pages moves the indicator along, and the start button on the last page closes the menu
 * to 1 dp and expands the stack with a pair highlighted. The menu opens by itself only on the
 * first start.
 */
package com.elreza.motherrussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elreza.motherrussia.utils.DisplayMetricsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuLayoutTest {

    @Test
    public void topButtonOpensTheMenuAndStartOnPageFiveClosesItAndExpandsTheStack() {
        MainActivity activity = Screen.startMain(true).get();
        View menu = activity.findViewById(R.id.menu);
        ImageView topButton = activity.findViewById(R.id.topMenuButton);
        View bottomButton = activity.findViewById(R.id.bottomMenuButton);
        View menuView = activity.findViewById(R.id.menuView);
        View container = activity.findViewById(R.id.questionContainer);

        Screen.press(activity, topButton);
        // getCreatedFromResId gives the resource the current drawable came from, so this checks
        // that the image was swapped while pressed.
        assertEquals(R.drawable.icon_top_selected, shadowOf(topButton.getDrawable()).getCreatedFromResId());
        Screen.release(activity, topButton);
        assertEquals(R.drawable.icon_top, shadowOf(topButton.getDrawable()).getCreatedFromResId());

        // The menu takes the room between the two buttons and their margins of 10 + 3 + 3 + 10 dp.
        int room = menu.getHeight() - topButton.getHeight() - bottomButton.getHeight()
                - DisplayMetricsUtils.dpToPixels(activity, 26);
        assertEquals(room, menuView.getHeight());
        // A tolerance of half a pixel absorbs the float translation.
        assertEquals(room, container.getTranslationY(), 0.5f);
        assertEquals(0f, activity.findViewById(R.id.lessontext).getAlpha(), 0.01f);

        ViewPager helpPages = activity.findViewById(R.id.help_pages);
        // Each swipe moves the finger 400 px left and advances one page, so the loop ends on index
        // 4, the fifth page.
        for (int page = 1; page < 5; page++) {
            Screen.swipe(activity, helpPages, -400, 0);
            assertEquals(page, helpPages.getCurrentItem());
        }
        // The indicator's private page field is read by reflection and must have followed the
        // pager to the last page.
        assertEquals(4, (int) ReflectionHelpers.getField(activity.findViewById(R.id.help_pages_indicator), "mCurrentPage"));
        Screen.idle(1000);

        Screen.tap(activity, activity.findViewById(R.id.help_page5_start_button));
        // A closed menu keeps a height of 1 dp, which is 2 px at xhdpi.
        assertEquals(DisplayMetricsUtils.dpToPixels(activity, 1), menuView.getHeight());
        assertEquals(0f, container.getTranslationY(), 0.5f);
        assertTrue(Screen.frontButton(Screen.currentStack(activity), 0).isEnabled());
        assertTrue(Screen.isHighlighted(Screen.frontButton(Screen.currentStack(activity), true)));
    }

    @Test
    public void theMenuOpensByItselfOnTheFirstStartOnly() throws InterruptedException {
        MainActivity activity = Screen.startMain(false).get();
        // The menu opens after a 500 ms timer on a thread of its own.
        View menuView = activity.findViewById(R.id.menuView);
        // The timer runs in real time on its own thread, so each round sleeps for real and then
        // runs the looper; it stops after 50 rounds or as soon as the menu is taller than 100 px.
        for (int wait = 0; wait < 50 && menuView.getHeight() < 100; wait++) {
            Thread.sleep(100);
            Screen.idle(100);
        }
        Screen.idle(1500);
        assertTrue(menuView.getHeight() > 100);
        // The first start stores "true" under notFirstTime, so later starts skip the automatic
        // opening.
        assertEquals("true", Screen.preferences().getString("notFirstTime", null));

        MainActivity later = Screen.startMain(false).get();
        // This waits past the 500 ms timer, so an unwanted opening would have shown by the time of
        // the height check.
        Thread.sleep(800);
        Screen.idle(1500);
        assertEquals(DisplayMetricsUtils.dpToPixels(later, 1), later.findViewById(R.id.menuView).getHeight());
    }
}
