/*
 * Fills the database with random sample data. It adds four fixed medication types when fewer than
 * four exist. Then, for each of the last 150 days, it adds zero to two symptom logs and, with even
 * odds, one dose record, and ends by showing a toast. The only instance is created in a static
 * initializer, and the private constructor throws if it is called again. populateTestData first
 * checks isEnabled, which returns false as written, so the call returns before it touches the
 * database.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;
import android.widget.Toast;

import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.MedicationType;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxConstants;
import com.brarono.acidrefluxhelper.util.RefluxHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TestDataGenerator {
    private static final TestDataGenerator instance;

    static {
        instance = new TestDataGenerator();
    }

    /**
     * Once the static initializer has set instance, any further construction throws
     * IllegalStateException.
     */
    private TestDataGenerator() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * Builds notes of 0 to 99 characters drawn from a 40-character alphabet: 10 digits, 26
     * lowercase letters and 4 spaces, so about one pick in ten is a space.
     */
    private String randomText() {
        int len = new Random().nextInt(100);
        String AB = "0123456789abcdefghijklmnopqrstuvwxyz    ";
        String result = "";
        for (int i = 0; i < len; i++) {
            result += AB.charAt(new Random().nextInt(AB.length()));
        }
        return result;
    }

    public static TestDataGenerator getInstance() {
        return instance;
    }

    /**
     * Returns false whatever isLegacyMode reports.
     */
    private boolean isEnabled() {
        if (RefluxHelper.isLegacyMode()) {
            // result is not used; generation stays disabled either way
        }
        return false;
    }

    public void populateTestData(Activity activity) {

        // test data generation is disabled
        if (!isEnabled()) return;

        // Adds the fixed ids "1" to "4" only when fewer than four types are stored.
        if (DatabaseHelper.getInstance(activity).getMedicineTypes().size() < 4) {
            DatabaseHelper.getInstance(activity).insertMedicineType(new MedicationType("1", "Omeprazole", null));
            DatabaseHelper.getInstance(activity).insertMedicineType(new MedicationType("2", "Pantoprazole", null));
            DatabaseHelper.getInstance(activity).insertMedicineType(new MedicationType("3", "Nexium", null));
            DatabaseHelper.getInstance(activity).insertMedicineType(new MedicationType("4", "Ranitidine", null));
        }

        ArrayList<MedicationType> medicineTypes = DatabaseHelper.getInstance(activity).getMedicineTypes();

        for (int i = 0; i < 150; i++) {

            // Day i is i times 24 hours before now, so i = 0 is now and i = 149 is 149 days back.
            long millis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(i);

            // nextInt(3) gives 0, 1 or 2 logs for the day, and all of them share that day's
            // timestamp.
            int daysNum = new Random().nextInt(3);

            for (int j = 0; j < daysNum; j++) {
                SymptomLog symptomLog = new SymptomLog();
                symptomLog.setDate(millis);
                // Severity falls in 0 to 9.
                symptomLog.setSeverity(new Random().nextInt(10));

                Set<String> symptoms = new HashSet<>();
                // Picks a target of 0 to length-1 symptoms, then draws until the set holds that
                // many distinct names; the set absorbs repeat draws.
                int numSymptoms = new Random().nextInt(RefluxConstants.symptoms.length);
                while (symptoms.size() < numSymptoms) {
                    symptoms.add(RefluxConstants.symptoms[new Random().nextInt(RefluxConstants.symptoms.length)]);
                }
                symptomLog.setSymptoms(symptoms);

                // The food list is read from the database again for every log, and names are drawn
                // from it until 0 to 14 distinct names are collected.
                ArrayList<MedicationReview> foodDB = DatabaseHelper.getInstance(activity).getAllFoodItems();
                Set<String> recentFoods = new HashSet<>();
                int numFood = new Random().nextInt(15);
                while (recentFoods.size() < numFood) {
                    recentFoods.add(foodDB.get(new Random().nextInt(foodDB.size())).getName());
                }
                symptomLog.setRecentFoods(recentFoods);

                Set<String> triggerSet = new HashSet<>();
                ArrayList<String> triggersList = new ArrayList<>(Arrays.asList(RefluxConstants.triggers));
                // Collects 0 to 2 distinct triggers in the same draw-until-full way.
                int numTriggers = new Random().nextInt(3);
                while (triggerSet.size() < numTriggers) {
                    triggerSet.add(triggersList.get(new Random().nextInt(triggersList.size())));
                }
                symptomLog.setTriggers(triggerSet);


                symptomLog.setNotes(randomText());

                DatabaseHelper.getInstance(activity).insertLogEntry(symptomLog);
            }

            // About half the days get one dose for a randomly chosen stored type, with a dosage
            // string from "0" to "99".
            if (new Random().nextBoolean()) {
                DoseRecord doseRecord = new DoseRecord();
                doseRecord.setDate(millis);
                doseRecord.setMedicationId(medicineTypes.get(new Random().nextInt(medicineTypes.size())).getId());
                doseRecord.setDosage(String.valueOf(new Random().nextInt(100)));

                DatabaseHelper.getInstance(activity).insertMedicineEntry(doseRecord);
            }

        }

        Toast.makeText(activity, "test data created", Toast.LENGTH_SHORT).show();
    }
}
