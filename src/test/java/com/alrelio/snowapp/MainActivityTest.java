/*
 * Drives MainActivity under Robolectric and reaches its WebView through the shadow. Instead of
 * loading real pages, the tests fire the WebViewClient and WebChromeClient callbacks by hand, so
 * each test sets the page it claims to be on. They check four things: the header title and back
 * area against the WebView's history; that the identity bridge stores a login in AccountManager
 * only for pages on the app's own origin; the app id; and that hiding the header moves the content
 * container up by the header's height.
 */
package com.alrelio.snowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The origin that counts as the app's own. The identity test changes its port, its scheme and
     * its host in turn and expects an empty identity each time.
     */
    private static final String APP_URL = "http://localhost:8080";
    private static final String TYPE_ACCOUNT = "com.alrelio.snowapp.account";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        webView = activity.findViewById(R.id.activity_main_webview);
        shadowWebView = shadowOf(webView);
    }

    /**
     * Fires only onPageStarted, from which the activity judges the current page. Nothing is
     * loaded, so the shadow's last loaded URL keeps the initial one.
     */
    private void openPage(String url) {
        shadowWebView.getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void shellLoadsTheAppUnderItsHeaderBar() {
        TextView title = activity.findViewById(R.id.header_bar_title);
        assertEquals("SnowApp", title.getText().toString());
        assertEquals(APP_URL + "/apps/app-login", shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/1.0 SnowApp"));
        assertSame(activity, shadowWebView.getJavascriptInterface("SnowApp"));

        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Login");
        // The titles "null" and "" must be ignored, leaving "Login" in place.
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "null");
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("Login", title.getText().toString());

        View back = activity.findViewById(R.id.header_bar_left);
        // Back is hidden on the first page. The check allows either INVISIBLE or GONE.
        assertTrue(back.getVisibility() != View.VISIBLE);
        shadowWebView.pushEntryToHistory(APP_URL + "/apps/app-login");
        shadowWebView.pushEntryToHistory(APP_URL + "/apps/home");
        // With two entries in the history, a resource load is expected to reveal the back area.
        shadowWebView.getWebViewClient().onLoadResource(webView, APP_URL + "/apps/home");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());

        // Another entry is pushed so the back key still finds history to go back through.
        shadowWebView.pushEntryToHistory(APP_URL + "/apps/home");
        // Robolectric's WebView hands no key to its listener: the test does the WebView's part.
        View.OnKeyListener onKey = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // True means the key was used to go back inside the WebView, which raises the goBack count
        // from 1 to 2.
        assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void identityIsRememberedAndGivenOnlyToAppPages() {
        Intent authenticator = new Intent("android.accounts.AccountAuthenticator").setPackage(activity.getPackageName());
        // Exactly one service in the package must answer the account-authenticator action.
        assertEquals(1, activity.getPackageManager().queryIntentServices(authenticator, 0).size());
        AccountManager accountManager = AccountManager.get(activity);
        openPage(APP_URL + "/apps/app-login");
        activity.setIdentity("{\"account\":\"ann\",\"password\":\"secret\"}");
        JSONObject identity = JSONObject.parseObject(activity.getIdentity());
        assertEquals("ann", identity.getString("account"));
        assertEquals("secret", identity.getString("password"));

        // Port, scheme and host each differ from APP_URL in turn, and each time the stored
        // identity is hidden as "{}".
        openPage("http://localhost:9090/apps/app-login");
        assertEquals("{}", activity.getIdentity());
        openPage("https://localhost:8080/apps/app-login");
        assertEquals("{}", activity.getIdentity());
        openPage("http://example.com:8080/apps/app-login");
        assertEquals("{}", activity.getIdentity());
        // Neither setting nor clearing from a foreign page touches the stored account, so ann's
        // password is still there.
        activity.setIdentity("{\"account\":\"eve\",\"password\":\"evil\"}");
        activity.clearIdentity();
        assertEquals("secret", accountManager.getPassword(accountManager.getAccountsByType(TYPE_ACCOUNT)[0]));

        openPage(APP_URL + "/apps/home");
        // On an app page a new login replaces the old one: there is still one account, now named
        // bob.
        activity.setIdentity("{\"account\":\"bob\",\"password\":\"word\"}");
        Account[] accounts = accountManager.getAccountsByType(TYPE_ACCOUNT);
        assertEquals(1, accounts.length);
        assertEquals("bob", accounts[0].name);
        activity.clearIdentity();
        // clearIdentity keeps the account but blanks its password to "".
        assertEquals("", accountManager.getPassword(accounts[0]));
        // An empty string changes nothing, while "{}" removes the account.
        activity.setIdentity("");
        assertEquals(1, accountManager.getAccountsByType(TYPE_ACCOUNT).length);
        activity.setIdentity("{}");
        assertEquals(0, accountManager.getAccountsByType(TYPE_ACCOUNT).length);
    }

    @Test
    public void appIdComesFromAppConfig() {
        assertEquals("snowapp", activity.getAppId());
    }

    @Test
    public void headerHidesByMovingTheContainerUp() {
        View container = activity.findViewById(R.id.container);
        // Both heights are read after setup has measured the views, and the header must be taller
        // than 0 for the checks below to mean anything.
        int header = activity.findViewById(R.id.activity_main_headerbarview).getMeasuredHeight();
        int height = container.getMeasuredHeight();
        assertTrue(header > 0);

        activity.showHeaderView(false);
        // Runs whatever showHeaderView left queued on the main thread before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Hidden: the container's top moves up by the header's height and its height grows by the
        // same amount, so its bottom stays put. With a 48 px header, for example, y becomes -48
        // and the height gains 48.
        assertEquals(-header, container.getY(), 0);
        assertEquals(height + header, container.getHeight());

        activity.showHeaderView(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Shown again: position and height return to their starting values.
        assertEquals(0, container.getY(), 0);
        assertEquals(height, container.getHeight());
    }
}
