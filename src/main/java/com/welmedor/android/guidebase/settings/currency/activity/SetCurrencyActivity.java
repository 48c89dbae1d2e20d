/*
 * Hosts SetCurrencyFragment and passes it the listing type from the "key_listing_type" extra,
 * which is -1 when that extra is absent.
 */
package com.welmedor.android.guidebase.settings.currency.activity;

import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.settings.currency.fragment.SetCurrencyFragment;

public class SetCurrencyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        int mType = getIntent().getIntExtra("key_listing_type", -1);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) replaceFragment(R.id.fragment_container, SetCurrencyFragment.newInstance(mType), false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity closes with a slide-out animation.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}
