/*
 * Robolectric tests for liking videos and for the favourites list, run against the stub API that
 * AppHost starts. setUp launches MainActivity, waits for the genre grid to fill, then opens the
 * Rock playlist screen and waits for its five rows. Each test likes rows on that playlist and then
 * checks the heart icon, or the favourites screen, on other screens. To see whether a change was
 * kept, a test builds a new activity from the same intent rather than trusting the open one.
 * Private ItemTouchHelper state is read by reflection so a drag can be started from the handle and
 * then driven step by step.
 */
package com.studio.mhunter.flutter;

import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.studio.mhunter.flutter.helper.YoutubeItemTouchHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Titles of the playlist's first three rows, in playlist order; each list assertion is written
     * with these.
     */
    private static final String A = "Iron Canyon - Rock the Night (Official Video)";
    private static final String B = "The Loud Pilots - Highway Thunder";
    private static final String C = "Crimson Static - Stone Heart Rock";

    private MainActivity main;
    private YoutubeSearchActivity playlist;

    @Before
    public void setUp() throws Exception {
        AppHost.startApi();
        AppHost.createProviders();
        main = AppHost.launchMain().get();
        RecyclerView genres = main.findViewById(R.id.recyclerViewGenres);
        // The playlist screen is opened only after all nine genre tiles have loaded, so the app's
        // startup load is finished first.
        AppHost.idleUntil(() -> genres.getAdapter().getItemCount() == 9);
        // The Rock genre tile's playlist: A, B, C, ...
        playlist = open(new Intent(main, YoutubeSearchActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "PLYj-loHI3Yhc1OxT_8QY4_3BMDogiSTRr").putExtra(Intent.EXTRA_TITLE, "Rock"));
        // awaitRows returns the row count, so this also fixes the playlist at five rows.
        assertEquals(5, AppHost.awaitRows(playlist));
    }

    @Test
    public void heartTogglesLikeShownOnEveryList() {
        YoutubeListAdapter.YoutubeViewHolder row = row(playlist, 2);
        assertEquals(R.drawable.like_border, heart(row));
        row.like.performClick();
        assertEquals(R.drawable.like, heart(row));
        // Binding the position again through row() shows that a freshly bound row reads the liked
        // state, not only the clicked view.
        assertEquals(R.drawable.like, heart(row(playlist, 2)));

        ActivityController<YoutubeSearchActivity> search =
                Robolectric.buildActivity(YoutubeSearchActivity.class, new Intent(main, YoutubeSearchActivity.class)).setup();
        // newIntent hands an ACTION_SEARCH with the query "rock" to the already created search
        // screen, as the search widget would; C is expected as its first result.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rock"));
        AppHost.awaitRows(search.get());
        YoutubeListAdapter.YoutubeViewHolder found = row(search.get(), 0);
        assertEquals(C, found.title.getText().toString());
        assertEquals(R.drawable.like, heart(found));
        found.like.performClick();
        assertEquals(R.drawable.like_border, heart(found));
        // The unlike done on the search screen shows up on the playlist once its row is bound
        // again.
        assertEquals(R.drawable.like_border, heart(row(playlist, 2)));
    }

    @Test
    public void favoritesListReordersByHandleAndSwipeUndoes() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.favorite, 0);
        // The drawer item starts YoutubeSearchActivity with EXTRA_TEXT "Favorite"; that same
        // intent is reused below to reopen the list.
        Intent favorite = shadowOf(main).getNextStartedActivity();
        assertEquals("Favorite", favorite.getStringExtra(Intent.EXTRA_TEXT));
        YoutubeSearchActivity screen = open(favorite);
        assertEquals(0, count(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noFavorite).getVisibility());

        // A, B and C are liked in that order, and the favourites list is expected in that same
        // order.
        for (int i = 0; i < 3; i++) {
            row(playlist, i).like.performClick();
        }
        YoutubeSearchActivity liked = open(favorite);
        assertEquals(View.GONE, liked.findViewById(R.id.noFavorite).getVisibility());
        assertEquals(Arrays.asList(A, B, C), titles(liked));

        RecyclerView list = liked.findViewById(R.id.recyclerView);
        // Reflection reaches the private ItemTouchHelper and its mCallback, so the test can check
        // how dragging starts and can call onMove itself.
        Object touchHelper = field(liked, YoutubeSearchActivity.class, "mItemTouchHelper");
        YoutubeItemTouchHelper callback = (YoutubeItemTouchHelper) field(touchHelper, ItemTouchHelper.class, "mCallback");
        // Long-press drag is off, so a drag can only start from the drag handle.
        assertFalse(callback.isLongPressDragEnabled());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // A bare ACTION_DOWN on the first row's handle makes that row ItemTouchHelper's selected
        // holder.
        first.itemView.findViewById(R.id.dragHandle)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(first, field(touchHelper, ItemTouchHelper.class, "mSelected"));
        // ItemTouchHelper moves the dragged row one place at a time.
        callback.onMove(list, first, second);
        // The two single steps trace A,B,C to B,A,C and then to B,C,A.
        callback.onMove(list, first, third);
        assertEquals(Arrays.asList(B, C, A), titles(liked));
        assertEquals(Arrays.asList(B, C, A), titles(open(favorite)));

        // The holder "third" was bound to C; after the moves it sits at position 1, so swiping it
        // leaves B,A.
        callback.onSwiped(third, ItemTouchHelper.START);
        assertEquals(Arrays.asList(B, A), titles(liked));
        assertEquals(Arrays.asList(B, A), titles(open(favorite)));
        // The Undo button only appears after the looper runs, so the test idles until undo() finds
        // it.
        AppHost.idleUntil(() -> undo(liked.getWindow().getDecorView()) != null);
        undo(liked.getWindow().getDecorView()).performClick();
        assertEquals(Arrays.asList(B, C, A), titles(liked));
        assertEquals(Arrays.asList(B, C, A), titles(open(favorite)));
    }

    // Fails: ItemTouchHelper calls onMove(0, 2) when one move event passes two rows, and
    // YoutubeListAdapter.onItemMove then stores a swap of the two ends, not the shown order.
    @Test
    public void quickDragPastTwoRowsStoresTheShownOrder() {
        for (int i = 0; i < 3; i++) {
            row(playlist, i).like.performClick();
        }
        Intent favorite = new Intent(main, YoutubeSearchActivity.class).putExtra(Intent.EXTRA_TEXT, "Favorite");
        YoutubeSearchActivity screen = open(favorite);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View handle = list.getChildAt(0).findViewById(R.id.dragHandle);
        // The touch point is 5 pixels inside the first row's handle.
        float x = handle.getLeft() + 5, y = handle.getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The one-pixel move follows the DOWN on the handle before the long jump.
        touch(list, MotionEvent.ACTION_MOVE, x, y + 1); // hands the gesture to ItemTouchHelper
        // With rows 100 pixels high, for example, y jumps from 5 to 255 in one event, past both
        // the second and the third row.
        touch(list, MotionEvent.ACTION_MOVE, x, y + 2.5f * list.getChildAt(0).getHeight());
        touch(list, MotionEvent.ACTION_UP, x, y);
        assertEquals(Arrays.asList(B, C, A), titles(screen));
        assertEquals(Arrays.asList(B, C, A), titles(open(favorite)));
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event has time 0 and no meta state; only the action and position vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static YoutubeSearchActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its list is loaded and
        // laid out before the caller reads it.
        return Robolectric.buildActivity(YoutubeSearchActivity.class, intent).setup().get();
    }

    private static int count(YoutubeSearchActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static int heart(YoutubeListAdapter.YoutubeViewHolder row) {
        // The resource id the like button's background was inflated from, which tells like apart
        // from like_border.
        return shadowOf(row.like.getBackground()).getCreatedFromResId();
    }

    private static YoutubeListAdapter.YoutubeViewHolder row(YoutubeSearchActivity a, int position) {
        // AppHost.bind yields the holder for a position; the cast needs the list's adapter to be
        // YoutubeListAdapter.
        return (YoutubeListAdapter.YoutubeViewHolder) AppHost.bind(a.findViewById(R.id.recyclerView), position);
    }

    private static List<String> titles(YoutubeSearchActivity a) {
        List<String> titles = new ArrayList<>();
        // Each position is bound in turn, so titles come from binding rather than from whatever
        // children are currently on screen.
        for (int i = 0; i < count(a); i++) {
            titles.add(row(a, i).title.getText().toString());
        }
        return titles;
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField only sees fields declared on that exact class, which is why the
        // declaring class is passed in (mSelected and mCallback live on ItemTouchHelper).
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static View undo(View view) {
        // Searches the view tree for a Button whose text is "Undo"; returns null while no snackbar
        // is shown.
        return AppHost.find(view, v -> v instanceof Button && "Undo".equals(((Button) v).getText().toString()));
    }
}
