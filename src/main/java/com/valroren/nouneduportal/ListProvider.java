/*
 * Feeds a home-screen list widget from the local store: each refresh reloads the news items for
 * the "1" and "home" query, and each row shows one item's title and post time. The whole list is
 * replaced on every onDataSetChanged, so the count and the rows always come from the same load.
 */
package com.valroren.nouneduportal;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.NewsItem;

import java.util.ArrayList;

/**
 * The widget's list: a row for each news item stored at sign-in, with its title and date.
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Starts empty, so getCount gives 0 until the first refresh.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

    public ListProvider(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The host calls this off the main thread and allows slow work here, so the blocking store
        // read is done synchronously.
        newsItems = EduPortalDataHandler.getInstance(context).getAllNewsItems("1", "home");
    }

    @Override
    public void onDestroy() {
        newsItems.clear();
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        NewsItem newsItem = newsItems.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        row.setTextViewText(R.id.news_title, newsItem.title);
        row.setTextViewText(R.id.news_date, newsItem.postTime);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
