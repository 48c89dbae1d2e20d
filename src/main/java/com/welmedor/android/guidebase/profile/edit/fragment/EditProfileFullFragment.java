/*
 * Shows the signed-in user's profile and lets each field be edited and saved on its own. prepareUi
 * binds the views and disables every submit button. prepareData then loads the user from
 * UserSession, and bindProfileInfo fills the fields and attaches text watchers that enable a
 * field's submit button once its text is non-empty. Tapping a field opens a picker activity.
 * onActivityResult writes the picked values into the fields and into the shared state
 * (mSelectedActivities, mNativeLanguage, mOtherLanguagesList, mImagePath). Each submit sends one
 * value through Ballista.editFullProfile, and syncLocalUserWithBackend then refetches the profile
 * into the session.
 */
package com.welmedor.android.guidebase.profile.edit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.common.views.spannables.SpannableClickTextUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.profile.UserActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.UserLanguage;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.register.activity.RegisterSelectLanguagesActivity;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance handles clicks from every interactive view and receives the image chooser's
 * callbacks. It also serves as a generic JSON response listener whose success path refetches the
 * profile.
 */
public class EditProfileFullFragment extends BaseFragment implements
        View.OnClickListener, ImageChooserListener, ResponseListener<JSONObject> {
    /**
     * Request codes for the picker screens. Each is passed to startActivityForResult in onClick
     * and matched again in onActivityResult, so the four values must stay distinct from each
     * other, from the chooser codes and from the crop request code.
     */
    public static final int CALLBACK_NATIVE_LANGUAGE = 4096;
    public static final int CALLBACK_OTHER_LANGUAGES = 4097;
    public static final int CALLBACK_ACTIVITIES = 4098;
    public static final int CALLBACK_HOMETOWN = 4099;
    /**
     * Argument key written by newInstance and read back by handleBundleArgs.
     */
    private static final String KEY_GUIDEBASE_USER = "key_guidebase_user";
    /**
     * Result extra keys read from the language picker's result intent. The picker must put its
     * results under exactly these strings.
     */
    public static final String KEY_NATIVE_LANGUAGE_RESULT = "key_native_language_result";
    public static final String KEY_OTHER_LANGUAGES_RESULT = "key_other_languages_result";
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Taken from the fragment arguments on attach, then replaced by the session user in
     * prepareData. bindProfileInfo reads the first name from it for the about header.
     */
    private GuidebaseUser mGuidebaseUser;
    private EditText mCertificateTxtView;
    private EditText mAboutTxtView;
    private EditText mHomeTownTxtView;
    private EditText mNativeLanguageTxtView;
    private EditText mOtherLanguagesTxtView;
    private EditText mActivitiesTxtView;
    private Button mCertificateSubmitBtn;
    private Button mAboutSubmitBtn;
    private Button mHomeTownSubmitBtn;
    private Button mNativeLanguageSubmitBtn;
    private Button mOtherLanguagesSubmitBtn;
    private Button mActivitiesSubmitBtn;
    private Button mUserImageSubmitBtn;
    private ImageView mUserImageView;
    /**
     * A new manager is created on every pick in chooseImage. onActivityResult forwards pick and
     * capture results only while it is non-null.
     */
    private ImageChooserManager imageChooserManager;
    /**
     * First holds the path returned by the chooser, then the cropped file's path.
     * sendProfileImageToBackend uploads whatever path it holds at that moment.
     */
    private String mImagePath;
    /**
     * Filled only from the activities picker result. It is passed back to the picker as the
     * current selection and sent on submit. It starts empty even though the field shows the
     * profile's existing activity names.
     */
    private final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    private LinearLayout mCertificateContainer;
    private TextView mAboutHeaderTextView;
    private TypefaceTextView mAgeTxtView;
    /**
     * Set from the profile language flagged as default, or from the native-language picker.
     * Sending other languages, and enabling that submit button, both require it to be non-null.
     */
    private UserLanguage mNativeLanguage;
    /**
     * The non-default languages as picker wrappers. It is seeded from the profile, replaced by the
     * other-languages picker result, and trimmed when a native language is chosen.
     */
    private final List<LanguageWrapper> mOtherLanguagesList = new ArrayList<>();
    private TypefaceTextView mFullNameTxtView;
    private final Calendar calendarInstance = Calendar.getInstance();
    private TypefaceButton mToolbarBackButton;

    /**
     * Stores the user as a Serializable in the fragment arguments, which the framework keeps when
     * the fragment is recreated.
     */
    @NonNull
    public static EditProfileFullFragment newInstance(@NonNull GuidebaseUser guidebaseUser) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_GUIDEBASE_USER, guidebaseUser);
        EditProfileFullFragment fragment = new EditProfileFullFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read on attach, so the user is known before any view exists.
        Bundle args = getArguments();

        if (args != null) {
            handleBundleArgs(args);
        }
    }

    /**
     * A missing key or a value of another type leaves mGuidebaseUser unchanged.
     */
    private void handleBundleArgs(@NonNull Bundle args) {
        if (args.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable serializable = args.getSerializable(KEY_GUIDEBASE_USER);

            if (serializable instanceof GuidebaseUser) {
                mGuidebaseUser = (GuidebaseUser) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_profile_full, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void prepareUi(@NonNull View layoutView) {
        TypefaceTextView toolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.edit_profile);
        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mFullNameTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_first_name);

        TypefaceTextView mFullNameDescriptionTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_verification_info_in_name_edit);
        TypefaceTextView mDateOfBirthDescriptionTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_verification_info_in_age_edit);
        SpannableClickTextUtils.createVerificationSpanObject(getActivity(), mFullNameDescriptionTxtView, mDateOfBirthDescriptionTxtView);
        mAboutHeaderTextView = (TextView)layoutView.findViewById(R.id.content_about_header);
        mUserImageView = (ImageView) layoutView.findViewById(R.id.content_image);
        mUserImageSubmitBtn = (Button) layoutView.findViewById(R.id.content_image_submit);
        mUserImageSubmitBtn.setOnClickListener(this);

        mAgeTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_age);

        mCertificateContainer = (LinearLayout) layoutView.findViewById(R.id.content_edit_certificate_container);
        mCertificateTxtView = (EditText) layoutView.findViewById(R.id.content_certificate);
        mCertificateSubmitBtn = (Button) layoutView.findViewById(R.id.content_certificate_submit);
        mCertificateSubmitBtn.setOnClickListener(this);

        mAboutTxtView = (EditText) layoutView.findViewById(R.id.content_about);
        mAboutSubmitBtn = (Button) layoutView.findViewById(R.id.content_about_submit);
        mAboutSubmitBtn.setOnClickListener(this);

        mActivitiesTxtView = (EditText) layoutView.findViewById(R.id.content_activities);
        // Guides get the offered-activities hint; every other session user type gets the
        // favourite-activities hint.
        mActivitiesTxtView.setHint(UserSession.getInstance().getCurrentUserType() == UserType.GUIDE ? R.string.offered_activities : R.string.favourite_acitivites);
        mActivitiesSubmitBtn = (Button) layoutView.findViewById(R.id.content_activities_submit);
        mActivitiesSubmitBtn.setOnClickListener(this);

        mOtherLanguagesTxtView = (EditText) layoutView.findViewById(R.id.content_other_languages);
        mOtherLanguagesSubmitBtn = (Button) layoutView.findViewById(R.id.content_other_languages_submit);
        mOtherLanguagesSubmitBtn.setOnClickListener(this);

        mNativeLanguageTxtView = (EditText) layoutView.findViewById(R.id.content_native_language);
        mNativeLanguageSubmitBtn = (Button) layoutView.findViewById(R.id.content_native_language_submit);
        mNativeLanguageSubmitBtn.setOnClickListener(this);

        mHomeTownTxtView = (EditText) layoutView.findViewById(R.id.content_hometown);
        mHomeTownSubmitBtn = (Button) layoutView.findViewById(R.id.content_hometown_submit);
        mHomeTownSubmitBtn.setOnClickListener(this);

        // Tapping these fields opens a picker screen through onClick rather than relying on typed
        // input.
        mActivitiesTxtView.setOnClickListener(this);
        mOtherLanguagesTxtView.setOnClickListener(this);
        mNativeLanguageTxtView.setOnClickListener(this);
        mHomeTownTxtView.setOnClickListener(this);
        mUserImageView.setOnClickListener(this);

        // Every submit button starts disabled. Only the text watchers added in bindProfileInfo, or
        // a successful crop result for the image button, enable them.
        mCertificateSubmitBtn.setEnabled(false);
        mAboutSubmitBtn.setEnabled(false);
        mActivitiesSubmitBtn.setEnabled(false);
        mNativeLanguageSubmitBtn.setEnabled(false);
        mOtherLanguagesSubmitBtn.setEnabled(false);
        mHomeTownSubmitBtn.setEnabled(false);
        mUserImageSubmitBtn.setEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so all view fields are bound before prepareData writes into
        // them.
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareData() {
        // The session user replaces any user taken from the arguments. If the session has no user,
        // the fields stay empty and no watchers are attached, so the submit buttons stay disabled.
        mGuidebaseUser = UserSession.getInstance().getGuidebaseUser();
        if (mGuidebaseUser != null) {
            bindProfileInfo(mGuidebaseUser);
        }
    }

    private void bindProfileInfo(@NonNull GuidebaseUser data) {
        // Skipped when the fragment is detached, because getString and getResources need an
        // attached activity.
        if (getActivity() != null) {
            // Joins first and last name with a space; for example "Ana" and "Lopez" become "Ana
            // Lopez".
            mFullNameTxtView.setText(String.format("%s %s", data.getName(), data.getLastname()));

            Avatar userImage = data.getAvatar();

            if (userImage != null && !TextUtils.isEmpty(userImage.getOriginalImage())) {
                Picasso.with(getActivity()).load(userImage.getOriginalImage()).transform(new CircleTransform()).fit().centerCrop().into(mUserImageView);
            }

            // The server's type string is upper-cased with the English locale so it matches the
            // enum constant whatever the device locale is. Enum.valueOf throws
            // IllegalArgumentException for any string with no matching constant.
            UserType type = UserType.valueOf(data.getType().toUpperCase(Locale.ENGLISH));

            // The certificate row is filled and shown only for guides; for every other type it is
            // removed from the layout.
            if (type == UserType.GUIDE) {
                mCertificateTxtView.setText(data.getCertification());
                mCertificateContainer.setVisibility(View.VISIBLE);
            } else {
                mCertificateContainer.setVisibility(View.GONE);
            }

            // This placeholder text is overwritten below by the joined activity names.
            mActivitiesTxtView.setText(type == UserType.EXPLORER ? getString(R.string.favourite_acitivites) : getString(R.string.offered_activities));
            // In the shown caller, data and mGuidebaseUser are the same object, so this reads the
            // same first name.
            mAboutHeaderTextView.setText(getString(R.string.about, mGuidebaseUser.getName()));
            mAgeTxtView.setText(data.getBirthday());
            mAboutTxtView.setText(data.getAbout());

            if (data.getHometown() != null) {
                // Formats the hometown as "name, country", for example "Porto, Portugal".
                mHomeTownTxtView.setText(String.format("%s, %s", data.getHometown().getName(), data.getHometown().getCountry()));
            }

            List<UserActivity> mActivities = data.getActivities();
            StringBuilder sb = new StringBuilder();
            // A separator is added only before names after the first, so three activities give
            // "Hiking, Diving, Climbing" with no trailing comma.
            for (UserActivity activity : mActivities) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(activity.getName());
            }

            mActivitiesTxtView.setText(sb.toString());
            String nativeLanguage = "";
            List<UserLanguage> mOtherLanguages = data.getLanguages();
            StringBuilder mLanguageSb = new StringBuilder();
            // The language flagged as default becomes the native language; if several are flagged,
            // the last one wins. Every other language is appended to the display text and added to
            // mOtherLanguagesList, with its name passed twice to the wrapper constructor.
            for (UserLanguage language : mOtherLanguages) {
                if (language.isDefault()) {
                    nativeLanguage = language.getName();
                    mNativeLanguage = language;
                } else {
                    if (mLanguageSb.length() > 0) {
                        mLanguageSb.append(", ");
                    }
                    LanguageWrapper wrapper = new LanguageWrapper(language.getShortName(), language.getName(), language.getName());
                    mOtherLanguagesList.add(wrapper);
                    mLanguageSb.append(language.getName());
                }
            }
            // These texts are set before the watchers are added, so the initial fill does not
            // enable any submit button.
            mNativeLanguageTxtView.setText(nativeLanguage);
            mOtherLanguagesTxtView.setText(mLanguageSb.toString());

            // Each watcher follows the same pattern. After every edit it enables the button,
            // attaches this fragment as its click listener and paints it red when the text is
            // non-empty. Otherwise it disables the button, clears the listener and paints it grey.
            mCertificateTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only emptiness counts, so a single space enables the button.
                    boolean enabled = !TextUtils.isEmpty(editable.toString());
                    mCertificateSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mCertificateSubmitBtn.setEnabled(enabled);
                    mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });

            mAboutTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean enabled = !TextUtils.isEmpty(editable.toString());
                    mAboutSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mAboutSubmitBtn.setEnabled(enabled);
                    mAboutSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });

            mActivitiesTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean enabled = !TextUtils.isEmpty(editable.toString());
                    mActivitiesSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mActivitiesSubmitBtn.setEnabled(enabled);
                    mActivitiesSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });

            mNativeLanguageTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean enabled = !TextUtils.isEmpty(editable.toString());
                    mNativeLanguageSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mNativeLanguageSubmitBtn.setEnabled(enabled);
                    mNativeLanguageSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });

            mOtherLanguagesTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Also requires a native language, because sendOtherLanguagesToBackend sends
                    // the native language with the list and sends nothing without it.
                    boolean enabled = !TextUtils.isEmpty(editable.toString()) && mNativeLanguage != null;
                    mOtherLanguagesSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mOtherLanguagesSubmitBtn.setEnabled(enabled);
                    mOtherLanguagesSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });

            mHomeTownTxtView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean enabled = !TextUtils.isEmpty(editable.toString());
                    mHomeTownSubmitBtn.setOnClickListener(enabled ? EditProfileFullFragment.this : null);
                    mHomeTownSubmitBtn.setEnabled(enabled);
                    mHomeTownSubmitBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. Submit buttons reach here only while their watcher or the
        // crop result has attached this listener.
        if (v == mActivitiesTxtView) {
            // Passes the current selection so the picker can show it, then slides the picker in
            // from the left.
            Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, mSelectedActivities, false, false);
            startActivityForResult(intent, CALLBACK_ACTIVITIES);
            getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        } else if (v == mNativeLanguageTxtView) {
            // Opens the language picker with false, the native-language title, the current native
            // name and no list. The other-languages branch below passes true and the current list
            // instead.
            Intent intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), false, getResources().getString(R.string.native_language), mNativeLanguageTxtView.getText().toString(), null);
            startActivityForResult(intent, CALLBACK_NATIVE_LANGUAGE);
        } else if (v == mOtherLanguagesTxtView) {
            Intent intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), true, getResources().getString(R.string.other_languages), mNativeLanguageTxtView.getText().toString(), new ListWrapper<LanguageWrapper>(mOtherLanguagesList));
            startActivityForResult(intent, CALLBACK_OTHER_LANGUAGES);
        } else if (v == mHomeTownTxtView) {
            // The hometown picker's result arrives under CALLBACK_HOMETOWN.
            Intent intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getResources().getString(R.string.hometown), true);
            startActivityForResult(intent, CALLBACK_HOMETOWN);
        } else if (v == mUserImageView) {
            handleTakeAPictureClick();
        } else if (v == mToolbarBackButton) {
            // Closes the host activity with a slide-out to the right.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
        } else if (v == mAboutSubmitBtn) {
            sendAboutToBackend();
        } else if (v == mActivitiesSubmitBtn) {
            sendActivitiesToBackend();
        } else if (v == mNativeLanguageSubmitBtn) {
            sendNativeLanguageToBackend();
        } else if (v == mOtherLanguagesSubmitBtn) {
            sendOtherLanguagesToBackend();
        } else if (v == mHomeTownSubmitBtn) {
            sendHometownToBackend();
        } else if (v == mUserImageSubmitBtn) {
            sendProfileImageToBackend();
        } else if (v == mCertificateSubmitBtn) {
            sendCertificateInfoToBackend();
        }
    }

    /**
     * editFullProfile takes seven field values followed by a listener. Each sender fills only its
     * own slot and passes null for the rest; the certificate goes in the second slot.
     */
    private void sendCertificateInfoToBackend() {
        String certificate = mCertificateTxtView.getText().toString();

        if (!TextUtils.isEmpty(certificate)) {
            hideKeyboard();
            // The dialog stays up until syncLocalUserWithBackend's callback dismisses it, or until
            // this request's onError does.
            showProgressDialog();
            Ballista.getInstance(getActivity()).editFullProfile(null, certificate, null, null, null, null, null, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    // The response can arrive after the fragment is detached, so the button is
                    // reset only while attached. The profile resync runs either way.
                    if (getActivity() != null) {
                        mCertificateSubmitBtn.setEnabled(false);
                        mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    private void handleTakeAPictureClick() {
        // Offers gallery and camera as list items. The click index follows the order of the array,
        // so 0 is gallery and 1 is camera.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_image_source));
        builder.setItems(new CharSequence[]{getString(R.string.gallery),
                        getString(R.string.camera)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // pick from gallery
                                chooseImage(ChooserType.REQUEST_PICK_PICTURE);
                                break;
                            }
                            case 1: {
                                // capture with camera
                                chooseImage(ChooserType.REQUEST_CAPTURE_PICTURE);
                                break;
                            }
                        }
                    }
                });

        builder.show();
    }

    /**
     * Builds a chooser bound to this fragment so the picker's activity result returns to
     * onActivityResult here. Any exception from choose is logged, and mImagePath then keeps its
     * previous value.
     */
    private void chooseImage(int chooserType) {
        imageChooserManager = new ImageChooserManager(
                this,
                chooserType,
                getActivity().getPackageName(), false);
        imageChooserManager.setImageChooserListener(this);

        try {
            mImagePath = imageChooserManager.choose();
        } catch (Exception e) {
            Logger.doLogException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, so a cancelled picker leaves every field and all
        // state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (imageChooserManager != null) {
                    // Hands the result back to the chooser, which then calls onImageChosen or
                    // onError(String).
                    imageChooserManager.submit(requestCode, data);
                }
            } else if (requestCode == 1337) {
                // result of the photo crop screen
                String mCroppedImagePath = data.getStringExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH);

                // A non-empty cropped path updates the round preview, enables the image submit
                // button and paints it red.
                if (!TextUtils.isEmpty(mCroppedImagePath)) {
                    mImagePath = mCroppedImagePath;
                    Picasso.with(getActivity()).load(new File(mCroppedImagePath)).transform(new CircleTransform()).fit().centerCrop().into(mUserImageView);
                    mUserImageSubmitBtn.setEnabled(true);
                    mUserImageSubmitBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
                }
            } else if (requestCode == CALLBACK_ACTIVITIES) {
                // The extras key must match the one the activities picker writes. A missing intent
                // or extra leaves the current selection as it was.
                ActivitiesSelectedEvent serializableExtra = data != null ? (ActivitiesSelectedEvent) data.getSerializableExtra("key_selected_activities") : null;

                if (serializableExtra != null) {
                    mSelectedActivities.clear();
                    mSelectedActivities.addAll(serializableExtra.getWhatActivities());
                    // The new selection replaces the old one entirely before it is formatted for
                    // display.
                    String activities = ViewUtils.formatSportActivities(getActivity(), mSelectedActivities);
                    mActivitiesTxtView.setText(activities);
                }
            } else if (requestCode == CALLBACK_HOMETOWN) {
                // Shows the picked place's formatted address. That text is exactly what
                // sendHometownToBackend later sends.
                GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra(RegisterThirdStepFragment.KEY_COUNTRY_RESULT);

                if (mGoogleLocationResult != null) {
                    mHomeTownTxtView.setText(mGoogleLocationResult.getFormattedAddress());
                }
            } else if (requestCode == CALLBACK_OTHER_LANGUAGES) {
                // Replaces the other-languages list with the picker's list. Entries that are not
                // LanguageWrapper are skipped, and a comma is written after every entry except the
                // one at the list's last index.
                Serializable serializable = data.getSerializableExtra(KEY_OTHER_LANGUAGES_RESULT);

                if (serializable instanceof ListWrapper) {
                    mOtherLanguagesList.clear();
                    StringBuilder builder = new StringBuilder();
                    ListWrapper listWrapper = (ListWrapper) serializable;
                    for (int i = 0; i < listWrapper.getData().size(); i++) {
                        Object object = listWrapper.getData().get(i);
                        if (object instanceof LanguageWrapper) {
                            LanguageWrapper languageWrapper = (LanguageWrapper) object;
                            builder.append(languageWrapper.getName());

                            if (i != listWrapper.getData().size() - 1) {
                                builder.append(", ");
                            }

                            mOtherLanguagesList.add(languageWrapper);
                        }
                    }

                    mOtherLanguagesTxtView.setText(builder.toString());
                }
            } else if (requestCode == CALLBACK_NATIVE_LANGUAGE) {
                Serializable serializable = data.getSerializableExtra(KEY_NATIVE_LANGUAGE_RESULT);

                // Builds a fresh UserLanguage with only a name and short name, and shows the name
                // in the native field.
                if (serializable instanceof LanguageWrapper) {
                    LanguageWrapper language = (LanguageWrapper) serializable;
                    mNativeLanguage = new UserLanguage();
                    mNativeLanguage.setName(language.getName());
                    mNativeLanguage.setShortName(language.getShortName());
                    mNativeLanguageTxtView.setText(language.getName());
                    LanguageWrapper languageToRemove = null;

                    // Finds a case-insensitive name match among the other languages so that no
                    // language ends up both native and other. If several match, only the last one
                    // is removed. For example, native "English" with others ["english", "French"]
                    // leaves ["French"].
                    for (int i = 0; i < mOtherLanguagesList.size(); i++) {
                        LanguageWrapper lang = mOtherLanguagesList.get(i);

                        if (TextUtils.equals(lang.getName().toLowerCase(), language.getName().toLowerCase())) {
                            languageToRemove = lang;
                        }
                    }

                    if (languageToRemove != null) {
                        mOtherLanguagesList.remove(languageToRemove);
                    }

                    // Rebuilds the other-languages text from the trimmed list. This fires that
                    // field's watcher, so the other-languages submit button updates too.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < mOtherLanguagesList.size(); i++) {
                        LanguageWrapper lang = mOtherLanguagesList.get(i);
                        builder.append(lang.getName());

                        if (i != mOtherLanguagesList.size() - 1) {
                            builder.append(", ");
                        }
                    }

                    mOtherLanguagesTxtView.setText(builder.toString());
                }
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chosenImage == null) {
                        Toaster.doToast(getActivity(), R.string.error);
                    } else {
                        Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                        intent.putExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH, chosenImage.getFilePathOriginal());
                        intent.putExtra(PhotoCropActivity.KEY_CROP_TYPE, PhotoCropActivity.CROP_TYPE_PROFILE);
                        // Uses the same literal request code that onActivityResult matches for the
                        // crop result.
                        startActivityForResult(intent, 1337);
                    }
                }
            });
        }
    }

    @Override
    public void onError(String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.doToast(getActivity(), R.string.error);
                }
            });
        }
    }

    /**
     * Sends the about text in the third slot. An empty field sends nothing.
     */
    private void sendAboutToBackend() {
        String about = mAboutTxtView.getText().toString();

        if (!TextUtils.isEmpty(about)) {
            hideKeyboard();
            showProgressDialog();
            Ballista.getInstance(getActivity()).editFullProfile(null, null, about, null, null, null, null, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (getActivity() != null) {
                        mAboutSubmitBtn.setEnabled(false);
                        mAboutSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Uploads the image path in the first slot. There is no keyboard to hide here, since the path
     * comes from the crop screen.
     */
    private void sendProfileImageToBackend() {
        if (!TextUtils.isEmpty(mImagePath)) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).editFullProfile(mImagePath, null, null, null, null, null, null, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (getActivity() != null) {
                        mUserImageSubmitBtn.setEnabled(false);
                        mUserImageSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Sends the picked activities in the fourth slot with no emptiness check. If the picker was
     * never used, that is the empty list.
     */
    private void sendActivitiesToBackend() {
        showProgressDialog();
        Ballista.getInstance(getActivity()).editFullProfile(null, null, null, mSelectedActivities, null, null, null, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                if (getActivity() != null) {
                    mActivitiesSubmitBtn.setEnabled(false);
                    mActivitiesSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                }
                syncLocalUserWithBackend();
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the native language in the fifth slot. Nothing is sent while it is null.
     */
    private void sendNativeLanguageToBackend() {
        if (mNativeLanguage != null) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).editFullProfile(null, null, null, null, mNativeLanguage, null, null, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (getActivity() != null) {
                        mNativeLanguageSubmitBtn.setEnabled(false);
                        mNativeLanguageSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Converts the wrappers to UserLanguage objects, dropping later entries whose short name was
     * already added. For example, [en, fr, en] becomes [en, fr].
     */
    private void sendOtherLanguagesToBackend() {
        List<UserLanguage> languages = new ArrayList<>();
        for (LanguageWrapper lang : mOtherLanguagesList) {
            boolean contains = false;

            for (UserLanguage userLanguage : languages) {
                if (TextUtils.equals(userLanguage.getShortName(), lang.getShortName())) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                UserLanguage language = new UserLanguage();
                language.setName(lang.getName());
                language.setShortName(lang.getShortName());
                languages.add(language);
            }
        }

        if (mNativeLanguage != null) {
            showProgressDialog();
            // The native language goes in the fifth slot alongside the list in the sixth.
            Ballista.getInstance(getActivity()).editFullProfile(null, null, null, null, mNativeLanguage, languages, null, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (getActivity() != null) {
                        mOtherLanguagesSubmitBtn.setEnabled(false);
                        mOtherLanguagesSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Sends the displayed hometown text as a plain string in the seventh slot.
     */
    private void sendHometownToBackend() {
        if (!TextUtils.isEmpty(mHomeTownTxtView.getText().toString())) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).editFullProfile(null, null, null, null, null, null, mHomeTownTxtView.getText().toString(), new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    if (getActivity() != null) {
                        mHomeTownSubmitBtn.setEnabled(false);
                        mHomeTownSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                    }
                    syncLocalUserWithBackend();
                }

                @Override
                public void onError(Object error) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * After any successful edit, the profile is fetched again and stored in the session with
     * login, so other screens see the saved values. The progress dialog is dismissed on both
     * success and failure.
     */
    private void syncLocalUserWithBackend() {
        Ballista.getInstance(getActivity()).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                UserSession.getInstance().login(data);
                dismissProgressDialog();
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }


    @Override
    public void onResponse(JSONObject data) {
        syncLocalUserWithBackend();
    }

    @Override
    public void onError(Object error) {
        dismissProgressDialog();
        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
    }
}
