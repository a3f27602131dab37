/*
 * Describes one news request: which category, which operation (one of the two constants below) and
 * its query string, plus a time string and an id. The three-argument constructor delegates with
 * timeString "" and id 0.
 */
package com.valroren.nouneduportal.model;

public class OperationsItem {
    /**
     * Values for operationType; nothing in this class checks that operationType holds one of them.
     */
    public static final int GET_CATEGORY_POSTS = 0;
    public static final int GET_LATEST_POSTS = 1;
    public int categoryID;
    public int operationType;
    public int id;
    public String queryString;
    public String timeString;

    public OperationsItem(int categoryID, int operationType, String queryString) {
        this(categoryID,operationType,queryString,"",0);
    }

    public OperationsItem(int categoryID, int operationType, String queryString,String timeString,int id) {
        this.categoryID = categoryID;
        this.operationType = operationType;
        this.queryString = queryString;
        this.timeString = timeString;
        this.id = id;
    }
}
