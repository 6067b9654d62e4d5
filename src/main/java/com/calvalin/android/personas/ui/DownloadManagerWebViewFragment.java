package com.calvalin.android.personas.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.util.Const;

/**
 * A fragment whose WebView hands its downloads, such as a PDF bill, to the system DownloadManager.
 */
public abstract class DownloadManagerWebViewFragment extends Fragment {

    /**
     * The name of the next download only, set before the page that starts it is loaded.
     */
    private String mFilename;

    public void setFilename(String filename) {
        mFilename = filename;
    }

    /**
     * Sets up the WebView for the current connection and loads the page; a null interface attaches none.
     */
    protected abstract void initWebView(Object javascriptInterface);

    /**
     * The WebView gives every page it shows NativeBridge, so it keeps only the portal's own pages. A
     * link to another web address opens in the browser instead.
     *
     * @return true when the address was handed to the browser
     */
    protected boolean openOutsidePortal(String url) {
        Uri uri = Uri.parse(url);
        Uri portal = Uri.parse(Const.getBaseUrl());
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                || (portal.getScheme().equals(uri.getScheme()) && portal.getAuthority().equalsIgnoreCase(uri.getAuthority()))) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    protected void initDownloadListenerOnWebView(WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Without a name from the page, the name comes from the response.
                String filename = mFilename != null ? mFilename : URLUtil.guessFileName(url, contentDisposition, mimeType);
                mFilename = null;

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);
                // The portal's session cookie goes with the request, since the file is behind the login.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                request.setTitle(filename);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            }
        });
    }
}
