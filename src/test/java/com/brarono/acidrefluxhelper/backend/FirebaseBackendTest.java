/*
 * Robolectric tests that call FirebaseBackend's singleton methods with a plain Activity whose
 * ANDROID_ID is "dev1", then read the written nodes back from the database. The recorder
 * TagListener collects every onItemAdded item in order and counts removals, so each test can check
 * what the calls reported as well as what they wrote. Every backend call is followed by
 * TestSupport.idle before reading. count returns a node as a Long, or null when the node is
 * absent.
 */
package com.brarono.acidrefluxhelper.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBackendTest {
    /**
     * JUnit creates a new instance for each test method, so added and removed start empty in every
     * test, even though the backend is one shared singleton.
     */
    private final FirebaseBackend backend = FirebaseBackend.getInstance();
    private Activity activity;
    private final ArrayList<Object> added = new ArrayList<>();
    private int removed;

    private final TagListener recorder = new TagListener() {
        @Override
        public void onItemAdded(Object item) {
            added.add(item);
        }

        @Override
        public void onItemRemoved(Object item) {
            removed++;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is set before any backend call. Every profile path asserted below uses dev1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static DataSnapshot read(String path) {
        // The slot stays null unless onDataChange has run by the time idle returns.
        final DataSnapshot[] result = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        return result[0];
    }

    private static Long count(String path) {
        return read(path).getValue(Long.class);
    }

    @Test
    public void ratingsMoveOneVoteRequestsCountUpAndFirstOpenIsKept() {
        // For foods a rating of 1 counts under v/g and 0 under v/b. No b node is created until a
        // vote lands there.
        backend.saveFoodRating(activity, "apple", 1, recorder);
        TestSupport.idle();
        assertEquals(Long.valueOf(1), count("foods/apple/v/g"));
        assertNull(count("foods/apple/v/b"));

        // 1 -> 0 moves the vote from g to b; the same rating again touches nothing
        backend.saveFoodRating(activity, "apple", 0, recorder);
        TestSupport.idle();
        backend.saveFoodRating(activity, "apple", 0, recorder);
        TestSupport.idle();
        assertEquals(Long.valueOf(0), count("foods/apple/v/g"));
        assertEquals(Long.valueOf(1), count("foods/apple/v/b"));
        assertEquals(2, added.size());
        assertEquals(0, removed);

        // Triggers use v/y and v/n. Rating 0 and then 1 leaves n at 0 and y at 1.
        backend.saveTriggerRating(activity, "coffee", 0, recorder);
        TestSupport.idle();
        backend.saveTriggerRating(activity, "coffee", 1, recorder);
        TestSupport.idle();
        assertEquals(Long.valueOf(0), count("triggers/coffee/v/n"));
        assertEquals(Long.valueOf(1), count("triggers/coffee/v/y"));

        // Keys are cleaned before use. "a.b/c" becomes "abc" and "Eat [slowly]" becomes "Eat
        // slowly", because Firebase keys may not contain . / [ or ]. The second increment is not
        // idled on its own, yet both land, giving 2.
        backend.incrementRequests(activity, "a.b/c");
        TestSupport.idle();
        backend.incrementRequests(activity, "a.b/c");
        backend.incrementRefluxTipRequests(activity, "Eat [slowly]");
        TestSupport.idle();
        assertEquals(Long.valueOf(2), count("requests/abc"));
        assertEquals(Long.valueOf(1), count("refluxtiprequests/Eat slowly"));

        backend.recordFirstOpen(activity);
        TestSupport.idle();
        assertTrue(count("profiles/dev1/fo") > 0);
        // fo is overwritten with 5 to prove that a later recordFirstOpen leaves an existing value
        // alone. lo is still written, with a value above 5.
        ref("profiles/dev1/fo").setValue(5L);
        backend.recordFirstOpen(activity);
        backend.recordLastOpen(activity);
        TestSupport.idle();
        assertEquals(Long.valueOf(5), count("profiles/dev1/fo"));
        assertTrue(count("profiles/dev1/lo") > 5);
    }

    @Test
    public void profileSettersWriteTheirFieldsAndReportSuccess() {
        // setConditions reads its list from this default-preferences key. That is why both GERD
        // and Asthma show up under cnd.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putStringSet(
                activity.getString(R.string.key_condition_list),
                new HashSet<>(Arrays.asList("GERD", "Asthma"))).commit();
        backend.setConditions(activity, recorder);
        // The medication key comes out lowercased with the dot removed: "Nexium 20.mg" becomes
        // "nexium 20mg".
        backend.setMedication(activity, "Nexium 20.mg", recorder);
        backend.setGender(activity, "female", recorder);
        backend.setBirthday(activity, "1990-04-02", recorder);
        backend.saveLocation(activity, recorder);
        backend.savePushToken(activity, recorder);
        TestSupport.idle();

        DataSnapshot profile = read("profiles/dev1");
        assertEquals("yes", profile.child("cnd/GERD").getValue(String.class));
        assertEquals("yes", profile.child("cnd/Asthma").getValue(String.class));
        assertEquals("yes", profile.child("med/nexium 20mg").getValue(String.class));
        assertEquals("female", profile.child("gnd").getValue(String.class));
        assertEquals("1990-04-02", profile.child("bd").getValue(String.class));
        assertTrue(profile.child("loc").exists());
        assertTrue(profile.child("pt").exists());
        // Each of the six setters reports success as onItemAdded(null), in call order. None calls
        // onItemRemoved.
        assertEquals(Arrays.asList(null, null, null, null, null, null), added);
        assertEquals(0, removed);
    }

    @Test
    public void fetchesBuildReviewsFromTheFoodsNode() {
        ref("foods/apple/n").setValue("Apple");
        ref("foods/apple/c").setValue("Fruit");
        // Apple's good votes are seeded as an int and its bad votes as a long. Both read back as
        // counts 4 and 1.
        ref("foods/apple/v/g").setValue(4);
        ref("foods/apple/v/b").setValue(1L);
        ref("foods/ginger/n").setValue("Ginger");
        // Ginger has no v node, so its good votes read 0. Its r flag makes it a remedy; apple has
        // no r, so it is not.
        ref("foods/ginger/r").setValue(true);
        ref("triggers/coffee/t").setValue("Coffee");

        backend.fetchFoods(activity, recorder);
        TestSupport.idle();
        backend.fetchFood(activity, "apple", recorder);
        TestSupport.idle();
        backend.fetchTriggers(activity, recorder);
        TestSupport.idle();

        // Each of the three fetches reports once: fetchFoods a list of reviews, fetchFood a single
        // review, and fetchTriggers the raw triggers snapshot.
        assertEquals(3, added.size());
        @SuppressWarnings("unchecked")
        ArrayList<MedicationReview> foods = (ArrayList<MedicationReview>) added.get(0);
        assertEquals(2, foods.size());
        MedicationReview apple = (MedicationReview) added.get(1);
        assertEquals("apple", apple.getReviewId());
        assertEquals("Apple", apple.getName());
        assertEquals("Fruit", apple.getCategory());
        assertEquals(4, apple.getGoodVotes());
        assertEquals(1, apple.getBadVotes());
        assertFalse(apple.isRemedy());
        // The order of the list is not assumed, so ginger is picked out by its id.
        MedicationReview ginger = foods.get(0).getReviewId().equals("ginger") ? foods.get(0) : foods.get(1);
        assertEquals("Ginger", ginger.getName());
        assertEquals(0, ginger.getGoodVotes());
        assertTrue(ginger.isRemedy());
        DataSnapshot triggers = (DataSnapshot) added.get(2);
        assertEquals("Coffee", triggers.child("coffee/t").getValue(String.class));
    }
}
