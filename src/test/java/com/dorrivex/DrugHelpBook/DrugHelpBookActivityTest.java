/*
 * Drives DrugHelpBookActivity under Robolectric through its list, search, drug page, exit dialog
 * and banners. Each test gets a fresh activity whose list is read back through Start.rows and
 * compared with ALL. Tapping a row swaps the list layout for a page layout whose HTML goes to a
 * WebView. The back key either leaves the page or, on the list, may ask whether to rate the app,
 * recording the answer under MayBeVoted. Banner tests move the main looper's clock to watch
 * googleAdView hand over to yandexAdView and its 40-second refresh.
 */
package com.dorrivex.DrugHelpBook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrugHelpBookActivityTest {
    /**
     * Each entry is a name, a tab and a short description, in the order the list shows them.
     */
    private static final List<String> ALL = List.of(
            "АСПИРИН\tАцетилсалициловая кислота: болеутоляющее, жаропонижающее и антиагрегантное средство.",
            "ИБУПРОФЕН\tНПВС. Противовоспалительное, анальгезирующее и жаропонижающее средство.",
            "ЛОРАТАДИН\tБлокатор H1-гистаминовых рецепторов длительного действия.",
            "НО-ШПА\tМиотропный спазмолитик. Дротаверин.",
            "ПАРАЦЕТАМОЛ\tАнальгетик-антипиретик. Жаропонижающее и обезболивающее средство.");

    /**
     * JUnit builds a new instance per test, so each test starts from its own activity, taken by
     * setup() through create, start and resume.
     */
    private final ActivityController<DrugHelpBookActivity> controller =
            Robolectric.buildActivity(DrugHelpBookActivity.class).setup();
    private final DrugHelpBookActivity activity = controller.get();

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.searchtext)).setText(text);
    }

    /** Taps a drug of the full list; returns the page loaded into the WebView. */
    private String openPage(int position) {
        ListView list = activity.findViewById(R.id.drugzlist);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // The HTML last handed to loadDataWithBaseURL, that is the drug page.
        return shadowOf((WebView) activity.findViewById(R.id.GroupWeb)).getLastLoadDataWithBaseURL().data;
    }

    private static void back(DrugHelpBookActivity activity) {
        // Calls onKeyDown directly with only a key-down event, as the activity sees a back press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void listsEveryDrugByNameAsText() {
        assertEquals(ALL, Start.rows(activity));
    }

    @Test
    public void typingFiltersByPartOfTheName() {
        // Lower-case input matches the upper-case name, so the filter ignores case.
        search("асп");
        assertEquals(List.of(ALL.get(0)), Start.rows(activity));
        // The quote neither breaks the search nor stops the match; НО-ШПА still shows.
        search("'шпа");
        assertEquals(List.of(ALL.get(3)), Start.rows(activity));
    }

    @Test
    public void clearEmptiesTheSearchAndListsAll() {
        search("асп");
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.searchtext)).getText().toString());
        assertEquals(ALL, Start.rows(activity));
    }

    @Test
    public void tappingADrugShowsItsPage() {
        String page = openPage(0);
        assertEquals(View.GONE, activity.findViewById(R.id.Druglistlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.latoutOpis).getVisibility());
        assertEquals("АСПИРИН", ((TextView) activity.findViewById(R.id.DrugName)).getText().toString());
        assertTrue(page.startsWith("<B>Фармакологическая группа:</B><BR>НПВС, производные салициловой кислоты<HR>"
                + "<B>Краткое описание:</B><BR><b>Ацетилсалициловая кислота</b>"));
        // Sections come from the DrugFree row that IDDoc names.
        assertTrue(page.contains("<B>Особые указания:</B><BR>Не назначать детям до 15 лет"));
    }

    @Test
    public void pageLeavesOutShortAndMissingSections() {
        // Row 2 is ЛОРАТАДИН; with the two cases below, sections of ten characters or fewer are
        // dropped while the fourteen-character one here stays.
        String page = openPage(2);
        assertTrue(page.contains("<B>Состав, форма выпуска:</B><BR>Таблетки 10 мг"));
        assertFalse(page.contains("Производитель:")); // "РФ", 2 characters
        assertFalse(page.contains("Дозировка:")); // "По 1 табл.", 10 characters
        assertFalse(page.contains("Применение при беременности")); // NULL
    }

    @Test
    public void backOnThePageReturnsToTheList() {
        openPage(3);
        back(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Druglistlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.latoutOpis).getVisibility());
        assertFalse(activity.isFinishing());
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("com.dorrivex.DrugHelpBook", Context.MODE_PRIVATE);
    }

    @Test
    public void exitOffersToRateTheAppOrLeave() {
        back(activity);
        // With the test environment's default network up, a back press on the list opens the
        // dialog, and the negative button declines for now.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click left queued on the main looper before the checks.
        shadowOf(getMainLooper()).idle();
        // The default of true makes this pass only if false was written.
        assertFalse(prefs().getBoolean("MayBeVoted", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // "Later" brings the dialog back on the next exit.
        DrugHelpBookActivity again = Robolectric.buildActivity(DrugHelpBookActivity.class).setup().get();
        back(again);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The default of false here means passing needs true to have been written.
        assertTrue(prefs().getBoolean("MayBeVoted", false));
        Intent market = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.dorrivex.DrugHelpBook", market.getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitAfterVotingOrWithoutNetworkFinishesAtOnce() {
        DrugHelpBookActivity voted = Robolectric.buildActivity(DrugHelpBookActivity.class).setup().get();
        // Set after setup, so the flag is read at the moment of exit, not at creation.
        prefs().edit().putBoolean("MayBeVoted", true).apply();
        back(voted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(voted.isFinishing());

        // Clearing the flag leaves the missing network as the only reason to skip the dialog.
        prefs().edit().clear().apply();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleBannerFailureHandsOverToYandexRefreshedEvery40s() {
        // Stops after create so the banner's placement is checked before any load outcome arrives.
        ActivityController<DrugHelpBookActivity> starting = Robolectric.buildActivity(DrugHelpBookActivity.class).create();
        DrugHelpBookActivity started = starting.get();
        View mainlay = started.findViewById(R.id.mainlay);
        assertSame(mainlay, started.googleAdView.getParent());
        starting.start().resume();
        // The load failure arrives as a main-looper post, so idle() runs it and the handover.
        shadowOf(getMainLooper()).idle();
        assertNull(started.googleAdView.getParent());
        assertSame(mainlay, started.yandexAdView.getParent());

        for (int i = 0; i < 2; i++) {
            View shown = started.yandexAdView;
            // Advances the looper's clock by one refresh period, running the delayed refresh.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
            assertNull(shown.getParent());
            assertSame(mainlay, started.yandexAdView.getParent());
            assertNotSame(shown, started.yandexAdView);
        }
    }

    @Test
    public void pauseStopsTheRefreshAndResumeRestartsIt() {
        shadowOf(getMainLooper()).idle();
        View shown = activity.yandexAdView;
        // Halfway through a period, so a refresh is still pending when pause comes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSame(shown, activity.yandexAdView);
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNotSame(shown, activity.yandexAdView);
    }
}
