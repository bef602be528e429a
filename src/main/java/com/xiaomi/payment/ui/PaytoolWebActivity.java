/*
 * Stacks an OK button above a WebView that loads the order's page. OK echoes the recharge id and
 * denomination it was given back to the caller as RESULT_OK.
 */
package com.xiaomi.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The pay tool's web page for an order ("payment_url"). OK reports the order as submitted.
 */
public class PaytoolWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("payment_recharge_id", intent.getStringExtra("payment_recharge_id"));
                data.putExtra("payment_denomination", intent.getLongExtra("payment_denomination", 0));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);
        WebView web = new WebView(this);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(intent.getStringExtra("payment_url"));
        // Height 0 with weight 1 lets the WebView take all the space left under the button.
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
