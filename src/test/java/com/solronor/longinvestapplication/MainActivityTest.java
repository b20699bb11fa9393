/*
 * Drives MainActivity under Robolectric and checks its WebView, bottom navigation and two floating
 * menus only from the outside. Before each test, setUp builds a fresh activity and caches its
 * WebView and navigation view. Tests then click views, select tabs or press back, and read the
 * WebView's last loaded URL and each view's visibility through small helpers. Closing animations
 * finish only when endAnimations idles the main looper, so checks made before that call see the
 * start of a close and checks made after it see the end. checkMenu walks every item of one menu
 * and reopens the menu each time, because an item click closes it.
 */
package com.solronor.longinvestapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private BottomNavigationView navView;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its first page load has
        // already happened when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        navView = activity.findViewById(R.id.nav_view);
    }

    @Test
    public void startsOnTheLoginPageWithScriptBridgeAndAgentSuffix() {
        // The first page is pinned as a literal address rather than read from a resource, so the
        // test fails if the starting page or its query changes.
        assertEquals("https://portal.example/?language=mob&a=login", lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The name registered here must match the window.HTMLOUT object that the injected script
        // calls in eachLoadedPageHandsItsMarkupToTheLog.
        assertNotNull(shadowOf(webView).getJavascriptInterface("HTMLOUT"));
        // The suffix must be appended after exactly one space, so the stock agent string stays
        // intact in front of it.
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" " + activity.getString(R.string.user_agent_suffix)));
    }

    @Test
    public void tabsLoadTheirPageSwapTogglesAndCloseTheOtherMenu() {
        click(R.id.fab_home_wrap);
        // The home menu is open at this point, so the tab switch must also close it. Its
        // background hides at once, but its rows hide only after the animation ends.
        navView.setSelectedItemId(R.id.navigation_account);
        assertEquals(activity.getString(R.string.url_login), lastUrl());
        assertVisibility(View.VISIBLE, R.id.fab_account_wrap_layout);
        assertVisibility(View.GONE, R.id.fab_home_wrap_layout, R.id.fab_bg_layout);
        endAnimations();
        assertVisibility(View.GONE, R.id.fab_contacts_layout);

        click(R.id.fab_account_wrap);
        navView.setSelectedItemId(R.id.navigation_home);
        assertEquals(activity.getString(R.string.url_homepage), lastUrl());
        assertVisibility(View.VISIBLE, R.id.fab_home_wrap_layout);
        assertVisibility(View.GONE, R.id.fab_account_wrap_layout, R.id.fab_bg_layout);
        endAnimations();
        assertVisibility(View.GONE, R.id.fab_withdraw_layout);

        // An item the listener does not know is reported unhandled and so is not selected.
        navView.getMenu().add(0, 42, 0, "Other");
        navView.setSelectedItemId(42);
        // Home stays selected because the previous step selected it and the unknown item was
        // refused.
        assertEquals(R.id.navigation_home, navView.getSelectedItemId());
    }

    @Test
    public void homeMenuLiftsItsRowsAndEachItemLoadsItsPageAndCloses() {
        // The four arrays line up by index: row i gets lift i, and clicking item i must load url
        // i.
        checkMenu(R.id.fab_home_wrap,
                new int[] {R.id.fab_home_layout, R.id.fab_about_layout, R.id.fab_structure_layout,
                        R.id.fab_affiliate_layout, R.id.fab_news_layout, R.id.fab_faq_layout,
                        R.id.fab_contacts_layout},
                new int[] {R.dimen.standard_55, R.dimen.standard_100, R.dimen.standard_145,
                        R.dimen.standard_190, R.dimen.standard_235, R.dimen.standard_280,
                        R.dimen.standard_325},
                new int[] {R.id.fab_home, R.id.fab_about, R.id.fab_structure, R.id.fab_affiliate,
                        R.id.fab_news, R.id.fab_faq, R.id.fab_contacts},
                new int[] {R.string.url_homepage, R.string.url_about, R.string.url_structure,
                        R.string.url_affiliate, R.string.url_news, R.string.url_faq,
                        R.string.url_contacts});
    }

    @Test
    public void accountMenuLiftsItsRowsWithDepositTopmostAndEachItemLoadsItsPage() {
        // The account tab is selected first because the account toggle's wrapper is shown only on
        // that tab. Deposit comes last in the arrays, so it gets the largest lift and sits
        // topmost.
        navView.setSelectedItemId(R.id.navigation_account);
        checkMenu(R.id.fab_account_wrap,
                new int[] {R.id.fab_account_layout, R.id.fab_deposit_list_layout,
                        R.id.fab_earnings_layout, R.id.fab_referrals_layout,
                        R.id.fab_referrals_links_layout, R.id.fab_settings_layout,
                        R.id.fab_security_layout, R.id.fab_withdraw_layout, R.id.fab_deposit_layout},
                new int[] {R.dimen.standard_55, R.dimen.standard_100, R.dimen.standard_145,
                        R.dimen.standard_190, R.dimen.standard_235, R.dimen.standard_280,
                        R.dimen.standard_325, R.dimen.standard_370, R.dimen.standard_415},
                new int[] {R.id.fab_account, R.id.fab_deposit_list, R.id.fab_earnings,
                        R.id.fab_referrals, R.id.fab_referrals_links, R.id.fab_settings,
                        R.id.fab_security, R.id.fab_withdraw, R.id.fab_deposit},
                new int[] {R.string.url_account, R.string.url_deposit_list, R.string.url_earnings,
                        R.string.url_referrals, R.string.url_referral_links, R.string.url_settings,
                        R.string.url_security, R.string.url_withdraw, R.string.url_deposit});
    }

    @Test
    public void reopenBeforeTheCloseEndsKeepsTheRowsShown() {
        // The clicks open, close and reopen the menu before the close animation can end. The rows
        // must still be visible once animations finish, so a late close must not hide a reopened
        // menu.
        click(R.id.fab_home_wrap);
        click(R.id.fab_home_wrap);
        click(R.id.fab_home_wrap);
        endAnimations();
        assertVisibility(View.VISIBLE, R.id.fab_home_layout, R.id.fab_contacts_layout, R.id.fab_bg_layout);
    }

    @Test
    public void backClosesAnOpenMenuElseGoesBackElseLeaves() {
        click(R.id.fab_home_wrap);
        // With a menu open, back only closes the menu; it neither navigates the page nor finishes
        // the activity.
        activity.onBackPressed();
        assertVisibility(View.GONE, R.id.fab_bg_layout);
        assertFalse(activity.isFinishing());

        navView.setSelectedItemId(R.id.navigation_account);
        click(R.id.fab_account_wrap);
        activity.onBackPressed();
        assertVisibility(View.GONE, R.id.fab_bg_layout);
        assertFalse(activity.isFinishing());

        ShadowWebView shadowWebView = shadowOf(webView);
        // Two history entries give the WebView a page to go back to, so the next back press goes
        // back instead of leaving.
        shadowWebView.pushEntryToHistory(activity.getString(R.string.url_login));
        shadowWebView.pushEntryToHistory(activity.getString(R.string.url_about));
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The count stays at one, so this press did not go back in the WebView; it finished the
        // activity instead.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void siteAndPaymentHostsStayInTheWebViewOtherLinksGoToAnotherApp() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.url_faq)));
        // A subdomain in front of the url_pm host is still kept inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "https://checkout." + activity.getString(R.string.url_pm) + "/pay"));
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "https://" + activity.getString(R.string.url_py) + "/"));
        // Links kept inside the WebView must not also start another activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Both a web link and a mailto link become an ACTION_VIEW intent that carries the URL
        // unchanged as its data.
        for (String url : new String[] {"https://elsewhere.example/page", "mailto:help@portal.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }

        // A link that no installed app handles is still kept out of the WebView, without a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once checkActivities(true) is set, starting an activity that nothing resolves throws;
        // the client must catch that and still report the URL as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+100200300"));
    }

    @Test
    public void eachLoadedPageHandsItsMarkupToTheLog() throws Exception {
        // When a page finishes loading, the client loads a javascript: URL that passes the page
        // markup to the bridge. That script, not the page, becomes the last loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, activity.getString(R.string.url_faq));
        assertTrue(lastUrl().startsWith("javascript:window.HTMLOUT.processHTML("));

        Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        // The bridge is reached by reflection because the test never names its class;
        // setAccessible lets the call through even when that class is not public.
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, "<head><title>FAQ</title></head>");
        // The markup must reach the log unchanged, as the first entry under the "myLogs" tag.
        assertEquals("<head><title>FAQ</title></head>", ShadowLog.getLogsForTag("myLogs").get(0).msg);
    }

    /** Opens the menu, checks each row's lift, then lets each item load its page and close it. */
    private void checkMenu(int toggle, int[] rows, int[] lifts, int[] items, int[] urls) {
        // Each pass reopens the menu, because the item clicked in the previous pass closed it.
        for (int i = 0; i < items.length; i++) {
            click(toggle);
            assertVisibility(View.VISIBLE, rows);
            assertVisibility(View.VISIBLE, R.id.fab_bg_layout);
            endAnimations();
            // While the menu is open, the toggle is turned half a revolution; the 0.5 tolerance
            // absorbs float rounding in the animation's end value.
            assertEquals(180f, activity.findViewById(toggle).getRotation(), 0.5f);
            for (int row = 0; row < rows.length; row++) {
                // Each row is lifted upward by its dimension in pixels, which is why the expected
                // value is negated.
                assertEquals(-activity.getResources().getDimension(lifts[row]),
                        activity.findViewById(rows[row]).getTranslationY(), 0.5f);
            }

            click(items[i]);
            assertEquals(activity.getString(urls[i]), lastUrl());
            // On an item click the background hides immediately, while the rows stay visible until
            // the close animation ends.
            assertVisibility(View.GONE, R.id.fab_bg_layout);
            endAnimations();
            assertVisibility(View.GONE, rows);
            // After closing, the first row has dropped back to its resting position.
            assertEquals(0f, activity.findViewById(rows[0]).getTranslationY(), 0.5f);
        }
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The view's resource name is used as the failure message, so a failing check names
            // the view it was about.
            assertEquals(activity.getResources().getResourceEntryName(id),
                    visibility, activity.findViewById(id).getVisibility());
        }
    }

    private void endAnimations() {
        // Advancing the main looper clock by one second runs the posted animation frames and end
        // actions; this assumes every menu animation finishes within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
