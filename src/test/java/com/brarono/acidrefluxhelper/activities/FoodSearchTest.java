/*
 * Robolectric tests of food search, the category and status filters, the request footer, and
 * voting on one food. setUp seeds five foods in Firebase under foods/<id> with n, c, v/g, v/b and
 * r. It then fetches them through FirebaseBackend.fetchFoods and hands the list to
 * insertFoodItems, so the local table matches the remote data before any screen opens. settle
 * drains every live looper, because the search filter posts back from its own worker. shown reads
 * the listed names, and pick drives the filter spinner.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Apple 80% of 10 is OK, Banana 60% of 10 AVOID, Coffee 9 of 9 still NEW, Ginger a remedy.
        food("a1", "Apple", "Fruit", 8, 2, false);
        food("b1", "Banana", "Fruit", 6, 4, false);
        food("c1", "Coffee", "Drink", 9, 0, false);
        food("g1", "Ginger tea", "Drink", 0, 0, true);
        food("o1", "Oatmeal", "Grain", 7, 3, false);
        // synced into the local table as the app does: the backend's list, then insertFoodItems
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // fetchFoods delivers the whole list through onItemAdded as an ArrayList of
        // MedicationReview, which is inserted in one call. onItemRemoved is left empty because
        // nothing is removed here.
        FirebaseBackend.getInstance().fetchFoods(host, new TagListener() {
            @Override
            public void onItemAdded(Object o) {
                DatabaseHelper.getInstance(host).insertFoodItems((ArrayList<MedicationReview>) o);
            }

            @Override
            public void onItemRemoved(Object o) {
            }
        });
        // Settling here makes sure the fetch and the local insert finish before any test opens a
        // screen.
        settle();
    }

    private static void food(String id, String name, String category, int good, int bad,
                             boolean remedy) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("foods/" + id);
        ref.child("n").setValue(name);
        ref.child("c").setValue(category);
        ref.child("v/g").setValue(good);
        ref.child("v/b").setValue(bad);
        ref.child("r").setValue(remedy);
    }

    private static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Values are read as Integer, so assertEquals against an int literal
                        // compares equal boxed Integers.
                        value[0] = snapshot.getValue(Integer.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.idle();
        return value[0];
    }

    /** Runs the main looper and the search filter's worker until both are idle. */
    private static void settle() {
        // Three passes, because idling one looper can post work to another. A looper whose thread
        // has died is skipped.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    private static String shown(SearchItemActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        // the last row is the request footer
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            names.append(((MedicationReview) adapter.getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    private static SearchItemActivity search(Intent intent) {
        SearchItemActivity activity =
                Robolectric.buildActivity(SearchItemActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void pick(SearchItemActivity activity, int position) {
        Spinner spinner = activity.findViewById(R.id.search_filters_button);
        // The listener is called directly with the position, and the position also serves as the
        // row id, instead of going through a real spinner selection.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        settle();
    }

    @Test
    public void searchListsFoodsByNameNarrowsAsTypedAndOpensOne() {
        SearchItemActivity activity = search(new Intent());
        // With no query and no filter, all five foods are listed by name, including the remedy.
        assertEquals("Apple;Banana;Coffee;Ginger tea;Oatmeal;", shown(activity));

        ((SearchView) activity.findViewById(R.id.searchbar)).setQuery("apple", false);
        settle();
        assertEquals("Apple;", shown(activity));

        ListView list = activity.findViewById(R.id.list_view);
        // After the "apple" filter, position 0 is Apple, and its id a1 goes out as the "item"
        // extra.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a1", started.getStringExtra("item"));
    }

    @Test
    public void categoryPickFiltersTheSearchByIt() {
        SearchItemActivity activity = search(new Intent());
        // Spinner position 1 starts the category picker, and its intent is kept so the result can
        // be returned to it.
        pick(activity, 1);
        Intent request = shadowOf(activity).getNextStartedActivity();

        CategoryActivity categories =
                Robolectric.buildActivity(CategoryActivity.class, request).setup().get();
        ListView list = categories.findViewById(R.id.list_view);
        assertEquals(3, list.getCount()); // Drink, Fruit, Grain
        // Categories are listed as Drink, Fruit, Grain, so position 1 picks Fruit, which leaves
        // Apple and Banana.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());

        // The picker's result intent is delivered back against the same request, as the framework
        // would do.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                shadowOf(categories).getResultIntent());
        settle();
        assertEquals("Apple;Banana;", shown(activity));
    }

    @Test
    public void statusFiltersFollowTheVoteRules() {
        MedicationReview coffee = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getFoodItem("c1");
        // Coffee is rated BAD locally, so it is the only food with a personal rating.
        coffee.setRating("BAD");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).updateFoodItem(coffee);
        SearchItemActivity activity = search(new Intent());
        // Position 3 keeps Apple at 80% and Oatmeal at 70% of 10 votes. Banana at 60% falls under
        // position 2, and Coffee's 9 votes keep it NEW, out of both lists.
        pick(activity, 3);
        assertEquals("Apple;Oatmeal;", shown(activity));
        pick(activity, 2);
        assertEquals("Banana;", shown(activity));
        pick(activity, 5); // my experience: the rated ones
        assertEquals("Coffee;", shown(activity));

        // InfoActivity's shortcut
        Intent remedy = new Intent().putExtra("filter", "REMEDY").putExtra("filterType", 102);
        // These extras open the search already limited to remedies, so only Ginger tea, the one
        // food seeded with r = true, shows.
        assertEquals("Ginger tea;", shown(search(remedy)));
    }

    @Test
    public void searchTextIgnoresSpacesAndPunctuation() {
        SearchItemActivity activity = search(new Intent());
        ((SearchView) activity.findViewById(R.id.searchbar)).setQuery("Ginger-T", false);
        settle();
        assertEquals("Ginger tea;", shown(activity));
    }

    @Test
    public void requestRefusesAnEmptyNameAndCountsANamedOne() {
        SearchItemActivity activity = search(new Intent());
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();

        // The footer row opens the request dialog, and pressing the positive button with the name
        // left blank must be refused.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Requested food name cannot be empty!", ShadowToast.getTextOfLatestToast());
        // A refused request writes nothing, so the whole "requests" node stays absent.
        assertNull(read("requests"));

        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.food_to_add)).setText("Pear.s");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, read("requests/pears"));
    }

    @Test
    public void itemGoodVoteIsStoredAndCountedAndNotesAreSaved() {
        ItemActivity activity = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra("item", "a1")).setup().get();
        settle();

        // A good vote stores GOOD as the local rating and raises Apple's remote v/g from 8 to 9.
        activity.findViewById(R.id.good).performClick();
        settle();
        assertEquals("GOOD", DatabaseHelper.getInstance(activity).getFoodItem("a1").getRating());
        assertEquals(9, read("foods/a1/v/g"));

        ((EditText) activity.findViewById(R.id.food_notes)).setText("fine in the morning");
        assertEquals("fine in the morning",
                DatabaseHelper.getInstance(activity).getFoodItem("a1").getNotes());
    }
}
