/*
 * Hosts the speed-dial screen: it sets the toolbar as the action bar with an up arrow that acts as
 * back, and places a SpeedDialFragment in the container.
 */
package com.renvenor.app.speeddial;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renvenor.app.R;

public class SpeedDialActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial);

        Toolbar mToolbar = (Toolbar)findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SpeedDialActivity.this.onBackPressed();
            }
        });

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, so adding one again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,new SpeedDialFragment()).commit();
        }
    }
}
