// Stand-in for the places SDK's Places (com.google.android.libraries.places), which no registry here
// serves and whose server can't be had: see the README.
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {

    private static String apiKey;

    /**
     * The context is ignored here, unlike in the SDK; only the key is kept, for createClient's
     * check.
     */
    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    /**
     * The search runs in AutocompleteActivity, so there is no client to hand back; as in the SDK,
     * it must come after initialize.
     */
    public static void createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
    }
}
