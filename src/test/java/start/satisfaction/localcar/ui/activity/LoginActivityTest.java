/*
 * Tests LoginActivity's phone check and terms link, then WebViewActivity's delayed progress, error
 * page, mail links and back handling, all through Robolectric shadows with no real network or
 * WebView.
 */
package start.satisfaction.localcar.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void phoneNeedsTenTypedCharactersAndKeepsOnlyDigits() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.phone_number);
        // Nine characters, one short of ten, so the field shows the empty_phone error and the
        // screen stays open.
        phone.setText("912345678");
        login.findViewById(R.id.sign_in).performClick();
        assertEquals(app.getString(R.string.empty_phone), phone.getError().toString());
        assertFalse(login.isFinishing());

        // Ten characters pass though only eight are digits; the spaces are dropped and 7 is put in
        // front, giving 791234567.
        phone.setText("912 345 67");
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(login.isFinishing());
        assertEquals("791234567", shadowOf(login).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void termsLinkOpensTermsInWebView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView terms = (TextView) login.findViewById(R.id.terms_link);
        Spanned text = (Spanned) terms.getText();
        // The first clickable span must cover exactly the terms_of_use text.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(app.getString(R.string.terms_of_use), text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(terms);

        // The span starts WebViewActivity; building it from that intent loads TERMS_URL.
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview);
        assertEquals(Constants.TERMS_URL, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, Constants.TERMS_URL, null);
        // The progress layout appears only 1000 ms after a page starts: still GONE at 999 ms,
        // VISIBLE at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.GONE, web.findViewById(R.id.progress_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_layout).getVisibility());

        // After a load error, finishing the page hides the progress and shows not_available.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", Constants.TERMS_URL);
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.not_available).getVisibility());

        // A mailto link is not loaded in the WebView; returning true means it went to an
        // ACTION_SENDTO intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@example.com"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // With no history to go back to, back finishes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void backGoesToThePreviousPageButNotToAnErrorPage() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", Constants.TERMS_URL);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview);
        for (String url : new String[]{Constants.TERMS_URL, "http://taxi-service.example/mobile/page/104"}) {
            // Two normal entries: back goes back one page and the screen stays open.
            shadowOf(webView).pushEntryToHistory(url);
        }
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webView.clearHistory();
        for (String url : new String[]{"about:blank", "http://taxi-service.example/mobile/page/104"}) {
            // When the previous entry is about:blank, back finishes the screen instead of going
            // there.
            shadowOf(webView).pushEntryToHistory(url);
        }
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
