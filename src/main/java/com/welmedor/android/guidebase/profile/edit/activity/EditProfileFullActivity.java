/*
 * Hosts a profile-editing screen. Callers build the launch Intent with a GuidebaseUser, onCreate
 * reads that user back and adds EditProfileFullFragment to the container once, and pressing back
 * plays a slide-right exit.
 */
package com.welmedor.android.guidebase.profile.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.edit.fragment.EditProfileFullFragment;

import java.io.Serializable;

public class EditProfileFullActivity extends BaseActivity {
    private static final String KEY_GUIDEBASE_USER = "key_guidebase_user";

    public static Intent getLaunchIntent(@NonNull Context context, @NonNull GuidebaseUser user) {
        Intent launchIntent = new Intent(context, EditProfileFullActivity.class);
        // The user travels as a Serializable extra under KEY_GUIDEBASE_USER, the same key that
        // onCreate reads.
        launchIntent.putExtra(KEY_GUIDEBASE_USER, user);
        return launchIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        GuidebaseUser user = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable serializable = bundle.getSerializable(KEY_GUIDEBASE_USER);
            // A wrongly typed extra leaves user null, and then no fragment is added.
            if (serializable instanceof GuidebaseUser) {
                user = (GuidebaseUser) serializable;
            }
        }

        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null && user != null) {
            replaceFragment(R.id.fragment_container, EditProfileFullFragment.newInstance(user), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so the closing transition uses these animations: the screen below
        // stays while this one slides out to the right.
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}
