package com.studio.mhunter.flutter.player;

/**
 * The player's state that outlives one video: the repeat and shuffle modes, which PlayerService
 * loads from and stores in the preferences, and the video the player page starts with.
 */
public class Constants {

    // 0 off, 1 repeat all, 2 repeat one
    public static int repeatType = 0;
    public static boolean shuffle = false;

    private static final String PLAYBACK_QUALITY = "small";

    private static String vid;

    public static void setVid(String vid) {
        Constants.vid = vid;
    }

    public static String getPlaybackQuality() {
        return PLAYBACK_QUALITY;
    }

    /**
     * The YouTube IFrame player page for the current video. Once the player is ready it tells the
     * bridge, which installs the state-change listener (JavaScript.onPlayerStateChangeListener).
     */
    public static String getVideoHTML() {
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}"
                + "#player{width:100%;height:100%}</style></head><body>"
                + "<div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script>"
                + "<script>var player;"
                + "function onYouTubeIframeAPIReady(){"
                + "player=new YT.Player('player',{width:'100%',height:'100%',videoId:'" + vid + "',"
                + "playerVars:{autoplay:1,controls:0,playsinline:1,rel:0,modestbranding:1},"
                + "events:{onReady:function(e){e.target.playVideo();" + WebPlayer.BRIDGE + ".addStateChangeListener();}}"
                + "});}</script></body></html>";
    }
}
