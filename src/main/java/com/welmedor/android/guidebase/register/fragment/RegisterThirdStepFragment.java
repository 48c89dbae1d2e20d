/*
 * Runs the third registration step, which collects a native language, optional other languages and
 * a hometown. Each field opens a picker activity, and `onActivityResult` reads the chosen value
 * back into the field. The full language catalog is parsed from a bundled JSON asset in
 * `prepareUi`. `prepareData` and the submit path both depend on that list: one preselects a native
 * language from the device locale, with "English" as a fallback, and the other maps the chosen
 * name back to a `LanguageWrapper`. The activity's Next button is wired to this fragment only
 * while it is visible. A valid submit hands the values to the flow listener and then asks the
 * navigation listener to advance.
 */
package com.welmedor.android.guidebase.register.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.Language;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.register.activity.RegisterSelectLanguagesActivity;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationFlowListener;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationNavigationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class RegisterThirdStepFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Extra keys that picker screens use in their result intents; `SelectCountriesFragment` writes
     * `KEY_COUNTRY_RESULT`.
     */
    public static final String KEY_NATIVE_LANGUAGE_RESULT = "key_native_language_result";
    public static final String KEY_OTHER_LANGUAGES_RESULT = "key_other_languages_result";
    public static final String KEY_COUNTRY_RESULT = "key_country_result";

    /**
     * Request codes tell `onActivityResult` which picker returned, so the three values must stay
     * distinct.
     */
    private static final int REQUEST_CODE_NATIVE_LANGUAGE = 256;
    private static final int REQUEST_CODE_OTHER_LANGUAGES = 257;
    private static final int REQUEST_CODE_HOMETOWN = 258;

    private EditText mNativeLanguageEditText;
    private EditText mOtherLanguagesEditText;
    private EditText mHomeTownEditText;
    private TextView mNativeImage;
    private TextView mOtherLanguagesImage;
    private TextView mHometownImage;
    private Button mActivityNextBtn;
    /**
     * Both listeners are set in `onAttach` only if the activity implements them; otherwise they
     * stay null and submit skips that callback.
     */
    private OnUserRegistrationFlowListener mUserRegistrationFlowListener;
    private OnUserRegistrationNavigationListener mOnUserRegistrationNavigationListener;

    /**
     * Current other-language selection. It is sent to the picker as the starting selection and
     * passed to the flow listener on submit.
     */
    private final List<LanguageWrapper> mOtherLanguagesList = new ArrayList<>();
    /**
     * Catalog built by `injectLanguagesList`, with one wrapper per key of the JSON map; both the
     * locale default and the submit lookup search it.
     */
    private final List<LanguageWrapper> mAllLanguagesList = new ArrayList<>();

    public static BaseFragment newInstance() {
        return new RegisterThirdStepFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnUserRegistrationFlowListener) {
            mUserRegistrationFlowListener = (OnUserRegistrationFlowListener) context;
        }

        if (context instanceof OnUserRegistrationNavigationListener) {
            mOnUserRegistrationNavigationListener = (OnUserRegistrationNavigationListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_register_third_step, container, false);
        prepareUi(parentView);
        return parentView;
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mNativeLanguageEditText = (EditText) layoutView.findViewById(R.id.content_native_language);
        mOtherLanguagesEditText = (EditText) layoutView.findViewById(R.id.content_other_languages);
        mHomeTownEditText = (EditText) layoutView.findViewById(R.id.content_hometown);

        mNativeLanguageEditText.setOnClickListener(this);
        mOtherLanguagesEditText.setOnClickListener(this);
        mHomeTownEditText.setOnClickListener(this);

        mNativeImage = (TextView) layoutView.findViewById(R.id.native_language_image);
        mOtherLanguagesImage = (TextView) layoutView.findViewById(R.id.other_languages_image);
        mHometownImage = (TextView) layoutView.findViewById(R.id.hometown_image);

        injectLanguagesList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mActivityNextBtn = (Button) getActivity().findViewById(R.id.next);
            mActivityNextBtn.setOnClickListener(this);
            // This may undo the listener set just above: the refresh removes it again when native
            // language or hometown is still empty.
            refreshSubmitButtonStates();
        } else if (mActivityNextBtn != null) {
            mActivityNextBtn.setOnClickListener(null);
        }
    }

    /**
     * Reads the asset as UTF-8 text and parses it with Gson into a map of `Language` values keyed
     * by string. Each entry becomes `LanguageWrapper(key, name, nativeName)`. Any exception, such
     * as a missing asset, malformed JSON or a null entry value, is logged and then finishes the
     * host activity.
     */
    private void injectLanguagesList() {
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("lang/languages.json");
            String json = IOUtils.toString(is, "UTF-8");

            Gson gson = new Gson();
            Type mapType = new TypeToken<Map<String, Language>>() {
            }.getType();
            Map<String, Language> map = gson.fromJson(json, mapType);
            List<LanguageWrapper> languagesList = new ArrayList<>();

            for (Map.Entry<String, Language> item: map.entrySet()) {
                LanguageWrapper wrapper = new LanguageWrapper(item.getKey(), item.getValue().getName(), item.getValue().getNativeName());
                languagesList.add(wrapper);
            }

            // The list is replaced only after the whole parse succeeds, so a failure leaves the
            // previous contents untouched.
            mAllLanguagesList.clear();
            mAllLanguagesList.addAll(languagesList);
        } catch (Exception e) {
            Logger.doLogException(e);
            getActivity().finish();
        } finally {
            // `closeQuietly` accepts null, which covers the case where `open` itself threw.
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareData() {
        String defaultLanguage = Locale.getDefault().getDisplayLanguage();
        LanguageWrapper defaultLanguageWrapper = null;
        for (LanguageWrapper languageWrapper: mAllLanguagesList) {
            if (TextUtils.equals(languageWrapper.getName().toLowerCase(), defaultLanguage.toLowerCase())) {
                defaultLanguageWrapper = languageWrapper;
                break;
            }
        }

        if (defaultLanguageWrapper == null) {
            defaultLanguage = "English";
            for (LanguageWrapper languageWrapper: mAllLanguagesList) {
                if (TextUtils.equals(languageWrapper.getName().toLowerCase(), defaultLanguage.toLowerCase())) {
                    defaultLanguageWrapper = languageWrapper;
                    break;
                }
            }
        }

        // If neither search finds an entry, the field stays empty and the Next button stays
        // inactive until the user picks a language.
        if (defaultLanguageWrapper == null || TextUtils.isEmpty(defaultLanguageWrapper.getName())) {
            return;
        }

        mNativeLanguageEditText.setText(defaultLanguageWrapper.getName());
        mNativeImage.setText(R.string.icon_font_check);
        mNativeImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
        mNativeImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == mActivityNextBtn) {
            handleNextBtnClick();
            return;
        }

        int requestCode;
        Intent intent;
        // The current native-language text is passed to both language pickers.
        String defaultLanguage = mNativeLanguageEditText.getText().toString();
        if (view == mNativeLanguageEditText) {
            requestCode = REQUEST_CODE_NATIVE_LANGUAGE;
            String title = getResources().getString(R.string.native_language);
            intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), false, title, defaultLanguage, null);
        } else if (view == mOtherLanguagesEditText) {
            requestCode = REQUEST_CODE_OTHER_LANGUAGES;
            String title = getResources().getString(R.string.other_languages);
            // The other-languages picker is opened in multi-select mode (`true`) and receives a
            // `ListWrapper` over the current selection.
            intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), true, title, defaultLanguage, new ListWrapper<>(mOtherLanguagesList));
        } else if (view == mHomeTownEditText) {
            String title = getResources().getString(R.string.hometown);
            requestCode = REQUEST_CODE_HOMETOWN;
            intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), title, false);
        } else {
            return;
        }

        startActivityForResult(intent, requestCode);
        // Called right after `startActivityForResult` so that the picker opens with the slide-up
        // animation.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_NATIVE_LANGUAGE) {
            Serializable serializable = data.getSerializableExtra(KEY_NATIVE_LANGUAGE_RESULT);
            if (serializable instanceof LanguageWrapper) {
                LanguageWrapper languageWrapper = (LanguageWrapper) serializable;
                mNativeLanguageEditText.setText(languageWrapper.getName());
                mNativeImage.setText(R.string.icon_font_check);
                mNativeImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
                mNativeImage.setVisibility(View.VISIBLE);

                // Remove from other languages.
                LanguageWrapper languageToRemove = null;
                // The scan has no break, so the last case-insensitive name match wins, and at most
                // one entry is removed.
                for (int i = 0; i < mOtherLanguagesList.size(); i++) {
                    LanguageWrapper lang = mOtherLanguagesList.get(i);
                    if (TextUtils.equals(lang.getName().toLowerCase(), languageWrapper.getName().toLowerCase())) {
                        languageToRemove = lang;
                    }
                }
                if (languageToRemove != null) {
                    mOtherLanguagesList.remove(languageToRemove);
                }

                // Rebuilds the field text from what remains, comma-separated with no trailing
                // separator. For example, [French, German] becomes "French, German", and an empty
                // list gives an empty field.
                StringBuilder otherLanguagesBuilder = new StringBuilder();
                for (int i = 0; i < mOtherLanguagesList.size(); i++) {
                    LanguageWrapper otherLanguagesWrapper = mOtherLanguagesList.get(i);
                    otherLanguagesBuilder.append(otherLanguagesWrapper.getName());
                    if (i != mOtherLanguagesList.size() - 1) {
                        otherLanguagesBuilder.append(", ");
                    }
                }
                mOtherLanguagesEditText.setText(otherLanguagesBuilder.toString());
            }
        } else if (requestCode == REQUEST_CODE_OTHER_LANGUAGES) {
            Serializable serializable = data.getSerializableExtra(KEY_OTHER_LANGUAGES_RESULT);
            if (serializable instanceof ListWrapper) {
                StringBuilder stringBuilder = new StringBuilder();
                // This cast is unchecked, so each element is type-tested below and any
                // non-`LanguageWrapper` item is skipped.
                ListWrapper<LanguageWrapper> otherLanguages = (ListWrapper<LanguageWrapper>) serializable;
                // The returned list replaces the previous selection rather than merging with it.
                mOtherLanguagesList.clear();
                for (int i = 0; i < otherLanguages.getData().size(); i++) {
                    Object object = otherLanguages.getData().get(i);
                    if (object instanceof LanguageWrapper) {
                        LanguageWrapper otherLanguagesWrapper = (LanguageWrapper) object;
                        stringBuilder.append(otherLanguagesWrapper.getName());
                        if (i != otherLanguages.getData().size() - 1) {
                            stringBuilder.append(", ");
                        }

                        mOtherLanguagesList.add(otherLanguagesWrapper);
                    }
                }

                mOtherLanguagesEditText.setText(stringBuilder.toString());
                // An empty selection hides the check icon with `INVISIBLE`, which keeps its layout
                // space.
                if (TextUtils.isEmpty(stringBuilder.toString())) {
                    mOtherLanguagesImage.setVisibility(View.INVISIBLE);
                } else {
                    mOtherLanguagesImage.setText(R.string.icon_font_check);
                    mOtherLanguagesImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
                    mOtherLanguagesImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (requestCode == REQUEST_CODE_HOMETOWN) {
                Serializable serializable = data.getSerializableExtra(KEY_COUNTRY_RESULT);
                if (serializable instanceof GoogleLocationSearchResult) {
                    GoogleLocationSearchResult country = (GoogleLocationSearchResult) serializable;
                    mHomeTownEditText.setText(country.getFormattedAddress());
                    mHometownImage.setText(R.string.icon_font_check);
                    mHometownImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
                    mHometownImage.setVisibility(View.VISIBLE);
                }
            }

            // Reached only when the request code is neither language code. The hometown result
            // therefore refreshes the Next button here.
            refreshSubmitButtonStates();
        }
    }

    /**
     * Native language and hometown are required and get a red error icon when empty. Other
     * languages are optional and only update their icon. Every icon is recomputed on each press,
     * so earlier error marks clear once a field is filled.
     */
    private void handleNextBtnClick() {
        boolean isValid = true;
        String nativeLanguage = mNativeLanguageEditText.getText().toString();
        if (TextUtils.isEmpty(nativeLanguage)) {
            mNativeImage.setText(R.string.icon_font_error);
            mNativeImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mNativeImage.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            mNativeImage.setText(R.string.icon_font_check);
            mNativeImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mNativeImage.setVisibility(View.VISIBLE);
        }

        String otherLanguagesString = mOtherLanguagesEditText.getText().toString();
        if (TextUtils.isEmpty(otherLanguagesString)) {
            mOtherLanguagesImage.setVisibility(View.INVISIBLE);
        } else {
            mOtherLanguagesImage.setText(R.string.icon_font_check);
            mOtherLanguagesImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mOtherLanguagesImage.setVisibility(View.VISIBLE);
        }

        String hometown = mHomeTownEditText.getText().toString();
        if (TextUtils.isEmpty(hometown)) {
            mHometownImage.setText(R.string.icon_font_error);
            mHometownImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mHometownImage.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            mHometownImage.setText(R.string.icon_font_check);
            mHometownImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mHometownImage.setVisibility(View.VISIBLE);
        }

        // Submission needs the native-language text to match a catalog name case-insensitively
        // ("english" matches "English"). With no match, it stops silently without calling either
        // listener.
        if (isValid) {
            LanguageWrapper nativeLanguageWrapper = null;
            for (LanguageWrapper languageWrapper: mAllLanguagesList) {
                if (TextUtils.equals(languageWrapper.getName().toLowerCase(), nativeLanguage.toLowerCase())) {
                    nativeLanguageWrapper = languageWrapper;
                    break;
                }
            }

            if (nativeLanguageWrapper == null) {
                return;
            }

            if (mUserRegistrationFlowListener != null) {
                // The shared `mOtherLanguagesList` instance is passed itself, not a snapshot.
                mUserRegistrationFlowListener.onUserThirdStepRegistration(nativeLanguageWrapper, mOtherLanguagesList, hometown);
            }

            // The flow listener receives the data before navigation advances.
            if (mOnUserRegistrationNavigationListener != null) {
                mOnUserRegistrationNavigationListener.onNextBtnClick();
            }
        }
    }

    /**
     * Does nothing until the button has been looked up on first visibility. The active state is
     * shown by the red background plus an attached click listener; the inactive state is shown by
     * the silver background plus no listener. `setEnabled` is never used.
     */
    private void refreshSubmitButtonStates() {
        if (mActivityNextBtn != null) {
            String nativeLanguage = mNativeLanguageEditText.getText().toString();
            String hometown = mHomeTownEditText.getText().toString();
            if (!TextUtils.isEmpty(nativeLanguage) && !TextUtils.isEmpty(hometown)) {
                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
                mActivityNextBtn.setOnClickListener(this);
            } else {
                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                mActivityNextBtn.setOnClickListener(null);
            }
        }
    }
}
