/*
 * Checks the home-screen widget after a sign-in: the student panel filled from stored data, the
 * tap on it opening the app at its splash screen, and the news list served through WidgetService's
 * RemoteViewsFactory. The widget is created through Robolectric's AppWidgetManager shadow and read
 * back as a view.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.valroren.nouneduportal.data.EduPortalDataHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget. */
public class WidgetTest extends PortalTest {

    @Test
    public void widgetShowsTheStoredStudentAndNewsAndOpensTheApp() {
        HomePageActivity home = signIn();
        // The photo is stored only after its download, and the widget is expected to show it, so
        // the test waits for it before creating the widget.
        waitUntil(() -> EduPortalDataHandler.getInstance(home).getStudentProfile().photo != null);
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(NOUNAppWidgetProvider.class, R.layout.widget_layout);

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(MATRIC, ((TextView) widget.findViewById(R.id.matric_no)).getText().toString());
        assertEquals("Okafor", ((TextView) widget.findViewById(R.id.surname)).getText().toString());
        assertEquals("Ada Grace", ((TextView) widget.findViewById(R.id.other_names)).getText().toString());
        assertEquals(64, ((ImageView) widget.findViewById(R.id.profile_pics)).getDrawable().getIntrinsicWidth());

        widget.findViewById(R.id.profile_panel).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        RemoteViewsService.RemoteViewsFactory list = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The factory loads its rows in onDataSetChanged, which a widget host calls before asking
        // for the count; two news items are expected.
        list.onDataSetChanged();
        assertEquals(2, list.getCount());
        View row = list.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("TMA deadline", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("2026-02-15", ((TextView) row.findViewById(R.id.news_date)).getText().toString());
    }
}
