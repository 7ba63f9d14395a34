/*
 * Stand-in for the vocabulary model library, which no registry serves: only the members that this
 * app calls, read by Jackson from a lesson JSON file.
 */
package eu.vocabularytrainer.vocabulary.interfaces;

/**
 * One pass through all pairs of a vocabulary.
 */
public interface Iteration {

    int getIndex();
}
