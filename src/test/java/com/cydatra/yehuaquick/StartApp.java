package com.cydatra.yehuaquick;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

/**
 * Starts the app as its host would: the novel API stand-in on the sample data file (or -Dnovelapi.data),
 * MainActivity under Robolectric, then prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -Dnovelapi.data picks another data file; otherwise the sample books are served.
        HttpServer server = TestHost.startApi(Paths.get(System.getProperty("novelapi.data", TestHost.SAMPLE_BOOKS.toString())));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The result is not checked: whatever arrived within 10 seconds is printed.
        TestHost.idleUntil(() -> activity.adapter.getItemCount() > 0, 10000);
        // Stopped before printing, since no further request is expected.
        server.stop(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The agreement dialog appears only while agreement is not yet stored.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + text(dialog, R.id.tv_dialog_title) + "  [" + text(dialog, R.id.btn_dialog_cancel)
                    + "]  [" + text(dialog, R.id.btn_dialog_confirm) + "]");
        }
        RecyclerView list = activity.recyclerView;
        // Counts laid-out rows, one per book shown.
        System.out.println("[books] " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
