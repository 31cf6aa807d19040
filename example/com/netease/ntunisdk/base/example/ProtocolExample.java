/*
 * Plays a game's and a user's part around ProtocolManager against a local UniSdkServer: publishes
 * a twelve-clause protocol, stores the server's URL in the protocol preferences, initializes,
 * shows the dialog for a uid and taps its buttons, then clears the stored data and repeats with an
 * empty game id. Asynchronous steps are awaited by waitFor, which polls a condition while idling
 * the main looper, and new dialogs are spotted through ShadowDialog's latest dialog. print reads
 * the content view's private mLayout by reflection to show the current page's text, line count and
 * which buttons are on.
 */
package com.netease.ntunisdk.base.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ntunisdk.base.R;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.OnProtocolInitListener;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolContentView;
import com.netease.ntunisdk.server.UniSdkServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game's and a user's part around ProtocolManager, against the loopback UniSdkServer: init with
 * a game id, showProtocol for a uid, page through the dialog, accept, show again; then the empty
 * game id path with the default text. Prints what the dialog shows. Native graphics give real text
 * metrics, so lines wrap and pages fill as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolExample {

    @Test
    public void run() throws Exception {
        UniSdkServer server = new UniSdkServer(null);
        server.start();
        try {
            StringBuilder text = new StringBuilder();
            // Every clause is long enough to wrap over several lines, so the twelve of them need
            // more than one page.
            for (int i = 1; i <= 12; i++) {
                text.append("<p>Clause ").append(i).append(". The player agrees to play fairly and to"
                        + " keep the account safe, which takes a few lines; clause ").append(i).append(" ends here.</p>\n");
            }
            server.putProtocol("g1", 7, 2, text.toString());
            System.out.println("server: protocol 7 version 2 for game g1, 12 clauses");

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The host is written before ProtocolManager is constructed.
            activity.getSharedPreferences("UniSDK_protocol", Context.MODE_PRIVATE).edit()
                    .putString(ProtocolProvider.PREFERENCES_KEY_HOST, server.getUrl()).commit();

            System.out.println("device: host " + server.getUrl() + ", network available "
                    + UniSdkUtils.isNetworkAvailable(activity));
            ProtocolManager manager = new ProtocolManager(activity);
            init(manager, "g1");
            System.out.println("> showProtocol(u1, false)");
            Dialog dialog = show(manager, "u1");
            print(dialog);
            // Four taps forward, one back, then accept, with each page printed after its tap.
            for (int i = 0; i < 4; i++) {
                tap(dialog, R.id.unisdk_protocol_right_btn, "next");
            }
            tap(dialog, R.id.unisdk_protocol_left_btn, "previous");
            tap(dialog, R.id.unisdk_protocol_accept_btn, "accept");
            System.out.println("dialog showing: " + dialog.isShowing());
            // Polls up to 500 times 10 ms, five seconds, since the confirmation may reach the
            // server after the tap returns.
            for (int i = 0; i < 500 && server.getConfirmations().isEmpty(); i++) {
                Thread.sleep(10);
            }
            System.out.println("server confirmations: " + server.getConfirmations());

            System.out.println("> showProtocol(u1, false) again");
            // show falls back to the latest dialog, which is still the accepted one if nothing new
            // appeared, so equality means no dialog was shown.
            System.out.println(show(manager, "u1") == dialog ? "no dialog" : "a dialog");

            System.out.println("device: the app's data is cleared, the host stays set");
            // An editor applies clear() before its puts whatever the call order, so only the host
            // key remains after the commit.
            activity.getSharedPreferences("UniSDK_protocol", Context.MODE_PRIVATE).edit().clear()
                    .putString(ProtocolProvider.PREFERENCES_KEY_HOST, server.getUrl()).commit();
            init(manager, "");
            System.out.println("> showProtocol(u2, false)");
            print(show(manager, "u2"));
        } finally {
            server.stop();
        }
    }

    private static void init(ProtocolManager manager, String gameId) throws Exception {
        System.out.println("> init(\"" + gameId + "\")");
        // A one-element array lets the anonymous listener set a flag that the enclosing method can
        // read.
        final boolean[] finished = new boolean[1];
        manager.init(gameId, new OnProtocolInitListener() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // Shows whether onFinish ran inside init itself, before any looper idling.
        System.out.println("onFinish at once: " + finished[0]);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[0];
            }
        });
        System.out.println("onFinish called");
    }

    /** Shows the protocol and returns the latest dialog once it is on screen (or after a while). */
    private static Dialog show(ProtocolManager manager, String uid) throws Exception {
        // The dialog on record before the call; waiting ends once any other dialog is the latest,
        // and if none appears the old one (or null) is returned.
        final Dialog before = ShadowDialog.getLatestDialog();
        manager.showProtocol(uid, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until done, for at most two seconds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 10 ms, about two seconds; the condition is checked first, so a
        // condition already true costs no wait.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Dialog dialog, int id, String name) throws Exception {
        System.out.println("> tap " + name);
        // Idling after the click runs whatever the click posted before the dialog is inspected.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap that dismisses the dialog prints nothing further.
        if (dialog.isShowing()) {
            print(dialog);
        }
    }

    private static void print(Dialog dialog) throws Exception {
        ProtocolContentView content = (ProtocolContentView) dialog.findViewById(R.id.unisdk_protocol_tv);
        Field field = ProtocolContentView.class.getDeclaredField("mLayout");
        field.setAccessible(true);
        // A null layout prints as empty text with 0 lines.
        Layout page = (Layout) field.get(content);
        String pageText = page == null ? "" : page.getText().toString().trim().replaceAll("\\s+", " ");
        // Text over 60 characters keeps its first and last 28 around " ... ", so a 200-character
        // page prints as 61 characters.
        if (pageText.length() > 60) {
            pageText = pageText.substring(0, 28) + " ... " + pageText.substring(pageText.length() - 28);
        }
        System.out.println("  page " + ((TextView) dialog.findViewById(R.id.unisdk_protocol_page_tv)).getText()
                + " (view " + content.getWidth() + "x" + content.getHeight() + ", "
                + (page == null ? 0 : page.getLineCount()) + " lines): \"" + pageText + "\"");
        StringBuilder shown = new StringBuilder("  buttons:");
        // ids and names are parallel arrays; only buttons that are VISIBLE get listed.
        int[] ids = { R.id.unisdk_protocol_reject_btn, R.id.unisdk_protocol_accept_btn, R.id.unisdk_protocol_confirm_btn };
        String[] names = { "reject", "accept", "confirm" };
        for (int i = 0; i < ids.length; i++) {
            if (dialog.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append(' ').append(names[i]);
            }
        }
        shown.append(", previous ").append(pageButton(dialog, R.id.unisdk_protocol_left_btn, R.drawable.unisdk_protocol_left));
        shown.append(", next ").append(pageButton(dialog, R.id.unisdk_protocol_right_btn, R.drawable.unisdk_protocol_right));
        System.out.println(shown);
    }

    private static String pageButton(Dialog dialog, int id, int enabledDrawable) {
        ImageView button = (ImageView) dialog.findViewById(id);
        // A paging button counts as on only when its drawable was created from the given enabled
        // resource; any other drawable prints off.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == enabledDrawable ? "on" : "off";
    }
}
