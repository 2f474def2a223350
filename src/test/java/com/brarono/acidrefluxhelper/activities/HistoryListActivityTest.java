/*
 * A Robolectric test of the history list. It stores two logs and two doses at alternating minutes
 * before now, then checks that the list adapter orders them newest first. It then long-presses the
 * top row and picks the first dialog item to remove that row. The last check reuses the removed
 * dose's row view for the log now on top, and expects the log's badge on it rather than anything
 * left over from the dose.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.SymptomLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsLogsAndDosesNewestFirstAndLongPressRemoves() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Odd i gives a dose and even i gives a log, each i minutes old: i=1 is a dose at now -
        // 60000 and i=2 a log at now - 120000. Newest first, the order therefore alternates dose,
        // log, dose, log.
        for (int i = 1; i <= 4; i++) {
            if (i % 2 == 0) {
                SymptomLog log = new SymptomLog();
                log.setDate(now - i * 60000);
                db.insertLogEntry(log);
            } else {
                DoseRecord dose = new DoseRecord();
                dose.setDate(now - i * 60000);
                db.insertMedicineEntry(dose);
            }
        }

        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.main_list_view);
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            Object item = list.getAdapter().getItem(i);
            long date = item instanceof SymptomLog ? ((SymptomLog) item).getDate() : ((DoseRecord) item).getDate();
            // Item i should be (i + 1) minutes old; e.g. item 0 is the dose at now - 60000.
            assertEquals(now - (i + 1) * 60000, date);
        }

        // the newest, a dose, goes
        View row = list.getAdapter().getView(0, null, list);
        // The long press should open a dialog whose first item removes the entry; each idle runs
        // the work queued by the previous step.
        row.performLongClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestSupport.idle();

        assertEquals(3, list.getAdapter().getCount());
        // Only one of the two stored doses remains, so the removal reached the database and not
        // just the adapter.
        assertEquals(1, db.getAllMedicineEntries().size());
        // the dose's row, reused for the log now first, shows the log's badge
        ImageView type = list.getAdapter().getView(0, row, list).findViewById(R.id.type);
        assertEquals(R.drawable.badge, shadowOf(type.getDrawable()).getCreatedFromResId());
    }
}
