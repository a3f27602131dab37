/*
 * One registration rule from reg_info: a title with its minimum and maximum credits, which the
 * reply sends as numeric strings.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class RegistrationInfo {
    public String title;
    public int min_credits;
    public int max_credits;

    /**
     * Sets only the minimum; max_credits stays 0.
     */
    public RegistrationInfo(String title, int credits) {
        this.title = title;
        this.min_credits = credits;
    }

    public RegistrationInfo(JSONObject object) throws Exception {
        title = object.getString("title");
        min_credits = Integer.parseInt(object.getString("min_credits"));
        max_credits = Integer.parseInt(object.getString("max_credits"));
    }
}
