/*
 * Shows a horizontal list of chart playlists and a three-column grid of genre playlists. The lists
 * are filled from stored rows, or from a background loader when the store is empty or the retry
 * button is pressed. onCreate sets up views, ads and menus, purges old stored rows and then calls
 * loadYoutubeDataBase. loadData starts or restarts the loader with the query bundle, and
 * onLoadFinished stores each fetched playlist and sorts it into one of the two lists by whether it
 * has pages. The two list fields are handed to the adapters once and only ever cleared and
 * refilled in place, followed by an adapter notify.
 */
package com.studio.mhunter.flutter;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.studio.mhunter.flutter.admob.AdmobUtils;
import com.studio.mhunter.flutter.dataBase.YoutubeDataUtils;
import com.studio.mhunter.flutter.network.NetworkUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<YoutubeVideo>>, SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Keys passed to YoutubeDataUtils to choose which stored rows are written, read or purged.
     */
    public static final String DATABASE_PLAYLIST = "main";
    public static final String DATABASE_SEARCH = "search";
    public static final String DATABASE_SEARCH_DELETE = "searchDelete";
    /**
     * Loader id; onCreateLoader returns the network-backed loader only for this id.
     */
    private static final int YOUTUBE_ASYNC_LOADER = 101;
    /**
     * Bundle keys for the four parallel lists built by loaderQueryBundle and read by index in
     * loadInBackground.
     */
    private static final String LOADER_MANAGER_SEARCH_KEY = "SearchYoutubePlaylist";
    private static final String LOADER_MANAGER_TITLE_KEY = "TitleYoutubePlaylist";
    private static final String LOADER_MANAGER_DESCRIPTION_KEY = "DescriptionYoutubePlaylist";
    private static final String LOADER_MANAGER_PLAYLIST_TYPE = "PlaylistType";


    private DrawerLayout mDrawerLayout;
    RecyclerView recyclerView;
    RecyclerView recyclerView2;
    private YoutubeListAdapter mYoutubeListAdapter;
    private YoutubeListAdapter mYoutubeGereListAdapter;
    /**
     * Given to the top-chart adapter in onCreate; the code only clears it and adds to it, never
     * assigns a new list, so the adapter and this field stay the same list.
     */
    private ArrayList<Object> youtubeVideoArrayList = new ArrayList<>();
    /**
     * Same arrangement as youtubeVideoArrayList, but for the genre adapter.
     */
    private ArrayList<Object> youtubeVideoGereArrayList = new ArrayList<>();
    private ProgressBar progressBar;
    private LoaderManager loaderManager;
    private Loader<ArrayList<YoutubeVideo>> arrayListLoader;
    private LinearLayout noInternet;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdmobUtils.InitAddMob(getApplicationContext());
        AdmobUtils.InitBannerAd(getApplicationContext(), findViewById(R.id.adView));
        AdmobUtils.LoadInterstitialAd(60, getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        recyclerView = findViewById(R.id.recyclerViewTopChart);
        recyclerView2 = findViewById(R.id.recyclerViewGenres);
        noInternet = findViewById(R.id.noInternet);
        retryButton = findViewById(R.id.retry_button);
        progressBar = findViewById(R.id.progressBar);

        setSupportActionBar(toolbar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Makes onSharedPreferenceChanged run when the music-only filter setting changes.
        prefs.registerOnSharedPreferenceChangeListener(this);

//        Handle bar click
        ActionBar actionbar = getSupportActionBar();
        // The up arrow is replaced by a menu icon; its click arrives in onOptionsItemSelected as
        // android.R.id.home and opens the drawer.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);

//         menu
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The drawer is closed before any screen is started, so it is shut when
                        // the user comes back.
                        mDrawerLayout.closeDrawers();
                        Intent intent;
                        switch (menuItem.getItemId()) {
                            case R.id.search:
                                startActivity(new Intent(getBaseContext(), YoutubeSearchActivity.class));
                                break;
                            case R.id.settings:
                                intent = new Intent(getBaseContext(), SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.favorite:
                                intent = new Intent(getBaseContext(), YoutubeSearchActivity.class);
                                // Favorites reuse the search screen, told apart only by this
                                // EXTRA_TEXT value.
                                intent.putExtra(Intent.EXTRA_TEXT, "Favorite");
                                startActivity(intent);
                                break;
                        }
                        // Returning false means the navigation view does not mark the tapped item
                        // as selected.
                        return false;
                    }
                });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes through loadData again, so the network check is repeated before any
                // load.
                loadData();
            }
        });

