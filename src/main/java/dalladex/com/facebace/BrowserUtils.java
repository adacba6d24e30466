/*
 * Static helpers for a web-based browser. Static flags choose the mobile site hosts and image
 * loading, and the WebView setup methods read blockImages only when called, so a later flag change
 * affects only views configured afterwards. showLinkMenu pins a temporary anchor at a touch point,
 * shows a popup chosen by hit type, and routes each choice to the clipboard, share, download or
 * viewer helpers below, or to a new activity. The download and image-share paths first check the
 * external storage write permission on Android M and above. If it is denied, they request it and
 * return without acting.
 */
package dalladex.com.facebace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dalladex.com.facebace.activities.BrowserActivity;
import dalladex.com.facebace.activities.ImageViewActivity;

public class BrowserUtils {
    /**
     * Read by both WebView setup methods, which turn automatic image loading off when it is true.
     */
    public static boolean blockImages = false;
    /**
     * Chooses the host returned by getBaseUrl; it is read on each call, not cached.
     */
    public static boolean useMbasicSite = true;
    public static boolean cacheEnabled = true;
    /**
     * Chooses the host returned by getMessagesUrl.
     */
    public static boolean useMessagesMbasic = false;

    private static void copyToClipboard(Context context, String text) {
        // Before Honeycomb only the older text-only clipboard exists, so the text is set directly
        // and the method returns. From Honeycomb on, a plain-text ClipData labelled "Copied Text"
        // becomes the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
            clipboard.setText(text);
            return;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService("clipboard");
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String getBaseUrl() {
        return useMbasicSite ? "https://mbasic.facebook.com" : "https://m.facebook.com";
    }

    /**
     * An image or an image link selects the image menu; any other hit type gets the normal menu.
     */
    public static void showLinkMenu(final Activity activity, final float x, float y, int type, final String imageUrl, final String linkUrl) {
        // The anchor goes into the activity's content view, and x and y are applied with setX and
        // setY, so they act as positions within that view.
        final ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Invisible 1x1 view placed at the touch point to anchor the popup
        final View anchor = new View(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        anchor.setLayoutParams(params);
        anchor.setBackgroundColor(Color.TRANSPARENT);
        // Each call adds a new anchor, which stays in the content view until the popup's dismiss
        // listener removes it.
        content.addView(anchor);
        anchor.setX(x);
        anchor.setY(y);
        final PopupMenu popup = new PopupMenu(activity, anchor, Gravity.CENTER);
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            popup.inflate(R.menu.popup_menu_image);
        } else {
            popup.inflate(R.menu.popup_menu_normal);
        }
        // Helper used to show the popup with its menu icons
        MenuPopupHelper mPopupHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), anchor);
        mPopupHelper.setForceShowIcon(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The link actions do nothing when linkUrl is null, and copy and view do nothing
                // when imageUrl is null. Save and share hand imageUrl straight to downloadFile and
                // shareImage.
                switch (item.getItemId()) {
                    case R.id.copy_image_url:
                        if (imageUrl != null) {
                            BrowserUtils.copyToClipboard(activity, imageUrl);
                            Toast.makeText(activity, R.string.image_link_copied, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.copy_link:
                        if (linkUrl != null) {
                            BrowserUtils.copyToClipboard(activity, linkUrl);
                            Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.open_in_browser:
                        if (linkUrl != null) {
                            // Opens the link in whichever app handles ACTION_VIEW for that URI.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.open_in_window:
                        if (linkUrl != null) {
                            // Opens the link inside this app's BrowserActivity, passing it under
                            // the "url" extra.
                            Intent windowIntent = new Intent(activity, BrowserActivity.class);
                            windowIntent.putExtra("url", linkUrl);
                            activity.startActivity(windowIntent);
                        }
                        break;
                    case R.id.save_image:
                        BrowserUtils.downloadFile(activity, imageUrl);
                        break;
                    case R.id.share_image:
                        BrowserUtils.shareImage(activity, imageUrl);
                        break;
                    case R.id.share_link:
                        if (linkUrl != null) {
                            BrowserUtils.shareText(activity, linkUrl);
                        }
                        break;
                    case R.id.view_image:
                        if (imageUrl != null) {
                            Intent viewerIntent = new Intent(activity, ImageViewActivity.class);
                            viewerIntent.putExtra("image", imageUrl);
                            activity.startActivity(viewerIntent);
                        }
                        break;
                }
                // Returning false reports the click as not consumed; the chosen action has already
                // run by then.
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                content.removeView(anchor);
            }
        });
        // The menu is shown through the helper, which was built on the popup's own menu, so the
        // forced icons apply.
        mPopupHelper.show();
    }

    /**
     * Sends the link as plain text with ACTION_SEND and starts it directly, without a chooser.
     */
    public static void shareText(Context context, String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", link);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public static void configureWebView(AdvancedWebView v) {
        WebSettings settings = v.getSettings();
        settings.setJavaScriptEnabled(true);
        v.setGeolocationEnabled(true);
        // With a network the default cache mode is used. Offline, cached pages are used even if
        // stale, and the network is tried only when nothing is cached.
        if (!isNetworkAvailable(v.getContext())) {
            v.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            v.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // 8388608 bytes is 8 MiB for the application cache.
        settings.setAppCacheMaxSize(8388608L);
        settings.setLoadsImagesAutomatically(!blockImages);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(false);
        // The permitted list is cleared first, so repeated calls do not pile up entries.
        v.clearPermittedHostnames();
        v.addPermittedHostname("facebook.com");
        v.addPermittedHostname("fbcdn.net");
        // Built-in zoom is set false here and true further down; the later call wins, leaving
        // pinch zoom on with the on-screen controls hidden.
        settings.setBuiltInZoomControls(false);
        // The initial scale is given in percent, so 100 shows the page unscaled.
        v.setInitialScale(100);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        // Returns false when there is no active network or when it is not connected.
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Works on the URL the view currently holds, not on a URL passed in. It returns true when it
     * has stopped or redirected that load.
     */
    public static boolean handleExternalUrl(AdvancedWebView v, Context ctx) {
        String url = v.getUrl();
        if (url != null) {
            if (url.startsWith("intent://")) {
                v.stopLoading();
                v.goBack();
                return true;
            } else if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    ctx.startActivity(intent);
                    v.stopLoading();
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public static String getMessagesUrl() {
        return useMessagesMbasic ? "https://mbasic.facebook.com/messages" : "https://m.facebook.com/messages";
    }

    public static void downloadFile(Activity activity, String url) {
        // On Android M and above, a missing storage permission is requested with request code 0
        // and the download is abandoned, so the user has to choose the action again after granting
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(activity.getApplicationContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        // The notification stays visible during and after the download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // guessFileName builds the file name from the URL, using the extension found there, and
        // the file goes into a subfolder of the public Downloads directory.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Facebace/" + URLUtil.guessFileName(url, null, ext));
        DownloadManager manager = (DownloadManager) activity.getSystemService("download");
        // enqueue hands the request to the system DownloadManager and returns at once, so the
        // toast only confirms that the download was queued.
        manager.enqueue(request);
        Toast.makeText(activity, R.string.download_file, Toast.LENGTH_LONG).show();
    }

    public static void shareImage(final Activity activity, String url) {
        // Same permission gate as downloadFile: without the permission, nothing is fetched or
        // shared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(activity.getApplicationContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            return;
        }
        // The image is fetched by Picasso, stored in the MediaStore, and shared as a content URI
        // through a chooser.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Runs only after Picasso delivers the bitmap; a failed load shows nothing to the
                // user.
                // insertImage returns null when the image cannot be stored.
                String stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "title", null);
                Uri uri = stored == null ? null : Uri.parse(stored);
                if (uri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("android.intent.action.SEND");
                    sendIntent.putExtra("android.intent.extra.TEXT", "Image Shared by Facebace");
                    sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    sendIntent.setType("image/*");
                    activity.startActivity(Intent.createChooser(sendIntent, "Share Image"));
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds its target only weakly; the window's view holds it until the bitmap comes.
        activity.getWindow().getDecorView().setTag(target);
        // Loading is asynchronous: this returns before the bitmap arrives, and the target's
        // callback runs later.
        Picasso.with(activity).load(url).into(target);
    }

    /**
     * Shares, as plain text, a store listing link built from this app's package name.
     */
    public static void shareApp(Context context) {
        String packageName = context.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", "Check out Facebace App for faster facebook at: https://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Unlike configureWebView, this always prefers the cache whatever the network state, and it
     * leaves permitted hosts and plugin state unchanged.
     */
    public static void applyBasicWebSettings(AdvancedWebView v) {
        // blockImages is read at this call only.
        v.getSettings().setLoadsImagesAutomatically(!blockImages);
        v.getSettings().setJavaScriptEnabled(true);
        v.setGeolocationEnabled(true);
        v.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        v.getSettings().setAppCacheMaxSize(8388608L);
        v.getSettings().setDomStorageEnabled(true);
        v.getSettings().setSupportMultipleWindows(false);
        v.getSettings().setBuiltInZoomControls(false);
        v.setInitialScale(100);
        v.getSettings().setUseWideViewPort(true);
        v.getSettings().setSupportZoom(true);
        v.getSettings().setBuiltInZoomControls(true);
        v.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Loads the error page bundled in the app's assets; a null view is ignored.
     */
    public static void showErrorPage(AdvancedWebView v) {
        if (v != null) {
            v.loadUrl("file:///android_asset/error.htm");
            // Requests a redraw of the view.
            v.invalidate();
        }
    }
}
