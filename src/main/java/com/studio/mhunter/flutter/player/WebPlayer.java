/*
 * Owns the single WebView that runs the player page, and the bridge object through which the page
 * calls back into the app. setupPlayer has to run before the page is loaded, because an added
 * JavaScript interface only reaches pages loaded after it is added. After that, loadScript runs
 * player commands in the page. The page's callbacks arrive through PlayerBridge, which posts each
 * one to the main looper before it touches PlayerService's static state.
 */
package com.studio.mhunter.flutter.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that holds the player page, and the bridge through which the page reports back to
 * PlayerService.
 */
public class WebPlayer {

    /**
     * The name under which the page finds the bridge.
     */
    public static final String BRIDGE = "PlayerBridge";

    private final WebView player;

    public WebPlayer(Context context) {
        player = new WebView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setupPlayer() {
        WebSettings settings = player.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the page start playback without a tap, which the autoplaying player page needs.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The object is registered under BRIDGE, the same name that the page's scripts call.
        player.addJavascriptInterface(new PlayerBridge(), BRIDGE);
    }

    public WebView getPlayer() {
        return player;
    }

    public void loadScript(String script) {
        // No result callback is passed, so any value the script returns is dropped; results come
        // back only through the bridge.
        player.evaluateJavascript(script, null);
    }

    public void loadDataWithUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        player.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void destroy() {
        // After destroy, this WebView must not be used again.
        player.destroy();
    }

    /**
     * The page calls these off the main thread; each hands on to PlayerService on the main thread.
     */
    public static class PlayerBridge {

        /**
         * The handler is bound to the main looper, so every posted Runnable runs on the UI thread
         * whichever thread calls the bridge.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void addStateChangeListener() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerService.addStateChangeListener();
                }
            });
        }

        @JavascriptInterface
        public void setPlayingStatus(final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerService.setPlayingStatus(status);
                }
            });
        }

        @JavascriptInterface
        public void setCurrentPlayerTime(final int seconds) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerService.setCurrentPlayerTime(seconds);
                }
            });
        }

        @JavascriptInterface
        public void setPlaylistPosition(final int index, final int count) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Index, count and compare run in one Runnable, so compare always sees both
                    // new values together.
                    PlayerService.setCurrVideoIndex(index);
                    PlayerService.setNoItemsInPlaylist(count);
                    PlayerService.compare();
                }
            });
        }
    }
}
