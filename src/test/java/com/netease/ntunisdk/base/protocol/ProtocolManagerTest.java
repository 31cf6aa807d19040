/*
 * Tests the protocol dialog flow of ProtocolManager against a loopback UniSdkServer. setUp writes
 * the server's URL under ProtocolProvider's host key, so the manager's fetches and confirmations
 * reach that server. Each test puts a protocol on the server, runs init through a helper that
 * reports whether onFinish came before init returned, then opens the dialog with show and clicks
 * its buttons. The page label and the text of the content view's private layout show what is on
 * screen. Background work reaches the test only when waitFor idles the main looper.
 */
package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.R;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolContentView;
import com.netease.ntunisdk.server.UniSdkServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolManagerTest {

    /**
     * No dex folder is given, since these tests only call the protocol and text paths of the
     * server.
     */
    private final UniSdkServer server = new UniSdkServer(null);
    private Activity activity;
    private ProtocolManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the host is stored before the manager is built and the
        // first init runs.
        activity.getSharedPreferences("UniSDK_protocol", Context.MODE_PRIVATE).edit()
                .putString(ProtocolProvider.PREFERENCES_KEY_HOST, server.getUrl()).commit();
        manager = new ProtocolManager(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Forty paragraphs make the text longer than one page, so the label must read 1/N with N of at
     * least 2 (the regex takes 2 to 9 or any two or more digits).
     */
    @Test
    public void showProtocolPagesTheFetchedText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            text.append("<p>Clause ").append(i).append(" of the agreement.</p>");
        }
        text.append("The end.");
        server.putProtocol("g1", 7, 2, text.toString());
        // The text comes over HTTP, so onFinish is expected only after init has returned.
        assertFalse(init("g1"));
        Dialog dialog = show("u1", false);
        String label = label(dialog);
        assertTrue(label, label.matches("1/([2-9]|\\d\\d+)"));
        String first = page(dialog);
        assertTrue(first.startsWith("Clause 1 of"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unisdk_protocol_accept_btn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unisdk_protocol_reject_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.unisdk_protocol_confirm_btn).getVisibility());

        dialog.findViewById(R.id.unisdk_protocol_right_btn).performClick();
        // Replacing the leading 1 turns, say, "1/5" into "2/5"; this holds only while the current
        // page is a single digit.
        assertEquals("2" + label.substring(1), label(dialog));
        // Pages 1 and 2 joined must be a prefix of the rendered HTML, so paging neither drops nor
        // repeats text at the break.
        assertTrue(Html.fromHtml(text.toString()).toString().startsWith(first + page(dialog)));
        dialog.findViewById(R.id.unisdk_protocol_left_btn).performClick();
        assertEquals(label, label(dialog));
        assertEquals(first, page(dialog));
        StringBuilder pages = new StringBuilder(first);
        // label.substring(2) is the page count, e.g. "12" from "1/12"; the loop stops once the
        // label reads "12/...", the last page.
        while (!label(dialog).startsWith(label.substring(2) + "/")) {
            dialog.findViewById(R.id.unisdk_protocol_right_btn).performClick();
            pages.append(page(dialog));
        }
        // All pages joined must give back the whole rendered text.
        assertEquals(Html.fromHtml(text.toString()).toString(), pages.toString());
    }

    /**
     * After accept, the dialog closes and the consent is posted in the background, which is why
     * the test polls for it. The revisionId it expects, 2, is the version given to putProtocol;
     * the server returns that as Id.
     */
    @Test
    public void acceptRecordsTheConsentAndForceStillShowsOnlyConfirm() throws Exception {
        server.putProtocol("g1", 7, 2, "<p>Terms</p>");
        init("g1");
        Dialog dialog = show("u1", false);
        dialog.findViewById(R.id.unisdk_protocol_accept_btn).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> !server.getConfirmations().isEmpty());
        JSONObject confirmation = new JSONObject(server.getConfirmations().get(0));
        assertEquals("u1", confirmation.getString("userId"));
        assertEquals(2, confirmation.getInt("revisionId"));
        // A consented uid without force brings up no new dialog, so show gives null after its full
        // wait.
        assertNull(show("u1", false));

        Dialog forced = show("u1", true);
        assertEquals(View.GONE, forced.findViewById(R.id.unisdk_protocol_accept_btn).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.unisdk_protocol_reject_btn).getVisibility());
        forced.findViewById(R.id.unisdk_protocol_confirm_btn).performClick();
        assertFalse(forced.isShowing());
        // The forced dialog's confirm button closes it without posting a second consent.
        assertEquals(1, server.getConfirmations().size());
    }

    /**
     * No protocol is put, yet a dialog still shows. Reject must kill the process (recorded by
     * ShadowProcess) and leave the uid without saved consent.
     */
    @Test
    public void rejectEndsTheProcessWithoutConsent() throws Exception {
        Dialog dialog = show("u1", false);
        dialog.findViewById(R.id.unisdk_protocol_reject_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ProtocolProvider.checkNeedShowProtocolByUid(activity, "u1"));
    }

    @Test
    public void withoutGameIdOrNetworkInitFinishesAtOnceAndTheDefaultTextShows() throws Exception {
        server.putProtocol("g1", 7, 2, "<p>Terms</p>");
        // An empty game id makes init call onFinish before returning. So does a missing active
        // network, and the dialog then shows the built-in default text.
        assertTrue(init(""));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(init("g1"));
        assertTrue(page(show("u1", false)).startsWith("用户协议"));
    }

    /**
     * The server answers with Id as the version and VersionId.Id as the protocol id. The test
     * expects the kept text to change only when either number differs. It expects a new version to
     * clear saved consent. A malformed answer, or one without VersionId, must leave the kept text
     * alone; each such answer is served once.
     */
    @Test
    public void newerVersionOrOtherIdReplacesTheKeptTextAndMalformedAnswerKeepsIt() throws Exception {
        server.putProtocol("g1", 7, 2, "v2");
        init("g1");
        assertEquals("v2", ProtocolProvider.getProtocolText(activity));
        ProtocolProvider.saveConfirmByUid(activity, "u1");
        server.putProtocol("g1", 7, 2, "same version");
        init("g1");
        assertEquals("v2", ProtocolProvider.getProtocolText(activity));
        server.putProtocol("g1", 7, 3, "v3");
        init("g1");
        assertEquals("v3", ProtocolProvider.getProtocolText(activity));
        assertTrue(ProtocolProvider.checkNeedShowProtocolByUid(activity, "u1"));
        server.putProtocol("g1", 8, 1, "id 8");
        init("g1");
        assertEquals("id 8", ProtocolProvider.getProtocolText(activity));
        server.putLatestAnswer("g1", "{not json");
        init("g1");
        server.putLatestAnswer("g1", "{\"Id\":9,\"FullTextUrl\":\"" + server.getUrl() + "/texts/g1/7/3\"}");
        init("g1");
        assertEquals("id 8", ProtocolProvider.getProtocolText(activity));
    }

    /** Whether onFinish came at once; waits for it. */
    private boolean init(String gameId) throws Exception {
        // A one-element array lets the lambda record the callback.
        final boolean[] finished = new boolean[1];
        manager.init(gameId, () -> finished[0] = true);
        // This is read before any waiting, so it is true only if onFinish ran inside init.
        boolean atOnce = finished[0];
        waitFor(() -> finished[0]);
        assertTrue(finished[0]);
        return atOnce;
    }

    /** The dialog showProtocol brings up, or null. */
    private Dialog show(String uid, boolean force) throws Exception {
        // The latest dialog is compared by identity, so a dialog left over from an earlier call
        // does not count as new.
        Dialog before = ShadowDialog.getLatestDialog();
        manager.showProtocol(uid, force);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /**
     * Up to 100 rounds of 10 ms sleep plus a main-looper idle, about one second in all. Idling
     * runs tasks posted from background threads. On timeout it returns quietly and the caller's
     * assert decides.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String label(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.unisdk_protocol_page_tv)).getText().toString();
    }

    /**
     * Reads the private field mLayout by reflection; its text is the page on screen. Renaming that
     * field breaks this helper.
     */
    private static String page(Dialog dialog) throws Exception {
        Field layout = ProtocolContentView.class.getDeclaredField("mLayout");
        layout.setAccessible(true);
        return ((Layout) layout.get(dialog.findViewById(R.id.unisdk_protocol_tv))).getText().toString();
    }
}
