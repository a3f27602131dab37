/*
 * Holds one comment on a news post, built either from given strings, which are all lowercased, or
 * from a JSON object.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class Comment {

	public String comment;
	public String author;
	public String timeString;
	public int id;


	public Comment(String comment, String author, String timeString) {
		this.comment = comment.toLowerCase();
		this.author = author.toLowerCase();
		this.timeString = timeString.toLowerCase();
	}

	public Comment(JSONObject object) throws Exception {
		// Only the comment text goes through NewsItem.removeAll; the id arrives as a string, and a
		// non-numeric one throws.
		comment = NewsItem.removeAll(object.getString("comment"));
		author = object.getString("name");
		timeString = object.getString("date");
		id = Integer.parseInt(object.getString("id"));
	}
}
