/*
 * Sets up a toolbar whose up arrow acts like the back button, and when online shows
 * ActivePackageFragment in R.id.container. When offline it shows an error message instead and adds
 * no fragment.
 */
package com.renvenor.app.outcallpackages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;

public class OutcallPackageActivity extends AppCompatActivity {
	private TextView errorTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outcall_package);
		Toolbar toolbar = (Toolbar)findViewById(R.id.mToolbar);
		errorTextView = (TextView)findViewById(R.id.errorTextView);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setElevation(0f);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(AppUtils.isInternetAvailable(this)) {
			// When the activity is recreated, the fragment manager has already restored the
			// fragment, so adding another would stack a duplicate over it.
			if(getSupportFragmentManager().findFragmentById(R.id.container) == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.container, new ActivePackageFragment()).commit();
			}
		} else {
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(getString(R.string.internet_not_available));
		}
	}
}
