/*
 * Shows StationData.extraStationNames in a plain list and finishes on the first tap, sending the
 * tapped position back to the caller. Both ways out use the same pair of slide animations.
 */
package com.tormedex.ccmplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the names of the station table that MainActivity chose by language. A tap returns the row's
 * index as "songNum"; back returns no result.
 */
public class LibraryActivity extends AppCompatActivity {

    /**
     * No result is set, so the caller gets RESULT_CANCELED with no data.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        // The row position equals the array index, and that index is all the caller receives.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, StationData.extraStationNames);

        final ListView listView = findViewById(R.id.listviewStations);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("songNum", position);
                setResult(Activity.RESULT_OK, result);
                finish();
                // Called right after finish so the exit uses these animations instead of the
                // default.
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        });
    }

}
