// Stand-in for the QR scanner activity com.android.qrcode_scan.ScanerCodeActivity (a camera
// device, not served by any registry here). It shows the amount to pay and a text field for the
// code that the camera would read; OK returns that text in the "result" extra with result code
// RESULT_SCAN (2019). Its views are built in code.
package com.android.qrcode_scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanerCodeActivity extends Activity {
    public static final int RESULT_SCAN = 2019;

    public static Intent getLaunchIntent(Context context, String money) {
        return new Intent(context, ScanerCodeActivity.class).putExtra("money", money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(this);
        amount.setText("¥" + getIntent().getStringExtra("money"));
        final EditText code = new EditText(this);
        code.setHint("Payment code");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_SCAN, new Intent().putExtra("result", code.getText().toString()));
                finish();
            }
        });
        root.addView(amount);
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }
}
