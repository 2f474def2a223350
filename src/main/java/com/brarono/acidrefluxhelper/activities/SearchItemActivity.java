/*
 * Lists stored reviews in a searchable list, narrowed first by a filter chosen in the spinner and
 * then by the search text. loadItems reads every item from the database, applies the filter kept
 * in filterType and filter, sorts by name and hands the list to FoodAdapter. The adapter's
 * FoodFilter then matches the query against names, ignoring spaces and some punctuation. onResume
 * reloads with the saved filter each time the screen is shown, so the adapter is first created
 * there, after onCreate has wired the search box, spinner and footer. Choosing Categories opens
 * another screen whose answer returns through onActivityResult.
 */
package com.brarono.acidrefluxhelper.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ratingprompt.callback.RatingPromptListener;
import ratingprompt.manager.RatingPromptManager;

public class SearchItemActivity extends AppCompatActivity {

    /**
     * Created by the first loadItems call, which onResume makes; the query listeners check it for
     * null because onCreate attaches them before that call.
     */
    private FoodAdapter adapter;
    private SearchView searchView;
    private ListView listView;
    /**
     * Filter code that onResume passes back to loadItems: 0 for none, 101 for category, 102 for
     * status, 104 for entered items. Together with filter it remembers the last spinner or
     * category choice.
     */
    private int filterType = 0;
    /**
     * Value that goes with filterType. onCreate overwrites it with the intent's "filter" extra,
     * which is null when the extra is absent.
     */
    private String filter = "";

    /**
     * Spinner adapter whose closed view shows no label; getDropDownView is not overridden, so the
     * opened list still shows each entry's text.
     */
    private static class FilterSpinnerAdapter extends ArrayAdapter<String> {

        FilterSpinnerAdapter(final Context context,
                             final int tvResId,
                             final String[] objects) {
            super(context, tvResId, objects);
        }

        @Override
        public View getView(final int position,
                            final View convertView,
                            final ViewGroup parent) {
            final View fView = super.getView(position, convertView, parent);
            final TextView tv = fView.findViewById(R.id.tv);
            // Blanks the selected entry's label so the collapsed spinner shows only the rest of
            // the layout_sort row.
            tv.setText("");
            return fView;
        }

    }

