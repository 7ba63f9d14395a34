/*
 * Stand-in for the vocabulary model library, which no registry serves: only the members that this
 * app calls, read by Jackson from a lesson JSON file.
 */
package eu.vocabularytrainer.vocabulary.interfaces;

import java.util.UUID;

/**
 * A word and its match, e.g. a Russian word with its sound and its English title.
 */
public interface VocabularyElementPair {

    /**
     * Returns the same UUID object on each call.
     */
    UUID getUuid();

    VocabularyElement getFirst();

    VocabularyElement getSecond();
}
