/*
 * Shows an analysis of the user's data: the five best and five worst foods by good and bad votes,
 * plus charts of common symptoms, common triggers, and the foods with the lowest and highest
 * average severity. onResume reloads every log entry and food item from DatabaseHelper into
 * fields. It then calls loadRatings to fill the two ranking lists and buildCharts to rebuild the
 * four charts, so the screen refreshes each time it returns to the front. Without premium, an
 * overlay linking to StoreActivity is shown, and every section is filled with fixed example
 * content instead of real data.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.ChartEntry;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.views.FoodSeverityChartView;
import com.brarono.acidrefluxhelper.views.PieChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AnalysisActivity extends AppCompatActivity {

    /**
     * All symptom logs, loaded in onResume and passed to buildCharts.
     */
    private ArrayList<SymptomLog> entries;
    /**
     * All food items. addRatingBars iterates this list, so it must be loaded before loadRatings
     * runs.
     */
    private ArrayList<MedicationReview> ratings;

    // layout stuff
    private LinearLayout top5Layout;
    private LinearLayout bottom5Layout;

    private ProgressBar progressBar;
    private ScrollView scrollView;

    private LinearLayout commonSymptoms;
    private LinearLayout commonTriggers;
    private LinearLayout worstFoodSeverities;
    private LinearLayout bestFoodSeverities;

    /**
     * Covers the content for non-premium users; its button opens the store.
     */
    private RelativeLayout premiumOverlay;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        // initialize toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.analysis));

        // initialize layout
        scrollView = findViewById(R.id.scroll_view);
        progressBar = findViewById(R.id.progress);
        premiumOverlay = findViewById(R.id.premium_overlay);
        top5Layout = findViewById(R.id.top5_lv);
        bottom5Layout = findViewById(R.id.bot5_lv);
        Button goToStore = premiumOverlay.findViewById(R.id.go_to_store_btn);
        commonSymptoms = findViewById(R.id.common_symptoms);
        commonTriggers = findViewById(R.id.common_triggers);
        bestFoodSeverities = findViewById(R.id.best_food_severities);
        worstFoodSeverities = findViewById(R.id.worst_food_severities);

        goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AnalysisActivity.this, StoreActivity.class);
                // Tags the launch with where it came from.
                i.putExtra("source", "analysis_overlay");
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // premium overlay
        if (RefluxHelper.isPremium(this)) {
            premiumOverlay.setVisibility(View.GONE);
        } else {
            premiumOverlay.setVisibility(View.VISIBLE);
        }
        // Both fields are assigned before loadRatings and buildCharts, which read them.
        entries = DatabaseHelper.getInstance(this).getAllLogEntries();
        ratings = DatabaseHelper.getInstance(this).getAllFoodItems();
        loadRatings();
        buildCharts(entries);
    }



    /**
     * Fills parentLayout with the first amount foods from buildFoodStats, or all of them when
     * there are fewer; bottom selects the other end of the ranking.
     */
    public void addRatingBars(LinearLayout parentLayout, int amount, boolean bottom) {
        // convert ratings to reviewables
        HashMap<String, ChartEntry> reviews = new HashMap<>();
        // Keyed by review id, so a later item with the same id replaces an earlier one.
        for (MedicationReview food: ratings) {
            reviews.put(food.getReviewId(), new ChartEntry(food.getGoodVotes(), food.getBadVotes()));
        }
        // get reviews
        ArrayList<ChartEntry> entries = RefluxHelper.buildFoodStats(this, ratings, reviews, bottom);
        // Math.min keeps subList in range: with 3 foods and an amount of 5, all 3 are shown. The
        // copy detaches the result from the backing list.
        ArrayList<ChartEntry> clipped = new ArrayList<>(entries.subList(0, Math.min(amount, entries.size())));
        // Clearing first stops rows from piling up when onResume calls this again.
        parentLayout.removeAllViews();
        for (int i = 0; i < clipped.size(); i++) {
            // top5Layout is used only to supply layout params, since attachToRoot is false. The
            // row is added to parentLayout below, even when that is the bottom list.
            View ratingView = LayoutInflater.from(this).inflate(R.layout.view_rating_bar, top5Layout, false);
            ChartEntry entry = clipped.get(i);
            // Looked up for every row, but its name is used only in the premium branch.
            MedicationReview food = DatabaseHelper.getInstance(this).getFoodItem(entry.key);
            TextView ratingNumber = ratingView.findViewById(R.id.rating_tv);
            TextView name = ratingView.findViewById(R.id.name);

            TextView bar1 = ratingView.findViewById(R.id.goodvotebar);
            TextView bar2 = ratingView.findViewById(R.id.badvotebar);
            TextView voteCount = ratingView.findViewById(R.id.voteCount);

            // Rank is 1-based, e.g. "1. " for the first row.
            ratingNumber.setText((i + 1) + ". ");

            if (RefluxHelper.isPremium(this)) {
                // premium users see the real data
                name.setText(food.getName());
                // number of votes
                long sum = entry.goodVotes + entry.badVotes;
                // force to real
                float goodPercent = entry.goodVotes;
                float badPercent = entry.badVotes;
                // The vote counts are copied into floats first so the division is not integer
                // division. With 3 good and 1 bad, sum is 4, giving 75% and 25%. With 0 votes in
                // total the result is NaN, which fails both checks below, so neither bar gets a
                // label.
                goodPercent /= sum;
                goodPercent *= 100; // percentage
                badPercent /= sum;
                badPercent *= 100; // percentage

                // A share under 12% gets no text. For example, 1 good out of 10 gives 10%, so that
                // bar is drawn without a label.
                if (goodPercent >= 12) { // if there is room
                    bar1.setText(Math.round(goodPercent) + "%"); // set text
                }
                if (badPercent >= 12) { // if there is room
                    bar2.setText(Math.round(badPercent) + "%"); // set text
                }

                // The weights are the raw vote counts and the widths are 0, so the two bars split
                // the row width in the ratio of good to bad votes.
                bar1.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, entry.goodVotes));
                bar2.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, entry.badVotes));

                // vote total
                voteCount.setText(sum + " ratings");
            } else {
                // set half and half if premium is not present
                bar1.setText("50%");
                // Non-premium rows show fixed placeholder text, but the number of rows still
                // follows the real number of ranked foods.
                bar2.setText("50%");
                voteCount.setText("100 ratings");
                name.setText("Example");
            }
            // add view
            parentLayout.addView(ratingView);
        }
    }

    /**
     * Each list gets at most five rows. Only then is the progress bar swapped for the scrolling
     * content.
     */
    public void loadRatings() {
        addRatingBars(top5Layout, 5, false);
        addRatingBars(bottom5Layout, 5, true);
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void buildCharts(ArrayList<SymptomLog> logs) {
        // Map each symptom or trigger to how many times it was logged. symptomSum and triggerSum
        // count every occurrence and are passed to the pie charts as totals.
        HashMap<String, Integer> symptomDatasetMap = new HashMap<>();
        HashMap<String, Integer> triggerDatasetMap = new HashMap<>();
        long symptomSum = 0, triggerSum = 0;

        ArrayList<HashMap<String, Object>> foodsWorstSeverity = new ArrayList<>();
        ArrayList<HashMap<String, Object>> foodsBestSeverity = new ArrayList<>();

        if (RefluxHelper.isPremium(this)) {
            // premium! iterate through logs
            HashMap<String, HashMap<String, Object>> foodSeverities = new HashMap<>(); // name and severity
            for (SymptomLog log : logs) {
                for (String symptom : log.getSymptoms()) {
                    int count = com.brarono.acidrefluxhelper.util.Unboxer.toIntOrZero(symptomDatasetMap.get(symptom));
                    symptomDatasetMap.put(symptom, count + 1);
                    // A log with three symptoms adds 3 to the sum.
                    symptomSum++;
                }
                for (String trigger : log.getTriggers()) {
                    int count = com.brarono.acidrefluxhelper.util.Unboxer.toIntOrZero(triggerDatasetMap.get(trigger));
                    triggerDatasetMap.put(trigger, count + 1);
                    triggerSum++;
                }
                // Only logs with severity above 0 feed the food averages, so a severity-0 log
                // never lowers a food's average.
                if (log.getSeverity() > 0) {
                    // iterate through foods if severity is > 0
                    for (String food : log.getRecentFoods()) {
                        HashMap<String, Object> foodSeverity = foodSeverities.get(food);
                        // no objects make a new one
                        if (foodSeverity == null) {
                            // Each food's map holds "total", "count" and a rounded "avg"; "name"
                            // is added after the loop.
                            foodSeverity = new HashMap<>();
                            foodSeverity.put("total", 0);
                            foodSeverity.put("count", 0);
                            foodSeverity.put("avg", 0);
                        }
                        int total = (int) foodSeverity.get("total");
                        int count = (int) foodSeverity.get("count");
                        total += log.getSeverity();
                        count++;
                        foodSeverity.put("total", total);
                        foodSeverity.put("count", count);
                        if (count > 0) {
                            // The average is rounded half up. For example, a food in logs of
                            // severity 3 and 4 has a total of 7 and a count of 2, so 3.5 becomes
                            // 4.
                            foodSeverity.put("avg", Math.round((float) total / count));
                        }
                        foodSeverities.put(food, foodSeverity);
                    }
                }
            }

            // The same map objects go into this list and later into both the best and the worst
            // lists.
            ArrayList<HashMap<String, Object>> accessibleFormat = new ArrayList<>();
            for (String name: foodSeverities.keySet()) {
                // build the actual object
                HashMap<String, Object> food = foodSeverities.get(name);
                food.put("name", name);
                accessibleFormat.add(food);
            }

            // sort ascending
            Collections.sort(accessibleFormat, new Comparator<HashMap<String, Object>>() {
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    // The "avg" value is always stored as an Integer, so the casts hold.
                    // Collections.sort is stable, so foods with equal averages keep their HashMap
                    // iteration order.
                    int lv = (int) lhs.get("avg");
                    int rv = (int) rhs.get("avg");
                    if (lv > rv) {
                        return 1;
                    } else if (lv < rv) {
                        return -1;
                    }
                    return 0;
                }
            });

            // add five best
            for (int i = 0; i < 5; i++) {
                // Takes up to five of the lowest averages. With five or fewer foods, the best list
                // and the worst list contain the same foods.
                if (i < accessibleFormat.size()) {
                    HashMap<String, Object> food = accessibleFormat.get(i);
                    if (food != null) {
                        foodsBestSeverity.add(food);
                    }
                }
            }

            // sort descending
            Collections.sort(accessibleFormat, new Comparator<HashMap<String, Object>>() {
                // Re-sorts the same list, now from highest to lowest average.
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    int lv = (int) lhs.get("avg");
                    int rv = (int) rhs.get("avg");
                    if (lv > rv) {
                        return -1;
                    } else if (lv < rv) {
                        return 1;
                    }
                    return 0;
                }
            });

            // add five worst
            for (int i = 0; i < 5; i++) {
                // Takes up to five of the highest averages from the re-sorted list.
                if (i < accessibleFormat.size()) {
                    HashMap<String, Object> food = accessibleFormat.get(i);
                    if (food != null) {
                        foodsWorstSeverity.add(food);
                    }
                }
            }

        } else {
            // just add demo values if they don't have premium
            // demo food severities best
            HashMap<String, Object> food = new HashMap<>();
            // Fixed example entries; the best and worst lists each get five of them.
            food.put("name", "Apple (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 1);
            foodsBestSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Banana (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 2);
            foodsBestSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Yogurt (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 4);
            foodsBestSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Bread (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 4);
            foodsBestSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Broccoli (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 5);
            foodsBestSeverity.add(food);

            // demo food severities worst
            food = new HashMap<>();
            food.put("name", "Steak (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 6);
            foodsWorstSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Hot Sauce (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 6);
            foodsWorstSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Vinegar (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 7);
            foodsWorstSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Butter (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 8);
            foodsWorstSeverity.add(food);

            food = new HashMap<>();
            food.put("name", "Tomato Sauce (Example)");
            food.put("total", 5);
            food.put("count", 5);
            food.put("avg", 10);
            foodsWorstSeverity.add(food);

            // The demo sum matches the four counts of 5 each.
            symptomSum = 20;
            symptomDatasetMap.put("Heartburn", 5);
            symptomDatasetMap.put("Dyspepsia", 5);
            symptomDatasetMap.put("Sour Taste", 5);
            symptomDatasetMap.put("Regurgitation", 5);

            triggerSum = 20;
            triggerDatasetMap.put("Smoking", 5);
            triggerDatasetMap.put("Lying on Back", 5);
            triggerDatasetMap.put("Blood Pressure Medication", 5);
            triggerDatasetMap.put("Pain Medication", 5);
        }

        // generate and set charts
        // food best util
        FoodSeverityChartView foodBestPie = new FoodSeverityChartView(this);
        // The color and the number of entries are passed along with the list; green for the best
        // list and red for the worst.
        foodBestPie.setData(getResources().getColor(R.color.green), foodsBestSeverity, foodsBestSeverity.size());
        // Each container is cleared before the new chart is added, so repeated resumes replace the
        // chart instead of stacking another one.
        bestFoodSeverities.removeAllViews();
        bestFoodSeverities.addView(foodBestPie);
        // food worst util
        FoodSeverityChartView foodWorstPie = new FoodSeverityChartView(this);
        foodWorstPie.setData(getResources().getColor(R.color.red), foodsWorstSeverity, foodsWorstSeverity.size());
        worstFoodSeverities.removeAllViews();
        worstFoodSeverities.addView(foodWorstPie);
        // symptom util
        PieChartView symptomDataSetPie = new PieChartView(this);
        // The pie gets the per-name counts together with their total.
        symptomDataSetPie.setData(symptomDatasetMap, symptomSum);
        commonSymptoms.removeAllViews();
        commonSymptoms.addView(symptomDataSetPie);
        // trigger util
        PieChartView triggerDataSetPie = new PieChartView(this);
        triggerDataSetPie.setData(triggerDatasetMap, triggerSum);
        commonTriggers.removeAllViews();
        commonTriggers.addView(triggerDataSetPie);
    }
}
