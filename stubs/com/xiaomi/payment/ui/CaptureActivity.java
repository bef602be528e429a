// Stand-in for the barcode scanner screen (a camera device). No camera is used: the user types the
// code that was asked for ("camera_data_list"); a code of an allowed length answers result code 32
// with the code under the asking view's id, Back answers RESULT_CANCELED.
package com.xiaomi.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.camera.CameraIntentData;

import java.util.ArrayList;
import java.util.Collections;

public class CaptureActivity extends Activity {
    public static final int RESULT_SCANNED = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<CameraIntentData> list = getIntent().getParcelableArrayListExtra("camera_data_list");
        final CameraIntentData data = list.get(0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(this);
        prompt.setText(data.getPrompt());
        root.addView(prompt);
        final EditText code = new EditText(this);
        if (!data.getLengths().isEmpty()) {
            code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Collections.max(data.getLengths())) });
        }
        root.addView(code);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = code.getText().toString();
                if (!data.getLengths().contains(text.length())) {
                    code.setError(data.getPrompt());
                    return;
                }
                Intent result = new Intent();
                result.putExtra(Integer.toString(data.getViewId()), text);
                setResult(RESULT_SCANNED, result);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
