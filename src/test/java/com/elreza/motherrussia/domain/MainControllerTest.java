/*
 * Checks the stacks controller's sound playback inside a started MainActivity, reading its private
 * fields "mStacksController" and "mediaPlayer" by reflection. One test plays a packaged raw sound
 * after a press and release on the current stack and replays it from the progress view. The other
 * serves a sound from a local HTTP server and checks that it is fetched once, saved to external
 * storage and then played from that file.
 */
package com.elreza.motherrussia.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import com.elreza.motherrussia.Lesson;
import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.Screen;
import com.elreza.motherrussia.domain.interfaces.IStacksController;
import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;
import com.sun.net.httpserver.HttpServer;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FilenameUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainControllerTest {

    @Test
    public void expandingPlaysTheActivePairsRawSoundWithProgressAndTheAudioButtonPlaysItAgain() {
        MainActivity activity = Screen.startMain(true).get();
        StackedViews stack = Screen.currentStack(activity);
        Screen.press(activity, stack);
        Screen.touchUp(activity, stack);

        // The fields are looked up by name at run time, so renaming them in the controller fails
        // this test only when it runs.
        Object controller = ReflectionHelpers.getField(activity, "mStacksController");
        MediaPlayer player = ReflectionHelpers.getField(controller, "mediaPlayer");
        VocabularyElementPair active = (VocabularyElementPair) Screen.frontButton(stack, true).getTag();
        // Raw resources are named without an extension, so a sound such as "privet.wav" is looked
        // up as "privet"; getIdentifier gives 0 when no such resource exists.
        String sound = FilenameUtils.removeExtension(active.getFirst().getSound());
        assertEquals(activity.getResources().getIdentifier(sound, "raw", activity.getPackageName()),
                shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        View progress = activity.findViewById(R.id.progressview);
        // getCreatedFromResId tells which drawable resource the background was inflated from, here
        // the selected icon while the sound plays.
        assertEquals(R.drawable.audio_button_icon_selected, shadowOf(progress.getBackground()).getCreatedFromResId());
        Screen.idle(1100);
        assertEquals(R.drawable.audio_button_icon, shadowOf(progress.getBackground()).getCreatedFromResId());

        Screen.tap(activity, progress);
        MediaPlayer again = ReflectionHelpers.getField(controller, "mediaPlayer");
        // Replaying builds a new MediaPlayer rather than restarting the old one, but from the same
        // raw resource.
        assertNotSame(player, again);
        assertEquals(shadowOf(player).getSourceResId(), shadowOf(again).getSourceResId());
    }

    @Test
    public void aSoundTheAppDoesNotCarryIsDownloadedOnceAndThenPlayedFromTheSavedFile() throws Exception {
        // The content is only compared byte for byte against the saved file, never decoded.
        byte[] bytes = {1, 2, 3, 4, 5};
        // Counts hits on the sounds context, so a second download would show as 2.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back when the URL is built; backlog 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sounds/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sounds/zdravstvuyte.ogg";
            MainActivity activity = Screen.startMain(true).get();
            IStacksController controller = ReflectionHelpers.getField(activity, "mStacksController");
            // Replaces the controller's model with pairs whose sound is the server URL; its last
            // path segment becomes the saved file name.
            controller.setModel(new StackModel(activity, Lesson.vocabulary(5, 1, url).getPairs(), false));

            // The file must exist right after this call, since it is read below without idling the
            // looper first.
            controller.playSound();
            File saved = new File(Environment.getExternalStorageDirectory(), "zdravstvuyte.ogg");
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            // This second play must use the saved file and send no request.
            controller.playSound();
            Screen.idle(0);

            assertEquals(1, requests.get());
            MediaPlayer player = ReflectionHelpers.getField(controller, "mediaPlayer");
            assertEquals(DataSource.toDataSource(saved.getCanonicalPath()), shadowOf(player).getDataSource());
            // Prepared at once, it was started and played to its end while the progress ran.
            assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails; 0 means no
            // wait for open exchanges.
            server.stop(0);
        }
    }
}
