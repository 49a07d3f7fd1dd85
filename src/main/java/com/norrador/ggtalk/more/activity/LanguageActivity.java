/*
 * Lets the user pick the app language from a list built from four parallel string resource arrays,
 * with the current language and country marked as selected. Picking a row calls
 * onLanguageSelected, which saves the new locale through LocalityContextWrapper and recreates the
 * other open activities held by App. It then reopens SettingsActivity with the clear-top flag and
 * finishes itself, so the user lands back on the settings screen in the new language.
 */
package com.norrador.ggtalk.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.adapter.LanguageAdapter;
import com.norrador.ggtalk.more.entity.language.LanguageModel;
import com.norrador.ggtalk.more.utils.LocalityContextWrapper;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LanguageActivity extends BaseActivity implements LanguageAdapter.LanguageSelectedListener {

    private String TAG = LanguageActivity.class.getSimpleName();

    private String mSelectedLocality, mSelectedCountry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);
        setupToolbar();
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.msg_language_settings));
        }
    }

    private void init() {
        ArrayList<LanguageModel> languageModelArrayList = getLanguageList();
        RecyclerView recyclerViewLanguage = (RecyclerView) findViewById(R.id.recycler_view_language);
        recyclerViewLanguage.setLayoutManager(new LinearLayoutManager(LanguageActivity.this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LanguageActivity.this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_divider_drawable));
        recyclerViewLanguage.addItemDecoration(itemDecoration);
        // The adapter receives the list already marked, so the selected row comes entirely from
        // getLanguageList.
        LanguageAdapter languageAdapter = new LanguageAdapter(languageModelArrayList);
        recyclerViewLanguage.setAdapter(languageAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * @return LanguageModel ArrayList
     * @description create language list
     */
    public ArrayList<LanguageModel> getLanguageList() {
        ArrayList<LanguageModel> languageModelArrayList = new ArrayList<>();

        // The four arrays are read by the same index, so a row's names, locality and country must
        // line up; the loop runs to the length of the native-name array, so the other arrays need
        // at least that many entries.
        String[] languageNativeName = getResources().getStringArray(R.array.language_names_native);
        String[] languageEnglishName = getResources().getStringArray(R.array.language_names_english);
        String[] languageLocality = getResources().getStringArray(R.array.locality);
        String[] languageCountry = getResources().getStringArray(R.array.country_array);

        Configuration config = getResources().getConfiguration();
        Locale mLocale = LocalityContextWrapper.getSystemLocale(config);
        String locality = mLocale.getLanguage();
        String country = mLocale.getCountry();

        Log.i(TAG, "getLanguageList: local=" + locality + ", country=" + country);


        // The system locale is kept only if its language appears somewhere in the locality array
        // and its country somewhere in the country array, each checked on its own. For example,
        // system "fr"/"CA" with no "CA" in the country array falls back to the saved "language"
        // and "country" preferences, which default to "en" and "US".
        if (!(Arrays.asList(languageLocality).contains(locality) && Arrays.asList(languageCountry).contains(country))) {
            locality = PrefManager.getSharePref().getAString("language", "en");
            country = PrefManager.getSharePref().getAString("country", "US");
        }

        for (int i = 0; i < languageNativeName.length; i++) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.setName(languageNativeName[i]);
            languageModel.setLanguageNameEnglish(languageEnglishName[i]);
            languageModel.setLocality(languageLocality[i]);
            languageModel.setCountry(languageCountry[i]);
            // A row is selected only when both its locality and its country match at the same
            // index, so a pair that matches no single row leaves every row unselected.
            if (locality.contentEquals(languageLocality[i]) && country.contentEquals(languageCountry[i])) {
                languageModel.setSelected(true);
            } else {
                languageModel.setSelected(false);
            }

            languageModelArrayList.add(languageModel);
        }

        return languageModelArrayList;
    }

    @Override
    public void onLanguageSelected(int adapterPosition, String locality, String country) {

        mSelectedLocality = locality;
        mSelectedCountry = country;
        changeLanguage();

    }

    public void changeLanguage() {

        // Recreating activities and starting a new one must happen on the main thread; if this is
        // already the main thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // If either value is null, nothing is saved and the screen stays open.
                if (mSelectedLocality != null && mSelectedCountry != null) {

                    Log.d(TAG, "Locality=" + mSelectedLocality + ", Country=" + mSelectedCountry);
                    LocalityContextWrapper.saveLocality(mSelectedLocality, mSelectedCountry);
                    for (Activity activity : App.getInstance().getActivityStack()) {
                        // This screen is left out because it finishes below, and SettingsActivity
                        // because it is relaunched through the intent.
                        if (!(activity instanceof LanguageActivity) && !(activity instanceof SettingsActivity)) {
                            activity.recreate();
                        }
                    }
                    Intent intent = new Intent(LanguageActivity.this, SettingsActivity.class);
                    // With CLEAR_TOP and the standard launch mode, Android finishes any activities
                    // above an existing SettingsActivity and recreates it, so it also picks up the
                    // new locale.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Passing 0 for both animations makes the switch back to settings happen
                    // without a visible transition.
                    LanguageActivity.this.overridePendingTransition(0, 0);

                    finish();
                }

            }
        });
    }
}
