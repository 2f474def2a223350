/*
 * Shows community reflux triggers fetched from FirebaseBackend, lets the user vote on them and
 * lets them suggest new tips. onCreate calls loadTriggers, and its TagListener gets a DataSnapshot
 * whose children are parsed into CommunityTrigger objects. The first successful load creates a
 * TriggerAdapter and later loads swap its list. Each vote button sends a rating and then reloads
 * the whole list whichever callback fires. Suggestions are lower-cased and sent on without waiting
 * for a result.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.model.CommunityTrigger;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.google.firebase.database.DataSnapshot;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class DosAndDontsActivity extends AppCompatActivity {

    /**
     * The progress bar and triggersList are switched by showOnly so that only one of them is
     * visible.
     */
    private ProgressBar progressBar;

    private ListView triggersList;

    /**
     * Null until the first successful load. After that it is reused through updateItems.
     */
    private TriggerAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void loadTriggers() {
        // The TagListener acts as a result callback here. onItemAdded carries the snapshot and
        // onItemRemoved means the fetch failed.
        FirebaseBackend.getInstance().fetchTriggers(this, new TagListener() {
            @Override
            public void onItemAdded(Object item) {
                DataSnapshot snap = (DataSnapshot) item;
                // A snapshot that does not exist is treated like a failure and shows the same
                // toast.
                if (snap.exists()) {
                    // success
                    ArrayList<CommunityTrigger> items = new ArrayList<>();
                    // Each child is one trigger keyed by its Firebase key. The fields t, d and s
                    // fill name, detail and suggestion, and a missing field gives a null String.
                    for (DataSnapshot child : snap.getChildren()) {
                        CommunityTrigger trigger = new CommunityTrigger();
                        trigger.id = child.getKey();
                        trigger.name = child.child("t").getValue(String.class);
                        trigger.detail = child.child("d").getValue(String.class);
                        trigger.suggestion = child.child("s").getValue(String.class);
                        // Vote counts live under v/y and v/n. getValue(Long.class) returns null
                        // when a count is absent, so it goes through Unboxer.toLongOrZero before
                        // being stored in the primitive field.
                        trigger.upVotes = Unboxer.toLongOrZero(child.child("v").child("y").getValue(Long.class));
                        trigger.downVotes = Unboxer.toLongOrZero(child.child("v").child("n").getValue(Long.class));
                        items.add(trigger);
                    }
                    // Reusing the adapter on reloads avoids replacing the ListView's adapter each
                    // time a vote refreshes the list.
                    if (adapter != null) {
                        adapter.updateItems(items);
                    } else {
                        adapter = new TriggerAdapter(items);
                        triggersList.setAdapter(adapter);
                    }
                    showOnly(triggersList);
                } else {
                    // error
                    Toast.makeText(DosAndDontsActivity.this, "Failed to load community triggers. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemRemoved(Object item) {
                Toast.makeText(DosAndDontsActivity.this, "Failed to load community triggers. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAddTipDialog() {
        View dialogview = getLayoutInflater().inflate(R.layout.alert_request_reflux_tip, null);
        EditText tipEt = dialogview.findViewById(R.id.tip_to_add);
        AlertDialog.Builder suggestDialog = new AlertDialog.Builder(this);
        suggestDialog.setNegativeButton(R.string.cancel, null);
        suggestDialog.setPositiveButton(R.string.request, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Lower-casing first means "Coffee" and "coffee" send the same string. The empty
                // check runs after that, so text of spaces only is still sent.
                String toAdd = tipEt.getText().toString().toLowerCase();
                if (!toAdd.isEmpty()) {
                    // The thank-you toast appears right away. It does not depend on the backend
                    // call succeeding.
                    FirebaseBackend.getInstance().incrementRefluxTipRequests(DosAndDontsActivity.this, toAdd);
                    Toast.makeText(DosAndDontsActivity.this, "Suggestion received, thank you!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DosAndDontsActivity.this, "Requested reflux tip cannot be empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        suggestDialog.setTitle("Suggest a Reflux Tip");
        suggestDialog.setView(dialogview);
        suggestDialog.show();
    }

    /**
     * Binds CommunityTrigger rows to list_item_community_trigger views. It holds whatever list it
     * was last given.
     */
    private class TriggerAdapter extends BaseAdapter {
        private ArrayList<CommunityTrigger> items;

        TriggerAdapter(ArrayList<CommunityTrigger> items) {
            this.items = items;
        }

        public CommunityTrigger getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            // Row ids are not used and every position reports 0.
            return 0L;
        }

        /**
         * Swaps the list reference rather than copying it. notifyDataSetChanged then rebinds the
         * visible rows.
         */
        void updateItems(ArrayList<CommunityTrigger> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused as they are. Every view is rebound below, so no text is
            // left over from an earlier trigger.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_community_trigger, viewGroup, false);
            }

            TextView nameTv = convertView.findViewById(R.id.name);
            TextView detailTv = convertView.findViewById(R.id.detail);
            TextView suggestionTv = convertView.findViewById(R.id.suggestion);
            TextView downsTv = convertView.findViewById(R.id.downs);
            TextView upsTv = convertView.findViewById(R.id.ups);
            View downBtn = convertView.findViewById(R.id.downvote_btn);
            View upBtn = convertView.findViewById(R.id.upvote_btn);

            final CommunityTrigger entry = getItem(i);

            nameTv.setText(entry.name);
            detailTv.setText(entry.detail);
            suggestionTv.setText(entry.suggestion);
            // The long counts are turned into text by string concatenation, so 12 shows as "12".
            downsTv.setText(entry.downVotes + "");
            upsTv.setText(entry.upVotes + "");

            // Listeners are attached again on every bind and capture this row's entry, so a
            // recycled view votes for the trigger it now shows.
            downBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The down button sends rating 0 and the up button sends 1. Both callbacks
                    // reload, so the counts refresh whether the save succeeded or not.
                    FirebaseBackend.getInstance().saveTriggerRating(DosAndDontsActivity.this, entry.id, 0, new TagListener() {
                        @Override
                        public void onItemAdded(Object item) {
                            loadTriggers();
                        }

                        @Override
                        public void onItemRemoved(Object item) {
                            loadTriggers();
                        }
                    });
                }
            });

            upBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseBackend.getInstance().saveTriggerRating(DosAndDontsActivity.this, entry.id, 1, new TagListener() {
                        @Override
                        public void onItemAdded(Object item) {
                            loadTriggers();
                        }

                        @Override
                        public void onItemRemoved(Object item) {
                            loadTriggers();
                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Hides both views and then shows only the one passed in.
     */
    private void showOnly(View toShow) {
        progressBar.setVisibility(View.GONE);
        triggersList.setVisibility(View.GONE);
        toShow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_triggers);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Management");

        progressBar = findViewById(R.id.progress);
        triggersList = findViewById(R.id.triggers_list);
        Button addTipBtn = findViewById(R.id.add_tip_btn);
        addTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTipDialog();
            }
        });
        // The first fetch starts here. The list stays as laid out until the first successful
        // response calls showOnly.
        loadTriggers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen directly, with no confirmation.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
