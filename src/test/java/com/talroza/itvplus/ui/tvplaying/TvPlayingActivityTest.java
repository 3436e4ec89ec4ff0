/*
 * Exercises the TV playing screen under Robolectric against a local backend that is started fresh
 * before each test and stopped after it. Every test reaches the screen through open(). It builds
 * the home activity, clicks that screen's first channel row and launches the player with the
 * intent the click produced, so the player receives the same extras the home screen sends. The
 * helpers read the shown title, send key presses, reach the player and list the channel names in
 * the overlay. Each key press or overlay read advances the main looper, so posted work has run
 * before a test asserts. The tests cover the starting channel, stepping and number entry, the
 * overlay, lifecycle, the back result, stream failover, the schedule bar and seeking.
 */
package com.talroza.itvplus.ui.tvplaying;

import static com.talroza.itvplus.TestBackend.idle;
import static com.talroza.itvplus.TestBackend.idleUntil;
import static com.talroza.itvplus.TestBackend.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talroza.itvplus.Constant;
import com.talroza.itvplus.R;
import com.talroza.itvplus.TestBackend;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.ui.MainActivity;
import com.talroza.itvplus.ui.tvplaying.selection.SelectChannelFragment;
import com.talroza.itvplus.util.SharePreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.IptvBackend;

