/*
 * Robolectric tests that drive MainActivity's home lists and YoutubeSearchActivity against the
 * YoutubeApiServer started by AppHost, checking the shown rows, the server's request count and the
 * offline panel. Before each test, setUp launches MainActivity and waits until its genre list
 * holds nine items, so later taps by genre position have rows to hit. Helpers click a home row and
 * capture the intent it starts, open search screens through the full Robolectric lifecycle, switch
 * the shadow connectivity state and bind rows so their views can be read. Request counts are
 * sampled before an action and compared after it, to show whether that action reached the server.
 */
package com.studio.mhunter.flutter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import youtubeapi.YoutubeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAndSearchTest {

    /**
     * Kept so tests can compare requestCount() before and after an action.
     */
    private YoutubeApiServer server;
    /**
     * Home screen: tap() clicks its rows, and setOnline() reaches the ConnectivityManager through
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startApi();
        AppHost.createProviders();
        main = AppHost.launchMain().get();
        RecyclerView genres = main.findViewById(R.id.recyclerViewGenres);
        // Waits for all nine genres; the tests tap genre positions 1 and 2, which an empty adapter
        // would not have.
        AppHost.idleUntil(() -> genres.getAdapter().getItemCount() == 9);
    }

    @Test
    public void tileOpensPlaylistScreenStoredForNextTimeAndRetryPanelOffline() {
        // Top chart position 0 starts a screen whose title arrives in EXTRA_TITLE.
        assertEquals("Top Tracks - United States", tap(R.id.recyclerViewTopChart, 0).getStringExtra(Intent.EXTRA_TITLE));
        Intent rock = tap(R.id.recyclerViewGenres, 2);
        assertEquals(YoutubeSearchActivity.class.getName(), rock.getComponent().getClassName());
        // Genre position 2 is Rock, and its intent names the playlist by id in EXTRA_TEXT.
        assertEquals("PLYj-loHI3Yhc1OxT_8QY4_3BMDogiSTRr", rock.getStringExtra(Intent.EXTRA_TEXT));
        YoutubeSearchActivity screen = open(rock).get();
        assertEquals("Rock", screen.getTitle().toString());
        awaitRows(screen, 5);
        YoutubeListAdapter.YoutubeViewHolder first = row(screen, 0);
        // Playlist rows number themselves from 1, so the fifth row shows 5.
        assertEquals("1", first.position.getText().toString());
        assertEquals("04:02", first.duration.getText().toString());
        assertEquals("Iron Canyon - Rock the Night (Official Video)", first.title.getText().toString());
        assertEquals("Iron Canyon", first.channleTitle.getText().toString());
        assertEquals("27,450,011 views", first.views.getText().toString());
        assertEquals("5", row(screen, 4).position.getText().toString());

        // A second screen for the same playlist must show all five rows without a new server
        // request.
        int requests = server.requestCount();
        assertEquals(5, count(open(rock).get()));
        assertEquals(requests, server.requestCount());

        // Blues was never opened: offline shows the panel, Retry loads once back online.
        Intent blues = tap(R.id.recyclerViewGenres, 1);
        // Going offline returns the previous network info so it can be restored after the panel is
        // checked.
        NetworkInfo online = setOnline(null);
        screen = open(blues).get();
        View panel = screen.findViewById(R.id.noInternet);
        assertEquals(View.VISIBLE, panel.getVisibility());
        setOnline(online);
        // Retry is clicked only after the network is restored; the rows must then load and the
        // panel hide.
        screen.findViewById(R.id.retry_button).performClick();
        awaitRows(screen, 5);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void searchViewAndSearchIntentsSearchCachedPerQuery() {
        // A plain intent with no search action, so results come only from queries submitted below.
        ActivityController<YoutubeSearchActivity> c = open(new Intent(main, YoutubeSearchActivity.class));
        SearchView searchView = searchView(c.get());
        int requests = server.requestCount();
        searchView.setQuery("rock", true);
        awaitRows(c.get(), 5);
        // The first "rock" search has to reach the server.
        assertTrue(server.requestCount() > requests);
        YoutubeListAdapter.YoutubeViewHolder first = row(c.get(), 0);
        assertEquals("Crimson Static - Stone Heart Rock", first.title.getText().toString());
        // Search rows hide the position number that playlist rows show.
        assertEquals(View.GONE, first.position.getVisibility());

        // Submitting the same query again keeps five rows and sends nothing to the server.
        requests = server.requestCount();
        searchView.setQuery("rock", true);
        assertEquals(5, count(c.get()));
        assertEquals(requests, server.requestCount());

        // A picked suggestion arrives as ACTION_SEARCH; the loader restarts with the new query.
        c.newIntent(search("highway"));
        awaitRows(c.get(), 2);
        assertEquals("The Loud Pilots - Highway Thunder", row(c.get(), 0).title.getText().toString());

        requests = server.requestCount();
        // An empty query ends with zero rows and no request.
        c.newIntent(search(""));
        awaitRows(c.get(), 0);
        assertEquals(requests, server.requestCount());

        // The network stays off for the rest of this test: a search on the running screen only
        // raises a toast, while a newly opened screen shows the panel.
        setOnline(null);
        c.newIntent(search("jazz"));
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        YoutubeSearchActivity offline = open(new Intent(main, YoutubeSearchActivity.class)).get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noInternet).getVisibility());
    }

    @Test
    public void suggestionProviderAnswersTheSearchBoxWithSubmittedQuery() throws Exception {
        YoutubeSearchActivity screen = open(new Intent(main, YoutubeSearchActivity.class)).get();
        SearchView searchView = searchView(screen);
        // Submitting "rock" first is what lets the provider later answer the prefix "ro" with it.
        searchView.setQuery("rock", true);
        // Robolectric's SearchManager has no searchable info: read the activity's config as Android
        // does, and ask the SearchView's suggestions adapter (it refuses while the window is hidden).
        ActivityInfo info = main.getPackageManager().getActivityInfo(screen.getComponentName(), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method, reached by reflection and invoked with a
        // null receiver.
        Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
        read.setAccessible(true);
        SearchableInfo searchable = (SearchableInfo) read.invoke(null, screen, info, 0);
        searchView.setSearchableInfo(searchable);
        Object adapter = searchView.getSuggestionsAdapter();
        // getSearchManagerSuggestions is a private method of the suggestions adapter, called with
        // the prefix and a limit of 50.
        Method query = adapter.getClass().getDeclaredMethod("getSearchManagerSuggestions", SearchableInfo.class, String.class, int.class);
        query.setAccessible(true);
        // Polls until the first suggestion's text is "rock", since the submitted query may not be
        // readable at once; try-with-resources closes the cursor on every attempt.
        AppHost.idleUntil(() -> {
            try (Cursor cursor = (Cursor) query.invoke(adapter, searchable, "ro", 50)) {
                return cursor.moveToFirst()
                        && "rock".equals(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            } catch (ReflectiveOperationException e) {
                // Reflection failures become assertion errors, because the lambda cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void recreatedSearchScreenKeepsResultsWithoutRequest() {
        ActivityController<YoutubeSearchActivity> c = open(new Intent(main, YoutubeSearchActivity.class));
        searchView(c.get()).setQuery("rock", true);
        awaitRows(c.get(), 5);
        int requests = server.requestCount();
        // recreate() destroys and rebuilds the activity; idling the main looper lets the new
        // instance finish delivering its rows.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, count(c.get()));
        assertEquals("Crimson Static - Stone Heart Rock", row(c.get(), 0).title.getText().toString());
        // An unchanged count shows the rebuilt screen got its five rows back without the server.
        assertEquals(requests, server.requestCount());
    }

    /**
     * Binds the row so its view exists, clicks it and returns the intent MainActivity started, or
     * null if it started none.
     */
    private Intent tap(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        AppHost.bind(list, position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
     * when returned.
     */
    private static ActivityController<YoutubeSearchActivity> open(Intent intent) {
        return Robolectric.buildActivity(YoutubeSearchActivity.class, intent).setup();
    }

    /**
     * Builds the intent a submitted or picked search delivers; passed to newIntent, it reaches the
     * running screen.
     */
    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /**
     * Installs info as the active network, with null meaning offline, and returns the previous one
     * for restoring.
     */
    private NetworkInfo setOnline(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    /**
     * Counts adapter items rather than laid-out views, so it needs no layout pass.
     */
    private static int count(YoutubeSearchActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Asserts that the row count AppHost.awaitRows returns equals n.
     */
    private static void awaitRows(YoutubeSearchActivity a, int n) {
        assertEquals(n, AppHost.awaitRows(a));
    }

    /**
     * Binds through AppHost and casts to the YouTube row holder so its text views can be read.
     */
    private static YoutubeListAdapter.YoutubeViewHolder row(YoutubeSearchActivity a, int position) {
        return (YoutubeListAdapter.YoutubeViewHolder) AppHost.bind(a.findViewById(R.id.recyclerView), position);
    }


    /**
     * Looks through the decor view tree with AppHost.find, since the SearchView is not fetched by
     * id.
     */
    private static SearchView searchView(YoutubeSearchActivity a) {
        return (SearchView) AppHost.find(a.getWindow().getDecorView(), v -> v instanceof SearchView);
    }
}
