/*
 * Shows the info layout with the app icon in the title bar and closes when its button is pressed.
 */
package com.synotra.paintpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class InfoActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The left-icon feature must be requested before setContentView, and its drawable can only
		// be set after it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.info_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
        Button button = (Button)findViewById(R.id.info_button);
        button.setOnClickListener(mOKListener);
	}
	
    /**
     * Closes the screen without setting a result.
     */
    public View.OnClickListener mOKListener = new View.OnClickListener(){
        public void onClick(View v) {
            finish();
        }
    };

}
