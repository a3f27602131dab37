/*
 * Models one news post. The JSON constructor reads thirteen keys, all required, passes title and
 * details through removeAll to turn HTML into plain text, and treats allow_commenting as true only
 * for "1". The field constructor takes its values directly and leaves the attachment fields null,
 * and neither constructor sets thumbnail.
 */
package com.valroren.nouneduportal.model;

import android.graphics.Bitmap;
import android.text.Html;

import org.json.JSONObject;

public class NewsItem {
    static final String defaultImage = "http://cdn.dailypost.ng/wp-content/uploads/2013/10/Dailypost_230x90.png";
    public int id;
    public String categoryID;
    public String category;
    public String title;
    public String author;
    public String details;
    public String postTime;
    public String thumbnailLink;
    public String imageLink;
    public Bitmap thumbnail;
    public boolean allow_commenting;
    public String attachment_name;
    public String attachment_type;
    public String attachment_url;

    public NewsItem(String categoryID, String category, int id, String title, String author, String details, String postTime, String thumbnailLink, String imageLink, boolean allow_commenting) {
        this.categoryID = categoryID;
        this.category = category;
        this.id = id;
        this.title = title;
        this.author = author;
        this.details = details;
        this.postTime = postTime;
        this.thumbnailLink = thumbnailLink;
        this.imageLink = imageLink;
        this.allow_commenting=allow_commenting;
    }

    /**
     * First renders the HTML to plain text, then replaces four numeric entities that survive that
     * step. For example, "&amp;#8217;s" renders as "&#8217;s" and then becomes "'s".
     */
    protected static String removeAll(String post) {
        // toString on the rendered result drops all markup, so tags in the post never reach the
        // caller.
        String details = Html.fromHtml(post).toString();
        details = details.replace("&#8220;", "\"");
        details = details.replace("&#8217;", "'");
        details = details.replace("&#8221;", "\"");
        details = details.replace("&#8211;", "-");
        return details;
    }

    public NewsItem(JSONObject object) throws Exception {
        categoryID = object.getString("type_id");
        category = object.getString("type");
        // getInt accepts either a number or a numeric string, and throws on anything else.
        id = object.getInt("news_id");
        title = removeAll(object.getString("news_title"));
        // author comes from type_name, the same source family as category, not from a per-person
        // field.
        author = object.getString("type_name");
        details = removeAll(object.getString("news_details"));
        postTime = object.getString("post_date");
        thumbnailLink = object.getString("thumb_large");
        imageLink = object.getString("image_large");
        // Only "1" counts as allowed; "0", "true" or "yes" all give false.
        allow_commenting=object.getString("allow_commenting").equalsIgnoreCase("1");
        attachment_name = object.getString("attachment_name");
        attachment_type = object.getString("attachment_type");
        attachment_url = object.getString("attachment_url");
    }
}
