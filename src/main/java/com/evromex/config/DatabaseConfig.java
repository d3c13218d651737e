/*
 * Keeps a local SQLite database of five tables (notifications, recordings, recording
 * notifications, guests and local songs) and runs single-row and whole-table operations on them,
 * reporting results through callbacks. Each instance is built with the positional values for one
 * operation in content. The add, update, read and delete methods map content[i] to column i of
 * that table's field array, and content[0] serves as the key for reads, updates and deletes. The
 * callback methods open the database through the helper, call the callback while it is still open,
 * then close it and reset index to 0. Whole-table reads keep only rows whose user column equals
 * Global.getUserId(), and the two notification variants also count unread rows.
 */
package com.evromex.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file is first
 * created and onUpgrade when DATABASE_VERSION is higher than the stored version; the rest of the
 * class is data access built on that helper.
 */
public class DatabaseConfig extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mainDb";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates every
     * table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 15;
    private static final String TEXT = "TEXT";
    private static final String INTEGER = "INTEGER";
    // notif table
    private static final String T_NOTIF = "notif";
    /**
     * Column names in table order. content[i] on insert and update, and cursor position i on read,
     * both refer to F_NOTIF[i], so reordering this array changes what every method reads and
     * writes. It must stay the same length as TYPE_NOTIF, which onCreate walks in parallel.
     */
    private static final String[] F_NOTIF = {"notifId", "userId", "fromId", "type", "status"};
    private static final String[] TYPE_NOTIF = {
            "TEXT PRIMARY KEY",
            TEXT,
            TEXT,
            TEXT,
            TEXT
    };
    // Recording table
    private static final String T_RECORDING = "recording";
    /**
     * Eighteen columns. The recording constructor fills content in exactly this order, and
     * readRecording and getAllRecording read cursor positions 0 to 17 against it.
     */
    private static final String[] F_RECORDING = {
            "_id",
            "songId",
            "sourceUrl",
            "filename",
            "isUpload",
            "createDate",
            "title",
            "artist",
            "userId",
            "delay",
            "posterUrl",
            "userDelay",
            "camera",
            "vocalPos",
            "clips",
            "clipsUrl",
            "tempo",
            "pitch",
    };
    /**
     * These types only give the columns SQLite type affinity; values still arrive as strings from
     * content, and INTEGER columns such as songId store numeric text as integers. The first entry
     * has no PRIMARY KEY, so several rows may share one _id.
     */
    private static final String[] TYPE_RECORDING = {
            TEXT,
            INTEGER,
            TEXT,
            TEXT,
            INTEGER,
            TEXT,
            TEXT,
            TEXT,
            INTEGER,
            INTEGER,
            TEXT,
            INTEGER,
            TEXT,
            INTEGER,
            TEXT,
            TEXT,
            TEXT,
            TEXT,
    };
    // Recording notif table
    private static final String T_REC_NOTIF = "recording_notif";
    /**
     * recordingId is the primary key, so at most one row exists per recording id.
     */
    private static final String[] F_REC_NOTIF = {"recordingId", "userId", "songId", "status"};
    private static final String[] TYPE_REC_NOTIF = {
            "TEXT PRIMARY KEY",
            TEXT,
            TEXT,
            TEXT
    };
    // Guest table
    private static final String T_GUEST = "guest";
    /**
     * The guest table has no user column, so guest reads are not filtered by user.
     */
    private static final String[] F_GUEST = {"guestId", "time"};
    private static final String[] TYPE_GUEST = {
            "TEXT PRIMARY KEY",
            TEXT
    };
    // LocalSong table
    private static final String T_SONG = "song_local";
    /**
     * songId is the primary key; userId in the third column is what the local-song reads compare
     * against the current user.
     */
    private static final String[] F_SONG = {"songId", "pathSong", "userId"};
    private static final String[] TYPE_SONG = {
            "TEXT PRIMARY KEY",
            TEXT,
            TEXT
    };
    private final String TAG = "DatabaseNotif";
    /**
     * Running position in content that the add and update loops share. Add loops start from its
     * current value, so each callback method sets it back to 0 before returning.
     */
    int index = 0;
    /**
     * Filled by getAllNotif and getAllRecNotif, where it counts unread rows. It is reset at the
     * start of those two and of getAllLocalSong, which uses it to count every kept row.
     */
    int totalUnread = 0;
    /**
     * Positional values set by the constructors. It is null after the context-only constructor,
     * and any method that reads content then throws NullPointerException.
     */
    String[] content;
    /**
     * Points at this same helper; the data methods open their databases through it.
     */
    public DatabaseConfig context = this;

    /**
     * Leaves content null, so it suits only readClipsFromRecording and updateRecordingStatus,
     * which take their inputs as arguments.
     */
    public DatabaseConfig(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The value constructors store their arguments in order as content. value1 becomes content[0],
     * which is the key for read, update and delete and the first column for add.
     */
    public DatabaseConfig(Context context, String value1) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.content = new String[] {value1};
    }

    public DatabaseConfig(Context context, String value1, String value2) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.content = new String[] {value1, value2};
    }

    public DatabaseConfig(Context context, String value1, String value2, String value3) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.content = new String[] {value1, value2, value3};
    }

    public DatabaseConfig(Context context, String value1, String value2, String value3, String value4) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.content = new String[] {value1, value2, value3, value4};
    }

    public DatabaseConfig(Context context, String value1, String value2, String value3, String value4, String value5) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.content = new String[] {value1, value2, value3, value4, value5};
    }

    /**
     * Builds the full eighteen-value content for addRecording and updateRecording in F_RECORDING
     * order.
     */
    public DatabaseConfig(Context context, String id, String songId, String sourceUrl, String filename, String isUpload, String createDate, String title, String artist, String userId, String delay, String posterUrl, String userDelay, String camera, int vocalPos, String clips, String clipsUrl, String tempo, String pitch) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // vocalPos is the only int argument and is turned into text (3 becomes "3"), so every
        // entry stays a String for ContentValues.
        this.content = new String[] {id, songId, sourceUrl, filename, isUpload, createDate, title, artist, userId, delay, posterUrl, userDelay, camera, vocalPos+"", clips, clipsUrl, tempo, pitch};
    }

    /**
     * Runs when the database file is first created, and again from onUpgrade after the tables are
     * dropped; it issues one CREATE statement per table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // notif table
        String table_content = "";
        // Joins name and type pairs with commas; column 0 is handled apart because it takes no
        // leading comma. For the guest arrays the same loop yields "create table guest(guestId
        // TEXT PRIMARY KEY, time TEXT)".
        for (int col = 0; col < F_NOTIF.length; col++) {
            if (col == 0) {
                table_content = F_NOTIF[col] + " " + TYPE_NOTIF[col];
            } else {
                table_content = table_content + ", " +
                        F_NOTIF[col] + " " + TYPE_NOTIF[col];
            }
        }
        String CREATE_NOTIF = "create table " + T_NOTIF + "(" + table_content + ")";
        db.execSQL(CREATE_NOTIF);

        // recording table
        table_content = "";
        for (int col = 0; col < F_RECORDING.length; col++) {
            if (col == 0) {
                table_content = F_RECORDING[col] + " " + TYPE_RECORDING[col];
            } else {
                table_content = table_content + ", " +
                        F_RECORDING[col] + " " + TYPE_RECORDING[col];
            }
        }
        String CREATE_RECORDING = "create table " + T_RECORDING + "(" + table_content + ")";
        db.execSQL(CREATE_RECORDING);

        // R_NOTIF table
        table_content = "";
        for (int col = 0; col < F_REC_NOTIF.length; col++) {
            if (col == 0) {
                table_content = F_REC_NOTIF[col] + " " + TYPE_REC_NOTIF[col];
            } else {
                table_content = table_content + ", " +
                        F_REC_NOTIF[col] + " " + TYPE_REC_NOTIF[col];
            }
        }
        String CREATE_REC_NOTIF = "create table " + T_REC_NOTIF + "(" + table_content + ")";
        db.execSQL(CREATE_REC_NOTIF);

        // Guest table
        table_content = "";
        for (int col = 0; col < F_GUEST.length; col++) {
            if (col == 0) {
                table_content = F_GUEST[col] + " " + TYPE_GUEST[col];
            } else {
                table_content = table_content + ", " +
                        F_GUEST[col] + " " + TYPE_GUEST[col];
            }
        }
        String CREATE_GUEST = "create table " + T_GUEST + "(" + table_content + ")";
        db.execSQL(CREATE_GUEST);

        // LocalSong table
        table_content = "";
        for (int col = 0; col < F_SONG.length; col++) {
            if (col == 0) {
                table_content = F_SONG[col] + " " + TYPE_SONG[col];
            } else {
                table_content = table_content + ", " +
                        F_SONG[col] + " " + TYPE_SONG[col];
            }
        }
        String CREATE_SONG = "create table " + T_SONG + "(" + table_content + ")";
        db.execSQL(CREATE_SONG);

    }

    /**
     * Ignores oldVersion and newVersion, drops every table and rebuilds the current schema, so an
     * upgrade keeps no rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + T_NOTIF);
        db.execSQL("DROP TABLE IF EXISTS " + T_RECORDING);
        db.execSQL("DROP TABLE IF EXISTS " + T_REC_NOTIF);
        db.execSQL("DROP TABLE IF EXISTS " + T_GUEST);
        db.execSQL("DROP TABLE IF EXISTS " + T_SONG);
        // Reusing onCreate makes the schema after an upgrade match a fresh install exactly.
        onCreate(db);
    }

    /**
     * Inserts one notification from content and reports content[0] as its id. content may hold one
     * to five values, which fill the leading columns in F_NOTIF order; more than five would run
     * past the end of F_NOTIF.
     */
    public void addNotif(final DatabaseConfig.IRunTask.Add callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Starts from the shared index, which the previous call left at 0, so every value from
        // content[0] onward is put.
        for (; index < content.length; index++) {
            values.put(F_NOTIF[index], content[index]);
        }
        try {
            // The callback gets null and content[0] once the insert call returns. A
            // SQLiteConstraintException thrown by the call is passed with the same id instead.
            db.insert(T_NOTIF, null, values);
            callback.onAddNotif(null, content[0]);
        } catch (SQLiteConstraintException e) {
            callback.onAddNotif(e, content[0]);
        }
        db.close();

        index = 0;
    }

    /**
     * Looks up one notification by notifId = content[0]. With no matching row the callback gets
     * null. With a row whose userId differs from Global.getUserId(), it gets a Notif whose fields
     * all stay null, because the object is created before the owner check.
     */
    public void readNotif(final DatabaseConfig.IRunTask.Read callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "Select * from "+T_NOTIF+" where "+F_NOTIF[0]+" = ?";
        Item.Notif notif = null;
        try {
            // String.valueOf turns a null content[0] into the text "null", so the query then
            // searches for that literal id instead of failing.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(content[0])});
            if (cursor != null && cursor.moveToFirst()) {
                notif = new Item.Notif();
                // Objects.equals treats two nulls as equal, so a row with a NULL userId matches
                // when Global.getUserId() returns null.
                if (Objects.equals(cursor.getString(1), Global.getUserId())) {
                    notif.notifId = cursor.getString(0);
                    notif.userId = cursor.getString(1);
                    notif.fromId = cursor.getString(2);
                    notif.type = cursor.getString(3);
                    notif.status = cursor.getString(4);
                }
            }
            if (cursor != null) cursor.close();
            callback.onRead(null, notif);
        } catch (SQLException e) {
            callback.onRead(e, notif);
        }
        db.close();

        index = 0;
    }

    /**
     * Writes content[1] onward into the row whose notifId equals content[0] and reports the number
     * of rows changed, which is 0 when no row has that id. Values match columns by position, so
     * changing status (the fifth column) needs an instance built with all five values; a two-value
     * instance sets userId instead.
     */
    public void updateNotif(final DatabaseConfig.IRunTask.Update callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Starting at 1 skips the key, which goes into the WHERE arguments rather than the SET
        // list.
        for (index = 1; index < content.length; index++) {
            values.put(F_NOTIF[index], content[index]);
        }
        int affected = db.update(T_NOTIF, values, F_NOTIF[0] + "=?", new String[]{content[0]});
        callback.onUpdate(affected);
        db.close();

        index = 0;
    }

    /**
     * Deletes by notifId = content[0]. Because notifId is the primary key, the count passed to the
     * callback is 0 or 1.
     */
    public void deleteNotif(final DatabaseConfig.IRunTask.Delete callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        int deleted = db.delete(T_NOTIF, F_NOTIF[0]+" = ?", new String[]{content[0]});
        callback.onDelete(deleted);
        db.close();

        index = 0;
    }

    /**
     * Scans the whole notif table, keeps rows owned by Global.getUserId() and counts those whose
     * status is exactly "unread". Three owned rows with statuses unread, read and unread give a
     * list of three and totalUnread 2. The list keeps cursor order and is not sorted.
     */
    public void getAllNotif(final DatabaseConfig.IRunTask.GetAll callback) {
        totalUnread = 0;
        SQLiteDatabase db = context.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + T_NOTIF;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DatabaseConfig.Item.Notif> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // When Global.getUserId() returns null, no row is kept and the callback
                        // receives an empty list and 0.
                        if (Global.getUserId() != null) {
                            if (Global.getUserId().equals(cursor.getString(1))) {
                                DatabaseConfig.Item.Notif notif = new DatabaseConfig.Item.Notif();
                                notif.notifId = cursor.getString(0);
                                notif.userId = cursor.getString(1);
                                notif.fromId = cursor.getString(2);
                                notif.type = cursor.getString(3);
                                notif.status = cursor.getString(4);
                                list.add(notif);

                                if ("unread".equals(cursor.getString(4))) totalUnread++;
                            }
                        }
                    } while (cursor.moveToNext());
                }

                callback.onGetAllNotif(null, totalUnread, list);

            } catch (SQLException e) {
                callback.onGetAllNotif(e, totalUnread, list);
            }
            cursor.close();
        }
        db.close();

        index = 0;
    }

    ////////////////////////// Recording ///////////////////////////////////

    public void addRecording(final DatabaseConfig.IRunTaskRecording.Add callback) {
        // Inserts one recording from content and passes the row id from insert to the callback.
        // SQLiteDatabase.insert returns -1 when the row could not be written, so callers see
        // failure as that value and not as an exception.
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (; index < content.length; index++) {
            values.put(F_RECORDING[index], content[index]);
        }
        long rowId = db.insert(T_RECORDING, null, values);
        callback.onAdd(rowId);
        db.close();

        index = 0;
    }

    /**
     * Returns the clips text of the first row whose _id equals recId, since _id is not unique.
     * Returns null when no row matches or a SQLException occurs. It works from its argument alone,
     * so it neither reads content nor touches index.
     */
    public String readClipsFromRecording(String recId) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "SELECT clips " +
                "FROM " + T_RECORDING + " " +
                "WHERE " + F_RECORDING[0] + " = ?";
        String clips = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(recId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    clips = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException ignore) {
        }
        db.close();

        return clips;
    }

    /**
     * Fills a Recording from the first row whose _id equals content[0]. Unlike the notification
     * reads, it applies no user filter.
     */
    public void readRecording(final DatabaseConfig.IRunTaskRecording.Read callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "Select * from "+ T_RECORDING +" where "+F_RECORDING[0]+" = ?";
        Item.Recording recording = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(content[0])});
            // With no row the callback gets null and null. This path closes the cursor and
            // database and resets index itself because it returns early.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                callback.onRead(null, null);
                db.close();
                index = 0;
                return;
            }
            recording = new Item.Recording();
            recording.id = cursor.getString(0);
            recording.songId = cursor.getInt(1);
            recording.url = cursor.getString(2);
            recording.filename = cursor.getString(3);
            recording.isUpload = cursor.getInt(4);
            recording.createDate = cursor.getString(5);
            recording.title = cursor.getString(6);
            recording.artist = cursor.getString(7);
            // userId is read as an int and turned back into text, so a stored 42 becomes "42";
            // getAllRecording reads the same column with getString instead.
            recording.userId = String.valueOf(cursor.getInt(8));
            recording.delay = cursor.getInt(9);
            recording.urlPoster = cursor.getString(10);
            recording.userDelay = cursor.getInt(11);
            recording.camera = cursor.getString(12);
            recording.vocalPos = cursor.getInt(13);
            recording.clips = cursor.getString(14);
            recording.clipsUrl = cursor.getString(15);
            recording.tempo = cursor.getString(16);
            recording.pitch = cursor.getString(17);

            cursor.close();
            callback.onRead(null, recording);
        } catch (SQLException e) {
            callback.onRead(e, recording);
        }
        db.close();

        index = 0;
    }

    /**
     * Same positional rule as updateNotif: content[0] selects rows by _id and content[1] to
     * content[17] overwrite songId through pitch, so it expects the full recording constructor.
     * Every row that shares that _id is changed.
     */
    public void updateRecording(final DatabaseConfig.IRunTaskRecording.Update callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (index = 1; index < content.length; index++) {
            values.put(F_RECORDING[index], content[index]);
        }
        int affected = db.update(T_RECORDING, values, F_RECORDING[0] + "=?", new String[]{content[0]});
        callback.onUpdate(affected);
        db.close();

        index = 0;
    }

    /**
     * Removes every row whose _id is content[0] and reports how many were removed; with duplicate
     * ids the count can exceed 1.
     */
    public void deleteRecording(final DatabaseConfig.IRunTaskRecording.Delete callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        int deleted = db.delete(T_RECORDING, F_RECORDING[0]+" = ?", new String[]{content[0]});
        callback.onDelete(deleted);
        db.close();

        index = 0;
    }

    /**
     * Sets isUpload on the rows with _id = id and returns the changed-row count directly, without
     * a callback and without using content or index.
     */
    public int updateRecordingStatus(String id, int isUpload) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isUpload", isUpload);
        int i = db.update(T_RECORDING, values, "_id=?", new String[]{id});
        db.close();
        return i;
    }

    /**
     * Collects the current user's recordings, then sorts them by createDate from oldest to newest.
     * Dates that are null or do not parse sort ahead of all parsed ones.
     */
    public void getAllRecording(final DatabaseConfig.IRunTaskRecording.GetAll callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + T_RECORDING;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DatabaseConfig.Item.Recording> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (Global.getUserId() != null) {
                            // Compares as text. The userId column has INTEGER affinity, so a
                            // numeric id is stored as an integer and getString returns its decimal
                            // form (42 as "42").
                            if (Global.getUserId().equals(cursor.getString(8))) {
                                DatabaseConfig.Item.Recording recording = new DatabaseConfig.Item.Recording();
                                recording.id = cursor.getString(0);
                                recording.songId = cursor.getInt(1);
                                recording.url = cursor.getString(2);
                                recording.filename = cursor.getString(3);
                                recording.isUpload = cursor.getInt(4);
                                recording.createDate = cursor.getString(5);
                                recording.title = cursor.getString(6);
                                recording.artist = cursor.getString(7);
                                recording.userId = cursor.getString(8);
                                recording.delay = cursor.getInt(9);
                                recording.urlPoster = cursor.getString(10);
                                recording.userDelay = cursor.getInt(11);
                                recording.camera = cursor.getString(12);
                                recording.vocalPos = cursor.getInt(13);
                                recording.clips = cursor.getString(14);
                                recording.clipsUrl = cursor.getString(15);
                                recording.tempo = cursor.getString(16);
                                recording.pitch = cursor.getString(17);

                                list.add(recording);
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // createDate text that does not begin in this pattern fails to parse and is
                // treated like a missing date.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Collections.sort(list, (o1, o2) -> {
                    Date date1 = parseDate(format, o1.createDate);
                    Date date2 = parseDate(format, o2.createDate);
                    // If only date1 is null the result is -1, if only date2 is null it is 1, and
                    // two nulls compare equal. Missing dates therefore sort first, and the
                    // ordering stays consistent for Collections.sort.
                    if (date1 == null || date2 == null) {
                        return date1 == null ? (date2 == null ? 0 : -1) : 1;
                    }
                    return date1.compareTo(date2);
                });

                callback.onGetAll(null, list);

            } catch (SQLException e) {
                callback.onGetAll(e, list);
            }
            cursor.close();
        }
        db.close();

        index = 0;
    }

    /**
     * Returns null both for null input and for text that fails to parse, printing the stack trace
     * in the second case, so the comparator handles both as one case.
     */
    private static Date parseDate(SimpleDateFormat format, String date) {
        if (date == null) return null;
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    ////////////////////////// Recording Notif ///////////////////////////////////

    public void addRecNotif(final DatabaseConfig.IRunTaskRecordingNotif.Add callback) {
        // Inserts one recording notification from up to four content values and reports
        // content[0], the recordingId, to the callback. A SQLiteConstraintException from the
        // insert is handed over with that same id.
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (; index < content.length; index++) {
            values.put(F_REC_NOTIF[index], content[index]);
        }
        try {
            db.insert(T_REC_NOTIF, null, values);
            callback.onAdd(null, content[0]);
        } catch (SQLiteConstraintException e) {
            callback.onAdd(e, content[0]);
        }
        db.close();

        index = 0;
    }

    /**
     * Returns the row for recordingId = content[0] only when its userId equals Global.getUserId().
     * For another user's row, or when no row exists, the callback receives null, unlike readNotif,
     * which returns an empty Notif for another user's row.
     */
    public void readRecNotif(final DatabaseConfig.IRunTaskRecordingNotif.Read callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "select * from " + T_REC_NOTIF +
                " where " + F_REC_NOTIF[0] + " = ?";
        Item.RecNotif recNotif = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(content[0])});
            if (cursor != null) {
                // getCount is checked before moveToFirst, so the column reads run only when a row
                // exists.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Compared from the stored side; a row with a NULL userId is skipped.
                    if (cursor.getString(1) != null && cursor.getString(1).equals(Global.getUserId())) {
                        recNotif = new Item.RecNotif();
                        recNotif.recordingId = cursor.getString(0);
                        recNotif.userId = cursor.getString(1);
                        recNotif.songId = cursor.getString(2);
                        recNotif.status = cursor.getString(3);
                    }
                }
            }
            if (cursor != null) cursor.close();
            callback.onRead(null, recNotif);
        } catch (SQLException e) {
            callback.onRead(e, recNotif);
        }
        db.close();

        index = 0;
    }

    /**
     * content[0] selects the row by recordingId; content[1] to content[3] overwrite userId, songId
     * and status in that order.
     */
    public void updateRecNotif(final DatabaseConfig.IRunTaskRecordingNotif.Update callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (index = 1; index < content.length; index++) {
            values.put(F_REC_NOTIF[index], content[index]);
        }
        int affected = db.update(T_REC_NOTIF, values, F_REC_NOTIF[0] + "=?", new String[]{content[0]});
        callback.onUpdate(affected);
        db.close();

        index = 0;
    }

    /**
     * Takes the recording Delete callback type, which has the same onDelete(int) shape. The count
     * is 0 or 1 because recordingId is the primary key.
     */
    public void deleteRecNotif(final DatabaseConfig.IRunTaskRecording.Delete callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        int deleted = db.delete(T_REC_NOTIF, F_REC_NOTIF[0]+" = ?", new String[]{content[0]});
        callback.onDelete(deleted);
        db.close();

        index = 0;
    }

    /**
     * Filters and counts like getAllNotif, but reads status from column 3 because this table has
     * four columns.
     */
    public void getAllRecNotif(final DatabaseConfig.IRunTaskRecordingNotif.GetAll callback) {
        totalUnread = 0;
        SQLiteDatabase db = context.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + T_REC_NOTIF;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DatabaseConfig.Item.RecNotif> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (Global.getUserId() != null) {
                            if (Global.getUserId().equals(cursor.getString(1))) {
                                DatabaseConfig.Item.RecNotif recNotif = new DatabaseConfig.Item.RecNotif();
                                recNotif.recordingId = cursor.getString(0);
                                recNotif.userId = cursor.getString(1);
                                recNotif.songId = cursor.getString(2);
                                recNotif.status = cursor.getString(3);
                                list.add(recNotif);

                                if ("unread".equals(cursor.getString(3))) {
                                    totalUnread++;
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

                callback.onGetAll(null, totalUnread, list);

            } catch (SQLException e) {
                callback.onGetAll(e, totalUnread, list);
            }
            cursor.close();
        }
        db.close();

        index = 0;
    }

    ////////////////////////// Guest ///////////////////////////////////

    public void addGuest(final DatabaseConfig.IRunTaskGuest.Add callback) {
        // Inserts a guest row from content (guestId, then time) and passes the row id from insert
        // to the callback.
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (; index < content.length; index++) {
            values.put(F_GUEST[index], content[index]);
        }
        // Starts at 0 so the error path always has a value to pass; after the call it holds the
        // result of insert, which is -1 when the row was not written.
        long rowId = 0;
        try {
            rowId = db.insert(T_GUEST, null, values);
            callback.onAdd(null, rowId);
        } catch (SQLiteConstraintException e) {
            callback.onAdd(e, rowId);
        }
        db.close();

        index = 0;
    }

    /**
     * Sets time to content[1] on the guest whose guestId is content[0]; the primary key limits the
     * count to 0 or 1.
     */
    public void updateGuest(final DatabaseConfig.IRunTaskGuest.Update callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (index = 1; index < content.length; index++) {
            values.put(F_GUEST[index], content[index]);
        }
        int rowNumber = db.update(
                T_GUEST,
                values,
                F_GUEST[0] + "=?",
                new String[]{content[0]}
        );
        callback.onUpdate(rowNumber);
        db.close();

        index = 0;
    }

    /**
     * Reads a guest by guestId with no user check; the callback gets null when no row matches.
     */
    public void readGuest(final DatabaseConfig.IRunTaskGuest.Read callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "Select * from " + T_GUEST + " where " + F_GUEST[0] + " = ?";
        Item.Guest guest = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(content[0])});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                guest = new Item.Guest();
                guest.guestId = cursor.getString(0);
                guest.timeSpan = cursor.getString(1);
                callback.onRead(null, guest);
            } else {
                callback.onRead(null, null);
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            callback.onRead(e, guest);
        }
        db.close();

        index = 0;
    }

    ////////////////////////// Local Song ///////////////////////////////////

    public void addLocalSong(final DatabaseConfig.ILocalSong.Add callback) {
        // Inserts songId, pathSong and userId from content. The callback gets 1 once the insert
        // call returns and 0 with a SQLiteConstraintException, so the number is fixed by this
        // method and is not read from the database.
        SQLiteDatabase db = context.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (; index < content.length; index++) {
            values.put(F_SONG[index], content[index]);
        }
        try {
            db.insert(T_SONG, null, values);
            callback.onAdd(null, 1);
        } catch (SQLiteConstraintException e) {
            callback.onAdd(e, 0);
        }
        db.close();

        index = 0;
    }

    /**
     * Returns the song for songId = content[0] only when its userId equals Global.getUserId();
     * another user's row or a missing row gives null.
     */
    public void readLocalSong(final DatabaseConfig.ILocalSong.Read callback) {
        SQLiteDatabase db = context.getReadableDatabase();
        String query = "select * from " + T_SONG +
                " where " + F_SONG[0] + " = ?";
        Item.LocalSong localSong = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(content[0])});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (cursor.getString(2) != null && cursor.getString(2).equals(Global.getUserId())) {
                        localSong = new Item.LocalSong();
                        localSong.songId = cursor.getString(0);
                        localSong.pathSong = cursor.getString(1);
                        localSong.userId = cursor.getString(2);
                    }
                }
            }
            if (cursor != null) cursor.close();
            callback.onRead(null, localSong);
        } catch (SQLException e) {
            callback.onRead(e, localSong);
        }
        db.close();

        index = 0;
    }


    /**
     * Deletes by songId, the primary key, so the count is 0 or 1.
     */
    public void deleteLocalSong(final DatabaseConfig.ILocalSong.Delete callback) {
        SQLiteDatabase db = context.getWritableDatabase();
        int deleted = db.delete(T_SONG, F_SONG[0]+" = ?", new String[]{content[0]});
        callback.onDelete(deleted);
        db.close();

        index = 0;
    }

    /**
     * Lists the current user's local songs in cursor order; with a null Global.getUserId() the
     * list is empty.
     */
    public void getAllLocalSong(final DatabaseConfig.ILocalSong.GetAll callback) {
        totalUnread = 0;
        SQLiteDatabase db = context.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + T_SONG;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<DatabaseConfig.Item.LocalSong> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (Global.getUserId() != null) {
                            if (Global.getUserId().equals(cursor.getString(2))) {
                                DatabaseConfig.Item.LocalSong localSong = new DatabaseConfig.Item.LocalSong();
                                localSong.songId = cursor.getString(0);
                                localSong.pathSong = cursor.getString(1);
                                localSong.userId = cursor.getString(2);
                                list.add(localSong);
                                // Counts every kept row, not only unread ones, so the total passed
                                // to the callback equals the list size.
                                totalUnread++;
                            }
                        }
                    } while (cursor.moveToNext());
                }

                callback.onGetAll(null, totalUnread, list);

            } catch (SQLException e) {
                callback.onGetAll(e, totalUnread, list);
            }
            cursor.close();
        }
        db.close();

        index = 0;
    }

    /**
     * Plain row holders with public fields filled by the read methods. A String field stays null
     * and an int field stays 0 when its column is NULL.
     */
    public static class Item {
        public static class Notif {
            public String notifId;
            public String userId;
            public String fromId;
            public String type;
            public String status;
        }

        /**
         * Some field names differ from their columns: url holds sourceUrl and urlPoster holds
         * posterUrl.
         */
        public static class Recording {
            public String id;
            public int songId;
            public String url;
            public String filename;
            public int isUpload;
            public String createDate;
            public String title;
            public String artist;
            public String userId;
            public int delay;
            public String urlPoster;
            public int userDelay;
            public String camera;
            public int vocalPos;
            public String clips;
            public String clipsUrl;
            public String tempo;
            public String pitch;
        }

        public static class RecNotif {
            public String recordingId;
            public String userId;
            public String songId;
            public String status;
        }

        public static class Guest {
            public String guestId;
            public String timeSpan;
        }

        public static class LocalSong {
            public String songId;
            public String pathSong;
            public String userId;
        }
    }

    /**
     * Callback types for the notif operations; each is called synchronously on the thread that
     * called the operation.
     */
    public static interface IRunTask {
        /**
         * uid is content[0] from addNotif and is passed whether or not the insert raised an
         * exception.
         */
        interface Add { void onAddNotif(SQLiteConstraintException throwable, String uid); }
        interface Read { void onRead(SQLException throwable, Item.Notif notif); }
        interface Update { void onUpdate(int affected); }
        interface Delete { void onDelete(int deleted); }
        interface GetAll { void onGetAllNotif(SQLException throwable, int totalUnread, List<Item.Notif> listData); }
    }

    public static interface IRunTaskRecording {
        /**
         * affected is the row id returned by insert, not a row count.
         */
        interface Add { void onAdd(long affected); }
        interface Read { void onRead(SQLException throwable, Item.Recording data); }
        interface Update { void onUpdate(int affected); }
        interface Delete { void onDelete(int deleted); }
        interface GetAll { void onGetAll(SQLException throwable, List<Item.Recording> listData); }
    }

    public static interface IRunTaskRecordingNotif {
        interface Add { void onAdd(SQLiteConstraintException throwable, String uid);}
        interface Read { void onRead(SQLException throwable, Item.RecNotif data); }
        interface Update { void onUpdate(int affected); }
        interface Delete { void onDelete(int deleted); }
        interface GetAll { void onGetAll(SQLException throwable, int totalUnread, List<Item.RecNotif> listData); }
    }

    public interface IRunTaskGuest {
        interface Read { void onRead(SQLException e, Item.Guest data); }
        interface Add { void onAdd(SQLiteConstraintException throwable, long affectedRows);}
        /**
         * Takes a long although updateGuest passes the int count from update; the value simply
         * widens.
         */
        interface Update { void onUpdate(long rowNumber); }
    }

    /**
     * Local-song callbacks. The affectedRows value passed to Add is the fixed 1 or 0 from
     * addLocalSong, and the totalUnread value passed to GetAll is the number of kept rows.
     */
    public interface ILocalSong {
        interface Read { void onRead(SQLException e, Item.LocalSong data); }
        interface Add { void onAdd(SQLiteConstraintException throwable, long affectedRows); }
        interface Delete { void onDelete(int deleted); }
        interface GetAll { void onGetAll(SQLException throwable, int totalUnread, List<Item.LocalSong> listData); }
    }

}