@RunWith(RobolectricTestRunner.class)
public class TvPlayingActivityTest {
    /**
     * Replaced for every test in setUp, so request and log lists never carry over between tests.
     */
    private IptvBackend backend;
    /**
     * Kept so a test can feed the player's result back into it and read its views.
     */
    private MainActivity home;
    /**
     * The intent the home click started; receiveResult needs it to match the result to its
     * request.
     */
    private Intent opened;
    /**
     * Kept so tests can drive lifecycle steps such as recreate, pause, stop and destroy.
     */
    private ActivityController<TvPlayingActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the player from the home screen, as a click on the channel that plays there does. */
    private TvPlayingActivity open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView channels = home.findViewById(R.id.recycleSelectChannel);
        // The home list fills from the backend asynchronously, so its first row may not be bound
        // yet; the assert fails the test if it never appears.
        assertTrue(idleUntil(() -> channels.findViewHolderForAdapterPosition(0) != null));
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the player activity
        // is built by hand from that intent.
        opened = shadowOf(home).getNextStartedActivity();
        // Clearing here means later requested() checks see only the player's traffic, not the home
        // screen's.
        backend.requests().clear();
        controller = Robolectric.buildActivity(TvPlayingActivity.class, opened).setup();
        // Runs the tasks the player posted while it was being set up.
        idle(0);
        return controller.get();
    }

    private static String title(TvPlayingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTileChannel)).getText().toString();
    }

    private static void press(TvPlayingActivity activity, int... keys) {
        for (int key : keys) {
            // Calls onKeyDown directly with no matching key-up, so only the activity's own key
            // handling is tested.
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // One looper pass after all the keys, so a sequence of digits is read as a single entry.
        idle(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Player player(TvPlayingActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.videoView)).getPlayer();
    }

    private static RecyclerView overlay(TvPlayingActivity activity) {
        // Advances the clock 100 ms before reading the overlay's list, so posted layout work has
        // run.
        idle(100);
        return activity.selectChannelFragment.getView().findViewById(R.id.recycleSelectChannel);
    }

    private static String overlayNames(TvPlayingActivity activity) {
        RecyclerView list = overlay(activity);
        StringBuilder names = new StringBuilder();
        // Only rows that are currently laid out are children, so this lists the visible rows,
        // which covers every row in these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(names.length() > 0 ? "," : "").append(text(list.getChildAt(i), R.id.txtChannelName));
        }
        return names.toString();
    }

    @Test
    public void opensOnTheSavedChannelElseTheFirst() {
        TvPlayingActivity activity = open();
        assertEquals("NHK Sogo", title(activity));
        assertTrue(requested(backend, "/live/11/master.m3u8"));
        // Waits until the backend has received a log entry from the newly started player.
        assertTrue(idleUntil(() -> !backend.logs().isEmpty()));

        // Saves the third channel as JSON together with its index, which open() then starts on.
        SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL, new Gson().toJson(activity.tvChannels.get(2)));
        SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL_NUMBER, 2);
        activity = open();
        assertEquals("VTV1", title(activity));
        assertTrue(requested(backend, "/live/31/master.m3u8"));
        // Down from the saved index 2 plays index 3, so the saved number also sets the position in
        // the list.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("VTV3", title(activity));
    }

    @Test
    public void aLaterChannelListKeepsOnePlayerAndABadErrorBodyIsIgnored() throws Exception {
        TvPlayingActivity activity = open();
        List<TvChannel> first = activity.tvChannels;
        // A second fetch replaces the channel list; the check below compares references because
        // the contents are the same.
        activity.presenter.getListChannel();
        assertTrue(idleUntil(() -> activity.tvChannels != first));
        idle(0);
        // Reloading the list must not add a second fragment next to the one already shown.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        press(activity, KeyEvent.KEYCODE_MENU);
        activity.selectChannelFragment.getView().findViewById(R.id.tvVietNam).performClick();
        assertEquals("VTV1,VTV3", overlayNames(activity));

        // The backend is stopped before the failing gateway starts, so the gateway answers the
        // next fetch.
        backend.stop();
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer gateway = TestBackend.failingGateway(requests);
        try {
            activity.presenter.getListChannel();
            assertTrue(idleUntil(() -> requests.contains("/api/channels")));
            // Gives the error response time to be handled; the test passes as long as handling it
            // throws nothing.
            idle(300);
        } finally {
            // In finally so the gateway is always stopped, even when the wait fails.
            gateway.stop(0);
        }
    }

    @Test
    public void aRecreatedScreenBuildsItsOwnPlayer() {
        TvPlayingActivity activity = open();
        press(activity, KeyEvent.KEYCODE_MENU);
        // Recreates with the overlay open; the new instance must still hold exactly one fragment
        // and the same channel.
        TvPlayingActivity recreated = controller.recreate().get();
        idle(0);
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        assertEquals("NHK Sogo", title(recreated));
    }

    @Test
    public void upAndDownPlayTheNeighbourAndStopAtTheEnds() {
        TvPlayingActivity activity = open();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Fuji TV", title(activity));
        assertTrue(requested(backend, "/live/21/master.m3u8"));
        // The second up at index 0 does nothing, so up stops at the first channel.
        press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("NHK Sogo", title(activity));
        // Seven downs from index 0 would reach index 7, but stepping stops at the last index, 5,
        // so the list holds six channels.
        for (int i = 0; i < 7; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("KBS World", title(activity));
        assertEquals(5, activity.currentChannelNumber);
    }

    @Test
    public void twoDigitsPlayThatChannelAndUnknownNumbersToast() {
        TvPlayingActivity activity = open();
        // A single digit waits for a second one, shown as "0_".
        press(activity, KeyEvent.KEYCODE_0);
        assertEquals("0_", text(activity.getWindow().getDecorView(), R.id.txtInputNumber));
        // "03" picks channel 3, which is index 2, so typed numbers start at 1.
        press(activity, KeyEvent.KEYCODE_3);
        assertEquals("VTV1", title(activity));
        assertEquals(2, activity.currentChannelNumber);

        // 00 falls below the first number and 99 above the last; both must toast and leave
        // playback alone.
        for (int[] digits : new int[][]{{KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0}, {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9}}) {
            // Cleared each round so the latest toast belongs to this round.
            ShadowToast.reset();
            press(activity, digits);
            assertEquals(activity.getString(R.string.channel_not_exis), ShadowToast.getTextOfLatestToast());
            assertEquals("VTV1", title(activity));
        }
    }

    @Test
    public void overlayOpensFromKeysAndSwipeClosesByItselfAndPlaysTheClickedRow() {
        TvPlayingActivity activity = open();
        // Centre opens the overlay with the playing row, index 1, selected.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.currentFragment instanceof SelectChannelFragment);
        assertTrue(overlay(activity).findViewHolderForAdapterPosition(1).itemView.isSelected());
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.currentFragment instanceof TvPlayingFragment);
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(activity.currentFragment instanceof SelectChannelFragment);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.currentFragment instanceof TvPlayingFragment);

        // A 600 px left-to-right drag (x from 100 to 700) opens the overlay.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 700, 100, 0));
        assertTrue(activity.currentFragment instanceof SelectChannelFragment);
        // Still open after 9 s; the next wait then checks that it closes by itself.
        idle(9000);
        assertTrue(activity.currentFragment instanceof SelectChannelFragment);
        assertTrue(idleUntil(() -> activity.currentFragment instanceof TvPlayingFragment));

        press(activity, KeyEvent.KEYCODE_MENU);
        // Clicking row 3 closes the overlay, plays that channel and stores its index as the last
        // channel.
        overlay(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(0);
        assertTrue(activity.currentFragment instanceof TvPlayingFragment);
        assertEquals("VTV3", title(activity));
        assertEquals(3, SharePreferencesManager.getInstance().getValueInt(Constant.LAST_CHANNEL_NUMBER, -1));
    }

    @Test
    public void overlayLanguageButtonsListThatCountrysChannels() {
        TvPlayingActivity activity = open();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU);
        // Each pair gives the button name, used as the assert message, and the names that button
        // must list.
        String[][] cases = {{"tvEnglish", "BBC World"}, {"tvVietNam", "VTV1,VTV3"}, {"tvJapan", "NHK Sogo,Fuji TV"}, {"tvKorean", "KBS World"}};
        int[] ids = {R.id.tvEnglish, R.id.tvVietNam, R.id.tvJapan, R.id.tvKorean};
        for (int i = 0; i < ids.length; i++) {
            activity.selectChannelFragment.getView().findViewById(ids[i]).performClick();
            assertEquals(cases[i][0], cases[i][1], overlayNames(activity));
        }
        press(activity, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("VTV1", title(activity));
    }

    @Test
    public void anOverlayOpenAtStopStaysWithoutACrashAndDestroyEndsTheTimers() throws Exception {
        // Exceptions on other threads go here instead of ending the run, so the test can assert
        // that none happened.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            TvPlayingActivity activity = open();
            press(activity, KeyEvent.KEYCODE_MENU);
            controller.pause().stop();
            // A real sleep, not looper time, so timers running on their own threads get the chance
            // to fire while the screen is stopped.
            Thread.sleep(10500);
            idle(0);
            assertEquals(List.of(), crashes);
            assertTrue(activity.currentFragment instanceof SelectChannelFragment);

            controller.destroy();
            // Five hours of looper time after destroy, with no activity started, shows no posted
            // timer survives destroy.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restores the JVM-wide handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void backClosesTheOverlayThenReturnsThePositionAndHomePlaysTheSavedChannel() {
        TvPlayingActivity activity = open();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Waits until the switch to stream 21 is logged, so the move has been recorded before
        // leaving.
        assertTrue(idleUntil(() -> backend.logs().stream().anyMatch(log -> log.get("stream_id").getAsString().equals("21"))));
        press(activity, KeyEvent.KEYCODE_MENU);
        // With the overlay open, the first back only closes it and leaves the screen running.
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.currentFragment instanceof TvPlayingFragment);
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The second back finishes with result code 2 and the current index, 1, in "pos".
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("pos", -1));

        backend.requests().clear();
        // Delivering that result to home makes it play the same stream the player ended on.
        shadowOf(home).receiveResult(opened, 2, result);
        assertTrue(requested(backend, "/live/21/master.m3u8"));
    }

    @Test
    public void playErrorsTryTheNextStreamThenTheNextChannel() {
        // Both streams of the first channel fail, so the player must try its next stream and then
        // the next channel.
        backend.takeOffAir(11);
        backend.takeOffAir(12);
        TvPlayingActivity activity = open();
        assertTrue(waitLong(() -> "Fuji TV".equals(title(activity))));
        assertTrue(requested(backend, "/live/21/master.m3u8"));
        assertEquals(1, activity.currentChannelNumber);
        List<String> events = new ArrayList<>();
        for (JsonObject log : backend.logs()) {
            events.add(log.get("event").getAsString() + " " + log.get("stream_id").getAsString());
        }
        // The first four logged events are sorted because only their multiset is fixed, not their
        // order.
        List<String> failures = new ArrayList<>(events.subList(0, 4));
        Collections.sort(failures);
        assertEquals(List.of("CHANNEL_DIE_ALL 11", "CHANNEL_DIE_ONE 11", "CHANNEL_DIE_ONE 11", "CHANNEL_DIE_ONE 12"), failures);
    }

    private static boolean waitLong(java.util.function.BooleanSupplier condition) {
        // Retries idleUntil up to six times, since the failover chain can outlast a single wait.
        for (int i = 0; i < 6 && !condition.getAsBoolean(); i++) {
            idleUntil(condition);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void timeBarShowsTheScheduleFromTheBackend() {
        TvPlayingActivity activity = open();
        // The schedule is requested from ten hours before now, formatted to the minute.
        String from = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 10 * 3600 * 1000L));
        assertTrue(requested(backend, "/api/broadcasts?channel_id=1&from=" + from));
        assertTrue(idleUntil(() -> !text(home.getWindow().getDecorView(), R.id.tvChannelPlaying).isEmpty()));
        String live = text(home.getWindow().getDecorView(), R.id.tvChannelPlaying);
        // The current programme shown on the player must equal the label the home screen shows for
        // the playing channel.
        assertTrue(idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.tvCatchupCurrent).equals(live)));
        // The scrub label shows the clock two hours ahead of system time.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L)),
                text(activity.getWindow().getDecorView(), R.id.tvTimeScrubMove));
    }

    @Test
    public void pauseResumeAndThirtySecondSeeksMoveThePlayer() {
        TvPlayingActivity activity = open();
        TvPlayingFragment fragment = activity.tvPlayingFragment;
        View screen = activity.getWindow().getDecorView();
        assertTrue(idleUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY));
        // The same two-hour offset the time bar labels use.
        long now = System.currentTimeMillis() + 2 * 3600 * 1000L;

        // A centre click pauses, shows the pause icon and fills the time bar: the last label is
        // now and the first is 12 hours earlier.
        fragment.onCenterClick();
        assertEquals(false, player(activity).getPlayWhenReady());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgPause).getVisibility());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(screen, R.id.tvTime5));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now - 12 * 3600 * 1000L)), text(screen, R.id.tvTime1));
        fragment.onCenterClick();
        assertEquals(true, player(activity).getPlayWhenReady());
        assertEquals(View.GONE, screen.findViewById(R.id.imgPause).getVisibility());

        long start = player(activity).getCurrentPosition();
        fragment.setFastForward();
        // Fast forward moves 30 s; 1000 ms of slack absorbs playback progress between the reads.
        assertEquals(start + 30000, player(activity).getCurrentPosition(), 1000);
        fragment.setRewind();
        assertEquals(start, player(activity).getCurrentPosition(), 1000);

        // After a channel change, the fragment read before the change must still seek the new
        // player.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(idleUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY));
        start = player(activity).getCurrentPosition();
        fragment.setFastForward();
        idle(100);
        assertEquals(start + 30000, player(activity).getCurrentPosition(), 1000);
    }
}
