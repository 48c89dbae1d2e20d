/*
 * Lets a user edit their own profile: the user object arrives in the fragment arguments, is bound
 * into the views, and is then changed through picker screens for activities, native and other
 * languages, hometown and photo. Picker results come back through onActivityResult and are held in
 * shared fields (mSelectedActivities, mNativeLanguage, mOtherLanguagesList, mImagePath) and in the
 * view texts. Every edit or result re-runs the same four-field check, which turns the submit
 * button on or off. Submitting sends the edit request, then reloads the user's profile into the
 * session before finishing the activity with RESULT_OK. The arguments must be read in onAttach and
 * the views found in prepareUi before onActivityCreated binds data and computes the first button
 * state.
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
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the listener for ImageChooserManager,
 * whose onImageChosen and onError callbacks lead into the crop step.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, ImageChooserListener {

    /**
     * onActivityResult tells results apart only by these request codes, so they must stay distinct
     * from each other, from the crop code 1337 and from the ChooserType pick and capture codes.
     */
    public static final int CALLBACK_ACTIVITIES = 4098;
    public static final int CALLBACK_OTHER_LANGUAGES = 4097;
    public static final int CALLBACK_NATIVE_LANGUAGE = 4096;
    public static final int CALLBACK_HOMETOWN = 4099;
    /**
     * Extra keys that onActivityResult reads from the language picker's result intents.
     */
    public static final String KEY_NATIVE_LANGUAGE_RESULT = "key_native_language_result";
    public static final String KEY_OTHER_LANGUAGES_RESULT = "key_other_languages_result";
    /**
     * Argument key written by newInstance and read by handleBundleArgs.
     */
    private static final String KEY_GUIDEBASE_USER = "key_guidebase_user";

    private TypefaceTextView mAgeTxtView;
    private TypefaceTextView mUserNameTxtView;
    private EditText mAboutTxtView;
    private ImageView mUserImageView;
    private BorderIconTextView mActivitiesTxtView;
    private BorderIconTextView mOtherLanguagesTxtView;
    private BorderIconTextView mNativeLanguageTxtView;
    private BorderIconTextView mHomeTownTxtView;
    private TypefaceTextView mPastBookingsTxtView;
    private TypefaceTextView mReplyRateTxtView;
    private GuidebaseRatingBar mRatingBar;
    private TypefaceTextView mRatingTxtView;
    private Button mSubmitBtn;
    private TextView mCloseBtn;
    private ImageChooserManager imageChooserManager;
    /**
     * Starts as the path returned by choose(), then is replaced by the cropped file's path; it
     * stays null if no photo was picked, and submit passes it on as is.
     */
    private String mImagePath;
    private GuidebaseUser mGuidebaseUser;
    /**
     * Filled only from the activity picker's result, not from the profile, and handed back to the
     * picker as the current selection; submit sends this list.
     */
    private final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    /**
     * Set from the profile's default language during binding, or rebuilt from a native-language
     * pick; submit sends its short name.
     */
    private UserLanguage mNativeLanguage;
    /**
     * Holds the non-default languages. Binding appends to it, and the picker results replace its
     * contents.
     */
    private final List<LanguageWrapper> mOtherLanguagesList = new ArrayList<>();
    private TypefaceTextView mVerifiedIcon;
    private TypefaceTextView mVerifiedTxt;

    /**
     * Stores the user as a Serializable argument so onAttach can read it back, also when the
     * fragment is recreated.
     */
    @NonNull
    public static EditProfileFragment newInstance(@NonNull GuidebaseUser user) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_GUIDEBASE_USER, user);
        final EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The user is read here, before onActivityCreated calls prepareData, which needs it.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            handleBundleArgs(mBundle);
        }
    }

    private void handleBundleArgs(@NonNull Bundle mBundle) {
        if (mBundle.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable guidebaseUserSerializable = mBundle.getSerializable(KEY_GUIDEBASE_USER);

            // The user is taken only if the stored value is a GuidebaseUser; otherwise
            // mGuidebaseUser stays null and prepareData binds nothing.
            if (guidebaseUserSerializable instanceof GuidebaseUser) {
                mGuidebaseUser = (GuidebaseUser) guidebaseUserSerializable;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareUi(view);
    }

    @Override
    public void prepareUi(@NonNull View layoutView) {

        // The name view is disabled and not focusable, so the name can't be edited here; submit
        // sends the name parts from mGuidebaseUser instead.
        mUserNameTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_title);
        mUserNameTxtView.setEnabled(false);
        mUserNameTxtView.setFocusable(false);
        mUserNameTxtView.setFocusableInTouchMode(false);

        TypefaceTextView mFullNameDescriptionTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_verification_info_in_name_edit);
        SpannableClickTextUtils.createVerificationSpanObject(getActivity(), mFullNameDescriptionTxtView);

        mRatingBar = (GuidebaseRatingBar) layoutView.findViewById(R.id.content_rating);
        mRatingBar.setRating(0);

        // No listener is set here; refreshSubmitButtonStates adds or removes it, so a tap submits
        // only while the form passes the check.
        mSubmitBtn = (Button) layoutView.findViewById(R.id.submit);

        mUserImageView = (ImageView) layoutView.findViewById(R.id.content_image);
        mRatingTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_rating_text);
        mAgeTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_age);
        mPastBookingsTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_booking);
        mReplyRateTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_reply_rate);
        mAboutTxtView = (EditText) layoutView.findViewById(R.id.content_about);
        mActivitiesTxtView = (BorderIconTextView) layoutView.findViewById(R.id.content_activities);
        mOtherLanguagesTxtView = (BorderIconTextView) layoutView.findViewById(R.id.content_other_languages);
        mNativeLanguageTxtView = (BorderIconTextView) layoutView.findViewById(R.id.content_native_language);
        mHomeTownTxtView = (BorderIconTextView) layoutView.findViewById(R.id.content_hometown);
        mVerifiedIcon = (TypefaceTextView) layoutView.findViewById(R.id.content_verified);
        mVerifiedTxt = (TypefaceTextView) layoutView.findViewById(R.id.content_verified_text);

        // Multi-line "about" field that re-validates the form on every change
        mAboutTxtView.setSingleLine(false);
        mAboutTxtView.setMinLines(5);
        mAboutTxtView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so clearing the about text turns the submit button off at
                // once.
                refreshSubmitButtonStates();
            }
        });


        mCloseBtn = (TextView) layoutView.findViewById(R.id.close);

        // Register listeners
        mCloseBtn.setOnClickListener(this);
        mActivitiesTxtView.setOnClickListener(this);
        mOtherLanguagesTxtView.setOnClickListener(this);
        mNativeLanguageTxtView.setOnClickListener(this);
        mHomeTownTxtView.setOnClickListener(this);
        mUserImageView.setOnClickListener(this);
    }

    /**
     * Runs after onViewCreated, so all view fields are set before data is bound into them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When activity is created, start filling the Textviews
        prepareData();
        // Computes the first button state from the values just bound; for example, a profile with
        // no hometown starts with submit disabled.
        refreshSubmitButtonStates();
    }

    @Override
    protected void prepareData() {
        if (mGuidebaseUser != null) {
            bindProfileInfo(mGuidebaseUser);
        }
    }

    /**
     * Binds nothing if the fragment has no activity. The activity and language lines are built by
     * joining names with ", ".
     */
    private void bindProfileInfo(@NonNull GuidebaseUser data) {
        final String title;

        if (getActivity() != null) {
            title = String.format("%s %s", data.getName(), data.getLastname());
            Avatar userImage = data.getAvatar();
            if (userImage != null && !TextUtils.isEmpty(userImage.getOriginalImage())) {
                Picasso.with(getActivity()).load("http://" + userImage.getOriginalImage()).fit().centerCrop().into(mUserImageView);
            }

            // Uppercasing with Locale.ENGLISH keeps the enum lookup independent of the device
            // locale. valueOf throws IllegalArgumentException when the type string matches no
            // UserType constant.
            UserType type = UserType.valueOf(data.getType().toUpperCase(Locale.ENGLISH));

            mActivitiesTxtView.setText(type == UserType.EXPLORER ? getString(R.string.favourite_acitivites) : getString(R.string.offered_activities));

            mUserNameTxtView.setText(title);

            // if rating is 0, make it 5.
            mRatingBar.setRating((mGuidebaseUser.getReviews() == 0) ? 5.f : mGuidebaseUser.getReviews());
            // The review count is shown in parentheses; 12 becomes "(12)".
            mRatingTxtView.setText(String.format("(%s)", String.valueOf(data.getReviewsNumber())));


            // INVISIBLE hides an empty age but keeps its space in the layout.
            mAgeTxtView.setVisibility(TextUtils.isEmpty(data.getAge()) ? View.INVISIBLE : View.VISIBLE);
            mAgeTxtView.setText(getString(R.string.years_old, String.valueOf(data.getAge())));

            mPastBookingsTxtView.setText(String.format("%d", data.getBooking()));
            // The reply rate is rounded before "%d", which accepts only integer types; 87.6 is
            // shown as "88".
            mReplyRateTxtView.setText(String.format("%d", Math.round(data.getReplyRate())));
            mAboutTxtView.setText(data.getAbout());

            // Shown as "name, country", and only when a hometown is present.
            if (data.getHometown() != null) {
                mHomeTownTxtView.setText(String.format("%s, %s", data.getHometown().getName(), data.getHometown().getCountry()));
            }

            final List<UserActivity> mActivities = data.getActivities();
            final StringBuilder sb = new StringBuilder();
            // A separator goes before every name after the first, so [A, B, C] becomes "A, B, C",
            // and an empty list leaves the text empty.
            for (UserActivity activity : mActivities) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(activity.getName());
            }

            mActivitiesTxtView.setText(sb.toString());

            // Languages

            String nativeLanguage = "";

            final List<UserLanguage> mOtherLanguages = data.getLanguages();
            final StringBuilder mLanguageSb = new StringBuilder();

            // A language marked default becomes the native language, and the last such entry wins
            // if several are marked. Every other language is both appended to mOtherLanguagesList
            // and joined into the text.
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

            mNativeLanguageTxtView.setText(nativeLanguage);
            mOtherLanguagesTxtView.setText(mLanguageSb.toString());

            // Switches the icon glyph, its color and the label between the verified and
            // not-verified states.
            if (data.isVerified()) {
                mVerifiedIcon.setText(R.string.icon_font_verified);
                mVerifiedIcon.setTextColor(getResources().getColor(R.color.iconfont_green_check));
                mVerifiedTxt.setText(R.string.verified);
            } else {
                mVerifiedIcon.setText(R.string.icon_font_cancel);
                mVerifiedIcon.setTextColor(getResources().getColor(R.color.iconfont_error_red));
                mVerifiedTxt.setText(R.string.not_verified_short);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields.
        if (v == mActivitiesTxtView) {
            Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), false, mSelectedActivities, false, false);
            startActivityForResult(intent, CALLBACK_ACTIVITIES);
            getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        } else if (v == mNativeLanguageTxtView) {

            // The native and other-language screens use the same picker with a different flag and
            // title. Both get the current native language text, and only the other-language call
            // also gets mOtherLanguagesList.
            Intent intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), false, getResources().getString(R.string.native_language), mNativeLanguageTxtView.getText(), null);
            startActivityForResult(intent, CALLBACK_NATIVE_LANGUAGE);

        } else if (v == mOtherLanguagesTxtView) {
            Intent intent = RegisterSelectLanguagesActivity.getLaunchIntent(getActivity(), true, getResources().getString(R.string.other_languages), mNativeLanguageTxtView.getText(), new ListWrapper<>(mOtherLanguagesList));
            startActivityForResult(intent, CALLBACK_OTHER_LANGUAGES);

        } else if (v == mHomeTownTxtView) {
            Intent intent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getResources().getString(R.string.hometown), false);
            startActivityForResult(intent, CALLBACK_HOMETOWN);

        } else if (v == mUserImageView) {
            handleTakeAPictureClick();
        } else if (v == mCloseBtn){
            // Closing finishes without setting a result.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);

        } else if (v == mSubmitBtn) {
            // Reachable only while refreshSubmitButtonStates has this fragment set as the submit
            // listener.
            updateProfileToBackend();
        }
    }

    private void handleTakeAPictureClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_image_source));
        builder.setItems(new CharSequence[]
                        {getString(R.string.gallery), getString(R.string.camera)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indexes follow the item array order: 0 is the gallery and 1 is the
                        // camera.
                        switch (which) {
                            case 0:
                                chooseImage(ChooserType.REQUEST_PICK_PICTURE);
                                break;
                            case 1:
                                chooseImage(ChooserType.REQUEST_CAPTURE_PICTURE);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Depending on Chooser types (either Camera / Photo from gallery) choose an image
     */
    private void chooseImage(int chooserType) {
        // A new manager is made for each pick and kept in the field, so onActivityResult can hand
        // the result to it. Any exception from choose() is logged and swallowed, and mImagePath
        // keeps its old value.
        imageChooserManager = new ImageChooserManager(this, chooserType, getActivity().getPackageName(), false);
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

        // Canceled or failed results are ignored entirely, and the submit state is not refreshed
        // for them.
        if (Activity.RESULT_OK == resultCode) {


            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (imageChooserManager != null) {
                    // The image result goes to the manager, which then calls onImageChosen or
                    // onError.
                    imageChooserManager.submit(requestCode, data);
                }
            } else if (requestCode == 1337) { // From photo crop activity
                // The cropped path replaces the picked path, so submit uploads the cropped image,
                // and the preview is loaded from that local file.
                String mCroppedImagePath = data.getStringExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH);
                if (!TextUtils.isEmpty(mCroppedImagePath)) {
                    mImagePath = mCroppedImagePath;
                    Picasso.with(getActivity()).load(new File(mCroppedImagePath)).fit().centerCrop().into(mUserImageView);

                }
            }
            // Activities choose
            if (requestCode == CALLBACK_ACTIVITIES) {
                ActivitiesSelectedEvent serializableExtra = null;
                if (data != null) {
                    serializableExtra = (ActivitiesSelectedEvent) data.getSerializableExtra("key_selected_activities");
                }
                if (serializableExtra != null) {
                    mSelectedActivities.clear();
                    mSelectedActivities.addAll(serializableExtra.getWhatActivities());
                    ViewUtils.updateActivitiesLabel(mActivitiesTxtView, false, mSelectedActivities);
                }
            } else if (requestCode == CALLBACK_HOMETOWN) {
                // Only the formatted address text is kept; submit sends this label as the
                // location.
                GoogleLocationSearchResult mGoogleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra(RegisterThirdStepFragment.KEY_COUNTRY_RESULT);
                if (mGoogleLocationResult != null) {
                    mHomeTownTxtView.setText(mGoogleLocationResult.getFormattedAddress());
                }
            } else if (requestCode == CALLBACK_OTHER_LANGUAGES) {
                Serializable otherLanguageSerializableObj = data.getSerializableExtra(KEY_OTHER_LANGUAGES_RESULT);

                // Rebuilds the list and the label from the result, skipping entries that are not
                // LanguageWrapper; three languages become "A, B, C".
                if (otherLanguageSerializableObj instanceof ListWrapper) {
                    StringBuilder builder = new StringBuilder();

                    ListWrapper listWrapper = (ListWrapper) otherLanguageSerializableObj;
                    mOtherLanguagesList.clear();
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
                Serializable nativeLanguageSerializableObj = data.getSerializableExtra(KEY_NATIVE_LANGUAGE_RESULT);
                if (nativeLanguageSerializableObj instanceof LanguageWrapper) {
                    LanguageWrapper language = (LanguageWrapper) nativeLanguageSerializableObj;
                    // A new UserLanguage is built from the picked name and short name, replacing
                    // the one taken from the profile.
                    mNativeLanguage = new UserLanguage();
                    mNativeLanguage.setName(language.getName());
                    mNativeLanguage.setShortName(language.getShortName());
                    mNativeLanguageTxtView.setText(language.getName());

                    // Drop the new native language from the other languages list
                    LanguageWrapper languageToRemove = null;
                    for (int i = 0; i < mOtherLanguagesList.size(); i++) {
                        LanguageWrapper lang = mOtherLanguagesList.get(i);
                        if (TextUtils.equals(lang.getName().toLowerCase(), language.getName().toLowerCase())) {
                            languageToRemove = lang;
                        }
                    }

                    if (languageToRemove != null) {
                        mOtherLanguagesList.remove(languageToRemove);
                    }

                    // Rebuilds the other-languages label from the remaining list, with no
                    // separator after the last name.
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

            // Re-checks the form after every successful result, because a picker may have filled
            // or replaced a required field.
            refreshSubmitButtonStates();
        }

    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The manager may call back off the main thread, so the UI work is posted to it. Request
        // code 1337 must match the crop branch in onActivityResult.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (chosenImage == null) {
                    Toaster.doToast(getActivity(), R.string.error);
                } else {
                    Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                    intent.putExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH, chosenImage.getFilePathOriginal());
                    intent.putExtra(PhotoCropActivity.KEY_CROP_TYPE, PhotoCropActivity.CROP_TYPE_PROFILE);
                    startActivityForResult(intent, 1337);
                }
            }
        });

    }

    @Override
    public void onError(String reason) {
        // Any chooser failure shows only a generic error toast, and nothing else changes.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toaster.doToast(getActivity(), R.string.error);
            }
        });
    }


    /**
     * Update new user object to backend
     */
    private void updateProfileToBackend() {
        boolean errorFound = false;

        String firstAndLastName = mUserNameTxtView.getText().toString();
        if (TextUtils.isEmpty(firstAndLastName)) {
            errorFound = true;
        }

        String nativeLang = mNativeLanguageTxtView.getText();
        if (TextUtils.isEmpty(nativeLang)) {
            errorFound = true;
        }


        String location = mHomeTownTxtView.getText();
        if (TextUtils.isEmpty(location)) {
            errorFound = true;
        }

        String about = mAboutTxtView.getText().toString();
        if (TextUtils.isEmpty(about)) {
            errorFound = true;
        }

        if (!errorFound) {
            // The name field is read-only: the profile's own parts go back unchanged
            String firstName = mGuidebaseUser.getName();
            String lastName = mGuidebaseUser.getLastname();

            // Build languages list.
            List<UserLanguage> languages = new ArrayList<>();

            // Removes duplicates by short name and keeps the first occurrence, so [en, fr, en]
            // gives en and fr. The native language is not added to this list.
            for (LanguageWrapper lang : mOtherLanguagesList) {
                boolean contains = false;
                for (UserLanguage userLanguage : languages) {
                    if (TextUtils.equals(userLanguage.getShortName(), lang.getShortName())) {
                        contains = true;
                        break;
                    }
                }

                // If language is not added, add it.
                if (!contains) {
                    UserLanguage language = new UserLanguage();
                    language.setName(lang.getName());
                    language.setShortName(lang.getShortName());
                    languages.add(language);
                }
            }

            // The dialog is dismissed in the error callback below or once the profile reload in
            // syncLocalUserWithBackend finishes.
            showProgressDialog();

            // Backend request
            Ballista.getInstance(getActivity()).editUserProfile(
                    mImagePath,
                    firstName,
                    lastName,
                    about,
                    mSelectedActivities,
                    mNativeLanguage.getShortName(),
                    languages,
                    location,
                    new ResponseListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A successful edit does not finish the screen directly; the fresh
                            // profile is fetched first.
                            syncLocalUserWithBackend();
                        }

                        @Override
                        public void onError(Object error) {
                            VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                            dismissProgressDialog();
                        }
                    }
            );
        }
    }


    /**
     * Fetches the user's profile and stores it in UserSession through login, then finishes with
     * RESULT_OK. The activity is checked for null because the fragment may be detached by the time
     * the response arrives. On error the screen stays open after a toast.
     */
    private void syncLocalUserWithBackend() {
        Ballista.getInstance(getActivity()).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                UserSession.getInstance().login(data);
                dismissProgressDialog();

                // Set result
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                }
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Enable / Disable submit button based on validation criteria.
     */
    private void refreshSubmitButtonStates() {
        boolean errorFound = false;

        String firstAndLastName = mUserNameTxtView.getText().toString();
        if (TextUtils.isEmpty(firstAndLastName)) {
            errorFound = true;
        }

        String nativeLang = mNativeLanguageTxtView.getText();
        if (TextUtils.isEmpty(nativeLang)) {
            errorFound = true;
        }


        String location = mHomeTownTxtView.getText();
        if (TextUtils.isEmpty(location)) {
            errorFound = true;
        }

        String about = mAboutTxtView.getText().toString();
        if (TextUtils.isEmpty(about)) {
            errorFound = true;
        }

        // Update states
        mSubmitBtn.setBackgroundColor(getResources().getColor(errorFound ? R.color.silverChalice : R.color.sunrise_red));
        mSubmitBtn.setOnClickListener(errorFound ? null : this);
        mSubmitBtn.setEnabled(!errorFound);

    }
}
