/*
 * Fetches YouTube Data API results and turns them into YoutubeVideo objects. Every request goes
 * through get, which builds the address from the API_URL_PROPERTY system property or the public
 * default, adds the key, reads the body and parses it as JSON; a non-200 answer or an unparsable
 * body becomes an IOException. Each public fetcher reads ids and snippets from one call.
 * fetchYoutubeData and fetchPlaylistById then pass them to withDetails, which makes a second call
 * for durations and view counts and joins the two answers by video id. All calls do blocking
 * network I/O.
 */
package com.studio.mhunter.flutter.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.studio.mhunter.flutter.R;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The YouTube Data API v3 client: playlists for the home screen, a playlist's videos and video
 * searches, each video with its duration and views.
 */
public class NetworkUtils {

    public static final String LOG_TAG = NetworkUtils.class.getSimpleName();

    /**
     * The system property that holds the API's address; without it the public API is called.
     */
    public static final String API_URL_PROPERTY = "youtube.api.url";
    private static final String DEFAULT_API_URL = "https://www.googleapis.com/youtube/v3/";

    // The API's "Music" video category, which the music-only setting searches in.
    private static final String MUSIC_CATEGORY_ID = "10";

    /**
     * Only hour, minute and second parts match; a duration with a day part or fractional seconds
     * fails the match, and formatDuration then gives "00:00".
     */
    private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * network at all gives false rather than an exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The name of the device's country, in its own language, such as "United States".
     */
    public static String GetUserCountry() {
        // Follows the device's default locale, so it changes with the language setting rather than
        // with the network in use.
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * The first playlist that the query finds, as a video whose id is the playlist's id and whose
     * title, description and pages are the caller's; null when the query finds none.
     */
    public static YoutubeVideo fetchYoutubePlayList(String query, Context context, String title,
                                                    String description, String pages) throws IOException {
        // Only one result is requested because only the first item is ever read.
        JSONObject response = get(context, "search", "part", "snippet", "type", "playlist",
                "maxResults", "1", "q", query);
        try {
            JSONArray items = response.getJSONArray("items");
            // No match returns null instead of throwing, so callers must check the result.
            if (items.length() == 0) {
                return null;
            }
            JSONObject item = items.getJSONObject(0);
            JSONObject snippet = item.getJSONObject("snippet");
            // A search result holds the playlist's id under id.playlistId; duration and views stay
            // null and the rank stays 0, since none of them is fetched for a playlist.
            return new YoutubeVideo(item.getJSONObject("id").getString("playlistId"), title, description,
                    snippet.optString("channelTitle"), thumbnailUrl(snippet), null, null, 0, pages, context);
        } catch (JSONException e) {
            // Wrapping JSON errors leaves IOException as the only checked failure that callers
            // handle.
            throw new IOException(e);
        }
    }

    /**
     * The videos that a search finds, in the music category only while the music-only setting is
     * on.
     */
    public static ArrayList<YoutubeVideo> fetchYoutubeData(String query, Context context) throws IOException {
        // The setting defaults to true, so before it is ever changed, searches stay in the music
        // category.
        boolean musicOnly = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_music_only_filter_key), true);
        JSONObject response = musicOnly
                ? get(context, "search", "part", "snippet", "type", "video", "maxResults", "25", "q", query,
                        "videoCategoryId", MUSIC_CATEGORY_ID)
                : get(context, "search", "part", "snippet", "type", "video", "maxResults", "25", "q", query);
        try {
            JSONArray items = response.getJSONArray("items");
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<JSONObject> snippets = new ArrayList<>();
            // ids and snippets are filled in step, so index i in both lists refers to the same
            // result; withDetails depends on that pairing.
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getJSONObject("id").getString("videoId"));
                snippets.add(items.getJSONObject(i).getJSONObject("snippet"));
            }
            return withDetails(ids, snippets, false, context);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The playlist's videos in its order, ranked from 1.
     */
    public static ArrayList<YoutubeVideo> fetchPlaylistById(String playlistId, Context context) throws IOException {
        // Only the first 50 items are requested, and no later page is fetched.
        JSONObject response = get(context, "playlistItems", "part", "snippet", "maxResults", "50",
                "playlistId", playlistId);
        try {
            JSONArray items = response.getJSONArray("items");
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<JSONObject> snippets = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                // A playlist item holds the video id under snippet.resourceId, not under
                // id.videoId as a search result does.
                ids.add(snippet.getJSONObject("resourceId").getString("videoId"));
                snippets.add(snippet);
            }
            return withDetails(ids, snippets, true, context);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Asks for the videos' durations and views and builds the videos; a video the API no longer
     * knows is left out.
     */
    private static ArrayList<YoutubeVideo> withDetails(ArrayList<String> ids, ArrayList<JSONObject> snippets,
                                                       boolean ranked, Context context)
            throws IOException, JSONException {
        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        // An empty list skips the details request, which would otherwise be sent with an empty id
        // list.
        if (ids.isEmpty()) {
            return videos;
        }
        // One request covers every id, joined by commas: ids a, b and c are sent as id=a,b,c.
        JSONArray details = get(context, "videos", "part", "contentDetails,statistics",
                "id", TextUtils.join(",", ids)).getJSONArray("items");
        // Details are matched by id, not by index, so a missing or reordered entry cannot pair one
        // video with another video's details.
        Map<String, JSONObject> detailsById = new HashMap<>();
        for (int i = 0; i < details.length(); i++) {
            detailsById.put(details.getJSONObject(i).getString("id"), details.getJSONObject(i));
        }
        // Looping over ids keeps the search or playlist order, whatever order the details come
        // back in.
        for (int i = 0; i < ids.size(); i++) {
            JSONObject detail = detailsById.get(ids.get(i));
            // A skipped video leaves no gap in the ranks, because each rank comes from the videos
            // kept so far: if the 2nd of 3 is skipped, the others are ranked 1 and 2.
            if (detail == null) {
                continue;
            }
            JSONObject snippet = snippets.get(i);
            // A missing viewCount counts as 0 and gives "0 views". US grouping is used whatever
            // the device locale, so 1234567 becomes "1,234,567 views".
            String views = NumberFormat.getIntegerInstance(Locale.US)
                    .format(Long.parseLong(detail.getJSONObject("statistics").optString("viewCount", "0"))) + " views";
            // The rank is videos.size() + 1, evaluated before add, so the first kept video is 1.
            videos.add(new YoutubeVideo(ids.get(i), snippet.optString("title"), snippet.optString("description"),
                    // A playlist item names the video's own channel apart from the playlist's.
                    snippet.optString("videoOwnerChannelTitle", snippet.optString("channelTitle")), thumbnailUrl(snippet),
                    formatDuration(detail.getJSONObject("contentDetails").getString("duration")),
                    views, ranked ? videos.size() + 1 : 0, null, context));
        }
        return videos;
    }

    /**
     * An ISO 8601 duration as "mm:ss", the minutes running past 59: "PT1H2M5S" gives "62:05".
     */
    static String formatDuration(String isoDuration) {
        Matcher matcher = ISO_DURATION.matcher(isoDuration);
        long seconds = 0;
        if (matcher.matches()) {
            // The parts are folded in order as (h*60 + m)*60 + s. For "PT4M": 0, then 0*60+4 = 4,
            // then 4*60+0 = 240 seconds.
            for (int group = 1; group <= 3; group++) {
                seconds = seconds * 60 + (matcher.group(group) == null ? 0 : Long.parseLong(matcher.group(group)));
            }
        }
        // 240 seconds prints as "04:00" and 45 seconds as "00:45"; input that does not match
        // leaves 0 and prints "00:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String thumbnailUrl(JSONObject snippet) throws JSONException {
        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
        // The medium thumbnail is preferred and default is the fallback; a snippet with neither
        // throws a JSONException.
        JSONObject thumbnail = thumbnails.has("medium") ? thumbnails.getJSONObject("medium")
                : thumbnails.getJSONObject("default");
        return thumbnail.getString("url");
    }

    private static JSONObject get(Context context, String resource, String... parameters) throws IOException {
        // The property is read on every call, so the address can be changed at any time;
        // appendEncodedPath adds the resource without encoding it again.
        Uri.Builder uri = Uri.parse(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)).buildUpon()
                .appendEncodedPath(resource);
        // parameters must come as name, value pairs, because each step reads index i and i + 1.
        for (int i = 0; i < parameters.length; i += 2) {
            uri.appendQueryParameter(parameters[i], parameters[i + 1]);
        }
        uri.appendQueryParameter("key", context.getString(R.string.youtube_api_key));

        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            // Each timeout is 15 seconds, and a slow server surfaces as a SocketTimeoutException,
            // which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request. Any status but 200 fails, including other 2xx
            // codes, with a message that names the resource and the code, such as "search answered
            // 403".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(resource + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is copied in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 and must be a JSON object; a JSON array or malformed
            // text throws a JSONException, which is rethrown as an IOException.
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            // disconnect runs on success and on every exception path.
            connection.disconnect();
        }
    }
}
