/*
 * Caches the student portal's data in a local SQLite database and serves it back to the app as
 * model objects. These are news items, registered courses, TMA courses, entries and questions, the
 * student profile, sessions, payments and a queue of pending operations. One shared instance,
 * created lazily, opens the database for each call and closes it before returning. Most lists are
 * replaced wholesale: an add method for a whole list first deletes the rows of its group, then
 * inserts each item through its single-item method. Read methods mostly swallow failures and
 * return whatever was built so far, which may be an empty list or null.
 */
package com.valroren.nouneduportal.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;
import com.valroren.nouneduportal.model.NewsItem;
import com.valroren.nouneduportal.model.OperationsItem;
import com.valroren.nouneduportal.model.PaymentDetails;
import com.valroren.nouneduportal.model.PaymentInfo;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.model.TMACourse;
import com.valroren.nouneduportal.model.TMAEntry;
import com.valroren.nouneduportal.model.TMAQuestion;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Tables have no foreign keys and most have no primary key, so grouping is done with filter
 * columns such as the section, type, TMA id or display id and name passed in by callers.
 */
public class EduPortalDataHandler extends SQLiteOpenHelper {
    protected static final String DATABASE_NAME = "nounPortal";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table and recreates
     * it, so all cached data is lost on a version change.
     */
    protected static final int DATABASE_VERSION = 1;

    private static final String NEWS_ID = "newsid";
    private static final String NEWS_TITLE = "newstitle";
    private static final String NEWS_DETAILS = "newsdetails";
    private static final String NEWS_AUTHOR = "newsauthor";
    private static final String NEWS_DATE = "newsdate";
    private static final String NEWS_COMMENTS = "allowcommenting";
    private static final String EDU_PORTAL_NEWS = "eduPortalNews";
    /**
     * This string and the other table names are the names stored in existing databases; changing
     * one would leave the old table behind and start an empty one.
     */
    private static final String EDU_PORTAL_COURSES = "eduPortalCoursees";
    private static final String STUDENT_PROFILE = "studentprofile";
    private static final String SESSION_TABLE = "sessionTable";
    private static final String PAYMENT_TABLE = "payments";
    private static final String OPERATIONS_TABLE = "operationsTable";
    private static final String TMA_COURSES = "tmaCoursees";
    private static final String TMA_ENTRIES = "tmaEntries";
    private static final String TMA_QUESTIONS = "tmaQUestions";
    private static final String NEWS_CATEGORY_ID = "newscategoryid";
    private static final String NEWS_CATEGORY = "newscategory";
    private static final String NEWS_ATTACHMENT_NAME = "attachmentname";
    private static final String NEWS_ATTACHMENT_TYPE = "attachmenttype";
    private static final String NEWS_ATTACHMENT_LINK = "attachmentlink";
    private static final String NEWS_THUMB_LINK = "newsthumblink";
    private static final String NEWS_IMAGE_LINK = "newsimagelink";
    private static final String NEWS_IMAGE = "newsimage";
    private static final String DESCRIPTION = "description";
    private static final String OPERATION_CATEGORY_ID = "operationcategoryid";
    private static final String OPERATION_TYPE = "operationtype";
    private static final String OPERATION_STRING = "operationstring";
    private static final String OPERATION_DATE = "operationdate";
    private static final String OPERATION_ID = "operationid";
    private static final String TRANSACTION_NO = "transaction_no";
    private static final String CHANNEL = "channel";
    private static final String TRANSACTION_DATE = "transaction_date";
    private static final String AMOUNT = "amount";
    private static final String EMAIL = "email";
    private static final String MATRIC_NO = "matric_no";
    private static final String SURNAME = "surname";
    private static final String OTHER_NAMES = "other_names";
    private static final String FACULTY = "faculty";
    private static final String FACULTY_ID = "faculty_id";
    private static final String DEPARTMENT = "department";
    private static final String DEPARTMENT_ID = "department_id";
    private static final String COURSE_OF_STUDY = "course_of_study";
    private static final String LEVEL = "level";
    private static final String PHOTO_URL = "photo_url";
    private static final String PHOTO = "photo";
    private static final String WALLET = "wallet";
    private static final String MODE_OF_STUDY = "mode_of_study";
    private static final String OPTION_A = "option_a";
    private static final String OPTION_B = "option_b";
    private static final String OPTION_C = "option_c";
    private static final String OPTION_D = "option_d";
    /**
     * Column name course_id in the student table, distinct from the courseid column used by the
     * course tables.
     */
    private static final String STUDENT_COURSE_ID = "course_id";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String TOKEN = "stu_token";

    private static final String COURSE_SECTION = "coursesection";
    private static final String COURSE_AUTO_ID = "courseautoid";
    private static final String COURSE_ID = "courseid";
    private static final String COURSE_CODE = "coursecode";
    private static final String COURSE_TITLE = "coursetitle";
    private static final String COURSE_TYPE = "coursetype";
    private static final String COURSE_STATUS = "coursestatus";
    private static final String COURSE_UNIT = "courseunit";
    private static final String ADDS_UNIT = "addsunit";
    /**
     * Despite the constant's name, the column is called totalpoints; the courses table stores the
     * grade in it and the TMA questions table stores the chosen answer index there.
     */
    private static final String GRADE_LETTER = "totalpoints";
    private static final String COURSE_MATERIAL = "material";
    private static final String REG_DATE = "regdate";
    private static final String DISPLAY_ID = "displayid";
    private static final String DISPLAY_NAME = "displayname";
    private static final String SESSION = "session";
    private static final String SESSION_ID = "sessionid";
    private static final String SESSION_CGPA = "sessioncgpa";
    private static final String SESSION_NAME = "sessionname";
    private static final String PASSWORD = "stu_password";

