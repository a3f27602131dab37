/*
 * Activity that displays the widget layout as its content, binding no data to it.
 */
package com.valroren.nouneduportal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class NOUNWidget extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_layout);
    }
}
