package com.studio.mhunter.flutter;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.studio.mhunter.flutter.admob.AdmobUtils;
import com.studio.mhunter.flutter.dataBase.YoutubeDataUtils;
import com.studio.mhunter.flutter.helper.OnStartDragListener;
import com.studio.mhunter.flutter.helper.YoutubeItemTouchHelper;
import com.studio.mhunter.flutter.network.NetworkUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One screen with three modes chosen by the launching intent. EXTRA_TEXT equal to
 * CONTENT_TYPE_FAVORITE shows liked videos, any other EXTRA_TEXT is a playlist id, and no
 * EXTRA_TEXT means search. All three modes fill the same youtubeVideoArrayList and share one
 * loader id.
 */
public class YoutubeSearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<YoutubeVideo>>, OnStartDragListener {

    /**
     * Compared with EXTRA_TEXT, so a playlist id equal to this string would open favorites.
     */
    public static final String CONTENT_TYPE_FAVORITE = "Favorite";

    // tag for the class
    private static final String TAG = YoutubeListAdapter.class.getSimpleName();

    // this string key with store the search query in a Bundle when sending it to the Loader
    private static final String LOADER_MANAGER_SEARCH_KEY = "SearchYoutubeVideo";

    // this string key with store the playlist id in a Bundle when sending it to the Loader
    private static final String LOADER_MANAGER_PLAYLIST_KEY = "LoadYoutubePlaylist";

    //this string key for onSaveInstanceState
    private static final String SAVE_STATE = "SaveState";

    //this value will be used to identify the loader
    private static final int YOUTUBE_ASYNC_LOADER = 101;

    /**
     * Used as the database key for search results when no playlistId is set.
     */
    private String searchQuery = "search";

    // intent that started this activity.
    Intent intentThatStartedThisActivity;

    // this playlist id will get attached to the video object when saves in the database
    private String playlistId;

    // all of the UI that will be used in this activity
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout noInternet;
    private LinearLayout noFavorit;
    private Button retryButton;
    private FloatingActionButton fab;

    // list view
    private YoutubeListAdapter mYoutubeListAdapter;

    // this is the main list that has all data fetched from the internet
    private ArrayList<Object> youtubeVideoArrayList = new ArrayList<>();

    // objects needed for loader
    private Loader<ArrayList<YoutubeVideo>> arrayListLoader;
    private LoaderManager loaderManager;
    private Bundle queryBundle;

