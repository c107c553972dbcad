/*
 * Robolectric tests that run YoutubeDataUtils against its real SQLite database. They cover pruning
 * by mode and age, the like toggle, and the order of the liked table under swap, delete and
 * reinsert. Each row is stored through addYoutubeData and then backdated with a direct UPDATE, so
 * every row's age is under the test's control. Every assertion reads a table back through
 * getYoutubeData as an ordered list of ids.
 */
package com.studio.mhunter.flutter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.studio.mhunter.flutter.dataBase.YoutubeDataDbHelper;
import com.studio.mhunter.flutter.dataBase.YoutubeDataUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * These names are used both as addYoutubeData targets and for reading tables back.
     */
    private static final String MAIN = "flutterData", TEMP = "flutterTempData", LIKE = "flutterLike";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deleteOldYoutubeDataPrunesByModeAndAge() {
        // Ages straddle each cutoff: "main" mode removes only a (7 days old) and keeps b (6 days
        // old), so its cutoff lies between 6 and 7 days.
        add("a", "main", MAIN, 7);
        add("b", "main", MAIN, 6);
        add("c", "x", MAIN, 1);
        add("d", "x", MAIN, 0);
        add("e", "search", MAIN, 3);
        add("f", "q", TEMP, 8);
        add("g", "q", TEMP, 1);
        add("h", "q", TEMP, 0);
        add("i", "q", TEMP, 0);

        assertEquals(1, YoutubeDataUtils.deleteOldYoutubeData("main", ctx));
        assertEquals("[b, c, d, e]", ids(MAIN));
        assertEquals("[f, g, h, i]", ids(TEMP));
        // Any other mode: old main-table rows outside the 'main' and 'search' playlists.
        assertEquals(1, YoutubeDataUtils.deleteOldYoutubeData("other", ctx));
        // c (1 day old) went and d (0 days old) stayed, so for other playlists the cutoff lies
        // between 0 and 1 day.
        assertEquals("[b, d, e]", ids(MAIN));
        // "search" prunes only the temporary table, removing f (8 days old) and g (1 day old) and
        // keeping the two rows of age 0.
        assertEquals(2, YoutubeDataUtils.deleteOldYoutubeData("search", ctx));
        assertEquals("[h, i]", ids(TEMP));
        // "searchDelete" empties the temporary table whatever the rows' age and leaves the main
        // table as it was.
        assertEquals(2, YoutubeDataUtils.deleteOldYoutubeData("searchDelete", ctx));
        assertEquals("[]", ids(TEMP));
        assertEquals("[b, d, e]", ids(MAIN));
    }

    @Test
    public void likeTogglesAndLikedAgrees() {
        YoutubeVideo a = video("a");
        // like returns the new state: true when it adds the video, false on the next call, when it
        // removes it.
        assertTrue(YoutubeDataUtils.like(a, ctx));
        assertTrue(YoutubeDataUtils.liked("a", ctx));
        assertFalse(YoutubeDataUtils.liked("b", ctx));
        // Each look-up closes the database it opened.
        int open = openDatabases();
        YoutubeDataUtils.liked("a", ctx);
        assertEquals(open, openDatabases());
        assertEquals("[a]", ids(LIKE));
        assertFalse(YoutubeDataUtils.like(a, ctx));
        assertFalse(YoutubeDataUtils.liked("a", ctx));
        assertEquals("[]", ids(LIKE));
    }

    @Test
    public void swapAndReinsertKeepTheFavoriteOrder() {
        // Liking a, b and c in turn gives the order a, b, c; swapping the ends exchanges their
        // places and leaves b in the middle.
        for (String id : new String[]{"a", "b", "c"}) YoutubeDataUtils.like(video(id), ctx);
        YoutubeDataUtils.swapYoutubeData(video("a"), video("c"), ctx);
        assertEquals("[c, b, a]", ids(LIKE));

        // The returned id is b's old row id; reinserting with it puts b back between c and a.
        int id = YoutubeDataUtils.deleteYoutubeData("b", LIKE, ctx);
        assertEquals("[c, a]", ids(LIKE));
        assertTrue(YoutubeDataUtils.reinsertYoutubeData(video("b"), id, ctx) > 0);
        assertEquals("[c, b, a]", ids(LIKE));
        assertTrue(YoutubeDataUtils.liked("b", ctx));
        // The id is taken now.
        assertEquals(-1, YoutubeDataUtils.reinsertYoutubeData(video("z"), id, ctx));
    }

    private YoutubeVideo video(String id) {
        // Every field except id is fixed, and equality goes by id alone.
        return new YoutubeVideo(id, "Title " + id, "", "Channel", "http://127.0.0.1/" + id + ".jpg",
                "03:25", "1 views", 0, null, ctx);
    }

    /** Stores a row dated the given number of days ago. */
    private void add(String id, String playlist, String table, int daysOld) {
        // The row is stored first, then its date is set back with SQLite's date('now', modifier):
        // daysOld 7 binds "-7 day".
        YoutubeDataUtils.addYoutubeData(video(id), playlist, table, ctx);
        SQLiteDatabase db = new YoutubeDataDbHelper(ctx).getWritableDatabase();
        db.execSQL("UPDATE " + table + " SET date = date('now', ?) WHERE youtubeId = ?",
                new Object[]{"-" + daysOld + " day", id});
        // Closing this helper's database keeps it out of the open-database count that the like
        // test compares.
        db.close();
    }

    private static int openDatabases() {
        // Reads SQLiteDatabase's list of open databases through reflection, since that method is
        // not public API.
        return ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
    }

    private String ids(String table) {
        List<String> ids = new ArrayList<>();
        // A null first argument reads rows from every playlist, as the mixed-playlist assertions
        // above rely on.
        for (YoutubeVideo v : YoutubeDataUtils.getYoutubeData(null, table, ctx)) ids.add(v.getId());
        return ids.toString();
    }
}
