/*
 * Lists sleep-timer choices and returns the chosen minutes to the caller as the "sleepTime" extra,
 * then closes with a slide animation. The tapped row's position indexes timeValues directly, so
 * labels and values must stay in the same order.
 */
package com.tormedex.ccmplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class SleeptimerActivity extends AppCompatActivity {

    /**
     * Minutes per row, with -1 as the cancel row. timeLabels has a fixed 8 slots, so adding a
     * value here without adding a slot throws ArrayIndexOutOfBoundsException in onCreate.
     */
    static final int[] timeValues = new int[]{-1,10,20,30,40,50,60,120};
    String[] timeLabels = {"","","","","","","","" };

    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_sleeptimer );

        String minStr = getResources().getString(R.string.mins);
        Log.d("test", "MINs " + minStr);

        int cnt = 0;
        for(int min : timeValues) {
            // Each label is the number followed by the R.string.mins text; for example, 10 gives
            // "10" and then that text.
            this.timeLabels[cnt] =  min + minStr;
            cnt++;
        }
        // Row 0 holds -1, which would read as a negative time, so its label becomes a fixed word.
        timeLabels[0] = "Cancel";

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, timeLabels);

        final ListView listView = findViewById(R.id.listviewTimes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String itemText = (String) adapterView.getItemAtPosition(position);
                int timeVal = timeValues[position] ;
                Log.d("test", "list itemText = " + itemText + " timeVal=" + timeVal);

                Intent result = new Intent();
                // The extra is in minutes, as MyService reads it: 10 gives 10, and the cancel row
                // gives -1, which is negative.
                result.putExtra("sleepTime", timeVal);
                setResult(Activity.RESULT_OK, result);
                finish();
                // Runs after finish so that closing plays the same slide as a back press.
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        });

    }

}
