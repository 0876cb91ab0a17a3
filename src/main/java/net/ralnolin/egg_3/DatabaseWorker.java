package net.ralnolin.egg_3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Чтение и запись счетчиков в БД
 */
public class DatabaseWorker
{
    private DatabaseHelper mDatabaseHelper;
    private static DatabaseWorker sDatabaseWorker;
    private SQLiteDatabase dbReadale;
    private SQLiteDatabase dbWritable;

    /**
     * Order matters: loadCounter reads column 0 as the number and column 1 as the hash.
     */
    private static final String[] columnsAll =
            {
                    DatabaseHelper.FeedEntry.COLUMN_NAME_NUMBER,
                    DatabaseHelper.FeedEntry.COLUMN_NAME_HASH
            };
    
    /**
     * Закрытый конструктор
     * */
    private DatabaseWorker(Context context)
    {
        // Opening the database runs DatabaseHelper.onCreate on first use, so the table exists
        // before any query.
        mDatabaseHelper = new DatabaseHelper(context);
        dbReadale = mDatabaseHelper.getReadableDatabase();
        dbWritable = mDatabaseHelper.getWritableDatabase();
    }
    
    /**
     * Singleton
     * */
    public static DatabaseWorker getInstance(Context context) {
        // Not synchronized; the first call should come from one thread.
        if (sDatabaseWorker == null) {
            sDatabaseWorker = new DatabaseWorker(context);
        }
        return sDatabaseWorker;
    }
    
    /**
     * Поиск в таблице, по имени счетчика
     * */
    public boolean loadCounter(Counter counter)
    {
        boolean result = false;
        Cursor c = dbReadale.query(
                DatabaseHelper.FeedEntry.TABLE_NAME,
                columnsAll,
                "TITLE = ?",
                new String[] {counter.mName},
                null, null, null);
        // When no row has this title, the counter is left unchanged and false is returned. Only
        // the first matching row is read.
        if (c.moveToFirst())
        {
            result = true;
            counter.mNumber = c.getLong(0);
            counter.mHash = c.getString(1);
        }
        c.close();

        // это возвращает информацию о успешном чтении
        return result;
    }

    /**
     * Сохранение в таблице по имени счетчика,
     * возвращает информацию об успешном обновлении
     * */
    public boolean saveCounter(Counter counter)
    {
        boolean result = false;

        // Указывает значения для обновления
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.FeedEntry.COLUMN_NAME_NUMBER, counter.mNumber);
        values.put(DatabaseHelper.FeedEntry.COLUMN_NAME_HASH, counter.mHash);

        // Возвращает количество обновленных строк
        // update never creates a row, so the counter must have been added with putCounter first.
        int count = dbWritable.update(
                DatabaseHelper.FeedEntry.TABLE_NAME,
                values,
                "TITLE = ?",
                new String[] {String.valueOf(counter.mName)});

        if (count > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Помещает в таблицу, если счетчика с таким именем еще нет;
     * возвращает true, если запись добавлена
     * */
    public boolean putCounter(Counter counter)
    {
        boolean result = false;
        Cursor c = dbReadale.query(
                DatabaseHelper.FeedEntry.TABLE_NAME,
                columnsAll,
                "TITLE = ?",
                new String[] {counter.mName},
                null, null, null);
        // Inserts only when no row has this title, so repeated calls keep one row per name and
        // never overwrite stored values.
        if (!c.moveToFirst())
        {
            // Указывает значения для вставки
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.FeedEntry.COLUMN_NAME_TITLE, counter.mName);
            values.put(DatabaseHelper.FeedEntry.COLUMN_NAME_NUMBER, counter.mNumber);
            values.put(DatabaseHelper.FeedEntry.COLUMN_NAME_HASH, counter.mHash);

            // Вставляем строку.
            dbWritable.insert(
                    DatabaseHelper.FeedEntry.TABLE_NAME,
                    null,
                    values);

            result = true;
        }
        c.close();
        return result;
    }
}
