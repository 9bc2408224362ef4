/*
 * Base class for this app's activities that adds shared screen helpers: opening store and web
 * pages, a navigation drawer whose items call those helpers, a support dialog, a rate prompt tied
 * to a launch counter, and switching between a progress layout and the main content. Subclasses
 * must set a layout holding the view ids used here before calling these helpers, and must assign
 * toolbar before calling setupNavigationDrawer. showProgress and hideProgress work as a pair on
 * the same two views. The store helpers share one pattern: try a market link first, then fall back
 * to the web page.
 */
package com.weather.liveweatherforecast;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.android.material.navigation.NavigationView;
import com.weather.liveweatherforecast.utils.ConnectivityChecker;
import com.weather.liveweatherforecast.utils.ViewAnimator;

public class BaseActivity extends AppCompatActivity {

    protected ActionBar actionBar;
    protected Coordinates coordinates;

    protected Toolbar toolbar;

    /**
     * Tries the market: scheme first. If no installed app handles it, the fallback opens the same
     * listing as a web page. The flags keep the store out of this task's back stack and open it as
     * a separate document.
     */
    public void openStoreListing(String packageName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public boolean isConnected() {
        return new ConnectivityChecker(getApplicationContext()).isConnected();
    }

    /**
     * Hides the main content and shows the progress layout. Alpha is reset to 1 because
     * hideProgress fades this same layout to 0 and leaves it there.
     */
    public void showProgress() {
        findViewById(R.id.activity_main).setVisibility(View.GONE);
        LinearLayout progress = findViewById(R.id.lyt_progress);
        progress.setVisibility(View.VISIBLE);
        progress.setAlpha(1);
    }

    /**
     * The toggle reads the toolbar field when it is built, so toolbar must be assigned first.
     */
    protected void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        // Runs after the listener is registered, so the toggle icon matches the drawer's current
        // open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each id is compared on its own, and an unmatched id does nothing. Even so, the
                // drawer still closes and returning true marks the item as handled.
                int id = item.getItemId();
                // The quit item does not finish the activity directly. It opens the support
                // dialog, and that dialog's close button ends the activity.
                if (id == R.id.nav_quit) {
                    BaseActivity.this.showSupportDialog();
                }
                if (id == R.id.nav_policy) {
                    BaseActivity.this.openPrivacyPolicy();
                }
                if (id == R.id.nav_rate) {
                    BaseActivity.this.rateApp();
                }
                if (id == R.id.nav_consent) {
                    ConsentInformation.getInstance(BaseActivity.this.getApplicationContext()).reset();
                }
                if (id == R.id.nav_others) {
                    BaseActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    public void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://samplestudio.example/privacy_policy?app=" + getString(R.string.app_name))));
    }

    /**
     * Uses the same market-then-web fallback as openStoreListing, applied to this app's own
     * package name.
     */
    public void rateApp() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Builds the dialog from dialog_warning, shows it, and then applies wrap-content sizing to its
     * window. Because it is cancelable, back or an outside tap only dismisses it and does not
     * finish the activity.
     */
    protected void showSupportDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(true);
        // Copies the window's current attributes first, so only width and height change when the
        // attributes are set back after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LinearLayout other_action = dialog.findViewById(R.id.other_action);
        // The four extra store buttons are wired only when trad1 is non-empty; otherwise
        // other_action keeps the visibility its layout declares. Each button opens the listing
        // named by link1 to link4 in turn, then dismisses the dialog.
        if (!TextUtils.isEmpty(getString(R.string.trad1))) {
            other_action.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.trad1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BaseActivity.this.openStoreListing(BaseActivity.this.getString(R.string.link1));
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.trad2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BaseActivity.this.openStoreListing(BaseActivity.this.getString(R.string.link2));
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.trad3).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BaseActivity.this.openStoreListing(BaseActivity.this.getString(R.string.link3));
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.trad4).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BaseActivity.this.openStoreListing(BaseActivity.this.getString(R.string.link4));
                    dialog.dismiss();
                }
            });
        }
        ((TextView) dialog.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.support_app)));
        dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.this.rateApp();
                dialog.dismiss();
            }
        });
        // Finishes the whole activity instead of only dismissing the dialog.
        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Counter trace: a stored 0 becomes 1, 1 becomes 2, and 2 shows the dialog and becomes 3. From
     * 3 onward the early return skips both the dialog and the write, so the value stays at 3. A
     * missing key counts as 0.
     */
    protected void countConnection() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int connect = pref.getInt("total_connect", 0);
        // the rate dialog shows once, on the third launch
        if (connect >= 2) {
            if (connect != 2) {
                return;
            }
            showRateDialog();
        }
        pref.edit().putInt("total_connect", connect + 1).apply();
    }

    /**
     * The positive button, labelled close, only dismisses the dialog. The negative button,
     * labelled five_stars, opens the store through rateApp.
     */
    protected void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(getString(R.string.support_app2)));
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.five_stars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.rateApp();
            }
        });
        builder.show();
    }

    /**
     * Fades the progress layout out over 500 ms. At 400 ms it sets that layout GONE and fades the
     * main content in. The no-argument Handler posts to the calling thread's looper, so call this
     * on the main thread.
     */
    public void hideProgress() {
        final LinearLayout mainProgress = findViewById(R.id.lyt_progress);
        final LinearLayout mainBlock = findViewById(R.id.activity_main);
        ViewAnimator.fadeOut(mainProgress);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mainProgress.setVisibility(View.GONE);
                ViewAnimator.fadeIn(mainBlock);
            }
        }, 400);
    }
}
