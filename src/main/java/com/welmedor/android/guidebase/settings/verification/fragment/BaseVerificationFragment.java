/*
 * Drives an account verification screen where the user fills in name, birthday, nationality and
 * address, attaches ID card or passport photos and a certificate, and then submits the whole
 * verification. prepareUi looks up every view and must run before any other method, because the
 * rest dereference those fields; after that each section keeps its own submit button enabled or
 * greyed through text watchers or image-path checks. Every click goes through onClick, and every
 * Ballista request passes this fragment as the listener, so replies return to onResponse or
 * onError. onResponse stores the result in mVerification and hands it to updateVerificationData,
 * which redraws the header, the progress ring and the section contents. Photos pass through a
 * source dialog, ImageChooserManager, a crop activity and onActivityResult, with
 * mVerificationIdType recording which slot the picture belongs to.
 */
package com.welmedor.android.guidebase.settings.verification.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.VerificationProgressIndicator;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.NationalityData;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.verification.Address;
import com.welmedor.android.guidebase.model.entities.rest.verification.Birthday;
import com.welmedor.android.guidebase.model.entities.rest.verification.Certificate;
import com.welmedor.android.guidebase.model.entities.rest.verification.Identity;
import com.welmedor.android.guidebase.model.entities.rest.verification.IdentityData;
import com.welmedor.android.guidebase.model.entities.rest.verification.Name;
import com.welmedor.android.guidebase.model.entities.rest.verification.Nationality;
import com.welmedor.android.guidebase.model.entities.rest.verification.Verification;
import com.welmedor.android.guidebase.model.entities.rest.verification.VerificationState;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;
import com.welmedor.android.guidebase.settings.verification.activity.SelectNationalityActivity;
import com.welmedor.android.guidebase.settings.verification.enums.VerificationIdType;
import com.welmedor.android.guidebase.settings.verification.enums.VerificationType;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract base that acts as its own click listener and its own Ballista response listener. A
 * button usually gets this fragment as its listener only while it is meant to be usable and gets
 * null otherwise, so enabling a button and wiring it normally change together.
 */
public abstract class BaseVerificationFragment extends BaseFragment implements View.OnClickListener, ResponseListener<Verification> {

    /**
     * Shared by handleBirthdayClick, which seeds it from the current field value before opening
     * the picker, and by dateSetListener, which writes the picked day into it. The same instance
     * is reused for every dialog rather than recreated.
     */
    private final Calendar calendarInstance = Calendar.getInstance();
    /**
     * Parses and formats the birthday field's year-month-day text, such as 1990-05-07. The
     * birthday submit sends text in this pattern, and the birthday watcher compares it as a plain
     * string with the server value.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private EditText mNationalityEditText, mBirthdayEditText, mFirstNameEditText, mLastNameEditText, mAddressStreetEditText, mAddressHouseNumberEditText, mAddressPostalCodeEditText, mAddressCityEditText;
    private TextView mVerifiedHeaderTextView, mBackIdCardText, mFrontIdCardText, mVerifiedHeaderDescTextView, mCertificateTextView;
    private Button mVerifyNowBtn, mCertificateIconImageView, mIdCardBtn, mPassportBtn, mIdFrontIconImageView, mIdBackIconImageView, mIdSubmitBtn, mFirstLastNameSubmitBtn, mBirthdaySubmitBtn, mNationalitySubmitBtn, mCertificateSubmitBtn, mAddressSubmitBtn, mToolbarBackButton;
    private View mIdFrontContainer, mIdBackContainer, mCertificateContainerView;
    private ImageView mIdFrontImageView, mIdBackImageView, mCertificateImageView;
    /**
     * Latest verification state from the server. It is null until the first successful response
     * and is replaced as a whole by each later one in onResponse. Until then the birthday and
     * nationality buttons stay disabled, the ID-type buttons do nothing and the verify button
     * ignores taps.
     */
    private Verification mVerification;
    /**
     * Created anew in chooseImage for every pick. onActivityResult hands gallery and camera
     * results to whichever instance was made last and skips them while it is still null.
     */
    private ImageChooserManager imageChooserManager;
    /**
     * Local file paths per image slot. chooseImage first stores whatever choose() returns, and a
     * successful crop then overwrites the slot with the cropped file's path. The send buttons test
     * these paths for emptiness, and the upload handlers wrap them in File objects.
     */
    private String mFrontImagePath, mBackImagePath, mCertificateImagePath;
    /**
     * Which image slot the next picked and cropped picture fills. The container click handlers set
     * it before the source dialog opens, and it is reset to NONE when the chooser reports an
     * error, so a crop result that still arrives fills no slot.
     */
    private VerificationIdType mVerificationIdType = VerificationIdType.NONE;
    private TextView mVerificationHeaderIconTextView;
    private VerificationProgressIndicator mVerificationHeaderProgress;
    /**
     * Identity document chosen with the ID card or passport button. An ID card needs front and
     * back images before its submit button enables, while a passport needs only the front; the
     * upload handler also picks its endpoint from this value.
     */
    private VerificationType mVerificationType = VerificationType.NONE;

    /**
     * Request codes for the nationality and hometown pickers. onActivityResult matches the
     * returned request code against them, so they must stay distinct from the chooser codes and
     * from the crop code used in chooseImage.
     */
    private static final int RESULT_CALLBACK_NATIONALITY = 256;
    private static final int RESULT_CALLBACK_HOMETOWN_ADDRESS = 259;

