/*
 * Parses a course-registration reply. login_response is always read first. Only when its status is
 * "SUCCESS", in any case, are the credit limits, the reg_info rules and the course list read; for
 * any other status those fields stay null.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseRegistration {
    public RegistrationLimit registrationLimit;
    public ArrayList<CourseInfo> courses;

    public RegistrationInfo[] reg_info;
    public JSonResponse login_response;

    public CourseRegistration(JSONObject object) throws Exception {
        login_response = new JSonResponse(object.getJSONObject("login_response"));
        if (login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
            // RegistrationLimit reads its keys from the same top-level object, not from a nested
            // one.
            registrationLimit = new RegistrationLimit(object);
            ArrayList<RegistrationInfo> reg_info_list = new ArrayList<>();
            JSONArray jCourses = object.getJSONArray("reg_info");
            for (int i = 0; i < jCourses.length(); i++) {
                JSONObject jObject = jCourses.getJSONObject(i);
                RegistrationInfo course = new RegistrationInfo(jObject);
                reg_info_list.add(course);
            }
            // Copied into an array of the same size, keeping the reply's order.
            reg_info = new RegistrationInfo[reg_info_list.size()];
            for (int i = 0; i < reg_info.length; i++)
                reg_info[i] = reg_info_list.get(i);
            courses = new ArrayList<>();
            jCourses = object.getJSONArray("courses");
            for (int i = 0; i < jCourses.length(); i++) {
                JSONObject jObject = jCourses.getJSONObject(i);
                Course course = new Course(jObject);
                // contains relies on Course.equals, so a later entry with the same course_code and
                // course_status is dropped and the first is kept; for example, two "ABC 101" rows
                // with status "First" leave one.
                if (!courses.contains(course))
                    courses.add(course);
            }
        }

    }
}
