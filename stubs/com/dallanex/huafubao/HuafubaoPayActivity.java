// Stand-in for the Huafubao carrier SDK's payment screen: no phone bill can be charged here, so it
// answers at once that the payment did not succeed ("succ" false).
package com.dallanex.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuafubaoPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("succ", false));
        finish();
    }
}
