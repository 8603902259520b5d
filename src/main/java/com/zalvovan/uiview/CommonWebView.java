/*
 * Builds a full-screen dialog for each show call, laid out in code from the promotion view
 * configuration. It holds a title, a Close button, an optional progress bar, the web view, an
 * optional back/forward bar and an optional not-today check box. Only one dialog is tracked: open
 * dismisses the previous one first. The dismiss listener then clears the tracked dialog, saves the
 * not-today choice, restores the orientation and tells the listener onClosed. Links with the
 * zalvovan scheme are handled in Java instead of being loaded. A page put off is stored with the
 * current date, so it fails to open until the date changes.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The web view the maker's pages open in: a full-screen dialog over the game with a Close button,
 * dressed as the promotion configuration says. A page asks for a reward or to close through links
 * to zalvovan://reward and zalvovan://close.
 */
public class CommonWebView {
    private static final String SETTING_FILENAME = "ZalvovanS.WebView";
    private static final CommonWebView instance = new CommonWebView();

    /**
     * The dialog now shown, or null. Only the dismiss listener of that same dialog clears it.
     */
    private Dialog dialog;

    public static CommonWebView getInstance() {
        return instance;
    }

    /** Opens the page, closing one already open; a page the user put off for today fails. */
    public static void show(String url, UIView.UIViewListener listener) {
        instance.open(url, listener);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII on every device locale, so the stored and the compared
        // eight-digit strings match.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private void open(final String url, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // The not-today store is keyed by the full URL and holds the date the page was put off, so
        // opening fails only on that same date. On this path the listener hears neither onOpened
        // nor onClosed.
        if (activity == null || today().equals(preferences(activity).getString(url, null))) {
            listener.onFailed();
            return;
        }
        // close sets dialog to null at once and the new dialog is tracked below. When the old
        // dialog's dismiss listener runs, its dialog == shown check fails, so it cannot clear the
        // new one.
        close();
        PromotionViewConfiguration configuration = Promotion.getViewConfiguration();

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(activity);
        final TextView title = new TextView(activity);
        // A hidden title is still updated by the page callbacks; it just isn't shown.
        title.setVisibility(configuration.isUseTitleBar() ? View.VISIBLE : View.GONE);
        // Zero width with weight 1 lets the title fill the row's free space and pushes Close to
        // the right end.
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        top.addView(close);
        screen.addView(top);

        // Horizontal bar with an indeterminate animation. It shows only while a page loads, and
        // only when the configuration asks for it.
        final ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        final boolean useProgress = configuration.isUseProgressBar();
        screen.addView(progress);

        final WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                // Links of any other scheme return false and load in this web view. zalvovan links
                // are consumed: host reward calls onRewarded, host close dismisses, and any other
                // host is ignored.
                if (!"zalvovan".equals(uri.getScheme())) {
                    return false;
                }
                if ("reward".equals(uri.getHost())) {
                    // The page stays open, and each reward link followed calls onRewarded once
                    // more.
                    listener.onRewarded();
                } else if ("close".equals(uri.getHost())) {
                    close();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                progress.setVisibility(useProgress ? View.VISIBLE : View.GONE);
                // The title shows the URL until onPageFinished can swap in the page's own title.
                title.setText(link);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                progress.setVisibility(View.GONE);
                title.setText(view.getTitle() == null || view.getTitle().isEmpty() ? link : view.getTitle());
            }
        });
        // Zero height with weight 1 gives the web view all the vertical space the other rows
        // leave.
        screen.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (configuration.isUseControllerBar()) {
            LinearLayout controller = new LinearLayout(activity);
            Button back = new Button(activity);
            back.setText("Back");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (web.canGoBack()) web.goBack();
                }
            });
            Button forward = new Button(activity);
            forward.setText("Forward");
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (web.canGoForward()) web.goForward();
                }
            });
            controller.addView(back);
            controller.addView(forward);
            screen.addView(controller);
        }
        final CheckBox notToday = new CheckBox(activity);
        notToday.setText("Don't show again today");
        notToday.setVisibility(configuration.isUseNotShowToday() ? View.VISIBLE : View.GONE);
        screen.addView(notToday);

        // Saved before any change, so that dismissing can put it back whether or not it was
        // locked.
        final int orientation = activity.getRequestedOrientation();
        if (!configuration.isUseRotation()) {
            // SCREEN_ORIENTATION_LOCKED keeps the orientation the screen has now while the page is
            // open.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        final Dialog shown = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        shown.setContentView(screen);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                if (dialog == shown) {
                    dialog = null;
                }
                if (notToday.isChecked()) {
                    // The key is the URL exactly as given, so the same page reached through
                    // another URL is not put off.
                    preferences(activity).edit().putString(url, today()).apply();
                }
                activity.setRequestedOrientation(orientation);
                listener.onClosed();
            }
        });
        dialog = shown;
        shown.show();
        web.loadUrl(url);
        // loadUrl only starts the load, so onOpened comes before the page has finished loading.
        listener.onOpened();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /** Closes the open page, whose listener then hears onClosed; without one nothing happens. */
    public void close() {
        // Clearing dialog here too makes it read null as soon as close returns, whenever the
        // dismiss listener itself runs.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