//        Recycler view for top charts
        mYoutubeListAdapter = new YoutubeListAdapter(youtubeVideoArrayList, YoutubeListAdapter.TYPE_TOPCHART, null, null, getApplicationContext());
        // Chart playlists scroll sideways in one row; genres below use a three-column grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mYoutubeListAdapter);

        // The view types TYPE_TOPCHART and TYPE_GENRE are also the playlist type tags set in
        // loaderQueryBundle: TYPE_TOPCHART for country top charts, TYPE_GENRE for genres.
        mYoutubeGereListAdapter = new YoutubeListAdapter(youtubeVideoGereArrayList, YoutubeListAdapter.TYPE_GENRE, null, null, getApplicationContext());
        recyclerView2.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        recyclerView2.setAdapter(mYoutubeGereListAdapter);

        loaderManager = getLoaderManager();
        // This is non-null when the loader manager already holds this loader, or once loadData
        // has initialised it, and loadData then restarts it instead of initialising it.
        arrayListLoader = loaderManager.getLoader(YOUTUBE_ASYNC_LOADER);
        // Purging runs before the read, so loadYoutubeDataBase sees only the rows that
        // deleteOldYoutubeData keeps.
        deleteOldYoutubeData();

//        check if data is available ins database
        int youtubeData = loadYoutubeDataBase();
        // The network is only used when no stored rows came back; otherwise the stored playlists
        // are shown and no loader is started here.
        if (youtubeData == 0) {
            loadData();
        }

    }

//    Show interstitial ad
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, after the base class has finished resuming.
        AdmobUtils.ShowInterstitialAd();
    }

//    Inflate menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(getBaseContext(), YoutubeSearchActivity.class));
                return true;
            case android.R.id.home:
