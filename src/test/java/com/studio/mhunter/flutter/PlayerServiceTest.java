/*
 * Robolectric tests for PlayerService, the floating player. The service is started through a
 * ServiceController with the action strings and extras the app uses. Its state is read from
 * Robolectric shadows and from its static fields webPlayer, CURRENT_VID and youtubeVideoArrayList.
 * start() creates the service and keeps its controller in ctl. send() and deliver() feed it
 * further start commands with rising start ids; deliver() runs the intents the app itself queued,
 * as Android would. Page events are faked by calling the WebView's PlayerBridge interface and
 * idling the main looper. What the service asks of the page is read back as the last JavaScript it
 * evaluated. windows() and notification() show what the user would see.
 */
package com.studio.mhunter.flutter;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.studio.mhunter.flutter.admob.AdmobUtils;
import com.studio.mhunter.flutter.player.Constants;
import com.studio.mhunter.flutter.player.PlayerService;
import com.studio.mhunter.flutter.player.WebPlayer;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating player (V1-V6, player size of T1): started from the playlist screen as the app
 * does, then run as Android runs a service (its intents, its windows, the page's bridge calls).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * The Rock playlist id, sent as EXTRA_TEXT when the playlist screen is opened.
     */
    private static final String ROCK = "PLYj-loHI3Yhc1OxT_8QY4_3BMDogiSTRr";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test starts the service, and set back to null by a test that destroys it
     * itself, so tearDown destroys each service at most once.
     */
    private ServiceController<PlayerService> ctl;
    /**
     * Each start command gets the next id, as successive starts of a service would.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        AppHost.startApi();
        AppHost.createProviders();
        AppHost.loaded(AppHost.launchMain().get());
        // Overlay permission is granted by default; only the first test takes it away.
        ShadowSettings.setCanDrawOverlays(true);
        // PlayerService's statics outlive a service (and a test): start from a fresh process's.
        for (String flag : new String[]{"mLockedScreenMessage", "showLockedScreenMessage"}) {
            ReflectionHelpers.setStaticField(PlayerService.class, flag, true);
        }
        // The two message flags start true and cantPlayScreenLocked starts false in every test.
        ReflectionHelpers.setStaticField(PlayerService.class, "cantPlayScreenLocked", false);
    }

    @After
    public void tearDown() {
        // Destroying here removes the service's windows, so they do not carry over into the next
        // test.
        if (ctl != null) {
            ctl.destroy();
        }
    }

    @Test
    public void videoRowAsksForOverlayPermissionElseStartsPlayerWithNotificationAndWindows() {
        YoutubeSearchActivity screen = playlist();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        ShadowSettings.setCanDrawOverlays(false);
        row(list, 1).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:com.studio.mhunter.flutter", ask.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        row(list, 1).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("STARTFOREGROUND_WEB_ACTION", play.getAction());
        ArrayList<YoutubeVideo> sent = play.getParcelableArrayListExtra("YOUTUBE_VIDEO_PLAYLIST");
        assertEquals(Collections.singletonList("v75y4SXvE9i"), ids(sent));

        PlayerService service = start(play);
        // The foreground notification has id 101, the same id notification() reads.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        View shade = notification();
        assertEquals(sent.get(0).getTitle(), text(shade, R.id.title));
        assertEquals(sent.get(0).getChannelTitle(), text(shade, R.id.author));
        // Two overlay windows, the close zone and the player, and the player's root holds the
        // WebView.
        assertEquals(2, windows().size());
        assertTrue(windows().contains(web().getRootView()));
        String page = shadowOf(web()).getLastLoadDataWithBaseURL().data;
        // The page is loaded as data; it pulls in the YouTube iframe API and names the first
        // video.
        assertTrue(page, page.contains("https://www.youtube.com/iframe_api") && page.contains("videoId:'v75y4SXvE9i'"));
    }

    @Test
    public void playAllQueuesListThenRowTapHandsOnAndQueueRowJumps() {
        YoutubeSearchActivity screen = playlist();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        screen.findViewById(R.id.fabPlay).performClick();
        start(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("m7aSz7NRSOj", "v75y4SXvE9i", "wLbAtf6e9cO", "pCGybY9lMRX", "4pAwBp3GVyA"), ids(queue()));
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("videoId:'m7aSz7NRSOj'"));

        // Android lists the started service among the running ones.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        row(list, 3).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("player.loadVideoById('pCGybY9lMRX');", js());
        // After the tap the queue holds the video that was playing and then the tapped one, so the
        // full-screen list below has two rows.
        assertEquals(Arrays.asList("m7aSz7NRSOj", "pCGybY9lMRX"), ids(queue()));

        send("FULL_SCREEN_MODE");
        RecyclerView shown = windows().get(0).findViewById(R.id.recyclerView);
        assertEquals(2, shown.getAdapter().getItemCount());
        row(shown, 0).performClick();
        assertEquals("player.loadVideoById('m7aSz7NRSOj');", js());
        // Tapping queue row 0 loads that video and sets CURRENT_VID back to 0.
        assertEquals(0, current());
    }

    @Test
    public void pageEventsUpdateIconsSeekBarAndTimerAndEndedMovesOn() {
        start(video("a", "03:25"), video("b", "04:10"));
        send("FULL_SCREEN_MODE");
        View full = windows().get(0);
        WebPlayer.PlayerBridge page = (WebPlayer.PlayerBridge) shadowOf(web()).getJavascriptInterface("PlayerBridge");
        page.setPlayingStatus(1);
        idle();
        assertEquals(R.drawable.ic_pause_circle_outline_black, icon(full.findViewById(R.id.playButton)));
        assertEquals(R.drawable.ic_pause, icon(notification().findViewById(R.id.pause_play_video)));
        page.setPlayingStatus(2);
        idle();
        assertEquals(R.drawable.ic_play_circle_outline_black, icon(full.findViewById(R.id.playButton)));
        assertEquals(R.drawable.ic_play, icon(notification().findViewById(R.id.pause_play_video)));
        // 125 seconds shows as "02:05" and moves the seek bar to 125.
        page.setCurrentPlayerTime(125);
        idle();
        SeekBar bar = full.findViewById(R.id.seekBar);
        assertEquals(125, bar.getProgress());
        assertEquals("02:05", text(full, R.id.timer));

        page.setPlayingStatus(0);
        idle();
        assertEquals("player.loadVideoById('b');", js());
        assertEquals("Tb", text(notification(), R.id.title));
        // The seek bar's maximum is the new video's length in seconds: 04:10 is 4*60+10 = 250. The
        // timer resets to zero.
        assertEquals(250, bar.getMax());
        assertEquals("04:10", text(full, R.id.duration));
        assertEquals("00:00", text(full, R.id.timer));
        // The last video ending rewinds it.
        page.setPlayingStatus(0);
        idle();
        assertEquals("player.seekTo(0,true);", js());
        assertEquals(1, current());
        // With position 1 of 2, the last video, the notification shows the replay icon.
        page.setPlaylistPosition(1, 2);
        idle();
        assertEquals(R.drawable.ic_replay, icon(notification().findViewById(R.id.pause_play_video)));
    }

    @Test
    public void pausePlayAndSkipWithRepeatOff() {
        start(video("a", "01:00"), video("b", "01:00"), video("c", "01:00"));
        send("PAUSE_PLAY_ACTION");
        assertNull("ignored until the page reports playing", js());
        WebPlayer.PlayerBridge page = (WebPlayer.PlayerBridge) shadowOf(web()).getJavascriptInterface("PlayerBridge");
        page.setPlayingStatus(1);
        idle();
        send("PAUSE_PLAY_ACTION");
        assertEquals("player.pauseVideo();", js());
        page.setPlayingStatus(2);
        idle();
        send("PAUSE_PLAY_ACTION");
        assertEquals("player.playVideo();", js());

        // The trace from a goes next to b, then c, then a rewind of c; then back to b, to a, and a
        // rewind of a. A null entry stands for a rewind.
        String[] expected = {"b", "c", null, "b", "a", null};
        for (int i = 0; i < expected.length; i++) {
            send(i < 3 ? "NEXT_ACTION" : "PREV_ACTION");
            assertEquals(expected[i] == null ? "player.seekTo(0,true);" : "player.loadVideoById('" + expected[i] + "');", js());
        }
        assertEquals(0, current());
        assertEquals("Ta", text(notification(), R.id.title));
    }

    @Test
    public void skipRulesUnderRepeatAllRepeatOneAndShuffle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt(app.getString(R.string.repeat_type), 1).commit();
        start(video("a", "01:00"), video("b", "01:00"), video("c", "01:00"));
        send("PREV_ACTION");
        assertEquals("player.loadVideoById('c');", js());
        send("NEXT_ACTION");
        assertEquals("player.loadVideoById('a');", js());
        // A video's end moves on by the same rules.
        send("PREV_ACTION");
        assertEquals(1, ended());
        assertEquals("player.loadVideoById('a');", js());

        send("FULL_SCREEN_MODE");
        View full = windows().get(0);
        // One click moves repeat from 1 to 2. Next, previous and a video's end then all rewind the
        // current video, which stays at 0.
        full.findViewById(R.id.repeatButton).performClick();
        send("NEXT_ACTION");
        assertEquals("player.seekTo(0,true);", js());
        send("PREV_ACTION");
        assertEquals("player.seekTo(0,true);", js());
        assertEquals(1, ended());
        assertEquals("player.seekTo(0,true);", js());
        assertEquals(0, current());

        // A second click sets repeat to 0, and shuffle is then turned on. Over 30 alternating
        // skips, every pick stays within the three videos and is the one loaded.
        full.findViewById(R.id.repeatButton).performClick();
        full.findViewById(R.id.shuffleButton).performClick();
        for (int i = 0; i < 30; i++) {
            send(i % 2 == 0 ? "NEXT_ACTION" : "PREV_ACTION");
            assertTrue(current() >= 0 && current() < 3);
            assertEquals("player.loadVideoById('" + queue().get(current()).getId() + "');", js());
        }
    }

    @Test
    public void startVidKeepsPlayedPartAndMovesQueuedVideo() {
        YoutubeVideo a = video("A", "01:00"), b = video("B", "01:00"), c = video("C", "01:00"), e = video("E", "01:00");
        start(a, b, c, video("D", "01:00"));
        send("NEXT_ACTION");
        PlayerService.startVid(new ArrayList<>(Arrays.asList(c, e)));
        assertEquals(Arrays.asList("A", "B", "C", "E"), ids(queue()));
        assertEquals(2, current());
        assertEquals("player.loadVideoById('C');", js());

        PlayerService.jumpStartVid(b);
        PlayerService.startVid(new ArrayList<>(Arrays.asList(a, e)));
        assertEquals(Arrays.asList("B", "A", "E"), ids(queue()));
        assertEquals(1, current());
        assertEquals("TA", text(notification(), R.id.title));
    }

    @Test
    public void fullScreenShowsQueueStoresModesAndSwitchesWindows() {
        start(video("UV2fsjGHb6q", "03:25"), video("b", "01:00"), video("c", "01:00"));
        send("FULL_SCREEN_MODE");
        assertEquals(1, windows().size());
        View full = windows().get(0);
        assertSame(full, web().getRootView());
        assertEquals(3, ((RecyclerView) full.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        SeekBar bar = full.findViewById(R.id.seekBar);
        assertEquals(205, bar.getMax());
        assertFalse(bar.isEnabled());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ImageView repeat = full.findViewById(R.id.repeatButton);
        int[] icons = {R.drawable.ic_repeat, R.drawable.ic_repeat_one, R.drawable.ic_repeat_black};
        // Each click steps repeat 1, 2, 0. Each value is written to the preferences and to
        // Constants.repeatType and shows its own icon.
        for (int i = 1; i <= 3; i++) {
            repeat.performClick();
            assertEquals(i % 3, prefs.getInt(app.getString(R.string.repeat_type), -1));
            assertEquals(i % 3, Constants.repeatType);
            assertEquals(icons[i - 1], icon(repeat));
        }
        ImageView shuffle = full.findViewById(R.id.shuffleButton);
        shuffle.performClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.shuffle), false) && Constants.shuffle);
        assertEquals(R.drawable.ic_shuffle, icon(shuffle));
        shuffle.performClick();
        assertFalse(prefs.getBoolean(app.getString(R.string.shuffle), true) || Constants.shuffle);
        assertEquals(R.drawable.ic_shuffle_black, icon(shuffle));
        // The next button goes through a service intent that the app starts, so deliver() has to
        // run it before the JavaScript appears.
        full.findViewById(R.id.nextButton).performClick();
        deliver();
        assertEquals("player.loadVideoById('b');", js());

        // The full-screen button moves the player into a landscape window. Back from there returns
        // to the two floating windows, with the player last.
        full.findViewById(R.id.fullScreenButton).performClick();
        View landscape = windows().get(0);
        assertEquals(1, windows().size());
        assertSame(landscape, web().getRootView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ((WindowManager.LayoutParams) landscape.getLayoutParams()).screenOrientation);
        landscape.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, windows().size());
        assertSame(windows().get(1), web().getRootView());
    }

    @Test
    public void tapOpensFullScreenAndDropOnCloseZoneStops() {
        PlayerService service = start(video("a", "01:00"));
        View close = windows().get(0);
        View player = windows().get(1);
        View handle = player.findViewById(R.id.controle_view);
        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(handle, MotionEvent.ACTION_UP, 12, 12);
        assertEquals(1, windows().size());
        windows().get(0).findViewById(R.id.controle_minimize).performClick();
        assertEquals(Arrays.asList(close, player), windows());

        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(handle, MotionEvent.ACTION_MOVE, 100, 50);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) player.getLayoutParams();
        // The window moved by the finger's offset, from (10,10) to (100,50), which is 90 across
        // and 40 down.
        assertEquals(90, at.x);
        assertEquals(40, at.y);
        touch(handle, MotionEvent.ACTION_UP, 100, 50);
        assertEquals(View.GONE, close.getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The display's bottom pixel row, which lies inside the close zone.
        int bottom = app.getResources().getDisplayMetrics().heightPixels - 1;
        touch(handle, MotionEvent.ACTION_DOWN, 100, 50);
        touch(handle, MotionEvent.ACTION_MOVE, 100, bottom);
        assertEquals(R.drawable.close_gradient_focus,
                shadowOf(close.findViewById(R.id.gardientLayout).getBackground()).getCreatedFromResId());
        touch(handle, MotionEvent.ACTION_UP, 100, bottom);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopActionEndsPlayerAndBannerAdsComeBack() {
        // While the player runs, banner ads are off. Stopping and then destroying the service
        // turns them back on, removes both overlays and destroys the WebView.
        PlayerService service = start(video("a", "01:00"));
        assertFalse(AdmobUtils.showAds);
        WebView web = web();
        View player = web.getRootView();
        send("STOPFOREGROUND_WEB_ACTION");
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        ctl.destroy();
        // Cleared so that tearDown does not destroy the service a second time.
        ctl = null;
        assertTrue(AdmobUtils.showAds);
        assertFalse(windows().contains(player));
        assertEquals("nor the close zone", 0, windows().size());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void screenOffShowsLockedScreenMessageOnceUntilDontShowAgain() {
        start(video("a", "01:00"));
        WebPlayer.PlayerBridge page = (WebPlayer.PlayerBridge) shadowOf(web()).getJavascriptInterface("PlayerBridge");
        screenOff();
        assertEquals(3, windows().size());
        View message = windows().get(2);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) message.getLayoutParams()).type);
        // Not started yet: it is paused as soon as it plays.
        assertNull(js());
        page.setPlayingStatus(1);
        idle();
        assertEquals("player.pauseVideo();", js());
        screenOff();
        assertEquals(3, windows().size());
        message.findViewById(R.id.button_close).performClick();
        assertEquals(2, windows().size());

        page.setPlayingStatus(2);
        idle();
        screenOff();
        assertEquals("not while paused", 2, windows().size());
        send("PAUSE_PLAY_ACTION");
        page.setPlayingStatus(1);
        idle();
        screenOff();
        assertEquals(3, windows().size());
        assertEquals("player.pauseVideo();", js());
        message = windows().get(2);
        ((CheckBox) message.findViewById(R.id.checkBox)).setChecked(true);
        message.findViewById(R.id.button_close).performClick();
        // The default of true would be returned if nothing were stored, so false here proves that
        // the choice was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.dont_show_message_again), true));
        screenOff();
        assertEquals(2, windows().size());
    }

    /** One screen-off, one SHOW_LOCKED_SCREEN_MESSAGE, however many commands the service had. */
    @Test
    public void screenOffStartsTheServiceOnceWhateverCommandsCameBefore() {
        start(video("a", "01:00"));
        send("PAUSE_PLAY_ACTION");
        // screenOff() returns how many queued start commands it ran, so each screen-off must queue
        // exactly one.
        assertEquals(1, screenOff());
        assertEquals(1, screenOff());
    }

    @Test
    public void playerSizeSettingResizesRunningPlayer() {
        start(video("a", "01:00"));
        View frame = windows().get(1).findViewById(R.id.web_player_frame);
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        int side = Math.min(size.x, size.y);
        assertEquals(side * 50 / 100, frame.getLayoutParams().width);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) screen.findPreference(app.getString(R.string.pref_player_size_key))).setValue("33");
        assertEquals(side * 33 / 100, frame.getLayoutParams().width);
    }

    /**
     * Opens the Rock playlist screen and waits until its five rows are loaded.
     */
    private YoutubeSearchActivity playlist() {
        Intent open = new Intent(app, YoutubeSearchActivity.class)
                .putExtra(Intent.EXTRA_TEXT, ROCK).putExtra(Intent.EXTRA_TITLE, "Top Tracks - Rock");
        YoutubeSearchActivity screen = Robolectric.buildActivity(YoutubeSearchActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        return AppHost.bind(list, position).itemView;
    }

    /**
     * A test video whose title is "T" plus its id and whose channel is "C" plus its id; that is
     * why the notification checks read "Ta" or "TA".
     */
    private YoutubeVideo video(String id, String duration) {
        return new YoutubeVideo(id, "T" + id, "", "C" + id, "http://127.0.0.1:9/" + id + ".jpg", duration, "1 views", 0, null, app);
    }

    private PlayerService start(YoutubeVideo... videos) {
        return start(new Intent(app, PlayerService.class).setAction("STARTFOREGROUND_WEB_ACTION")
                .putParcelableArrayListExtra("YOUTUBE_VIDEO_PLAYLIST", new ArrayList<>(Arrays.asList(videos))));
    }

    private PlayerService start(Intent intent) {
        // flags 0 and the next start id; ctl is kept for send(), deliver() and tearDown.
        ctl = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, ++startId);
        return ctl.get();
    }

    private void send(String action) {
        // withIntent swaps the intent the next startCommand passes to the service.
        ctl.withIntent(new Intent(app, PlayerService.class).setAction(action)).startCommand(0, ++startId);
    }

    /** Runs the commands that the app started, as Android would. */
    private int deliver() {
        int n = 0;
        // Takes intents until none are left, so commands that start further commands are run too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
            ctl.withIntent(i).startCommand(0, ++startId);
        }
        return n;
    }

    private int ended() {
        ((WebPlayer.PlayerBridge) shadowOf(web()).getJavascriptInterface("PlayerBridge")).setPlayingStatus(0);
        idle();
        return deliver();
    }

    private int screenOff() {
        // The broadcast reaches the service's receiver only after the looper runs; the start
        // commands it queues are delivered afterwards.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return deliver();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The overlay windows (the screens' own windows left out). */
    private List<View> windows() {
        List<View> overlays = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Keeps only system-type windows, leaving out the activities' own application windows.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                overlays.add(v);
            }
        }
        return overlays;
    }

    private static WebView web() {
        // The WebView of the WebPlayer kept in the service's static webPlayer field.
        return ((WebPlayer) ReflectionHelpers.getStaticField(PlayerService.class, "webPlayer")).getPlayer();
    }

    private static String js() {
        // Null until the service has evaluated some JavaScript.
        return shadowOf(web()).getLastEvaluatedJavascript();
    }

    private static int current() {
        return ReflectionHelpers.getStaticField(PlayerService.class, "CURRENT_VID");
    }

    private static List<YoutubeVideo> queue() {
        return ReflectionHelpers.getStaticField(PlayerService.class, "youtubeVideoArrayList");
    }

    private static List<String> ids(List<YoutubeVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YoutubeVideo v : videos) {
            ids.add(v.getId());
        }
        return ids;
    }

    /** The large notification 101 as the shade shows it. */
    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflating the big RemoteViews into a throwaway parent gives real views whose text and
        // icons can be read.
        return shadowOf(manager).getNotification(101).bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The drawable's source resource id, so icons are compared by resource rather than by
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
