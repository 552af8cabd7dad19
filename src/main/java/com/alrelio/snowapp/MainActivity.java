/*
 * Hosts a WebView running a web app whose version, id, address and name come from the appConfig
 * asset, with a header bar that shows the page title and a back arrow. onCreate loads the config,
 * styles the status bar, wires the header and WebView, then registers this activity with
 * JavaScript as SnowApp and opens the app's login page. Page scripts can read, store and clear one
 * login kept in AccountManager, but only while the tracked page URL has the same scheme, host and
 * port as the app URL. Scripts can also read the app id, and they can hide or show the header by
 * moving and resizing the container, using heights captured when the window gains focus.
 */
package com.alrelio.snowapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.alrelio.snowapp.views.HeaderBarView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MainActivity extends AppCompatActivity {

    /**
     * Account type under which this class keeps its stored login in AccountManager.
     */
    private static final String TYPE_ACCOUNT = "com.alrelio.snowapp.account";
    private static final String SNOW_USER_AGENT = "SnowApp";

    private WebView m_web_view;
    private HeaderBarView m_header_bar_view;
    private LinearLayout m_container;

    /**
     * Both stay 0 until onWindowFocusChanged measures them, and showHeaderView uses them as they
     * are at the time of the call.
     */
    private int m_container_height;
    private int m_header_view_height;

    private String m_version;
    private String m_app_id;
    private String m_app_url;
    private String m_app_name;

    /**
     * Written by the WebView client callbacks and read by the JavaScript interface methods, which
     * run on a different thread, hence volatile.
     */
    private volatile String m_page_url;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // If the asset is missing or cannot be read, the stack trace is printed and all four
        // config fields stay null, so the user agent and the start URL are then built with the
        // text null.
        Properties config = new Properties();
        try (InputStream rawFile = getAssets().open("appConfig")) {
            BufferedReader bf = new BufferedReader(new InputStreamReader(rawFile));
            config.load(bf);
            m_version = config.getProperty("version");
            m_app_id = config.getProperty("appId");
            m_app_url = config.getProperty("appUrl");
            m_app_name = config.getProperty("appName");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On API 23 and up, the layout extends under a transparent status bar with dark icons; the
        // second setSystemUiVisibility call replaces the first, so LAYOUT_STABLE does not stay
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR   // Keep text dark
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        m_container = findViewById(R.id.container);
        m_header_bar_view = findViewById(R.id.activity_main_headerbarview);
        m_header_bar_view.setTitle(m_app_name);
        // The back arrow starts hidden, and onLoadResource shows it once the WebView has history.
        m_header_bar_view.setLeftLayoutVisible(false);
        m_header_bar_view.setOnViewClick(new HeaderBarView.onViewClick() {

            @Override
            public void leftClick(View v) {
                // Nothing happens when there is no history, so the arrow does nothing on the first
                // page.
                if (m_web_view.canGoBack()) {
                    m_web_view.goBack();
                }
            }

            @Override
            public void rightClick(View v) {

            }
        });
        m_web_view = findViewById(R.id.activity_main_webview);
        m_web_view.requestFocus();
        WebSettings webSettings = m_web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The user agent becomes the default string plus a slash, the config version, a space and
        // SnowApp; for example, version 1.0 gives the default string followed by /1.0 SnowApp.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/" + m_version + " " + SNOW_USER_AGENT);

        m_web_view.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page starts and history updates both record the URL, so navigations that only
                // update history are tracked as well.
                m_page_url = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                m_page_url = url;
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // This runs on every resource load, so the back arrow keeps following whether the
                // WebView can go back.
                m_header_bar_view.setLeftLayoutVisible(m_web_view.canGoBack());
                super.onLoadResource(view, url);
            }
        });
        m_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title that is empty or the literal text null leaves the previous header title
                // in place.
                if (!title.equals("null") && title.length() > 0)
                    m_header_bar_view.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
        m_web_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled. Back first steps through WebView history and passes on
                // to default handling only when there is no history left.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && m_web_view.canGoBack()) {
                        m_web_view.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        // Exposes every method of this activity marked @JavascriptInterface to page scripts under
        // the name SnowApp.
        m_web_view.addJavascriptInterface(this, "SnowApp");
        // The start page is the configured app URL with /apps/app-login appended; for an appUrl X
        // it is X/apps/app-login.
        m_web_view.loadUrl(m_app_url + "/apps/app-login");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //这里的getMeasuredHeight获取到的值才是真实的数值
        m_container_height = m_container.getMeasuredHeight();
        // showHeaderView reads these values, so its result depends on a focus change having
        // happened before the call.
        m_header_view_height = m_header_bar_view.getMeasuredHeight();
    }

    @JavascriptInterface
    public String getIdentity() {
        // Returns a JSON object holding the account and password of the first stored login, or an
        // empty object when no login is stored or the page is not on the app's scheme, host and
        // port.
        AccountManager accountManager = AccountManager.get(this);
        Account account = getAccount(accountManager);
        JSONObject identity = new JSONObject();
        if (account != null && isAppPage()) {
            String accountName = account.name;
            String password = accountManager.getPassword(account);
            identity.put("account", accountName);
            identity.put("password", password);
        }
        return identity.toJSONString();
    }

    @JavascriptInterface
    public void setIdentity(String account_info) {
        // Null or empty input, or a page outside the app, leaves the stored accounts untouched.
        // Otherwise every stored account of this type is removed before the new one is added, and
        // an empty JSON object just clears the stored login.
        if (account_info == null || account_info.length() <= 0 || !isAppPage())
            return;
        JSONObject identity = JSONObject.parseObject(account_info);
        AccountManager accountManager = AccountManager.get(this);
        clearAccounts(accountManager);
        if (identity != null && !identity.isEmpty()) {
            accountManager.addAccountExplicitly(new Account(identity.getString("account"), TYPE_ACCOUNT), identity.getString("password"), null);
        }
    }

    @JavascriptInterface
    public void clearIdentity() {
        AccountManager accountManager = AccountManager.get(this);
        Account account = getAccount(accountManager);
        // The account itself is kept and only its password is overwritten, so getIdentity
        // afterwards still returns the account name.
        if (account != null && isAppPage()) {
            accountManager.setPassword(account, "");
        }
    }

    private boolean isAppPage() {
        // The volatile field is read once, so the null check and the parse both use the same URL.
        String pageUrl = m_page_url;
        if (pageUrl == null || m_app_url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri app = Uri.parse(m_app_url);
        // A match needs the scheme and host to agree, ignoring case, and the ports to be equal.
        // For example, http and https on the same host do not match, and a page URL with an
        // explicit port does not match an app URL without one, because getPort returns -1 when no
        // port is written.
        return app.getHost() != null
                && app.getHost().equalsIgnoreCase(page.getHost())
                && app.getScheme() != null
                && app.getScheme().equalsIgnoreCase(page.getScheme())
                && app.getPort() == page.getPort();
    }

    private Account getAccount(AccountManager accountManager) {
        // The first account of the type is used; setIdentity clears the list before adding, so it
        // normally holds a single entry.
        Account[] accounts = accountManager.getAccountsByType(TYPE_ACCOUNT);
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    private void clearAccounts(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType(TYPE_ACCOUNT);
        for (int i = 0;i < accounts.length;i ++) {
            accountManager.removeAccountExplicitly(accounts[i]);
        }
    }

    @JavascriptInterface
    public String getAppId() {
        // Unlike the identity methods, this one returns its value without the isAppPage check.
        return m_app_id;
    }

    @JavascriptInterface
    public void showHeaderView(boolean show) {
        // When hiding, the container moves up by the header height and grows by the same amount;
        // for example, a header of 56 and a container of 1000 give y -56 and height 1056. When
        // showing, y is 0 and the height is the stored container height.
        final int top;
        final int new_height;
        if (show){
            top = 0;
            new_height = m_container_height;
        }else{
            top = -m_header_view_height;
            new_height = m_header_view_height + m_container_height;
        }
        // JavaScript interface calls arrive off the UI thread, so the view changes are posted to
        // it, using the values computed above as captured finals.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_container.setY(top);
                m_container.getLayoutParams().height = new_height;
                m_container.requestLayout();
            }
        });
    }
}
