/*
 * Plays a YouTube playlist in a WebView held in overlay windows, as a draggable floating box or as
 * a full-screen panel with the playlist and controls, while a foreground notification offers stop,
 * play/pause, next, previous and full-screen buttons. Notification buttons (through
 * PendingIntents) and overlay buttons (through onClick) both send intent actions back to
 * onStartCommand, which moves the static CURRENT_VID index into youtubeVideoArrayList and loads
 * scripts into webPlayer. Static methods such as setPlayingStatus and setCurrentPlayerTime take
 * player state from outside and update the notification RemoteViews and the full-screen seek bar
 * and timer. STARTFOREGROUND_WEB_ACTION must arrive first, because startPlayer builds the
 * notification, windows, webPlayer and sharedPref that the other actions and callbacks use without
 * null checks. Repeat and shuffle live in Constants and are saved in SharedPreferences, so they
 * carry over to the next start.
 */
package com.studio.mhunter.flutter.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.studio.mhunter.flutter.R;
import com.studio.mhunter.flutter.YoutubeListAdapter;
import com.studio.mhunter.flutter.admob.AdmobUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Acts as click listener for the overlay buttons, and as preference listener so a changed player
 * size is applied to the floating window at once.
 */
public class PlayerService extends Service implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // LogCat tag
    private static final String TAG = YoutubeListAdapter.class.getSimpleName();

    /**
     * On Android O and later the notification is posted to a channel with this id, which
     * startPlayer creates; the builder passes the id on every version.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "my_channel_01";
    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "my_channel";
    /**
     * Set from outside through setCurrVideoIndex and read only by compare, together with
     * noItemsInPlaylist.
     */
    private static int currVideoIndex;
    /**
     * Set true by compare when currVideoIndex reaches the last playlist slot.
     */
    static boolean replayPlaylist;
    /**
     * Index into youtubeVideoArrayList of the video shown in the notification and loaded in the
     * player; every navigation path writes it and then calls setImageTitleAuthor.
     */
    static int CURRENT_VID;
    /**
     * Count used by compare; the last slot is noItemsInPlaylist - 1.
     */
    private static int noItemsInPlaylist;
    /**
     * Becomes true on the first playing status and stays true until onDestroy; PAUSE_PLAY_ACTION
     * is ignored and the full-screen seek bar stays disabled while it is false.
     */
    static boolean isVideoStarted;
    /**
     * Follows the playing (1) and paused (2) statuses; PAUSE_PLAY_ACTION sends pause when true and
     * play when false.
     */
    static boolean isVideoPlaying;
    /**
     * These button fields belong to the full-screen panel and stay null until FullScreenMode first
     * inflates it, which is why setPlayingStatus checks play_button for null.
     */
    static ImageButton play_button;
    static ImageButton fullScreenButton;
    static ImageButton previousButton;
    static ImageButton nextButton;
    static ImageButton repeatButton;
    static ImageButton shuffleButton;
    /**
     * The notification fields are built in startPlayer; the static update methods use them without
     * null checks, so they may only run after the service has been started.
     */
    static NotificationManager notificationManager;
    /**
     * When set while playing, PAUSE_PLAY_ACTION sends play instead of pause once and then clears
     * it.
     */
    static boolean replayVid;
    static Notification notification;
    static RemoteViews viewBig;
    static RemoteViews viewSmall;
    /**
     * duration, seekBar and timer point at views of the last inflated full-screen panel; they are
     * null before full screen is first opened, so every writer checks them.
     */
    static TextView duration;
    static SeekBar seekBar;
    static TextView timer;
    /**
     * Application context from onCreate, kept static so static methods can start this service with
     * new actions.
     */
    static Context mContext;
    /**
     * Root of the full-screen window; replaced on each entry into full screen and again when
     * FullScreen swaps in the landscape layout.
     */
    static View playerViewFullScreen;
    /**
     * Last known playback position in seconds; FullScreenMode copies it into a new seek bar and
     * timer, and it is reset to 0 on next, previous and onDestroy.
     */
    static int currentVideoTime;
    static WebPlayer webPlayer;
    /**
     * Set true by the status code -1.
     */
    static boolean nextVid;
    /**
     * Refers to the running instance, set on every onStartCommand call.
     */
    static PlayerService playerService;
    static ImageView controle_close;
    static ImageView controle_minimize;
    /**
     * Display rotation as a Surface.ROTATION_* value, read at start and on configuration changes;
     * SetPlayerSize uses it to choose the screen side the player width is scaled from.
     */
    static int orientation;
    /**
     * Its layout params are read and changed during a drag together with those of playerView.
     */
    static LinearLayout webPlayerLL;
    /**
     * Screen size in pixels as read at start by display.getSize.
     */
    static Point Pointsize;
    static WindowManager windowManager;
    /**
     * Root of the floating window; it stays null until startPlayer runs, which onDestroy uses to
     * decide whether any windows need removing.
     */
    static LinearLayout playerView;
    /**
     * Pixel height reserved for the status bar when the floating window is clamped to the bottom
     * of the screen.
     */
    static int statusBarHeight;
    /**
     * The playlist in playing order; startPlayer replaces it from the intent extras and startVid
     * rewrites the part after CURRENT_VID.
     */
    private static ArrayList<YoutubeVideo> youtubeVideoArrayList = new ArrayList<>();
    /**
     * True while no locked-screen message window is shown; ShowMessage clears it when it adds one
     * and the close button sets it again, so at most one message is shown at a time.
     */
    private static boolean mLockedScreenMessage = true;
    /**
     * Set when the locked-screen message appears before any video has started, so the first
     * playing status pauses at once and clears it.
     */
    private static boolean cantPlayScreenLocked;
    /**
     * True after a playing status and false after a paused one, so the locked-screen message is
     * only shown when playback was not paused by the user.
     */
    private static boolean showLockedScreenMessage = true;
    /**
     * Bottom close target window; it is attached in floating mode but kept GONE except while the
     * player is being dragged.
     */
    static LinearLayout serviceCloseBackground;
    /**
     * Screen on/off receiver, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver sReceiver;
    RelativeLayout controle_view;
    /**
     * Floating frame size in pixels, used to keep the dragged window on screen.
     */
    int playerWidth, playerHeight;
    RelativeLayout gradientLayout;
    /**
     * Container currently holding the WebView; it is reassigned whenever the WebView moves between
     * the floating and full-screen roots.
     */
    RelativeLayout viewToHide;
    /**
     * Window and child layout params, built by InitParams before any window is added.
     */
    WindowManager.LayoutParams parWebView;
    WindowManager.LayoutParams parWebViewFullScreen;
    WindowManager.LayoutParams param_player;
    WindowManager.LayoutParams param_player_full_screen;
    WindowManager.LayoutParams param_player_full_screen_side;
    WindowManager.LayoutParams param_close_back;
    WindowManager.LayoutParams param_message_locked_screen;
    /**
     * Updated on every drag move; if still true when the finger lifts, the service stops.
     */
    boolean isInsideClose = false;
    /**
     * Tells which root is attached: true means playerViewFullScreen, false means playerView with
     * serviceCloseBackground.
     */
    boolean isFullScreen = false;
    FrameLayout webPlayerFrame;
    /**
     * Screen size in pixels, refreshed on configuration changes and used for sizing and drag
     * limits.
     */
    int scrnWidth, scrnHeight;
    private YoutubeListAdapter mYoutubeListAdapter;

    /**
     * Default preferences, assigned only by STARTFOREGROUND_WEB_ACTION; shuffle, repeat, player
     * size and the locked-screen message all read it.
     */
    SharedPreferences sharedPref;

    /**
     * Status codes follow the YouTube player states: -1 unstarted, 0 ended, 1 playing, 2 paused, 3
     * buffering. Buffering is handled in its own if, so a later code in the chain below is still
     * checked.
     */
    public static void setPlayingStatus(int status) {

        if (status == -1) {
            nextVid = true;

        }
        // buffering
        if (status == 3) {
            Log.d("Status", "Buffering");
            String quality = Constants.getPlaybackQuality();
            Log.d("Quality", quality);
            // Every buffering event sends the quality from Constants again, so the chosen quality
            // is applied after each seek or video change.
            webPlayer.loadScript(JavaScript.resetPlaybackQuality(quality));

        }

        // playing
        if (status == 1) {

            // A playing status allows the locked-screen message again.
            showLockedScreenMessage = true;
            // The locked-screen message came up before playback started, so the first playing
            // status is paused straight away.
            if (cantPlayScreenLocked) {
                webPlayer.loadScript(JavaScript.pauseVideoScript());
                cantPlayScreenLocked = false;
            }
            if (seekBar != null) {
                seekBar.setEnabled(true);
            }
            isVideoStarted = true;

            isVideoPlaying = true;
            viewBig.setImageViewResource(R.id.pause_play_video, R.drawable.ic_pause);
            viewSmall.setImageViewResource(R.id.pause_play_video, R.drawable.ic_pause);
            if (play_button != null) {
                play_button.setImageResource(R.drawable.ic_pause_circle_outline_black);
            }
            // Notifying with id 101, the id given to startForeground, redraws the foreground
            // notification in place with the new pause icon.
            notificationManager.notify(101, notification);
        } else if (status == 2) {
            // paused
            showLockedScreenMessage = false;


            isVideoPlaying = false;
            viewBig.setImageViewResource(R.id.pause_play_video, R.drawable.ic_play);
            viewSmall.setImageViewResource(R.id.pause_play_video, R.drawable.ic_play);
            if (play_button != null) {
                play_button.setImageResource(R.drawable.ic_play_circle_outline_black);
            }

            notificationManager.notify(101, notification);
        } else if (status == 0) {
            // ended: under repeat or shuffle the next video is the next button's choice
            if (Constants.repeatType != 0 || Constants.shuffle) {
                mContext.startService(new Intent(mContext, PlayerService.class).setAction("NEXT_ACTION"));
            } else if ((CURRENT_VID + 1) < youtubeVideoArrayList.size()) {
                CURRENT_VID++;
                setImageTitleAuthor();
                if (timer != null) {
                    timer.setText("00:00");
                }
                if (seekBar != null) {
                    seekBar.setProgress(0);
                    // The seek bar range is the video duration in seconds, so a "04:05" duration
                    // gives a maximum of 245.
                    seekBar.setMax(GetVideoDurationInSeconds());
                }
                if (duration != null) {
                    duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());
                }
                webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));

            } else {
                // Past the last video with no repeat or shuffle, the player rewinds and stays on
                // the same video.
                webPlayer.loadScript(JavaScript.seekToZero());
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
            }

        }

    }

    /**
     * Stores the position and mirrors it on the full-screen seek bar and timer; 75 seconds shows
     * as "01:15".
     */
    public static void setCurrentPlayerTime(int currentTime) {

        currentVideoTime = currentTime;


        if (seekBar != null) {
            seekBar.setProgress(currentTime);
        }

        String time = FormatTime(currentTime);
        if (timer != null) {
            timer.setText(time);
        }

    }

    /**
     * Same steps as STOPFOREGROUND_WEB_ACTION; window removal and WebView teardown follow in
     * onDestroy.
     */
    private void destroyServiceOnFinish() {
        Log.i("Trying To Destroy ", "...");
        stopForeground(true);
        stopSelf();
        stopService(new Intent(mContext, PlayerService.class));
    }

    /**
     * Stores the count compare checks against.
     */
    public static void setNoItemsInPlaylist(int noItemsInPlaylist) {
        PlayerService.noItemsInPlaylist = noItemsInPlaylist;
    }

    public static void setCurrVideoIndex(int currVideoIndex) {
        PlayerService.currVideoIndex = currVideoIndex;
    }

    /**
     * Shows the replay icon in the notification once the last slot is reached; with
     * noItemsInPlaylist 5, this happens when currVideoIndex is 4.
     */
    public static void compare() {

        Log.d("Compairing", currVideoIndex + " " + noItemsInPlaylist);

        if (currVideoIndex == noItemsInPlaylist - 1) {
            Log.d("Playlist ", "Ended");
            replayPlaylist = true;
            viewBig.setImageViewResource(R.id.pause_play_video, R.drawable.ic_replay);
            viewSmall.setImageViewResource(R.id.pause_play_video, R.drawable.ic_replay);
            notificationManager.notify(101, notification);

        }

    }

    /**
     * Banner ads are hidden and destroyed while the player runs; onDestroy shows and loads them
     * again.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCreate() {

        mContext = getApplicationContext();
        AdmobUtils.showAds = false;
        AdmobUtils.DestroyBannerAd();

        // One screen receiver for the service's life; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        sReceiver = new ScreenReceiver();
        registerReceiver(sReceiver, filter);

        super.onCreate();
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it, so intent
     * is never null from a restart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



        // The action string of every start intent is compared below, so each start intent must
        // carry an action.
        playerService = this;
        if (intent.getAction().equals("STARTFOREGROUND_WEB_ACTION")) {
            Log.d("Service ", "Started!");

            // Preferences are fetched and the listener registered only on this action, so later
            // actions and clicks depend on this one having run first.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            sharedPref.registerOnSharedPreferenceChangeListener(this);


            // The saved repeat mode (0 off, 1 all, 2 one) and shuffle flag are copied into
            // Constants so they survive a restart of the service.
            Constants.repeatType = sharedPref.getInt(getString(R.string.repeat_type), 0);
            Constants.shuffle = sharedPref.getBoolean(getString(R.string.shuffle), false);

            startPlayer(intent);
        } else if (intent.getAction().equals("STOPFOREGROUND_WEB_ACTION")) {
            Log.i("Trying To Destroy ", "...");
            stopForeground(true);
            stopSelf();
            stopService(new Intent(this, PlayerService.class));
        } else if (intent.getAction().equals("PAUSE_PLAY_ACTION")) {
            // Before the first playing status the button does nothing, since there is nothing to
            // pause or resume.
            if (isVideoStarted) {

                if (isVideoPlaying) {
                    if (replayVid) {
                        Log.i("Trying to ", "Replay Video");
                        webPlayer.loadScript(JavaScript.playVideoScript());
                        replayVid = false;
                    } else {
                        Log.i("Trying to ", "Pause Video");
                        webPlayer.loadScript(JavaScript.pauseVideoScript());
                    }
                } else {
                    Log.i("Trying to ", "Play Video");
                    webPlayer.loadScript(JavaScript.playVideoScript());
                }

            }
        } else if (intent.getAction().equals("NEXT_ACTION")) {
            Log.d("Trying to ", "Play Next");
            // Precedence is shuffle, then repeat-one, then next in range, then wrap under
            // repeat-all, then rewind. With 4 videos, CURRENT_VID 3 and repeat-all, index 4 is out
            // of range and playback wraps to 0.
            int index = CURRENT_VID + 1;
            // Position and playing flag are reset before the new video; the next status from the
            // player sets the flag again.
            currentVideoTime = 0;
            isVideoPlaying = false;
            if (Constants.shuffle) {
                // The random index may equal the current one, which simply reloads that video.
                index = RandomNumber();
            }
            // Repeat-one ignores the chosen index and restarts the current video.
            if (Constants.repeatType == 2) {
                webPlayer.loadScript(JavaScript.seekToZero());
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
            } else if (index < youtubeVideoArrayList.size()) {

                CURRENT_VID = index;
                setImageTitleAuthor();
                webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
                if (duration != null) {
                    duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());
                }
                if (seekBar != null) {
                    seekBar.setMax(GetVideoDurationInSeconds());
                }

            } else if (Constants.repeatType == 1) {
                CURRENT_VID = 0;
                setImageTitleAuthor();
                webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
                if (duration != null) {
                    duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());
                }
                if (seekBar != null) {
                    seekBar.setMax(GetVideoDurationInSeconds());
                }

            } else {
                webPlayer.loadScript(JavaScript.seekToZero());
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }

            }


        } else if (intent.getAction().equals("PREV_ACTION")) {
            Log.d("Trying to ", "Play Previous");
            // Mirrors NEXT_ACTION going back one; with repeat-all, index -1 wraps to the last
            // video, so 4 videos give CURRENT_VID 3.
            int index = CURRENT_VID - 1;
            currentVideoTime = 0;
            isVideoPlaying = false;
            if (Constants.shuffle) {
                index = RandomNumber();
            }

            if (Constants.repeatType == 2) {
                webPlayer.loadScript(JavaScript.seekToZero());
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
            } else if (index >= 0) {

                CURRENT_VID = index;
                setImageTitleAuthor();
                webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));
                if (timer != null) {
                    timer.setText("00:00");
                }
                if (duration != null) {
                    duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());
                }

                if (seekBar != null) {
                    seekBar.setProgress(0);
                    seekBar.setMax(GetVideoDurationInSeconds());
                }


            } else if (Constants.repeatType == 1) {
                CURRENT_VID = youtubeVideoArrayList.size() - 1;
                setImageTitleAuthor();
                webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }
                if (duration != null) {
                    duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());
                }
                if (seekBar != null) {
                    seekBar.setMax(GetVideoDurationInSeconds());
                }
            } else {
                webPlayer.loadScript(JavaScript.seekToZero());
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (timer != null) {
                    timer.setText("00:00");
                }

            }

        } else if (intent.getAction().equals("SHOW_LOCKED_SCREEN_MESSAGE")) {


            // ShowMessage decides for itself whether the message may appear.
            ShowMessage();
        } else if (intent.getAction().equals("FULL_SCREEN_MODE")) {

            // The notification action only enters full screen; calling FullScreenMode while
            // already full screen would toggle back to the floating player.
            if (!isFullScreen) {


                FullScreenMode();

            }

        }

        return START_NOT_STICKY;
    }

    /**
     * Brings banner ads back, hidden in onCreate. It removes whichever player root is attached, as
     * isFullScreen tells, with the floating root's close target, before destroying the WebView.
     */
    @Override
    public void onDestroy() {
        // Attached windows are removed before the WebView is destroyed.
        super.onDestroy();


        AdmobUtils.showAds = true;
        AdmobUtils.LoadBannerAd();

        // Always set by onCreate, which registers the receiver before any command arrives.
        if (sReceiver != null) {
            unregisterReceiver(sReceiver);
        }

        isVideoPlaying = false;

        isVideoStarted = false;
        currentVideoTime = 0;
        if (sharedPref != null)
            sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        Log.i("Status", "Destroyed!");
        // playerView stays null when no start action ran, so no windows exist to remove.
        if (playerView != null) {
            if (isFullScreen) {
                windowManager.removeView(playerViewFullScreen);
            } else {
                windowManager.removeView(playerView);
                // In floating mode the close target window is attached as well and must be removed
                // with the player.
                windowManager.removeView(serviceCloseBackground);
            }
            webPlayer.destroy();
        }


    }

    /**
     * Queues list right after the current video and plays its first item; list must not be empty.
     * Example: queue A,B,C,D with CURRENT_VID 1 and list E,A: the tail is cut to A,B, E is
     * appended, A moves to the end, giving B,E,A, and CURRENT_VID becomes 1, the index of E.
     */
    public static void startVid(ArrayList<YoutubeVideo> list) {

        YoutubeVideo video = list.get(0);

        int startIdx = CURRENT_VID + 1;
        int endIdx = youtubeVideoArrayList.size();
        // Everything after the current video is dropped, so the list replaces what was queued
        // next.
        youtubeVideoArrayList.subList(startIdx, endIdx).clear();

        for (YoutubeVideo b : list) {

            // Matching is by YoutubeVideo.equals; an existing equal item is moved to its new place
            // instead of duplicated.
            if (youtubeVideoArrayList.contains(b)) {
                youtubeVideoArrayList.remove(b);
            }

            youtubeVideoArrayList.add(b);
        }


        // Looked up again because removing a duplicate before the current video shifts its index.
        CURRENT_VID = youtubeVideoArrayList.indexOf(video);

        if (video != null) {
            setImageTitleAuthor();
            webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));
        }


    }

    /**
     * The video must already be in youtubeVideoArrayList; indexOf returns -1 otherwise and the get
     * that follows would throw.
     */
    public static void jumpStartVid(YoutubeVideo video) {


        CURRENT_VID = youtubeVideoArrayList.indexOf(video);


        setImageTitleAuthor();
        webPlayer.loadScript(JavaScript.loadVideoScript(youtubeVideoArrayList.get(CURRENT_VID).getId()));


    }

    /**
     * Order matters: playlist, notification views, channel, notification, startForeground, then
     * windows, WebView, screen metrics and finally player size, which needs the window already
     * attached.
     */
    private void startPlayer(Intent intent) {


        Bundle bundle = intent.getExtras();
        // Without extras the previous playlist and CURRENT_VID stay as they were.
        if (bundle != null) {

            youtubeVideoArrayList = bundle.getParcelableArrayList("YOUTUBE_VIDEO_PLAYLIST");
            CURRENT_VID = 0;

        }

        viewBig = new RemoteViews(getPackageName(), R.layout.notification_large);
        viewSmall = new RemoteViews(getPackageName(), R.layout.notification_small);


        // The same intent is re-labelled before each getService call; the different actions keep
        // the PendingIntents apart although they share request code 0.
        Intent intent1 = new Intent(this, PlayerService.class);

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs an existing channel; IMPORTANCE_LOW keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(true);

            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);


        // The small RemoteViews is the collapsed layout; the big one is attached as the expanded
        // layout below.
        notification = builder
                .setSmallIcon(R.drawable.app_logo_flat_white)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(viewSmall)
                .setAutoCancel(false)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = viewBig;
        }


        // Needs notificationManager and notification, both set just above, and a non-empty
        // playlist.
        setImageTitleAuthor();


        viewSmall.setOnClickPendingIntent(R.id.stop_service,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("STOPFOREGROUND_WEB_ACTION"),
                        0));
        viewBig.setOnClickPendingIntent(R.id.stop_service,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("STOPFOREGROUND_WEB_ACTION"),
                        0));


        viewSmall.setOnClickPendingIntent(R.id.thumbnail,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("FULL_SCREEN_MODE"),
                        0));
        viewBig.setOnClickPendingIntent(R.id.thumbnail,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("FULL_SCREEN_MODE"),
                        0));


        viewSmall.setOnClickPendingIntent(R.id.pause_play_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("PAUSE_PLAY_ACTION"),
                        0));
        viewBig.setOnClickPendingIntent(R.id.pause_play_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("PAUSE_PLAY_ACTION"),
                        0));


        viewSmall.setOnClickPendingIntent(R.id.next_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("NEXT_ACTION"),
                        0));
        viewBig.setOnClickPendingIntent(R.id.next_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("NEXT_ACTION"),
                        0));

        viewBig.setOnClickPendingIntent(R.id.previous_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("PREV_ACTION"),
                        0));
        viewSmall.setOnClickPendingIntent(R.id.previous_video,
                PendingIntent.getService(getApplicationContext(), 0, intent1.setAction("PREV_ACTION"),
                        0));


        // Id 101 is the one every later notify call reuses to update this notification.
        startForeground(101, notification);


        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);


        // Window params must exist before the first addView below.
        InitParams();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        playerView = (LinearLayout) inflater.inflate(R.layout.player_webview, null, false);
        webPlayerFrame = playerView.findViewById(R.id.web_player_frame);
        viewToHide = playerView.findViewById(R.id.view_to_hide);
        webPlayerLL = playerView.findViewById(R.id.web_player_ll);


        controle_view = playerView.findViewById(R.id.controle_view);
        controle_close = playerView.findViewById(R.id.controle_close);


        // Taps reach this listener through performClick in the touch listener, which opens full
        // screen.
        controle_view.setOnClickListener(this);


        controle_close.setOnClickListener(this);


        // setupPlayer runs before getPlayer's view is placed into the floating container.
        PlayerService.webPlayer = new WebPlayer(this);
        webPlayer.setupPlayer();


        viewToHide.addView(webPlayer.getPlayer(), parWebView);


        // The first video id is handed to Constants before the player HTML is loaded.
        Constants.setVid(youtubeVideoArrayList.get(CURRENT_VID).getId());
        Log.d("Starting ", "Single Video!!!");

        webPlayer.loadDataWithUrl("https://www.youtube.com/player_api", Constants.getVideoHTML(), "text/html", null, null);


        // The floating player starts in the top-left corner.
        param_player.gravity = Gravity.TOP | Gravity.LEFT;
        param_player.x = 0;
        param_player.y = 0;


        //service_close_background.xml

        serviceCloseBackground = (LinearLayout) inflater.inflate(R.layout.service_close_background, null, false);

        gradientLayout = serviceCloseBackground.findViewById(R.id.gardientLayout);

        param_close_back.gravity = Gravity.BOTTOM | Gravity.CENTER;


        // The hidden close target is added before the player, so the player window stacks above
        // it.
        serviceCloseBackground.setVisibility(View.GONE);
        windowManager.addView(serviceCloseBackground, param_close_back);
        windowManager.addView(playerView, param_player);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        Pointsize = new Point();
        display.getSize(Pointsize); // deprecated
        // Rotation is stored as the static field read by SetPlayerSize.
        orientation = display.getRotation();
        scrnWidth = Pointsize.x;
        scrnHeight = Pointsize.y;


        // statusBarHeight must be known before SetPlayerSize, which uses it to keep the window off
        // the bottom edge.
        getStatusBarHeight();

        SetPlayerSize();

        // After layout, the measured frame size replaces the values SetPlayerSize computed.
        webPlayerFrame.post(new Runnable() {
            @Override
            public void run() {
                playerWidth = webPlayerFrame.getWidth();
                playerHeight = webPlayerFrame.getHeight();

            }
        });

        // Drags the floating window by moving both playerView and webPlayerLL params, treats a
        // tiny move as a tap, and closes the service when released over the bottom close band.
        controle_view.setOnTouchListener(new View.OnTouchListener() {

            private WindowManager.LayoutParams layoutParams, layoutParamsMain;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private float finalTouchX;
            private float finalTouchY;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                layoutParams = (WindowManager.LayoutParams) webPlayerLL.getLayoutParams();

                layoutParamsMain = (WindowManager.LayoutParams) playerView.getLayoutParams();

                // The close target appears on any touch and is hidden again on ACTION_UP.
                serviceCloseBackground.setVisibility(View.VISIBLE);

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:

                        // Start position and raw finger position are kept so each move is applied
                        // relative to the drag start.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:
                        finalTouchX = event.getRawX();
                        finalTouchY = event.getRawY();
                        serviceCloseBackground.setVisibility(View.GONE);


                        // A release within 5 pixels of the press counts as a tap, so it opens full
                        // screen instead of ending a drag.
                        if (isClicked(initialTouchX, finalTouchX, initialTouchY, finalTouchY))
                            controle_view.performClick();
                        else if (isInsideClose) {
                            Log.i("Inside Close ", "...");
                            stopForeground(true);
                            stopSelf();
                            stopService(new Intent(PlayerService.this, PlayerService.class));
                        }


                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position is start position plus finger travel, then clamped to the
                        // screen. With scrnWidth 1080 and playerWidth 540, X 600 becomes 540; with
                        // scrnHeight 1920, playerHeight 324 and statusBarHeight 63, Y is capped at
                        // 1533.
                        int X = initialX + (int) (event.getRawX() - initialTouchX);
                        int Y = initialY + (int) (event.getRawY() - initialTouchY);


                        if (X < 0) {
                            layoutParamsMain.x = 0;
                            layoutParams.x = 0;
                        } else if (playerWidth + X > scrnWidth) {
                            layoutParamsMain.x = scrnWidth - playerWidth;
                            layoutParams.x = (scrnWidth - playerWidth);

                        } else {
                            layoutParamsMain.x = X;
                            layoutParams.x = X;
                        }

                        if (Y < 0) {
                            layoutParamsMain.y = 0;
                            layoutParams.y = 0;
                        } else if (playerHeight + Y > scrnHeight - statusBarHeight) {
                            layoutParamsMain.y = scrnHeight - playerHeight - statusBarHeight;
                            layoutParams.y = (scrnHeight - playerHeight - statusBarHeight);
                        } else {
                            layoutParamsMain.y = Y;
                            layoutParams.y = Y;
                        }

                        // The close band is the bottom 70 dp; at density 3 that is 210 px, so a
                        // finger below y 1710 on a 1920 px screen is inside it.
                        float pixel = 70 * getApplicationContext().getResources().getDisplayMetrics().density;

                        isInsideClose(event.getRawY(), scrnHeight - pixel);

                        if (isInsideClose)
                            gradientLayout.setBackgroundResource(R.drawable.close_gradient_focus);
                        else
                            gradientLayout.setBackgroundResource(R.drawable.close_gradient);

                        // Only the playerView window is updated here; webPlayerLL gets new values
                        // in its params object.
                        windowManager.updateViewLayout(playerView, layoutParamsMain);


                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }

            // Both axes must move less than 5 pixels for the touch to count as a tap.
            private boolean isClicked(float downx, float upx, float downy, float upy) {

                float deltaX = Math.abs(downx - upx);
                float deltaY = Math.abs(downy - upy);

                if (deltaX >= 5.0 || deltaY >= 5.0)
                    return false;

                return true;

            }
        });


    }

    /**
     * Copies thumbnail, title and channel of CURRENT_VID into the notification; Picasso loads the
     * thumbnail into both RemoteViews and notifies id 101 again once it arrives. The channel name
     * appears only in the expanded view.
     */
    public static void setImageTitleAuthor() {

        Log.d("Setting ", "Image, Title, Author");

        Picasso.get().load(youtubeVideoArrayList.get(CURRENT_VID).getThumbnailURL()).into(viewBig, R.id.thumbnail, 101, notification);
        Picasso.get().load(youtubeVideoArrayList.get(CURRENT_VID).getThumbnailURL()).into(viewSmall, R.id.thumbnail, 101, notification);

        viewBig.setTextViewText(R.id.title, youtubeVideoArrayList.get(CURRENT_VID).getTitle());
        viewSmall.setTextViewText(R.id.title, youtubeVideoArrayList.get(CURRENT_VID).getTitle());

        viewBig.setTextViewText(R.id.author, youtubeVideoArrayList.get(CURRENT_VID).getChannelTitle());
        notificationManager.notify(101, notification);


    }

    /**
     * Injects the state-change listener script and then the current-time script into the player
     * page.
     */
    public static void addStateChangeListener() {

        webPlayer.loadScript(JavaScript.onPlayerStateChangeListener());
        webPlayer.loadScript(JavaScript.getCurrentTime());

    }

    /**
     * Compares the raw finger y with the top of the close band; a finger on or below it counts as
     * inside.
     */
    private void isInsideClose(float y, float yPix) {

        if (y >= yPix)
            isInsideClose = true;
        else
            isInsideClose = false;
    }

    private void getStatusBarHeight() {
        int pixel = 25; // status bar height assumed to be 25dp
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // At density 2.625, 25 dp gives 65.625, rounded to 66 px.
        statusBarHeight = Math.round(pixel * density);

    }

    /**
     * Play, next and previous go back through startService, so overlay buttons and notification
     * buttons share the code in onStartCommand.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PlayerService.class);

        switch (v.getId()) {


            case R.id.controle_view:
                FullScreenMode();
                break;
            case R.id.nextButton:
                intent.setAction("NEXT_ACTION");
                startService(intent);
                break;
            case R.id.playButton:
                intent.setAction("PAUSE_PLAY_ACTION");
                startService(intent);
                break;
            case R.id.previousButton:
                intent.setAction("PREV_ACTION");
                startService(intent);
                break;
            case R.id.controle_close:
                destroyServiceOnFinish();
                break;
            case R.id.controle_minimize:
                FullScreenMode();
                break;
            case R.id.shuffleButton:


                // The saved preference, not Constants, decides the current state; the flag flips,
                // the icon changes and commit writes at once.
                if (sharedPref.getBoolean(getString(R.string.shuffle), false)) {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_black);
                    Constants.shuffle = false;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(getString(R.string.shuffle), false);
                    editor.commit();
                } else {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle);
                    Constants.shuffle = true;

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(getString(R.string.shuffle), true);
                    editor.commit();
                }


                break;
            case R.id.repeatButton:
                // Repeat cycles 0 off, 1 all, 2 one, then back to 0, updating the icon, Constants
                // and the preference together.
                SharedPreferences.Editor editor = sharedPref.edit();

                switch (sharedPref.getInt(getString(R.string.repeat_type), 0)) {
                    case 0:
                        repeatButton.setImageResource(R.drawable.ic_repeat);
                        Constants.repeatType = 1;
                        editor.putInt(getString(R.string.repeat_type), 1);
                        editor.commit();
                        break;
                    case 1:
                        repeatButton.setImageResource(R.drawable.ic_repeat_one);
                        Constants.repeatType = 2;

                        editor.putInt(getString(R.string.repeat_type), 2);
                        editor.commit();
                        break;
                    case 2:
                        repeatButton.setImageResource(R.drawable.ic_repeat_black);
                        Constants.repeatType = 0;

                        editor.putInt(getString(R.string.repeat_type), 0);
                        editor.commit();
                        break;
                }
                break;
            case R.id.fullScreenButton:
                // Switches the full-screen panel to the landscape layout.
                FullScreen();
                break;


        }

    }

    /**
     * On Android O and later, app overlay windows must use TYPE_APPLICATION_OVERLAY, so the O+
     * block replaces the TYPE_PHONE and TYPE_SYSTEM_ERROR parameters. The floating player is not
     * focusable, so touches outside it reach the apps below. The full-screen window is focusable so it can receive the
     * back key.
     */
    private void InitParams() {


        // Plain child params used when the WebView sits inside the floating container.
        parWebView = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);


        parWebViewFullScreen = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        param_player = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        param_player_full_screen = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888);

        param_player_full_screen_side = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888);

        param_close_back = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // Window params for the locked-screen message.
        param_message_locked_screen = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            parWebViewFullScreen = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            param_player = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            param_player_full_screen = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.RGBA_8888);

            param_player_full_screen_side = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.RGBA_8888);

            param_close_back = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            param_message_locked_screen = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);

        }


    }

    /**
     * Only a change of the player size key resizes the floating window; other keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        if (key.equals(getString(R.string.pref_player_size_key)))
            SetPlayerSize();
    }

    /**
     * Scales the floating player from the saved percentage and keeps it inside the screen. With
     * scrnWidth 1080 and 50, width is 540 and height 540 / 1.7778 + 20 dp; at density 3 that is
     * 303.7 + 60, rounded to 364.
     */
    private void SetPlayerSize() {

        int width, height;

        // The size preference is stored as a string holding a whole percentage of the screen.
        int progress = Integer.parseInt(sharedPref.getString(getString(R.string.pref_player_size_key), getString(R.string.pref_player_size_value_medium)));

        // In landscape rotations the width comes from scrnHeight, the shorter side then, so the
        // player keeps about the same size after turning.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            // The product is divided as integers before rounding, so the fraction is dropped; 1080
            // * 33 / 100 gives 356.
            width = Math.round(scrnHeight * progress / 100);
        } else {
            width = Math.round(scrnWidth * progress / 100);
        }

        double ratio = 1.7778;
        // Height is a 16:9 frame plus 20 dp for the control strip.
        height = (int) Math.round(width / ratio + 20 * getApplicationContext().getResources().getDisplayMetrics().density);

        playerWidth = width;
        playerHeight = height;

        webPlayerFrame.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        int[] coordinates = new int[2];
        // If the resized frame would reach past the right or bottom edge, the window is moved back
        // inside.
        webPlayerFrame.getLocationOnScreen(coordinates);
        int x = coordinates[0], y = coordinates[1];

        if (playerWidth + x > scrnWidth)
            param_player.x = scrnWidth - playerWidth;


        if (playerHeight + y > scrnHeight)
            param_player.y = scrnHeight - playerHeight - statusBarHeight;


        // playerView must be attached when this runs, or the update fails.
        windowManager.updateViewLayout(playerView, param_player);


    }


    /**
     * Toggles between the floating player and the full-screen panel, moving the one WebView
     * between roots and swapping the attached windows.
     */
    @SuppressLint("InflateParams")
    private void FullScreenMode() {


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        if (!isFullScreen) {
            isFullScreen = true;

            // root catches the back key and system dialogs to leave full screen
            playerViewFullScreen = inflater.inflate(R.layout.player_webview_fullscreen, new FrameLayout(mContext) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {

                    // Back on key release leaves full screen, since isFullScreen is true at that
                    // point.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        FullScreenMode();


                    }
                    return super.dispatchKeyEvent(event);
                }

                public void onCloseSystemDialogs(String reason) {
                    if (reason.equals("homekey") || reason.equals("recentapps")) {
                        FullScreenMode();
                    }

                }
            });

            RecyclerView recycleView = playerViewFullScreen.findViewById(R.id.recyclerView);

            recycleView.setLayoutManager(new LinearLayoutManager(mContext));

            ArrayList<Object> dataList = new ArrayList<>();
            // The playlist items are copied into an Object list for the adapter.
            for (Object obj : youtubeVideoArrayList) {
                dataList.add(obj);
            }

            mYoutubeListAdapter = new YoutubeListAdapter(dataList, YoutubeListAdapter.TYPE_PLAYLIST, null, null, mContext);

            recycleView.setAdapter(mYoutubeListAdapter);

            controle_close = playerViewFullScreen.findViewById(R.id.controle_close);
            controle_minimize = playerViewFullScreen.findViewById(R.id.controle_minimize);

            timer = playerViewFullScreen.findViewById(R.id.timer);
            seekBar = playerViewFullScreen.findViewById(R.id.seekBar);
            duration = playerViewFullScreen.findViewById(R.id.duration);
            fullScreenButton = playerViewFullScreen.findViewById(R.id.fullScreenButton);

            // The seek bar range and duration text are set from the current video before the saved
            // position is shown.
            seekBar.setMax(GetVideoDurationInSeconds());
            duration.setText(youtubeVideoArrayList.get(CURRENT_VID).getDuration());


            // Restores the last reported position into the new timer and seek bar.
            setCurrentPlayerTime(currentVideoTime);

            fullScreenButton.setOnClickListener(this);

            // Seeking is disabled until a video has played; the first playing status enables it.
            if (!isVideoStarted) {
                seekBar.setEnabled(false);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int seekTo;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // seekTo follows every progress change, including those made by
                    // setCurrentPlayerTime; only releasing the thumb sends a seek to the player.
                    seekTo = progress;
                    timer.setText(FormatTime(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    webPlayer.loadScript(JavaScript.seekTo(seekTo));
                    timer.setText(FormatTime(seekTo));
                    currentVideoTime = seekTo;


                }
            });

            shuffleButton = playerViewFullScreen.findViewById(R.id.shuffleButton);
            previousButton = playerViewFullScreen.findViewById(R.id.previousButton);
            play_button = playerViewFullScreen.findViewById(R.id.playButton);
            nextButton = playerViewFullScreen.findViewById(R.id.nextButton);
            repeatButton = playerViewFullScreen.findViewById(R.id.repeatButton);

            // The play button starts with the play icon from the layout and shows pause only if a
            // video is playing.
            if (isVideoPlaying) {
                play_button.setImageResource(R.drawable.ic_pause_circle_outline_black);
            }
            // Icons match the cycle in onClick: 1 repeat all, 2 repeat one, anything else off.
            switch (Constants.repeatType) {
                case 1:
                    repeatButton.setImageResource(R.drawable.ic_repeat);
                    break;
                case 2:
                    repeatButton.setImageResource(R.drawable.ic_repeat_one);
                    break;
                default:
                    repeatButton.setImageResource(R.drawable.ic_repeat_black);

            }
            if (Constants.shuffle) {
                shuffleButton.setImageResource(R.drawable.ic_shuffle);
            }

            shuffleButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            play_button.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            repeatButton.setOnClickListener(this);
            controle_close.setOnClickListener(this);
            controle_minimize.setOnClickListener(this);

            // The WebView leaves the floating container first, since a view can have only one
            // parent.
            viewToHide.removeAllViews();
            double ratio = 1.7778;

            // Full-screen video height keeps 16:9 across the screen width; 1080 gives 607.5,
            // rounded to 608.
            int height = (int) Math.round(scrnWidth / ratio);

            parWebViewFullScreen.height = height;
            viewToHide = playerViewFullScreen.findViewById(R.id.view_to_hide);
            viewToHide.addView(webPlayer.getPlayer(), parWebViewFullScreen);

            // Both floating windows are removed before the full-screen window is added.
            windowManager.removeView(playerView);


            windowManager.removeView(serviceCloseBackground);

            windowManager.addView(playerViewFullScreen, param_player_full_screen);


        } else {
            // Leaving full screen puts the WebView back into the floating container with its
            // original params; the full-screen views referenced by seekBar and the others are no
            // longer attached.
            isFullScreen = false;

            viewToHide.removeAllViews();

            viewToHide = playerView.findViewById(R.id.view_to_hide);
            viewToHide.addView(webPlayer.getPlayer(), parWebView);
            windowManager.removeView(playerViewFullScreen);

            // Close target first, then player, keeping the same stacking as in startPlayer.
            windowManager.addView(serviceCloseBackground, param_close_back);
            windowManager.addView(playerView, param_player);


        }


    }

    /**
     * Replaces the full-screen window with the landscape layout; back, home or recents then call
     * FullScreenMode, which sees isFullScreen true and returns to the floating player.
     */
    private void FullScreen() {
        FrameLayout frameLayout = new FrameLayout(mContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    FullScreenMode();


                }
                return super.dispatchKeyEvent(event);
            }

            public void onCloseSystemDialogs(String reason) {
                if (reason.equals("homekey") || reason.equals("recentapps")) {
                    FullScreenMode();
                }

            }
        };

        // The old root is removed before the field is reassigned, which would otherwise lose the
        // reference to the attached window.
        windowManager.removeView(playerViewFullScreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        playerViewFullScreen = inflater.inflate(R.layout.player_fullscreen, frameLayout);
        viewToHide.removeAllViews();
        // A window's screenOrientation makes the display turn to landscape while this window is
        // shown.
        param_player_full_screen_side.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        viewToHide = playerViewFullScreen.findViewById(R.id.view_to_hide);
        // The same params object serves as the WebView's child params and, below, as the window
        // params.
        viewToHide.addView(webPlayer.getPlayer(), param_player_full_screen_side);

        windowManager.addView(playerViewFullScreen, param_player_full_screen_side);
    }

    /**
     * Inflates a new message on each call and shows it only when none is showing, the
     * dont_show_message_again preference reads true (its default) and playback was not last
     * paused.
     */
    private void ShowMessage() {

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View lockedScreenMessage = layoutInflater.inflate(R.layout.locked_screen_message, null);


        (lockedScreenMessage.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                CheckBox checkBox = lockedScreenMessage.findViewById(R.id.checkBox);

                if (checkBox.isChecked()) {

                    SharedPreferences.Editor editor = sharedPref.edit();

                    // Ticking the box stores false under this key, which stops the message from
                    // showing again.
                    editor.putBoolean(getString(R.string.dont_show_message_again), false);
                    editor.commit();
                }
                mLockedScreenMessage = true;
                windowManager.removeView(lockedScreenMessage);
            }
        });

        if (mLockedScreenMessage && (sharedPref.getBoolean(getString(R.string.dont_show_message_again), true)) && showLockedScreenMessage) {
            mLockedScreenMessage = false;


            // A started video is paused now; otherwise the first playing status pauses it through
            // cantPlayScreenLocked.
            if (isVideoStarted) {
                webPlayer.loadScript(JavaScript.pauseVideoScript());
            } else {
                cantPlayScreenLocked = true;

            }


            windowManager.addView(lockedScreenMessage, param_message_locked_screen);


        }
    }

    /**
     * Picks an index from 0 to size - 1 and may return the current one; the playlist must not be
     * empty, since nextInt needs a positive bound.
     */
    private static int RandomNumber() {

        Random r = new Random();

        return r.nextInt(youtubeVideoArrayList.size());


    }

    /**
     * Parses the duration text as minutes and seconds in UTC, so the time since epoch equals the
     * length: "04:05" gives 245000 ms and 245 seconds.
     */
    private static int GetVideoDurationInSeconds() {
        String videoDuration = youtubeVideoArrayList.get(CURRENT_VID).getDuration();

        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;

        try {
            d = df.parse(videoDuration);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Math.round(d.getTime() / 1000);
    }

    /**
     * Formats seconds as mm:ss in UTC; minutes run within the hour, so 3725 gives "02:05".
     */
    private static String FormatTime(int time) {
        Date date = new Date(time * 1000);

        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);

    }

    /**
     * Screen size and rotation are re-read on rotation, and the floating player jumps back to the
     * top-left corner. The local orientation shadows the static field, which SetPlayerSize reads.
     * Layout is updated only while the floating root is attached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        // Only landscape and portrait values refresh the metrics; any other orientation value
        // leaves them unchanged.
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) || (orientation == Configuration.ORIENTATION_PORTRAIT)) {
            Log.i(PlayerService.TAG, "orientation changed!");
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point Pointsize = new Point();
            display.getSize(Pointsize); // deprecated
            PlayerService.orientation = display.getRotation();
            scrnWidth = Pointsize.x;
            scrnHeight = Pointsize.y;
            param_player.x = 0;
            param_player.y = 0;

            if (!isFullScreen) {
                windowManager.updateViewLayout(playerView, param_player);
            }


        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is used only through start intents; binding returns no interface.
        return null;
    }

}
