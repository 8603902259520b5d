package com.zalvovan;

import android.net.Uri;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;

/**
 * The maker's pages (notices, promotions, coupons, support, review), shown in the web view for
 * the signed-in player.
 */
public class UIView {
    public interface UIViewListener {
        void onOpened();

        void onFailed();

        void onClosed();

        void onRewarded();
    }

    /** Without a signed-in session (or its page address) the listener hears onFailed. */
    public static void show(int pageId, UIViewListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        String pages = session.getUrl("uiviewUrl");
        if (!session.isSignedIn() || pages == null) {
            listener.onFailed();
            return;
        }
        String url = Uri.parse(pages).buildUpon()
                .appendQueryParameter("pageId", String.valueOf(pageId))
                .appendQueryParameter("playerId", session.getPlayerID())
                .appendQueryParameter("gameToken", session.getGameToken())
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("language", ConfigurationImpl.getInstance().getLanguage().name())
                .build().toString();
        CommonWebView.show(url, listener);
    }
}
