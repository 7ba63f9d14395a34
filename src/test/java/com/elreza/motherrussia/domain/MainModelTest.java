/*
 * Checks how MainModel splits a vocabulary into stacks of at most five pairs, repeated for each
 * iteration and followed by one test stack holding every pair.
 */
package com.elreza.motherrussia.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elreza.motherrussia.Lesson;

import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;

import org.junit.Test;

public class MainModelTest {

    @Test
    public void stacksOfFiveRepeatPerIterationAndEndWithTheTestStackOfAllPairs() throws Exception {
        Vocabulary vocabulary = Lesson.vocabulary(12, 2, "da.wav");
        MainModel model = new MainModel();
        model.setVocabulary(vocabulary);

        // 12 pairs make 3 stacks per iteration (5, 5 and 2 pairs); 2 iterations give 6, and the
        // test stack is the 7th, at index 6.
        assertEquals(7, model.getSetCount());
        assertTrue(model.isTestStack(6));
        assertFalse(model.isTestStack(5));
        assertEquals(vocabulary.getPairs().subList(0, 5), model.getVocabularyElementPairs(0));
        // Stack 2 is the first iteration's short last stack, pairs 10 and 11.
        assertEquals(vocabulary.getPairs().subList(10, 12), model.getVocabularyElementPairs(2));
        // The second iteration repeats the first one's stacks.
        assertEquals(vocabulary.getPairs().subList(10, 12), model.getVocabularyElementPairs(5));
        assertEquals(vocabulary.getPairs(), model.getVocabularyElementPairs(6));
    }
}
