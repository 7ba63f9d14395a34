/*
 * Runs the main vocabulary screen. On creation it loads a lesson from a raw JSON resource into a
 * lazily created model and builds one controller that the progress view and the pager adapter
 * share. It also tags the analytics tracker with a user id kept in a private file. Once the window
 * is attached, it opens the menu on the very first run, passing from a layout listener to a timer
 * thread to a main-thread handler. onResume stores a start timestamp that onPause adds to a
 * running total in the activity's preferences, and onResume and onStop send session start and end
 * events.
 */
package com.elreza.motherrussia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.elreza.motherrussia.analytics.AnalyticsApplication;
import com.elreza.motherrussia.domain.MainController;
import com.elreza.motherrussia.domain.MainModel;
import com.elreza.motherrussia.domain.interfaces.IMainModel;
import com.elreza.motherrussia.domain.interfaces.IStacksController;
import com.elreza.motherrussia.gui.menu.MenuLayout;
import com.elreza.motherrussia.gui.progress.ProgressView;
import com.elreza.motherrussia.gui.vocabulary_options.DeactivatableViewPager;
import com.elreza.motherrussia.gui.vocabulary_options.ScreenSlidePagerAdapter;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.vocabularytrainer.vocabulary.DefaultVocabulary;
import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
{
    private static final String TAG = "MainActivity";

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private DeactivatableViewPager mPager;
    private MenuLayout mMenuLayout;
    private ProgressView mProgressBar;

    /**
     * The adapter that provides the pages to the pager.
     */
    private PagerAdapter mPagerAdapter;

    private IMainModel mMainModel;
    private Tracker mTracker;

    /**
     * The handler is created with the activity on the main thread, so its messages run there.
     * handleMessage ignores the message's content, so any message sent to it opens the menu.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            mMenuLayout.openMenu(1000);
        }
    };

    /**
     * loadLesson must run before the adapter is built, because the adapter receives
     * getMainModel(), which only then holds the vocabulary. The tracker's uid is set here, before
     * onResume sends its first events.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        hideStatusBar();

        setContentView(R.layout.activity_main);

        // The cast only succeeds if the manifest declares AnalyticsApplication as the application
        // class; otherwise it throws a ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.set("&uid", this.readUserId());

        // Raises the menu above its siblings in the same parent, so the pager and progress view do
        // not draw over it.
        this.findViewById(R.id.menu).bringToFront();

        // here the vocabulary gets loaded into the mainmodel
        loadLesson(R.raw.rus_lesson1);

        // This one controller instance is given to both the progress view and the pager adapter,
        // so they work from the same state.
        mStacksController = new MainController(this);

        // attach the progressbar to it's stacksController
        mProgressBar = findViewById(R.id.progressview);
        mProgressBar.setController(mStacksController);
        mProgressBar.setNormalBackgroundResId(R.drawable.audio_button_icon);
        mProgressBar.setSelectedBackgroundResId(R.drawable.audio_button_icon_selected);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), mPager, getMainModel(),
                mStacksController);
        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * getPreferences uses a file named after this activity, so this "notFirstTime" flag is kept
     * apart from FirstActivity's flag. The flag is written as soon as the listener is registered,
     * so later launches skip the automatic opening even if the menu never actually opened.
     */
    private void initMenu()
    {
        // if it's the first time, the menu should be opened automatically
        mMenuLayout = findViewById(R.id.menu);

        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

        String notFirstTimeKey = "notFirstTime";
        String default_value = "not_present";
        String notFirstTime = sharedPref.getString(notFirstTimeKey, default_value);

        if (notFirstTime.equals(default_value)) {
            // Waits for the first layout pass, so the menu has its size before it is opened.
            mMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    // removeOnGlobalLayoutListener only exists from API 16, so older versions use
                    // the deprecated name. Removing the listener makes the body run once, not
                    // after every layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mMenuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        mMenuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The Timer runs its task on its own background thread, which must not touch
                    // views; the task therefore only posts a message to mHandler.
                    Timer openMenuTimer = new Timer();

                    TimerTask openMenuTask = new TimerTask() {
                        @Override
                        public void run() {
                            // open the menu on the UI thread
                            mHandler.obtainMessage(1).sendToTarget();
                            // The task runs once, so its thread ends with it.
                            openMenuTimer.cancel();

                        }
                    };
                    // For example, the layout finishes, 500 ms pass, the message reaches the main
                    // thread, and handleMessage opens the menu.
                    openMenuTimer.schedule(openMenuTask, 500);        // delay in milliseconds before the menu opens
                }
            });

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(notFirstTimeKey, "true");
            editor.commit();

        }
    }

    /**
     * This runs after onCreate's setContentView, so findViewById(R.id.menu) in initMenu finds the
     * inflated view.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        initMenu();
    }

    /**
     * Each resume overwrites "sessionstart", so onPause measures only the stretch since the latest
     * resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // hides status bar again etc.
        hideStatusBar();

        // start the GA event now
        mTracker.send(new HitBuilders.EventBuilder()
                .setNewSession()
                .setCategory("Session")
                .setAction("Start")
                .build());

        sendGAEvent("GUIEvent", "guiPresented");

        long currentTime = System.currentTimeMillis();

        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sessionstart", "" + currentTime);
        editor.commit();
    }

    /**
     * Below API 16 the window flag is used. On later versions the system UI flag can be cleared by
     * the system, which is why onResume applies it again.
     */
    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Jackson maps the raw resource stream onto DefaultVocabulary. On a parse or read error the
     * exception is printed, vocabulary stays null, and null is then handed to the model.
     */
    private void loadLesson(int lessonId)
    {
        Vocabulary vocabulary = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try
        {
            vocabulary = objectMapper.readValue(
                    this.getApplicationContext().getResources().openRawResource(lessonId),
                    DefaultVocabulary.class);
        }
        catch (JsonGenerationException e)
        {
            e.printStackTrace();
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        getMainModel().setVocabulary(vocabulary);
    }

    /**
     * Created on first use, so loadLesson and the adapter in onCreate receive the same instance.
     */
    private IMainModel getMainModel()
    {
        if (mMainModel == null)
        {
            mMainModel = new MainModel();
        }

        return mMainModel;
    }

    private static final String USERID_FILE_NAME = "USERID_FILE";
    /**
     * Reads the user id from a file. If not existing sets it to a new uuid.
     * @return the user id
     */
    private String readUserId()
    {
        // Each byte is cast straight to a char, which reproduces the ASCII text of a UUID written
        // below.
        String userId = "";

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try{
            // openFileInput throws FileNotFoundException when the file does not exist yet, and
            // that is the path that creates a new id.
            fis = openFileInput(USERID_FILE_NAME);
            int content;
            while ((content = fis.read()) != -1)
            {
                // convert to char and append it
                userId = userId + (char) content;
            }
        }
        catch(FileNotFoundException fnf)
        {
            // no file with that name, create one and write a new random uuid!
            try {
                fos = openFileOutput(USERID_FILE_NAME, Context.MODE_PRIVATE);

                // A random UUID string, 36 characters, is stored so that later launches read back
                // the same id.
                userId = UUID.randomUUID().toString();
                fos.write(userId.getBytes());
                fos.close();
            }
            catch(FileNotFoundException fnf2)
            {
                // there's not much we can do
                // so we'll label it with NO_USERID_SET and be done with it.
                userId = "NO_USERID_SET";
                if (fos != null) try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    Log.e(TAG, "couldn't close fileoutputstream!");
                }
            }
            catch(IOException io)
            {
                // something went wrong with writing to the file but we can at least
                // label it with NO_USERID_SET and then be done with it!
                userId = "NO_USERID_SET";

                try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    Log.e(TAG, "couldn't close fileoutputstream!");
                }

            }
            finally
            {
                if (fos != null) try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    Log.e(TAG, "couldn't close fileoutputstream!");
                }
            }
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "something went wrong while reading UserId file!");
            // something went wrong, better just mark it as such.
            userId = "NO_USERID_SET";
        }
        finally {
            // Closes the input stream on every path where it was opened, even after a read error.
            if (fis != null)
                try {
                    fis.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
        }

        // Becomes the tracker's "&uid" value in onCreate.
        return userId;
    }

    private IStacksController mStacksController;
    /**
     * Pairs the "End" event with the "Start" sent in onResume, but it fires in onStop rather than
     * onPause.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Session")
                .setAction("End")
                .build());

        sendGAEvent("GUIEvent", "guiClosed");
    }


    /**
     * Sends the event with an empty label.
     */
    public void sendGAEvent(String category, String action)
    {
        sendGAEvent(category, action, "");
    }

    public void sendGAEvent(String category, String action, String label)
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // and then finally add on the time that has passed from this session to the shared preferences
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

        final String INIT_STR = "not_present";
        String sessionStart = sharedPreferences.getString("sessionstart", INIT_STR);

        // If onResume never stored a start time, nothing is added.
        if (!sessionStart.equals(INIT_STR))
        {
            long start = Long.parseLong(sessionStart);
            long currentTime = System.currentTimeMillis();

            // For example, a start of 10,000 and a current time of 70,000 give 60,000 ms. With a
            // stored total of 120,000, the new total is 180,000.
            long newTotalTime = currentTime - start;

            // Both values are kept as decimal strings of milliseconds and parsed back with
            // Long.parseLong.
            String totalTime = sharedPreferences.getString("totaltimespent", INIT_STR);
            if (!totalTime.equals(INIT_STR))
            {
                // also contains already some time from previous sessions
                newTotalTime = newTotalTime + Long.parseLong(totalTime);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("totaltimespent", "" + newTotalTime);
            editor.commit();
        }



    }

    /**
     * Forwards to the pager created in onCreate, so it must not be called before onCreate has run.
     */
    public void initStacks()
    {
        mPager.initStacks();
    }
}
