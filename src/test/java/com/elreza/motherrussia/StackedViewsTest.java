/*
 * Robolectric tests of a stack's life on the first pager page. A tap expands the collapsed stack,
 * enabling its buttons, showing the progress view and scaling its pages from 1 down to 0.7, and
 * the pager stops paging. A wrong answer counts in the controller's wrong scores and keeps the
 * front page in place. A right answer counts, drops the page to the back and highlights another
 * pair. A swipe up collapses the stack, after which the pager pages again. A stack built without a
 * model hides its buttons.
 */
package com.elreza.motherrussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StackedViewsTest {

    @Test
    public void tapExpandsGuessesCountAndDropAndSwipeUpCollapsesSoThePagerPagesOn() {
        MainActivity activity = Screen.startMain(true).get();
        StackedViews stack = Screen.currentStack(activity);
        // A collapsed stack starts with its buttons disabled.
        assertFalse(Screen.frontButton(stack, 0).isEnabled());

        Screen.tap(activity, stack);
        assertTrue(Screen.frontButton(stack, 0).isEnabled());
        assertEquals(1f, activity.findViewById(R.id.progressview).getAlpha(), 0.01f);
        // The front page at full size, the last one behind it at 1 - 3 x 0.1.
        assertEquals(1f, stack.getChildAt(3).getScaleX(), 0.01f);
        assertEquals(0.7f, stack.getChildAt(0).getScaleX(), 0.01f);
        // While expanded the pager does not page.
        Screen.swipe(activity, stack, -500, 0);
        assertEquals(0, Screen.pager(activity).getCurrentItem());

        // The controller's score maps are read by reflection and are keyed by pair UUID.
        Object controller = ReflectionHelpers.getField(activity, "mStacksController");
        Map<UUID, Integer> wrongScores = ReflectionHelpers.getField(controller, "mWrongScores");
        Map<UUID, Integer> correctScores = ReflectionHelpers.getField(controller, "mCorrectScoreCount");
        // The last child is drawn on top, so it is the front page.
        View front = stack.getChildAt(stack.getChildCount() - 1);
        Button right = Screen.frontButton(stack, true);
        // Each button carries its pair as its tag.
        VocabularyElementPair active = (VocabularyElementPair) right.getTag();

        Screen.tap(activity, Screen.frontButton(stack, false));
        assertEquals(1, (int) wrongScores.get(active.getUuid()));
        // After a wrong answer the same page stays in front.
        assertEquals(front, stack.getChildAt(stack.getChildCount() - 1));

        Screen.tap(activity, right);
        assertEquals(1, (int) correctScores.get(active.getUuid()));
        // The front page was dropped to the back, and another pair is highlighted.
        assertEquals(front, stack.getChildAt(0));
        Button highlighted = Screen.frontButton(stack, true);
        // assertNotSame compares identity, so the newly highlighted button must carry a different
        // pair object.
        assertNotSame(active, highlighted.getTag());
        // A wrong answer sets the right counts back to 0.
        Screen.tap(activity, Screen.frontButton(stack, false));
        assertEquals(0, (int) correctScores.get(active.getUuid()));

        // A 400 px swipe up collapses the stack, which disables its buttons and lets the pager
        // page again.
        Screen.swipe(activity, stack, 0, -400);
        assertFalse(Screen.frontButton(stack, 0).isEnabled());
        Screen.swipe(activity, stack, -500, 0);
        assertEquals(1, Screen.pager(activity).getCurrentItem());
        // The first stack's front page moved aside with the pager.
        assertTrue(stack.getChildAt(stack.getChildCount() - 1).getTranslationX() < 0);
    }

    @Test
    public void aStackInflatedFromALayoutHasNoModelAndShowsNoOptions() {
        // A null AttributeSet builds the view as code would, with no model set.
        StackedViews stack = new StackedViews(RuntimeEnvironment.getApplication(), null);
        assertEquals(View.INVISIBLE, Screen.frontButton(stack, 0).getVisibility());
    }
}
