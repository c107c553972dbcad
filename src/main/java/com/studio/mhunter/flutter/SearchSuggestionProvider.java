/*
 * Recent-search suggestion provider, registered under AUTHORITY in queries mode, so the framework
 * stores past query strings and suggests them again.
 */
package com.studio.mhunter.flutter;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider{
    public final static String AUTHORITY = "com.studio.mhunter.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
