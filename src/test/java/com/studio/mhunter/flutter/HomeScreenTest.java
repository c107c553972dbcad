/*
 * Robolectric tests for the home screen against the stub API server. They cover the first start
 * fetching the chart and genre rows and storing them, a later start reading those rows without API
 * requests, and the retry panel after a failed or offline load. They also cover the drawer and
 * toolbar items that start other screens. setUp keeps the server handle so tests can count its
 * requests and point NetworkUtils back at it. assertRows fixes the expected content: five chart
 * pages labelled 1/5 to 5/5 with the user's country first, and nine genres in a set order.
 */
package com.studio.mhunter.flutter;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.studio.mhunter.flutter.dataBase.YoutubeDataUtils;
import com.studio.mhunter.flutter.network.NetworkUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import youtubeapi.YoutubeApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The shared stub server; its request count shows whether a screen used the API.
     */
    private YoutubeApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startApi();
        AppHost.createProviders();
    }

    // H1
    @Test
    public void firstStartFetchesAndStoresRowsNextStartReadsThemWithoutApi() {
        // The first start also checks the layout pieces: toolbar, drawer and a banner that holds
        // exactly one AdView.
        MainActivity first = AppHost.loaded(AppHost.launchMain().get());
        assertSame(first.findViewById(R.id.toolbar), toolbar(first));
        assertTrue(first.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        ViewGroup banner = first.findViewById(R.id.adView);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertRows(first);
        // The load run again on its bundle, as when the screen comes back before it ended, puts the
        // user's country first once: 5 charts and 9 genres.
        assertEquals(14, ((AsyncTaskLoader<ArrayList<YoutubeVideo>>) first.getLoaderManager().<ArrayList<YoutubeVideo>>getLoader(101))
                .loadInBackground().size());

        // Requests are counted before the second launch, so an unchanged count afterwards shows
        // that the rows came from storage.
        int requests = server.requestCount();
        MainActivity second = AppHost.launchMain().get();
        // Idling the main looper runs the second screen's posted work before the progress bar and
        // rows are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, second.findViewById(R.id.progressBar).getVisibility());
        assertRows(second);
        assertEquals(requests, server.requestCount());
    }

    // H1, H2: a load that fails shows the retry panel; Retry loads, and skips a playlist that the API
    // does not find.
    @Test
    public void failedLoadShowsRetryPanelAndRetrySkipsAPlaylistTheApiDoesNotFind() throws Exception {
        // The catalogue is copied without the Jazz chart line, so the API will not find that
        // playlist.
        File catalogue = tmp.newFile("catalogue.tsv");
        List<String> lines = Files.readAllLines(Paths.get("stubs/youtube-api/catalogue.tsv"));
        lines.removeIf(line -> line.contains("\tTop Tracks - Jazz\t"));
        Files.write(catalogue.toPath(), lines);
        // Port 0 lets each server take a free port.
        YoutubeApiServer noJazz = YoutubeApiServer.start(0, catalogue.toPath());
        // This server is started only to get a URL and is then stopped, so the first load aims at
        // a port that no longer answers and fails.
        YoutubeApiServer down = YoutubeApiServer.start(0, catalogue.toPath());
        down.stop();
        // NetworkUtils reads the API base URL from this system property, so each change here
        // redirects the app's next request.
        System.setProperty(NetworkUtils.API_URL_PROPERTY, down.baseUrl());
        MainActivity main = AppHost.launchMain().get();
        try {
            AppHost.idleUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.noInternet).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.recyclerViewGenres).getVisibility());
            System.setProperty(NetworkUtils.API_URL_PROPERTY, noJazz.baseUrl());
            main.findViewById(R.id.retry_button).performClick();
            AppHost.loaded(main);
        } finally {
            System.setProperty(NetworkUtils.API_URL_PROPERTY, server.baseUrl());
            noJazz.stop();
        }
        List<String> stored = new ArrayList<>();
        // Reads what the retry stored under "main"/"flutterData"; only charts carry pages, so
        // genres add no suffix.
        for (YoutubeVideo v : YoutubeDataUtils.getYoutubeData("main", "flutterData", RuntimeEnvironment.getApplication())) {
            stored.add(v.getTitle() + (v.getPages() == null ? "" : " " + v.getPages()));
        }
        // Thirteen entries: five chart pages, then the eight genres left once Jazz was skipped.
        assertEquals("[Top Tracks 1/5, Top Tracks 2/5, Top Tracks 3/5, Top Tracks 4/5, Top Tracks 5/5,"
                + " Kpop, Blues, Rock, Metal, Reggae, Hip Hop, Pop Rock, Electro]", stored.toString());
        assertEquals(View.GONE, main.findViewById(R.id.noInternet).getVisibility());
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.recyclerViewGenres)).getAdapter().getItemCount());
    }

    // H2
    @Test
    public void offlineStartShowsRetryPanelAndRetryLoadsOnceOnline() {
        // With no active network the app is expected to skip the load altogether.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = AppHost.launchMain().get();
        // Requests are counted after the launch, so an unchanged count after idling shows that the
        // offline start sent none.
        int requests = server.requestCount();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noInternet).getVisibility());
        for (int id : new int[]{R.id.recyclerViewTopChart, R.id.recyclerViewGenres, R.id.progressBar}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(requests, server.requestCount());

        // The saved network info is put back before Retry, so this time the load runs.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.retry_button).performClick();
        AppHost.loaded(main);
        assertEquals(View.GONE, main.findViewById(R.id.noInternet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerViewTopChart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerViewGenres).getVisibility());
        assertRows(main);
    }

    // H3
    @Test
    public void toolbarHomeOpensDrawerWhoseItemsAndMenuSearchStartTheirScreens() {
        MainActivity main = AppHost.loaded(AppHost.launchMain().get());
        ShadowActivity shadow = shadowOf(main);
        Toolbar toolbar = toolbar(main);
        // The toolbar's navigation button is an ImageButton child; every such child is clicked so
        // that the drawer opens.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Robolectric draws no frames: drawing the window runs the drawer's slide.
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 20 frames of 50 ms each, so the drawer gets about one second of simulated time
        // to finish opening.
        for (int frame = 0; frame < 20 && !drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.search, 0);
        // A null EXTRA_TEXT marks the plain search screen, while "Favorite" marks the favourites
        // list.
        assertStarted(shadow.getNextStartedActivity(), YoutubeSearchActivity.class, null);
        drawer.performIdentifierAction(R.id.settings, 0);
        assertStarted(shadow.getNextStartedActivity(), SettingsActivity.class, null);
        drawer.performIdentifierAction(R.id.favorite, 0);
        assertStarted(shadow.getNextStartedActivity(), YoutubeSearchActivity.class, "Favorite");
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        assertStarted(shadow.getNextStartedActivity(), YoutubeSearchActivity.class, null);
    }

    private static Toolbar toolbar(MainActivity main) {
        return main.findViewById(R.id.toolbar);
    }


    private static void assertStarted(Intent intent, Class<?> screen, String text) {
        // Compares the started class by name and the EXTRA_TEXT value, with null meaning no extra.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The chart row: the user's country first, labelled 1/5..5/5; the grid: the nine genres. */
    private static void assertRows(MainActivity main) {
        RecyclerView charts = main.findViewById(R.id.recyclerViewTopChart);
        RecyclerView genres = main.findViewById(R.id.recyclerViewGenres);
        assertEquals(5, charts.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + "/5", text(charts, i, R.id.pages));
        }
        // On the first chart card the title and description together must read "Top Tracks -
        // United States".
        assertEquals("Top Tracks - United States", text(charts, 0, R.id.title) + " - " + text(charts, 0, R.id.description));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < genres.getAdapter().getItemCount(); i++) {
            names.append(text(genres, i, R.id.title)).append(',');
        }
        // Every genre name is followed by a comma, including the last one.
        assertEquals("Kpop,Blues,Rock,Metal,Jazz,Reggae,Hip Hop,Pop Rock,Electro,", names.toString());
    }

    private static String text(RecyclerView list, int position, int id) {
        // Binds the row first so that the text comes from the adapter's binding.
        return ((TextView) AppHost.bind(list, position).itemView.findViewById(id)).getText().toString();
    }
}
