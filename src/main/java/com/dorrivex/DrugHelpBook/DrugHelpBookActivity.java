/*
 * Runs the main screen: a searchable drug list, an HTML detail view, banner ads, and an exit
 * prompt asking for a rating. onCreate opens the copied database through DrugDatabaseHelper. Each
 * change to the search text requeries Drugs and swaps the list adapter, closing the old cursor.
 * Tapping a row reads that drug from Drugs and then its long texts from DrugFree into fields,
 * which showDrugDetails joins into one HTML page for the WebView. Ads start with a Google banner;
 * after its first load failure, a Handler task puts in a new Yandex banner every 40 seconds while
 * the activity is resumed.
 */
package com.dorrivex.DrugHelpBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class DrugHelpBookActivity extends Activity {

    /**
     * Callback passed to the Yandex MobileAds.initialize in refreshBannerAd; it only logs.
     */
    private static void onSdkInitialized() {
        Log.d("", "SDK initialized");
    }

    /**
     * No-op completion callback for the Google ads SDK initialization in onCreate.
     */
    private static void onGoogleAdsInitialized(InitializationStatus status) {
    }

    boolean adsReady;
    /**
     * Static flag set true in onResume and false in onPause; the Google failure listener reads it
     * to decide whether to start the refresh timer.
     */
    static boolean resumed = true;
    private SQLiteDatabase database;
    /**
     * Detail texts filled by onDrugSelected from the DrugFree row and read by showDrugDetails; any
     * of them is null when its column holds NULL.
     */
    private String overDosage = "";
    private String extraInstructions = "";
    private String pharmacokinetics = "";
    private String pharmacodynamics = "";
    /**
     * Header texts from the Drugs row; pharmGroup doubles as the HTML buffer that showDrugDetails
     * builds.
     */
    private String composition = "";
    private String pharmGroup = "";
    private String shortDescription = "";
    private String manufacturer = "";
    private String indications = "";
    private String contraindications = "";
    private String pregnancyUse = "";
    private String storageConditions = "";
    private String sideEffects = "";
    private String interactions = "";
    private String dosage = "";
    private ListView DrugList;
    private Context context;
    private TextView DrugName;
    private WebView GroupWV;
    private LinearLayout Druglistlayout, DruglayoutOpis;
    private EditText searchtext;
    private ScrollView scrollView;

    /**
     * True when an active network exists, without checking that it is connected; a null
     * ConnectivityManager counts as no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null;
    }

    /**
     * Matches Name case-insensitively by upper-casing the input, e.g. "asp" becomes "%ASP%". An
     * empty string matches every row. The inner query orders by Name, and the outer filter keeps
     * that order. Each call builds a new cursor and adapter, and startManagingCursor ties the
     * cursor to the activity lifecycle until the next call releases it.
     */
    private void searchDrugs(String substring) {
        Cursor cursor = database.rawQuery("SELECT ID as _id, Name as Name, ShortOpis as ShortOpis FROM (SELECT ID as ID, Name as Name, ShortOpis as ShortOpis FROM Drugs order by Name) where Name LIKE ?",
                new String[]{"%" + substring.toUpperCase() + "%"});
        startManagingCursor(cursor);
        // columns to fill list view
        String[] fields = {"Name", "ShortOpis"};
        // views the columns are bound to
        int[] toLayout = {R.id.drugzlist_item_name, R.id.textShortOpis};
        // map the list required elements to listed fields
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(context,
                R.layout.drugzlist_item,
                cursor,
                fields,
                toLayout
        );
        // The old cursor is taken from the current adapter before that adapter is replaced, then
        // released from activity management and closed, so only the newest cursor stays open.
        if (DrugList.getAdapter() != null) {
            Cursor previous = ((SimpleCursorAdapter) DrugList.getAdapter()).getCursor();
            stopManagingCursor(previous);
            previous.close();
        }
        DrugList.setAdapter(cursorAdapter);
        // Renders both columns as HTML. Indexes 1 and 2 are the Name and ShortOpis positions in
        // the SELECT; returning false for any other view lets the adapter bind it itself.
        cursorAdapter.setViewBinder((v, cursor1, columnIndex) -> {
            TextView tv = (TextView) v;
            String valueToDisplay = "";
            if (columnIndex == cursor1.getColumnIndex("Name")) {
                valueToDisplay = cursor1.getString(1);
            } else if (columnIndex == cursor1.getColumnIndex("ShortOpis")) {
                valueToDisplay = cursor1.getString(2);
            } else {
                return false;
            }
            tv.setText(Html.fromHtml(valueToDisplay));
            return true;
        });

    }

    /**
     * Converts pixel width to dp for the Yandex sticky banner, e.g. 1080 px at density 2.75 gives
     * 392.7, rounded to 393.
     */
    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * The clicked row's Name and _id come from the list cursor. _id is the Drugs ID, whose IDDoc
     * then selects the DrugFree row with the long texts, so the two queries must run in this
     * order. Both cursors are read at their first row and closed after use.
     */
    private void onDrugSelected(AdapterView parent, View view, int position, long id) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        }

        Cursor c = (Cursor) parent.getItemAtPosition(position);
        String drugName = c.getString(c.getColumnIndex("Name"));
        DrugName.setText(Html.fromHtml(drugName));
        String drugId = c.getString(c.getColumnIndex("_id"));
        Cursor c1 = database.rawQuery("SELECT ID as _id, PharmGroup as PharmGroup, ShortOpis as ShortOpis, FormaSostav as FormaSostav, Proizvod as Proizvod, IDDoc as IDDoc FROM Drugs WHERE ID=" + drugId, null);
        c1.moveToFirst();
        composition = c1.getString(c1.getColumnIndex("FormaSostav"));
        pharmGroup = c1.getString(c1.getColumnIndex("PharmGroup"));
        shortDescription = c1.getString(c1.getColumnIndex("ShortOpis"));
        manufacturer = c1.getString(c1.getColumnIndex("Proizvod"));
        String rowId = c1.getString(c1.getColumnIndex("IDDoc"));

        if (!c1.isClosed()) {
            c1.close();
        }

        Cursor c2 = database.rawQuery("SELECT ID as _id, OverDosage as OverDosage, DopInstr as DopInstr, Pharmakinetik as Pharmakinetik, PharmDeistv as PharmDeistv, Pokazaniya as Pokazaniya, ProPokazaniya as ProPokazaniya, MamaPriem as MamaPriem, UslSrok as UslSrok, Poboch as Poboch, Vzaim as Vzaim, Doza as Doza FROM DrugFree WHERE _id=" + rowId, null);
        c2.moveToFirst();
        overDosage = c2.getString(c2.getColumnIndex("OverDosage"));
        extraInstructions = c2.getString(c2.getColumnIndex("DopInstr"));
        pharmacokinetics = c2.getString(c2.getColumnIndex("Pharmakinetik"));
        pharmacodynamics = c2.getString(c2.getColumnIndex("PharmDeistv"));
        indications = c2.getString(c2.getColumnIndex("Pokazaniya"));
        contraindications = c2.getString(c2.getColumnIndex("ProPokazaniya"));
        pregnancyUse = c2.getString(c2.getColumnIndex("MamaPriem"));
        storageConditions = c2.getString(c2.getColumnIndex("UslSrok"));
        sideEffects = c2.getString(c2.getColumnIndex("Poboch"));
        interactions = c2.getString(c2.getColumnIndex("Vzaim"));
        dosage = c2.getString(c2.getColumnIndex("Doza"));

        // The list is hidden and the detail panel shown before the page is built; the scroll to
        // the top runs again after loading so the new page starts at its top.
        Druglistlayout.setVisibility(View.GONE);
        DruglayoutOpis.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
        showDrugDetails();

        scrollView.scrollTo(0, 0);
        if (!c2.isClosed()) {
            c2.close();
        }
    }

    
    /**
     * Setting empty text fires the TextWatcher, which runs searchDrugs("") and lists every drug.
     */
    private void clearSearch(View view) {
        searchtext.setText("");
    }

    /**
     * Storing MayBeVoted true makes confirmExit close without the dialog from now on; then the
     * app's store page opens and the activity finishes.
     */
    private void onRateClicked(DialogInterface dialog, int id) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.dorrivex.DrugHelpBook", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("MayBeVoted", true);
        editor.apply();
        Uri uri = Uri.parse("http://market.android.com/details?id=com.dorrivex.DrugHelpBook");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
        finish();
    }

    /**
     * Storing MayBeVoted false means the dialog appears again on the next exit while a network is
     * available.
     */
    private void onLaterClicked(DialogInterface dialog, int id) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.dorrivex.DrugHelpBook", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("MayBeVoted", false);
        editor.apply();
        finish();
    }

    /**
     * The rating dialog appears only with a network and without a stored MayBeVoted true;
     * showDialog(0) creates it through onCreateDialog, and both of its buttons finish the
     * activity.
     */
    private void confirmExit() {

        SharedPreferences sharedPreferences = getSharedPreferences("com.dorrivex.DrugHelpBook", MODE_PRIVATE);
        if (isNetworkAvailable() && !sharedPreferences.getBoolean("MayBeVoted", false)) {
            showDialog(0);
        } else {
            finish();
        }

    }

    /**
     * True until the first Google banner load failure; after that, refreshAdsTask puts in Yandex
     * banners.
     */
    boolean useGoogleAds = true;
    /**
     * Created on the main thread, so refreshAdsTask runs there.
     */
    private final Handler handler = new Handler();
   AdView googleAdView;
   BannerAdView yandexAdView;


    /**
     * Removes and destroys the Google banner if present, then replaces any previous Yandex banner
     * with a new one sized to the screen width in dp, added to mainlay and loaded.
     * MobileAds.initialize runs on every call.
     */
    void refreshBannerAd() {
        LinearLayout layout = findViewById(R.id.mainlay);
        if (googleAdView != null) {
            layout.removeView(googleAdView);
            googleAdView.destroy();
        }
        MobileAds.initialize(this, DrugHelpBookActivity::onSdkInitialized);
        if (yandexAdView!=null){
            layout.removeView(yandexAdView);
            yandexAdView.destroy();
        }
        yandexAdView = new BannerAdView(this);
        final BannerAdSize adSize = BannerAdSize.stickySize(this, getScreenWidthDp());
        yandexAdView.setAdSize(adSize);

        yandexAdView.setAdUnitId("R-M-0000000-0");
        layout.addView(yandexAdView);

        final AdRequest adRequest = new AdRequest.Builder().build();

        yandexAdView.loadAd(adRequest);
        Log.d("YANDEX", "LOAD ADS!!!!!!!");

    }
    /**
     * Reposts itself every 40000 ms; while useGoogleAds is true it only reschedules. Every place
     * that posts it removes it first, so at most one run is pending.
     */
    private final Runnable refreshAdsTask = new Runnable() {
        @Override
        public void run() {
            if (!useGoogleAds) {
                refreshBannerAd();
            }
            handler.postDelayed(this, 40000);
        }
    };
    /**
     * Overwrites pharmGroup with a header of group and short description, then appends each
     * non-null section in a fixed order. Composition and manufacturer need more than 2 characters,
     * the rest more than 10, so a 9-character dosage text is left out. onDrugSelected must reload
     * the fields first, because the result replaces pharmGroup.
     */
    void showDrugDetails() {

        //header of the html file
        pharmGroup = "<B>Фармакологическая группа:</B><BR>" +
                pharmGroup +
                "<HR><B>Краткое описание:</B><BR>" +
                shortDescription +
                "<HR>";

        // composition
        if (composition != null && composition.length() > 2) {
            pharmGroup += "<B>Состав, форма выпуска:</B><BR>" +
                    composition +
                    "<HR>";
        }
        if (manufacturer != null && manufacturer.length() > 2) {
            pharmGroup += "<B>Производитель:</B><BR>" +
                    manufacturer +
                    "<HR>";
        }
        if (pharmacodynamics != null && pharmacodynamics.length() > 10) {
            pharmGroup += "<B>Фармакологическое действие:</B><BR>" +
                    pharmacodynamics +
                    "<HR>";
        }
        if (pharmacokinetics != null && pharmacokinetics.length() > 10) {
            pharmGroup += "<B>Фармакокинетика:</B><BR>" +
                    pharmacokinetics +
                    "<HR>";
        }
        if (indications != null && indications.length() > 10) {
            pharmGroup += "<B>Показания к применению:</B><BR>" +
                    indications +
                    "<HR>";
        }
        if (contraindications != null && contraindications.length() > 10) {
            pharmGroup += "<B>Противопоказания к применению:</B><BR>" +
                    contraindications +
                    "<HR>";
        }
        if (extraInstructions != null && extraInstructions.length() > 10) {
            pharmGroup += "<B>Особые указания:</B><BR>" +
                    extraInstructions +
                    "<HR>";
        }
        if (dosage != null && dosage.length() > 10) {
            pharmGroup +=
                    "<B>Дозировка:</B><BR>" +
                            dosage +
                            "<HR>";
        }
        if (overDosage != null && overDosage.length() > 10) {
            pharmGroup += "<B>Передозировка:</B><BR>" +
                    overDosage +
                    "<HR>";
        }
        if (sideEffects != null && sideEffects.length() > 10) {
            pharmGroup += "<B>Побочные действия:</B><BR>" +
                    sideEffects +
                    "<HR>";
        }
        if (pregnancyUse != null && pregnancyUse.length() > 10) {
            pharmGroup += "<B>Применение при беременности и кормлении грудью:</B><BR>" +
                    pregnancyUse +
                    "<HR>";
        }
        if (interactions != null && interactions.length() > 10) {
            pharmGroup += "<B>Взаимодействие с другими препаратами:</B><BR>" +
                    interactions +
                    "<HR>";
        }
        if (storageConditions != null && storageConditions.length() > 10) {
            pharmGroup += "<B>Условия и срок хранения:</B><BR>" +
                    storageConditions +
                    "<HR>";
        }
        GroupWV.loadDataWithBaseURL(null, pharmGroup, "text/html", "UTF-8", null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        adsReady = false;
        // Initialize the Google Mobile Ads SDK.
        com.google.android.gms.ads.MobileAds.initialize(this, DrugHelpBookActivity::onGoogleAdsInitialized);

        // The Google banner is created in code and added to mainlay, where refreshBannerAd later
        // removes it.
        googleAdView = new AdView(this);
        googleAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        googleAdView.setAdSize(AdSize.BANNER);

        LinearLayout mainlay = findViewById(R.id.mainlay);
        mainlay.addView(googleAdView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        googleAdView.loadAd(adRequest);
        // Only the first failure, while useGoogleAds is still true, restarts the timer if resumed
        // and shows a Yandex banner at once. Later failures just log. The timer is removed before
        // posting so only one refresh stays pending.
        googleAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (useGoogleAds) {
                    handler.removeCallbacks(refreshAdsTask);
                    if (resumed)
                        handler.postDelayed(refreshAdsTask, 40000);
                    refreshBannerAd();
                }
                useGoogleAds = false;
                Log.d("REFRESH", "!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        });
        // Base context is the one the list adapter in searchDrugs inflates rows with.
        context = getBaseContext();
        // initialize database with the helper
        DrugDatabaseHelper dbHelper = new DrugDatabaseHelper(this);
        // Opens synchronously; once the splash screen has prepared the file, prepareDatabase finds
        // it and skips the copy. A failed open leaves database null.
        database = dbHelper.getDatabase();

        DrugList = findViewById(R.id.drugzlist);
        DrugName = findViewById(R.id.DrugName);
        GroupWV = findViewById(R.id.GroupWeb);
        GroupWV.setBackgroundColor(Color.TRANSPARENT);
        GroupWV.getSettings().setSupportZoom(false);
        GroupWV.setFocusable(false);
        GroupWV.setFocusableInTouchMode(false);
        Druglistlayout = findViewById(R.id.Druglistlayout);
        DruglayoutOpis = findViewById(R.id.latoutOpis);


        searchtext = findViewById(R.id.searchtext);
        ImageButton btnClear = findViewById(R.id.btn_clear);
        scrollView = findViewById(R.id.scrollView1);


        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        }
        // Giving focus to this placeholder view keeps the search field unfocused at start, so the
        // keyboard stays hidden.
        View fokuszaglushka = findViewById(R.id.fokuszaglushka);
        fokuszaglushka.setFocusableInTouchMode(true);
        fokuszaglushka.requestFocus();


        DrugList.setOnItemClickListener(this::onDrugSelected);
        btnClear.setOnClickListener(this::clearSearch);


        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s and strips single quotes, e.g. "o'x" becomes
                // a search for "%OX%" after upper-casing.
                String text = searchtext.getText().toString();
                searchDrugs(text.replace("'", ""));
            }
        });
        // Fills the list with every drug before any text is typed.
        searchDrugs("");
    }


    @Override
    protected Dialog onCreateDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Именно Ваши комментарии и пожелания помогут сделать наше приложение лучше.")
                .setCancelable(false)
                .setTitle("Пожалуйста, поделитесь своими впечатлениями.")
                .setPositiveButton("Оставить отзыв", this::onRateClicked)
                .setNegativeButton("Выход", this::onLaterClicked);
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        // Closes this activity's connection and destroys both banners; yandexAdView exists only
        // after a Google load failure.
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        googleAdView.destroy();
        if (yandexAdView != null) {
            yandexAdView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: from details it returns to the list without requerying, and
        // from the list it goes through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DruglayoutOpis.getVisibility() == View.VISIBLE) {
                Druglistlayout.setVisibility(View.VISIBLE);
                DruglayoutOpis.setVisibility(View.GONE);
            } else {
                confirmExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh timer, and pauses the Google banner only while it is still the one in
        // use.
        handler.removeCallbacks(refreshAdsTask);
            if (useGoogleAds) {
                googleAdView.pause();
            }
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps a single pending refresh, 40 seconds out, after each
        // resume.
        handler.removeCallbacks(refreshAdsTask);
        handler.postDelayed(refreshAdsTask, 40000);
            if (useGoogleAds) {
                googleAdView.resume();
            }
        resumed = true;
    }
}
