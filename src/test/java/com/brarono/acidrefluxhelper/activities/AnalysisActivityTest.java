/*
 * Robolectric tests of the analysis screen. Foods are written straight into the local food_items
 * table and symptom logs go in through DatabaseHelper, and only then is the activity built,
 * because it reads the data while it is set up. Premium is granted through BillingManager before
 * the build, since it decides whether the screen shows the user's own data or examples under an
 * overlay. rows flattens each rating row's text views into one string, and drawn records the text
 * a chart renders. buildFoodStats is also called directly, to check its order and weights apart
 * from any view.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.ChartEntry;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.library.billing.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Fetched after TestSupport.reset, and every helper below writes through this one
        // instance.
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private void food(String id, String name, int good, int bad) {
        // Plain SQL lets a test fix exact good and bad vote counts; every food is inserted as a
        // non-remedy.
        db.getWritableDatabase().execSQL("INSERT INTO food_items (id, name, good_votes, bad_votes, is_remedy)"
                + " VALUES (?, ?, ?, ?, 0)", new Object[]{id, name, good, bad});
    }

    /**
     * Worked shares: Oatmeal 30 of 32 is 94% good, Banana 20 of 25 is 80/20, and Coffee 40 of 43
     * is 93% bad.
     */
    private void insertSixFoods() {
        food("f1", "Oatmeal", 30, 2);
        food("f2", "Banana", 20, 5);
        food("f3", "Rice", 15, 1);
        food("f4", "Coffee", 3, 40);
        food("f5", "Tomato", 4, 25);
        food("f6", "Chili", 10, 10);
    }

    private void log(int severity, String symptoms, String triggers, String foods) {
        SymptomLog log = new SymptomLog();
        log.setSeverity(severity);
        // Each comma-separated value becomes one set member, so "Heartburn,Cough" gives two
        // symptoms and a single word gives one.
        log.setSymptoms(new HashSet<>(Arrays.asList(symptoms.split(","))));
        log.setTriggers(new HashSet<>(Arrays.asList(triggers.split(","))));
        log.setRecentFoods(new HashSet<>(Arrays.asList(foods.split(","))));
        db.insertLogEntry(log);
    }

    /** The text a chart draws, in order. */
    private static List<String> drawn(LinearLayout holder) {
        final List<String> texts = new ArrayList<>();
        // Only the holder's first child is drawn. The Canvas subclass keeps every drawText string
        // in call order, and all other drawing falls through to the normal Canvas.
        holder.getChildAt(0).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** "rank name good% bad% count" of each rating row. */
    private static List<String> rows(AnalysisActivity a, int listId) {
        LinearLayout list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rank and name are joined with no separator, so any space between them must come from
            // the rank view's own text.
            rows.add(text(row, R.id.rating_tv) + text(row, R.id.name) + " " + text(row, R.id.goodvotebar)
                    + "/" + text(row, R.id.badvotebar) + " " + text(row, R.id.voteCount));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void premiumUserSeesRankingAndChartsOfOwnLogs() {
        // Set before the activity is built, because the premium check happens during setup.
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        insertSixFoods();
        // Four logs: Coffee is eaten at severities 6 and 8, Rice at 6 and 0, and Oatmeal at 2.
        log(6, "Heartburn,Cough", "Smoking", "Coffee,Rice");
        log(8, "Heartburn", "Stress", "Coffee");
        log(0, "Heartburn", "Smoking", "Rice");
        log(2, "Cough", "Stress,Smoking", "Oatmeal");

        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        assertEquals(View.GONE, a.findViewById(R.id.premium_overlay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_view).getVisibility());
        // most good votes first; a share under 12% gets no label
        assertEquals(Arrays.asList("1. Oatmeal 94%/ 32 ratings", "2. Banana 80%/20% 25 ratings",
                "3. Rice 94%/ 16 ratings", "4. Chili 50%/50% 20 ratings", "5. Tomato 14%/86% 29 ratings"),
                rows(a, R.id.top5_lv));
        // Bottom order by bad votes: Coffee 40, Tomato 25, Chili 10, Banana 5, Oatmeal 2. Rice,
        // with 1 bad vote, falls out of the five.
        assertEquals(Arrays.asList("1. Coffee /93% 43 ratings", "2. Tomato 14%/86% 29 ratings",
                "3. Chili 50%/50% 20 ratings", "4. Banana 80%/20% 25 ratings", "5. Oatmeal 94%/ 32 ratings"),
                rows(a, R.id.bot5_lv));

        // Heartburn is in three logs and Cough in two, so out of 5 mentions they take 60% and 40%.
        // Triggers count the same way, with Smoking 3 and Stress 2.
        assertEquals(Arrays.asList("Heartburn: 3 (60%)", "Cough: 2 (40%)"), drawn(a.findViewById(R.id.common_symptoms)));
        assertEquals(Arrays.asList("Smoking: 3 (60%)", "Stress: 2 (40%)"), drawn(a.findViewById(R.id.common_triggers)));
        // the severity-0 log leaves Rice at 6, not 3
        assertEquals(Arrays.asList("Oatmeal", "2", "Rice", "6", "Coffee", "7"),
                drawn(a.findViewById(R.id.best_food_severities)));
        // Coffee's 7 is the mean of its two logs, 6 and 8. The worst chart lists the same averages
        // in reverse.
        assertEquals(Arrays.asList("Coffee", "7", "Rice", "6", "Oatmeal", "2"),
                drawn(a.findViewById(R.id.worst_food_severities)));
    }

    @Test
    public void premiumUserWithFewerThanFiveFoodsSeesThemAllRanked() {
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        food("f1", "Oatmeal", 30, 2);
        food("f2", "Banana", 20, 5);
        food("f4", "Coffee", 3, 40);

        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        assertEquals(Arrays.asList("1. Oatmeal 94%/ 32 ratings", "2. Banana 80%/20% 25 ratings",
                "3. Coffee /93% 43 ratings"), rows(a, R.id.top5_lv));
        assertEquals(Arrays.asList("1. Coffee /93% 43 ratings", "2. Banana 80%/20% 25 ratings",
                "3. Oatmeal 94%/ 32 ratings"), rows(a, R.id.bot5_lv));
    }

    @Test
    public void buildFoodStatsRanksByVoteCountNotShare() {
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        food("many", "Many", 10, 90);
        food("few", "Few", 5, 1);
        food("sour", "Sour", 0, 3);
        food("none", "None", 0, 0);
        // The vote map is keyed by review id and built from the same rows, so buildFoodStats gets
        // matching counts.
        ArrayList<MedicationReview> foods = db.getAllFoodItems();
        HashMap<String, ChartEntry> votes = new HashMap<>();
        for (MedicationReview f : foods) {
            votes.put(f.getReviewId(), new ChartEntry(f.getGoodVotes(), f.getBadVotes()));
        }

        // top: most good votes, though "few" has the better share
        ArrayList<ChartEntry> top = RefluxHelper.buildFoodStats(RuntimeEnvironment.getApplication(), foods, votes, false);
        // Good votes are 10, 5, 0 and 0, so the 0/0 tie between "sour" and "none" resolves with
        // "sour" first.
        assertEquals(Arrays.asList("many", "few", "sour", "none"), keys(top));
        // weight = chosen votes / largest total * 100; no votes gives 0
        assertEquals(10f, top.get(0).weight, 0.01f);
        assertEquals(5f, top.get(1).weight, 0.01f);
        assertEquals(0f, top.get(3).weight, 0.01f);
        // bottom: most bad votes, though "sour" is all bad
        ArrayList<ChartEntry> bottom = RefluxHelper.buildFoodStats(RuntimeEnvironment.getApplication(), foods, votes, true);
        assertEquals(Arrays.asList("many", "sour", "few", "none"), keys(bottom));
        // Many's 90 bad votes out of the 100-vote maximum give 90.
        assertEquals(90f, bottom.get(0).weight, 0.01f);
        // no counts in the map at all: still 0, not 0 / 0
        ArrayList<ChartEntry> unrated = RefluxHelper.buildFoodStats(RuntimeEnvironment.getApplication(), foods, new HashMap<String, ChartEntry>(), false);
        assertEquals(0f, unrated.get(0).weight, 0.01f);
    }

    private static List<String> keys(List<ChartEntry> entries) {
        List<String> keys = new ArrayList<>();
        for (ChartEntry e : entries) {
            keys.add(e.key);
        }
        return keys;
    }

    @Test
    public void freeUserSeesExamplesUnderOverlay() {
        // No purchase is set here, so this is the free path even though real foods and a log
        // exist.
        insertSixFoods();
        log(9, "Cough", "Stress", "Coffee");

        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        assertEquals(View.VISIBLE, a.findViewById(R.id.premium_overlay).getVisibility());
        // Five example rows replace the six inserted foods, all with the same made-up 50/50 split
        // of 100 ratings.
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.top5_lv)).getChildCount());
        assertEquals("1. Example 50%/50% 100 ratings", rows(a, R.id.top5_lv).get(0));
        assertEquals("5. Example 50%/50% 100 ratings", rows(a, R.id.bot5_lv).get(4));
        assertTrue(drawn(a.findViewById(R.id.common_symptoms)).contains("Heartburn: 5 (25%)"));
        // In the severity charts, names and values alternate, so index 8 is the fifth bar's label.
        assertEquals("Tomato Sauce (Example)", drawn(a.findViewById(R.id.worst_food_severities)).get(8));

        // The overlay's store button must start StoreActivity, which is read back as the next
        // started intent.
        a.findViewById(R.id.go_to_store_btn).performClick();
        assertEquals(StoreActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