    /**
     * Wires the search box to the adapter's filter and the spinner to loadItems; onCreate calls it
     * once, after searchView has been found.
     */
    public void setupSearchView() {
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the box to this activity's searchable configuration and keeps it expanded and
        // focused so typing can start at once.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        // set up search view to filter adapter
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(final String s) {
                        // Both callbacks refilter, on every keystroke and on submit; returning
                        // true tells SearchView the event was handled here.
                        if (adapter != null) {
                            adapter.getFilter().filter(s);
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(final String s) {
                        if (adapter != null) {
                            adapter.getFilter().filter(s);
                        }
                        return true;
                    }
                });

        // Setup filter spinner
        final Spinner spinner =
                findViewById(R.id.search_filters_button);
        // Application of the Array to the Spinner
        final String[] spinnerArray = new String[]{
                "All",
                "Categories",
                getString(R.string.avoid),
                getString(R.string.ok),
                getString(R.string.remedy),
                "My Experience"
        };
        // The six labels map by position to the switch below: 0 All, 1 Categories, 2 avoid, 3 ok,
        // 4 remedy, 5 My Experience.
        final FilterSpinnerAdapter spinnerArrayAdapter =
                new FilterSpinnerAdapter(this, R.layout.layout_sort,
                        spinnerArray);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(spinnerArrayAdapter);
        // Starts on All, without animation.
        spinner.setSelection(0, false);

        // set listener
        spinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            final AdapterView<?> parentView,
                            final View selectedItemView,
                            final int position,
                            final long id) {
                        // Each case loads at once and then records its choice so onResume can
                        // repeat it. The status cases pass uppercase values that loadItems
                        // compares with getStatus(); position 2, for example, keeps only items
                        // whose status equals "AVOID".
                        switch (position) {
                            case 5: // my experience
                                loadItems(104, "");
                                filterType = 104;
                                filter = "";
                                break;
                            case 4: // remedy
                                loadItems(102, "REMEDY");
                                filterType = 102;
                                filter = "REMEDY";
                                break;
                            case 3: // ok
                                loadItems(102, "OK");
                                filterType = 102;
                                filter = "OK";
                                break;
                            case 2: // avoid
                                loadItems(102, "AVOID");
                                filterType = 102;
                                filter = "AVOID";
                                break;
                            case 1: // category
                                final Intent intent =
                                        new Intent(SearchItemActivity.this,
                                                CategoryActivity.class);
                                // filterType and filter stay unchanged here; they are set only
                                // when CategoryActivity returns RESULT_OK to onActivityResult
                                // under request code 101.
                                startActivityForResult(intent, 101);
                                break;
                            default: // all
                                loadItems(0, "");
                                filterType = 0;
                                filter = "";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(
                            final AdapterView<?> parentView) {
                        // empty
                    }
                });
    }

    /**
     * Reloads every item from the database and applies one filter chosen by type: 101 uses
     * filterByCategory, 102 keeps the items whose getStatus() is value, 104 filterNonEmptyEntries,
     * anything else none. The result is sorted and handed to the adapter. value is ignored for 104
     * and the default.
     */
    public void loadItems(final int type,
                          final String value) {
        ArrayList<MedicationReview> reviews =
                DatabaseHelper.getInstance(this).getAllFoodItems();
        switch (type) {
            case 101: // by category chosen in the category screen
                reviews = RefluxHelper.filterByCategory(reviews, value);
                break;
            case 102: // by status (avoid, ok, remedy)
                final ArrayList<MedicationReview> byStatus = new ArrayList<>();
                for (final MedicationReview review : reviews) {
                    // Exact, case-sensitive match, so a status of "avoid" would not pass the
                    // "AVOID" filter, and a null value keeps no item.
                    if (review.getStatus().equals(value)) {
                        byStatus.add(review);
                    }
                }
                reviews = byStatus;
                break;
            case 104: // by entered items
                reviews = RefluxHelper.filterNonEmptyEntries(reviews);
                break;
            default: // no filter, do nothing
                break;
        }

        // sort items by name by default
        Collections.sort(reviews, new Comparator<MedicationReview>() {
            @Override
            public int compare(MedicationReview r1, MedicationReview r2) {
                return r1.getName().compareToIgnoreCase(
                        r2.getName());
            }
        });

        // if adapter not yet set
        if (adapter == null) {
            // The first call wraps this very list, so the adapter's allItems is this object until
            // a later refresh replaces it with a copy of the new list.
            adapter = new FoodAdapter(this, reviews);
            listView.setAdapter(adapter);
        } else {
            // Reapplies the text currently in the search box so the reloaded list still shows only
            // matches for what the user has typed.
            adapter.refreshItems(reviews, searchView.getQuery().toString());
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // Wraps the base context with ViewPump before the activity uses it, so its view inflation
        // passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the category request is handled; a cancelled result leaves the previous filter and
        // list in place.
        switch (requestCode) {
            case 101:
                // category list filter
                if (resultCode == RESULT_OK) {
                    // get the category name
                    final String filter = data.getStringExtra("category");
                    // requestCode is 101 here, so this both loads by category and saves 101 as
                    // filterType. onResume then runs again and repeats the same load.
                    loadItems(requestCode, filter);
                    filterType = requestCode;
                    this.filter = filter;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item);

        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        setTitle(getString(R.string.search));

        // if starting from filter intent, get data
        final Intent intent = getIntent();
        // Callers can open the screen pre-filtered through the "filter" and "filterType" extras.
        // Without them filterType is 0 and filter is null, which loadItems treats as no filter.
        filter = intent.getStringExtra("filter");
        filterType = intent.getIntExtra("filterType", 0);

        searchView = findViewById(R.id.searchbar);
        listView = findViewById(R.id.list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {

                // get the foodItem that was clicked on in list view
                final MedicationReview review =
                        (MedicationReview) listView.getAdapter()
                                .getItem(position);

                // completely open the selected foodItem
                final Intent intent =
                        new Intent(
                                SearchItemActivity.this,
                                ItemActivity.class);
                // Only the review id is passed, as the "item" extra; ItemActivity looks the item
                // up itself.
                intent.putExtra("item", review.getReviewId());
                startActivity(intent);
            }
        });

        // setup a footer message view
        final View footerView =
                getLayoutInflater().inflate(R.layout.list_item_food_add,
                        listView, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(SearchItemActivity.this);
                final View inflateView =
                        getLayoutInflater().inflate(
                                R.layout.alert_request_item, null);
                final EditText editText =
                        inflateView.findViewById(R.id.food_to_add);
                // Prefills the dialog with the last filtered query, which is null if no filtering
                // has run yet. The cast holds because getFilter only ever creates and returns a
                // FoodFilter.
                String lastQuery = ((FoodAdapter.FoodFilter) adapter
                        .getFilter())
                        .getLastQuery();
                editText.setText(lastQuery);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(
                        R.string.request,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Lowercased before sending, so "Kale" and "kale" give the same
                                // request. Only fully empty text is rejected; text of only spaces
                                // is sent.
                                final String desiredFoodItem =
                                        editText.getText().toString()
                                                .toLowerCase();
                                if (desiredFoodItem.isEmpty()) {
                                    // rejects empty requests
                                    Toast.makeText(
                                            SearchItemActivity.this,
                                            "Requested food name cannot be empty!",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    FirebaseBackend.getInstance()
                                            .incrementRequests(
                                                    SearchItemActivity.this,
                                                    desiredFoodItem);
                                    Toast.makeText(SearchItemActivity.this,
                                            "Suggestion received, thank you!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.setTitle(R.string.add_an_item);
                builder.setView(inflateView);
                builder.show();
            }
        });
        listView.addFooterView(footerView);

        // Ads are built only for non-premium users: an AdView with the configured unit id goes
        // into the placeholder layout, is sized by RefluxHelper.getAdSize and loads a request. For
        // premium users the placeholder is hidden.
        final LinearLayout adView = findViewById(R.id.adView);
        final boolean isPremium = RefluxHelper.isPremium(this);
        if (!isPremium) {
            adView.setVisibility(View.VISIBLE);
            // setup ads
            final AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.ad_unit_id));
            adView.addView(mAdView);
            final AdRequest adRequest =
                    new AdRequest.Builder().build();
            mAdView.setAdSize(RefluxHelper.getAdSize(this));
            mAdView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        // Runs after searchView and listView have been found, since the listeners it installs use
        // both.
        setupSearchView();

        // show rate the app prompt and log the user's answer
        RatingPromptManager.getInstance().showRatingPromptIfDue(this, Long.MAX_VALUE, 3, false,
                new RatingPromptListener() {
                    // All three callbacks log the same "RTA" event and differ only in "action";
                    // the launch count and the days since install are sent as strings.
                    @Override
                    public void onCancel() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("action", "cancel");
                        bundle.putString("launch_times",
                                String.valueOf(RatingPromptManager.getInstance()
                                        .getLaunchTimes(SearchItemActivity.this)));
                        bundle.putString("install_days",
                                String.valueOf(RefluxHelper.getDaysSinceInstall(
                                        SearchItemActivity.this)));
                        FirebaseAnalytics.getInstance(SearchItemActivity.this)
                                .logEvent("RTA",
                                        bundle);
                    }

                    @Override
                    public void onNo() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("action", "no");
                        bundle.putString("launch_times",
                                String.valueOf(RatingPromptManager.getInstance()
                                        .getLaunchTimes(SearchItemActivity.this)));
                        bundle.putString("install_days",
                                String.valueOf(RefluxHelper.getDaysSinceInstall(
                                        SearchItemActivity.this)));
                        FirebaseAnalytics.getInstance(SearchItemActivity.this)
                                .logEvent("RTA",
                                        bundle);
                    }

                    @Override
                    public void onYes() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("action", "yes");
                        bundle.putString("launch_times",
                                String.valueOf(RatingPromptManager.getInstance()
                                        .getLaunchTimes(SearchItemActivity.this)));
                        bundle.putString("install_days",
                                String.valueOf(RefluxHelper.getDaysSinceInstall(
                                        SearchItemActivity.this)));
                        FirebaseAnalytics.getInstance(SearchItemActivity.this)
                                .logEvent("RTA",
                                        bundle);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle item clicks
        final int id = item.getItemId();
        // The toolbar's up arrow just finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again each time the screen returns, so the list is rebuilt from
        // the database with the saved filter.
        super.onResume();
        // if premium, hide ads
        final LinearLayout adView = findViewById(R.id.adView);
        final boolean isPremium = RefluxHelper.isPremium(this);
        if (!isPremium) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // reload items with the last filter
        loadItems(filterType, filter);
    }

    /**
     * Keeps two lists: allItems, the full loaded set, and displayedItems, the subset matching the
     * search text. getItem and getCount read displayedItems, so rows come from the filtered subset
     * rather than from the list ArrayAdapter holds.
     */
    public class FoodAdapter extends ArrayAdapter<MedicationReview> implements
            Filterable {

        private ArrayList<MedicationReview> allItems;
        private ArrayList<MedicationReview> displayedItems;
        private FoodFilter filter;

        FoodAdapter(final Context context,
                    final ArrayList<MedicationReview> items) {
            // Resource id 0 is enough because getView inflates its own row layout.
            super(context, 0, items);
            this.allItems = items;
            this.displayedItems = items;
            // Creates the filter now so refreshItems can use the filter field directly.
            getFilter();
        }

        @Override
        public MedicationReview getItem(final int i) {
            return displayedItems.get(i);
        }

        @Override
        public long getItemId(final int i) {
            // Ids are positions, so they shift whenever filtering changes the visible list.
            return i;
        }

        public void refreshItems(final ArrayList<MedicationReview> newReviews,
                                 final String lastQuery) {
            // A new list, so a filter still running on the worker thread keeps iterating the old
            // one. displayedItems keeps showing the old list until publishResults replaces it.
            allItems = new ArrayList<>(newReviews);
            // refresh filter
            filter.filter(lastQuery);
        }

        @Override
        public int getCount() {
            if (displayedItems == null) {
                return 0;
            }
            return displayedItems.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new FoodFilter();
            }
            return filter;
        }

        @Override
        public View getView(final int position,
                            final View convertView,
                            final ViewGroup parent) {
            View resultView;

            // Reuses a recycled row when the list offers one, otherwise inflates list_item_food.
            // Every view is set again below, so text or visibility from an earlier item does not
            // carry over.
            if (convertView == null) {
                resultView =
                        LayoutInflater.from(getContext()).inflate(
                                R.layout.list_item_food, parent, false);
            } else {
                resultView = convertView;
            }

            final MedicationReview review = getItem(position);
            final TextView name = resultView.findViewById(R.id.name);
            final TextView category =
                    resultView.findViewById(R.id.category);
            final TextView type = resultView.findViewById(R.id.type);
            final TextView ratingSub =
                    resultView.findViewById(R.id.rating_personal);
            final TextView notesSub =
                    resultView.findViewById(R.id.notes);

            String rating = review.getRating();

            if (rating != null) {
                // show rating, good or bad
                ratingSub.setVisibility(View.VISIBLE);

                // A rating of "GOOD" in any case shows a green check; any other non-null rating
                // shows a red cross, and a null rating hides the mark.
                if (rating.equalsIgnoreCase("GOOD")) {
                    ratingSub.setTextColor(
                            ContextCompat.getColor(SearchItemActivity.this,
                                    R.color.green));
                    ratingSub.setText("\u2714");
                } else {
                    ratingSub.setTextColor(
                            ContextCompat.getColor(SearchItemActivity.this,
                                    R.color.red));
                    ratingSub.setText("\u2718");
                }
            } else {
                ratingSub.setVisibility(View.GONE);
            }

            if (review.getNotes() == null) {
                // no notes, hide them
                notesSub.setVisibility(View.GONE);
            } else {
                // show notes
                notesSub.setVisibility(View.VISIBLE);
                notesSub.setText(review.getNotes());
            }

            name.setText(review.getName());
            // Category is shown lowercased, e.g. "Dairy" becomes "dairy".
            category.setText(review.getCategory().toLowerCase());

            final String reviewStatus = review.getStatus();
            type.setText(reviewStatus);
            // The status text takes its color from the review itself.
            type.setTextColor(review.getStatusColor(SearchItemActivity.this));

            return resultView;
        }

        /**
         * As with any android.widget.Filter, performFiltering runs on a worker thread and
         * publishResults on the UI thread.
         */
        public class FoodFilter extends Filter {

            /**
             * Written on the worker thread each run and read on the UI thread by the footer
             * dialog.
             */
            private String lastQuery;

            public String getLastQuery() {
                return lastQuery;
            }

            @Override
            protected FilterResults performFiltering(
                    final CharSequence constraint) {
                // Saved before filtering so the footer dialog can offer the text the user last
                // searched for.
                lastQuery = constraint.toString();

                final FilterResults results = new FilterResults();

                // The raw length decides. A query of only spaces, such as " ", has length 1 but
                // strips to an empty string, and every name contains "", so all items match.
                if (constraint.length() > 0) {
                    final ArrayList<MedicationReview> filterList =
                            new ArrayList<>();
                    for (final MedicationReview review : allItems) {
                        // Lowercases and removes whitespace, '+', '.', ',', '-', apostrophes and
                        // '|' from both query and name. "Ginger-Ale" thus becomes "gingerale" and
                        // matches a name "ginger ale". The query is stripped again for each item,
                        // with the same result every time.
                        final String strip =
                                constraint.toString()
                                        .toLowerCase()
                                        .replaceAll("[\\s+\\+\\.,\\-'\\|]+",
                                                "");
                        final String name =
                                review.getName()
                                        .toLowerCase()
                                        .replaceAll("[\\s+\\+\\.,\\-'\\|]+",
                                                "");
                        if (name.contains(strip)) {
                            filterList.add(review);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query shows allItems itself, not a copy.
                    results.count = allItems.size();
                    results.values = allItems;
                }

                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint,
                                          final FilterResults results) {
                // Unchecked cast; performFiltering stores an ArrayList of MedicationReview in
                // values on both branches.
                displayedItems = (ArrayList<MedicationReview>) results.values;
                // Tells the list to redraw from the new displayedItems.
                notifyDataSetChanged();
            }
        }
    }
}
