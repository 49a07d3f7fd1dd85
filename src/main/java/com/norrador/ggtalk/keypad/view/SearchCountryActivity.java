/*
 * Lets the user search the country list and pick one, returning it as an activity result. The list
 * comes from CountryCodeJsonLoader and is shown through CountryCodeSearchListAdapter. Each change
 * to the search text refilters the adapter. The search action view is expanded as soon as the menu
 * is built. Collapsing it first hides the keyboard and then, on a later collapse, closes the
 * screen.
 */
package com.norrador.ggtalk.keypad.view;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.utility.Utils;

import java.lang.reflect.Field;

public class SearchCountryActivity extends BaseActivity implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    /**
     * Intent extra key under which the adapter returns the chosen Country.
     */
    public static String COUNTRY_MODEL = "country_model";
    /**
     * Request code that callers can use when starting this activity for a result.
     */
    public static int COUNTRY_SEARCH_REQUEST_CODE = 88;
    private SearchView mSearchView;

    private CountryCodeSearchListAdapter adapter;
    private RecyclerView countryRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        countryRecyclerView = findViewById(R.id.countryCodeRecyclerView);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // getCountries parses the asset on this thread if the list is not loaded yet. A null list
        // from a failed load would reach the adapter.
        adapter = new CountryCodeSearchListAdapter(CountryCodeJsonLoader.getInstance().getCountries());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        countryRecyclerView.setLayoutManager(mLayoutManager);
        countryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        countryRecyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The shared search menu also contains a filter action, which is hidden on this screen.
        menu.findItem(R.id.action_int_filter).setVisible(false);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchMenuItem.setOnActionExpandListener(this);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (mSearchManager != null) {
            mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        }
        mSearchView.setOnQueryTextListener(this);

        AutoCompleteTextView searchTextView = mSearchView.findViewById(R.id.search_src_text);
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor); // Swap in the custom cursor drawable via reflection.
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchTextView.setHint(R.string.search_country);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.white_54_opacity));
        searchTextView.setBackgroundColor(Color.TRANSPARENT);
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
        // Expanding here opens the search field straight away, so the user can type without
        // tapping the icon.
        mSearchMenuItem.expandActionView();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering runs on every keystroke. Clearing the text restores the full list.
        adapter.setFilter(newText);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Returning false suppresses the collapse. When Utils.hideKeyboard reports true, the
        // keyboard is hidden and focus is dropped while the search stays open. Otherwise the
        // activity finishes with no result set.
        if (Utils.hideKeyboard(mSearchView)) {
            mSearchView.clearFocus();
        } else {
            finish();
        }
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the search view to expand.
        return true;
    }

}
