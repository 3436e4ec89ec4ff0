/*
 * Drives MainActivity end to end under Robolectric against the local IptvBackend, which is started
 * with a registered token before each test and stopped after it. Tests build the activity, wait
 * with idleUntil for answers that arrive asynchronously, and then read its bound fields,
 * RecyclerView rows, started intents, dialogs and toasts. Several tests replace the back-end with
 * a bare HttpServer on the same port to produce refusals or error pages that are not JSON. The
 * assertions take as given what the back-end serves: six channels, stream paths such as
 * /live/11/master.m3u8, a schedule with a live programme, and an expiry 30 days ahead.
 */
package com.talroza.itvplus.ui;

import static com.talroza.itvplus.TestBackend.idle;
import static com.talroza.itvplus.TestBackend.idleUntil;
import static com.talroza.itvplus.TestBackend.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.talroza.itvplus.Constant;
import com.talroza.itvplus.R;
import com.talroza.itvplus.TestBackend;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.ui.CatchupPlaying.CatchupPlayingActivity;
import com.talroza.itvplus.ui.tvplaying.TvPlayingActivity;
import com.talroza.itvplus.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.IptvBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new instance for each test. Tests that need a different server on the port stop it
     * themselves.
     */
    private IptvBackend backend;

    @Before
    public void setUp() throws Exception {
        // Also saves the token, so every activity started below sends it unless a test clears the
        // preferences.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test can start its own server.
        backend.stop();
    }

    private MainActivity start() {
        // setup runs create, start, resume and visible in order, and the MAIN intent is what the
        // launcher sends.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits until the schedule adapter exists and the expiry text is set. Both depend on
        // back-end answers, so the tests below can read the loaded lists.
        assertTrue(idleUntil(() -> activity.scheduleRecyclerAdapter != null && activity.tvDateTime.length() > 0));
        return activity;
    }

    private static View row(RecyclerView recycler, int position) {
        // RecyclerView only has holders for rows that are laid out, so the row is scrolled into
        // view first. idle(0) then lets the layout pass run before the holder is looked up.
        recycler.scrollToPosition(position);
        idle(0);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView recycler, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Reads every row in turn by scrolling to it, so lists longer than the screen are read
            // completely.
            texts.add(((TextView) row(recycler, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void click(RecyclerView recycler, int position) {
        row(recycler, position).performClick();
    }

    @Test
    public void startShowsMacClockAndThirtyDatesNewestFirst() {
        MainActivity activity = start();
        assertEquals(Tools.getMacAddress(), activity.txtMacid.getText().toString());
        // Fails if both sides are empty, which would otherwise let the previous assertion pass
        // with no MAC found.
        assertFalse(Tools.getMacAddress().isEmpty());
        // The clock must show the current minute in yyyy/MM/dd HH:mm.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()), activity.tvTime.getText().toString());
        // Thirty dates, counting back from today.
        assertEquals(30, activity.recyclerDate.getAdapter().getItemCount());
        Calendar day = Calendar.getInstance();
        // Date labels are formatted with the Japanese locale in EEE dd/MM, whatever the device
        // language.
        String today = new SimpleDateFormat("EEE dd/MM", Locale.JAPANESE).format(day.getTime());
        // One day back gives the label expected at position 1, so the list must run newest first.
        day.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = new SimpleDateFormat("EEE dd/MM", Locale.JAPANESE).format(day.getTime());
        List<String> dates = texts(activity.recyclerDate, R.id.txtDate);
        assertEquals(today, dates.get(0));
        assertEquals(yesterday, dates.get(1));
    }

    @Test
    public void channelListPlaysTheFirstChannelWithItsSchedule() {
        MainActivity activity = start();
        // All six channels are listed before any language tab filters them.
        assertEquals(6, activity.recyclerChannel.getAdapter().getItemCount());
        // Channel numbers are 1-based and two digits wide, so position 0 shows 01.
        assertEquals("01", texts(activity.recyclerChannel, R.id.txtChannelNumber).get(0));
        assertEquals("NHK Sogo", texts(activity.recyclerChannel, R.id.txtChannelName).get(0));
        // Just starting the activity plays the first channel from its first server, whose stream
        // id is 11.
        assertTrue(requested(backend, "/live/11/master.m3u8"));
        assertEquals("NHK Sogo", activity.tvChannelTitle.getText().toString());

        List<String> labels = texts(activity.rvChannelDate, R.id.txtSchedule);
        List<String> programmes = texts(activity.rvChannelDate, R.id.txtTitleChannel);
        // indexOf finds the first Live row. The loop then requires Previous before it, Next after
        // it, and no second Live row.
        int live = labels.indexOf("Live");
        assertTrue(live >= 0);
        for (int i = 0; i < labels.size(); i++) {
            assertEquals(i < live ? "Previous" : i == live ? "Live" : "Next", labels.get(i));
        }
        // The now-playing text is the title of the live programme.
        assertEquals(programmes.get(live), activity.tvChannelPlaying.getText().toString());
    }

    @Test
    public void aFailingStreamTriesTheChannelsOtherServer() {
        // With stream 11 off air, start-up has to fall back to the same channel's second server,
        // 12.
        backend.takeOffAir(11);
        MainActivity activity = start();
        assertTrue(requested(backend, "/live/12/master.m3u8"));
        // Channel 2's first server, 21, is also taken off, so clicking position 1 has to fall back
        // to 22.
        backend.takeOffAir(21);
        click(activity.recyclerChannel, 1);
        assertTrue(requested(backend, "/live/22/master.m3u8"));
    }

    @Test
    public void previewKeepsItsPlaceThroughAStallAndPlaysAgainOnReturn() {
        // Built through a controller so the same instance can later be paused, stopped, restarted
        // and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen's preview player is reached through its PlayerView.
        Player player = ((PlayerView) controller.get().findViewById(R.id.videoView)).getPlayer();
        assertTrue(idleUntil(() -> player.getPlaybackState() == Player.STATE_READY));
        // Seeks two minutes in, lets it buffer, and then requires the position to stay within one
        // second of 120000 ms.
        player.seekTo(120000);
        idle(100);
        assertTrue(idleUntil(() -> player.getPlaybackState() == Player.STATE_READY));
        // The third argument is the allowed difference in milliseconds.
        assertEquals(120000, player.getCurrentPosition(), 1000);

        controller.pause().stop();
        // Cleared so that only a fetch made on return can satisfy the next check.
        backend.requests().clear();
        // Coming back has to request stream 11 again and reach READY once more.
        controller.restart().resume();
        assertTrue(requested(backend, "/live/11/master.m3u8"));
        assertTrue(idleUntil(() -> player.getPlaybackState() == Player.STATE_READY));
    }

    @Test
    public void selectingAChannelPlaysAndSavesItAndAgainOpensThePlayer() {
        MainActivity activity = start();
        // The first click on a channel plays it and asks for its schedule with today's date.
        click(activity.recyclerChannel, 1);
        assertTrue(requested(backend, "/live/21/master.m3u8"));
        assertTrue(requested(backend, "/api/broadcasts?channel_id=2&date="));
        assertEquals("Fuji TV", activity.tvChannelTitle.getText().toString());
        SharedPreferences preferences = activity.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
        // LAST_CHANNEL must hold text containing the channel's name, and LAST_CHANNEL_NUMBER its
        // position, 1.
        assertTrue(preferences.getString(Constant.LAST_CHANNEL, "").contains("Fuji TV"));
        assertEquals(1, preferences.getInt(Constant.LAST_CHANNEL_NUMBER, -1));

        // A second click on the channel that is already playing opens the full-screen player. The
        // position goes in pos and all six channels in data.
        click(activity.recyclerChannel, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvPlayingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pos", -1));
        ArrayList<TvChannel> channels = intent.getParcelableArrayListExtra("data");
        // The channels arrive through TvChannel's Parcelable form, so this also checks that
        // writeToParcel and CREATOR match.
        assertEquals(6, channels.size());
    }

    @Test
    public void languageTabShowsOnlyThatCountrysChannels() {
        MainActivity activity = start();
        // A tab filters the list when it gains focus, with no click needed.
        activity.tvKorean.requestFocus();
        // Korean channels come to one and Vietnamese channels to two, in the back-end's order.
        assertEquals(List.of("KBS World"), texts(activity.recyclerChannel, R.id.txtChannelName));
        activity.tvVietNam.requestFocus();
        assertEquals(List.of("VTV1", "VTV3"), texts(activity.recyclerChannel, R.id.txtChannelName));
    }

    @Test
    @Config(qualifiers = "w320dp-h540dp-land-television")
    public void dateClickLoadsThatDaysSchedule() {
        MainActivity activity = start();
        // Position 1 is yesterday, so the request must carry yesterday's date as yyyy-MM-dd.
        click(activity.recyclerDate, 1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(requested(backend, "/api/broadcasts?channel_id=1&date=" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        // A past day has no live programme, so the wait ends once today's Live label is gone.
        assertTrue(idleUntil(() -> !texts(activity.rvChannelDate, R.id.txtSchedule).contains("Live")));
        // Every programme from yesterday is labelled Previous, and the back-end serves four of
        // them.
        assertEquals(List.of("Previous", "Previous", "Previous", "Previous"), texts(activity.rvChannelDate, R.id.txtSchedule));

        // Scrolls to positions far apart, which recycles rows, then checks the attached rows. Only
        // the row at adapter position 1 may be selected, so selection has to follow the position,
        // not the reused view.
        for (int position : new int[]{29, 12, 22, 6, 17, 0}) {
            row(activity.recyclerDate, position);
            for (int i = 0; i < activity.recyclerDate.getChildCount(); i++) {
                View date = activity.recyclerDate.getChildAt(i);
                assertEquals(activity.recyclerDate.getChildAdapterPosition(date) == 1, date.isSelected());
            }
        }
    }

    @Test
    public void scheduleClickPlaysItsLinkAndAgainOpensCatchupThatPlaysIt() {
        MainActivity activity = start();
        // Catch-up paths include the start time as yyyyMMddHHmmss, and the first programme starts
        // at midnight today.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The first click on a schedule row plays its link in the preview.
        click(activity.rvChannelDate, 0);
        assertTrue(requested(backend, "/catchup/1/" + date + "000000/master.m3u8"));
        // A second click on the same row opens catch-up with the broadcast as JSON in the catch
        // extra.
        click(activity.rvChannelDate, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchupPlayingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("catch").contains("Ohayo Nippon"));

        // Cleared so the next check shows that the catch-up screen fetches the link itself.
        backend.requests().clear();
        CatchupPlayingActivity catchup = Robolectric.buildActivity(CatchupPlayingActivity.class, intent).setup().get();
        assertTrue(requested(backend, "/catchup/1/" + date + "000000/master.m3u8"));
        assertEquals("Ohayo Nippon", ((TextView) catchup.findViewById(R.id.txtMovieName)).getText().toString());
    }

    @Test
    public void boxExpiryShowsTheDaysLeft() {
        MainActivity activity = start();
        // The back-end's expiry is 30 days ahead. Text that can't be parsed gives 0 days.
        assertEquals("Expires in 30 days", activity.tvDateTime.getText().toString());
        assertEquals("0", activity.getCountOfDays("not a date"));
    }

    @Test
    public void activationNeedsACodeAndIsRefused() {
        // With no update offer, no update dialog covers the activation dialog.
        backend.offerUpdate(null);
        MainActivity activity = start();
        activity.view_infor.performClick();
        // The activation dialog is the latest dialog once view_infor has been clicked.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edtActiveCode)).setText("");
        login.findViewById(R.id.btnActiveApp).performClick();
        // An empty code is rejected on the box, with this toast.
        assertEquals("Ba\u0323n ch\u01b0a nh\u00e2\u0323p ma\u0303 ki\u0301ch hoa\u0323t", ShadowToast.getTextOfLatestToast());
        // Gives any request time to go out before checking that none did.
        idle(100);
        assertFalse(backend.requests().contains("/api/active"));

        // A non-empty code is sent. The back-end refuses it, and the activity shows
        // notify_no_active.
        activate(activity);
        assertTrue(requested(backend, "/api/active"));
        assertTrue(idleUntil(() -> dialogText().equals(activity.getString(R.string.notify_no_active))));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialog puts its text under android.R.id.message. Returning an empty string when
        // there is no dialog lets idleUntil keep polling instead of throwing.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void updateOfferDownloadsAndInstalls() throws Exception {
        MainActivity activity = start();
        // With the default offer, the update dialog is the latest one.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_message), dialogText());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download goes into androidtv/AndroidTV.apk under the app's files directory, and the
        // install intent starts only after the file is written.
        File apk = new File(activity.getFilesDir(), "androidtv/AndroidTV.apk");
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // Compares the whole file with the body served for version 11.
        assertEquals("update package 11", new String(Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is opened by viewing the file with the APK type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noUpdateOfferAtTheInstalledVersionOrWithoutOne() {
        // First an offer at version 10, which the test's name treats as the installed one, then no
        // offer at all. Neither start may leave an AlertDialog showing.
        backend.offerUpdate(10);
        start();
        backend.offerUpdate(null);
        start();
        // The update endpoint must still be asked, so the missing dialog comes from the answer and
        // not from a skipped call.
        assertTrue(requested(backend, "/api/update"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
        }
    }

    @Test
    public void logoComesFromTheBackend() {
        MainActivity activity = start();
        assertTrue(requested(backend, "/api/images"));
        // The logo controller is set only once /api/images has answered.
        assertTrue(idleUntil(() -> activity.svLogo.getController() != null));
        // The logo URI is matched inside the controller's text form.
        assertTrue(activity.svLogo.getController().toString().contains("uri=http://127.0.0.1:8765/files/logo.png"));
    }

    @Test
    public void withoutATokenTheBoxIsRefusedAndWithoutTheBackendTheConnectionFails() {
        // Clearing the preferences removes the token, so requests go out without it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a token the channel list fails with this toast, and a dialog reports that the
        // box is not activated.
        assertTrue(idleUntil(() -> "Da\u0301nh sa\u0301ch k\u00eanh l\u00f4\u0303i".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> dialogText().equals("This box is not activated")));
        // The list stays empty after the failure.
        assertEquals(0, refused.recyclerChannel.getChildCount());
        // Focusing a tab with no channels loaded must not throw.
        refused.tvKorean.requestFocus();

        // With the back-end stopped, connections fail. The activity then shows the
        // no_internet_client dialog and leaves the expiry text empty.
        backend.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Searches every dialog shown, because a later dialog may be the latest one.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> offline.getString(R.string.no_internet_client)
                .equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()))));
        assertEquals("", offline.tvDateTime.getText().toString());
    }

    @Test
    public void activationRefusalsShowTheirMessages() throws Exception {
        backend.stop();
        // An array so the handler can read the status that the test sets later.
        int[] code = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", IptvBackend.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"erros\":{\"message\":\"refused\"}}".getBytes();
            // /api/active answers with the chosen status, and every other path with 403. Both
            // carry the same error body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/api/active") ? code[0] : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for the three dialogs that start-up shows against this server before
            // activating.
            assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() == 3));
            // Each pair maps a status to the message the activity must show: 402 to
            // notify_acc_cancel and 401 to notify_acc_pause.
            int[][] cases = {{402, R.string.notify_acc_cancel}, {401, R.string.notify_acc_pause}};
            for (int[] refusal : cases) {
                code[0] = refusal[0];
                activate(activity);
                assertTrue(idleUntil(() -> dialogText().equals(activity.getString(refusal[1]))));
            }
            // Any other status shows the body's erros.message, here refused, as a toast.
            code[0] = 500;
            activate(activity);
            assertTrue(idleUntil(() -> "refused".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Stopped in finally so the port is free for the next test even after a failed
            // assertion.
            server.stop(0);
        }
    }

    @Test
    public void errorBodiesThatAreNotJsonAreIgnored() throws Exception {
        // The gateway needs the back-end's port.
        backend.stop();
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer gateway = TestBackend.failingGateway(requests);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // showedToast searches every toast shown, not only the latest.
            assertTrue(idleUntil(() -> ShadowToast.showedToast("Da\u0301nh sa\u0301ch k\u00eanh l\u00f4\u0303i")));
            activate(activity);
            assertTrue(idleUntil(() -> requests.contains("/api/active")));
            // Gives the 502 answer time to be handled. The test fails only if something throws.
            idle(300);
        } finally {
            gateway.stop(0);
        }
    }

    private static void activate(MainActivity activity) {
        activity.view_infor.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edtActiveCode)).setText("123456");
        login.findViewById(R.id.btnActiveApp).performClick();
    }

    @Test
    public void settingsButtonAndSharedText() {
        MainActivity activity = start();
        // mainSetting opens the system settings screen.
        activity.findViewById(R.id.mainSetting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Starting the activity with shared text shows that text as a toast.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Robolectric.buildActivity(MainActivity.class, share).setup();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
