/*
 * Opens the SQLite file app.db at version 1 through SQLiteOpenHelper.
 */
package com.torsavio.module.basecommon.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local database; it holds no table yet.
 */
class AppDatabase private constructor(app: Application) : SQLiteOpenHelper(app, "app.db", null, 1) {

    /**
     * Creates no tables, and onUpgrade migrates nothing, so the database stays empty.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun exampleDao(): ExampleDao = object : ExampleDao {}

    companion object {
        /**
         * Each call builds a new helper; callers must keep one to share it.
         */
        fun instance(app: Application) = AppDatabase(app)
    }
}
