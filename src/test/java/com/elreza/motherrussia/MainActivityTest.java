/*
 * Robolectric tests of MainActivity on a 360 × 640 dp xhdpi screen, driven through the Screen
 * helpers. They cover the page count and the first stack's button titles, and show that a
 * recreated activity still shows and expands its stack. They also check the tracker hits logged
 * under the tag "Tracker": every start carries the same user id, and an answer carries both
 * titles.
 */
package com.elreza.motherrussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void showsOnePagePerStackAndTheFirstStackCarriesTheFirstFivePairs() {
        // Passing true marks this as a later start, so the help menu does not open over the stack.
        MainActivity activity = Screen.startMain(true).get();

        // Ten pairs in two iterations: two stacks per iteration and the final test stack.
        assertEquals(5, Screen.pager(activity).getAdapter().getCount());
        StackedViews stack = Screen.currentStack(activity);
        // These are the expected titles of the first five pairs, in button order on the front
        // page.
        String[] titles = {"hello", "thank you", "yes", "no", "please"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Screen.frontButton(stack, i).getText().toString());
        }
    }

    @Test
    public void aReCreatedScreenShowsTheLessonAgainAndItsStackStillExpands() {
        // recreate destroys the activity and builds it again, and the idle lets the work posted by
        // the new instance run.
        MainActivity activity = Screen.startMain(true).recreate().get();
        Screen.idle(300);
        StackedViews stack = Screen.currentStack(activity);
        assertEquals("hello", Screen.frontButton(stack, 0).getText().toString());

        // A tap on a collapsed stack expands it, which enables its buttons and highlights one of
        // them as the active pair.
        Screen.tap(activity, stack);
        assertTrue(Screen.frontButton(stack, 0).isEnabled());
        assertNotNull(Screen.frontButton(stack, true));
    }

    @Test
    public void eventsCarryTheSameUserIdOnEveryStartAndAnAnswerCarriesBothTitles() {
        // This first start serves only to capture its user id; clearing the log afterwards means
        // the later checks see only the hits of the second start.
        Screen.startMain(true);
        String firstUserId = userIds().get(0);
        ShadowLog.clear();

        MainActivity activity = Screen.startMain(true).get();
        StackedViews stack = Screen.currentStack(activity);
        Screen.tap(activity, stack);
        Button right = Screen.frontButton(stack, true);
        Button wrong = Screen.frontButton(stack, false);
        Screen.tap(activity, wrong);

        // Every hit of the second start must carry the id of the first start, which shows the id
        // persists.
        for (String userId : userIds()) {
            assertEquals(firstUserId, userId);
        }
        // The label lists the five titles shown on the front page as the answer's context.
        String answer = "&ea=AnswerGiven, &ec=Play, &el={givenAnswer:" + wrong.getText()
                + ",correctAnswer:" + right.getText() + ",context:[hello, thank you, yes, no, please]}";
        assertTrue(hits().stream().anyMatch(hit -> hit.contains(answer)));
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (String hit : hits()) {
            // 36 characters of hex digits and hyphens match the text form of a UUID.
            Matcher matcher = Pattern.compile("&uid=([0-9a-f-]{36})").matcher(hit);
            // The failing hit is used as the assertion message, so a hit without an id is shown.
            assertTrue(hit, matcher.find());
            ids.add(matcher.group(1));
        }
        assertNotNull(ids.get(0));
        return ids;
    }
}
