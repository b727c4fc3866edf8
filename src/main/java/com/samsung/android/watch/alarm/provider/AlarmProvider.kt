/*
 * Exposes the alarm table of the alarm.db SQLite database through a content provider. Each
 * operation turns its URI into a table name and an optional row filter with SqlArguments. It then
 * runs the matching SQLiteDatabase call on the database held by mOpenHelper. After a write that
 * touches at least one row, it notifies observers of that URI through sendNotify. Query cursors
 * register for notifications on the same URI, so they learn of later writes. mOpenHelper is
 * created in onCreate, which the framework calls before the other operations.
 */
package com.samsung.android.watch.alarm.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils

import com.samsung.android.watch.alarm.util.Logger

/**
 * Lightweight Content Provider for Alarm specific data
 */

class AlarmProvider : ContentProvider() {
    /**
     * The single path segment of CONTENT_URI, alarm, becomes the table name through SqlArguments
     * and matches the table that DatabaseHelper creates.
     */
    companion object {
        val CONTENT_URI: Uri = Uri.parse("content://com.samsung.android.watch.alarm/alarm")
        /**
         * Reads the trailing numeric segment, so .../alarm/5 gives 5. A null uri throws through
         * !!, and a non-numeric last segment makes parseId throw.
         */
        fun getId(uri: Uri?): Long {
            return ContentUris.parseId(uri!!)
        }
    }

    /**
     * Maps a content URI plus the caller's filter to the table, WHERE clause and arguments used by
     * the database calls. The table is always the first path segment.
     */
    class SqlArguments {
        val table: String
        val selection: String?
        val selectionArgs: Array<String>?

        constructor(uri: Uri) {
            // Used by insert: only a table URI such as .../alarm is accepted, with no filter, and
            // any other segment count throws.
            if (uri.pathSegments.size == 1) {
                table = uri.pathSegments[0]
                selection = null
                selectionArgs = null
            } else {
                throw IllegalArgumentException("Invalid URI: $uri")
            }
        }

        /**
         * A table URI keeps the caller's where and args unchanged. A row URI such as .../alarm/5
         * yields table alarm and selection _id=5, but only when no where clause is given, because
         * the id filter replaces the caller's filter rather than combining with it. Zero segments,
         * or three or more, throw IllegalArgumentException.
         */
        constructor(uri: Uri, where: String?, args: Array<String>?) {

            if (uri.pathSegments.size == 1) {
                this.table = uri.pathSegments[0]
                this.selection = where
                this.selectionArgs = args
            } else if (uri.pathSegments.size != 2) {
                throw IllegalArgumentException("Invalid URI: $uri")
            } else if (!TextUtils.isEmpty(where)) {
                throw UnsupportedOperationException("WHERE clause not supported: $uri")
            } else {
                Logger.i("AlarmProvider", "jordan$uri")
                this.table = uri.pathSegments[0]
                // The caller's args are dropped here, and a non-numeric id segment makes parseId
                // throw NumberFormatException.
                this.selection = "_id=" + ContentUris.parseId(uri)
                this.selectionArgs = null
            }
        }
    }

    private val TAG = "AlarmProvider"

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {

        // The URI is validated before the database is opened, so a bad URI throws without touching
        // the database.
        val args = SqlArguments(uri, selection, selectionArgs)
        val db = mOpenHelper!!.getWritableDatabase()
        val count: Int
        try {
            count = db.delete(args.table, args.selection, args.selectionArgs)

        } catch (exc: Exception) {
            Logger.e(TAG, "delete Exception")
            // Logged and rethrown, so the caller sees the failure and no notification is sent.
            throw exc
        }

        // Observers are notified only when a row was actually removed. A filter that matches
        // nothing returns 0 without notifying.
        if (count > 0) {
            sendNotify(uri)
        }

        return count
    }

