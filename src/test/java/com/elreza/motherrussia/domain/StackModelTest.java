/*
 * Tests StackModel's choice of the active pair from per-pair wrong and correct counts, and the
 * full test-stack flow in MainActivity up to the finish page. The model is built on five pairs in
 * one iteration, and both score maps are keyed by pair UUID. The last test drives the screen
 * through Screen's helpers and reads the time spent from shared preferences.
 */
package com.elreza.motherrussia.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elreza.motherrussia.Lesson;
import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.Screen;
import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StackModelTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<VocabularyElementPair> pairs;
    private StackModel model;
    /**
     * JUnit makes a new instance per test, so both maps start empty each time and setUp fills
     * them.
     */
    private Map<UUID, Integer> wrongScores = new HashMap<UUID, Integer>();
    private Map<UUID, Integer> correctScores = new HashMap<UUID, Integer>();

    @Before
    public void setUp() throws Exception {
        controller = Screen.startMain(true);
        activity = controller.get();
        // A separate mutable list, so reordering by the model leaves the vocabulary's list alone.
        pairs = new ArrayList<VocabularyElementPair>(Lesson.vocabulary(5, 1, "da.wav").getPairs());
        model = new StackModel(activity, pairs, false);
        // Every pair gets an entry of 0, so the model finds a count for each UUID.
        for (VocabularyElementPair pair : pairs) {
            wrongScores.put(pair.getUuid(), 0);
            correctScores.put(pair.getUuid(), 0);
        }
    }

    /**
     * Picks by position among the other four pairs, so index runs 0 to 3; removal matches the pair
     * by equals.
     */
    private VocabularyElementPair otherThan(VocabularyElementPair pair, int index) {
        List<VocabularyElementPair> others = new ArrayList<VocabularyElementPair>(pairs);
        others.remove(pair);
        return others.get(index);
    }

    @Test
    public void nextActivePairHasTheMostWrongAnswersElseAnyOtherPair() {
        VocabularyElementPair first = model.getActiveQueryPair();
        // Three wrong answers beat the one given to another pair, so this pair must be chosen
        // next.
        VocabularyElementPair mostWrong = otherThan(first, 2);
        wrongScores.put(mostWrong.getUuid(), 3);
        wrongScores.put(otherThan(first, 0).getUuid(), 1);

        model.setActiveQueryPair(wrongScores, correctScores);
        assertSame(mostWrong, model.getActiveQueryPair());
        // Choosing a pair resets its wrong count to 0.
        assertEquals(0, (int) wrongScores.get(mostWrong.getUuid()));

        // With no wrong answers left, any pair but the current one comes next.
        wrongScores.replaceAll((id, count) -> 0);
        model.setActiveQueryPair(wrongScores, correctScores);
        assertNotSame(mostWrong, model.getActiveQueryPair());
    }

    @Test
    public void shufflesOnlyOnceEveryPairHasTwoRightAnswers() {
        for (UUID id : correctScores.keySet()) {
            correctScores.put(id, 2);
        }
        // One pair still short of two right answers, so no shuffle yet and no counts reset.
        correctScores.put(pairs.get(0).getUuid(), 1);
        model.setActiveQueryPair(wrongScores, correctScores);
        assertFalse(model.getDoUpdateGui());
        assertEquals(2, (int) correctScores.get(pairs.get(1).getUuid()));

        correctScores.put(pairs.get(0).getUuid(), 2);
        model.setActiveQueryPair(wrongScores, correctScores);
        assertTrue(model.getDoUpdateGui());
        // Once all five pairs reach two, the shuffle resets every correct count to 0 and keeps the
        // same pairs in some order.
        assertEquals(new HashSet<Integer>(Arrays.asList(0)), new HashSet<Integer>(correctScores.values()));
        assertEquals(new HashSet<VocabularyElementPair>(pairs), new HashSet<VocabularyElementPair>(model.getPairs()));
    }

    @Test
    public void theTestStackEndsWithTheFinishPageShowingTheTimeSpent() {
        // 90 minutes spent before: the pause adds the session to the total, the resume starts a new one.
        Screen.preferences().edit().putString("sessionstart", "" + (System.currentTimeMillis() - 90 * 60 * 1000)).commit();
        controller.pause().resume();
        for (int stack = 0; stack < 4; stack++) {
            // Four leftward swipes move the pager to item 4, whose stack is then answered as the
            // test stack.
            Screen.swipe(activity, Screen.currentStack(activity), -500, 0);
        }
        StackedViews testStack = Screen.currentStack(activity);
        assertEquals(4, Screen.pager(activity).getCurrentItem());
        Screen.tap(activity, testStack);

        answerUntilTheFinishPageShows(testStack);
        // The 90 minutes of the paused session show as hours and minutes, 01:30.
        assertEquals("01:30 HOURS", text(R.id.duration));
        assertEquals("That is less than 10 hours,\n well done!", text(R.id.less_than));
        // Showing the finish page resets the stored total to "0".
        assertEquals("0", Screen.preferences().getString("totaltimespent", null));
        Screen.tap(activity, activity.findViewById(R.id.close_finish_page_button));
        View container = activity.findViewById(R.id.questionContainer);
        assertEquals(1f, container.getAlpha(), 0.01f);
        ViewGroup root = (ViewGroup) container.getParent();
        // After closing, the question container is opaque again and drawn above the finish page,
        // as later children draw on top.
        assertTrue(root.indexOfChild(container) > root.indexOfChild(activity.findViewById(R.id.test_finished_page)));

        // 20 * 60 * 60 * 1000 = 72,000,000 ms, over the 10 hours, so the other message shows.
        Screen.preferences().edit().putString("totaltimespent", "" + 20 * 60 * 60 * 1000).commit();
        answerUntilTheFinishPageShows(testStack);
        assertEquals("20:00 HOURS", text(R.id.duration));
        assertEquals("Not within 10 hours, but you've persisted!", text(R.id.less_than));
        Screen.tap(activity, activity.findViewById(R.id.reflection_player));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app-homepage.example", browser.getDataString());
    }

    private void answerUntilTheFinishPageShows(StackedViews testStack) {
        View finishPage = activity.findViewById(R.id.test_finished_page);
        ViewGroup root = (ViewGroup) finishPage.getParent();
        // The finish page is shown once it is the last child of its parent; the cap of 100 answers
        // makes a page that never shows fail instead of looping forever.
        for (int answers = 0; root.getChildAt(root.getChildCount() - 1) != finishPage; answers++) {
            assertTrue("no finish page after " + answers + " answers", answers < 100);
            Screen.tap(activity, Screen.frontButton(testStack, true));
        }
        // Fully opaque, within a 0.01 tolerance.
        assertEquals(1f, finishPage.getAlpha(), 0.01f);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