    // helper to start drag of item between list.
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_result);


        //initialize all of the UI
        this.recyclerView = findViewById(R.id.recyclerView);
        this.progressBar = findViewById(R.id.progressBar);
        this.noInternet = findViewById(R.id.noInternet);
        this.noFavorit = findViewById(R.id.noFavorite);
        this.retryButton = findViewById(R.id.retry_button);
        this.fab = findViewById(R.id.fabPlay);

        // hide fab
        fab.hide();

        //get the intent that started this activity.
        intentThatStartedThisActivity = getIntent();

        // if the intent has an extra text then we show the favorites or a playlist with the given id
        // if not then we are searching for videos
        if (intentThatStartedThisActivity.hasExtra(Intent.EXTRA_TEXT)) {

            //get the playlist or CONTENT_TYPE_FAVORITE string that was asked by user
            playlistId = intentThatStartedThisActivity.getStringExtra(Intent.EXTRA_TEXT);

            // check if playlistId is Favorite, the set the title to favorite and load all of like data
            if (playlistId.equals(CONTENT_TYPE_FAVORITE)) {
                // setting the title
                setTitle(getResources().getString(R.string.favorite));

                // setting the home button.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // setting recycler view manager.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);

                //setting the adapter.
                mYoutubeListAdapter = new YoutubeListAdapter(youtubeVideoArrayList, YoutubeListAdapter.TYPE_FAVORITE, this, fab, getApplicationContext());

                //create a item touch helper.
                YoutubeItemTouchHelper callback = new YoutubeItemTouchHelper(mYoutubeListAdapter, recyclerView);
                // mItemTouchHelper is created only here, so onStartDrag works only in favorites
                // mode.
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView);

                //setting the adapter.
                recyclerView.setAdapter(mYoutubeListAdapter);

                // load youtube data base.
                int flutterLikeSize = loadYoutubeDataBase(null);

                // just in case that our user just went somewhere else and didn't like anything.
                if(flutterLikeSize == 0) {
                    // The empty-favorites message is decided once, at creation.
                    noFavorit.setVisibility(View.VISIBLE);
                }
            }
            // if not then we have an id for a  youtube playlist
            else {

                // setting the title
                setTitle(intentThatStartedThisActivity.getStringExtra(Intent.EXTRA_TITLE));

                // setting the home button.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // setting recycler view manager.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);

                //setting the adapter.
                mYoutubeListAdapter = new YoutubeListAdapter(youtubeVideoArrayList, YoutubeListAdapter.TYPE_VIDEOS, null, fab, getApplicationContext());
                recyclerView.setAdapter(mYoutubeListAdapter);

                // this bundle will be sent to the loader after we initialize it.
                queryBundle = new Bundle();
                // Stored under the playlist key so loadInBackground takes the playlist branch.
                queryBundle.putString(LOADER_MANAGER_PLAYLIST_KEY, playlistId);

                //initialize the loader
                loaderManager = getLoaderManager();
                // Captured once here. loadData uses it to choose between initLoader and
                // restartLoader.
                arrayListLoader = loaderManager.getLoader(YOUTUBE_ASYNC_LOADER);

                // delete old saved data then load new one
                deleteOldYoutubeData();

                //setting retry button in case our network connection fail.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });

                // first check if we have any saved data in our database if yes then don't make a network call
                // if not then make a network call
                int flutterDataSize = loadYoutubeDataBase(playlistId);
                // Only an empty database result triggers the network load.
                if (flutterDataSize == 0) {


                    // loadData checks for a network connection before making the call.
                    loadData();
                }
            }
        }

        // if not then we are dealing with searching for a video
        else {

            // setting the title
            setTitle(getResources().getString(R.string.search));

            // setting the home button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // setting recycler view manager.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            // setting retry button in case we don't have any internet connection.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        noInternet.setVisibility(View.VISIBLE);
                    } else {
                        noInternet.setVisibility(View.GONE);
                    }
                }
            });

            //first check if we have an internet connection
            if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                noInternet.setVisibility(View.VISIBLE);
            }

            // else if we have saved state load them else we don't do nothing
            else {
                // Restoring saved results happens only when a network connection is available.
                // Without one, the no-internet view is shown and the list stays empty.
                if (savedInstanceState != null) {
                    // this function will not be called when user just destroys the app
                    // {configuration changes or when our app gets in memory} only
                    Log.i(TAG, "loading data from Saved State");
                    ArrayList<YoutubeVideo> youtubeVideoArrayListSaved = savedInstanceState.getParcelableArrayList(SAVE_STATE);
                    //loop through our array list and add it to our real array.
                    for (YoutubeVideo youtubeVideo : youtubeVideoArrayListSaved) {
                        youtubeVideoArrayList.add(youtubeVideo);
                    }

                    // The fab is shown only when the restored list has items.
                    if (youtubeVideoArrayList.size() > 0) {
                        // if old data exists show the fab.
                        fab.show();
                    }
                }
            }
            // setting the adapter.
            mYoutubeListAdapter = new YoutubeListAdapter(youtubeVideoArrayList, YoutubeListAdapter.TYPE_VIDEOS, null, fab, getApplicationContext());
            recyclerView.setAdapter(mYoutubeListAdapter);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Called on every resume, not only the first.
        AdmobUtils.ShowInterstitialAd();
    }

    // create the search bar in the menu; a submitted query starts a search.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // if the intent has an extra text then we are showing favorites or a playlist, so no search menu.
        if(intentThatStartedThisActivity.hasExtra(Intent.EXTRA_TEXT)) {
            // Returning false shows no menu, so favorites and playlists get no search bar.
            return false;
        }
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // create a search view
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // be sure to called expandActionView so the view get expanded automatically
        searchItem.expandActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_music));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // save the query to the search suggestion database.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(YoutubeSearchActivity.this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
                suggestions.saveRecentQuery(query, null);

                //start searching for youtube video.
                fab.hide();
                // The fab stays hidden until a database hit or onLoadFinished shows it again.
                SearchYoutubeVideo(query);

                // remove the focus from the search view
                searchView.clearFocus();

                // returning true since the query was handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // not much to do at the moment.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Searches delivered as a new intent (for example from a suggestion) do nothing without a
        // network connection, only a toast.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        } else {
            // get the intent and check if it got invoke by a search query or not.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                fab.hide();
                String query = intent.getStringExtra(SearchManager.QUERY);
                SearchYoutubeVideo(query);
            }
        }
    }

    // create a loader and feed the search query
    private void SearchYoutubeVideo(String query) {
        //setting our searchQuery with the returned data.
        searchQuery = query;

        // the string that will populate the bundle and send to async task
        Bundle searchBundle = new Bundle();
        searchBundle.putString(LOADER_MANAGER_SEARCH_KEY, query);

        // initialize the loader and restart it if it already exists.
        LoaderManager loaderManager = getLoaderManager();
        Loader<ArrayList<YoutubeVideo>> searchYoutubeVideoLoader = loaderManager.getLoader(YOUTUBE_ASYNC_LOADER);

        // clear list and notifyDataChanges.
        youtubeVideoArrayList.clear();
        mYoutubeListAdapter.notifyDataSetChanged();

        // check if we already have data saved in our database that has that query if not then get the data
        // from server.
        int flutterSearchSize = loadYoutubeDataBase(query);

        if (flutterSearchSize == 0) {
            // we don't have any data in our database with that query so make a network call.
            Log.i(TAG, "loading data from internet");
            // restartLoader is needed once the loader exists, because initLoader on an existing id
            // keeps the old loader and its old bundle, so the new query would be ignored.
            if (searchYoutubeVideoLoader == null) {
                loaderManager.initLoader(YOUTUBE_ASYNC_LOADER, searchBundle, this);
            } else {
                loaderManager.restartLoader(YOUTUBE_ASYNC_LOADER, searchBundle, this);
            }
        }
    }

    @Override
    public Loader<ArrayList<YoutubeVideo>> onCreateLoader(int i, final Bundle args) {
        return new AsyncTaskLoader<ArrayList<YoutubeVideo>>(YoutubeSearchActivity.this) {
            private ArrayList<YoutubeVideo> youtubeResults;
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // With no bundle there is nothing to fetch, so the loader stays idle.
                if (args == null) {
                    return;
                }
                // A loader that already has results (for example after a configuration change)
                // hands back the cached list instead of fetching again.
                if (youtubeResults != null) {
                    deliverResult(youtubeResults);
                    return;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // AsyncTaskLoader does not start work by itself, so forceLoad is what triggers
                    // loadInBackground.
                    forceLoad();
                }
            }

            @Override
            public ArrayList<YoutubeVideo> loadInBackground() {

                // checking from where we got called if from a search query or loading a playlist
                if(args.containsKey(LOADER_MANAGER_SEARCH_KEY)) {

                    // contains the string that will get search.
                    String searchQuery = args.getString(LOADER_MANAGER_SEARCH_KEY);

                    // An empty query, or an IOException below, yields null, and onLoadFinished
                    // treats null as "no results".
                    if(searchQuery == null|| TextUtils.isEmpty(searchQuery)) {
                        return null;
                    }

                    // get the results from youtube.
                    Context context = getApplicationContext();
                    try {
                        return NetworkUtils.fetchYoutubeData(searchQuery, context);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                else {
                    // contains the playlist id that will get loaded.
                    String playlistId = args.getString(LOADER_MANAGER_PLAYLIST_KEY);

                    if(playlistId == null|| TextUtils.isEmpty(playlistId)) {
                        return null;
                    }

                    // get the results from youtube.
                    Context context = getApplicationContext();
                    try {
                        return NetworkUtils.fetchPlaylistById(playlistId, context);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }

            @Override
            public void deliverResult(ArrayList<YoutubeVideo> data) {
                // Keeps the last result so onStartLoading can redeliver it without a new fetch.
                youtubeResults = data;
                super.deliverResult(data);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<YoutubeVideo>> loader, ArrayList<YoutubeVideo> data) {

        // make progress bar invisible since we are out of loading.
        progressBar.setVisibility(View.GONE);
        // show the fab button.
        fab.show();

        // clear old results so it won't get duplicated then populate the adapter with new results.
        youtubeVideoArrayList.clear();
        // After a null result the list has already been cleared, and the fab is still shown.
        if (data == null) {
            return;
        }

        // add the new one and save them in database for later use.
        Context context = getApplicationContext();
        for (YoutubeVideo video : data) {
            // Results are stored under the same table and key that loadYoutubeDataBase reads for
            // this mode. That lets the next open of this playlist, or a repeat of this query, be
            // served from the database without a network call.
            if (playlistId != null) {
                YoutubeDataUtils.addYoutubeData(video, playlistId, "flutterData", context);
            }
            else {
                YoutubeDataUtils.addYoutubeData(video, searchQuery, "flutterTempData", context);
            }
            youtubeVideoArrayList.add(video);
        }

        // notify the adapter about data change
        mYoutubeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<YoutubeVideo>> loader) {
        // not much to do for now.
    }

    // what happen when user clicks a home button
    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // old data from flutterData database will get deleted and replaced by the the new one
    private void deleteOldYoutubeData() {
        Context context = getApplication().getApplicationContext();

        // delete old data that is in youtube database
        int rowDeleted = YoutubeDataUtils.deleteOldYoutubeData(playlistId, context);

        // if rowDeleted has a number then deleted was successful
        if (rowDeleted > 0) {
            Log.i(TAG, "deleting old data");
        }
    }

    /*
     * this function will check our database if that includes the query. if it does then
     * do not make a network call just go to our database.
     */
    private int loadYoutubeDataBase(String query) {
        // This appends to youtubeVideoArrayList without clearing it, so callers must clear the
        // list first. The table depends on the mode: favorites read flutterLike, playlists read
        // flutterData, and search reads flutterTempData. A query of null is what favorites mode
        // passes.
        Context context = getApplication().getApplicationContext();
        // flutterDataSize will refer to the how many item was returned after quering the database
        int flutterDataSize;
        ArrayList<YoutubeVideo> youtubeDataFromTable;
        if (playlistId != null) {
            if (playlistId.equals(CONTENT_TYPE_FAVORITE)) {
                youtubeDataFromTable = YoutubeDataUtils.getYoutubeData(query, "flutterLike", context);
            } else {
                // save the result from youtube database in here.
                youtubeDataFromTable = YoutubeDataUtils.getYoutubeData(query, "flutterData", context);
            }
        } else {
            youtubeDataFromTable = YoutubeDataUtils.getYoutubeData(query, "flutterTempData", context);
        }

        // loop through the list and add them to the main list.
        for (YoutubeVideo youtubeVideo : youtubeDataFromTable) {

            // if one of the results are null then return the data size and exit the loop
            if (youtubeVideo == null) {
                // A null entry stops the copy, but the full table size is still returned. For
                // example, with 5 rows and a null at index 2, two videos are added and 5 is
                // returned, so the caller still treats the database as a hit.
                return youtubeDataFromTable.size();
            }
            youtubeVideoArrayList.add(youtubeVideo);
        }

        flutterDataSize = youtubeDataFromTable.size();

        // if flutterDataSize is != 0 then data was fetched from database to UI
        // else nothing was fetched
        if (flutterDataSize != 0) {
            Log.i(TAG, "loading data from database");
            // make the floating button for playPlaylist visible.
            fab.show();
            // make our progress bar invisible
            progressBar.setVisibility(View.GONE);
            // notify the list adapter about the data change
            mYoutubeListAdapter.notifyDataSetChanged();
        }
        return flutterDataSize;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper exists only in favorites mode, the only mode whose adapter receives
        // this listener.
        mItemTouchHelper.startDrag(viewHolder);
    }

    // save all data in here for later use.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<YoutubeVideo> arrayList = new ArrayList<>();

        // The list is typed as Object, so only YoutubeVideo items are saved and anything else is
        // dropped.
        for(Object object:youtubeVideoArrayList) {
            // if the object is instance of YoutubeVideo the add to arraylist.
            if(object instanceof YoutubeVideo) {
                arrayList.add((YoutubeVideo) object);
            }
        }
        // put the array list in the bundle
        outState.putParcelableArrayList(SAVE_STATE, arrayList);
    }

    // load data from the internet
    private void loadData() {
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noInternet.setVisibility(View.VISIBLE);
        }
        else {
            noInternet.setVisibility(View.GONE);
            Log.i(TAG, "loading data from internet");
            // Relies on loaderManager and queryBundle, which are only set in playlist mode.
            if (arrayListLoader == null) {
                loaderManager.initLoader(YOUTUBE_ASYNC_LOADER, queryBundle, this);
            } else {
                loaderManager.restartLoader(YOUTUBE_ASYNC_LOADER, queryBundle, this);
            }
        }
    }
}
