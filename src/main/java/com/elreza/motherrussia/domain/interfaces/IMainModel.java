/*
 * Declares the model the main screen reads: vocabulary pairs and a test-stack flag for each stack
 * index, a set count, and a vocabulary it can be given.
 */
package com.elreza.motherrussia.domain.interfaces;

import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;
import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.List;

public interface IMainModel {

	public boolean isTestStack(int stackIndex);
    public int getSetCount();
    public List<VocabularyElementPair> getVocabularyElementPairs(int stackIndex);
    public void setVocabulary(Vocabulary vocabulary);
}