    // The methods that open the database close it when done, so they are synchronized: the
    // activities' background tasks and the main thread share this one instance.
    private static EduPortalDataHandler mInstance = null;

    /**
     * Returns the one shared helper and builds it on first use from the application context, so it
     * does not hold on to whichever activity asked first.
     */
    public static EduPortalDataHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new EduPortalDataHandler(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private EduPortalDataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEDU_PORTALNews(db);
        createCoursesTable(db);
        createTMACoursesTable(db);
        createTMAEntriesTable(db);
        createStudentTable(db);
        createSessionTable(db);
        createPaymentTable(db);
        createOperationsTable(db);
    }

    /**
     * Looks the name up in SQLite's catalogue table; any row with that tbl_name counts, and a null
     * cursor is treated as not found.
     */
    public boolean tableExists(String tableName, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns false both when the column is absent and when the query fails, for example because
     * the table itself does not exist; callers respond to false by creating the table.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean result = false ;
        try {
            // Read only the column layout, no rows
            Cursor	mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            //getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if ( mCursor.getColumnIndex(columnToCheck) != -1 )
                result = true ;
            else
                result = false ;
            mCursor.close();
        }
        catch (Exception Exp) {
            // Swallowing the error here is what lets a missing table come back as false instead of
            // crashing the caller.
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage()) ;
        }
        return result ;
    }

    public void createEDU_PORTALNews(SQLiteDatabase db) {
        // News rows have no key column; addNewsItem identifies a row by newsid together with the
        // display id and name. The attachment fields and the image blob are the only nullable
        // columns.
        String tableQuery = "(" + DISPLAY_ID + " TEXT not null," + DISPLAY_NAME + " TEXT not null," + NEWS_CATEGORY_ID + " TEXT not null," + NEWS_CATEGORY + " TEXT not null," + NEWS_ID + ""
                + " INTEGER not null," +NEWS_TITLE+" TEXT not null,"+NEWS_AUTHOR+" TEXT not null,"+NEWS_DETAILS+" TEXT not null,"+NEWS_DATE+" TEXT not null,"+NEWS_THUMB_LINK+" TEXT not null,"+NEWS_IMAGE_LINK+" TEXT not null,"+NEWS_COMMENTS+" INTEGER not null," +NEWS_ATTACHMENT_NAME+" TEXT," +NEWS_ATTACHMENT_TYPE+" TEXT,"+NEWS_ATTACHMENT_LINK+" TEXT,"+NEWS_IMAGE+" BLOB)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + EDU_PORTAL_NEWS + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createCoursesTable(SQLiteDatabase db) {
        // courseautoid is an INTEGER PRIMARY KEY, so SQLite fills it with the rowid on insert;
        // addCourse never sets it. coursesection holds the caller's section string, such as
        // "registered".
        String tableQuery = "(" + COURSE_AUTO_ID + " INTEGER PRIMARY KEY," + COURSE_SECTION + " TEXT not null," + COURSE_ID + " INTEGER not null," + COURSE_CODE + " TEXT not null,"
                + COURSE_TITLE + " TEXT not null,"+COURSE_TYPE+" TEXT not null,"+COURSE_STATUS+" TEXT not null,"+COURSE_UNIT+" INTEGER not null,"+ADDS_UNIT+" INTEGER not null," +COURSE_MATERIAL+" TEXT not null,"+REG_DATE+" TEXT not null,"+GRADE_LETTER+" TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + EDU_PORTAL_COURSES + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createTMACoursesTable(SQLiteDatabase db) {
        String tableQuery = "(" + COURSE_CODE + " TEXT not null," + COURSE_TITLE + " TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + TMA_COURSES + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createTMAEntriesTable(SQLiteDatabase db) {
        // The course columns are reused for TMA entries: courseunit holds the entry's srn and is
        // the sort key, courseid holds the entry id as text, coursestatus its value and coursetype
        // the type passed by the caller.
        String tableQuery = "(" + COURSE_UNIT + " INTEGER not null," + COURSE_ID + " TEXT not null,"
                      + COURSE_TYPE  +" TEXT not null,"+COURSE_STATUS    +" TEXT not null,"+COURSE_CODE    +" TEXT not null,"+COURSE_TITLE    +" TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + TMA_ENTRIES + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createTMAQuestionsTable(SQLiteDatabase db) {
        // Reuses course and profile column names: courseunit is the question number, courseid the
        // TMA id, photo_url the diagram URL, totalpoints the answer and newsimage the downloaded
        // diagram.
        String tableQuery = "(" + COURSE_UNIT + " INTEGER not null," + COURSE_ID + " TEXT not null,"
                      + PHOTO_URL  + " TEXT,"+OPTION_A+" TEXT not null,"+OPTION_B   +" TEXT not null,"+OPTION_C  +" TEXT not null,"+OPTION_D    +" TEXT not null,"+COURSE_CODE    +" TEXT not null,"+COURSE_TITLE    +" TEXT not null,"+GRADE_LETTER+" TEXT," +NEWS_IMAGE+" BLOB" +")";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + TMA_QUESTIONS + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createStudentTable(SQLiteDatabase db) {
        // Only mode_of_study and the photo blob may be null. addStudent upserts by matric_no, and
        // getStudentProfile reads the first row.
        String tableQuery = "(" + SURNAME + " TEXT not null,"+OTHER_NAMES+" TEXT not null,"+MATRIC_NO+" TEXT not null,"+FACULTY+" TEXT not null,"+DEPARTMENT+" TEXT not null,"+COURSE_OF_STUDY+" TEXT not null,"+LEVEL+" TEXT not null,"+MODE_OF_STUDY+" TEXT," +EMAIL+" TEXT not null," +STUDENT_COURSE_ID+" TEXT not null," +SESSION+" TEXT not null,"+PHOTO_URL+" TEXT not null," +WALLET+" TEXT not null," +PASSWORD+" TEXT not null,"+TOKEN+" TEXT not null," +AUTO_LOGIN+" INTEGER not null," +FACULTY_ID+" TEXT not null," +DEPARTMENT_ID+" TEXT not null," +PHOTO+" BLOB" +")";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + STUDENT_PROFILE + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createSessionTable(SQLiteDatabase db) {
        // Both sessionid and sessionname receive the same session string in addSession; the CGPA
        // column is always written as "0.00".
        String tableQuery = "(" + SESSION_ID + " TEXT not null,"+SESSION_CGPA+" TEXT not null,"+SESSION_NAME+" TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + SESSION_TABLE + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createPaymentTable(SQLiteDatabase db) {
        String tableQuery = "(" + DESCRIPTION + " TEXT not null,"+AMOUNT+" TEXT not null,"+TRANSACTION_NO+" TEXT not null,"+CHANNEL+" TEXT not null,"+TRANSACTION_DATE+" TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + PAYMENT_TABLE + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    public void createOperationsTable(SQLiteDatabase db) {
        // operationid is an INTEGER PRIMARY KEY, so each insert gets a rowid larger than any
        // current one. The operation queue relies on that to order items.
        String tableQuery = "(" + OPERATION_ID + " INTEGER  PRIMARY KEY,"+OPERATION_CATEGORY_ID+" INTEGER not null,"+OPERATION_TYPE+" INTEGER not null,"+OPERATION_STRING+" TEXT not null,"+OPERATION_DATE+" TEXT not null)";
        final String CREATE_TABLE_FORMS = "CREATE TABLE " + OPERATIONS_TABLE + tableQuery;
        db.execSQL(CREATE_TABLE_FORMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        resetDatabase(db);
    }

    /**
     * Entry point for callers without an open database; it takes the instance lock, opens a
     * writable handle, resets and closes it.
     */
    public synchronized void resetDatabase() {
        final SQLiteDatabase db = this.getWritableDatabase();
        resetDatabase(db);
        db.close();
    }

    /**
     * Drops all nine tables, including the questions table, then calls onCreate, which recreates
     * eight of them; the questions table comes back on the next getAllTMAQuestions.
     */
    public void resetDatabase(final SQLiteDatabase db) {
        resetEDU_PORTALNewsDatabase(db);
        resetCoursesDatabase(db);
        resetTMACoursesDatabase(db);
        resetTMAEntriesDatabase(db);
        resetTMAQuestionsDatabase(db);
        resetStudentDatabase(db);
        resetSessionDatabase(db);
        resetPaymentDatabase(db);
        resetOperationsDatabase(db);
        onCreate(db);
    }

    private void resetEDU_PORTALNewsDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + EDU_PORTAL_NEWS);
    }

    private void resetCoursesDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + EDU_PORTAL_COURSES);
    }

    private void resetTMACoursesDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TMA_COURSES);
    }

    private void resetTMAEntriesDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TMA_ENTRIES);
    }

    private void resetTMAQuestionsDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TMA_QUESTIONS);
    }

    private void resetStudentDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + STUDENT_PROFILE);
    }

    private void resetSessionDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
    }

    private void resetPaymentDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PAYMENT_TABLE);
    }

    private void resetOperationsDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + OPERATIONS_TABLE);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument has no effect. A null bitmap
     * makes compress throw, and callers catch this only where they wrap the call.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm:ss" string by hand from the device's local time. Calendar.MONTH
     * counts from 0, hence the +1, and each field under 10 gets a leading zero, so hour 9 becomes
     * "09".
     */
    public static String getDateString() {
        String dateString="";
        Calendar calendar= Calendar.getInstance();
        dateString+=calendar.get(Calendar.YEAR)+"-";
        int value= calendar.get(Calendar.MONTH) + 1;
        if(value<10) dateString+="0";
        dateString+=value+"-";
        value= calendar.get(Calendar.DAY_OF_MONTH);
        if(value<10) dateString+="0";
        dateString+=value+" ";
        value= calendar.get(Calendar.HOUR_OF_DAY);
        if(value<10) dateString+="0";
        dateString+=value+":";
        value= calendar.get(Calendar.MINUTE);
        if(value<10) dateString+="0";
        dateString+=value+":";
        value= calendar.get(Calendar.SECOND);
        if(value<10) dateString+="0";
        dateString+=value;
        return dateString;
    }

    // Count of news items in a category
    public synchronized int getEDU_PORTALNewsCount(int categoryID){

        // The count comes from fetching every matching row; categoryID is an int, so concatenating
        // it into the SQL yields only digits. Rows of every display id and name are counted.
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + EDU_PORTAL_NEWS+" WHERE "+NEWS_CATEGORY_ID+" = "+categoryID;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * The delete and each insert take the lock and open the database separately. A failure part
     * way through is swallowed and leaves only the items stored so far.
     */
    public void addNewsItems(ArrayList<NewsItem> newsItems,String display_id,String display_name){
        try {
            // Clearing the group first means addNewsItem normally inserts; it updates only when
            // the list carries the same id twice, and the later item then overwrites the earlier
            // one.
            deleteAllNewsItem(display_id,display_name);
            for (int i = 0; i < newsItems.size(); i++) {
                addNewsItem(newsItems.get(i), display_id, display_name);
            }
        }catch (Exception e){

        }
    }

    /**
     * Matches on newsid alone, so every stored copy of that item, under any display id and name,
     * gets the image. A null thumbnail throws inside the try and is only printed.
     */
    public synchronized void updateNewsImage(NewsItem newsItem) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // updating row
            ContentValues values = new ContentValues();
            values.put(NEWS_IMAGE, getBitmapAsByteArray(newsItem.thumbnail));
            db.update(EDU_PORTAL_NEWS, values, NEWS_ID+"=?", new String[]{String.valueOf(newsItem.id)});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed on newsid plus display name and display id; the cursor only tests whether such
     * a row exists.
     */
    public synchronized void addNewsItem(NewsItem newsItem,String display_id,String display_name){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        boolean isUpdate=true;
        Cursor cursor = db.query(EDU_PORTAL_NEWS, new String[] {NEWS_TITLE},
                NEWS_ID+"=? AND "+DISPLAY_NAME+"=? AND "+DISPLAY_ID+"=?",
                new String[]{ String.valueOf(newsItem.id),display_name,display_id}, null, null, null, null);

        // Id, display and category fields are written only when inserting, so an update keeps the
        // row's original category.
        if(cursor.moveToFirst() == false) {
            isUpdate=false;
            values.put(NEWS_ID, newsItem.id);
            values.put(DISPLAY_ID, display_id);
            values.put(DISPLAY_NAME, display_name);
            values.put(NEWS_CATEGORY_ID, newsItem.categoryID);
            values.put(NEWS_CATEGORY, newsItem.category);
        }
        cursor.close();

        values.put(NEWS_TITLE, newsItem.title);
        values.put(NEWS_AUTHOR, newsItem.author);
        values.put(NEWS_DETAILS, newsItem.details);
        values.put(NEWS_DATE,newsItem.postTime);
        values.put(NEWS_THUMB_LINK, newsItem.thumbnailLink);
        values.put(NEWS_IMAGE_LINK, newsItem.imageLink);
        values.put(NEWS_COMMENTS, newsItem.allow_commenting ? 1 : 0);

        // Null attachment fields and a null thumbnail are left out of the values, so an update
        // keeps the previously stored ones and an insert leaves them NULL.
        if(newsItem.attachment_name!=null)
            values.put(NEWS_ATTACHMENT_NAME, newsItem.attachment_name);
        if(newsItem.attachment_type!=null)
            values.put(NEWS_ATTACHMENT_TYPE, newsItem.attachment_type);
        if(newsItem.attachment_url!=null)
            values.put(NEWS_ATTACHMENT_LINK, newsItem.attachment_url);
        if(newsItem.thumbnail!=null)
            values.put(NEWS_IMAGE, getBitmapAsByteArray(newsItem.thumbnail));

        if(isUpdate) {
            // updating row
            db.update(EDU_PORTAL_NEWS, values,NEWS_ID+"=? AND "+DISPLAY_NAME+"=? AND "+DISPLAY_ID+"=?",
                    new String[]{ String.valueOf(newsItem.id),display_name,display_id});
        }
        else
            db.insert(EDU_PORTAL_NEWS, null, values);

        db.close();
    }

    /**
     * Default cap of 500 rows for the group.
     */
    public ArrayList<NewsItem> getAllNewsItems(String display_id,String display_name) {
        return getAllNewsItems(display_id,display_name,500);
    }

    /**
     * Returns the group's items with the highest newsid first, at most count of them. Any
     * exception, such as a non-numeric id, ends the read and returns the items collected so far.
     */
    public synchronized ArrayList<NewsItem> getAllNewsItems(String display_id,String display_name,int count) {
        ArrayList<NewsItem> newsItemList = new ArrayList<NewsItem>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            NewsItem newsItem;
            Cursor cursor = db.query(EDU_PORTAL_NEWS, new String[]{NEWS_CATEGORY_ID,NEWS_CATEGORY,NEWS_ID,NEWS_TITLE,
                            NEWS_AUTHOR,NEWS_DETAILS,NEWS_DATE,NEWS_THUMB_LINK,NEWS_IMAGE_LINK,NEWS_COMMENTS,NEWS_ATTACHMENT_NAME,NEWS_ATTACHMENT_TYPE,NEWS_ATTACHMENT_LINK,NEWS_IMAGE},
                    DISPLAY_ID+"=? AND "+DISPLAY_NAME+"=?",
                    new String[]{display_id, display_name}, null, null, NEWS_ID+" DESC", String.valueOf(count));
            if (cursor.moveToFirst()) {
                do {
                    // The indices follow the projection order above; the comments flag is stored
                    // as 1 or 0, so 1 maps to true.
                    newsItem = new NewsItem(cursor.getString(0), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), Integer.parseInt(cursor.getString(9)) == 1);
                    if (!cursor.isNull(10))
                        newsItem.attachment_name = cursor.getString(10);
                    if (!cursor.isNull(11))
                        newsItem.attachment_type = cursor.getString(11);
                    if (!cursor.isNull(12))
                        newsItem.attachment_url = cursor.getString(12);

                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // thumbnail null.
                    byte[] imgByte = cursor.getBlob(13);
                    if (imgByte != null) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        bmOptions.inPurgeable = true;
                        newsItem.thumbnail = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    }
                    newsItemList.add(newsItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return newsItemList;
    }

    public synchronized void deleteAllNewsItem(String display_id,String display_name){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EDU_PORTAL_NEWS,DISPLAY_ID+"=? AND "+DISPLAY_NAME+"=?",new String[]{display_id, display_name});
        db.close();
    }

    /**
     * Not wrapped in a try: a failure in the delete or any insert reaches the caller, with the
     * section already emptied.
     */
    public void addCourses(ArrayList<CourseInfo> courses,String typeOrCategory){
        deleteAllCourses(typeOrCategory);
        for(int i=0;i<courses.size();i++){
            addCourse(courses.get(i),typeOrCategory);
        }
    }

    /**
     * The cast means only Course instances can be stored; any other CourseInfo throws
     * ClassCastException. Every call inserts a new row, so repeated calls duplicate courses unless
     * the section is cleared first.
     */
    public synchronized void addCourse(CourseInfo courseInfo, String typeOrCategory) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        Course course=(Course)courseInfo;
        values.put(COURSE_CODE, course.course_code);
        values.put(COURSE_TITLE, course.course_title);
        values.put(COURSE_TYPE, course.course_type);
        values.put(COURSE_STATUS, course.course_status);
        values.put(COURSE_UNIT, course.course_unit);
        values.put(GRADE_LETTER, course.grade_letter);
        values.put(COURSE_ID, course.course_id);
        values.put(COURSE_MATERIAL, course.course_material);
        values.put(REG_DATE, course.reg_date);
        // Stored as 1 or 0; getAllCourses does not read this column back.
        values.put(ADDS_UNIT, course.adds_unit ? 1:0);
        values.put(COURSE_SECTION, typeOrCategory);

        db.insert(EDU_PORTAL_COURSES, null, values);
        db.close();
    }

    /**
     * Returns the section's courses ordered by status as text. Ids and units are parsed as ints,
     * and a parse failure ends the read with the courses collected so far.
     */
    public synchronized ArrayList<CourseInfo> getAllCourses(String typeOrCategory) {
        ArrayList<CourseInfo> coursees = new ArrayList<CourseInfo>();
        try {
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            SQLiteDatabase db = this.getWritableDatabase();
            // A false result, including the table-missing case, leads to creating the courses
            // table before the query.
            if(!existsColumnInTable(db,EDU_PORTAL_COURSES,GRADE_LETTER))
                createCoursesTable(db);
            Course course;
            Cursor cursor = db.query(EDU_PORTAL_COURSES, new String[]{COURSE_ID, COURSE_CODE,
                            COURSE_UNIT, COURSE_TITLE, COURSE_TYPE, COURSE_STATUS, GRADE_LETTER, COURSE_MATERIAL, REG_DATE},
                    COURSE_SECTION+"=?",new String[]{String.valueOf(typeOrCategory)},null, null, COURSE_STATUS+" ASC");
            if (cursor.moveToFirst()) {
                do {
                    course = new Course(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
                    try {
                        // Amounts containing "?" are left as stored. Numeric ones get grouping and
                        // two decimals, so "25000" becomes "25,000.00". A non-numeric value throws
                        // NumberFormatException, which is caught and leaves the string unchanged.
                        if(!course.course_material.contains("?"))
                        course.course_material = formatter.format(Double.parseDouble(course.course_material));
                    }catch (Exception e){
                    }
                    coursees.add(course);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return coursees;
    }

    /**
     * Ensures the courses table via the column check, then removes only the given section's rows.
     */
    public synchronized void deleteAllCourses(String typeOrCategory){
        SQLiteDatabase db = this.getWritableDatabase();
        if(!existsColumnInTable(db,EDU_PORTAL_COURSES,GRADE_LETTER))
            createCoursesTable(db);
        db.delete(EDU_PORTAL_COURSES,COURSE_SECTION+"=?",new String[]{typeOrCategory});
        db.close();
    }

    /**
     * Replaces the whole TMA course table; unlike the other groups there is no key, so all earlier
     * rows go.
     */
    public void addTMACourses(ArrayList<TMACourse> courses){
        deleteAllTMACourses();
        for(int i=0;i<courses.size();i++){
            addTMACourse(courses.get(i));
        }
    }

    public synchronized void addTMACourse(TMACourse tmaCourse) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COURSE_CODE, tmaCourse.course_code);
        values.put(COURSE_TITLE, tmaCourse.course_title);

        db.insert(TMA_COURSES, null, values);
        db.close();
    }

    /**
     * The table is created here when absent. With no ORDER BY, row order is whatever SQLite
     * returns.
     */
    public synchronized ArrayList<TMACourse> getAllTMACourses() {
        ArrayList<TMACourse> coursees = new ArrayList<TMACourse>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if(!tableExists(TMA_COURSES,db))
                createTMACoursesTable(db);
            TMACourse course;
            Cursor cursor = db.query(TMA_COURSES, new String[]{COURSE_CODE, COURSE_TITLE},
                    null,null,null, null,null);
            if (cursor.moveToFirst()) {
                do {
                    course = new TMACourse(cursor.getString(0), cursor.getString(1));
                    coursees.add(course);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return coursees;
    }

    public synchronized void deleteAllTMACourses(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TMA_COURSES,null,null);
        db.close();
    }

    /**
     * Clears entries of this type only, then inserts the new list; other types stay.
     */
    public void addTMAEntries(ArrayList<TMAEntry> courses,String type){
        deleteAllTMAEntries(type);
        for(int i=0;i<courses.size();i++){
            addTMAEntries(courses.get(i),type);
        }
    }

    /**
     * Each call inserts one row under the given type, with the entry's fields mapped onto the
     * reused course columns.
     */
    public synchronized void addTMAEntries(TMAEntry tmaEntries,String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COURSE_CODE, tmaEntries.course_code);
        values.put(COURSE_TITLE, tmaEntries.course_title);
        values.put(COURSE_ID, tmaEntries.id);
        values.put(COURSE_STATUS, tmaEntries.value);
        values.put(COURSE_UNIT, tmaEntries.srn);
        values.put(COURSE_TYPE, type);

        db.insert(TMA_ENTRIES, null, values);
        db.close();
    }

    /**
     * Entries come back sorted by srn (stored in courseunit), which is parsed back to an int; the
     * type passed in is copied into each entry, not read from the row.
     */
    public synchronized ArrayList<TMAEntry> getAllTMAEntries(String type) {
        ArrayList<TMAEntry> coursees = new ArrayList<TMAEntry>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if(!tableExists(TMA_ENTRIES,db))
                createTMAEntriesTable(db);
            TMAEntry course;
            Cursor cursor = db.query(TMA_ENTRIES, new String[]{COURSE_CODE, COURSE_TITLE, COURSE_STATUS, COURSE_ID, COURSE_UNIT},
                    COURSE_TYPE+"=?",new String[]{String.valueOf(type)},null, null,COURSE_UNIT+" ASC");
            if (cursor.moveToFirst()) {
                do {
                    course = new TMAEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),type,Integer.parseInt(cursor.getString(4)));
                    coursees.add(course);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return coursees;
    }

    public synchronized void deleteAllTMAEntries(String type){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TMA_ENTRIES,COURSE_TYPE+"=?",new String[]{type});
        db.close();
    }

    /**
     * Reads the stored questions before replacing them so answers already chosen survive a
     * refresh.
     */
    public void addTMAQuestions(ArrayList<TMAQuestion> courses,String tma_id){
        ArrayList<TMAQuestion> oldies = getAllTMAQuestions(tma_id);
        // Keep answers already given for questions that are still present
        for(int i=0;i<courses.size();i++) {
            for (int j = 0; j < oldies.size(); j++) {
                TMAQuestion newq = courses.get(i);
                TMAQuestion old = oldies.get(j);
                // Questions are matched by title, ignoring case, and only the first old match is
                // considered. An old answer is copied only when the new question has -1 and the
                // old one does not: old 2 with new -1 gives 2, while a new 3 stays 3.
                if (newq.course_title.equalsIgnoreCase(old.course_title)){
                    if(old.answer!=-1&&courses.get(i).answer==-1)
                    courses.get(i).answer=old.answer;
                    break;
                }
            }
        }
        // Deleting and reinserting drops any diagram blobs stored for these questions, since
        // addTMAQuestions does not write the image column; updateTMAQuestionImage has to run after
        // this step.
        deleteAllTMAQuestions(tma_id);
        for(int i=0;i<courses.size();i++){
            addTMAQuestions(courses.get(i),tma_id);
        }
    }

    /**
     * Stores the diagram for one question, matched by TMA id and question number passed as
     * strings. If no row matches, nothing is written.
     */
    public synchronized void updateTMAQuestionImage(String question_no, String tma_id, Bitmap bitmap) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // updating row
            ContentValues values = new ContentValues();
            values.put(NEWS_IMAGE, getBitmapAsByteArray(bitmap));
            db.update(TMA_QUESTIONS, values, COURSE_ID+"=? AND "+COURSE_UNIT+"=?", new String[]{tma_id,question_no});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches, when no image is stored, when the bytes cannot be decoded,
     * or on any error.
     */
    public synchronized Bitmap getTMAQuestionImage(String question_no,String tma_id) {
        Bitmap bitmap = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query(TMA_QUESTIONS, new String[]{NEWS_IMAGE},
                    COURSE_ID+"=? AND "+COURSE_UNIT+"=?",
                    new String[]{tma_id,question_no}, null, null, null, null);
            if(cursor.moveToFirst()) {
                byte[] imgByte = cursor.getBlob(0);
                if (imgByte != null) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    bmOptions.inPurgeable = true;
                    bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                }
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return bitmap;
    }

    /**
     * The answer goes into the text column totalpoints, and getAllTMAQuestions parses it back with
     * Integer.parseInt.
     */
    public synchronized void addTMAQuestions(TMAQuestion tmaQuestion,String tma_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COURSE_CODE, tmaQuestion.course_code);
        values.put(COURSE_TITLE, tmaQuestion.course_title);
        values.put(PHOTO_URL, tmaQuestion.diagram_url);
        values.put(OPTION_A, tmaQuestion.option_a);
        values.put(OPTION_B, tmaQuestion.option_b);
        values.put(OPTION_C, tmaQuestion.option_c);
        values.put(OPTION_D, tmaQuestion.option_d);
        values.put(COURSE_UNIT, tmaQuestion.question_no);
        values.put(GRADE_LETTER, tmaQuestion.answer);
        values.put(COURSE_ID, tma_id);

        db.insert(TMA_QUESTIONS, null, values);
        db.close();
    }

    /**
     * Creates the questions table on first use, then returns the TMA's questions ordered by
     * question number. Ids and numbers must parse as ints, or the read stops early.
     */
    public synchronized ArrayList<TMAQuestion> getAllTMAQuestions(String tma_id) {
        ArrayList<TMAQuestion> coursees = new ArrayList<TMAQuestion>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if(!tableExists(TMA_QUESTIONS,db))
                createTMAQuestionsTable(db);
            TMAQuestion course;
            Cursor cursor = db.query(TMA_QUESTIONS, new String[]{COURSE_CODE, COURSE_TITLE, PHOTO_URL, OPTION_A, OPTION_B, OPTION_C, OPTION_D, COURSE_UNIT, GRADE_LETTER},
                    COURSE_ID+"=?",new String[]{String.valueOf(tma_id)},null, null, COURSE_UNIT+" ASC");
            if (cursor.moveToFirst()) {
                do {
                    course = new TMAQuestion(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), Integer.parseInt(cursor.getString(7)));
                    // When no answer is stored, the question keeps whatever answer its constructor
                    // set.
                    if(cursor.getString(8)!=null)
                    course.answer=Integer.parseInt(cursor.getString(8));
                    coursees.add(course);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return coursees;
    }

    public synchronized void deleteAllTMAQuestions(String tma_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TMA_QUESTIONS,COURSE_ID+"=?",new String[]{tma_id});
        db.close();
    }

    /**
     * Upserts the profile keyed on matric_no, then replaces the related cached groups carried on
     * the profile. The nested calls are synchronized too; Java locks are reentrant, so holding
     * this lock while calling them does not deadlock.
     */
    public synchronized void addStudent(StudentProfile studentProfile) {
        SQLiteDatabase db = this.getWritableDatabase();

        if(!tableExists(STUDENT_PROFILE,db))
            createStudentTable(db);

        ContentValues values = new ContentValues();

        boolean isUpdate=true;
        Cursor cursor = db.query(STUDENT_PROFILE, new String[] {SESSION},
                MATRIC_NO+"=?", new String[]{studentProfile.matric_no},
                null, null, null, null);
        if(cursor.moveToFirst() == false)
            isUpdate=false;

        cursor.close();

        values.put(SURNAME, studentProfile.surname);
        values.put(OTHER_NAMES, studentProfile.other_names);
        values.put(MATRIC_NO, studentProfile.matric_no);
        values.put(FACULTY, studentProfile.faculty);
        values.put(DEPARTMENT, studentProfile.department);
        values.put(COURSE_OF_STUDY, studentProfile.course_of_study);
        values.put(LEVEL, studentProfile.level);
        values.put(MODE_OF_STUDY, studentProfile.mode_of_study);
        values.put(EMAIL,studentProfile.email);
        values.put(STUDENT_COURSE_ID, studentProfile.course_id);
        values.put(SESSION, studentProfile.session);
        values.put(PHOTO_URL, studentProfile.photo_url);
        values.put(PASSWORD, studentProfile.password);
        values.put(TOKEN, studentProfile.token);
        values.put(AUTO_LOGIN, studentProfile.auto_login ? 1 : 0);
        values.put(FACULTY_ID, studentProfile.faculty_id);
        values.put(DEPARTMENT_ID, studentProfile.department_id);
        values.put(WALLET, studentProfile.ewallet_balance);
        // Left out when null, so an update keeps the stored photo.
        if (studentProfile.photo != null)
            values.put(PHOTO, getBitmapAsByteArray(studentProfile.photo));

        if(isUpdate) {
            // updating row
            db.update(STUDENT_PROFILE, values,MATRIC_NO+"=?",
                    new String[]{ studentProfile.matric_no});
        }
        else
            db.insert(STUDENT_PROFILE, null, values);

        // Closed before the nested calls, since each of them opens and closes the database itself.
        db.close();

        if(studentProfile.courses!=null) {
            // The profile's courses are stored in the "registered" section, and its news under
            // display id "1" and name "home"; readers must use the same strings to get them back.
            addCourses(studentProfile.courses,"registered");
        }
        if(studentProfile.news!=null) {
            addNewsItems(studentProfile.news,"1","home");
        }
        if(studentProfile.levels!=null){
            addSessions(studentProfile.levels);
        }

    }

    /**
     * Has no filter, so it returns the first row SQLite yields, or null if the table is empty or
     * the read fails. The TOKEN column check creates the table when it does not exist.
     */
    public synchronized StudentProfile getStudentProfile() {
        StudentProfile studentProfile=null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if(!existsColumnInTable(db,STUDENT_PROFILE,TOKEN))
                createStudentTable(db);
            Cursor cursor = db.query(STUDENT_PROFILE, new String[]{SURNAME, OTHER_NAMES, MATRIC_NO,
                            FACULTY, DEPARTMENT, COURSE_OF_STUDY, LEVEL, MODE_OF_STUDY, EMAIL, STUDENT_COURSE_ID, SESSION, PHOTO_URL,
                            PASSWORD, AUTO_LOGIN, FACULTY_ID, DEPARTMENT_ID, WALLET, TOKEN, PHOTO},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                // Arguments follow the projection order, which differs from the table's column
                // order: auto login at 13 is parsed from 1 or 0, and wallet and token sit at 16
                // and 17.
                studentProfile = new StudentProfile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), Integer.parseInt(cursor.getString(13)) == 1, cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17));
                byte[] imgByte = cursor.getBlob(18);
                if (imgByte != null) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    bmOptions.inPurgeable = true;
                    studentProfile.photo = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                }
            }
            cursor.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return studentProfile;
    }

    /**
     * Updates only the photo of the row with this matric_no; a null photo throws inside the try
     * and is only printed.
     */
    public synchronized void updateStudentImage(StudentProfile student) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // updating row
            ContentValues values = new ContentValues();
            values.put(PHOTO, getBitmapAsByteArray(student.photo));
            db.update(STUDENT_PROFILE, values, MATRIC_NO+"=?", new String[]{student.matric_no});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces every stored session with the given list, which addStudent supplies from the
     * profile's levels.
     */
    public void addSessions(ArrayList<String> sessions){
        deleteAllSessions();
        for(int i=0;i<sessions.size();i++){
            addSession(sessions.get(i));
        }
    }

    public synchronized void addSession(String session) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(SESSION_ID, session);
        values.put(SESSION_NAME, session);
        values.put(SESSION_CGPA, "0.00");

        db.insert(SESSION_TABLE, null, values);
        db.close();
    }

    /**
     * Sorted by the session string as text, so ordering is lexical, not numeric.
     */
    public synchronized ArrayList<String> getAllSessions() {
        ArrayList<String> sessions = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query(SESSION_TABLE, new String[]{SESSION_NAME},
                    null, null, null, null, SESSION_ID + " ASC");
            if (cursor.moveToFirst()) {
                do {
                    sessions.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return sessions;
    }

    public synchronized void deleteAllSessions(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SESSION_TABLE,null,null);
        db.close();
    }

    /**
     * Replaces all stored payments; the delete step also creates the table if it is missing.
     */
    public void addPayments(ArrayList<PaymentInfo> courses){
        deleteAllPayments();
        for(int i=0;i<courses.size();i++){
            addPayment(courses.get(i));
        }
    }

    /**
     * Only PaymentDetails instances can be stored; other PaymentInfo types throw
     * ClassCastException.
     */
    public synchronized void addPayment(PaymentInfo paymentInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        PaymentDetails paymentDetails=(PaymentDetails)paymentInfo;
        values.put(DESCRIPTION, paymentDetails.description);
        values.put(AMOUNT, paymentDetails.amount);
        values.put(TRANSACTION_NO, paymentDetails.transaction_no);
        values.put(CHANNEL, paymentDetails.channel);
        values.put(TRANSACTION_DATE, paymentDetails.transaction_date);

        db.insert(PAYMENT_TABLE, null, values);
        db.close();
    }

    /**
     * Returns payments grouped by channel in text order; a read failure yields the payments
     * collected so far.
     */
    public synchronized ArrayList<PaymentInfo> getAllPayments() {
        ArrayList<PaymentInfo> payments = new ArrayList<PaymentInfo>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            PaymentDetails paymentDetails;
            Cursor cursor = db.query(PAYMENT_TABLE, new String[]{DESCRIPTION, AMOUNT,
                            TRANSACTION_NO, CHANNEL, TRANSACTION_DATE},
                    null,null,null, null, CHANNEL+" ASC");
            if (cursor.moveToFirst()) {
                do {
                    paymentDetails = new PaymentDetails(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    payments.add(paymentDetails);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){

        }
        return payments;
    }

    /**
     * Creates the payment table instead of deleting when it does not exist, so later inserts have
     * a table to go into.
     */
    public synchronized void deleteAllPayments(){
        SQLiteDatabase db = this.getWritableDatabase();
        if(!tableExists(PAYMENT_TABLE,db))
            createPaymentTable(db);
        else
            db.delete(PAYMENT_TABLE, null, null);
        db.close();
    }

    /**
     * Queues an operation stamped with the current epoch time in milliseconds, stored as text, and
     * returns the highest id now in the table. This is the new row's id while no other insert
     * slips in between, and 0 if the table is empty.
     */
    public synchronized int addOperationItem(OperationsItem operation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(OPERATION_TYPE, operation.operationType);
        values.put(OPERATION_CATEGORY_ID, operation.categoryID);
        values.put(OPERATION_STRING, operation.queryString);
        values.put(OPERATION_DATE, "" + Calendar.getInstance().getTime().getTime());

        db.insert(OPERATIONS_TABLE, null, values);

        String selectQuery = "SELECT "+OPERATION_ID+" FROM " + OPERATIONS_TABLE+" ORDER BY "+OPERATION_ID+" DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int id=0;
        if (cursor.moveToFirst())
            id=Integer.parseInt(cursor.getString(0));
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Returns the most recently queued operation (highest id), or null when the queue is empty.
     * The item is not removed, so repeated calls return it again until deleteOperationItem deletes
     * it.
     */
    public synchronized OperationsItem getNextOperationItem(){
        OperationsItem operationsItem=null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(OPERATIONS_TABLE, new String[]{OPERATION_CATEGORY_ID,OPERATION_TYPE,OPERATION_STRING,OPERATION_DATE,OPERATION_ID},
                null,null,null, null, OPERATION_ID+" DESC");
        if (cursor.moveToFirst()) {
            operationsItem = new OperationsItem(Integer.parseInt(cursor.getString(0)),Integer.parseInt(cursor.getString(1)),cursor.getString(2),cursor.getString(3),Integer.parseInt(cursor.getString(4)));
        }
        cursor.close();
        db.close();
        return operationsItem;
    }

    /**
     * Removes one queued operation by its id; an id with no row deletes nothing.
     */
    public synchronized void deleteOperationItem(OperationsItem operationsItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(OPERATIONS_TABLE, OPERATION_ID+"=?",new String[]{String.valueOf(operationsItem.id)});
        db.close();
    }

}
