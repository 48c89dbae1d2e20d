/*
 * Hosts SelectLanguagesFragment in a single container. getLaunchIntent stores four values in the
 * Intent: a single-or-multiple flag, a title, a default language and an optional wrapper of
 * already selected languages. onCreate reads the same keys back to build the fragment, once per
 * activity instance.
 */
package com.welmedor.android.guidebase.register.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.register.fragment.SelectLanguagesFragment;

/**
 * Activity for picking the native language (single) or the other languages (multiple).
 */
public class RegisterSelectLanguagesActivity extends BaseActivity {

    /**
     * Keys shared by getLaunchIntent and onCreate; renaming one side without the other makes that
     * value fall back to its default.
     */
    private static final String KEY_MULTIPLE = "key_multiple";
    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";
    private static final String KEY_DEFAULT_LANGUAGE = "key_default_language";
    private static final String KEY_SELECTED_LANGUAGES = "key_selected_languages";

    public static Intent getLaunchIntent(@NonNull Context from, boolean multiple, String title,
                                         String defaultLanguage, @Nullable ListWrapper selected) {
        Intent intent = new Intent(from, RegisterSelectLanguagesActivity.class);
        intent.putExtra(KEY_MULTIPLE, multiple);
        intent.putExtra(KEY_ACTIONBAR_TITLE, title);
        intent.putExtra(KEY_DEFAULT_LANGUAGE, defaultLanguage);
        // Stored as a Serializable extra and read back with getSerializableExtra. A null wrapper
        // is allowed and comes back as null.
        intent.putExtra(KEY_SELECTED_LANGUAGES, selected);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Skipped on recreation because the fragment manager restores the fragment already in
        // place.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Missing extras fall back as follows: multiple to false (single choice), title and
            // default language to null, and selected languages to null.
            replaceFragment(R.id.fragment_container, SelectLanguagesFragment.newInstance(
                    intent.getBooleanExtra(KEY_MULTIPLE, false),
                    intent.getStringExtra(KEY_ACTIONBAR_TITLE),
                    intent.getStringExtra(KEY_DEFAULT_LANGUAGE),
                    (ListWrapper) intent.getSerializableExtra(KEY_SELECTED_LANGUAGES)), false);
        }
    }
}
