package com.dorrivex.DrugHelpBook;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, with Robolectric as the host: the launcher, the splash, the main screen's list. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Robolectric's looper threads outlive the run, so the exit is explicit.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** Starts an activity named by an intent, as the system would, up to resumed. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits out the splash's delay and loader thread; returns the intent the splash started. */
    static Intent afterSplash(Activity splash) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 1000 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Each row of the list as it shows: name, a tab, short description. */
    static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.drugzlist);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.drugzlist_item_name)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.textShortOpis)).getText());
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity main = launch(afterSplash(splash));
        rows(main).forEach(System.out::println);
    }
}
