/*
 * Holds the options of one stack and chooses which pair is being asked. A normal stack shows the
 * list it is given. A test stack shows a window of up to five taken from all pairs, and swaps an
 * option answered right twice in a row for one neither beaten nor shown. When no candidates remain
 * it shows a finish page with the total time spent. setActiveQueryPair(wrongScores, correctScores)
 * is called after each right guess; it edits the caller's score maps, raises the GUI update flag
 * when the options change, and chooses the next active pair. The class also handles clicks on the
 * finish page buttons.
 */
package com.elreza.motherrussia.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.domain.interfaces.IStackModel;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class StackModel implements IStackModel, View.OnClickListener {
	
	private static final String TAG = "StackModel";
	/**
	 * The options shown now. For a normal stack or a small test stack this is the list passed in,
	 * so shuffling and replacement change that caller's list.
	 */
	private List<VocabularyElementPair> mPairs = null;
	/**
	 * The pool that test replacements are drawn from; it stays null for normal stacks.
	 */
	private List<VocabularyElementPair> allPairs = null;
	/**
	 * Test pairs already answered right twice; they are never offered again until resetTest clears
	 * them.
	 */
	private List<VocabularyElementPair> beatenPairs = null;
	/**
	 * Built from the full list passed in, so getPair also resolves test pairs that are not
	 * currently shown.
	 */
	Map<UUID, VocabularyElementPair> pairsMap = null;
	private VocabularyElementPair activeQueryPair = null;
	private boolean mDoUpdateGui = false;
	private boolean mIsTestStack = false;
	private Activity mActivity;
	private Button mCloseFinishPageButton;
	private Button mReflectionPlayerButton;
	
	/**
	 * The layout must contain the close and reflection buttons, since the constructor wires them
	 * and the first active pair is chosen here.
	 */
	public StackModel(Activity activity, List<VocabularyElementPair> pairs, boolean isTest) {
		mActivity = activity;
		mIsTestStack  = isTest;
		// TODO: Think about this sorting of pairs!
		if (mIsTestStack) {
			allPairs = pairs;
			if (pairs.size() > 5) {
				Random ran = new Random();
				// With 12 pairs, nextInt(7) gives a start from 0 to 6 and the end is start + 4, so
				// five consecutive pairs are shown and index 11 is never in the first window.
				int randomIndex = ran.nextInt(pairs.size()-5);
				mPairs = new ArrayList<VocabularyElementPair>();
				int endIndex = (randomIndex+4 < pairs.size()) ? randomIndex+4 : pairs.size()-1;
				for (int i=randomIndex; i<=endIndex; i++ ) {
					mPairs.add(pairs.get(i));
				}
			} else {
				mPairs = pairs;
			}
		} else {
			mPairs = pairs;
		}
		
		pairsMap = new HashMap<UUID, VocabularyElementPair>();
		for (VocabularyElementPair pair : pairs) {
			pairsMap.put(pair.getUuid(), pair);
		}
		setRandomActivePair(mPairs);
		initTestPassPageButtons();
	}
	private List<VocabularyElementPair> getBeatenPairs() {
		if (beatenPairs == null) {
			beatenPairs = new ArrayList<VocabularyElementPair>();
		}
		return beatenPairs;
	}
	/**
	 * Indicates whether or not this stack is supposed to be a test stack.
	 * @return true in case of test stack, false if normal stack
	 */
	@Override
	public boolean isTestStack() {
		return mIsTestStack;
	}
	
	/**
	 * True if an immediate GUI update is required. Please take care to reset this flag after your interchange 
	 * with this model.
	 */
	@Override
	public boolean getDoUpdateGui() {
		return mDoUpdateGui;
	}
	
	// Keep this public in order to reset the mDoUpdateGui flag! 
	@Override
	public void setDoUpdateGui(boolean update) {
		mDoUpdateGui = update;
	}

	@Override
	public VocabularyElementPair getPair(UUID uuid) {
		return pairsMap.get(uuid);
	}
	
	/**
	 * Works on a copy and drops the current active pair when more than one remains, so the same
	 * pair is not asked twice in a row. A single pair is simply asked again, and an empty list
	 * makes nextInt throw.
	 */
	private void setRandomActivePair(List<VocabularyElementPair> pairs) {
		List<VocabularyElementPair> temp = new ArrayList<VocabularyElementPair>(pairs);
		if (activeQueryPair!= null && temp.size()>1){
			temp.remove(activeQueryPair);
		}
		Random ran = new Random();
		int randomIndex = ran.nextInt(temp.size());
		setActiveQueryPair(temp.get(randomIndex).getUuid());
	}
	
	//TODO: Make this work to give it a list that the buttons will be filled with... or fix greying out asap
	private List<VocabularyElementPair> constructPairsListBasedOnCorrectScores(Map<UUID, Integer> correctScores) {
		return new ArrayList<VocabularyElementPair>(mPairs);
	}

	/**
	 * Test stacks replace mastered options and always return early. Normal stacks may shuffle,
	 * then choose the most-missed pair.
	 */
	@Override
	public void setActiveQueryPair(Map<UUID, Integer> wrongScores, Map<UUID, Integer> correctScores) {
		
		if (isTestStack()) {
			// The keys are copied because the loop removes and adds entries in correctScores.
			Set<UUID> uuidsKeySet = new HashSet<UUID>(correctScores.keySet());
			for (UUID id : uuidsKeySet) {
				if (correctScores.get(id) >= 2) {
					((MainActivity) mActivity).sendGAEvent("Test", "OptionIsReplaced"); 
					VocabularyElementPair vocElemPair = pairsMap.get(id);
					getBeatenPairs().add(vocElemPair);
					// Candidates are all pairs minus beaten minus shown. With 7 pairs, 5 shown and
					// 1 beaten among them, 2 candidates remain.
					List<VocabularyElementPair> temp = new ArrayList<VocabularyElementPair>(allPairs);
					temp.removeAll(getBeatenPairs());
					temp.removeAll(mPairs);
					// With nothing left to swap in, the counts reset and the method returns before
					// a new active pair is chosen.
					if (temp.isEmpty()) {
						// Stop this stack!
						showTestPassedPage();
						resetTest(correctScores);
						return;
					}
					Random ran = new Random();
					int randomIndex = ran.nextInt(temp.size());
					// The replacement takes the same slot, so the other options keep their
					// positions; the beaten id leaves the counts and the newcomer starts at 0.
					mPairs.set(mPairs.indexOf(vocElemPair), temp.get(randomIndex));
					correctScores.remove(id);
					correctScores.put(temp.get(randomIndex).getUuid(), 0);
				}
			}
			setRandomActivePair(mPairs);
			mDoUpdateGui = true;
			return;
		} else {
			((MainActivity) mActivity).sendGAEvent("Play", "OptionsAreHussled"); 
		}
		
		boolean doShuffle = false;
		// doShuffle ends true only if every count is at least 2, because the loop stops at the
		// first lower count. An empty map leaves it false.
		for (Integer count : correctScores.values()) {
			if (count >= 2) {
				doShuffle = true;
			} else {
				doShuffle = false;
			}
			if (!doShuffle) {
				break;
			}
		}
		if (doShuffle) {
			// Every count returns to 0, so the next shuffle again needs two straight right answers
			// for every option.
			Collections.shuffle(mPairs);
			mDoUpdateGui = true;
			for (UUID id : correctScores.keySet()) {
				correctScores.put(id, 0);
			}
		}
		
		// TODO:HIGH: What happens when this isn't successful? BUG?
		Map<UUID, Integer> wrongScoresTemp = new HashMap<UUID, Integer>(wrongScores);
		// The pair just answered is left out, so it cannot be chosen again at once.
		wrongScoresTemp.remove(activeQueryPair.getUuid());
		
		// Keeps the key with the highest wrong count, and on ties the one met first. For {A:0,
		// B:3, C:1} it picks B.
		Iterator<UUID> entryIterator = wrongScoresTemp.keySet().iterator();
		if (entryIterator.hasNext()) {
			UUID iteratorUuid = entryIterator.next();
			
			while (entryIterator.hasNext()) {
				UUID tempUuid = entryIterator.next();
				if (wrongScoresTemp.get(iteratorUuid) < wrongScoresTemp.get(tempUuid)) {
					iteratorUuid = tempUuid;
				}
			}
			
			// A maximum of 0 means nothing was missed, so a random option is asked instead.
			if (wrongScoresTemp.get(iteratorUuid) == 0) {
				 List<VocabularyElementPair> newPairsList = constructPairsListBasedOnCorrectScores(correctScores);
				 setRandomActivePair(newPairsList);
			} else {
				setActiveQueryPair(iteratorUuid);
			}
		
			// The chosen key's wrong count returns to 0, so it is not favoured again until it is
			// missed again.
			wrongScores.put(iteratorUuid, 0);
		}
	}
	
	private void resetTest(Map<UUID, Integer> correctScores) {
		for (UUID id : correctScores.keySet()) {
			correctScores.put(id, 0);
		}
		getBeatenPairs().clear();
	}

	/**
	 * Sets the passed pair as active pair in this StackModel. In case of null, a NullPointerException will be thrown.
	 * @param uuid UUID of the pair to be set as activePair
	 */
	private void setActiveQueryPair(UUID uuid) {
		
		// An unknown UUID leaves the active pair unchanged.
		if (uuid==null) {
			throw new NullPointerException();
		}

		// Search for the active VocabularyElementPair:
		VocabularyElementPair pair = pairsMap.get(uuid);
		if (pair!=null) {
			activeQueryPair = pair;
		}
	}

	@Override
	public List<VocabularyElementPair> getPairs() {
		return mPairs;
	}

	@Override
	public VocabularyElementPair getActiveQueryPair() {
		return activeQueryPair;
	}
	
	
	/**
	 * Total time is the stored total plus the time since the stored session start. A total of 2 h
	 * 30 min shows as "02:30 HOURS": minutes are the total minutes minus hours times 60.
	 */
	private void showTestPassedPage() {
		final View questionContainer = mActivity.findViewById(R.id.questionContainer);
		final View menuTopButton = mActivity.findViewById(R.id.topMenuButton);
		final View menuBottomButton = mActivity.findViewById(R.id.bottomMenuButton);
		final PercentRelativeLayout finishPage = mActivity.findViewById(R.id.test_finished_page);
		
		final TextView closeButton = finishPage.findViewById(R.id.close_finish_page_button);
		// This flag adds an underline to the close button text
		closeButton.setPaintFlags(closeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// An empty listener takes the taps, so the question views behind the finish page do not
		// receive them.
		finishPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consume clicks on the finish page
			}
		});
		finishPage.bringToFront();
		
		final SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
		String sessionStart = sharedPref.getString("sessionstart", "not_present");
		
		long timeSpentSinceStart = 0;
		if (!sessionStart.equals("not_present")) {
			long sessionStartTime = 0;
			try {
				sessionStartTime = Long.parseLong(sessionStart);
			} catch(NumberFormatException e) {
				Log.e(TAG, "Could not parse ["+sessionStart+"] to a long!");
			}
			timeSpentSinceStart = System.currentTimeMillis() - sessionStartTime;
		}
		
		String preferenceAlreadySpent = sharedPref.getString("totaltimespent", "not_present");
		long timeSpent = 0;
		if (!preferenceAlreadySpent.equals("not_present")) {
			try {
				timeSpent = Long.parseLong(preferenceAlreadySpent);
			} catch(NumberFormatException e) {
				Log.e(TAG, "Could not parse ["+preferenceAlreadySpent+"] to a long!");
			}
		}
		
		timeSpent += timeSpentSinceStart;
		
		TextView durationView = mActivity.findViewById(R.id.duration);
		String timeSpentClean = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(timeSpent),
				TimeUnit.MILLISECONDS.toMinutes(timeSpent) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeSpent))
		);
		
		durationView.setText(timeSpentClean+" HOURS");
		
		TextView lessThanView = mActivity.findViewById(R.id.less_than);
		// 10*60*60*1000 is 36,000,000 ms, that is 10 hours.
		if (timeSpent < 10*60*60*1000) {
			lessThanView.setText("That is less than 10 hours,\n well done!");
		} else {
			lessThanView.setText("Not within 10 hours, but you've persisted!");
		}
		
		// Zeroes the stored total and restarts the session at now, so the next finish page
		// measures a new run.
		resetSessionTimers();
		
		menuBottomButton.animate().alpha(0f);
		menuTopButton.animate().alpha(0f);
		questionContainer.animate().alpha(0f);  
		finishPage.animate().alpha(1f);
	}
	
	private void resetSessionTimers() {
		SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("totaltimespent","0");
		long now = System.currentTimeMillis();
		editor.putString("sessionstart", ""+now);
		// commit writes synchronously, so the new values are stored before the page fades in.
		editor.commit();
	}

	/**
	 * Sets the graphical interface to its base state.
	 */
	private void undoAnimations() {
		final View questionContainer = mActivity.findViewById(R.id.questionContainer);
		final View menuTopButton = mActivity.findViewById(R.id.topMenuButton);
		final View menuBottomButton = mActivity.findViewById(R.id.bottomMenuButton);
		final View finishPage = mActivity.findViewById(R.id.test_finished_page);
		
		// The question container is raised first and the menu after it, so the menu ends up on top
		// of it.
		questionContainer.bringToFront();
		View menu = mActivity.findViewById(R.id.menu);
		menu.bringToFront();
		
		menuBottomButton.animate().alpha(1f);
		menuTopButton.animate().alpha(1f);
		questionContainer.animate().alpha(1f);  
		finishPage.animate().alpha(0f);
	}

	@Override
	public void onClick(View view) {
		// Compares identity with the two buttons stored by initTestPassPageButtons; any other view
		// is ignored.
		if (view == mCloseFinishPageButton) {
			undoAnimations();
		} else if(view == mReflectionPlayerButton) {
			// Opens the page with ACTION_VIEW, which hands the address to a browser app.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-homepage.example"));
			mActivity.startActivity(browserIntent);
		}
	}

	private void initTestPassPageButtons() {
		
		// The same id is looked up as a TextView in showTestPassedPage. These views must exist in the
		// activity layout, or setOnClickListener throws NullPointerException.
		mCloseFinishPageButton = mActivity.findViewById(R.id.close_finish_page_button);
		mCloseFinishPageButton.setOnClickListener(this);
		
		mReflectionPlayerButton = mActivity.findViewById(R.id.reflection_player);
		mReflectionPlayerButton.setOnClickListener(this);
	}
}
