/*
 * Refreshes every placed home-screen widget of this provider from the stored student profile.
 * onUpdate ignores the ids it is given and asks AppWidgetManager for all of this provider's ids.
 * For each one it builds fresh RemoteViews: a tap on the profile panel opens SplashActivity, and
 * when a profile exists the matric number, names and photo are filled in and the list view is
 * bound to WidgetService.
 */
package com.valroren.nouneduportal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.StudentProfile;

import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class NOUNAppWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_CLICK = "ACTION_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context,
                NOUNAppWidgetProvider.class);
        // All ids of this provider are fetched, not only appWidgetIds, so every instance is
        // refreshed on any update.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            // The random number is only written to the log at the end of the loop.
            int number = (new Random().nextInt(100));

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            
            //set events
            Intent appIntent = new Intent(context, SplashActivity.class);
            // Every widget gets an equivalent PendingIntent, since the intent, request code 0 and
            // flags are identical.
            remoteViews.setOnClickPendingIntent(R.id.profile_panel,
                            PendingIntent
                                            //This one is for launching activity
                                            .getActivity
                                            (context, 0, appIntent, 0));

            // The profile is null until a first sign-in has saved one, and then the text, photo
            // and list stay unset.
            StudentProfile studentProfile = EduPortalDataHandler.getInstance(context).getStudentProfile();
            if (studentProfile!=null) {
                remoteViews.setTextViewText(R.id.matric_no, studentProfile.matric_no);
                remoteViews.setTextViewText(R.id.surname, studentProfile.surname);
                remoteViews.setTextViewText(R.id.other_names, studentProfile.other_names);
                // The photo is optional; without it the layout's own image remains.
                if (studentProfile.photo!=null) remoteViews.setImageViewBitmap(R.id.profile_pics, studentProfile.photo);

                Intent svcIntent = new Intent(context, WidgetService.class);
                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Putting the intent's own URI into its data makes each widget's intent distinct
                // under Intent.filterEquals, since extras alone don't count. Without it, all
                // widgets would share one adapter factory.
                svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
                remoteViews.setRemoteAdapter(widgetId, R.id.listview, svcIntent);
            }
            // Also without a stored profile, so that a tap still opens the app.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

            Log.w("WidgetExample", String.valueOf(number));

        }
    }
}
