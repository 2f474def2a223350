/*
 * Robolectric tests of StoreActivity. They control BillingManager through its test hooks:
 * setPurchaseOptionsForTest for the listings, setPurchasedForTest and setSubscribedForTest for
 * ownership, and resetForTest. openStore builds the activity with a "source" extra and idles.
 * openSheet taps the purchase button and returns the dialog that appears. Analytics events are
 * counted from ShadowLog entries under the "FirebaseAnalytics" tag whose text starts with "event
 * <name> ". Purchase flags set on BillingManager stay in place across openStore calls within a
 * test, so the third test clears them with resetForTest.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.SkuDetails;
import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.library.billing.BillingManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * This builds a SkuDetails from the JSON fields a Play listing carries. Only
     * "acidrefluxpremium" is typed "inapp", a one-off purchase; the others are "subs". Prices are
     * in micros, so 4990000 is $4.99. The " (Acid Reflux Helper)" title suffix is expected to be
     * cut off: "Lifetime" is shown as "Lifetime ", keeping the space.
     */
    private static SkuDetails listing(String id, String title, long micros, String price) throws Exception {
        JSONObject json = new JSONObject();
        json.put("productId", id);
        json.put("type", id.equals("acidrefluxpremium") ? "inapp" : "subs");
        json.put("title", title + " (Acid Reflux Helper)");
        json.put("price_currency_code", "USD");
        json.put("price_amount_micros", micros);
        json.put("price", price);
        return new SkuDetails(json);
    }

    private static StoreActivity openStore() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra("source", "test")).setup().get();
        TestSupport.idle();
        return store;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static Dialog openSheet(StoreActivity store) {
        store.findViewById(R.id.purchase_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static int events(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space in the prefix keeps "sub" from also counting the "sub_fail" and
            // "sub_success" lines.
            if (item.msg.startsWith("event " + name + " ")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void plansShowPerMonthPricesAndSavingsAndAPurchaseComesBackUnpaid() throws Exception {
        // handed over unsorted: the sheet sorts them by price, the cheapest being the base
        BillingManager.getInstance().setPurchaseOptionsForTest(Arrays.asList(
                listing("sixmonths", "6 Months", 19990000, "$19.99"),
                listing("acidrefluxpremium", "Lifetime", 49990000, "$49.99"),
                listing("monthly", "Monthly", 4990000, "$4.99"),
                listing("yearly", "Year", 29990000, "$29.99"),
                listing("threemonths", "3 Months", 11990000, "$11.99")));
        StoreActivity store = openStore();
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_content).getVisibility());
        assertEquals("SUBSCRIBE NOW!", text(store, R.id.purchase_btn_title));

        Dialog sheet = openSheet(store);
        int[] rows = {R.id.sub_1_btn, R.id.sub_2_btn, R.id.sub_3_btn, R.id.sub_4_btn};
        // The monthly price is the total divided by the plan's months, rounded: 11.99/3 is 3.996,
        // shown as $4.00, 19.99/6 gives $3.33 and 29.99/12 is 2.499, shown as $2.50. The saving is
        // measured against $4.99: 1 - 4.00/4.99 is 19.8%, which shows as 20%, then 33% and 49.9%,
        // which shows as 50%. The base row shows an empty string.
        String[] perMonth = {"$4.99 /month", "$4.00 /month", "$3.33 /month", "$2.50 /month"};
        String[] savings = {"", "(Save 20%)", "(Save 33%)", "(Save 50%)"};
        for (int i = 0; i < rows.length; i++) {
            View row = sheet.findViewById(rows[i]);
            assertEquals(perMonth[i], text(row, R.id.sub_description));
            assertEquals(savings[i], text(row, R.id.sub_discount));
        }
        assertEquals("$29.99", text(sheet.findViewById(R.id.sub_4_btn), R.id.sub_price));
        View lifetime = sheet.findViewById(R.id.sub_5_btn);
        assertEquals("Lifetime ", text(lifetime, R.id.sub_title));
        assertEquals("$49.99", text(lifetime, R.id.sub_price));
        // The lifetime row has no period, so its per-month line is hidden rather than left empty.
        assertEquals(View.GONE, lifetime.findViewById(R.id.sub_description).getVisibility());

        // a subscription and the lifetime purchase: each is logged and comes back unpaid
        sheet.findViewById(R.id.sub_2_btn).performClick();
        TestSupport.idle();
        // Choosing a plan closes the sheet, so the second attempt has to open it again.
        assertFalse(sheet.isShowing());
        openSheet(store).findViewById(R.id.sub_5_btn).performClick();
        TestSupport.idle();
        // Two attempts, one subscription and one lifetime, give two "sub" events and two
        // "sub_fail" events. None succeeds, so the button keeps its subscribe title.
        assertEquals(2, events("sub"));
        assertEquals(2, events("sub_fail"));
        assertEquals(0, events("sub_success"));
        assertEquals("SUBSCRIBE NOW!", text(store, R.id.purchase_btn_title));
    }

    @Test
    public void noListingsShowTheErrorSection() {
        // This test sets no listings, so the activity shows the error section and hides the store
        // content.
        StoreActivity store = openStore();
        assertEquals(View.VISIBLE, store.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_content).getVisibility());
        assertEquals(store.getString(R.string.store_error_failed_load), text(store, R.id.error_message));
    }

    @Test
    public void premiumAndSubscriptionShowTheirOwnStates() {
        // Both the lifetime purchase and a subscription are set. The expected title is the premium
        // one, so premium takes precedence over the cancel state.
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        BillingManager.getInstance().setSubscribedForTest("monthly");
        StoreActivity premium = openStore();
        assertEquals(premium.getString(R.string.store_have_premium), text(premium, R.id.purchase_btn_title));

        // resetForTest clears both flags, so the second store sees only the monthly subscription.
        BillingManager.getInstance().resetForTest();
        BillingManager.getInstance().setSubscribedForTest("monthly");
        StoreActivity store = openStore();
        assertEquals("CANCEL SUBSCRIPTION", text(store, R.id.purchase_btn_title));
        store.findViewById(R.id.purchase_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message)
                .startsWith("Subscription cancellation can be done from the Google Play Store App."));
        // The positive button is labelled "Cancel". It is the negative button that leads to the
        // Play Store.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The negative button has to start a VIEW intent for the Play subscriptions page.
        // getNextStartedActivity returns that intent.
        Intent playStore = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playStore.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", playStore.getDataString());
    }
}
