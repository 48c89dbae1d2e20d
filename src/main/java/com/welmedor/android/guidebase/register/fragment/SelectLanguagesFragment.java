/*
 * Shows a list of languages loaded from a bundled JSON asset. The user can filter it by name
 * prefix and pick either one language (single mode) or several (multiple mode). onCreate reads the
 * newInstance arguments into fields, onCreateView wires the views through prepareUi, and
 * onActivityCreated runs prepareData, which loads the asset, pre-ticks matching languages and
 * fills the adapter. mLanguagesList holds the full list and every selection flag; the search
 * filter only changes what the adapter shows. Results go back through the hosting activity's
 * result Intent, after which that activity is finished.
 */
package com.welmedor.android.guidebase.register.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.model.entities.rest.Language;
import com.welmedor.android.guidebase.register.adapter.RegisterLanguagesAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Generic Select Languages Fragment.
 */
public class SelectLanguagesFragment extends BaseFragment implements TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back by handleBundleArgs; both must use the same
     * constants or an argument is silently ignored.
     */
    private static final String KEY_INCLUDE_MULTIPLE_ENTRIES = "key_include_multiple_entries";

    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";

    private static final String KEY_DEFAULT_LANGUAGE_TITLE = "key_default_language_title";

    private static final String KEY_SELECTED_OTHER_LANGUAGES = "key_selected_other_languages";

    /**
     * Full language list from the asset, holding each entry's selected and checkable flags;
     * filtering never removes entries from it, so ticks survive a search.
     */
    private final List<LanguageWrapper> mLanguagesList = new ArrayList<>();
    /**
     * Languages passed in as arguments; used only in prepareData to pre-tick entries with the same
     * name. The returned result is built from mLanguagesList, not from this list.
     */
    private final List<LanguageWrapper> mSelectedLanguagesList = new ArrayList<>();

    private RegisterLanguagesAdapter mRegisterLanguagesAdapter;
    private Button mDoneBtn;
    /**
     * True shows the Done button and allows many picks; false makes the first tap on a checkable
     * item return at once.
     */
    private boolean enableMultipleEntries;
    private String mTitleText;
    private TextView mTitleTextView;
    private TextView mCloseBtn;
    /**
     * Compared case-insensitively with each loaded name; the match is pre-selected, and in
     * multiple mode it is also made non-checkable.
     */
    private String mDefaultLanguage;

    /**
     * Instantiates a new instance of this fragment.
     *
     * @param includeMultipleEntries if it will support multiple entries of languages.
     *
     * @return A new created instance of this class.
     *
     */
    public static BaseFragment newInstance(final boolean includeMultipleEntries,
                                           @Nullable final String title,
                                           @NonNull final String defaultLanguage,
                                           @Nullable final ListWrapper selectedOtherLanguages) {

        // Values go through the arguments Bundle rather than fields because fragment arguments are
        // kept when the system recreates the fragment.
        final Bundle args = new Bundle();
        args.putBoolean(KEY_INCLUDE_MULTIPLE_ENTRIES, includeMultipleEntries);
        args.putString(KEY_ACTIONBAR_TITLE, title);
        args.putString(KEY_DEFAULT_LANGUAGE_TITLE, defaultLanguage);
        // May be null; the instanceof check in handleBundleArgs then fails and no language is
        // pre-ticked.
        args.putSerializable(KEY_SELECTED_OTHER_LANGUAGES, selectedOtherLanguages);

        final BaseFragment fragment = new SelectLanguagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are filled here, before onCreateView and onActivityCreated read them.
        final Bundle args = getArguments();
        if (args != null) {
            handleBundleArgs(args);
        }
    }

    /**
     * Each key is read only when present, so an absent key leaves the field at its default of
     * false or null.
     */
    private void handleBundleArgs(@NonNull final Bundle args) {
        if (args.containsKey(KEY_INCLUDE_MULTIPLE_ENTRIES)) {
            enableMultipleEntries = args.getBoolean(KEY_INCLUDE_MULTIPLE_ENTRIES);
        }

        // Get the Title to Be Displayed.
        if (args.containsKey(KEY_ACTIONBAR_TITLE)) {
            mTitleText = args.getString(KEY_ACTIONBAR_TITLE);
        }

        // Get the Default Language Name.
        if (args.containsKey(KEY_DEFAULT_LANGUAGE_TITLE)) {
            mDefaultLanguage = args.getString(KEY_DEFAULT_LANGUAGE_TITLE);
        }

        // Retrieve a List of Pre Selected Languages Passed as Parameter.
        if (args.containsKey(KEY_SELECTED_OTHER_LANGUAGES)) {
            // ListWrapper is used raw here, so each element is type-checked, and anything that is
            // not a LanguageWrapper is dropped.
            final Serializable serializable = args.getSerializable(KEY_SELECTED_OTHER_LANGUAGES);
            if (serializable instanceof ListWrapper) {
                final ListWrapper languages = (ListWrapper) serializable;
                for (int i = 0; i < languages.getData().size(); i++) {
                    final Object object = languages.getData().get(i);
                    if (object instanceof LanguageWrapper) {
                        final LanguageWrapper language = (LanguageWrapper) object;
                        mSelectedLanguagesList.add(language);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View layoutView = inflater.inflate(R.layout.fragment_register_select_language,
                container,
                false);

        prepareUi(layoutView);
        return layoutView;
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        // NEXT or DONE on the keyboard acts like the Done button, but only in multiple mode and
        // only while the button is enabled, which means at least one language is ticked. Returning
        // false still lets the default editor action run.
        final EditText mSearchEditText = (EditText) layoutView.findViewById(R.id.content_search);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
                        && enableMultipleEntries && mDoneBtn.isEnabled()) {
                    handleDoneBtnClick();
                }
                return false;
            }
        });

        // Created empty; prepareData fills it once the asset is parsed.
        mRegisterLanguagesAdapter = new RegisterLanguagesAdapter(getActivity());
        final ListView mListView = (ListView) layoutView.findViewById(R.id.adapter_view);
        mListView.setAdapter(mRegisterLanguagesAdapter);
        mListView.setOnItemClickListener(this);

        // Prepare Done Button.
        mDoneBtn = (Button) layoutView.findViewById(R.id.ok);
        mDoneBtn.setOnClickListener(this);
        // Hidden in single mode because a tap on a list item returns the result directly.
        mDoneBtn.setVisibility(enableMultipleEntries ? View.VISIBLE : View.GONE);

        // Prepare Close Button.
        mCloseBtn = (TextView) layoutView.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);

        mTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareData reads assets from the activity and writes into the views set up by
        // prepareUi, so it runs only after onCreateView.
        prepareData();
    }

    @Override
    protected void prepareData() {
        // Set Title Text.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleTextView.setText(mTitleText);
        }

        // Prepare to Load Languages.
        try {
            // The asset is a JSON object whose keys map to Language entries. Each key becomes the
            // wrapper's first constructor argument, alongside the name and the native name.
            final InputStream stream = getActivity().getAssets().open("lang/languages.json");
            final String json = IOUtils.toString(stream, "UTF-8");
            stream.close();

            final Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson can build a
            // Map<String, Language> instead of raw maps.
            final Type mapType = new TypeToken<Map<String, Language>>() {
            }.getType();
            final Map<String, Language> map = gson.fromJson(json, mapType);

            final List<LanguageWrapper> languagesList = new ArrayList<>();
            for (final Map.Entry<String, Language> item : map.entrySet()) {
                final LanguageWrapper wrapper = new LanguageWrapper(item.getKey(),
                        item.getValue().getName(),
                        item.getValue().getNativeName());

                // An entry is pre-ticked if any passed-in language has the same name ignoring
                // case; for example, a passed "french" ticks a loaded "French".
                if (enableMultipleEntries) {
                    for (final LanguageWrapper selectedLanguage : mSelectedLanguagesList) {
                        if (TextUtils.equals(selectedLanguage.getName().toLowerCase(),
                                wrapper.getName().toLowerCase())) {
                            wrapper.setSelected(true);
                        }
                    }
                }

                // Define if User Should Select the Default Language by Default.
                if (TextUtils.equals(wrapper.getName().toLowerCase(), mDefaultLanguage.toLowerCase())) {
                    // The default language is ticked in both modes. In multiple mode it is also
                    // made non-checkable, so getSelectedLanguages leaves it out of the
                    // other-languages result; in single mode it stays checkable and a tap returns
                    // it.
                    wrapper.setSelected(true);
                    if (enableMultipleEntries) {
                        // For Other Languages the Default Language Should not be Checkable.
                        wrapper.setCheckable(false);
                    }
                }
                languagesList.add(wrapper);
            }
            // The field is filled only after the whole list is built, so a failure partway through
            // leaves mLanguagesList empty.
            mLanguagesList.addAll(languagesList);
            mRegisterLanguagesAdapter.setData(mLanguagesList);

        } catch (final Exception e) {
            // Any read or parse failure ends the activity without setting a result.
            Logger.doLogException(e);
            getActivity().finish();
        }

        // The initial Done state comes from the pre-ticked count. In multiple mode with only the
        // default language ticked, the count is 0 because that entry is non-checkable, so Done
        // starts disabled.
        refreshDoneBtnState(getSelectedLanguages().getData().size());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        // Change Selection.
        if (view instanceof Checkable) {
            // Toggles the tapped row view; the count below is taken from the wrappers' isSelected
            // and isCheckable flags.
            final Checkable checkableView = (Checkable) view;
            checkableView.toggle();
        }

        // Refresh Button State.
        refreshDoneBtnState(getSelectedLanguages().getData().size());

        // In single mode a tap on a checkable language returns it under
        // RegisterThirdStepFragment's key and finishes. Non-checkable items, and any tap in
        // multiple mode, only toggle and refresh the button.
        final LanguageWrapper language = mRegisterLanguagesAdapter.getItem(position);
        if ((language != null) && language.isCheckable() && !enableMultipleEntries) {
            final Intent intent = new Intent();
            intent.putExtra(RegisterThirdStepFragment.KEY_NATIVE_LANGUAGE_RESULT, language);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Case-insensitive prefix match on the name; typing "sp" keeps "Spanish" but not
        // "Esperanto". Names shorter than the query are skipped, so substring never runs past the
        // end.
        final List<LanguageWrapper> filteredLanguages = new ArrayList<>();
        for (final LanguageWrapper language : mLanguagesList) {
            final String languageName = language.getName();
            if (!TextUtils.isEmpty(languageName)
                    && !TextUtils.isEmpty(s.toString())
                    && (languageName.length() >= s.length())) {

                final String trimLang = languageName.substring(0, s.length());
                if (TextUtils.equals(trimLang.toLowerCase(), s.toString().toLowerCase())) {
                    filteredLanguages.add(language);
                }
            }
        }

        // An empty query yields no matches, so the full list is shown again; a non-empty query
        // with no matches shows an empty list.
        if (filteredLanguages.isEmpty() && (s.length() == 0)) {
            mRegisterLanguagesAdapter.setData(mLanguagesList);
        } else {
            mRegisterLanguagesAdapter.setData(filteredLanguages);
        }
    }

    @Override
    public void onClick(final View v) {
        // Matched by identity against the stored button views.
        if (v == mDoneBtn) {
            handleDoneBtnClick();
        } else if (v == mCloseBtn) {
            // Close activity without returning anything.
            getActivity().finish();
        }
    }

    private void handleDoneBtnClick() {
        // Holds only ticked, checkable entries, so in multiple mode the default language is never
        // sent. The receiver must read it with the same literal key used below.
        final ListWrapper<LanguageWrapper> wrapper = getSelectedLanguages();

        // Send Selected Languages and Finish Activity.
        final Intent intent = new Intent();
        intent.putExtra("key_other_languages_result", wrapper);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /** Every ticked language, whatever the filter shows. */
    private ListWrapper<LanguageWrapper> getSelectedLanguages() {
        // Scans the full list rather than the adapter's filtered data, so entries hidden by the
        // search still count.
        final List<LanguageWrapper> selectedLanguages = new ArrayList<>();
        for (final LanguageWrapper language : mLanguagesList) {
            if (language.isSelected() && language.isCheckable()) {
                selectedLanguages.add(language);
            }
        }
        return new ListWrapper<>(selectedLanguages);
    }

    /**
     * A size of 0 removes the click listener, applies the silverChalice colour and disables the
     * button; any positive size restores this fragment as listener and applies sunrise_red.
     */
    private void refreshDoneBtnState(final int size) {
        // Define if Button is Active.
        mDoneBtn.setOnClickListener(size == 0 ? null : this);
        mDoneBtn.setBackgroundColor(getResources().getColor(size == 0 ? R.color.silverChalice : R
                .color.sunrise_red));
        mDoneBtn.setEnabled(size > 0);
    }
}
