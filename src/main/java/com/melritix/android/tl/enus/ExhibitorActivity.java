/*
 * Shows every exhibitor whose booth number matches the boothNo extra as "name (booth)" lines in
 * the exhibitors text view.
 */
package com.melritix.android.tl.enus;

import android.os.Bundle;
import android.widget.TextView;

import tw.perfect.map.Data.Exhibitor;
import tw.perfect.map.DataManager;

/**
 * Exhibitor screen: shows each exhibitor at the booth number passed as boothNo.
 */
public class ExhibitorActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor);
        StringBuilder text = new StringBuilder();
        for (Exhibitor exhibitor : DataManager.getExhibitorByBoothNo(this, getIntent().getStringExtra("boothNo"))) {
            // Each row ends in a newline, and the trim below cuts the last one. An empty lookup
            // leaves the view blank.
            text.append(exhibitor.getExhibitorName()).append(" (").append(exhibitor.getBoothNo()).append(")\n");
        }
        ((TextView) findViewById(R.id.exhibitors)).setText(text.toString().trim());
    }
}
