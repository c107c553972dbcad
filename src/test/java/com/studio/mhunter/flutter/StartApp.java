/*
 * Runs as a single Robolectric test. Once the API server and providers are set up, the loaded
 * MainActivity's two home lists are printed row by row. The whole decor view is then drawn into an
 * ARGB_8888 bitmap and saved as a PNG. Native graphics mode and the w411dp-h731dp-xhdpi qualifier
 * fix the window size, and so the picture's size.
 */
package com.studio.mhunter.flutter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import youtubeapi.YoutubeApiServer;

/**
 * The start command (see README): starts the YouTube API stand-in, runs MainActivity from its
 * launcher intent, lets its loader finish, prints the home screen's rows and writes its picture to
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        YoutubeApiServer server = AppHost.startApi();
        System.out.println("YouTube API stand-in at " + server.baseUrl());
        AppHost.createProviders();
        MainActivity activity = AppHost.loaded(AppHost.launchMain().get());
        RecyclerView charts = activity.findViewById(R.id.recyclerViewTopChart);
        RecyclerView genres = activity.findViewById(R.id.recyclerViewGenres);

        System.out.println("Top charts:");
        printRows(charts);
        System.out.println("Genres:");
        printRows(genres);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printRows(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound first, so its text views hold data even if it is off screen.
            RecyclerView.ViewHolder holder = AppHost.bind(list, i);
            StringBuilder row = new StringBuilder("  ");
            // Both lists are read with the same three ids; ids missing from a row's layout give
            // null and are skipped.
            for (int id : new int[]{R.id.title, R.id.description, R.id.pages}) {
                TextView text = holder.itemView.findViewById(id);
                if (text != null) {
                    row.append(text.getText()).append("  ");
                }
            }
            // Strips trailing whitespace, including the two spaces after the last field, before
            // printing.
            System.out.println(row.toString().replaceAll("\\s+$", ""));
        }
    }
}