//                Open drawer on handle bar click
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ArrayList<YoutubeVideo>> onCreateLoader(int id, final Bundle args) {


        // Any other id gets a loader whose result is always null.
        switch (id) {
            case YOUTUBE_ASYNC_LOADER:
                return new AsyncTaskLoader<ArrayList<YoutubeVideo>>(MainActivity.this) {

                    // Last delivered result; when loading starts again it is delivered at once
                    // instead of fetching again.
                    private ArrayList<YoutubeVideo> youtubeResults;

                    @Override
                    protected void onStartLoading() {
                        super.onStartLoading();
                        // With no bundle the loader neither fetches nor shows progress.
                        if (args == null) {
                            return;
                        }

                        if (youtubeResults != null) {
                            deliverResult(youtubeResults);
                        } else {
                            // onStartLoading runs on the main thread, so the progress bar can be
                            // shown here before forceLoad starts the background work.
                            progressBar.setVisibility(View.VISIBLE);
                            forceLoad();
                        }
                    }

                    @Override
                    public ArrayList<YoutubeVideo> loadInBackground() {
                        // Runs off the main thread. All four bundle keys must be present, because
                        // a missing list comes back null and the ArrayList copy constructor then
                        // throws NullPointerException.
                        String country = NetworkUtils.GetUserCountry();
                         ArrayList<Integer> playlistType = new ArrayList<>(args.getIntegerArrayList(LOADER_MANAGER_PLAYLIST_TYPE));
                        ArrayList<String> youtubePlayListQuery = new ArrayList<>(args.getStringArrayList(LOADER_MANAGER_SEARCH_KEY));
                        ArrayList<String> title = new ArrayList<>(args.getStringArrayList(LOADER_MANAGER_TITLE_KEY));
                        ArrayList<String> description = new ArrayList<>(args.getStringArrayList(LOADER_MANAGER_DESCRIPTION_KEY));

                         // The user's own country is put first in copies of all four lists so their
                         // indices stay aligned and a load run again on the same bundle adds it only
                         // once. With the preset bundle, 4 descriptions become 5 and 13 queries,
                         // titles and types become 14.
                         playlistType.add(0, YoutubeListAdapter.TYPE_TOPCHART);
                         youtubePlayListQuery.add(0, "Top Tracks - " + country);
                         title.add(0, "Top Tracks");
                         description.add(0, country);


                        if (youtubePlayListQuery.size() < 1)
                            return null;

                        Context ctx = getApplicationContext();
                        ArrayList<YoutubeVideo> tempArrayList = new ArrayList<>();

                        // One IOException from any single fetch drops every result and returns
                        // null, so onLoadFinished shows the retry panel.
                        try {
                            for (int i = 0; i < youtubePlayListQuery.size(); i++) {

                                // TYPE_TOPCHART entries must come before any TYPE_GENRE ones, because
                                // only they index description, which holds one entry per country.
                                // The label is position over country count: 1/5 for the user's
                                // country and 5/5 for the last preset country.
                                if (playlistType.get(i) == YoutubeListAdapter.TYPE_TOPCHART) {
                                    tempArrayList.add(NetworkUtils.fetchYoutubePlayList(youtubePlayListQuery.get(i),
                                            ctx, title.get(i), description.get(i), (i + 1) + "/" + description.size()));
                                }else {
                                    // Genres get no description and no position label.
                                    tempArrayList.add(NetworkUtils.fetchYoutubePlayList(youtubePlayListQuery.get(i),
                                            ctx, title.get(i), null, null));
                                }
                            }
                            return tempArrayList;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void deliverResult(ArrayList<YoutubeVideo> data) {
                        // Kept before passing on, so onStartLoading can deliver it again later.
                        youtubeResults = data;
                        super.deliverResult(data);
                    }
                };

            default:
                // Fallback for unknown ids; it yields null, which onLoadFinished treats like a
                // failed load.
                return new AsyncTaskLoader<ArrayList<YoutubeVideo>>(MainActivity.this) {

                    @Override
                    public ArrayList<YoutubeVideo> loadInBackground() {
                        return null;
                    }
                };
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<YoutubeVideo>> loader, ArrayList<YoutubeVideo> data) {
        // The progress bar is hidden on both success and failure.
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.textViewGenres).setVisibility(View.VISIBLE);

        // Both lists are cleared before the null check; a failed load shows the retry panel, as
        // loadData does offline.
        youtubeVideoArrayList.clear();
        youtubeVideoGereArrayList.clear();

        if (data == null) {
            noInternet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
            findViewById(R.id.textViewGenres).setVisibility(View.GONE);
            return;
        }

        // The retry panel was already hidden and the lists shown by loadData before this load
        // began.
        Context ctx = getApplicationContext();
        for (final YoutubeVideo playListVideos : data) {
            // A playlist the API does not find is skipped.
            if (playListVideos == null)
                continue;

            // Saved under DATABASE_PLAYLIST and "flutterData", the same pair loadYoutubeDataBase
            // reads, so the next launch can show these rows without the network.
            YoutubeDataUtils.addYoutubeData(playListVideos, DATABASE_PLAYLIST, "flutterData", ctx);
            // Only getPages() decides the list, the same rule loadYoutubeDataBase uses, not the
            // playlist type that was requested.
            if (playListVideos.getPages() != null){

            youtubeVideoArrayList.add(playListVideos);
            }else {
                youtubeVideoGereArrayList.add(playListVideos);
            }

        }

        // Both adapters are notified once, after every item has been added.
        mYoutubeListAdapter.notifyDataSetChanged();
        mYoutubeGereListAdapter.notifyDataSetChanged();

    }

    /**
     * Nothing is released here; both lists keep showing their current items.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<YoutubeVideo>> loader) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the music-only filter key matters; a change to it purges rows through
        // DATABASE_SEARCH_DELETE.
        if (key.equals(getString(R.string.pref_music_only_filter_key))) {
            int deletedRows = YoutubeDataUtils.deleteOldYoutubeData(DATABASE_SEARCH_DELETE, getApplication().getApplicationContext());
            if (deletedRows > 0)
                Log.i(NetworkUtils.LOG_TAG, "deleting old search data");
        }
    }

    /**
     * Two separate purges, playlists first and then search rows; the counts are only used for
     * logging.
     */
    private void deleteOldYoutubeData() {
        int deletedRows = YoutubeDataUtils.deleteOldYoutubeData(DATABASE_PLAYLIST, getApplication().getApplicationContext());
        if (deletedRows > 0)
            Log.i(NetworkUtils.LOG_TAG, "deleting old data");

        deletedRows = YoutubeDataUtils.deleteOldYoutubeData(DATABASE_SEARCH, getApplication().getApplicationContext());
        if (deletedRows > 0)
            Log.i(NetworkUtils.LOG_TAG, "deleting old search data");

    }

    /**
     * Reads the stored playlists into the two lists with the same pages rule as onLoadFinished and
     * returns how many rows were read.
     */
    private int loadYoutubeDataBase() {
        ArrayList<YoutubeVideo> dBData = YoutubeDataUtils.getYoutubeData(DATABASE_PLAYLIST, "flutterData",
                getApplication().getApplicationContext());
        Log.e("main activity", "" + dBData.size());
        for (YoutubeVideo data : dBData) {
            // A null entry ends the loop at once and returns the full row count, so later rows are
            // not added and the adapters are not notified.
            if (data == null)
                return dBData.size();

// Add data to separate arrays depending on whether the playlist has pages

            if (data.getPages() != null){

            youtubeVideoArrayList.add(data);}
            else {
                youtubeVideoGereArrayList.add(data);
            }
        }


//        remove loading bar if there is data available and populate ArrayList
        if (dBData.size() != 0) {
            findViewById(R.id.textViewGenres).setVisibility(View.VISIBLE);
            Log.i(NetworkUtils.LOG_TAG, "loading data from database");
            progressBar.setVisibility(View.GONE);
            mYoutubeListAdapter.notifyDataSetChanged();
            mYoutubeGereListAdapter.notifyDataSetChanged();
        }

        // onCreate only checks this value for zero.
        return dBData.size();
    }

    /**
     * Builds the parallel lists the loader reads by index. It holds 4 country queries of type
     * TYPE_TOPCHART followed by 9 genre queries of type TYPE_GENRE. That gives 13 queries, titles
     * and types, but only 4 descriptions, because genres have none.
     */
    private Bundle loaderQueryBundle() {
        ArrayList<String> youtubePlayListQuery = new ArrayList<>();
        // Country queries must match the description list in order, so that index i of each list
        // belongs to the same playlist.
        youtubePlayListQuery.add("Top Tracks - South Korea");
        youtubePlayListQuery.add("Top Tracks - United Kingdom ");
        youtubePlayListQuery.add("Top Tracks - Brazil");
        youtubePlayListQuery.add("Top Tracks - Usa");

        ArrayList<String> titleText = new ArrayList<>();
        titleText.add("Top Tracks");
        titleText.add("Top Tracks");
        titleText.add("Top Tracks");
        titleText.add("Top Tracks");

        ArrayList<String> description = new ArrayList<>();
        description.add("South Korea");
        description.add("United Kingdom ");
        description.add("Brazil");
        description.add("Usa");

        ArrayList<Integer> playListType = new ArrayList<>();
        playListType.add(YoutubeListAdapter.TYPE_TOPCHART);
        playListType.add(YoutubeListAdapter.TYPE_TOPCHART);
        playListType.add(YoutubeListAdapter.TYPE_TOPCHART);
        playListType.add(YoutubeListAdapter.TYPE_TOPCHART);

        // The genre types are added after the four chart types, keeping every chart entry ahead of
        // every genre entry.
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);
        playListType.add(YoutubeListAdapter.TYPE_GENRE);

        // Genre queries are added after the country queries, so indexes 4 to 12 line up with the
        // genre titles and types.
        youtubePlayListQuery.add("Top Tracks - Kpop");
        youtubePlayListQuery.add("Top Tracks - Blues");
        youtubePlayListQuery.add("Top Tracks - Rock");
        youtubePlayListQuery.add("Top Tracks - Metal");
        youtubePlayListQuery.add("Top Tracks - Jazz");
        youtubePlayListQuery.add("Top Tracks - Reggae");
        youtubePlayListQuery.add("Top Tracks - Hip Hop");
        youtubePlayListQuery.add("Top Tracks - Pop Rock");
        youtubePlayListQuery.add("Top Tracks - Electro");

        titleText.add("Kpop");
        titleText.add("Blues");
        titleText.add("Rock");
        titleText.add("Metal");
        titleText.add("Jazz");
        titleText.add("Reggae");
        titleText.add("Hip Hop");
        titleText.add("Pop Rock");
        titleText.add("Electro");

        // A new bundle is built on each loadData call; the loader copies its lists before
        // inserting the user's country.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(LOADER_MANAGER_SEARCH_KEY, youtubePlayListQuery);
        bundle.putStringArrayList(LOADER_MANAGER_TITLE_KEY, titleText);
        bundle.putStringArrayList(LOADER_MANAGER_DESCRIPTION_KEY, description);
        bundle.putIntegerArrayList(LOADER_MANAGER_PLAYLIST_TYPE, playListType);
        return bundle;
    }

    private void loadData() {
        // When offline, the retry panel replaces the lists and the progress bar, and no loader is
        // started.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noInternet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.textViewGenres).setVisibility(View.GONE);
        } else {
            noInternet.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            Log.i(NetworkUtils.LOG_TAG, "loading data from internet");
            // The first call uses initLoader. Later calls use restartLoader, because initLoader on
            // an existing loader would hand back its stored result instead of fetching again.
            if (arrayListLoader == null) {
                arrayListLoader = loaderManager.initLoader(YOUTUBE_ASYNC_LOADER, loaderQueryBundle(), this);
            } else {
                loaderManager.restartLoader(YOUTUBE_ASYNC_LOADER, loaderQueryBundle(), this);
            }
        }
    }

}
