/*
 * Shows details for one food item whose id arrives in the "item" extra: name, category and status,
 * community good/bad vote bars, the user's own rating and notes, and an analysis of the user's
 * symptom logs that mention the item. Each onResume shows a spinner and calls fetchItem, which
 * loads the item from FirebaseBackend, merges the cloud fields into the local database copy and
 * then calls populateItemViews to fill the screen. Choosing good or bad saves the rating locally,
 * sends it to FirebaseBackend and fetches again so the vote counts refresh. Non-premium users see
 * ads, a premium overlay linking to StoreActivity and fixed placeholder symptom data instead of
 * their own logs.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.brarono.acidrefluxhelper.views.PieChartView;
import com.brarono.library.SegmentedController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemActivity extends AppCompatActivity {

    private LinearLayout commonSymptoms;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private TextView badVoteBar;
    private TextView goodVoteBar;
    private TextView avgSeverity;
    private TextView numLogs;
    private EditText foodNotes;
    private LinearLayout communityExperience;
    private SegmentedController goodBadSegment;
    private RelativeLayout premiumOverlay;
    /**
     * Local database copy of the item, set in fetchItem's onItemAdded callback. populateItemViews
     * and the listeners it installs read and write it, so it must be set before populateItemViews
     * runs.
     */
    private MedicationReview item;
    private String itemId;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.item_details));

        // The same id is used for the Firebase fetch and the local getFoodItem lookup.
        itemId = getIntent().getStringExtra("item");

        premiumOverlay = findViewById(R.id.premium_overlay);
        goodBadSegment = findViewById(R.id.good_bad_segment);
        foodNotes = findViewById(R.id.food_notes);
        communityExperience = findViewById(R.id.community_experience);
        progressBar = findViewById(R.id.progress);
        scrollView = findViewById(R.id.scrollView);
        goodVoteBar = findViewById(R.id.goodvotebar);
        badVoteBar = findViewById(R.id.badvotebar);
        commonSymptoms = findViewById(R.id.common_symptoms);
        numLogs = findViewById(R.id.num_logs);
        avgSeverity = findViewById(R.id.avg_severity);

        // The banner is built only for non-premium users; for premium users the container is
        // hidden and no AdView is created.
        LinearLayout adLayout = findViewById(R.id.adView);
        if(!RefluxHelper.isPremium(this)) {
            adLayout.setVisibility(View.VISIBLE);

            // The ad unit id is set before the view is added, and the ad size before loadAd,
            // because an AdView needs both before it can load.
            BaseAdView mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.ad_unit_id));
            adLayout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdSize(RefluxHelper.getAdSize(this));
            mAdView.loadAd(adRequest);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void fetchItem() {
        // Content stays hidden behind the progress spinner until one of the callbacks below swaps
        // the two back.
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        FirebaseBackend.getInstance().fetchFood(this, itemId, new TagListener() {
            @Override
            public void onItemAdded(Object o) {
                // The callback object is cast directly, so the backend must deliver a
                // MedicationReview here.
                final MedicationReview cloudReview = (MedicationReview)o;

                // get local copy of item
                item = DatabaseHelper.getInstance(ItemActivity.this).getFoodItem(itemId);

                // update entry with cloud values
                item.setName(cloudReview.getName());
                // Only the name, vote counts, category and remedy flag come from the cloud copy;
                // other fields, such as the user's notes and rating, keep their local values
                // before the merged item is saved.
                item.setGoodVotes(cloudReview.getGoodVotes());
                item.setBadVotes(cloudReview.getBadVotes());
                item.setCategory(cloudReview.getCategory());
                item.setRemedy(cloudReview.isRemedy());

                // save changes locally
                DatabaseHelper.getInstance(ItemActivity.this).updateFoodItem(item);

                populateItemViews();
            }

            @Override
            public void onItemRemoved(Object o) {
                // This path never calls populateItemViews; it hides the community section and
                // reveals the content views as they already are.
                communityExperience.setVisibility(View.GONE);

                // ensure item view is visible
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void populateItemViews() {
        // Total number of ratings, shown as the count label and used as the divisor for the vote
        // percentages; when it is zero the community section is hidden, so no division happens.
        int numVotes = item.getGoodVotes() + item.getBadVotes();

        TextView name = findViewById(R.id.name);
        TextView category = findViewById(R.id.category);
        TextView reflux = findViewById(R.id.reflux);
        TextView voteCount = findViewById(R.id.voteCount);

        name.setText(item.getName());
        // getCategory must return non-null here, since toLowerCase is called on it directly.
        category.setText("category: " + item.getCategory().toLowerCase());
        reflux.setText(item.getStatus());
        reflux.setTextColor(item.getStatusColor(this));
        voteCount.setText(numVotes + " ratings");

        if(item.getNotes() != null && item.getNotes().length() > 0) {
            // Only a non-empty stored note is written into the field; an empty one leaves the
            // field's current text.
            foodNotes.setText(item.getNotes());
        }

        foodNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged below has copied the new text into item, so each edit
                // saves the whole item with the latest notes.
                DatabaseHelper.getInstance(ItemActivity.this).updateFoodItem(item);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.setNotes(s.toString());
            }
        });

        goodBadSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.good:
                        item.setRating("GOOD");

                        // The rating is saved locally before the network call. GOOD is sent as 1
                        // and BAD below as 0, and both callbacks call fetchItem, so the screen
                        // reloads with fresh community counts whichever one fires.
                        DatabaseHelper.getInstance(ItemActivity.this).updateFoodItem(item);

                        // update value online for community
                        FirebaseBackend.getInstance().saveFoodRating(ItemActivity.this, item.getReviewId(), 1, new TagListener() {
                            @Override
                            public void onItemAdded(Object o) {
                                fetchItem();
                            }

                            @Override
                            public void onItemRemoved(Object o) {
                                fetchItem();
                            }
                        });
                        break;
                    case R.id.bad:
                        item.setRating("BAD");

                        DatabaseHelper.getInstance(ItemActivity.this).updateFoodItem(item);

                        // update value online for community
                        FirebaseBackend.getInstance().saveFoodRating(ItemActivity.this, item.getReviewId(), 0, new TagListener() {
                            @Override
                            public void onItemAdded(Object o) {
                                fetchItem();
                            }

                            @Override
                            public void onItemRemoved(Object o) {
                                fetchItem();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // Restores the stored rating on the segment; any value other than "GOOD", compared
        // ignoring case, selects bad.
        if(item.getRating() != null) {
            if(item.getRating().equalsIgnoreCase("GOOD")) {
                goodBadSegment.check(R.id.good);
            } else {
                goodBadSegment.check(R.id.bad);
            }
        }


        if(numVotes <= 0) {
            communityExperience.setVisibility(View.GONE);
        } else {
            communityExperience.setVisibility(View.VISIBLE);
            communityExperience.findViewById(R.id.rating_bar_title).setVisibility(View.GONE);

            // Float division gives each share in percent: with 3 good and 1 bad votes, numVotes is
            // 4, so good is 75 and bad is 25.
            float goodVotePercent = (item.getGoodVotes()/(float)numVotes)*100;
            float badVotePercent = (item.getBadVotes()/(float)numVotes)*100;
            // only label a bar with its percentage when it is wide enough
            if (goodVotePercent >= 12.f) {
                // A bar gets a label only at 12 percent or more; with 1 good and 9 bad votes the
                // good bar (10%) stays blank while the bad bar shows 90%.
                goodVoteBar.setText(Math.round(goodVotePercent) + "%");
            } else {
                goodVoteBar.setText("");
            }
            if (badVotePercent >= 12.f) {
                badVoteBar.setText(Math.round(badVotePercent) + "%");
            } else {
                badVoteBar.setText("");
            }
            // A width of 0 with the vote counts as layout weights makes the two bars split the row
            // in proportion to the votes, 3 to 1 in the example above.
            LinearLayout.LayoutParams goodParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, item.getGoodVotes());
            goodVoteBar.setLayoutParams(goodParams);
            LinearLayout.LayoutParams badParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, item.getBadVotes());
            badVoteBar.setLayoutParams(badParams);
        }

        // symptoms occurance chart

        HashMap<String, Integer> symptomCount = new HashMap<>();

        // Despite its name this accumulates the sum of severities; it is divided by the log count
        // further down.
        long symptomLogAverage = 0;
        long symptomTotalLogs = 0;
        long symptomTotalOccurances = 0;

        if(RefluxHelper.isPremium(this)) {
            // Logs are matched by searching for the item's name, not its id.
            ArrayList<SymptomLog> results = DatabaseHelper.getInstance(this).searchLogEntries(item.getName());

            for (SymptomLog entry : results) {
                symptomLogAverage += entry.getSeverity();

                for (String symptom : entry.getSymptoms()) {
                    // Unboxer.toIntOrZero turns a missing key's null into 0, so the first
                    // occurrence of a symptom stores 1.
                    symptomCount.put(symptom, Unboxer.toIntOrZero(symptomCount.get(symptom)) + 1);
                    symptomTotalOccurances++;
                }

                symptomTotalLogs++;
            }
        } else {
            // results for free placeholder
            symptomCount.put("Heartburn", 5);
            symptomCount.put("Dyspepsia", 5);
            symptomCount.put("Sour Taste", 5);
            symptomCount.put("Regurgitation", 5);

            // Four symptoms at 5 each make 20 occurrences over 5 logs, so both averages below show
            // 4.0 and the pie shows four equal slices.
            symptomTotalLogs = 5;
            symptomTotalOccurances = 20;
            symptomLogAverage = 20;
        }

        // Guards the divisions: with no matching logs both labels read N/A. Otherwise avgSeverity
        // shows the mean severity per log and numLogs the mean number of symptoms per log, to one
        // decimal place.
        if(symptomTotalLogs > 0) {
            avgSeverity.setText(RefluxHelper.formatDecimal(symptomLogAverage/(float)symptomTotalLogs, 1, false));
            numLogs.setText(RefluxHelper.formatDecimal(symptomTotalOccurances/(float)symptomTotalLogs, 1, false));
        } else {
            avgSeverity.setText("N/A");
            numLogs.setText("N/A");
        }

        // A new chart is built on each populate; removeAllViews clears the previous one from the
        // container before it is added.
        PieChartView pieChart = new PieChartView(this);
        pieChart.setData(symptomCount, symptomTotalOccurances);
        commonSymptoms.removeAllViews();
        commonSymptoms.addView(pieChart);

        findViewById(R.id.analysis_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ItemActivity.this);
                builder.setTitle("Analysis info");
                builder.setMessage("Item analysis is based on all reflux logs you have made that include this food item.\n\nIf you have not made any log entries for this food yet there will be no data to display here.");
                builder.setPositiveButton("OK", null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // setup premium interaction
        Button goToStoreButton = premiumOverlay.findViewById(R.id.go_to_store_btn);
        goToStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemActivity.this, StoreActivity.class);
                intent.putExtra("source", "item_overlay");
                startActivity(intent);
            }
        });

        // Swapping the spinner for the content only at the end keeps the screen hidden while its
        // views are still being set.
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // handle premium states
        if(RefluxHelper.isPremium(this)) {
            // Checked on every resume, so a change in premium status made while away, for example
            // in StoreActivity, is reflected when the user returns.
            premiumOverlay.setVisibility(View.GONE);
        } else {
            premiumOverlay.setVisibility(View.VISIBLE);
        }

        // set progress visible
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // fetch item from server, even if not premium, because for non-premium we show fake data
        fetchItem();
    }
}
