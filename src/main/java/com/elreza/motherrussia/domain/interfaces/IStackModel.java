package com.elreza.motherrussia.domain.interfaces;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IStackModel {

	VocabularyElementPair getActiveQueryPair();

    boolean getDoUpdateGui();
    List<VocabularyElementPair> getPairs();

    /**
     * @param vocabularyElementPairID The ID of the Vocabulary Element Pair to retrieve
     * @return The Vocabulary Element matching the given ID
     */
    VocabularyElementPair getPair(UUID vocabularyElementPairID);


	boolean isTestStack();
	/**
	 * Both maps are keyed by pair UUID, the same IDs that getPair looks up.
	 */
	void setActiveQueryPair(Map<UUID, Integer> pairGuessCount, Map<UUID, Integer> stackOrder);
	void setDoUpdateGui(boolean doUpdateGui);


}
