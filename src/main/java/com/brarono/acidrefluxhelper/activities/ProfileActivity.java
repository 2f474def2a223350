/*
 * Shows and edits the user's gender, birthday and list of conditions. Values are read and saved
 * through RefluxHelper, and after each change they are pushed to the cloud through FirebaseBackend
 * with no result callback. onCreate also pushes the stored gender and birthday each time the
 * activity is created. refreshConditions rebuilds the condition tags from the stored set and runs
 * again after every add or delete. showOnlyView switches which of the content view and progress
 * bar is visible.
 */
package com.brarono.acidrefluxhelper.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.util.RefluxConstants;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TitledItem;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import searchdialog.SearchListDialog;
import searchdialog.core.ResultListener;
import searchdialog.core.SearchDialogBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class ProfileActivity extends AppCompatActivity {

    /**
     * contentView and progressBar are switched by showOnlyView.
     */
    private View contentView;
    private ProgressBar progressBar;
    /**
     * The container that refreshConditions empties and refills.
     */
    private LinearLayout conditionsList;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.profile);

        String gender = RefluxHelper.getGender(this);
        String birthday = RefluxHelper.getBirthday(this);

        // push the stored gender and birthday to the cloud
        FirebaseBackend.getInstance().setGender(this, gender, null);
        FirebaseBackend.getInstance().setBirthday(this, birthday, null);

        // bind views
        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.progress);
        conditionsList = findViewById(R.id.conditions_list);
        final TextView genderText = findViewById(R.id.my_gender);
        final TextView birthdayText = findViewById(R.id.my_birthday);
        ImageButton addConditionButton = findViewById(R.id.add_condition_btn);
        ImageButton editGenderButton = findViewById(R.id.edit_gender_btn);
        ImageButton editBirthdayButton = findViewById(R.id.edit_bday_btn);

        // update views
        refreshConditions();
        // Shows the stored strings as they are; the birthday uses the same year/month/day form
        // that the picker writes.
        genderText.setText(RefluxHelper.getGender(this));
        birthdayText.setText(RefluxHelper.getBirthday(this));

        refreshConditions();

        // set up listeners
        addConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show condition dialog to choose from a list of conditions
                // format list of conditions
                ArrayList<TitledItem> conditionItems = new ArrayList<>();
                // Each click builds and sorts a fresh list from RefluxConstants.conditions. The
                // comparator ignores case, so "acid", "Bloating", "cough" sort in that order
                // rather than putting capitals first.
                for (String condition : RefluxConstants.conditions) {
                    conditionItems.add(new TitledItem(condition));
                }
                Collections.sort(conditionItems, new Comparator<TitledItem>() {
                    @Override
                    public int compare(TitledItem o1, TitledItem o2) {
                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    }
                });

                new SearchListDialog<TitledItem>(ProfileActivity.this,
                        getString(R.string.search),
                        getString(R.string.condition_name),
                        null,
                        conditionItems,
                        new ResultListener<TitledItem>() {
                            @Override
                            public void onSelected(SearchDialogBase dialog, TitledItem itemSelected, int position) {
                                // A condition already in the set is not added again, but the cloud
                                // sync and the refresh still run.
                                String condition = itemSelected.getTitle();

                                // see if this is a new condition
                                if (!RefluxHelper.getConditionSet(ProfileActivity.this).contains(condition)) {
                                    // not present. save the condition
                                    RefluxHelper.addCondition(ProfileActivity.this, condition);
                                }

                                // sync with cloud
                                FirebaseBackend.getInstance().setConditions(ProfileActivity.this, null);

                                // show updated conditions
                                refreshConditions();

                                // dismiss the dialog
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        editGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show a dialog to ask for their gender
                final String[] genders = {"male", "female"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        String gender = genders[position];
                        // save their gender to a store
                        RefluxHelper.saveGender(ProfileActivity.this, gender);
                        // show it
                        genderText.setText(gender);
                        // sync with cloud
                        FirebaseBackend.getInstance().setGender(ProfileActivity.this, gender, null);

                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        editBirthdayButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // show a dialog to ask for their birthday
               String yearMonthDayStr = RefluxHelper.getBirthday(ProfileActivity.this);
               int year;
               int month;
               int day;

               // The stored birthday must be three slash-separated integers with a 1-based month;
               // for example "2001/12/25" gives 2001, 11, 25 for the picker. A value in any other
               // form makes parseInt or the array index throw.
               if (!yearMonthDayStr.isEmpty()) {
                   String[] components = yearMonthDayStr.split("/");
                   year = Integer.parseInt(components[0]);
                   month = Integer.parseInt(components[1]) - 1;
                   day = Integer.parseInt(components[2]);
               } else {
                   // default to today
                   Calendar cal = Calendar.getInstance();
                   year = cal.get(Calendar.YEAR);
                   month = cal.get(Calendar.MONTH);
                   day = cal.get(Calendar.DAY_OF_MONTH);
               }

               // Opens on the parsed date or on today. onDateSet's year, month and day parameters
               // shadow the outer locals and carry the chosen date.
               DatePickerDialog dialog = new DatePickerDialog(
                       ProfileActivity.this,
                       android.R.style.Theme_Holo_Dialog,
                       new DatePickerDialog.OnDateSetListener() {
                           @Override
                           public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                               // month is the picker's 0-based month, so +1 restores the stored form.
                               // For example 1990, 2, 7 becomes "1990/3/7".
                               String birthdayStr = year + "/" + (month + 1) + "/" + day;
                               // save their birthday to a store
                               RefluxHelper.saveBirthday(ProfileActivity.this, birthdayStr);
                               // show it
                               birthdayText.setText(birthdayStr);
                               // sync with cloud
                               FirebaseBackend.getInstance().setBirthday(ProfileActivity.this, birthdayStr, null);
                           }
                       },
                       year,
                       month,
                       day);

               dialog.show();
           }
        });
    }

    /**
     * Removes every tag view, then inflates one tag per non-empty string in the stored set, so
     * repeated calls never duplicate tags. Tag order follows the Set's iteration order. Each
     * delete button captures its own condition string, then runs this method again to rebuild the
     * list.
     */
    public void refreshConditions() {
        // populate the list of conditions
        Set<String> conditions = RefluxHelper.getConditionSet(this);
        conditionsList.removeAllViews();
        for (final String condition : conditions) {
            if (condition.length() > 0) {
                // Inflated with a null parent, so layout_ attributes on the tag's root are ignored
                // and addView applies the LinearLayout's default params.
                final LinearLayout conditionView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_condition_tag, null);
                TextView conditionName = conditionView.findViewById(R.id.condition_name);
                Button conditionCancel = conditionView.findViewById(R.id.condition_delete);

                conditionName.setText(condition);
                conditionCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // delete the condition
                        RefluxHelper.removeCondition(ProfileActivity.this, condition);
                        // sync with cloud
                        FirebaseBackend.getInstance().setConditions(ProfileActivity.this, null);
                        // refresh the UI by removing the condition
                        refreshConditions();
                    }
                });

                // add the view
                conditionsList.addView(conditionView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up button is handled here, by finishing the activity; other items
        // go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides both views first, then shows the given one, so passing either of them leaves exactly
     * that one visible.
     */
    private void showOnlyView(View view) {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the content view is visible whenever the screen returns to the
        // foreground.
        showOnlyView(contentView);
    }
}
