/*
 * Robolectric test that opens Settings from MainActivity's navigation drawer, checks the
 * preference defaults and shows that turning off the music-only filter changes later search
 * results. A search screen first runs "rock" and gets five rows. Clicking the first preference row
 * unchecks the filter, and the same search then yields seven rows, so the earlier result set must
 * not be reused.
 */
package com.studio.mhunter.flutter;

import android.app.SearchManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowDefaultsAndMusicFilterChangeDropsCachedSearches() throws Exception {
        AppHost.startApi();
        AppHost.createProviders();
        MainActivity main = AppHost.loaded(AppHost.launchMain().get());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        // Robolectric does not start the next activity by itself, so the captured intent is built
        // into SettingsActivity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The preference fragment is placed in android.R.id.content, so it is looked up by that
        // container id.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference musicOnly = (CheckBoxPreference) fragment.findPreference(settings.getString(R.string.pref_music_only_filter_key));
        ListPreference size = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_player_size_key));
        assertTrue(musicOnly.isChecked());
        // Player size defaults to the stored value 50, whose summary reads Medium.
        assertEquals("50", size.getValue());
        assertEquals("Medium", size.getSummary().toString());

        ActivityController<YoutubeSearchActivity> search =
                Robolectric.buildActivity(YoutubeSearchActivity.class, new Intent(main, YoutubeSearchActivity.class)).setup();
        Intent rock = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rock");
        search.newIntent(rock);
        awaitRows(search.get(), 5);

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicking list row 0 toggles the first preference, the music-only checkbox, the way a
        // user tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(musicOnly.isChecked());
        // Without MainActivity dropping the cached "rock" rows, the 5 filtered results would come back.
        search.newIntent(rock);
        awaitRows(search.get(), 7);
    }

    private static void awaitRows(YoutubeSearchActivity a, int n) {
        assertEquals(n, AppHost.awaitRows(a));
    }
}
