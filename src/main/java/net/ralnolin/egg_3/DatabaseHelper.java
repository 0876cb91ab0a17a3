/*
 * Opens or creates the SQLite file egg3.db at schema version 1. The first time the file is
 * created, it makes a single table, egg3_data, with TITLE and HASH as TEXT and NUMBER as LONG.
 * onUpgrade is empty, so raising DATABASE_VERSION leaves the existing table unchanged.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Работа с БД
 * Версия бд, название бд находится здесь
 * */
public class DatabaseHelper extends SQLiteOpenHelper
{
    // Описание  БД
    public static abstract class FeedEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "egg3_data";
        public static final String COLUMN_NAME_TITLE = "TITLE";
        public static final String COLUMN_NAME_NUMBER = "NUMBER";
        /**
         * No column is declared as a key or as unique, so keeping one row per TITLE is up to
         * callers such as putCounter, which queries before it inserts.
         */
        public static final String COLUMN_NAME_HASH = "HASH";
    }

    // Если хотим обновить БД
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "egg3.db";
    
    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /** 
     * Описание схемы таблицы
     * */
    private static final String	TYPE_TEXT		=	" TEXT";
    /**
     * SQLite gives the declared type LONG numeric affinity, so whole numbers stored in this column
     * stay integers.
     */
    private static final String TYPE_LONG		=	" LONG";
    private static final String COMMA_SEP		=	" , ";
    /**
     * This builds the statement CREATE TABLE egg3_data (TITLE TEXT , NUMBER LONG , HASH TEXT);
     */
    private static final String SQL_CREATE_ENTRIES = 
        "CREATE TABLE " + FeedEntry.TABLE_NAME + " ("
        + FeedEntry.COLUMN_NAME_TITLE	+ TYPE_TEXT		+ COMMA_SEP
        + FeedEntry.COLUMN_NAME_NUMBER	+ TYPE_LONG		+ COMMA_SEP
        + FeedEntry.COLUMN_NAME_HASH	+ TYPE_TEXT		+ // нет запятой, полседнее поле
        ");";
    
    /**
     * Создание таблицы
     * */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Пока что не нужен.
     * */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        
    }

}
