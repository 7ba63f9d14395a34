/*
 * Stand-in for the vocabulary model library, which no registry serves: only the members that this
 * app calls, read by Jackson from a lesson JSON file.
 */
package eu.vocabularytrainer.vocabulary;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import eu.vocabularytrainer.vocabulary.interfaces.Iteration;
import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;
import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElement;
import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.List;
import java.util.UUID;

/**
 * A vocabulary as a lesson file gives it: {"pairs": [{"uuid", "first", "second"}, ...],
 * "iterations": [{"index"}, ...]}, each element {"title", "sound"}.
 */
public class DefaultVocabulary implements Vocabulary {

    @JsonDeserialize(contentAs = Pair.class)
    private List<VocabularyElementPair> pairs;
    @JsonDeserialize(contentAs = DefaultIteration.class)
    private List<Iteration> iterations;

    @Override
    public List<VocabularyElementPair> getPairs() {
        return pairs;
    }

    @Override
    public List<Iteration> getIterations() {
        return iterations;
    }

    public static class Pair implements VocabularyElementPair {

        private UUID uuid;
        @JsonDeserialize(as = Element.class)
        private VocabularyElement first;
        @JsonDeserialize(as = Element.class)
        private VocabularyElement second;

        @Override
        public UUID getUuid() {
            return uuid;
        }

        @Override
        public VocabularyElement getFirst() {
            return first;
        }

        @Override
        public VocabularyElement getSecond() {
            return second;
        }
    }

    public static class Element implements VocabularyElement {

        private String title;
        private String sound;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSound() {
            return sound;
        }
    }

    public static class DefaultIteration implements Iteration {

        private int index;

        @Override
        public int getIndex() {
            return index;
        }
    }
}
