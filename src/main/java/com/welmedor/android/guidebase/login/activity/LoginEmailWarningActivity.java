/*
 * Warning screen with two ways out: opening the e-mail login screen, or closing. The close button
 * and the back key both go through finishActivity, so the screen always leaves with the same
 * slide-down animation.
 */
package com.welmedor.android.guidebase.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;

/**
 * Modal screen shown when a Facebook login can not be used (HTTP 428): the user has to log in with e-mail.
 */
public class LoginEmailWarningActivity extends BaseActivity implements View.OnClickListener {

    private Button mLoginEmailBtn;
    private TextView mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login_warning);

        mLoginEmailBtn = (Button) findViewById(R.id.email_login);
        mLoginEmailBtn.setOnClickListener(this);

        mCloseBtn = (TextView) findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginEmailBtn) {
            Intent intent = new Intent(this, LoginUserActivity.class);
            // With CLEAR_TOP, if a LoginUserActivity is already in the task, the activities above
            // it are removed instead of stacking a second login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (v == mCloseBtn) {
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
        // Must follow finish to replace the default exit animation. stay keeps the screen
        // underneath still while this one slides down.
        overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
    }
}
