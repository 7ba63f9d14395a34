package com.elreza.motherrussia.domain;

import com.elreza.motherrussia.domain.interfaces.IMainModel;

import eu.vocabularytrainer.vocabulary.interfaces.Iteration;
import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;
import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Splits the vocabulary into stacks of up to 5 pairs. The same stacks repeat once per iteration,
 * followed by one final test stack holding all pairs.
 */
public class MainModel implements IMainModel {

	public static final String TAG = "MainModel";
	
	private Map<UUID, VocabularyElementPair> vocabularyPairs = null;
	private List<Iteration> iterations = null;
	private int mSetCount;
	private Map<Integer, List<VocabularyElementPair>> mStackPairsLists = null;
	private int iterationSize;
	
	@Override
	public void setVocabulary(Vocabulary vocabulary) {
		setVocabularyElementPairs(vocabulary.getPairs());
		setIterations(vocabulary.getIterations());
		// Determine how many stacks can be created:
		//  - The iteration content determines how many stacks can be made. 
		//  - The length of the stack (5) determines the iteration's size.
		//  - When vocabularyPairs.size()%5 != 0, then we must add 1 more set per iteration.
		int vocSize = vocabularyPairs.size();
		// Ceiling division by 5. For example, 12 pairs give 2 + 1 = 3 stacks per iteration; with 2
		// iterations mSetCount = 3 * 2 + 1 = 7, and index 6 is the test stack.
		iterationSize = vocSize/5;
		iterationSize += vocSize%5==0 ? 0 : 1;
		mSetCount = iterationSize * iterations.size();
		mSetCount++; // plus the end test
		// Cached stack lists were cut from the previous pairs, so they are discarded.
		getStackPairsMap().clear();
	}


	@Override
	public int getSetCount() {
		return mSetCount;
	}

	
	private void setVocabularyElementPairs(List<VocabularyElementPair> pairs) {
		if(pairs == null) {
			throw new NullPointerException();
		}
		// Be sure to start with a fresh map of Vocabulary Element Pairs
		if(vocabularyPairs == null) {
			// LinkedHashMap keeps insertion order, so position-based slicing follows the
			// vocabulary's pair order.
			vocabularyPairs = new LinkedHashMap<UUID, VocabularyElementPair>();
		}
		vocabularyPairs.clear();
		
		// Fill the map with given vocabulary element pairs:
		for(VocabularyElementPair pair:pairs) {
			vocabularyPairs.put(pair.getUuid(), pair);
		}
		
		if(vocabularyPairs.size()<1) {
			// TODO: Fill this Log.
		}
	}

	@Override
	public List<VocabularyElementPair> getVocabularyElementPairs(int index) {
		Map<Integer, List<VocabularyElementPair>> map = getStackPairsMap();
		List<VocabularyElementPair> stackPairsList;
		if(!map.isEmpty() && map.get(index) != null) {
			return map.get(index);
		} else {
			// No list found at given stackIndex! So return a new list and add it to the map to be reused.
			if (isTestStack(index)){
				// Create a list with all elements in vocabularyPairs!
				stackPairsList = new ArrayList<VocabularyElementPair>(vocabularyPairs.values());
				// The test stack is not cached; each call returns a fresh copy of all pairs.
				return stackPairsList;
			} 
			// Stacks with the same index modulo iterationSize get the same slice. For example,
			// with 12 pairs and iterationSize 3, index 5 maps to slot 2, covering elements 10..14
			// clamped to 10..11.
			int firstElemOfStack = (index%iterationSize)*5;
			int lastElemOfStack = firstElemOfStack+4;
			lastElemOfStack = lastElemOfStack >= vocabularyPairs.size()-1 ? vocabularyPairs.size()-1 : lastElemOfStack;
			stackPairsList = new ArrayList<VocabularyElementPair>(vocabularyPairs.values()).subList(firstElemOfStack, lastElemOfStack+1);
			// The cached list is returned on later calls. A caller that reorders it, such as a
			// shuffle, changes what this index returns next time.
			map.put(index, stackPairsList);
		}
		return stackPairsList;
	}
	
	@Override
	public boolean isTestStack(int index) {
		// Set with index i can be a test stack when i+1 = mSetCount
		return (mSetCount == index+1);
	}
	
	private Map<Integer, List<VocabularyElementPair>> getStackPairsMap() {
		if (mStackPairsLists==null) {
			mStackPairsLists = new HashMap<Integer, List<VocabularyElementPair>>();
		}
		return mStackPairsLists;
	}
	
	private void setIterations(List<Iteration> iters) {
		iterations = iters;
		// Sorts the passed list in place by ascending getIndex.
		Collections.sort(iterations, new Comparator<Iteration>() {
			@Override
			public int compare(Iteration lhs, Iteration rhs) {
				int leftIndex = lhs.getIndex();
				int rightIndex = rhs.getIndex();
				if (leftIndex < rightIndex) {
					return -1;
				} else if (leftIndex == rightIndex) {
					return 0;
				} else {
					return 1;
				}
			}
		});
	}
}
