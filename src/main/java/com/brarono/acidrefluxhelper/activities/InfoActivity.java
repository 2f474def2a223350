/*
 * Shows app information: a version block listing the device name, app version and OS release, plus
 * three links that open SearchItemActivity filtered to "AVOID", "OK" or "REMEDY" items. Tapping
 * the version block fills the database with generated data through TestDataGenerator. The toolbar
 * back arrow closes the screen.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;

import com.brarono.acidrefluxhelper.backend.TestDataGenerator;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.information));

        final TextView buildVersion = findViewById(R.id.app_version_tv);

        final View avoidTv = findViewById(R.id.avoid);
        final View okTv = findViewById(R.id.ok);
        final View remedyTv = findViewById(R.id.remedy);

        // Built as HTML so the labels render bold through Html.fromHtml, with <br> tags separating
        // the three lines.
        String version = "<b>Device:</b> " + RefluxHelper.getDeviceName();
        version += "<br><b>App version:</b> " + RefluxHelper.getAppVersionName(this);
        version += "<br><b>OS version:</b> " + Build.VERSION.RELEASE;

        buildVersion.setText(Html.fromHtml(version));
        buildVersion.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap of the version text, so each tap calls populateTestData again.
                TestDataGenerator.getInstance().populateTestData(InfoActivity.this);
            }
        });

        avoidTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three links differ only in the "filter" extra; all pass the same
                // "filterType" of 102.
                Intent intent = new Intent(InfoActivity.this, SearchItemActivity.class);
                intent.putExtra("filter", "AVOID");
                intent.putExtra("filterType", 102);
                InfoActivity.this.startActivity(intent);
            }
        });

        okTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivity.this, SearchItemActivity.class);
                intent.putExtra("filter", "OK");
                intent.putExtra("filterType", 102);
                InfoActivity.this.startActivity(intent);
            }
        });

        remedyTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivity.this, SearchItemActivity.class);
                intent.putExtra("filter", "REMEDY");
                intent.putExtra("filterType", 102);
                InfoActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The back arrow enabled in onCreate arrives as android.R.id.home and finishes the
            // activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