    override fun getType(uri: Uri): String? {

        // Because the filter passed is null, a row URI gets the _id selection and is reported as
        // an item, while a table URI has no selection and is reported as a directory. For example,
        // .../alarm/3 gives vnd.android.cursor.item/alarm.
        val args = SqlArguments(uri, null, null)
        return if (TextUtils.isEmpty(args.selection)) {
            "vnd.android.cursor.dir/" + args.table
        } else {
            "vnd.android.cursor.item/" + args.table
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {

        val args = SqlArguments(uri)

        val db = mOpenHelper!!.getWritableDatabase()

        val rowId: Long

        try {
            rowId = db.insert(args.table, null, values)
        } catch (exc: Exception) {
            Logger.e(TAG, "insert Exception")
            throw exc
        }

        // SQLiteDatabase.insert returns -1 on failure, so the caller then gets null and no one is
        // notified. On success with row 7, .../alarm becomes .../alarm/7.
        if (rowId > 0) {

            sendNotify(uri)
            return ContentUris.withAppendedId(uri, rowId)
        }

        return null
    }

    override fun onCreate(): Boolean {
        Logger.i(TAG, "onCreate()")
        mOpenHelper = DatabaseHelper(context)
        // Get a database opened once at start
        (mOpenHelper as DatabaseHelper).writableDatabase
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

        var c: Cursor? = null
        val args = SqlArguments(uri, selection, selectionArgs)

        val qb = SQLiteQueryBuilder()
        qb.tables = args.table

        // Falls back to a readable database if the writable one cannot be opened. If that also
        // fails, null is returned instead of throwing.
        var db: SQLiteDatabase
        try {
            db = this.mOpenHelper!!.getWritableDatabase()
        } catch (exc: SQLiteException) {
            Logger.e(TAG, "query Exception")
            try {
                db = this.mOpenHelper!!.getReadableDatabase()
            } catch (readExc: SQLiteException) {
                Logger.e(TAG, "Exception : $readExc")
                return null
            }

        }

        c = qb.query(db, projection, args.selection, args.selectionArgs, null, null,
                sortOrder)

        if (c != null) {
            val context = context

            if (context != null) {
                // Registering the query URI lets this cursor be told of the changes that
                // sendNotify reports for that URI.
                c.setNotificationUri(context.contentResolver, uri)
            }
        }
        return c
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        var count = 0
        val args = SqlArguments(uri, selection, selectionArgs)
        val db = mOpenHelper!!.getWritableDatabase()
        try {
            count = db.update(args.table, values, args.selection, args.selectionArgs)
        } catch (e: SQLiteFullException) {
            Logger.e(TAG, "SQLiteFullException update Exception : $e")
        } catch (exc: Exception) {
            Logger.e(TAG, "update Exception")
            throw exc
        }

        if (count > 0) {
            sendNotify(uri)
        }

        return count
    }

    /**
     * Does nothing when the provider has no context or the context has no resolver.
     */
    fun sendNotify(uri: Uri) {
        val context = context
        if (context != null) {
            val resolver = context.contentResolver
            if (resolver != null) {
                resolver.notifyChange(uri, null)
            }
        }
    }

    /**
     * Assigned in onCreate. Every operation dereferences it with !!, so it must be set before any
     * of them runs.
     */
    var mOpenHelper: SQLiteOpenHelper? = null

    /**
     * Opens alarm.db at schema version 1. onCreate builds the table only when the database is
     * first created, and onUpgrade only logs.
     */
    class DatabaseHelper(context: Context?) : SQLiteOpenHelper(context, "alarm.db", null, 1) {

        private val TAG = "AlarmProvider"

        val mDatabaseVersion = 1

        init {
            Logger.i(TAG, "DatabaseHelper: $mDatabaseVersion")
        }

        override fun onCreate(db: SQLiteDatabase) {
            Logger.i(TAG, "creating new alarm database");

            // IF NOT EXISTS makes a repeated run harmless. AUTOINCREMENT ids start at 1 and are
            // not reused, so a successful insert always yields a positive rowId, which is what
            // insert tests for.
            db.execSQL("CREATE TABLE IF NOT EXISTS alarm ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "active INTEGER NOT NULL,"
                    + "createtime LONG NOT NULL,"
                    + "alerttime LONG NOT NULL,"
                    + "alarmtime INTEGER NOT NULL,"
                    + "repeattype INTEGER NOT NULL,"
                    + "snzcount INTEGER NOT NULL,"
                    + "alarmuri TEXT,"
                    + "name TEXT,"
                    + "vibrationpattern INTEGER NOT NULL,"
                    + "featuremask INTEGER NOT NULL,"
                    + "alarmtone INTEGER NOT NULL" + ")");
        }


        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Logger.i(TAG, "onUpgrade triggered")
        }

    }
}
