package com.zalvovan.mherosgb;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView ignores postUrl: this one loads the page and keeps the posted body, so the
 * console and the tests see a POST.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
    private byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostData = postData;
        loadUrl(url);
    }

    public byte[] getLastPostData() {
        return lastPostData;
    }
}
