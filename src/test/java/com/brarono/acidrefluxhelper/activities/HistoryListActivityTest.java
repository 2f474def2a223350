package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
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
        SymptomLog oldLog = new SymptomLog();
        oldLog.setDate(now - 4000000);
        db.insertLogEntry(oldLog);
        DoseRecord oldDose = new DoseRecord();
        oldDose.setDate(now - 3000000);
        db.insertMedicineEntry(oldDose);
        SymptomLog newLog = new SymptomLog();
        newLog.setDate(now - 2000000);
        db.insertLogEntry(newLog);
        DoseRecord newDose = new DoseRecord();
        newDose.setDate(now - 1000000);
        db.insertMedicineEntry(newDose);

        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.main_list_view);
        ListAdapter adapter = list.getAdapter();
        String[] expected = {newDose.getId(), newLog.getId(), oldDose.getId(), oldLog.getId()};
        assertEquals(4, adapter.getCount());
        assertEquals(expected[0], ((DoseRecord) adapter.getItem(0)).getId());
        assertEquals(expected[1], ((SymptomLog) adapter.getItem(1)).getId());
        assertEquals(expected[2], ((DoseRecord) adapter.getItem(2)).getId());
        assertEquals(expected[3], ((SymptomLog) adapter.getItem(3)).getId());

        adapter.getView(0, null, list).performLongClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestSupport.idle();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(newLog.getId(), ((SymptomLog) list.getAdapter().getItem(0)).getId());
        assertEquals(1, db.getAllMedicineEntries().size());
    }
}
