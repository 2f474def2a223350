/*
 * Edits the name and description of a single medication type and stores it. onCreate fills the
 * model, either from DatabaseHelper or as a blank record, and fills both fields from it. Each
 * keystroke is then written straight into that model by a text watcher. saveMedicine checks only
 * the model's name before handing it to insertMedicineType, and the Back button and the Up button
 * both go through confirmDiscard.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationType;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Edits one MedicationType. With an "id" extra it loads that record, otherwise it starts a blank
 * one. A successful save returns the type's id under "med" with RESULT_OK.
 */
public class CreateMedicineTypeActivity extends AppCompatActivity {

    /**
     * The one model instance the screen edits in place. The text watchers write to it and
     * saveMedicine reads from it.
     */
    private MedicationType medicineType;

    /**
     * Set only when no "id" extra arrives. It is used only to pick the window title.
     */
    private boolean isNew = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Choosing Yes finishes without saving, so edits already copied into medicineType are dropped.
     * The No button has a null listener, so it only dismisses the dialog.
     */
    private void confirmDiscard() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cancel_entry);
        builder.setMessage(R.string.cancel_entry_detail);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CreateMedicineTypeActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so that Back also asks for confirmation.
        confirmDiscard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_medicine_type);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // A non-null id loads the stored type. Without one, a fresh MedicationType is created and
        // marked new.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            medicineType = DatabaseHelper.getInstance(this).getMedicineType(id);
        } else {
            medicineType = new MedicationType();
            isNew = true;
        }

        //prepare input fields
        EditText nameEt = findViewById(R.id.name_et);
        // The text is set before the watcher is attached, so this initial fill does not call
        // setName.
        nameEt.setText(medicineType.getName());
        nameEt.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole current text is copied on every change, so the model always mirrors
                // the field. Clearing the field leaves an empty name, which saveMedicine then
                // rejects.
                medicineType.setName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EditText descriptionEt = findViewById(R.id.description_et);
        descriptionEt.setText(medicineType.getDescription());
        descriptionEt.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The description is copied the same way as the name but is never validated, so it
                // may be empty.
                medicineType.setDescription(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // title depends on whether we are creating or editing
        if (isNew) {
            setTitle("New medication");
        } else {
            setTitle("Edit medication");
        }
    }

    // call on save button tap
    private void saveMedicine() {

        // isEmpty only checks length, so a name of spaces such as "  " passes and is saved.
        if (medicineType.getName() == null || medicineType.getName().isEmpty()) {
            //no name - notify they need it

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No name");
            builder.setMessage("A medication type must have a name. Please set one before continuing");
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
        } else {

            // insert / update the medicine type in the db
            DatabaseHelper.getInstance(this).insertMedicineType(medicineType);

            //success!
            Intent returnIntent = new Intent();
            // The id is read after insertMedicineType has run.
            returnIntent.putExtra("med", medicineType.getId());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_type, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmDiscard();
                return true;
            // The save item reuses the id action_save_log from the menu resource.
            case R.id.action_save_log:
                saveMedicine();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
