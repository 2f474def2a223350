/*
 * After sign-in, replaces profiles/<device id>/cnd with a map built from
 * RefluxHelper.getConditionSet and lets SetConditionsCompletion report the result; a failed
 * sign-in calls onItemRemoved(null) on the listener, if one was given.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SetConditionsCallback implements TagListener
{
    final Activity activity;
    final TagListener listener;

    SetConditionsCallback(FirebaseBackend backend, Activity activity, TagListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object)
    {
        Set<String> conditionWordSet = RefluxHelper.getConditionSet(activity);
        Map<String, String> conditionMap = new HashMap<>();

        // Each condition word becomes a key with the value "yes"; for example, a set {gerd, ulcer}
        // becomes {gerd: yes, ulcer: yes}.
        for (String condition : conditionWordSet)
        {
            conditionMap.put(condition, "yes");
        }

        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // setValue replaces the whole cnd node, so conditions missing from the current set are
        // removed from the profile.
        database.child(FirebaseBackend.DB_PROFILES)
                .child(RefluxHelper.getAndroidId(activity))
                .child(FirebaseBackend.DB_CONDITIONS)
                .setValue(conditionMap, new SetConditionsCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object)
    {
        if (listener != null)
        {
            listener.onItemRemoved(null);
        }
    }
}
