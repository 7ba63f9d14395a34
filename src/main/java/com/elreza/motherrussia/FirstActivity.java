package com.elreza.motherrussia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class FirstActivity extends Activity
{

    private static String FIRST_TIME = "FIRST_TIME";
    
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // read from the sharedpreferences to find out whether this is the
        // first time that this application is used
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

        Class activityClass = MainActivity.class;
        String default_value = "TRUE";
        String firstTime = sharedPref.getString(FIRST_TIME, default_value);
        
        if (firstTime.equals(default_value))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(FIRST_TIME, "FALSE");
            editor.commit();
            
            activityClass = SplashScreenActivity.class;
        }
        
        this.finish();
        Intent myIntent = new Intent(this, activityClass);
        this.startActivity(myIntent);
    }
    
}
