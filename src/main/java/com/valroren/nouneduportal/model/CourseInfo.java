/*
 * Carries the fields that every course entry shares, so the course lists can hold Course objects
 * typed as CourseInfo; the constructor sets only status and unit.
 */
package com.valroren.nouneduportal.model;

public class CourseInfo {
    public int course_id;
    public int course_unit;
    public boolean is_compulsory;
    public String course_status;
    public boolean adds_unit;

    public String number;

    public boolean selected;

    public CourseInfo(String course_status, int course_unit) {
        this.course_status = course_status;
        this.course_unit = course_unit;
    }
}
