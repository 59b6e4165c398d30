/*
 * Full-screen error notice that can appear over the lock screen. Title and message come from the
 * intent extras "titel" and "error", are read once in onCreate and applied in onResume, and an
 * empty value hides its text view. The confirm button closes the screen.
 */
package com.android.bt.scale.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ScaleUtil;

public class ErrorActivity extends Activity implements View.OnClickListener{
    private TextView tv_failstr;
    private TextView text_edit;
    private String error;
    private String titel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        // These flags show the window over the keyguard, dismiss it, turn the screen on and keep
        // it on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tv_failstr=(TextView)findViewById(R.id.tv_failstr);
        text_edit=(TextView)findViewById(R.id.text_edit);

        Button btn_sure=(Button)findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        Bundle bundle=getIntent().getExtras();
        // Without extras, both strings stay null and onResume hides both text views.
        if (bundle!=null){
            error=bundle.getString("error");
            titel=bundle.getString("titel");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is set in both branches, so a view never keeps a stale state from an earlier
        // resume.
        if (!ScaleUtil.isStringEmpty(titel)){
            text_edit.setVisibility(View.VISIBLE);
            text_edit.setText(titel);
        }else{
            text_edit.setVisibility(View.GONE);
        }
        if (!ScaleUtil.isStringEmpty(error)){
            tv_failstr.setVisibility(View.VISIBLE);
            tv_failstr.setText(error);
        }else{
            tv_failstr.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                // Only this activity closes; nothing else is signalled.
                finish();
                break;
        }
    }
}
