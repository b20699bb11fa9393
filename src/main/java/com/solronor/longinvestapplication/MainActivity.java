/*
 * Shows a remote web portal inside one WebView and wraps it in native navigation: a bottom bar
 * picks one of two floating-action-button menus, and each menu expands a column of rows whose
 * buttons load a page into that same WebView. MyWebViewClient filters each navigation by host, so
 * the site's own host and two other configured hosts stay in the app while any other link goes to
 * an external app. After every page load, a JavaScript bridge passes the rendered HTML back and it
 * is written to the debug log. The two open flags and the shared backdrop view tie the menus, the
 * bottom bar and the back button together, and onCreate must inflate the layout before the init
 * methods look up their views.
 */
package com.solronor.longinvestapplication;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag under which processHTML writes each page's HTML; filter logcat by it to see the
     * dumps.
     */
    private static final String TAG = "myLogs";

    /**
     * Looked up once in initWebView; every menu button, the bottom bar and the back button act on
     * this one instance, so both menus share a single page history.
     */
    private WebView webView;

    // FAB HOME
    private FloatingActionButton fabHomeWrap, fabHome, fabAbout, fabStructure, fabAffiliate, fabNews, fabFaq, fabContacts;
    /**
     * The row layouts, not the buttons, are what the show and close methods move, show and hide,
     * while fabHomeWrapLayout is instead shown or hidden by the bottom bar.
     */
    private LinearLayout fabHomeWrapLayout, fabHomeLayout, fabAboutLayout, fabStructureLayout, fabAffiliateLayout, fabNewsLayout, fabFaqLayout, fabContactsLayout;
    /**
     * True from showFABMenuHome until closeFABMenuHome; the wrap button, the back button and the
     * hide-on-end listener all read it, so it has to change before any animation starts.
     */
    private boolean isFABOpenHome = false;

    // FAB ACCOUNT
    private FloatingActionButton fabAccountWrap, fabAccount, fabDepositList, fabEarnings, fabReferrals, fabReferralLinks, fabSettings, fabSecurity, fabDeposit, fabWithdraw;
    /**
     * Same roles as the home set, but with nine rows instead of seven, so the account offsets run
     * two dimension steps further.
     */
    private LinearLayout fabAccountWrapLayout, fabAccountLayout, fabDepositListLayout, fabEarningsLayout, fabReferralsLayout, fabReferralsLinksLayout, fabSettingsLayout, fabSecurityLayout, fabDepositLayout, fabWithdrawLayout;
    /**
     * Tracks the account menu the way isFABOpenHome tracks the home menu; switching tabs in the
     * bottom bar closes the menu of the tab being left.
     */
    private boolean isFABOpenAccount = false;

    // BG LAYOUT
    private View fabBGLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, because every init method below resolves its views
        // with findViewById and would get null otherwise.
        setContentView(R.layout.activity_main);
        // A backdrop shared by both menus: either show method makes it visible and either close
        // method hides it, whichever menu it belongs to.
        fabBGLayout = findViewById(R.id.fab_bg_layout);

        initWebView();
        // The bottom-bar listener uses the wrap layouts that initFabHome and initFabAccount set,
        // which works because a selection can only arrive after onCreate has returned.
        initBottomNav();
        initFabHome();
        initFabAccount();
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);

        // JavaScript must be on for the javascript: URL injected in onPageFinished to run, as well
        // as for the page's own scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT; only methods marked
        // @JavascriptInterface, here processHTML, can be called from JavaScript.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // An anonymous subclass keeps MyWebViewClient's host filter and adds the HTML dump after
        // each finished load.
        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs a javascript: URL in the finished page that takes the html element's
                // innerHTML, wraps it in a literal '<head>' and '</head>' pair and hands the
                // string to processHTML. This fires again for every page, including those loaded
                // from the menus and the bottom bar.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        // Appends a space and the configured suffix to the WebView's default agent so every
        // request carries both; calling this a second time would append the suffix twice.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.user_agent_suffix));
        // The first page shown at start-up is a fixed address, unlike the menu and tab targets,
        // which come from string resources.
        webView.loadUrl("https://portal.example/?language=mob&a=login");
    }

    //region // Init

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each branch loads the tab's start page, shows that tab's wrap button, hides the
            // other tab's, and closes the other menu so its rows and the shared backdrop are not
            // left on screen behind a hidden wrap button.
            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    webView.loadUrl(getResources().getString(R.string.url_homepage));
                    fabHomeWrapLayout.setVisibility(View.VISIBLE);
                    fabAccountWrapLayout.setVisibility(View.GONE);
                    // This runs even when the account menu is already closed; it then only resets
                    // rotation and offsets to zero and hides the backdrop.
                    closeFABMenuAccount();
                    return true;
                }
                case R.id.navigation_account: {
                    webView.loadUrl(getResources().getString(R.string.url_login));
                    fabHomeWrapLayout.setVisibility(View.GONE);
                    fabAccountWrapLayout.setVisibility(View.VISIBLE);
                    closeFABMenuHome();
                    return true;
                }
            }
            // Returning true marks the tapped item as selected; an id matching neither case falls
            // through to false, which leaves the bar's selection as it was.
            return false;
        }
    };

    private void initBottomNav() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private void initFabHome() {
        // FAB MENU HOME
        fabHomeWrapLayout = findViewById(R.id.fab_home_wrap_layout);
        fabHomeLayout = findViewById(R.id.fab_home_layout);
        fabAboutLayout = findViewById(R.id.fab_about_layout);
        fabStructureLayout = findViewById(R.id.fab_structure_layout);
        fabAffiliateLayout = findViewById(R.id.fab_affiliate_layout);
        fabNewsLayout = findViewById(R.id.fab_news_layout);
        fabFaqLayout = findViewById(R.id.fab_faq_layout);
        fabContactsLayout = findViewById(R.id.fab_contacts_layout);

        fabHomeWrap = findViewById(R.id.fab_home_wrap);
        fabHome = findViewById(R.id.fab_home);
        fabAbout = findViewById(R.id.fab_about);
        fabStructure = findViewById(R.id.fab_structure);
        fabAffiliate = findViewById(R.id.fab_affiliate);
        fabNews = findViewById(R.id.fab_news);
        fabFaq = findViewById(R.id.fab_faq);
        fabContacts = findViewById(R.id.fab_contacts);

        // The wrap button toggles on the flag, so two taps open and then close the menu; the flag
        // itself is set inside the show and close methods, not here.
        fabHomeWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpenHome) {
                    showFABMenuHome();
                } else {
                    closeFABMenuHome();
                }
            }
        });

        // Every row button follows one pattern: load its string-resource URL into the WebView,
        // then close the menu so the rows and backdrop go away while the page loads. A new row
        // needs its own listener plus entries in showFABMenuHome, closeFABMenuHome and the end
        // listener.
        fabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_homepage));
                closeFABMenuHome();
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_about));
                closeFABMenuHome();
            }
        });

        fabStructure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_structure));
                closeFABMenuHome();
            }
        });

        fabAffiliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_affiliate));
                closeFABMenuHome();
            }
        });

        fabNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_news));
                closeFABMenuHome();
            }
        });

        fabFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_faq));
                closeFABMenuHome();
            }
        });

        fabContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_contacts));
                closeFABMenuHome();
            }
        });
    }

    private void initFabAccount() {
        // FAB MENU ACCOUNT
        fabAccountWrapLayout = findViewById(R.id.fab_account_wrap_layout);
        fabAccountLayout = findViewById(R.id.fab_account_layout);
        fabDepositListLayout = findViewById(R.id.fab_deposit_list_layout);
        fabEarningsLayout = findViewById(R.id.fab_earnings_layout);
        fabReferralsLayout = findViewById(R.id.fab_referrals_layout);
        fabReferralsLinksLayout = findViewById(R.id.fab_referrals_links_layout);
        fabSettingsLayout = findViewById(R.id.fab_settings_layout);
        fabSecurityLayout = findViewById(R.id.fab_security_layout);
        fabDepositLayout = findViewById(R.id.fab_deposit_layout);
        fabWithdrawLayout = findViewById(R.id.fab_withdraw_layout);

        fabAccountWrap = findViewById(R.id.fab_account_wrap);
        fabAccount = findViewById(R.id.fab_account);
        fabDepositList = findViewById(R.id.fab_deposit_list);
        fabEarnings = findViewById(R.id.fab_earnings);
        fabReferrals = findViewById(R.id.fab_referrals);
        fabReferralLinks = findViewById(R.id.fab_referrals_links);
        fabSettings = findViewById(R.id.fab_settings);
        fabSecurity = findViewById(R.id.fab_security);
        fabDeposit = findViewById(R.id.fab_deposit);
        fabWithdraw = findViewById(R.id.fab_withdraw);

        // Same toggle as the home wrap button, driven by isFABOpenAccount.
        fabAccountWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpenAccount) {
                    showFABMenuAccount();
                } else {
                    closeFABMenuAccount();
                }
            }
        });

        // Same load-then-close pattern as the home rows, closing with closeFABMenuAccount.
        fabAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_account));
                closeFABMenuAccount();
            }
        });

        fabDepositList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_deposit_list));
                closeFABMenuAccount();
            }
        });

        fabEarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_earnings));
                closeFABMenuAccount();
            }
        });

        fabReferrals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_referrals));
                closeFABMenuAccount();
            }
        });

        fabReferralLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_referral_links));
                closeFABMenuAccount();
            }
        });

        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_settings));
                closeFABMenuAccount();
            }
        });

        fabSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_security));
                closeFABMenuAccount();
            }
        });

        fabDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_deposit));
                closeFABMenuAccount();
            }
        });

        fabWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(getResources().getString(R.string.url_withdraw));
                closeFABMenuAccount();
            }
        });
    }
    //endregion // Init

    //region // Private methods
    private void showFABMenuHome() {
        // The flag is set first, then the rows and backdrop are made visible, because the close
        // listener leaves the rows GONE at rest and they must be on screen before they slide.
        isFABOpenHome = true;

        // MENU HOME
        fabHomeLayout.setVisibility(View.VISIBLE);
        fabAboutLayout.setVisibility(View.VISIBLE);
        fabStructureLayout.setVisibility(View.VISIBLE);
        fabAffiliateLayout.setVisibility(View.VISIBLE);
        fabNewsLayout.setVisibility(View.VISIBLE);
        fabFaqLayout.setVisibility(View.VISIBLE);
        fabContactsLayout.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        // rotationBy is relative, so the icon turns 180 degrees from its current angle;
        // closeFABMenuHome uses the absolute rotation(0), so an open-then-close pair ends back at
        // 0.
        fabHomeWrap.animate().rotationBy(180);
        // Rows rise by growing dimension resources, standard_55 for the first row through
        // standard_325 for the seventh, so the first row stays nearest the wrap button; the minus
        // sign moves them up because positive translationY points down.
        fabHomeLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabAboutLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
        fabStructureLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_145));
        fabAffiliateLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_190));
        fabNewsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_235));
        fabFaqLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_280));
        fabContactsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_325));
    }

    private void closeFABMenuHome() {
        // The flag is cleared at once, so the wrap and back buttons treat the menu as closed even
        // while the rows are still sliding back.
        isFABOpenHome = false;

        // MENU HOME
        fabBGLayout.setVisibility(View.GONE);
        // The backdrop is hidden right away, but the rows stay VISIBLE until their slide back to 0
        // ends.
        fabHomeWrap.animate().rotation(0);
        fabHomeLayout.animate().translationY(0);
        fabAboutLayout.animate().translationY(0);
        fabStructureLayout.animate().translationY(0);
        fabAffiliateLayout.animate().translationY(0);
        fabNewsLayout.animate().translationY(0);
        fabFaqLayout.animate().translationY(0);
        fabContactsLayout.animate().translationY(0);

        // The listener stays on this view's animator and also fires when a later opening animation
        // on the same row ends. The flag check below is what keeps the rows visible in that case.
        fabContactsLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Rows are hidden only if the menu is still closed when the slide ends. All rows
                // start together with the default duration, so the end of fabContactsLayout's
                // slide stands for all of them.
                if (!isFABOpenHome) {
                    fabHomeLayout.setVisibility(View.GONE);
                    fabAboutLayout.setVisibility(View.GONE);
                    fabStructureLayout.setVisibility(View.GONE);
                    fabAffiliateLayout.setVisibility(View.GONE);
                    fabNewsLayout.setVisibility(View.GONE);
                    fabFaqLayout.setVisibility(View.GONE);
                    fabContactsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void showFABMenuAccount() {
        // Mirrors showFABMenuHome for the nine account rows, using the account flag and the same
        // shared backdrop.
        isFABOpenAccount = true;

        // MENU ACCOUNT
        fabAccountLayout.setVisibility(View.VISIBLE);
        fabDepositListLayout.setVisibility(View.VISIBLE);
        fabEarningsLayout.setVisibility(View.VISIBLE);
        fabReferralsLayout.setVisibility(View.VISIBLE);
        fabReferralsLinksLayout.setVisibility(View.VISIBLE);
        fabSettingsLayout.setVisibility(View.VISIBLE);
        fabSecurityLayout.setVisibility(View.VISIBLE);
        fabDepositLayout.setVisibility(View.VISIBLE);
        fabWithdrawLayout.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        fabAccountWrap.animate().rotationBy(180);
        fabAccountLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabDepositListLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
        fabEarningsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_145));
        fabReferralsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_190));
        fabReferralsLinksLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_235));
        fabSettingsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_280));
        fabSecurityLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_325));
        // Offsets continue in the same steps past the home menu's last one, with withdraw at
        // standard_370 and deposit in the top slot at standard_415, so the rising order differs
        // from the order in which the rows are declared.
        fabWithdrawLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_370));
        fabDepositLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_415));
    }

    private void closeFABMenuAccount() {
        // The account flag is cleared first, as in closeFABMenuHome, before the rows slide back.
        isFABOpenAccount = false;

        // MENU ACCOUNT
        fabBGLayout.setVisibility(View.GONE);
        fabAccountWrap.animate().rotation(0);
        fabAccountLayout.animate().translationY(0);
        fabDepositListLayout.animate().translationY(0);
        fabEarningsLayout.animate().translationY(0);
        fabReferralsLayout.animate().translationY(0);
        fabReferralsLinksLayout.animate().translationY(0);
        fabSettingsLayout.animate().translationY(0);
        fabSecurityLayout.animate().translationY(0);
        fabDepositLayout.animate().translationY(0);
        fabWithdrawLayout.animate().translationY(0);

        // The hide listener rides on fabWithdrawLayout's animator and stays attached there as
        // well, so onAnimationEnd rechecks isFABOpenAccount before hiding anything.
        fabWithdrawLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFABOpenAccount) {
                    fabAccountLayout.setVisibility(View.GONE);
                    fabDepositListLayout.setVisibility(View.GONE);
                    fabEarningsLayout.setVisibility(View.GONE);
                    fabReferralsLayout.setVisibility(View.GONE);
                    fabReferralsLinksLayout.setVisibility(View.GONE);
                    fabSettingsLayout.setVisibility(View.GONE);
                    fabSecurityLayout.setVisibility(View.GONE);
                    fabDepositLayout.setVisibility(View.GONE);
                    fabWithdrawLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    //endregion // Private methods

    //region // Overrides

    @Override
    public void onBackPressed() {
        // Back first closes whichever menu is open, checking home before account, then steps back
        // in the WebView history, and leaves the activity only when neither applies. Example: with
        // a menu open on a page reached from the start page, the first press closes the menu, the
        // second returns to the start page and the third reaches super.onBackPressed.
        if (isFABOpenHome) {
            closeFABMenuHome();
        } else if (isFABOpenAccount) {
            closeFABMenuAccount();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Decides for each navigation whether the WebView loads the URL: false keeps it in the app,
     * and true means the code below has already dealt with it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // getHost is null for URLs without an authority, such as mailto: or tel:, and those
            // always take the external-app branch.
            String host = Uri.parse(url).getHost();
            if (host == null || !(host.endsWith(getResources().getString(R.string.url_site)) ||
                    (host.endsWith(getResources().getString(R.string.url_pm))) ||
                    (host.endsWith(getResources().getString(R.string.url_py))))) {

                // ACTION_VIEW with the full URL lets the system pick a browser or another app that
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; it is left unopened.
                }
                // Returning true stops the WebView from loading the URL itself, because the intent
                // above has already handed it off, or no app can take it.
                return true; // доступ запрещен
            }
            // Allowed hosts return false so the WebView loads them itself and keeps them in its
            // back history, which onBackPressed relies on.
            return false; // доступ разрешен
        }
    }

    /**
     * Bridge object registered as HTMLOUT. Page JavaScript calls its methods on a WebView
     * background thread, not the UI thread, so any view work added here would have to be posted to
     * the main thread.
     */
    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Writes the whole HTML string at debug level under TAG; logcat truncates very long
            // entries, so large pages appear only in part.
            Log.d(TAG, html);
        }
    }

    //endregion // Overrides
}
