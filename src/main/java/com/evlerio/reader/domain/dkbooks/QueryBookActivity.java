/*
 * Answers whether the book named by the "bookUuid" extra is on the bookshelf, returning an
 * "inBookshelf" boolean as the activity result and closing at once without showing anything.
 */
package com.evlerio.reader.domain.dkbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;

public class QueryBookActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("bookUuid")) {
            String bookUuid = extras.getString("bookUuid");
            // A null lookup result means the book is not on the shelf.
            BookItem book = BookshelfManager.getInstance().getBookByUuid(bookUuid);
            Intent intent = new Intent();
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("inBookshelf", book != null);
            intent.putExtras(resultExtras);
            // When "bookUuid" is missing no result is set, so the caller gets the default canceled result.
            setResult(RESULT_OK, intent);
        }
        // Runs on both paths, so the activity never stays open.
        finish();
    }
}
