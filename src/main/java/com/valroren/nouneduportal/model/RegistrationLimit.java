/*
 * Credit limits and current load for the current session, read from the top level of a
 * registration reply; all four keys are required, and the three counts are parsed from strings.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class RegistrationLimit {
    public int maxmimum_credits;
    public int min_credits;
    public int current_credits;
    public String session;

    /**
     * Takes the minimum first, then the maximum; current_credits stays 0 and session stays null.
     */
    public RegistrationLimit(int min_credits, int maxmimum_credits) {
        this.maxmimum_credits = maxmimum_credits;
        this.min_credits = min_credits;
    }

    public RegistrationLimit(JSONObject object) throws Exception {
        maxmimum_credits = Integer.parseInt(object.getString("max_credits"));
        min_credits = Integer.parseInt(object.getString("min_credits"));
        current_credits = Integer.parseInt(object.getString("current_credits"));
        session = object.getString("current_session");
    }

}
