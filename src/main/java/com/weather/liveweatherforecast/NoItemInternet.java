/*
 * Screen shown when there is no connection, with a retry button. Pressing retry swaps the message
 * for a progress bar, waits one second and checks again. If connected, the activity finishes;
 * otherwise the message returns. onCreate sets the layout before initViews, which looks up the
 * three views by id.
 */
package com.weather.liveweatherforecast;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.weather.liveweatherforecast.utils.ConnectivityChecker;

public class NoItemInternet extends AppCompatActivity {

    private AppCompatButton retryButton;
    private LinearLayout noConnectionLayout;
    private ProgressBar progressBar;

    private void initViews() {
        this.progressBar = findViewById(R.id.progress_bar);
        this.noConnectionLayout = findViewById(R.id.lyt_no_connection);
        this.retryButton = findViewById(R.id.bt_retry);
        // Sets the starting state explicitly, with progress hidden and the message visible,
        // whatever the layout declares.
        this.progressBar.setVisibility(View.GONE);
        this.noConnectionLayout.setVisibility(View.VISIBLE);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NoItemInternet.this.progressBar.setVisibility(View.VISIBLE);
                NoItemInternet.this.noConnectionLayout.setVisibility(View.GONE);
                // The one-second delay keeps the progress bar on screen long enough to be seen
                // before the result. Each click posts its own check.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!NoItemInternet.this.isConnected()) {
                            NoItemInternet.this.progressBar.setVisibility(View.GONE);
                            NoItemInternet.this.noConnectionLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        NoItemInternet.this.finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Makes the same check as BaseActivity.isConnected. This class extends AppCompatActivity
     * directly, so it needs its own copy.
     */
    public boolean isConnected() {
        return new ConnectivityChecker(getApplicationContext()).isConnected();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_item_internet_image);
        initViews();
    }
}
