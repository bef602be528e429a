package com.evlerio.reader.domain.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlerio.reader.ReaderEnv;

import java.io.File;

/**
 * The bookshelf store: the table {@code books} in {@code bookshelf.db} of the app's database
 * directory.
 */
public class BookshelfManager {
    private static BookshelfManager instance;

    private final ReaderEnv env;
    private final SQLiteDatabase database;

    private BookshelfManager(ReaderEnv env) {
        this.env = env;
        File directory = env.getDatabaseDirectory();
        // The directory must exist before openOrCreateDatabase. The result is ignored because an
        // existing directory is fine.
        directory.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(new File(directory, "bookshelf.db"), null);
        // IF NOT EXISTS lets every open run this. The primary key allows at most one row per uuid.
        database.execSQL("CREATE TABLE IF NOT EXISTS books (book_uuid TEXT PRIMARY KEY, title TEXT)");
    }

    /**
     * The bookshelf of the running app (opened anew when another application instance starts).
     */
    public static synchronized BookshelfManager getInstance() {
        // ReaderEnv is compared by identity. A different environment closes the old database
        // before opening the new one.
        if (instance == null || instance.env != ReaderEnv.get()) {
            if (instance != null) {
                instance.database.close();
            }
            instance = new BookshelfManager(ReaderEnv.get());
        }
        return instance;
    }

    /**
     * @return The book with this uuid, or null when the bookshelf has none.
     */
    public BookItem getBookByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT book_uuid, title FROM books WHERE book_uuid = ?", new String[] { uuid });
        try {
            // The primary key means at most one row. A NULL title comes back as null.
            return cursor.moveToFirst() ? new BookItem(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
