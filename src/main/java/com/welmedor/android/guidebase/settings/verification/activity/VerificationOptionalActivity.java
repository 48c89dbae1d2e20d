package com.welmedor.android.guidebase.settings.verification.activity;

import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.settings.verification.fragment.ExplorerVerificationOptionalFragment;
import com.welmedor.android.guidebase.settings.verification.fragment.GuideVerificationOptionalFragment;

/**
 * Hosts the guide's or the explorer's optional verification screen, by the current user's type.
 */
public class VerificationOptionalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            boolean isGuide = UserSession.getInstance().getCurrentUserType() == UserType.GUIDE;
            replaceFragment(R.id.fragment_container,
                    isGuide ? GuideVerificationOptionalFragment.newInstance() : ExplorerVerificationOptionalFragment.newInstance(),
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
