package com.evlerio.reader.domain.dkbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.reader.domain.bookshelf.BookshelfManager;

/**
 * Answers whether a book uuid is on the bookshelf, then closes right away.
 */
public class QueryBookActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("bookUuid")) {
            String string = extras.getString("bookUuid");
            BookItem book = BookshelfManager.getInstance().getBookByUuid(string);
            Intent intent = new Intent();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("inBookshelf", book != null);
            intent.putExtras(bundle2);
            // Passing -1 sets RESULT_OK. When "bookUuid" is missing no result is set, so the
            // caller gets the default canceled result.
            setResult(-1, intent);
        }
        finish();
    }
}
