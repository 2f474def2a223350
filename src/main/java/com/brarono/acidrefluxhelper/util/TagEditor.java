/*
 * Shows a set of selected text tags as removable cards in a flexbox container, followed by a blue
 * add card that opens a searchable picker over a fixed list of options. The constructor copies the
 * options and the initial tags, then draws the cards. Every removal or new pick rebuilds all cards
 * with refreshTags and then passes the set to the change listener. A picker entry whose id is -1
 * is routed to the add-new listener instead of being added as a tag.
 */
package com.brarono.acidrefluxhelper.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.brarono.acidrefluxhelper.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class TagEditor {
    private Activity activity;
    private FlexboxLayout tagContainer;
    private String[] options;
    /**
     * A private HashSet, so cards appear in hash order, not insertion or sorted order. The
     * listener receives this same set object.
     */
    private Set<String> selectedTags;
    private OnTagsChangedListener changeListener;
    private OnAddNewListener addNewListener;

    public TagEditor(Activity activity, FlexboxLayout tagContainer, String[] options, Set<String> tags, OnTagsChangedListener changeListener) {
        this.activity = activity;
        this.tagContainer = tagContainer;
        // Cloning means later writes to the caller's array do not change the picker's choices.
        this.options = options.clone();
        this.changeListener = changeListener;
        // A null set starts the editor empty. Otherwise the tags are copied, so removing a tag
        // never alters the caller's set.
        if(tags == null){
            this.selectedTags = new HashSet<>();
        }else{
            this.selectedTags = new HashSet<>();
            selectedTags.addAll(tags);
        }
        refreshTags();
    }

    private void refreshTags(){
        // Every card is rebuilt from selectedTags, so old views must go first or each refresh
        // would duplicate them.
        tagContainer.removeAllViews();
        for(final String tag : selectedTags){
            // The view is inflated without attaching, so it takes the container's layout params
            // and is added explicitly below.
            CardView tagView = (CardView) activity.getLayoutInflater().inflate(R.layout.view_tag_small, tagContainer, false);
            TextView tagNameText = tagView.findViewById(R.id.tag_name);
            ImageView tagDeleteImg = tagView.findViewById(R.id.tag_delete);
            tagNameText.setText(tag);

            tagDeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is removed before redrawing, so the rebuilt cards and the listener
                    // both see the new set.
                    selectedTags.remove(tag);
                    refreshTags();
                    if(changeListener != null){
                        changeListener.onTagsChanged(selectedTags);
                    }
                }
            });

            tagContainer.addView(tagView);
        }

        //add the final tag with a bright color to represent the +ADD button
        CardView tagView = (CardView) activity.getLayoutInflater().inflate(R.layout.view_tag_small, tagContainer, false);
        TextView tagNameText = tagView.findViewById(R.id.tag_name);
        ImageView tagAddImg = tagView.findViewById(R.id.tag_add);
        ImageView tagDeleteImg = tagView.findViewById(R.id.tag_delete);

        // The same layout is reused for the add card: the name and delete icon are hidden and the
        // add icon is shown.
        tagNameText.setVisibility(View.GONE);
        tagAddImg.setVisibility(View.VISIBLE);
        tagDeleteImg.setVisibility(View.GONE);
        tagView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.blue));

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SearchListItem> tags = new ArrayList<>();
                if(addNewListener != null){
                    // Id -1 marks the add-new entry; sorted options get ids from 0 up, so they
                    // never collide with it.
                    tags.add(new SearchListItem(-1, "+ ADD NEW +"));
                }
                // Sorting a copy leaves the options array in its original order.
                ArrayList<String> tagList = new ArrayList<>(Arrays.asList(options));
                Collections.sort(tagList, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Ignoring case puts "abdominal" before "Blood"; a plain compareTo would
                        // put "Blood" first, because 'B' (66) is less than 'a' (97).
                        return o1.compareToIgnoreCase(o2);
                    }
                });
                for(int i = 0; i < tagList.size(); i++){
                    tags.add(new SearchListItem(i, tagList.get(i)));
                }
                //show the sorted options in a picker dialog
                final SearchableDialog dialog = new SearchableDialog(activity, tags, "Select one");
                dialog.setOnItemSelected(new OnSearchItemSelected() {
                    @Override
                    public void onClick(int which, SearchListItem object) {
                        // An id of -1 is only added when addNewListener is non-null, so this call
                        // has a listener to reach.
                        if(object.getId() == -1){
                            addNewListener.onAddNew();
                        }else{
                            // Picking a tag that is already selected skips the redraw and the
                            // listener call, but the dialog still closes.
                            if(!selectedTags.contains(object.getTitle())){
                                selectedTags.add(object.getTitle());
                                refreshTags();
                                if(changeListener != null){
                                    changeListener.onTagsChanged(selectedTags);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        tagContainer.addView(tagView);
    }

    /**
     * Called after every add or remove, with the editor's live selected set.
     */
    public interface OnTagsChangedListener{
        void onTagsChanged(Set<String> selectedTags);
    }

    public interface OnAddNewListener{
        void onAddNew();
    }
}
