package com.xiaomi.payment.data;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows long codes in blocks of four, e.g. "1234 5678 9012", and reads them back without the
 * spaces.
 */
public class FormatterUtils {

    public enum FormatterType {
        TYPE_NORMAL
    }

    public static void setFormatter(EditText edit, final FormatterType type) {
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Spaces are stripped first, so an edit anywhere regroups the whole code from its
                // first character.
                String code = clean(s.toString(), type);
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < code.length(); i++) {
                    // A space goes before every fourth character after the first: "123456789"
                    // gives "1234 5678 9".
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(code.charAt(i));
                }
                // The replace calls this watcher again, which then finds nothing to change.
                if (!formatted.toString().equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    public static String clean(String text, FormatterType type) {
        // Only spaces are removed: "1234 5678" gives "12345678"; any other character stays.
        return text.replace(" ", "");
    }
}
