// Stand-in for the places SDK's AutocompleteActivity (com.google.android.libraries.places), which
// no registry here serves and whose places server can't be had: see the README. It searches a short
// list of places shipped here: the first whose name starts with the typed text is returned.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final Object[][] PLACES = {
            {"Paris, France", 48.8566, 2.3522},
            {"London, United Kingdom", 51.5074, -0.1278},
            {"Montréal, Canada", 45.5019, -73.5674},
            {"New York, United States", 40.7128, -74.0060},
            {"São Paulo, Brazil", -23.5505, -46.6333},
            {"Sydney, Australia", -33.8688, 151.2093},
            {"Tokyo, Japan", 35.6762, 139.6503},
            {"Zürich, Switzerland", 47.3769, 8.5417},
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText query = new EditText(this);
        query.setHint("Search");
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                search(query.getText().toString().trim().toLowerCase(Locale.ROOT));
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    /**
     * Unlike the SDK, which queries its server, this is a prefix test on the lowercased name, and
     * the first hit in list order wins with accents kept. For example, "lon" gives London,
     * "france" finds nothing, and "sao" finds nothing because the name starts with "sã". An empty
     * query always ends in RESULT_ERROR.
     */
    private void search(String text) {
        for (Object[] place : PLACES) {
            if (!text.isEmpty() && ((String) place[0]).toLowerCase(Locale.ROOT).startsWith(text)) {
                setResult(RESULT_OK, new Intent()
                        .putExtra(Autocomplete.EXTRA_NAME, (String) place[0])
                        .putExtra(Autocomplete.EXTRA_LAT_LNG, new LatLng((Double) place[1], (Double) place[2])));
                finish();
                return;
            }
        }
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                new Status(CommonStatusCodes.ERROR, "No place matches \"" + text + "\"")));
        finish();
    }
}
