package com.elreza.motherrussia.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elreza.motherrussia.Lesson;
import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.Screen;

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

@RunWith(RobolectricTestRunner.class)
public class StackModelTest {

    private List<VocabularyElementPair> pairs;
    private StackModel model;
    private Map<UUID, Integer> wrongScores = new HashMap<UUID, Integer>();
    private Map<UUID, Integer> correctScores = new HashMap<UUID, Integer>();

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Screen.startMain(true).get();
        pairs = new ArrayList<VocabularyElementPair>(Lesson.vocabulary(5, 1, "da.wav").getPairs());
        model = new StackModel(activity, pairs, false);
        for (VocabularyElementPair pair : pairs) {
            wrongScores.put(pair.getUuid(), 0);
            correctScores.put(pair.getUuid(), 0);
        }
    }

    private VocabularyElementPair otherThan(VocabularyElementPair pair, int index) {
        List<VocabularyElementPair> others = new ArrayList<VocabularyElementPair>(pairs);
        others.remove(pair);
        return others.get(index);
    }

    @Test
    public void nextActivePairHasTheMostWrongAnswersElseAnyOtherPair() {
        VocabularyElementPair first = model.getActiveQueryPair();
        VocabularyElementPair mostWrong = otherThan(first, 2);
        wrongScores.put(mostWrong.getUuid(), 3);
        wrongScores.put(otherThan(first, 0).getUuid(), 1);

        model.setActiveQueryPair(wrongScores, correctScores);
        assertSame(mostWrong, model.getActiveQueryPair());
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
        correctScores.put(pairs.get(0).getUuid(), 1);
        model.setActiveQueryPair(wrongScores, correctScores);
        assertFalse(model.getDoUpdateGui());
        assertEquals(2, (int) correctScores.get(pairs.get(1).getUuid()));

        correctScores.put(pairs.get(0).getUuid(), 2);
        model.setActiveQueryPair(wrongScores, correctScores);
        assertTrue(model.getDoUpdateGui());
        assertEquals(new HashSet<Integer>(Arrays.asList(0)), new HashSet<Integer>(correctScores.values()));
        assertEquals(new HashSet<VocabularyElementPair>(pairs), new HashSet<VocabularyElementPair>(model.getPairs()));
    }
}
