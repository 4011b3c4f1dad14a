/*
 * Shows 18 selectable locations and returns the chosen one to its caller. The incoming
 * location_check extra maps to a row as its value minus 2, setSelectedLocation records a new
 * choice, and the back button sends the current value back with RESULT_OK under the same key.
 */
package com.lordavia.bass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.bass.adapter.LocationAdapter;
import com.lordavia.common.act.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity{
    private RecyclerView locationRecycler;
    private List<Boolean> checkedStates = new ArrayList<>();
    private int selectedLocation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);

        selectedLocation = getIntent().getIntExtra("location_check",0);
        for(int i = 0;i<18;i++){
            // Value 2 checks row 0 and value 19 checks row 17; the default 0, or any value outside
            // 2 to 19, leaves every row unchecked.
            if(i == selectedLocation - 2){
                checkedStates.add(true);
            }else {
                checkedStates.add(false);
            }
        }
        locationRecycler=(RecyclerView)findViewById(R.id.location_recycler);
        locationRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the flag list and a reference to this activity.
        locationRecycler.setAdapter(new LocationAdapter(this,checkedStates,this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK,new Intent().putExtra("location_check",selectedLocation));
                finish();
            }
        });

    }
    /**
     * Stored as given and returned unchanged on back, so it uses the extra's numbering, not row
     * indexes.
     */
    public void setSelectedLocation(int location){
        selectedLocation = location;
    }
}
