/*
 * Creates and migrates the SQLite schema for lessons, image imports, vocabulary entries and quiz
 * attempts. Imports, entries and attempts belong to a lesson through ON DELETE CASCADE keys. An
 * entry's link to its import is cleared rather than deleted when that import goes away. onCreate
 * builds the whole current schema at once, while onUpgrade adds only what older versions lack.
 * Both call createQuizAttemptsTable, whose IF NOT EXISTS clauses make a repeated run harmless.
 */
package com.pelrabex.app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The application context keeps the helper from holding on to an Activity.
 */
class VocabularyDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // SQLite leaves foreign key enforcement off for each connection by default, and
        // onConfigure runs on every open before onCreate or onUpgrade. Without this call the
        // cascade and SET NULL rules would be ignored.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE lessons (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                title TEXT NOT NULL,
                source_language_code TEXT NOT NULL,
                source_language_name TEXT NOT NULL,
                target_language_code TEXT NOT NULL,
                target_language_name TEXT NOT NULL,
                created_at INTEGER NOT NULL
            )
            """.trimIndent(),
        )
        db.execSQL(
            """
            CREATE TABLE image_imports (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                lesson_id INTEGER NOT NULL,
                image_uri TEXT NOT NULL,
                status TEXT NOT NULL,
                imported_entry_count INTEGER NOT NULL DEFAULT 0,
                error_message TEXT,
                created_at INTEGER NOT NULL,
                completed_at INTEGER,
                FOREIGN KEY (lesson_id) REFERENCES lessons(id) ON DELETE CASCADE
            )
            """.trimIndent(),
        )
        // image_import_id may be null. Deleting an import keeps its entries but clears the link,
        // while deleting the lesson removes the entries.
        db.execSQL(
            """
            CREATE TABLE vocabulary_entries (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                lesson_id INTEGER NOT NULL,
                source_text TEXT NOT NULL,
                target_text TEXT NOT NULL,
                notes TEXT,
                image_import_id INTEGER,
                created_at INTEGER NOT NULL,
                updated_at INTEGER NOT NULL,
                FOREIGN KEY (lesson_id) REFERENCES lessons(id) ON DELETE CASCADE,
                FOREIGN KEY (image_import_id) REFERENCES image_imports(id) ON DELETE SET NULL
            )
            """.trimIndent(),
        )
        // These indexes serve per-lesson lookups and the cascading deletes keyed on lesson_id.
        db.execSQL("CREATE INDEX index_vocabulary_lesson_id ON vocabulary_entries(lesson_id)")
        db.execSQL("CREATE INDEX index_image_import_lesson_id ON image_imports(lesson_id)")
        createQuizAttemptsTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Steps are keyed on oldVersion, so a version 1 database gains only quiz_attempts, and a
        // version 2 database runs nothing.
        if (oldVersion < 2) {
            createQuizAttemptsTable(db)
        }
    }

    private fun createQuizAttemptsTable(db: SQLiteDatabase) {
        // The CHECK clauses make inserts fail, for example with total_answers 0, or with
        // correct_answers 5 out of 4.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS quiz_attempts (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                lesson_id INTEGER NOT NULL,
                correct_answers INTEGER NOT NULL,
                total_answers INTEGER NOT NULL,
                completed_at INTEGER NOT NULL,
                FOREIGN KEY (lesson_id) REFERENCES lessons(id) ON DELETE CASCADE,
                CHECK (total_answers > 0),
                CHECK (correct_answers >= 0 AND correct_answers <= total_answers)
            )
            """.trimIndent(),
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_quiz_attempt_lesson_id ON quiz_attempts(lesson_id)")
    }

    companion object {
        const val DATABASE_NAME = "vocabulary_trainer.db"
        /**
         * Raising this number makes existing installs run onUpgrade on their next open.
         */
        const val DATABASE_VERSION = 2
    }
}
