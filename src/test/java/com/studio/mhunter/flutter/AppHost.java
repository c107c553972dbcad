package com.studio.mhunter.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.PicassoProvider;
import com.studio.mhunter.flutter.network.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import youtubeapi.YoutubeApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device would play it: the YouTube API stand-in on this machine, the
 * content providers that the manifest declares, and the launcher intent.
 */
public final class AppHost {

    private static YoutubeApiServer server;

    private AppHost() {
    }

    /**
     * Starts the stand-in once and points the app's API address at it.
     */
    public static synchronized YoutubeApiServer startApi() throws IOException {
        if (server == null) {
            server = YoutubeApiServer.start(0, Paths.get("stubs/youtube-api/catalogue.tsv"));
            System.setProperty(NetworkUtils.API_URL_PROPERTY, server.baseUrl());
        }
        return server;
    }

    public static void createProviders() {
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.studio.mhunter.flutter.com.squareup.picasso");
        Robolectric.buildContentProvider(SearchSuggestionProvider.class).create(SearchSuggestionProvider.AUTHORITY);
    }

    public static ActivityController<MainActivity> launchMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Waits until the home screen's loader has filled its rows.
     */
    public static MainActivity loaded(MainActivity main) {
        RecyclerView genres = main.findViewById(R.id.recyclerViewGenres);
        idleUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && genres.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * A row of the list as the list itself makes it: created for its view type, then bound.
     */
    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * The rows that a playlist or search screen lists once its loader is done.
     */
    public static int awaitRows(Activity screen) {
        idleUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * The first view in the tree under root that the test accepts, or null.
     */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds; the loaders work on background threads.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
