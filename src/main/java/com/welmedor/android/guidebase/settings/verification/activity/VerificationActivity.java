package com.welmedor.android.guidebase.settings.verification.activity;

import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.settings.verification.fragment.ExplorerVerificationFragment;
import com.welmedor.android.guidebase.settings.verification.fragment.GuideVerificationFragment;

/**
 * Hosts the guide's or the explorer's verification screen, by the current user's type.
 */
public class VerificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            boolean isGuide = UserSession.getInstance().getCurrentUserType() == UserType.GUIDE;
            replaceFragment(R.id.fragment_container,
                    isGuide ? GuideVerificationFragment.newInstance() : ExplorerVerificationFragment.newInstance(),
                    false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}
