// Stand-in for the places SDK's AutocompleteActivityMode (com.google.android.libraries.places),
// which no registry here serves: see the README.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
