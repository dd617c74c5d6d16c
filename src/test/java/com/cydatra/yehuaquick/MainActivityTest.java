/*
 * Drives MainActivity under Robolectric and checks its book list, row clicks, first-start
 * agreement dialog and the links that open web pages. Tests that need the network start a loopback
 * server through TestHost, which points the JVM's HTTP proxy at it. The @After hook stops that
 * server, so each test gets its own. Books arrive asynchronously, so showList idles the main
 * looper until the adapter has items. Dialogs are read through ShadowDialog, and any screen opened
 * is read from the activity's shadow as the next started intent.
 */
package com.cydatra.yehuaquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The privacy page address that both the main-screen link test and the dialog link test
     * expect.
     */
    private static final String PRIVACY_URL = "https://cms.readerportal.example/quickSource/yehua/privacy.html";
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts the API on the sample data and waits up to 10 s for books to reach the adapter; the
     * assertion stops the test here rather than letting it go on with an empty list.
     */
    private MainActivity showList() throws Exception {
        server = TestHost.startApi(TestHost.SAMPLE_BOOKS);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(TestHost.idleUntil(() -> activity.adapter.getItemCount() > 0, 10000));
        return activity;
    }

    @Test
    public void launcherStartsMainActivityUnderApp() {
        // The launch intent resolved from the manifest must name MainActivity, and the activity
        // must run under App and not finish on its own.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getApplication() instanceof App);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listShowsEveryBookInOrder() throws Exception {
        RecyclerView list = showList().recyclerView;
        List<String> names = new ArrayList<>();
        // Each child is cast to TextView, so the row layout's root view must itself be the name
        // view; the expected names and their order come from the sample data file.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("山海旧梦", "星河渡口"), names);
    }

    @Test
    public void answerThatIsNotJsonShowsNothing() throws Exception {
        // Every path answers with HTML, so parsing the book list cannot succeed.
        server = TestHost.serve(path -> "<html>busy</html>");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The condition is never true, so this idles the looper for the full 1.5 s before checking
        // that the list stayed empty and the activity stayed open.
        TestHost.idleUntil(() -> false, 1500);
        assertEquals(0, activity.adapter.getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clickOnBookOpensItInReader() throws Exception {
        MainActivity activity = showList();
        // Clicking the second row must start ReadActivity with that book's ID, 1002, passed as a
        // string extra.
        activity.recyclerView.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra(ReadActivity.INTENT_ID));
    }

    @Test
    public void firstStartAsksForAgreementUntilAgreed() {
        // On first start the dialog must show these texts and close once confirmed.
        Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(dialog, R.id.tv_dialog_title));
        assertEquals("不同意", text(dialog, R.id.btn_dialog_cancel));
        assertEquals("我已阅读并同意", text(dialog, R.id.btn_dialog_confirm));
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());

        // reset clears the recorded dialog, so a null result at the second start shows that no new
        // dialog appeared and that the agreement was remembered.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeLeavesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Pressing the cancel button must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkOpensItsPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // tv2 on the main screen must open the privacy page; the started intent is then given to a
        // real WebActivity to check its title and the URL its WebView loaded.
        activity.findViewById(R.id.tv2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals("隐私政策", web.getTitle().toString());
        assertEquals(PRIVACY_URL, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void agreementTextLinksOpenTheirPages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        // The dialog text must be a Spanned with exactly two clickable spans, in this order: the
        // user agreement, then the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] names = {"《用户服务协议》", "《隐私政策》"};
        String[] urls = {"https://cms.readerportal.example/quickSource/yehua/user.html", PRIVACY_URL};
        for (int i = 0; i < 2; i++) {
            String linked = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
            // The linked text is trimmed, so spaces inside a span around the name are allowed.
            assertEquals(names[i], linked.trim());
            // Clicking each span must start WebActivity with the matching URL, read from the next
            // started intent.
            links[i].onClick(content);
            assertEquals(urls[i], shadowOf(activity).getNextStartedActivity().getStringExtra(WebActivity.INTENT_URL));
        }
    }

    /**
     * Returns the text of the TextView with the given ID inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
