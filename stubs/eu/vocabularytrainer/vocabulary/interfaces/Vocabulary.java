/*
 * Stand-in for the vocabulary model library, which no registry serves: only the members that this
 * app calls, read by Jackson from a lesson JSON file.
 */
package eu.vocabularytrainer.vocabulary.interfaces;

import java.util.List;

public interface Vocabulary {

    List<VocabularyElementPair> getPairs();

    List<Iteration> getIterations();
}
