/*
 * onCreate sets the layout named by each subclass before initializeComponent runs, so subclasses
 * can look up their views there. The helpers reach shared app state through MyApplication's
 * singleton (web request helper, user prefs, selected match). Each activity keeps at most one
 * progress dialog in progressDialog. Images load on OkHttp worker threads, and their view changes
 * are posted back to the main looper.
 */
package com.app.appbase;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.model.UserModel;
import com.app.ui.MyApplication;
import com.app.ui.main.WebViewActivity;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.rest.WebRequestHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the app's screens: sets the subclass's layout and then calls initializeComponent(); is
 * the click listener of its views and the listener of its web requests; holds the helpers that the
 * screens share (messages, progress, the stored user, images, clipboard, share, web view).
 */
public abstract class AppBaseActivity extends AppCompatActivity implements View.OnClickListener,
        WebRequest.ResponseListener {

    /**
     * Replaced by displayProgressBar, which dismisses the previous dialog first, and nulled by
     * dismissProgressBar.
     */
    private ProgressDialog progressDialog;

    public abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initializeComponent, so the subclass's views exist when it looks
        // them up.
        setContentView(getLayoutResourceId());
        initializeComponent();
    }

    /**
     * Empty hook, called once from onCreate after the content view is set.
     */
    public void initializeComponent() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
    }

    public WebRequestHelper getWebRequestHelper() {
        return MyApplication.getInstance().getWebRequestHelper();
    }

    public UserPrefs getUserPrefs() {
        return MyApplication.getInstance().getUserPrefs();
    }

    /** The logged-in user, or null. */
    public UserModel getUserModel() {
        // Reads and parses the stored JSON again on every call, with no cached copy.
        return getUserPrefs().getLoggedInUser();
    }

    public void updateViewVisibility(View view, int visibility) {
        // A null view is ignored, and visibility is set only when it differs from the current
        // value.
        if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    public boolean isValidString(String data) {
        // Text that is only whitespace counts as invalid; for example, "  " gives false.
        return data != null && !data.trim().isEmpty();
    }

    public void displayProgressBar(boolean cancelable) {
        // Closes any earlier dialog, so a second call doesn't leave one on screen with no
        // reference to it.
        dismissProgressBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Cleared even when the dialog was not showing, so the next display starts from nothing.
        progressDialog = null;
    }

    public void showErrorMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCustomToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void printLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public FragmentManager getFm() {
        return getSupportFragmentManager();
    }

    public RecyclerView.LayoutManager getFullHeightLinearLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public void loadImage(Context context, ImageView imageView, ProgressBar progressBar, String url, int placeholder) {
        // A size of 0 keeps the picture at its decoded size.
        loadImage(context, imageView, progressBar, url, placeholder, 0);
    }

    /**
     * Shows the placeholder, then the picture at the URL (scaled to size x size when size is above
     * 0); the progress bar shows while it loads.
     */
    public void loadImage(Context context, ImageView imageView, ProgressBar progressBar, String url, int placeholder, int size) {
        imageView.setImageResource(placeholder);
        updateViewVisibility(progressBar, View.VISIBLE);
        // OkHttp calls back on a worker thread, so every view change is posted to this main-thread
        // handler.
        Handler main = new Handler(Looper.getMainLooper());
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> updateViewVisibility(progressBar, View.GONE));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap;
                // try-with-resources closes the response and its body once decoding ends, even if
                // decoding throws.
                try (Response r = response) {
                    // decodeStream gives null for data it cannot decode; in that case the
                    // placeholder stays.
                    bitmap = BitmapFactory.decodeStream(r.body().byteStream());
                }
                // For example, size 120 scales any decoded picture to 120x120 and does not keep
                // its aspect ratio.
                if (bitmap != null && size > 0) bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                // An effectively final copy for the lambda, because bitmap is reassigned above.
                Bitmap image = bitmap;
                main.post(() -> {
                    updateViewVisibility(progressBar, View.GONE);
                    if (image != null) imageView.setImageBitmap(image);
                });
            }
        };
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; the catch
            // below then hides the progress bar.
            WebRequest.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
        } catch (IllegalArgumentException e) {
            updateViewVisibility(progressBar, View.GONE);
        }
    }

    /** True when the text is on the clipboard. */
    public boolean copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false without touching the clipboard when the service is missing or the text is
        // null.
        if (clipboard == null || text == null) return false;
        // The app name becomes the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
        return true;
    }

    public void shareWithFriends(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /** The bundle holds the URL under "DATA" and the title under "DATA2". */
    public void goToWebViewActivity(Bundle bundle) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The selected match's sport's CreateTeamActivity (found by name, one per sport); teamId, when
     * not null, is the team to show with its players picked.
     */
    public void goToCreateTeamActivity(String teamId) {
        String sport = MyApplication.getInstance().getSelectedMatch().getGametype();
        // The class is found by name; for example, gametype "cricket" targets
        // com.app.ui.main.cricket.myteam.createTeam.CreateTeamActivity.
        Intent intent = new Intent().setClassName(this, "com.app.ui.main." + sport + ".myteam.createTeam.CreateTeamActivity");
        if (teamId != null) intent.putExtra(WebRequestConstants.DATA, teamId);
        startActivity(intent);
    }
}
