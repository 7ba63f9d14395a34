/*
 * Runs one guessing round over the current stack model. It keeps per-pair wrong and
 * consecutive-right counts keyed by pair UUID, and setModel resets both maps to zero for every
 * pair of the new model. doGuess compares a guess with the model's active pair, reports it through
 * the activity's event call and updates the counts. On a right guess it lets the model pick the
 * next active pair, then plays that pair's sound. playSound prefers a raw resource and otherwise
 * fetches the file by URL, caching the local path; either way the progress view animates over the
 * sound's duration.
 */
package com.elreza.motherrussia.domain;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.domain.interfaces.IStackModel;
import com.elreza.motherrussia.domain.interfaces.IStacksController;
import com.elreza.motherrussia.gui.progress.ProgressView;
import com.elreza.motherrussia.utils.FileUtils;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class MainController implements IStacksController {
	
	private IStackModel mModel;
	private ProgressView mProgressView;
	private Context mContext;

	private MediaPlayer mediaPlayer;
	
	/**
	 * Wrong-answer counts per pair UUID; the model reads them to make the most-missed pair the
	 * next active pair.
	 */
	private Map<UUID, Integer> mWrongScores;
	/**
	 * Right-answer streaks per pair UUID; a wrong guess sets every entry to 0, and the model
	 * treats a count of 2 or more as mastered.
	 */
	private Map<UUID, Integer> mCorrectScoreCount;
	/**
	 * Key = URL, value = LocalFileName
	 */
	private Map<String, String> soundFilesCache;

	public static final String TAG = "MainController";
	
	/**
	 * The context must be the MainActivity, since events are sent through a cast to it and the
	 * progress view is found in its window.
	 */
	public MainController(Context context) {
		mContext = context;
		mWrongScores = new HashMap<UUID, Integer>();
		mCorrectScoreCount = new HashMap<UUID, Integer>();
	}
	
	
	/**
	 * Returns true only when the guess matches the active pair; with no model set it returns false
	 * and changes nothing. The count is raised before the model picks the next pair, so the model
	 * sees the new value.
	 */
	@Override
	public boolean doGuess(UUID vocabularyElementPairId) {

		boolean givenGuessWasCorrect = false;
		
		if (mModel != null) {
			sendGAEventDoGuess(vocabularyElementPairId);
			UUID activePairUUID = mModel.getActiveQueryPair().getUuid();
			if(activePairUUID == vocabularyElementPairId) {
				// Guess was right
				mCorrectScoreCount.put(activePairUUID, mCorrectScoreCount.get(vocabularyElementPairId) + 1);
				mModel.setActiveQueryPair(mWrongScores, mCorrectScoreCount);
				playSound();
				givenGuessWasCorrect = true;
			} else {
				// Only UUIDs already in the map are counted, so no new entry is ever added here.
				Integer scoreCount = mWrongScores.get(activePairUUID);
				if (scoreCount != null) {
					mWrongScores.put(activePairUUID, scoreCount+1);
				}
				// Resetting every streak, not only the active one, means a count reaches 2 only
				// through consecutive right answers.
				for (UUID id : mCorrectScoreCount.keySet()) {
					mCorrectScoreCount.put(id, 0);
				}
			}
		}
		return givenGuessWasCorrect;
	}
	
	/**
	 * Builds a brace-delimited text of the given answer title, the correct answer title and all
	 * option titles, filed under Test or Play depending on the model.
	 */
	private void sendGAEventDoGuess(UUID vocabularyElementPairId) {
		String message = "{";
		message += "givenAnswer:"+mModel.getPair(vocabularyElementPairId).getSecond().getTitle()+",";
		message += "correctAnswer:"+mModel.getActiveQueryPair().getSecond().getTitle()+",";
		message += "context:";
		message+=getGADoGuessContext();
		message+="}";
		if (mModel.isTestStack()) {
			((MainActivity) mContext).sendGAEvent("Test", "AnswerGiven", message);
		} else {
			((MainActivity) mContext).sendGAEvent("Play", "AnswerGiven", message);
		}
	}
	
	/**
	 * Joins the second-element titles of all pairs; for options A, B, C it gives "[A, B, C]". The
	 * first title goes in before the loop, so there is no leading comma, and at least one pair is
	 * required.
	 */
	private String getGADoGuessContext() {
		String message = "[";
		List<VocabularyElementPair> pairs = mModel.getPairs();
		VocabularyElementPair firstElem = pairs.get(0);
		message += firstElem.getSecond().getTitle();
		for (int i = 1; i<mModel.getPairs().size(); i++) {
			VocabularyElementPair elem = pairs.get(i);
			message += ", " + elem.getSecond().getTitle();
		}
		message +="]";
		return message;
	}
	
	/**
	 * Rebuilds both maps with a 0 entry for each pair, so counts from a previous stack never carry
	 * over.
	 */
	@Override
	public void setModel(IStackModel model) {
		mModel = model;
		mWrongScores.clear();
		mCorrectScoreCount.clear();
		for (VocabularyElementPair pair : mModel.getPairs()) {
			mWrongScores.put(pair.getUuid(), 0);
			mCorrectScoreCount.put(pair.getUuid(), 0);
		}
	}

	/**
	 * The active pair's sound name loses its extension ("word.mp3" becomes "word") and is looked
	 * up as a raw resource; getIdentifier returns 0 when there is none, which selects the URL
	 * path.
	 */
	@Override
	public void playSound() {
		int resId = 0;
		String soundUrl = null;
		if (mModel != null) {
			soundUrl = mModel.getActiveQueryPair().getFirst().getSound();
			String resourceName = FilenameUtils.removeExtension(soundUrl);
			resId = mContext.getResources().getIdentifier(resourceName, "raw",  mContext.getPackageName());
		}else {
			return;
		}
		// Releases any previous player first, so two sounds never overlap.
		killMediaPlayer();
		if(resId != 0){
			try {
				playLocalAudio(resId);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Could not play audio!");
			}
		} else {
			// The resource isn't available on the device so just download and play the soundfile
			playUrlAudio(soundUrl);
		}		
	}

	@Override
	public IStackModel getModel() {
		return mModel;
	}
	
	/**
	 * The source is only prepared asynchronously, so the duration is not known until onPrepared;
	 * the progress animation and start therefore happen there. Any failure in resolving or setting
	 * the source logs and returns without sound.
	 */
	private void playUrlAudio(String sound) {
		String soundToPlay = null;
		try {
			soundToPlay = findUrl(sound);
		} catch (IOException e) {
			Log.e(TAG, "Could not play sound!");
			return;
		}
		killMediaPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(mContext, Uri.parse(
					soundToPlay));
		} catch (IOException e) {
			Log.e(TAG, "Could not set DataSource on media player, not playing sound!");
			return;
		}
		// When sound is prepared to play, set the progress view and start the sound
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				getProgressView().animateProgress(mp.getDuration());
				mp.start();
			}
		});
		// This lets the media player prepare the sound asynchronously
		mediaPlayer.prepareAsync();
	}
	
	/**
	 * MediaPlayer.create returns a prepared player, so its duration is readable at once;
	 * exceptions go back to playSound, which logs them.
	 */
	private void playLocalAudio(int id) throws Exception {
		mediaPlayer = MediaPlayer.create(mContext, id);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		getProgressView().animateProgress(mediaPlayer.getDuration());
		mediaPlayer.start();
	}
	
	/**
	 * Lookup order is the in-memory cache, then a file of the same name in the external storage
	 * root, then a download through FileUtils. Each path found is cached by URL, so later calls
	 * skip the disk check. A download IOException reaches the caller.
	 */
	private String findUrl(String url) throws IOException {
		if (soundFilesCache == null) {
			soundFilesCache = new HashMap<String, String>();
		}
		String localUrl = soundFilesCache.get(url);
		if(localUrl != null) {
			return localUrl;
		} else {
			// check if the file doesn't exist yet on the device directly:
			File f = new File(Environment.getExternalStorageDirectory(), FileUtils.getFileNameFromUrl(url));
			if (f.exists()) {
				try {
					// The file is already in our filesystem, cache the entry and return the value
					soundFilesCache.put(url, f.getCanonicalPath());
					return f.getCanonicalPath();
				} catch (IOException e) {
					// A canonical-path failure falls through to downloading the file again.
					Log.e(TAG, "Could not retrieve canonical path of localfile name! Not able to return url of local sound file!");
				}
			}
			
			// No usable local file, so save the file and cache the local url name
			localUrl = FileUtils.saveFileFromUrl(mContext, url);
			soundFilesCache.put(url, localUrl);
		}
		return localUrl;
	}

	/**
	 * Exceptions from release are printed, not rethrown, so a new sound can still be started.
	 */
	private void killMediaPlayer() {
		if(mediaPlayer!=null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStackCollapse() {
		// GUI: Disable progress view
		getProgressView().animate().alpha(0f);
	}

	@Override
	public void onStackExpand() {
		// GUI: Enable progress view
		getProgressView().animate().alpha(1f);
	}

	/**
	 * Looked up on first use and kept; the context must be an Activity whose window contains the
	 * progressview id.
	 */
	private ProgressView getProgressView() {
		if (mProgressView == null) {
			mProgressView = ((Activity) mContext).getWindow().findViewById(R.id.progressview);
		}
		return mProgressView;
	}
}
