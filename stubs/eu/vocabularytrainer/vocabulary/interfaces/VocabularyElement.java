/*
 * Stand-in for the vocabulary model library, which no registry serves: only the members that this
 * app calls, read by Jackson from a lesson JSON file.
 */
package eu.vocabularytrainer.vocabulary.interfaces;

public interface VocabularyElement {

    String getTitle();

    /**
     * The sound's file name, e.g. "privet.wav", or its URL.
     */
    String getSound();
}
