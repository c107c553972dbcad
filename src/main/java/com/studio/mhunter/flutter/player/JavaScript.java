package com.studio.mhunter.flutter.player;

/**
 * The scripts that PlayerService runs in the player page, against its IFrame player.
 */
public class JavaScript {

    public static String loadVideoScript(String videoId) {
        return "player.loadVideoById('" + videoId + "');";
    }

    public static String playVideoScript() {
        return "player.playVideo();";
    }

    public static String pauseVideoScript() {
        return "player.pauseVideo();";
    }

    public static String seekToZero() {
        return seekTo(0);
    }

    public static String seekTo(int seconds) {
        return "player.seekTo(" + seconds + ",true);";
    }

    public static String resetPlaybackQuality(String quality) {
        return "player.setPlaybackQuality('" + quality + "');";
    }

    /**
     * Reports each state, and the playlist position while the player holds a playlist.
     */
    public static String onPlayerStateChangeListener() {
        return "player.addEventListener('onStateChange',function(e){"
                + WebPlayer.BRIDGE + ".setPlayingStatus(e.data);"
                + "var list=player.getPlaylist();"
                + "if(list){" + WebPlayer.BRIDGE + ".setPlaylistPosition(player.getPlaylistIndex(),list.length);}"
                + "});";
    }

    /**
     * Reports the current time, in whole seconds, every second from now on.
     */
    public static String getCurrentTime() {
        return "if(!window.timeReporter){window.timeReporter=setInterval(function(){"
                + WebPlayer.BRIDGE + ".setCurrentPlayerTime(Math.round(player.getCurrentTime()));"
                + "},1000);}";
    }
}
