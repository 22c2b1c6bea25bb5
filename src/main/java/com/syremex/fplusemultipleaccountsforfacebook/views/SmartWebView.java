package com.syremex.fplusemultipleaccountsforfacebook.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * WebView that keeps one account's cookies in its own jar: a preferences file named by the account
 * index, holding the cookie string of each url that was restored.
 */
public class SmartWebView extends WebView {

    /** Name of the jar whose cookies the shared cookie store holds now. */
    private static String jarInStore;

    private String jarName;
    private SharedPreferences cookieJar;
    private final Set<String> restoredUrls = new LinkedHashSet<String>();

    public SmartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Links open in this view, so its history is the account's page history.
        setWebViewClient(new WebViewClient());
    }

    public void setCookieJarIndex(int index) {
        jarName = String.valueOf(index);
        cookieJar = getContext().getSharedPreferences(jarName, Context.MODE_PRIVATE);
    }

    /**
     * Puts the jar's cookies for the url into the cookie store and remembers the url for saving.
     */
    public void restoreCookies(String url, CookieRestoreCallback callback) {
        String cookies = cookieJar.getString(url, null);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                CookieManager.getInstance().setCookie(url, cookie.trim());
            }
        }
        restoredUrls.add(url);
        jarInStore = jarName;

        if (callback != null) {
            callback.onRestored();
        }
    }

    /**
     * Stores the cookie store's current cookies of every remembered url back into the jar. A page
     * torn down from the back stack, after another account filled the store, saves nothing.
     */
    public void saveFacebookCookies() {
        if (!jarName.equals(jarInStore))
            return;
        SharedPreferences.Editor editor = cookieJar.edit();
        for (String url : restoredUrls) {
            editor.putString(url, CookieManager.getInstance().getCookie(url));
        }
        editor.apply();
    }

    public interface CookieRestoreCallback {
        void onRestored();
    }
}
