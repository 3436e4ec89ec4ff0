/*
 * Tests the VLC playing screen under Robolectric, where time moves only when the main looper is
 * advanced. start() launches the screen through its static start from a plain activity, then
 * builds it from the captured intent. The private library field is read by reflection to check the
 * link, the options and whether it is playing. controller() finds the overlay controller as the
 * container's last child and returns null when it is hidden. The tests cover starting playback, a
 * missing link, leaving and returning, the controller timeout, play and pause, and error handling.
 */
package com.talroza.itvplus.ui.vlcplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pedro.vlc.VlcVideoLibrary;
import com.talroza.itvplus.R;
import com.talroza.itvplus.custom.VideoControllerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VLCPlayVideoActivityTest {

    /**
     * Only compared with the link the library receives.
     */
    private static final String LINK = "http://127.0.0.1:8765/live/21/master.m3u8";
    private ActivityController<VLCPlayVideoActivity> controller;

    private VLCPlayVideoActivity start(String link) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VLCPlayVideoActivity.start(home, link, "NHK Sogo");
        // The intent that start() recorded on the plain activity is used to build the screen.
        controller = Robolectric.buildActivity(VLCPlayVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        advance(0);
        return controller.get();
    }

    private VLCPlayVideoActivity start() {
        return start(LINK);
    }

    /** The player has no network to wait for: only Android's clock moves. */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static VlcVideoLibrary library(VLCPlayVideoActivity activity) {
        // Reads the private field vlcVideoLibrary.
        return ReflectionHelpers.getField(activity, "vlcVideoLibrary");
    }

    private static VideoControllerView controller(VLCPlayVideoActivity activity) {
        ViewGroup container = activity.findViewById(R.id.videoSurfaceContainer);
        // A shown controller is added last, so any other view in that slot means it is hidden.
        View last = container.getChildAt(container.getChildCount() - 1);
        return last instanceof VideoControllerView ? (VideoControllerView) last : null;
    }

    @Test
    public void playsTheGivenLinkFullScreenAndHidesTheLoader() {
        VLCPlayVideoActivity activity = start();
        assertEquals(LINK, library(activity).getLink());
        assertEquals(List.of(":fullscreen"), library(activity).getOptions());
        assertTrue(activity.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // A null link shows the "No Data" toast.
        start(null);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingStopsPlaybackAndReturningPlaysAgain() {
        VLCPlayVideoActivity activity = start();
        // Pausing and stopping stops playback; playing resumes only after restart and resume and a
        // looper pass.
        controller.pause().stop();
        assertFalse(activity.isPlaying());
        controller.restart().resume();
        advance(0);
        assertTrue(activity.isPlaying());
    }

    @Test
    public void keysAndTapShowTheControllerWhichHidesAfterItsTimeout() {
        VLCPlayVideoActivity activity = start();
        // Each of these keys shows the controller: it is still there at 2.9 s and gone by 3.1 s.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            VideoControllerView controller = controller(activity);
            assertTrue(controller != null);
            advance(2900);
            assertTrue(controller(activity) != null);
            advance(200);
            assertTrue(controller(activity) == null);
        }
        // A tap shows it for longer: it is still there at 9 s and gone by 10.1 s.
        activity.findViewById(R.id.surfaceView).performClick();
        advance(9000);
        VideoControllerView controller = controller(activity);
        // In the controller's first child group, child 1 is the title label and child 0 is the
        // play/pause button.
        assertEquals("NHK Sogo", ((TextView) ((ViewGroup) controller.getChildAt(0)).getChildAt(1)).getText().toString());
        advance(1100);
        assertTrue(controller(activity) == null);
    }

    @Test
    public void playPauseControlPausesAndPlaysAgain() {
        VLCPlayVideoActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Button button = (Button) ((ViewGroup) controller(activity).getChildAt(0)).getChildAt(0);
        // While playing, the button reads "Pause" and a click swaps the label and the state.
        assertEquals("Pause", button.getText().toString());
        button.performClick();
        assertFalse(library(activity).isPlaying());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        advance(0);
        assertTrue(library(activity).isPlaying());
    }

    @Test
    public void errorToastsAndStops() {
        VLCPlayVideoActivity activity = start();
        // Called directly; it must toast and stop the library.
        activity.onError();
        assertEquals("Error, make sure your endpoint is correct", ShadowToast.getTextOfLatestToast());
        assertFalse(library(activity).isPlaying());
    }
}
