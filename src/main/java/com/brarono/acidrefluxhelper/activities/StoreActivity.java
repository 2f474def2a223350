/*
 * Shows the premium store and drives purchases through BillingManager, with this activity
 * registered as its BillingListener. onCreate either connects behind a progress bar or refreshes
 * purchases and draws the screen at once. Billing callbacks end in refreshSubscriptionState, which
 * picks one of three displays: premium owned, subscription active, or purchase options. Options
 * are loaded, sorted by price and shown in a five-row bottom sheet where each row works out its
 * own monthly price and saving. Purchase success and failure are logged to Firebase Analytics
 * together with the screen's source.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.SkuDetails;
import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.library.billing.BillingManager;
import com.brarono.library.listeners.BillingListener;
import com.brarono.library.listeners.PurchaseOptionsListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class StoreActivity extends AppCompatActivity
        implements BillingListener {

    private LinearLayout purchaseButton;
    private TextView purchaseButtonTitle;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private TextView errorMessage;
    /**
     * Where the user came from, read from the "source" intent extra. It is replaced by "unknown"
     * when absent, just before being logged.
     */
    private String source;

    /**
     * Fills one option row in the plan sheet; iteration (0 to 4) selects the row. Rows 1, 2 and 3
     * are divided over 3, 6 and 12 months and show a saving against semiPrice. Row 0 shows
     * details.priceValue unchanged per month with no discount, and row 4 hides the description.
     */
    private void bindSubscriptionOption(
            final SkuDetails details,
            final double semiPrice,
            final int iteration,
            final View itemView,
            final BottomSheetDialog dialog) {

        final TextView tvTitle = (TextView) itemView.findViewById(R.id.sub_title);
        final TextView tvDiscount = (TextView) itemView.findViewById(R.id.sub_discount);
        final TextView tvPrice = (TextView) itemView.findViewById(R.id.sub_price);
        final TextView tvDescription = (TextView) itemView.findViewById(R.id.sub_description);
        // Keeps the title text before the first '(', so "Yearly (App)" gives "Yearly "; a title
        // without '(' is kept whole.
        String title = details.title.split("[(]")[0];
        // Starts as the full price per month, which rows 1 to 3 overwrite below. The format uses
        // the default locale with two decimals.
        String description =
                Currency.getInstance(details.currency).getSymbol() +
                        String.format("%.02f", details.priceValue)
                        + " /month";
        String discount = "";

        if ((iteration > 0) && (iteration < 4)) {
            // The row index maps to a term: 1 is 3 months, 2 is 6 and 3 is 12, so months never
            // stays 1 inside this branch.
            int months = 1;
            if (iteration == 1) {
                months = 3;
            } else if (iteration == 2) {
                months = 6;
            } else if (iteration == 3) {
                months = 12;
            }
            // The shown price is rounded to three significant digits, half up, before two-decimal
            // formatting: 29.99 / 12 = 2.4992 becomes 2.50, and 14.99 / 3 = 4.9967 becomes 5.00.
            final double pricePerMonth =
                    new BigDecimal(details.priceValue / months).round(
                            new MathContext(3)).doubleValue();
            // The saving uses the unrounded per-month value. With details.priceValue 29.99 over 12
            // months and semiPrice 4.99, 1 - 2.4992 / 4.99 ≈ 0.499, so about 49.9 goes to
            // formatDecimal.
            final double savingsPerMonth = 1 - (details.priceValue / months / semiPrice);
            final double savingsPercent = savingsPerMonth * 100;
            discount = "(Save " + RefluxHelper.formatDecimal(savingsPercent, 0, false) + "%)";
            description = Currency.getInstance(details.currency).getSymbol() +
                    String.format("%.02f", pricePerMonth)
                    + " /month";
        }

        // the last option has no per-month description
        if (iteration == 4) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvDescription.setText(description);
        // A row layout may lack the discount view, so it is only set when found.
        if (tvDiscount != null) {
            tvDiscount.setText(discount);
        }
        // The price on the right is the store's own formatted text, not the computed value.
        tvPrice.setText(details.priceText);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String subCode = details.productId;

                // Falls back to "unknown" so the analytics event always carries a source.
                if (source == null) {
                    source = "unknown";
                }

                final Bundle bundle = new Bundle();
                bundle.putString("sub_source", source);
                bundle.putString("sub_type", subCode);
                FirebaseAnalytics.getInstance(StoreActivity.this).logEvent("sub", bundle);

                // The id "acidrefluxpremium" goes through purchase and every other id through
                // subscribe; the sheet closes once either call has been made.
                if (subCode.equalsIgnoreCase("acidrefluxpremium")) {
                    BillingManager.getInstance().purchase(
                            subCode,
                            StoreActivity.this);
                } else {
                    BillingManager.getInstance().subscribe(
                            subCode,
                            StoreActivity.this);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Redraws the store from BillingManager's current state, or shows the load error when billing
     * is not connected.
     */
    private void refreshSubscriptionState() {
        if (BillingManager.getInstance().isConnected()) {

            showOnlySection(contentLayout);

            // Premium is checked before subscription, so a user with both sees the premium state.
            if (BillingManager.getInstance().isPurchased("acidrefluxpremium")) {
                // have premium, gray out button
                purchaseButtonTitle.setText(getResources().getString(R.string.store_have_premium));
                purchaseButton.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.gray));
            } else if (BillingManager.getInstance().isSubscribed()) {
                // have sub, but not premium
                purchaseButtonTitle.setText("CANCEL SUBSCRIPTION");

                //make button cancel sub
                purchaseButton.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.button_selector_orange));
                // This button only explains cancellation and links to the Play Store subscription
                // page; no billing call is made here.
                purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
                        builder.setMessage("Subscription cancellation can be done from the Google Play Store App. This will cancel auto-renewal but you will still have access to the subscription features for the duration paid for.");
                        builder.setNegativeButton("Play Store",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(
                                                                "https://play.google.com/store/account/subscriptions")));
                                    }
                                });
                        builder.setPositiveButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {
                                    }
                                });
                        builder.show();
                    }
                });
            } else {
                // no sub or premium, show subscribe button
                purchaseButtonTitle.setText("SUBSCRIBE NOW!");
                purchaseButton.setBackground(
                        ContextCompat.getDrawable(
                                this, R.drawable.button_selector_orange));
                // The purchase button opens the sheet only after the options arrive; if loading
                // fails, the error panel replaces the content.
                BillingManager.getInstance().loadPurchaseOptions(new PurchaseOptionsListener() {

                    @Override
                    public void onComplete(final Object result) {
                        // The cast assumes the result is a List of SkuDetails. Sorting ascending by
                        // priceValue puts the smallest priceValue at index 0, which showPlanSheet
                        // uses as the base for every discount.
                        final List<SkuDetails> purchaseOptions =
                                (List<SkuDetails>) result;

                        Collections.sort(purchaseOptions, new Comparator<SkuDetails>() {
                            @Override
                            public int compare(final SkuDetails o1, final SkuDetails o2) {
                                return Double.compare(o1.priceValue, o2.priceValue);
                            }
                        });

                        // open dialog for option choices
                        purchaseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                showPlanSheet(purchaseOptions);
                            }
                        });
                    }

                    @Override
                    public void onError(final Object result) {
                        // show error
                        showOnlySection(errorLayout);
                        errorTitle.setText(getString(R.string.error));
                        errorMessage.setText(getString(R.string.store_error_failed_load));
                    }
                });
            }

        } else {
            // show error
            showOnlySection(errorLayout);
            errorTitle.setText(getString(R.string.error));
            errorMessage.setText(getString(R.string.store_error_failed_load));
        }
    }

    /**
     * Hides the progress bar, error and content panels, then shows the given one; null leaves all
     * three hidden.
     */
    private void showOnlySection(final View section) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        if (section != null) {
            section.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs at least five options, already sorted by price; fewer makes details.get throw. Index
     * 0, the cheapest, is the base for the savings of rows 1 to 3. Row 0 skips the saving anyway,
     * and row 4 is passed 0, which its row never uses.
     */
    public void showPlanSheet(final List<SkuDetails> details) {
        final BottomSheetDialog mBottomSheetDialog =
                new BottomSheetDialog(StoreActivity.this);
        final View sheetView =
                getLayoutInflater().inflate(
                        R.layout.view_bottom_sheet, null);

        final View sub1 = sheetView.findViewById(R.id.sub_1_btn);
        final View sub2 = sheetView.findViewById(R.id.sub_2_btn);
        final View sub3 = sheetView.findViewById(R.id.sub_3_btn);
        final View sub4 = sheetView.findViewById(R.id.sub_4_btn);
        final View sub5 = sheetView.findViewById(R.id.sub_5_btn);
        bindSubscriptionOption(details.get(0),
                details.get(0).priceValue, 0,
                sub1, mBottomSheetDialog);
        bindSubscriptionOption(details.get(1),
                details.get(0).priceValue, 1,
                sub2, mBottomSheetDialog);
        bindSubscriptionOption(details.get(2),
                details.get(0).priceValue, 2,
                sub3, mBottomSheetDialog);
        bindSubscriptionOption(details.get(3),
                details.get(0).priceValue, 3,
                sub4, mBottomSheetDialog);
        bindSubscriptionOption(details.get(4),
                0, 4,
                sub5, mBottomSheetDialog);

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBillingStateChanged(final boolean authenticated, final String errorMessage) {
        // Ignores both arguments; refreshSubscriptionState checks the connection itself and shows
        // the error panel when it is down.
        refreshSubscriptionState();
    }

    @Override
    public void onPurchaseError(final int errorType) {
        if (source == null) {
            source = "unknown";
        }

        // Logs "sub_fail" with the days since install, the source and the numeric error type, then
        // redraws the current state.
        final Bundle bundle = new Bundle();
        bundle.putString("usr_age", String.valueOf(RefluxHelper.getDaysSinceInstall(this)));
        bundle.putString("sub_source", source);
        bundle.putString("sub_error", String.valueOf(errorType));
        FirebaseAnalytics.getInstance(StoreActivity.this).logEvent("sub_fail", bundle);

        refreshSubscriptionState();
    }

    @Override
    public void onPurchaseSuccess(final String productCode) {
        if (source == null) {
            source = "unknown";
        }

        // Logs "sub_success" with the days since install and the source; the product code itself
        // is not logged.
        final Bundle bundle = new Bundle();
        bundle.putString("usr_age", String.valueOf(RefluxHelper.getDaysSinceInstall(this)));
        bundle.putString("sub_source", source);
        FirebaseAnalytics.getInstance(this).logEvent("sub_success", bundle);

        refreshSubscriptionState();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.store_get_premium);

        // get purchase source
        final Intent intent = getIntent();
        source = intent.getStringExtra("source");

        // setup layouts
        contentLayout = (LinearLayout) findViewById(R.id.store_content);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorTitle = (TextView) findViewById(R.id.error_title);
        errorMessage = (TextView) findViewById(R.id.error_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        purchaseButtonTitle = (TextView) findViewById(R.id.purchase_btn_title);
        purchaseButton = (LinearLayout) findViewById(R.id.purchase_btn);

        // init billing flow
        BillingManager.getInstance().setListener(this);

        // check if billing connected
        if (!BillingManager.getInstance().isConnected()) {
            // Not yet connected: only the progress bar shows until a billing callback calls
            // refreshSubscriptionState.
            showOnlySection(progressBar);
            BillingManager.getInstance().connect(this);
        } else {
            // if already connected setup sub buttons
            BillingManager.getInstance().refreshPurchases();
            refreshSubscriptionState();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared BillingManager before the activity itself is torn down.
        BillingManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle item clicks
        final int id = item.getItemId();
        // The up arrow just finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
