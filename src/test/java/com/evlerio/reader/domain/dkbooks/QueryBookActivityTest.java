/*
 * Checks QueryBookActivity, which answers whether a book uuid is on the bookshelf. The test writes
 * a bookshelf.db with one row into the reader's database directory, then launches the activity
 * three times with different extras and reads the result each launch set.
 */
package com.evlerio.reader.domain.dkbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import com.evlerio.reader.ReaderEnv;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryBookActivityTest {
    private Activity query(Intent intent) {
        return Robolectric.buildActivity(QueryBookActivity.class, intent).create().get();
    }

    @Test
    public void answersWhetherTheBookshelfHoldsTheBookUuid() {
        File directory = ReaderEnv.get().getDatabaseDirectory();
        directory.mkdirs();
        // The file sits in ReaderEnv's database directory, where the activity is expected to open
        // it; the table holds a single book with uuid "U".
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(directory, "bookshelf.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS books (book_uuid TEXT PRIMARY KEY, title TEXT)");
        db.execSQL("INSERT INTO books(book_uuid, title) VALUES('U', 'T')");
        db.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryBookActivity.class);

        // Each launch copies the base intent, so one case's extra does not leak into the next.
        Activity found = query(new Intent(intent).putExtra("bookUuid", "U"));
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        assertTrue(shadowOf(found).getResultIntent().getBooleanExtra("inBookshelf", false));
        assertTrue(found.isFinishing());

        // An unknown uuid still gives RESULT_OK; the default of true passed to getBooleanExtra
        // makes a missing extra fail the check, so false must be set explicitly.
        Activity unknown = query(new Intent(intent).putExtra("bookUuid", "V"));
        assertEquals(Activity.RESULT_OK, shadowOf(unknown).getResultCode());
        assertFalse(shadowOf(unknown).getResultIntent().getBooleanExtra("inBookshelf", true));

        // With no bookUuid extra at all, the result is RESULT_CANCELED and the activity still
        // finishes.
        Activity none = query(intent);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());
    }
}