    /**
     * Runs when the user confirms a day in the picker opened by handleBirthdayClick. It writes
     * that day into calendarInstance, formats it and puts the text into the birthday field; that
     * setText fires the birthday watcher, which decides whether the submit button lights up.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, like Calendar.MONTH
            calendarInstance.set(Calendar.YEAR, year);
            calendarInstance.set(Calendar.MONTH, monthOfYear);
            calendarInstance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Pins the time to 12:00:00.000, so calendarInstance holds the picked day at a fixed
            // midday time instead of keeping whatever hour and minute the seeding left in it.
            calendarInstance.set(Calendar.HOUR_OF_DAY, 12);
            calendarInstance.set(Calendar.MINUTE, 0);
            calendarInstance.set(Calendar.SECOND, 0);
            calendarInstance.set(Calendar.MILLISECOND, 0);
            Date newTime = calendarInstance.getTime();
            // For year 1990, monthOfYear 4 and day 7, the calendar reads 7 May 1990 and the field
            // receives the text 1990-05-07.
            String mSelectedDateOfBirthHolder = simpleDateFormat.format(newTime);
            mBirthdayEditText.setText(mSelectedDateOfBirthHolder);
        }
    };

    /**
     * Looks up every view the other methods use, wires the toolbar back button, and ends by
     * enabling all sections. The verify button gets no listener here; it is wired only by
     * updateVerifyNowButtonState once a server response has been processed.
     */
    @Override
    protected void prepareUi(@NonNull View layoutView) {
        TextView mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.verification));

        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mVerificationHeaderIconTextView = (TextView) layoutView.findViewById(R.id.content_verification_main_header_icon);
        mVerificationHeaderProgress = (VerificationProgressIndicator) layoutView.findViewById(R.id.content_verification_progress);
        mVerifiedHeaderTextView = (TextView) layoutView.findViewById(R.id.content_verification_verified);
        mVerifiedHeaderDescTextView = (TextView) layoutView.findViewById(R.id.content_verification_verified_desc);
        mVerifyNowBtn = (Button) layoutView.findViewById(R.id.content_verification_main_submit);

        mFirstNameEditText = (EditText) layoutView.findViewById(R.id.content_verification_first_name);
        mLastNameEditText = (EditText) layoutView.findViewById(R.id.content_verification_last_name);
        mFirstLastNameSubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_name_submit);

        mBirthdayEditText = (EditText) layoutView.findViewById(R.id.content_verification_birthday);
        mBirthdaySubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_birthday_submit);

        mNationalityEditText = (EditText) layoutView.findViewById(R.id.content_verification_nationality);
        mNationalitySubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_nationality_submit);

        mIdCardBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_id_card);
        mPassportBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_passport);

        mIdFrontContainer = layoutView.findViewById(R.id.content_verification_verify_front_container);
        mIdFrontImageView = (ImageView) layoutView.findViewById(R.id.content_verification_verify_front);
        mIdFrontIconImageView = (Button) layoutView.findViewById(R.id.content_verification_verify_front_icon);

        mIdBackContainer = layoutView.findViewById(R.id.content_verification_verify_back_container);
        mIdBackImageView = (ImageView) layoutView.findViewById(R.id.content_verification_verify_back);
        mIdBackIconImageView = (Button) layoutView.findViewById(R.id.content_verification_verify_back_icon);
        mIdSubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_id_submit);

        mFrontIdCardText = (TextView) layoutView.findViewById(R.id.content_verification_verify_id_card_title_front);
        mBackIdCardText = (TextView) layoutView.findViewById(R.id.content_verification_verify_id_card_title_back);

        mAddressStreetEditText = (EditText) layoutView.findViewById(R.id.content_verification_address_street);
        mAddressHouseNumberEditText = (EditText) layoutView.findViewById(R.id.content_verification_address_house_number);
        mAddressPostalCodeEditText = (EditText) layoutView.findViewById(R.id.content_verification_address_postal_code);
        mAddressCityEditText = (EditText) layoutView.findViewById(R.id.content_verification_address_city);
        mAddressSubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_address_submit);

        mCertificateContainerView = layoutView.findViewById(R.id.content_verification_certificate_container);
        mCertificateImageView = (ImageView) layoutView.findViewById(R.id.content_verification_certificate_image);
        mCertificateIconImageView = (Button) layoutView.findViewById(R.id.content_verification_certificate_image_icon);
        mCertificateSubmitBtn = (Button) layoutView.findViewById(R.id.content_verification_certificate_submit);
        mCertificateTextView = (TextView) layoutView.findViewById(R.id.content_verification_certificate_title);

        // Starting in the enabled state attaches the text watchers, yet every submit button still
        // starts greyed and disabled until its inputs qualify.
        setChildViewsEnabled(true);
    }

    /**
     * Passes one flag to every section. prepareUi calls it with true, and it is called with false
     * when the state is pending or when the first load fails, which locks the whole form.
     */
    private void setChildViewsEnabled(boolean enable) {
        setIdCardEnabled(enable);
        setFirstLastNameEnabled(enable);
        setBirthdayEnabled(enable);
        setNationalityEnabled(enable);
        setAddressEnabled(enable);
        setCertificateEnabled(enable);
    }

    /**
     * Enables or disables the ID-type buttons and the image containers, checking each view for
     * null first. The front container is also hidden unless its image view already holds a
     * drawable, so a fresh screen keeps the front slot hidden until an image or a chosen document
     * type brings it back.
     */
    private void setIdCardEnabled(boolean enable) {
        if(mIdCardBtn != null) {
            mIdCardBtn.setEnabled(enable);
            mIdCardBtn.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        if(mPassportBtn != null) {
            mPassportBtn.setEnabled(enable);
            mPassportBtn.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        if(mIdFrontContainer != null) {
            mIdFrontContainer.setEnabled(enable);
            mIdFrontContainer.setOnClickListener(enable ? BaseVerificationFragment.this : null);
            mIdFrontContainer.setVisibility((mIdFrontImageView != null && mIdFrontImageView.getDrawable() != null) ? View.VISIBLE : View.GONE);
        }

        if(mIdBackContainer != null) {
            mIdBackContainer.setEnabled(enable);
            mIdBackContainer.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        if(mPassportBtn != null) {
            mPassportBtn.setEnabled(enable);
            mPassportBtn.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        if(mIdFrontContainer != null) {
            mIdFrontContainer.setEnabled(enable);
            mIdFrontContainer.setOnClickListener(enable ? BaseVerificationFragment.this : null);
            mIdFrontContainer.setVisibility((mIdFrontImageView != null && mIdFrontImageView.getDrawable() != null) ? View.VISIBLE : View.GONE);
        }

        if(mIdBackContainer != null) {
            mIdBackContainer.setEnabled(enable);
            mIdBackContainer.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        // Whatever the flag, the ID submit button is reset to greyed and unclickable. Only
        // updateSendVerificationIdButton re-enables it, once the required cropped images exist.
        if(mIdSubmitBtn != null) {
            mIdSubmitBtn.setEnabled(false);
            mIdSubmitBtn.setOnClickListener(null);
            mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }
    }

    /**
     * Name section. When enabling, one watcher shared by both fields enables the submit button
     * only while first and last name are both non-empty. When disabling, both fields lose focus
     * and become uneditable. In both cases the submit button is reset to disabled, and the watcher
     * is what switches it on.
     */
    private void setFirstLastNameEnabled(boolean enable) {

        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mFirstName = mFirstNameEditText.getText().toString();
                String mLastName = mLastNameEditText.getText().toString();
                // With the first name filled and the last name empty, the result is false, so the
                // button stays grey with no listener. Typing any character into the last name
                // flips it to red and clickable.
                boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName);
                mFirstLastNameSubmitBtn.setEnabled(isTextEnoughToEnableButton);
                mFirstLastNameSubmitBtn.setOnClickListener(isTextEnoughToEnableButton ? BaseVerificationFragment.this : null);
                mFirstLastNameSubmitBtn.setBackgroundColor(getResources().getColor(isTextEnoughToEnableButton ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        if(enable) {
            mFirstNameEditText.addTextChangedListener(textWatcher);
            mLastNameEditText.addTextChangedListener(textWatcher);
        } else {
            mFirstNameEditText.removeTextChangedListener(textWatcher);
            mLastNameEditText.removeTextChangedListener(textWatcher);
            mFirstNameEditText.clearFocus();
            mFirstNameEditText.setEnabled(false);
            mLastNameEditText.clearFocus();
            mLastNameEditText.setEnabled(false);
        }

        mFirstLastNameSubmitBtn.setEnabled(false);
        mFirstLastNameSubmitBtn.setOnClickListener(null);
        mFirstLastNameSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Birthday section. Clicking the field opens the date picker through onClick. The watcher
     * reacts to text set by the picker or by updateVerificationData and compares that text with
     * the birthday stored in mVerification.
     */
    private void setBirthdayEnabled(boolean enable) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mBirthDate = editable.toString(); // "yyyy-MM-dd"
                // Enables only a changed, non-empty date. With 1990-05-07 stored on the server,
                // picking 1990-05-08 gives true. Picking 1990-05-07 again, clearing the field, or
                // having no verification loaded yet gives false.
                boolean hasDifferenceInVerifiedData = mVerification != null && mVerification.getBirthday() != null && !TextUtils.isEmpty(mBirthDate) && !TextUtils.equals(mVerification.getBirthday().getData(), mBirthDate);
                mBirthdaySubmitBtn.setEnabled(hasDifferenceInVerifiedData);
                mBirthdaySubmitBtn.setOnClickListener(hasDifferenceInVerifiedData ? BaseVerificationFragment.this : null);
                mBirthdaySubmitBtn.setBackgroundColor(getResources().getColor(hasDifferenceInVerifiedData ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        // While disabled, the field also drops its click listener, so the picker can no longer
        // open.
        if(mBirthdayEditText != null) {
            mBirthdayEditText.setEnabled(enable);
            mBirthdayEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);
            if(enable) {
                mBirthdayEditText.addTextChangedListener(textWatcher);
            } else {
                mBirthdayEditText.removeTextChangedListener(textWatcher);
                mFirstNameEditText.clearFocus();
            }
        }

        // The submit button starts disabled either way. The watcher or updateVerificationData
        // re-enables it later.
        mBirthdaySubmitBtn.setEnabled(false);
        mBirthdaySubmitBtn.setOnClickListener(null);
        mBirthdaySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Nationality section, built like the birthday one. Clicking the field opens the nationality
     * picker, and the watcher enables submit only when the field text differs from the nationality
     * stored in mVerification.
     */
    private void setNationalityEnabled(boolean enable) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mNationality = editable.toString();
                // With AA stored and BB picked, the result is true. Picking AA again, an empty
                // field, or no loaded verification gives false.
                boolean hasDifferenceInVerifiedData = mVerification != null && mVerification.getNationality() != null && !TextUtils.isEmpty(mNationality) && !TextUtils.equals(mVerification.getNationality().getData(), mNationality);
                mNationalitySubmitBtn.setEnabled(hasDifferenceInVerifiedData);
                mNationalitySubmitBtn.setOnClickListener(hasDifferenceInVerifiedData ? BaseVerificationFragment.this : null);
                mNationalitySubmitBtn.setBackgroundColor(getResources().getColor(hasDifferenceInVerifiedData ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        if(mNationalityEditText != null) {
            mNationalityEditText.setEnabled(enable);
            mNationalityEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);
            if(enable) {
                mNationalityEditText.addTextChangedListener(textWatcher);
            } else {
                mNationalityEditText.removeTextChangedListener(textWatcher);
                mNationalityEditText.clearFocus();
            }
        }

        mNationalitySubmitBtn.setEnabled(false);
        mNationalitySubmitBtn.setOnClickListener(null);
        mNationalitySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Address section. A single watcher on all four fields enables submit only while street, house
     * number, postal code and city are all non-empty. Each field also gets this fragment as its
     * click listener while enabled, but onClick reacts only to the city field, which opens the
     * hometown picker; clicks on the other three do nothing.
     */
    private void setAddressEnabled(boolean enable) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String street = mAddressStreetEditText.getText().toString();
                String houseNumber = mAddressHouseNumberEditText.getText().toString();
                String postalCode = mAddressPostalCodeEditText.getText().toString();
                String hometown = mAddressCityEditText.getText().toString();
                // With street, number and postal code filled but the city empty, the result is
                // false. Setting the city from the picker then fires this watcher and turns the
                // result true.
                boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(street) && !TextUtils.isEmpty(houseNumber) && !TextUtils.isEmpty(postalCode) && !TextUtils.isEmpty(hometown);
                mAddressSubmitBtn.setEnabled(isTextEnoughToEnableButton);
                mAddressSubmitBtn.setOnClickListener(isTextEnoughToEnableButton ? BaseVerificationFragment.this : null);
                mAddressSubmitBtn.setBackgroundColor(getResources().getColor(isTextEnoughToEnableButton ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        mAddressStreetEditText.setEnabled(enable);
        mAddressStreetEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        mAddressHouseNumberEditText.setEnabled(enable);
        mAddressHouseNumberEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        mAddressPostalCodeEditText.setEnabled(enable);
        mAddressPostalCodeEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        mAddressCityEditText.setEnabled(enable);
        mAddressCityEditText.setOnClickListener(enable ? BaseVerificationFragment.this : null);

        if(enable) {
            mAddressStreetEditText.addTextChangedListener(textWatcher);
            mAddressHouseNumberEditText.addTextChangedListener(textWatcher);
            mAddressPostalCodeEditText.addTextChangedListener(textWatcher);
            mAddressCityEditText.addTextChangedListener(textWatcher);
        } else {
            mAddressStreetEditText.removeTextChangedListener(textWatcher);
            mAddressStreetEditText.setEnabled(false);
            mAddressStreetEditText.setOnClickListener(null);
            mAddressStreetEditText.clearFocus();
            mAddressHouseNumberEditText.removeTextChangedListener(textWatcher);
            mAddressHouseNumberEditText.setEnabled(false);
            mAddressHouseNumberEditText.setOnClickListener(null);
            mAddressStreetEditText.clearFocus();
            mAddressPostalCodeEditText.removeTextChangedListener(textWatcher);
            mAddressPostalCodeEditText.setEnabled(false);
            mAddressPostalCodeEditText.setOnClickListener(null);
            mAddressStreetEditText.clearFocus();
            mAddressCityEditText.removeTextChangedListener(textWatcher);
            mAddressCityEditText.setEnabled(false);
            mAddressCityEditText.setOnClickListener(null);
            mAddressStreetEditText.clearFocus();
        }

        // Reset to disabled on every call. The watcher or updateVerificationData turns it back on.
        mAddressSubmitBtn.setEnabled(false);
        mAddressSubmitBtn.setOnClickListener(null);
        mAddressSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Certificate section. The container becomes the tap target for picking an image, and the
     * submit button is reset to disabled until updateSendCertificateButton sees a cropped image
     * path.
     */
    private void setCertificateEnabled(boolean enable) {
        if(mCertificateContainerView != null) {
            mCertificateContainerView.setEnabled(enable);
            mCertificateContainerView.setOnClickListener(enable ? BaseVerificationFragment.this : null);
        }

        if(mCertificateSubmitBtn != null) {
            mCertificateSubmitBtn.setEnabled(false);
            mCertificateSubmitBtn.setOnClickListener(null);
            mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }
    }

    /**
     * Routes each click by comparing the view with the stored fields. A view reaches this method
     * only while its listener is set to this fragment, and the enable helpers, the watchers and
     * the refresh code control that. The verify button acts only once a verification has been
     * loaded.
     */
    @Override
    public void onClick(View view) {
        if (view == mBirthdayEditText) {
            handleBirthdayClick();
        } else if (view == mNationalityEditText) {
            handleNationalityClick();
        } else if (view == mIdCardBtn) {
            handleIdCardBtnClick();
        } else if (view == mPassportBtn) {
            handlePassportBtnClick();
        } else if (view == mIdFrontContainer) {
            handleFrontImageClick();
        } else if (view == mIdBackContainer) {
            handleBackImageClick();
        } else if (view == mAddressCityEditText) {
            handleCityClick();
        } else if (view == mCertificateContainerView) {
            handleCertificateContainerClick();
        } else if (view == mToolbarBackButton) {
            finishActivity();
        } else if (view == mFirstLastNameSubmitBtn) {
            handleFirstAndLastNameSubmitBtnClick();
        } else if(view == mBirthdaySubmitBtn) {
            handleBirthdaySubmitBtnClick();
        } else if(view == mNationalitySubmitBtn) {
            handleNationalitySubmitBtnClick();
        } else if(view == mIdSubmitBtn) {
            handleVerificationIdSubmitBtnClick();
        } else if(view == mAddressSubmitBtn) {
            handleAddressSubmitBtnClick();
        } else if(view == mCertificateSubmitBtn) {
            handleCertificateSubmitBtnClick();
        } else if (view == mVerifyNowBtn) {
            if(mVerification != null) {
                handleSubmitVerificationBtnClick(mVerification);
            }
        }
    }

    /**
     * Decides how the final submission is confirmed. Nothing happens when the loaded verification
     * carries no email. An unverified email shows a warning instead of submitting. A verified
     * account with changed data asks the user to submit the changes. Every other case asks for a
     * first-time confirmation.
     */
    private void handleSubmitVerificationBtnClick(@NonNull final Verification verification) {
        if(verification.getEmail() != null) {
            // Reads the stored mVerification, which is the same object onClick passed in.
            if(!mVerification.getEmail().getStatus()) {
                showAlertDialog(getString(R.string.popup_verification_email_not_verified));
            } else if(mVerification.getVerified() == VerificationState.VERIFIED && mVerification.hasDifferenceInVerifiedData()) {
                // Has difference on verified data
                submitForUpdateVerification();
            } else {
                // The confirmation text depends on whether the loaded verification belongs to a
                // guide or an explorer.
                showAlertDialogWSubmitBtn(mVerification.getType() == UserType.GUIDE ? R.string.popup_confirmation_submit_verification_first_time_guide : R.string.popup_confirmation_submit_verification_first_time_explorer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgress();
                        // The request goes out only after the user confirms in the dialog. Its
                        // result comes back to onResponse or onError, and both dismiss the
                        // progress dialog.
                        Ballista.getInstance(getActivity()).submitVerification(1, BaseVerificationFragment.this);
                    }
                });
            }
        }
    }

    /**
     * Makes the same submission call as the first-time path, behind a dialog that asks the user to
     * submit changes. It is used for a verified account whose data differs from what was verified.
     */
    private void submitForUpdateVerification() {
        showAlertDialogWContinueBtn(R.string.verification_popup_submit_changes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgress();
                Ballista.getInstance(getActivity()).submitVerification(1, BaseVerificationFragment.this);
            }
        });
    }

    /**
     * Each image target first records its slot in mVerificationIdType and then opens the source
     * dialog. That slot decides where the chosen and cropped file ends up in onActivityResult.
     */
    private void handleCertificateContainerClick() {
        mVerificationIdType = VerificationIdType.CERTIFICATE;
        handleTakeAPictureClick();
    }

    /**
     * Opens the hometown search. Its result arrives in onActivityResult under
     * RESULT_CALLBACK_HOMETOWN_ADDRESS and is written into the city field.
     */
    private void handleCityClick() {
        Intent addressIntent = RegisterSelectCountriesActivity.getLaunchIntent(getActivity(), getString(R.string.select_hometown), true);
        startActivityForResult(addressIntent, RESULT_CALLBACK_HOMETOWN_ADDRESS);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    private void handleBackImageClick() {
        mVerificationIdType = VerificationIdType.BACK;
        handleTakeAPictureClick();
    }

    private void handleFrontImageClick() {
        mVerificationIdType = VerificationIdType.FRONT;
        handleTakeAPictureClick();
    }

    /**
     * Both ID-type buttons go through setIdentitySelected, which ignores them for explorers and
     * before the first server response.
     */
    private void handlePassportBtnClick() {
        setIdentitySelected(VerificationType.PASSPORT);
    }

    private void handleIdCardBtnClick() {
        setIdentitySelected(VerificationType.IDCARD);
    }

    /**
     * Opens the nationality list. The chosen entry's short code comes back through
     * onActivityResult and lands in the nationality field.
     */
    private void handleNationalityClick() {
        Intent intent = SelectNationalityActivity.getLaunchIntent(getActivity(), getString(R.string.nationality));
        startActivityForResult(intent, RESULT_CALLBACK_NATIONALITY);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Seeds the picker with the date in the field. A parseable value such as 1990-05-07 opens the
     * picker on that day. Text that fails to parse is logged and the picker opens on 1 January
     * 1980. An empty field opens it on today.
     */
    private void handleBirthdayClick() {
        String birthDate = mBirthdayEditText.getText().toString(); // "yyyy-MM-dd"
        if(!TextUtils.isEmpty(birthDate)) {
            try {
                calendarInstance.setTime(simpleDateFormat.parse(birthDate));
            } catch (ParseException e) {
                Logger.doLogException(e);
                calendarInstance.set(1980, Calendar.JANUARY, 1, 12, 0, 0);
                calendarInstance.set(Calendar.MILLISECOND, 0);
            }
        } else {
            calendarInstance.setTime(new Date());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Finishes the hosting activity and plays the slide-out animation; the toolbar back button
     * uses it.
     */
    private void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

    /**
     * Offers gallery or camera as the image source. The index of the tapped item selects the
     * chooser request type, so the order of the options array and the switch cases must stay in
     * step.
     */
    private void handleTakeAPictureClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_image_source));
        CharSequence[] options = new CharSequence[] {
                getString(R.string.gallery),
                getString(R.string.camera)
        };
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // CHOOSE FROM GALLERY
                        chooseImage(ChooserType.REQUEST_PICK_PICTURE);
                        break;
                    case 1:
                        // TAKE FROM CAMERA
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
     * Starts a gallery pick or a camera capture through a new ImageChooserManager. The outcome
     * returns to onActivityResult, which calls submit on this manager. The listener then starts
     * the crop activity with the original file, and the crop result comes back to
     * onActivityResult. The path returned by choose() goes into the slot named by
     * mVerificationIdType and is later replaced by the cropped path.
     */
    private void chooseImage(int chooserType) {
        imageChooserManager = new ImageChooserManager(this, chooserType, getActivity().getPackageName(), false);
        imageChooserManager.setImageChooserListener(new ImageChooserListener() {

            @Override
            public void onImageChosen(final ChosenImage chosenImage) {
                // Moves to the UI thread before starting the crop activity, whatever thread the
                // chooser invoked this listener on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(chosenImage != null) {
                            Intent cropPhotoIntent = new Intent(getActivity(), PhotoCropActivity.class);
                            cropPhotoIntent.putExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH, chosenImage.getFilePathOriginal());
                            // onActivityResult matches the crop result against this same request
                            // code.
                            startActivityForResult(cropPhotoIntent, 1337);
                        }
                    }
                });
            }

            @Override
            public void onError(String s) {
                // With the slot cleared, a crop result that still arrives fills no image and
                // enables no button.
                mVerificationIdType = VerificationIdType.NONE;
            }
        });

        try {
            // When the slot is NONE, choose() is never called, so no chooser is launched.
            switch (mVerificationIdType) {
                case CERTIFICATE:
                    mCertificateImagePath = imageChooserManager.choose();
                    break;
                case FRONT:
                    mFrontImagePath = imageChooserManager.choose();
                    break;
                case BACK:
                    mBackImagePath = imageChooserManager.choose();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failure while launching the chooser is only logged, and the slot keeps its
            // previous path because the assignment never happens.
            Logger.doLogException(e);
        }
    }

    /**
     * Highlights the chosen identity document and shows its image slots. It does nothing before
     * the first response or when the loaded verification is an explorer's. ID card shows the front
     * and back slots; passport shows only the front, titled as a passport. Both clear the shown
     * images so the placeholder icon and title come back, and any other type greys both buttons
     * and hides both slots. updateVerificationData also calls it and then loads the server images
     * into the cleared views.
     */
    private void setIdentitySelected(VerificationType type) {
        if(mVerification != null && mVerification.getType() != UserType.EXPLORER) {
            if(type == VerificationType.IDCARD) {
                mVerificationType = VerificationType.IDCARD;
                mPassportBtn.setBackgroundResource(R.drawable.button_border_silver);
                mPassportBtn.setTextColor(getResources().getColor(R.color.silverChalice));
                mIdCardBtn.setBackgroundResource(R.drawable.button_border_red);
                mIdCardBtn.setTextColor(getResources().getColor(R.color.sunrise_red));
                mIdFrontContainer.setVisibility(View.VISIBLE);
                mIdBackContainer.setVisibility(View.VISIBLE);
                mIdFrontImageView.setImageDrawable(null);
                mIdBackImageView.setImageDrawable(null);
                if(mIdFrontImageView.getDrawable() == null) {
                    mIdFrontIconImageView.setVisibility(View.VISIBLE);
                    mFrontIdCardText.setVisibility(View.VISIBLE);
                    mFrontIdCardText.setText(R.string.id_card_front_title);
                }
                if(mIdBackImageView.getDrawable() == null) {
                    mIdBackIconImageView.setVisibility(View.VISIBLE);
                    mBackIdCardText.setVisibility(View.VISIBLE);
                }
            } else if(type == VerificationType.PASSPORT) {
                mVerificationType = VerificationType.PASSPORT;
                mIdCardBtn.setBackgroundResource(R.drawable.button_border_silver);
                mIdCardBtn.setTextColor(getResources().getColor(R.color.silverChalice));
                mPassportBtn.setBackgroundResource(R.drawable.button_border_red);
                mPassportBtn.setTextColor(getResources().getColor(R.color.sunrise_red));
                mIdFrontContainer.setVisibility(View.VISIBLE);
                mIdBackContainer.setVisibility(View.GONE);
                mIdFrontImageView.setImageDrawable(null);
                mIdBackImageView.setImageDrawable(null);
                if(mIdFrontImageView.getDrawable() == null) {
                    mIdFrontIconImageView.setVisibility(View.VISIBLE);
                    mFrontIdCardText.setVisibility(View.VISIBLE);
                    mFrontIdCardText.setText(R.string.passport);
                }
            } else {
                mVerificationType = VerificationType.NONE;
                mIdCardBtn.setBackgroundResource(R.drawable.button_border_silver);
                mIdCardBtn.setTextColor(getResources().getColor(R.color.silverChalice));
                mPassportBtn.setBackgroundResource(R.drawable.button_border_silver);
                mPassportBtn.setTextColor(getResources().getColor(R.color.silverChalice));
                mIdFrontContainer.setVisibility(View.GONE);
                mIdBackContainer.setVisibility(View.GONE);
                mIdFrontIconImageView.setVisibility(View.VISIBLE);
                mFrontIdCardText.setVisibility(View.VISIBLE);
                mIdBackIconImageView.setVisibility(View.VISIBLE);
                mBackIdCardText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Thin wrappers over the BaseFragment progress dialog. Each Ballista request in this class is
     * preceded by showProgress, and onResponse or onError hides the dialog.
     */
    protected void showProgress() {
        showProgressDialog();
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Handles each Ballista reply started here. Replies that arrive after the fragment has left
     * its activity are dropped, because the refresh needs the activity for resources and image
     * loading. A null payload hides the progress dialog but keeps the earlier state.
     */
    @Override
    public void onResponse(Verification data) {
        if (getActivity() == null) return;
        hideProgress();

        if (data != null) {
            mVerification = data;
            updateVerificationData(data);
        }
    }

    /**
     * On failure, if nothing was ever loaded, the whole form is locked, since without a loaded
     * verification there is nothing to compare or submit. An error after a successful load leaves
     * the form usable. In both cases the error is shown as a toast.
     */
    @Override
    public void onError(Object errorObject) {
        if (getActivity() == null) return;
        hideProgress();

        if (mVerification == null) setChildViewsEnabled(false);

        VolleyErrorHelper.handleErrorWithToast(errorObject, getActivity());
    }

    /**
     * Collects results from the image chooser, the crop screen and the two pickers. Gallery and
     * camera results go to the current ImageChooserManager whatever their result code, while the
     * other branches act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 291: picked from gallery, 294: captured by camera, 1337: cropped image
        if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE || requestCode == ChooserType.REQUEST_PICK_PICTURE) {
            if (imageChooserManager != null) {
                imageChooserManager.submit(requestCode, data);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1337) {
            String croppedImagePath = data.getStringExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH);
            if(!TextUtils.isEmpty(croppedImagePath)) {
                switch (mVerificationIdType) {
                    case CERTIFICATE:
                        mCertificateImagePath = croppedImagePath;
                        Picasso.with(getActivity()).load(new File(mCertificateImagePath)).into(mCertificateImageView);
                        mCertificateIconImageView.setVisibility(View.INVISIBLE);
                        mCertificateTextView.setVisibility(View.INVISIBLE);
                        updateSendCertificateButton();
                        break;
                    case FRONT:
                        mFrontImagePath = croppedImagePath;
                        Picasso.with(getActivity()).load(new File(mFrontImagePath)).into(mIdFrontImageView);
                        mIdFrontIconImageView.setVisibility(View.INVISIBLE);
                        mFrontIdCardText.setVisibility(View.INVISIBLE);
                        updateSendVerificationIdButton();
                        break;
                    case BACK:
                        mBackImagePath = croppedImagePath;
                        Picasso.with(getActivity()).load(new File(mBackImagePath)).into(mIdBackImageView);
                        mIdBackIconImageView.setVisibility(View.INVISIBLE);
                        mBackIdCardText.setVisibility(View.INVISIBLE);
                        updateSendVerificationIdButton();
                        break;
                    default:
                        break;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CALLBACK_NATIONALITY) {
            // The selected nationality's short code goes into the field, and that setText fires
            // the nationality watcher, which enables submit when the code differs from the stored
            // value. Focus is then cleared and the keyboard is hidden and kept hidden for the
            // window.
            NationalityData nationalityData = (NationalityData) data.getSerializableExtra(SelectNationalityActivity.RESULT_NATIONALITY);
            if(nationalityData != null) {
                mNationalityEditText.setText(nationalityData.getShortCode());
                clearChildViewsFocus();
                hideKeyboard();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == RESULT_CALLBACK_HOMETOWN_ADDRESS) {
            // The hometown follows the same pattern. The formatted address fills the city field,
            // which fires the address watcher, so submit enables once all four fields hold text.
            GoogleLocationSearchResult googleLocationResult = (GoogleLocationSearchResult) data.getSerializableExtra(RegisterThirdStepFragment.KEY_COUNTRY_RESULT);
            if(googleLocationResult != null) {
                mAddressCityEditText.setText(googleLocationResult.getFormattedAddress());
                clearChildViewsFocus();
                hideKeyboard();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * Drops focus from the typed name and address fields so the keyboard can be hidden after a
     * picker returns. The birthday, nationality and city fields are not included.
     */
    private void clearChildViewsFocus() {
        mFirstNameEditText.clearFocus();
        mLastNameEditText.clearFocus();
        mAddressPostalCodeEditText.clearFocus();
        mAddressStreetEditText.clearFocus();
        mAddressHouseNumberEditText.clearFocus();
    }

    /**
     * Redraws the screen from a server verification. It picks one of three header states, writes
     * the verified flag into the session user, recomputes the progress ring and verify button for
     * guides or explorers, and refills each section. A section is refilled only while its submit
     * button is disabled, so changes the user has not yet sent are not overwritten. onResponse
     * calls it after setting mVerification to the same object, and the certificate check relies on
     * that.
     */
    private void updateVerificationData(@NonNull Verification data) {
        final VerificationState verificationState = data.getVerified();
        // Pending covers a PENDING state and also a guide that is VERIFIED but has pending
        // changes. In either case the form is locked and the verify button shows the pending
        // message, greyed and unclickable.
        if (verificationState == VerificationState.PENDING || (verificationState == VerificationState.VERIFIED && data.isPending() && data.getType() == UserType.GUIDE)) {
            mVerifiedHeaderTextView.setText(getString(R.string.pending_with_dots));
            setChildViewsEnabled(false);
            mVerifiedHeaderDescTextView.setText(R.string.verification_pending_description_text);
            mVerifyNowBtn.setText(R.string.verification_header_pending_message);
            mVerifyNowBtn.setEnabled(false);
            mVerifyNowBtn.setOnClickListener(null);
            mVerifyNowBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            mVerificationHeaderIconTextView.setText(getResources().getString(R.string.icon_font_three_squares));
            mVerificationHeaderIconTextView.setTextColor(getResources().getColor(R.color.sunrise_red));
            mVerificationHeaderIconTextView.setBackground(getResources().getDrawable(R.drawable.white_circle));
            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.white));
        } else if (verificationState == VerificationState.VERIFIED) {
            // The wording follows the user type held in the session, not the type in the response.
            mVerifiedHeaderDescTextView.setText(UserSession.getInstance().getCurrentUserType() == UserType.GUIDE ? R.string.verification_header_verified_message_guide : R.string.verification_header_verified_message_explorer);
            mVerifyNowBtn.setText(R.string.submit_changes);
            mVerifiedHeaderTextView.setText(getString(R.string.you_are_verified));
            mVerificationHeaderIconTextView.setText(getString(R.string.icon_font_checkmark_empty));
            mVerificationHeaderIconTextView.setTextColor(getResources().getColor(R.color.white));
            mVerificationHeaderIconTextView.setBackground(getResources().getDrawable(R.drawable.solid_green_circle));
            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.iconfont_green_check));
        } else {
            mVerifiedHeaderTextView.setText(getString(R.string.not_verified_yet));
            mVerifyNowBtn.setText(getString(R.string.verify_now));
            mVerifiedHeaderDescTextView.setText(UserSession.getInstance().getCurrentUserType() == UserType.GUIDE ? R.string.verification_header_not_verified_guide : R.string.verification_header_not_verified_explorer);
            mVerificationHeaderIconTextView.setText(getString(R.string.icon_font_exclamation));
            mVerificationHeaderIconTextView.setTextColor(getResources().getColor(R.color.sunrise_red));
            mVerificationHeaderIconTextView.setBackground(getResources().getDrawable(R.drawable.white_circle));
            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.white));
        }

        // Update Guidebase User model
        GuidebaseUser guidebaseUser = UserSession.getInstance().getGuidebaseUser();
        // The session user's verified flag becomes 1 only for VERIFIED and 0 for every other
        // state, and the updated user is handed back to the session through login.
        if(guidebaseUser != null) {
            guidebaseUser.setVerified(data.getVerified() == VerificationState.VERIFIED ? 1 : 0);
            UserSession.getInstance().login(guidebaseUser);
        }

        // Guides and explorers count different numbers of steps. Any other type leaves the
        // progress ring and the verify button as they were.
        if(data.getType() == UserType.GUIDE) {
            updateVerificationGuideStatus(data);
        } else if(data.getType() == UserType.EXPLORER) {
            updateVerificationExplorerStatus(data);
        }

        final Name name = data.getName();
        // Skipped while the name button is enabled, so unsent edits survive a refresh.
        if(name != null && mFirstNameEditText != null && mLastNameEditText != null && !mFirstLastNameSubmitBtn.isEnabled()) {
            mFirstNameEditText.setText(name.getFirstName());
            mLastNameEditText.setText(name.getLastName());
            mFirstLastNameSubmitBtn.setEnabled(false);
            // After refilling, the button is disabled but coloured red while the server name is
            // still unverified, and grey once it is verified.
            mFirstLastNameSubmitBtn.setBackgroundColor(getResources().getColor(name.getStatus() ? R.color.silverChalice : R.color.sunrise_red));
        }

        final Birthday birthday = data.getBirthday();
        if(birthday != null && mBirthdayEditText != null && !mBirthdaySubmitBtn.isEnabled()) {
            mBirthdayEditText.setText(birthday.getData());
            // A verified birthday keeps submit disabled. An unverified one with text enables
            // submit so the server value can be sent again; for example, an unverified 1990-05-07
            // gives a red, clickable button.
            if(birthday.isStatus()) {
                mBirthdaySubmitBtn.setEnabled(false);
                mBirthdaySubmitBtn.setOnClickListener(null);
                mBirthdaySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            } else {
                boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(birthday.getData());
                mBirthdaySubmitBtn.setEnabled(isTextEnoughToEnableButton);
                mBirthdaySubmitBtn.setOnClickListener(isTextEnoughToEnableButton ? BaseVerificationFragment.this : null);
                mBirthdaySubmitBtn.setBackgroundColor(getResources().getColor(isTextEnoughToEnableButton ? R.color.sunrise_red : R.color.silverChalice));
            }
        }

        // Nationality follows the same refill and enable rules as the birthday above.
        final Nationality nationality = data.getNationality();
        if(nationality != null && mNationalityEditText != null && !mNationalitySubmitBtn.isEnabled()) {
            mNationalityEditText.setText(nationality.getData());
            if(nationality.isStatus()) {
                mNationalitySubmitBtn.setEnabled(false);
                mNationalitySubmitBtn.setOnClickListener(null);
                mNationalitySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            } else {
                boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(nationality.getData());
                mNationalitySubmitBtn.setEnabled(isTextEnoughToEnableButton);
                mNationalitySubmitBtn.setOnClickListener(isTextEnoughToEnableButton ? BaseVerificationFragment.this : null);
                mNationalitySubmitBtn.setBackgroundColor(getResources().getColor(isTextEnoughToEnableButton ? R.color.sunrise_red : R.color.silverChalice));
            }
        }

        final Identity identity = data.getIdentity();
        // Document images are shown only when the session user is a guide, whatever type the
        // response carries.
        final UserType currentUserType = UserSession.getInstance().getCurrentUserType();
        if(identity != null && identity.getData() != null) {
            final IdentityData identityData = identity.getData();
            // The identity type string is upper-cased with an English locale and mapped onto
            // VerificationType by valueOf, which throws IllegalArgumentException for a name that
            // matches no constant.
            final VerificationType type = VerificationType.valueOf(identity.getType().toUpperCase(Locale.ENGLISH));
            if(currentUserType == UserType.GUIDE) {
                if(type == VerificationType.PASSPORT) {
                    // setIdentitySelected clears the images first, so the server image has to be
                    // loaded after this call.
                    setIdentitySelected(VerificationType.PASSPORT);
                    if(mIdFrontImageView != null) {
                        if(!TextUtils.isEmpty(identityData.getPassport())) {
                            Picasso.with(getActivity()).load(identityData.getPassport()).into(mIdFrontImageView);
                            if(mIdFrontContainer != null) {
                                mIdFrontContainer.setVisibility(View.VISIBLE);
                                mIdFrontIconImageView.setVisibility(View.GONE);
                            }
                        } else {
                            mIdFrontImageView.setImageDrawable(null);
                            mIdBackIconImageView.setVisibility(View.VISIBLE);

                        }
                    }
                } else if(type == VerificationType.IDCARD) {
                    setIdentitySelected(VerificationType.IDCARD);

                    // Front
                    if(mIdFrontImageView != null) {
                        // A non-empty front URL is loaded with Picasso and replaces the
                        // placeholder. An empty one leaves the front slot cleared with its
                        // placeholder icon and title visible.
                        if(!TextUtils.isEmpty(identityData.getFront())) {
                            Picasso.with(getActivity()).load(identityData.getFront()).into(mIdFrontImageView);
                            if(mIdFrontContainer != null) {
                                mIdFrontContainer.setVisibility(View.VISIBLE);
                                mIdFrontIconImageView.setVisibility(View.GONE);
                                mFrontIdCardText.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mIdFrontImageView.setImageDrawable(null);
                            mIdFrontIconImageView.setVisibility(View.VISIBLE);
                            mFrontIdCardText.setVisibility(View.VISIBLE);
                        }
                    }

                    // Back
                    if(mIdBackImageView != null) {
                        // The back image follows the same rule as the front.
                        if(!TextUtils.isEmpty(identityData.getBack())) {
                            Picasso.with(getActivity()).load(identityData.getBack()).into(mIdBackImageView);
                            if(mIdBackContainer != null) {
                                mIdBackContainer.setVisibility(View.VISIBLE);
                                mIdBackIconImageView.setVisibility(View.GONE);
                                mBackIdCardText.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mIdBackImageView.setImageDrawable(null);
                            mIdBackIconImageView.setVisibility(View.VISIBLE);
                            mBackIdCardText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        final Address address = data.getAddress();
        // The four address fields are refilled only while the address button is disabled. Each
        // setText fires the address watcher, and the explicit settings below then decide the final
        // button state.
        if(address != null && !mAddressSubmitBtn.isEnabled()) {
            if(mAddressStreetEditText != null) {
                mAddressStreetEditText.setText(address.getStreet());
            }
            if(mAddressHouseNumberEditText != null) {
                mAddressHouseNumberEditText.setText(address.getNum());
            }
            if(mAddressPostalCodeEditText != null) {
                mAddressPostalCodeEditText.setText(address.getPostalcode());
            }
            if(mAddressCityEditText != null) {
                mAddressCityEditText.setText(address.getHometown());
            }
            // A verified address keeps submit disabled. An unverified one enables submit only when
            // all four server values are non-empty, so a missing postal code, for example, keeps
            // it grey.
            if(address.isStatus()) {

                mAddressSubmitBtn.setEnabled(false);
                mAddressSubmitBtn.setOnClickListener(null);
                mAddressSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            } else {
                String street = address.getStreet();
                String houseNumber = address.getNum();
                String postalCode = address.getPostalcode();
                String hometown = address.getHometown();
                boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(street) && !TextUtils.isEmpty(houseNumber) && !TextUtils.isEmpty(postalCode) && !TextUtils.isEmpty(hometown);
                mAddressSubmitBtn.setEnabled(isTextEnoughToEnableButton);
                mAddressSubmitBtn.setOnClickListener(isTextEnoughToEnableButton ? BaseVerificationFragment.this : null);
                mAddressSubmitBtn.setBackgroundColor(getResources().getColor(isTextEnoughToEnableButton ? R.color.sunrise_red : R.color.silverChalice));
            }
        }

        final Certificate certificate = data.getCertificate();
        // Applies only to guide verifications with a non-empty certificate path, and only while no
        // new certificate is waiting to be sent. The server image then replaces the placeholder
        // and the submit button is disabled.
        if(mVerification.getType() == UserType.GUIDE && certificate != null && !TextUtils.isEmpty(certificate.getPath()) && !mCertificateSubmitBtn.isEnabled()) {
            Picasso.with(getActivity()).load(certificate.getPath()).into(mCertificateImageView);
            mCertificateIconImageView.setVisibility(View.GONE);
            mCertificateTextView.setVisibility(View.GONE);
            mCertificateSubmitBtn.setEnabled(false);
            mCertificateSubmitBtn.setOnClickListener(null);
            mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }
    }

    /**
     * Sends the ID images: front and back files for an ID card, only the front for a passport. The
     * button is disabled before the request so repeated taps send nothing more, and the reply
     * refreshes the screen through onResponse. The button was enabled only after
     * updateSendVerificationIdButton found the needed paths non-empty, and the File constructors
     * depend on that.
     */
    private void handleVerificationIdSubmitBtnClick() {
        showProgress();
        mIdSubmitBtn.setEnabled(false);
        mIdSubmitBtn.setOnClickListener(null);
        mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        if (mVerificationType == VerificationType.IDCARD) {
            Ballista.getInstance(getActivity()).uploadVerificationIdToBackend(new File(mFrontImagePath), new File(mBackImagePath), this);
        } else if (mVerificationType == VerificationType.PASSPORT) {
            Ballista.getInstance(getActivity()).uploadVerificationPassportToBackend(new File(mFrontImagePath), this);
        }
    }

    /**
     * Uploads the cropped certificate file when a path exists. An empty path does nothing, not
     * even show the progress dialog.
     */
    private void handleCertificateSubmitBtnClick() {
        if(!TextUtils.isEmpty(mCertificateImagePath)) {
            showProgress();
            mCertificateSubmitBtn.setEnabled(false);
            mCertificateSubmitBtn.setOnClickListener(null);
            mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            Ballista.getInstance(getActivity()).uploadCertificateToBackend(new File(mCertificateImagePath), this);
        }
    }

    /**
     * Rechecks all four address fields and sends them as the new residence. If any field is empty,
     * the tap is ignored and the button keeps its state.
     */
    private void handleAddressSubmitBtnClick() {
        final String street = mAddressStreetEditText.getText().toString();
        final String houseNum = mAddressHouseNumberEditText.getText().toString();
        final String postalCode = mAddressPostalCodeEditText.getText().toString();
        final String hometown = mAddressCityEditText.getText().toString();
        boolean isTextEnoughToEnableButton = !TextUtils.isEmpty(street) && !TextUtils.isEmpty(houseNum) && !TextUtils.isEmpty(postalCode) && !TextUtils.isEmpty(hometown);
        if (isTextEnoughToEnableButton) {
            mAddressSubmitBtn.setEnabled(false);
            mAddressSubmitBtn.setOnClickListener(null);
            mAddressSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            hideKeyboard();
            showProgress();
            Ballista.getInstance(getActivity()).requestVerificationUpdateResidence(street, houseNum, postalCode, hometown, this);
        }
    }

    /**
     * Sends the field text, which holds either the short code chosen in the picker or the value
     * loaded from the server. The button is greyed first so a second tap cannot repeat the
     * request.
     */
    private void handleNationalitySubmitBtnClick() {
        String nationality = mNationalityEditText.getText().toString();
        if (!TextUtils.isEmpty(nationality)) {
            mNationalitySubmitBtn.setEnabled(false);
            mNationalitySubmitBtn.setOnClickListener(null);
            mNationalitySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            showProgress();
            Ballista.getInstance(getActivity()).requestVerificationUpdateNationality(nationality, this);
        }
    }

    /**
     * Sends first and last name only when both are non-empty. The button is disabled first so one
     * tap sends one request.
     */
    private void handleFirstAndLastNameSubmitBtnClick() {
        final String first = mFirstNameEditText.getText().toString();
        final String last = mLastNameEditText.getText().toString();
        if(!TextUtils.isEmpty(first) && !TextUtils.isEmpty(last)) {
            hideKeyboard();
            showProgress();
            mFirstLastNameSubmitBtn.setEnabled(false);
            mFirstLastNameSubmitBtn.setOnClickListener(null);
            mFirstLastNameSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            Ballista.getInstance(getActivity()).requestVerificationUpdateFirstAndLastName(first, last, this);
        }
    }

    /**
     * Sends the birthday text exactly as it stands in the field. An empty field sends nothing.
     */
    private void handleBirthdaySubmitBtnClick() {
        String birth = mBirthdayEditText.getText().toString(); // Already in the format "yyyy-MM-dd"
        if(!TextUtils.isEmpty(birth)) {
            showProgress();
            mBirthdaySubmitBtn.setEnabled(false);
            mBirthdaySubmitBtn.setOnClickListener(null);
            mBirthdaySubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            Ballista.getInstance(getActivity()).requestVerificationUpdateBirthday(birth, this);
        }
    }

    /**
     * The certificate submit is clickable exactly when a certificate image path is set. It is
     * rechecked after each certificate crop.
     */
    private void updateSendCertificateButton() {
        if (TextUtils.isEmpty(mCertificateImagePath)) {
            mCertificateSubmitBtn.setEnabled(false);
            mCertificateSubmitBtn.setOnClickListener(null);
            mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        } else {
            mCertificateSubmitBtn.setEnabled(true);
            mCertificateSubmitBtn.setOnClickListener(BaseVerificationFragment.this);
            mCertificateSubmitBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
        }
    }

    /**
     * Recomputes the ID submit button from the chosen document type and the stored paths. A
     * passport needs only a front image, while an ID card or any other type needs both front and
     * back.
     */
    private void updateSendVerificationIdButton() {
        if (mVerificationType == VerificationType.PASSPORT) {
            if (TextUtils.isEmpty(mFrontImagePath)) {
                mIdSubmitBtn.setEnabled(false);
                mIdSubmitBtn.setOnClickListener(null);
                mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            } else {
                mIdSubmitBtn.setEnabled(true);
                mIdSubmitBtn.setOnClickListener(BaseVerificationFragment.this);
                mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            }
        } else {
            if (TextUtils.isEmpty(mFrontImagePath) || TextUtils.isEmpty(mBackImagePath)) {
                mIdSubmitBtn.setEnabled(false);
                mIdSubmitBtn.setOnClickListener(null);
                mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            } else {
                mIdSubmitBtn.setEnabled(true);
                mIdSubmitBtn.setOnClickListener(BaseVerificationFragment.this);
                mIdSubmitBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            }
        }
    }

    /**
     * Counts how many of the six guide steps are verified and turns that count into the ring's
     * progress, then sets the verify button unless a submission is pending. A verified guide can
     * submit again only if hasDifferenceInVerifiedData reports a change. An unverified guide can
     * submit once all six steps are verified.
     */
    private void updateVerificationGuideStatus(final Verification verification) {
        // Kept as a float so the division of 360 below stays fractional for step counts that do
        // not divide it evenly.
        final float verificationCount = 6;
        float currentStatus = 0;
        if (verification.getName() != null && verification.getName().getStatus()) {
            currentStatus++;
        }
        if (verification.getBirthday() != null && verification.getBirthday().isStatus()) {
            currentStatus++;
        }
        if (verification.getNationality() != null && verification.getNationality().isStatus()) {
            currentStatus++;
        }
        // Identity counts only when its data exists as well as its status.
        if (verification.getIdentity() != null && verification.getIdentity().getData() != null && verification.getIdentity().getStatus()) {
            currentStatus++;
        }
        if (verification.getAddress() != null && verification.getAddress().isStatus()) {
            currentStatus++;
        }
        if (verification.getCertificate() != null && verification.getCertificate().getStatus()) {
            currentStatus++;
        }
        // Each verified step adds 360 / 6 = 60, so four verified steps give 240 and all six give
        // 360. The result is cut to an int before it is set.
        float progress = (360 / verificationCount) * currentStatus;
        mVerificationHeaderProgress.setProgress((int) progress);

        // Verified but still pending leaves the verify now button untouched
        if(verification.getVerified() != VerificationState.PENDING && !(verification.getVerified() == VerificationState.VERIFIED && verification.isPending())) {
            if (verification.getVerified() == VerificationState.VERIFIED) {
                // Reads mVerification, which onResponse set to this same object before the
                // refresh.
                updateVerifyNowButtonState(mVerification.hasDifferenceInVerifiedData());
            } else {
                updateVerifyNowButtonState(currentStatus == verificationCount);
            }
        }
    }

    /**
     * Explorer version with four steps; identity and certificate are not counted. Unlike the guide
     * version, only a PENDING state leaves the verify button alone.
     */
    private void updateVerificationExplorerStatus(final Verification verification) {
        final float verificationCount = 4;
        float currentStatus = 0;
        if (verification.getName() != null && verification.getName().getStatus()) {
            currentStatus++;
        }
        if (verification.getBirthday() != null && verification.getBirthday().isStatus()) {
            currentStatus++;
        }
        if (verification.getNationality() != null && verification.getNationality().isStatus()) {
            currentStatus++;
        }
        if (verification.getAddress() != null && verification.getAddress().isStatus()) {
            currentStatus++;
        }
        // Each step adds 360 / 4 = 90, so three verified steps give 270 and all four give 360.
        float progress = (360 / verificationCount) * currentStatus;
        mVerificationHeaderProgress.setProgress((int) progress);

        // A verified explorer can submit only when data changed. An unverified explorer can submit
        // once all four steps are verified.
        if(verification.getVerified() != VerificationState.PENDING) {
            if(verification.getVerified() == VerificationState.VERIFIED) {
                updateVerifyNowButtonState(mVerification.hasDifferenceInVerifiedData());
            } else {
                updateVerifyNowButtonState(currentStatus == verificationCount);
            }
        }
    }

    /**
     * Keeps the verify button's enabled flag, listener and colour in step. This is the only method
     * that gives the button this fragment as its listener.
     */
    private void updateVerifyNowButtonState(boolean enabled) {
        mVerifyNowBtn.setEnabled(enabled);
        mVerifyNowBtn.setOnClickListener(enabled ? BaseVerificationFragment.this : null);
        mVerifyNowBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
    }
}
