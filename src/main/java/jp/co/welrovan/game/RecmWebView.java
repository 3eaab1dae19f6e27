/*
 * Shows web pages in stacked WebView layers over the given activity, with a spinner dialog shown
 * while pages load and game music muted while any layer is up. loadurl inflates a new layer onto a
 * shared root frame, and its WebViewClient calls showProgress on page start and dismissProgress on
 * finish or error. The static flags is_show (a layer is up) and is_show_req (a load or dialog is
 * pending) are read by goBack, which steps back in the top web view or closes every layer. The
 * close button and goBack tear down the same way: destroy each WebView, clear the root and turn
 * music back on.
 */
package jp.co.welrovan.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import jp.co.welrovan.otome.games.samuraibladeforeign.R;

public class RecmWebView {

    /**
     * Shared parent of all layers; kept per activity and reused while its context is that
     * activity.
     */
    static FrameLayout mRootView = null;
    public static boolean is_show = false;
    private static ProgressDialog _progress = null;
    /**
     * True from a showProgress call until dismissProgress; while set, goBack leaves back presses
     * unhandled.
     */
    private static boolean is_show_req = false;

    /**
     * Only sets the flag on the calling thread; the dialog work runs later on the UI thread, where
     * the flag is checked again so a dismissProgress in between cancels the show.
     */
    public static void showProgress(Activity activity, String title, String message)
    {
        final String lc_title = title;
        final String lc_message = message;
        final Activity lc_activity = activity;
        is_show_req = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_show_req == true) {
                    // The dialog is created for the activity passed, and reused while that activity
                    // stays the one passed.
                    if (_progress==null || _progress.getOwnerActivity() != lc_activity) {
                        _progress = new ProgressDialog(lc_activity);
                        _progress.setOwnerActivity(lc_activity);
                        _progress.setCancelable(false);
                        _progress.setIndeterminate(true);
                        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    // An already showing dialog keeps its old title and message; a second call
                    // while it is up changes nothing.
                    if (!_progress.isShowing()) {
                        _progress.setTitle(lc_title);
                        _progress.setMessage(lc_message);
                        _progress.show();
                    }
                }
            }
        });
    }
    /**
     * Clears the request flag first, so a runnable still pending from showProgress does nothing.
     * Before a showProgress runnable has created the dialog, there is none to cancel.
     */
    public static void dismissProgress()
    {
        is_show_req = false;
        if (_progress != null && _progress.isShowing()) {
            _progress.cancel();
        }
    }
    /**
     * Returns true when the back press was used here, either to go back a page or to close all
     * layers, and false when nothing is shown or a load is pending.
     */
    public static boolean goBack()
    {
        Log.i("RecmWebView", "goBack() is_show = "+is_show+" is_show_req="+is_show_req);
        if (!is_show_req) {
            if (is_show) {
                // Only the last child, the top layer, is stepped back; layers below keep their own
                // history.
                WebView web_view = mRootView.getChildAt(mRootView.getChildCount() - 1).findViewById(R.id.view_recm_web_view);
                if (web_view.canGoBack()) {
                    // Setting the flag before goBack makes further back presses return false until
                    // the next page finishes or fails loading.
                    is_show_req = true;
                    web_view.goBack();
                } else {
                    is_show = false;
                    dismissProgress();

                    // Each layer's WebView is destroyed before the views are removed; a child
                    // without the id yields null and is skipped.
                    for (int i = 0; i < mRootView.getChildCount(); i++) {
                        web_view = mRootView.getChildAt(i).findViewById(R.id.view_recm_web_view);
                        if (web_view != null) {
                            web_view.destroy();
                        }
                    }
                    mRootView.removeAllViews();

                    MainActivity.enableBGMSound(true);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Each call inflates a new layout and stacks it on the shared root. The root is created once for
     * each activity and added to it at full size.
     */
    public static void loadurl(Activity activity, String url)
    {
        final String lc_url = url;
        final Activity lc_activity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflated with a null parent; mRootView.addView then attaches it as the new top
                // layer.
                FrameLayout fl = (FrameLayout) lc_activity.getLayoutInflater().inflate(R.layout.recm_web_view, null);
                if (mRootView==null || mRootView.getContext() != lc_activity) {
                    mRootView = new FrameLayout(lc_activity);
                    lc_activity.addContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                }
                mRootView.addView(fl);
                Button close_btn = fl.findViewById(R.id.btn_recm_web_view_close);
                close_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Closes every stacked layer, not only this one; unlike goBack it does not
                        // call dismissProgress.
                        is_show = false;

                        for (int i = 0; i < mRootView.getChildCount(); i++) {
                            WebView web_view = mRootView.getChildAt(i).findViewById(R.id.view_recm_web_view);
                            if (web_view != null) {
                                web_view.destroy();
                            }
                        }
                        mRootView.removeAllViews();

                        MainActivity.enableBGMSound(true);
                    }
                });
                // Set before the page loads so goBack treats the layer as up at once; music stays
                // muted until a close path re-enables it.
                is_show = true;

                MainActivity.enableBGMSound(false);

                WebView web_view = fl.findViewById(R.id.view_recm_web_view);
                web_view.setBackgroundColor(Color.TRANSPARENT);
                // Clearing the cache with true also removes disk files, so each open fetches the
                // page fresh.
                web_view.clearCache(true);

                web_view.getSettings().setJavaScriptEnabled(true);
                web_view.setHorizontalScrollBarEnabled(false);
                web_view.setVerticalScrollBarEnabled(false);

                String ua = web_view.getSettings().getUserAgentString();
                // Appends a marker to the default user agent so the server can tell requests come
                // from this app.
                web_view.getSettings().setUserAgentString(ua+";StoryApp");

                web_view.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean result = false;
                        Log.w("www", "shouldOverrideUrlLoading(A): "+url);

                        if (url.length() >= "native://".length() && url.substring(0, "native://".length()).equals("native://"))
                        {
                            String nativeUrl = url.replaceFirst("native", "http");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                            lc_activity.startActivity(browserIntent);
                            result = true;
                        }
                        else if (url.length() >= "natives://".length() && url.substring(0, "natives://".length()).equals("natives://"))
                        {
                            String nativeUrl = url.replaceFirst("natives", "https");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                            lc_activity.startActivity(browserIntent);
                            result = true;
                        }
                        return result;
                    }

                    // Same scheme handling as the String overload, for the request-based callback
                    // that newer WebView versions call.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        boolean result = false;
                        String url = request.getUrl().toString();
                        Log.w("www", "shouldOverrideUrlLoading(B): "+url);

                        if (url.length() >= "native://".length() && url.substring(0, "native://".length()).equals("native://"))
                        {
                            String nativeUrl = url.replaceFirst("native", "http");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                            lc_activity.startActivity(browserIntent);
                            result = true;
                        }
                        else if (url.length() >= "natives://".length() && url.substring(0, "natives://".length()).equals("natives://"))
                        {
                            String nativeUrl = url.replaceFirst("natives", "https");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                            lc_activity.startActivity(browserIntent);
                            result = true;
                        }
                        return result;
                    }

                    //between start and finish, the progress dialog will show
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each page start, including pages reached through goBack, shows the
                        // spinner and sets is_show_req.
                        super.onPageStarted(view, url, favicon);
                        RecmWebView.showProgress(lc_activity, "", "取得中...");
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Clears is_show_req, so goBack can act again once the page is done.
                        RecmWebView.dismissProgress();
                    }
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        RecmWebView.dismissProgress();
                    }
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        RecmWebView.dismissProgress();
                    }
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The default handler cancels the load on a certificate error; the spinner
                        // is then dismissed.
                        super.onReceivedSslError(view, handler, error);
                        RecmWebView.dismissProgress();
                    }
                    @Override
                    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                        super.onReceivedClientCertRequest(view, request);
                    }

                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                });

                // Loading starts only after the client is set, so the first page's start and
                // finish reach the handlers above.
                web_view.loadUrl(lc_url);
            }
        });
    }
}
