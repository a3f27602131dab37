/*
 * Backs the widget's list view: each request builds a new ListProvider from the application
 * context and the widget's intent.
 */
package com.valroren.nouneduportal;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListProvider(this.getApplicationContext(), intent);
    }
}
