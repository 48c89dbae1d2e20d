/*
 * Drives the optional verification screen, where a user supplies an occupation, an income range
 * and, for explorers, an ID card or passport photo, then submits the whole verification. Each save
 * or submit action shows a progress dialog and sends a request through Ballista with this fragment
 * as listener, so every server reply comes back through onResponse, which stores it in
 * mVerification and redraws the screen through updateOptionalVerification. Photos go from the
 * gallery or camera chooser to a crop screen and back through onActivityResult, with
 * mVerificationIdType recording which side of the document is being filled. Save buttons start
 * disabled and are enabled only by text watchers or by picked images once the input differs from,
 * or completes, the stored data.
 */
package com.welmedor.android.guidebase.settings.verification.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.VerificationProgressIndicator;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.verification.Identity;
import com.welmedor.android.guidebase.model.entities.rest.verification.IdentityData;
import com.welmedor.android.guidebase.model.entities.rest.verification.Income;
import com.welmedor.android.guidebase.model.entities.rest.verification.Occupation;
import com.welmedor.android.guidebase.model.entities.rest.verification.Verification;
import com.welmedor.android.guidebase.model.entities.rest.verification.VerificationState;
import com.welmedor.android.guidebase.settings.verification.activity.SelectIncomeActivity;
import com.welmedor.android.guidebase.settings.verification.enums.VerificationIdType;
import com.welmedor.android.guidebase.settings.verification.enums.VerificationType;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

/**
 * Abstract base for subclasses. One instance handles its own view clicks, the image chooser
 * callbacks and Verification responses, so it serves as listener for views, the chooser and
 * network requests alike.
 */
public abstract class BaseVerificationOptionalFragment extends BaseFragment implements View.OnClickListener, ImageChooserListener, ResponseListener<Verification> {

    /**
     * Request code for the income picker launched in handleIncomeRangeClick; onActivityResult
     * matches it to read the chosen Income.
     */
    private static final int RESULT_CALLBACK_INCOME = 257;

    /**
     * Recreated on each chooseImage call and kept so onActivityResult can hand the chooser's
     * result back to it; null until the first pick.
     */
    private ImageChooserManager imageChooserManager;

    private Button mToolbarBackButton;

    private TextView mVerificationOptionalIconTextView;
    private TextView mVerifiedOptionalTextView;
    private TextView mVerifiedOptionalDescTextView;
    private Button mVerifyNowButton;

    private Button mIdCardBtn;
    private Button mPassportBtn;

    private ImageView mIdFrontImageView;
    private ImageView mIdBackImageView;

    private EditText mIncomeRangeEditText;
    private EditText mOccupationEditText;

    private Button mIdSaveBtn;
    private Button mIncomeSaveBtn;
    private Button mOccupationSaveBtn;

    private VerificationProgressIndicator mVerificationHeaderProgress;

    /**
     * Last Verification received in onResponse; null until the first reply with a body, and
     * several handlers check it before acting.
     */
    private Verification mVerification;

    /**
     * Which side of the document the current pick and crop fill. It is set to FRONT or BACK before
     * the chooser opens, read when the crop result arrives, and reset to NONE on a chooser error.
     */
    private VerificationIdType mVerificationIdType = VerificationIdType.NONE;
    /**
     * Document kind picked by the explorer; it decides which upload call runs and whether a back
     * image is needed before saving.
     */
    private VerificationType mVerificationType = VerificationType.NONE;
    private View mIdFrontContainer;
    private View mIdBackContainer;
    /**
     * Local file paths of the front and back images. They come first from the chooser and are then
     * replaced by the cropped file path; both feed the upload and the save-button check.
     */
    private String mFrontImagePath;
    private String mBackImagePath;
    private Button mIdFrontIconImageView;
    private TextView mFrontIdCardText;
    private TextView mBackIdCardText;
    private Button mIdBackIconImageView;
    /**
     * Income chosen in the income picker; its id is what gets saved, not the text in the edit
     * field.
     */
    private Income mCurrentIncomeSelected;

    /**
     * Binds every view once, then enables all optional controls, which also attaches their click
     * listeners.
     */
    @Override
    protected void prepareUi(@NonNull View layoutView) {

        TextView mToolbarTitle = (TextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.optional_verification));

        // The back button gets its listener here and is never toggled by the enable methods.
        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mVerificationOptionalIconTextView = (TextView) layoutView.findViewById(R.id.content_verification_optional_header_icon);
        mVerifiedOptionalTextView = (TextView) layoutView.findViewById(R.id.content_verification_optional_verified);

        mVerificationHeaderProgress = (VerificationProgressIndicator) layoutView.findViewById(R.id.content_verification_progress);

        mVerifiedOptionalDescTextView = (TextView) layoutView.findViewById(R.id.content_verification_optional_verified_desc);

        mVerifyNowButton = (Button) layoutView.findViewById(R.id.content_verification_main_submit);
        mIdCardBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_id_card);
        mPassportBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_passport);

        mIdFrontContainer = layoutView.findViewById(R.id.content_verification_verify_front_container);
        mIdFrontImageView = (ImageView) layoutView.findViewById(R.id.content_verification_verify_front);
        mIdFrontIconImageView = (Button) layoutView.findViewById(R.id.content_verification_verify_front_icon);
        mFrontIdCardText = (TextView) layoutView.findViewById(R.id.content_verification_verify_id_card_title_front);

        mBackIdCardText = (TextView) layoutView.findViewById(R.id.content_verification_verify_id_card_title_back);

        mIdBackContainer = layoutView.findViewById(R.id.content_verification_verify_back_container);
        mIdBackImageView = (ImageView) layoutView.findViewById(R.id.content_verification_verify_back);
        mIdBackIconImageView = (Button) layoutView.findViewById(R.id.content_verification_verify_back_icon);

        mIdSaveBtn = (Button) layoutView.findViewById(R.id.content_verification_verify_id_submit);

        mOccupationEditText = (EditText) layoutView.findViewById(R.id.content_verification_occupation);
        mOccupationSaveBtn = (Button) layoutView.findViewById(R.id.content_verification_occupation_submit);

        mIncomeRangeEditText = (EditText) layoutView.findViewById(R.id.content_verification_income);
        mIncomeSaveBtn = (Button) layoutView.findViewById(R.id.content_verification_income_submit);

        // Even with true, the three save buttons end up disabled here and wait for user input.
        setOptionalChildViewsEnabled(true);
    }

    /**
     * Enabling also attaches this fragment as click listener and colors the button red. Disabling
     * drops the listener and greys the button, so the look always matches whether a click does
     * anything.
     */
    private void setVerifyNowState(boolean enable) {
        mVerifyNowButton.setEnabled(enable);
        mVerifyNowButton.setOnClickListener(enable ? this : null);
        mVerifyNowButton.setBackgroundColor(getResources().getColor(enable ? R.color.sunrise_red : R.color.silverChalice));
    }

    /**
     * Toggles the verify button and the three optional sections together. It is called with true
     * at setup and with false when the verification is pending or the first load failed.
     */
    private void setOptionalChildViewsEnabled(boolean enable) {

        setVerifyNowState(enable);

        setIdCardEnabled(enable);
        setIncomeRangeEnabled(enable);
        setOccupationEnabled(enable);
    }

    /**
     * Turns the document buttons and photo containers on or off. The ID save button is reset to
     * disabled whatever the argument, and only updateOptionalBtnState turns it back on once the
     * required images are picked.
     */
    private void setIdCardEnabled(boolean enable) {

        if (mIdCardBtn != null) {
            mIdCardBtn.setEnabled(enable);
            mIdCardBtn.setOnClickListener(enable ? this : null);
        }

        if (mPassportBtn != null) {
            mPassportBtn.setEnabled(enable);
            mPassportBtn.setOnClickListener(enable ? this : null);
        }

        if (mIdFrontContainer != null) {
            mIdFrontContainer.setEnabled(enable);
            mIdFrontContainer.setOnClickListener(enable ? this : null);

            // A front container with no picture in its image view is hidden; setIdentitySelected
            // shows it again when a document type is chosen.
            boolean hasImage = mIdFrontImageView != null && mIdFrontImageView.getDrawable() != null;
            mIdFrontContainer.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        }

        if (mIdBackContainer != null) {
            mIdBackContainer.setEnabled(enable);
            mIdBackContainer.setOnClickListener(enable ? this : null);
        }

        // TODO TOFIX to remove duplicate block here (the same code snippet is ran twice)

        if (mPassportBtn != null) {
            mPassportBtn.setEnabled(enable);
            mPassportBtn.setOnClickListener(enable ? this : null);
        }

        if (mIdFrontContainer != null) {
            mIdFrontContainer.setEnabled(enable);
            mIdFrontContainer.setOnClickListener(enable ? this : null);

            boolean hasImage = mIdFrontImageView != null && mIdFrontImageView.getDrawable() != null;
            mIdFrontContainer.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        }

        if (mIdBackContainer != null) {
            mIdBackContainer.setEnabled(enable);
            mIdBackContainer.setOnClickListener(enable ? this : null);
        }

        if (mIdSaveBtn != null) {
            mIdSaveBtn.setEnabled(false);
            mIdSaveBtn.setOnClickListener(null);
            mIdSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));

        }
    }

    /**
     * The income field is not meant for typing. Tapping it opens the income picker through
     * onClick, and its text changes when a picked income or a server value is written into it.
     */
    private void setIncomeRangeEnabled(boolean enable) {

        if (mIncomeRangeEditText != null) {
            mIncomeRangeEditText.setEnabled(enable);
            mIncomeRangeEditText.setOnClickListener(enable ? this : null);

            if (enable) {
                // Added only when enabling. It runs on every text change, including text set by
                // code in onActivityResult and updateOptionalVerification.
                mIncomeRangeEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Save is allowed only once a verification with an income entry is loaded
                        // and the field holds non-empty text that differs from the stored income
                        // data. For example, stored "3" and field text "3" keep the button
                        // disabled.
                        boolean shouldbeEnabled = mVerification != null
                                && mVerification.getIncome() != null
                                && !TextUtils.isEmpty(s.toString())
                                && !TextUtils.equals(mVerification.getIncome().getData(), s.toString());

                        mIncomeSaveBtn.setEnabled(shouldbeEnabled);
                        mIncomeSaveBtn.setOnClickListener(shouldbeEnabled ? BaseVerificationOptionalFragment.this : null);
                        mIncomeSaveBtn.setBackgroundColor(getResources().getColor(shouldbeEnabled ? R.color.sunrise_red : R.color.silverChalice));

                    }
                });
            }
        }

        // Starts disabled after each toggle; in this method only the watcher above can enable it
        // again.
        mIncomeSaveBtn.setEnabled(false);
        mIncomeSaveBtn.setOnClickListener(null);
        mIncomeSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Same pattern as the income section, but the occupation is typed freely, so the watcher
     * re-evaluates the save button on each keystroke.
     */
    private void setOccupationEnabled(boolean enable) {

        if (mOccupationEditText != null) {
            mOccupationEditText.setEnabled(enable);

            if (enable) {
                mOccupationEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Enabled only when a loaded verification has an occupation entry and the
                        // typed text is non-empty and differs from the stored value, so retyping
                        // the saved occupation leaves save off.
                        boolean shouldbeEnabled = mVerification != null
                                && mVerification.getOccupation() != null
                                && !TextUtils.isEmpty(s.toString())
                                && !TextUtils.equals(mVerification.getOccupation().getData(), s.toString());

                        mOccupationSaveBtn.setEnabled(shouldbeEnabled);
                        mOccupationSaveBtn.setOnClickListener(shouldbeEnabled ? BaseVerificationOptionalFragment.this : null);
                        mOccupationSaveBtn.setBackgroundColor(getResources().getColor(shouldbeEnabled ? R.color.sunrise_red : R.color.silverChalice));

                    }
                });
            }

        }

        mOccupationSaveBtn.setEnabled(false);
        mOccupationSaveBtn.setOnClickListener(null);
        mOccupationSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    /**
     * Routes each click by comparing the view with the stored fields. Apart from the back button,
     * listeners are attached only while a control is enabled, so disabled controls never reach
     * here.
     */
    @Override
    public void onClick(View v) {

        if (v == mIdCardBtn) {

            handleIdCardBtnClick();

        } else if (v == mPassportBtn) {

            handlePassportBtnClick();

        } else if (v == mIdFrontContainer) {

            handleFrontImageClick();

        } else if (v == mIdBackContainer) {

            handleBackImageClick();

        } else if (v == mIncomeRangeEditText) {

            handleIncomeRangeClick();

        } else if (v == mToolbarBackButton) {  // finish this activity

            finishActivity();

        } else if (v == mIncomeSaveBtn) {

            handleIncomeSaveBtnClick();

        } else if (v == mOccupationSaveBtn) {

            handleOccupationSaveBtnClick();

        } else if (v == mIdSaveBtn) {

            handleVerificationIdSubmitBtnClick();

        } else if (v == mVerifyNowButton) {

            handleVerifyOptionalBtnClick();
        }
    }

    /**
     * Chooses between submitting changes and a first submission; nothing happens before a
     * verification has loaded.
     */
    private void handleVerifyOptionalBtnClick() {

        if (mVerification != null) {

            // The change path needs an already verified level plus optional data that reports a
            // difference from what was verified. Any other state, including a verified one with no
            // changes, goes through the first-time dialog.
            boolean readyForUpdateData = mVerification.getLevel() == VerificationState.VERIFIED
                    && mVerification.getOptional() != null
                    && mVerification.getOptional().hasDifferenceInVerifiedData();

            if (readyForUpdateData) {

                submitUpdateVerification();

            } else {
                submitFirstVerification();
            }
        }

    }

    /**
     * Runs only after mVerification is known to be non-null. The dialog text depends on whether
     * the user is a guide or an explorer, and the request is sent only when the user confirms.
     */
    private void submitFirstVerification() {

        final boolean isGuide = mVerification.getType() == UserType.GUIDE;

        showAlertDialogWSubmitBtn(
                isGuide ? R.string.popup_confirmation_submit_verification_first_time_guide
                        : R.string.popup_confirmation_submit_verification_first_time_explorer,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgress();
                        // The reply arrives in onResponse or onError, which dismiss the progress
                        // dialog shown just before.
                        Ballista.getInstance(getActivity()).submitVerification(2, BaseVerificationOptionalFragment.this);
                    }
                });
    }

    /**
     * Sends the same request as submitFirstVerification; only the confirmation dialog text and its
     * button differ.
     */
    private void submitUpdateVerification() {

        showAlertDialogWContinueBtn(R.string.verification_popup_submit_changes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                showProgress();
                Ballista.getInstance(getActivity()).submitVerification(2, BaseVerificationOptionalFragment.this);
            }
        });
    }

    /**
     * Uploads the picked document images. The save button is disabled first, so repeated taps do
     * not send again while the request runs.
     */
    private void handleVerificationIdSubmitBtnClick() {

        mIdSaveBtn.setEnabled(false);
        mIdSaveBtn.setOnClickListener(null);
        mIdSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));

        showProgress();

        // The paths are non-empty here because updateOptionalBtnState enables this button only
        // then: both paths for an ID card, the front path alone for a passport.
        if (mVerificationType == VerificationType.IDCARD) {

            // An ID card uploads both sides, while a passport sends only the front image.
            Ballista.getInstance(getActivity()).uploadVerificationOptionalIdToBackend(new File(mFrontImagePath), new File(mBackImagePath), this);

        } else if (mVerificationType == VerificationType.PASSPORT) {

            Ballista.getInstance(getActivity()).uploadVerificationOptionalPassportToBackend(new File(mFrontImagePath), this);
        }
    }

    /**
     * Sends the typed occupation. Empty text does nothing, and the save button is disabled before
     * the request so it cannot fire twice.
     */
    private void handleOccupationSaveBtnClick() {

        String occupation = mOccupationEditText.getText().toString();

        if (!TextUtils.isEmpty(occupation)) {

            mOccupationSaveBtn.setEnabled(false);
            mOccupationSaveBtn.setOnClickListener(null);
            mOccupationSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));

            hideKeyboard();

            showProgress();
            Ballista.getInstance(getActivity()).requestVerificationUpdateOccupation(occupation, this);
        }
    }

    /**
     * Saves the picked income by its id. Without a pick from the income picker nothing is sent,
     * even if the field shows text loaded from the server.
     */
    private void handleIncomeSaveBtnClick() {

        if (mCurrentIncomeSelected != null) {

            // disable income save btn
            mIncomeSaveBtn.setEnabled(false);
            mIncomeSaveBtn.setOnClickListener(null);
            mIncomeSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));

            hideKeyboard();

            showProgress();

            long id = mCurrentIncomeSelected.getId();
            Ballista.getInstance(getActivity()).requestVerificationUpdateIncomeRange(id, this);
        }
    }

    /**
     * Opens the income picker. Its result comes back to onActivityResult under
     * RESULT_CALLBACK_INCOME.
     */
    private void handleIncomeRangeClick() {

        Intent incomeIntent = SelectIncomeActivity.getLaunchIntent(getActivity(), getString(R.string.income_range));
        startActivityForResult(incomeIntent, RESULT_CALLBACK_INCOME);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Marks the back side as the target before opening the source dialog, because the later crop
     * result is routed by mVerificationIdType.
     */
    private void handleBackImageClick() {

        mVerificationIdType = VerificationIdType.BACK;
        handleTakeAPictureClick();
    }

    private void handleFrontImageClick() {

        mVerificationIdType = VerificationIdType.FRONT;
        handleTakeAPictureClick();
    }

    /**
     * Selecting a document type also clears both image views, so any shown photo must be picked
     * again.
     */
    private void handlePassportBtnClick() {

        setIdentitySelected(VerificationType.PASSPORT);
    }

    private void handleIdCardBtnClick() {

        setIdentitySelected(VerificationType.IDCARD);
    }

    /**
     * Closes the host activity and replaces the default exit animation with the stay and
     * translate_right_out animations.
     */
    private void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

    /**
     * Asks whether to pick from the gallery or take a photo. The index of the tapped item selects
     * the chooser type, so the order of the two strings must match the switch cases.
     */
    private void handleTakeAPictureClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_image_source));
        builder.setItems(new CharSequence[]{getString(R.string.gallery), getString(R.string.camera)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // pick from gallery
                        chooseImage(ChooserType.REQUEST_PICK_PICTURE);
                        break;

                    case 1:
                        // capture with camera
                        chooseImage(ChooserType.REQUEST_CAPTURE_PICTURE);
                        break;
                }
            }

        });

        builder.show();
    }

    /**
     * Builds a fresh chooser for the chosen source with this fragment as host and listener.
     * choose() is called only in the FRONT and BACK cases, and its return value is stored as that
     * side's path until the cropped path replaces it. Any exception is logged and the pick is
     * dropped.
     */
    private void chooseImage(int chooserType) {

        imageChooserManager = new ImageChooserManager(BaseVerificationOptionalFragment.this,
                chooserType, getActivity().getPackageName(), false);

        imageChooserManager.setImageChooserListener(this);

        try {

            switch (mVerificationIdType) {

                case FRONT :

                    mFrontImagePath = imageChooserManager.choose();
                    break;

                case BACK:

                    mBackImagePath = imageChooserManager.choose();
                    break;
            }

        } catch (Exception e) {
            Logger.doLogException(e);
        }
    }

    /**
     * Chooser callback. The work is posted to the UI thread before the crop screen starts. The
     * original file goes to the crop screen under request code 1337, which onActivityResult
     * matches to read the cropped path.
     */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {

        // handler back to Ui thread for updates
        BaseVerificationOptionalFragment.this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (chosenImage != null) {

                    Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                    intent.putExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH, chosenImage.getFilePathOriginal());
                    BaseVerificationOptionalFragment.this.startActivityForResult(intent, 1337);
                }
            }
        });
    }

    /**
     * Chooser failure. Clearing the target side means a later crop result matches neither FRONT
     * nor BACK and is ignored.
     */
    @Override
    public void onError(String s) {

        mVerificationIdType = VerificationIdType.NONE;
    }

    /**
     * Entry point for redrawing from a Verification. onResponse calls it after storing the same
     * object in mVerification, which updateOptionalVerification also reads.
     */
    protected void updateVerificationData(@NonNull final Verification verification) {

        updateOptionalVerification(verification);
    }

    /**
     * Redraws the screen in a fixed order: the income and occupation fields, the guide level, the
     * header texts by level, the explorer's identity photos, then progress and the verify button.
     * Each field is refilled from the server only while its save button is disabled, so an edit
     * that enabled save is not overwritten.
     */
    private void updateOptionalVerification(@NonNull final Verification verification) {

        Income income = verification.getIncome();
        boolean shoudLoadFromServer = mIncomeRangeEditText != null && income != null && !mIncomeSaveBtn.isEnabled();
        if (shoudLoadFromServer) {

            String incomeData = income.getData();
            if (!TextUtils.isEmpty(incomeData)) {

                int incomeDataInt = Integer.parseInt(incomeData);

                String[] incomes = getResources().getStringArray(R.array.income_range);
                // The stored income is a one-based index into the income_range array. For example,
                // "3" with an array of at least three entries shows incomes[2]; "0", or a value
                // above the array length, leaves the field text unchanged.
                if (incomes.length >= incomeDataInt && incomeDataInt > 0) {
                    mIncomeRangeEditText.setText(incomes[incomeDataInt - 1]);
                }

                mIncomeSaveBtn.setEnabled(false);
                // Still disabled; the color only signals the server status, grey when verified and
                // red when not yet.
                mIncomeSaveBtn.setBackgroundColor(getResources().getColor(income.isStatus() ? R.color.silverChalice : R.color.sunrise_red));
            }
        }

        Occupation occupation = verification.getOccupation();
        // Same rule as for income: while an edit keeps save enabled, the typed occupation stays.
        boolean shoudLoadOccupationFromServer = occupation != null
                && !TextUtils.isEmpty(occupation.getData())
                && !mOccupationSaveBtn.isEnabled();

        if (shoudLoadOccupationFromServer) {

            mOccupationEditText.setText(occupation.getData());

            mOccupationSaveBtn.setEnabled(false);
            mOccupationSaveBtn.setBackgroundColor(getResources().getColor(occupation.isStatus() ? R.color.silverChalice : R.color.sunrise_red));
        }


        // a guide's level follows from occupation, income and a submitted optional verification, unless the server reports it pending
        if (mVerification.getType() == UserType.GUIDE && mVerification.getLevel() != VerificationState.PENDING && !mVerification.isPending()) {

            boolean guideIsVerified = occupation != null
                    && occupation.isStatus()
                    && income != null
                    && income.isStatus()
                    && mVerification.getOptional() != null
                    && mVerification.getOptional().getSubmitTime() != null;

            // Writes into mVerification, which is the same object as verification when reached
            // from onResponse, so the level read just below already reflects it.
            mVerification.setLevel(guideIsVerified ? 1 : 0);
        }

        VerificationState level = verification.getLevel();
        // A verified level with the pending flag set is shown as pending too, and in that case
        // every optional control is switched off.
        if (level == VerificationState.PENDING || (level == VerificationState.VERIFIED && verification.isPending())) {

            mVerifiedOptionalTextView.setText(getString(R.string.pending_with_dots));
            mVerificationOptionalIconTextView.setText(getResources().getString(R.string.icon_font_three_squares));
            mVerificationOptionalIconTextView.setTextColor(getResources().getColor(R.color.sunrise_red));
            mVerificationOptionalIconTextView.setBackground(getResources().getDrawable(R.drawable.white_circle));

            mVerifiedOptionalDescTextView.setText(R.string.verification_pending_description_text);
            mVerifyNowButton.setText(R.string.verification_header_pending_message);
            // The header progress circle is white while pending or not verified, and green once
            // verified.
            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.white));

            // disable all optional items
            setOptionalChildViewsEnabled(false);

        } else if (level == VerificationState.VERIFIED) {

            // set verified title text
            mVerifiedOptionalTextView.setText(getString(R.string.you_are_verified));
            mVerificationOptionalIconTextView.setText(getString(R.string.icon_font_checkmark_empty));
            mVerificationOptionalIconTextView.setTextColor(getResources().getColor(R.color.white));
            mVerificationOptionalIconTextView.setBackground(getResources().getDrawable(R.drawable.solid_green_circle));

            // Any type other than EXPLORER gets the guide text.
            mVerifiedOptionalDescTextView.setText(verification.getType() == UserType.EXPLORER
                            ? R.string.explorer_verified_optioanl_description_text
                            : R.string.gude_verified_optional_desc_text
            );

            mVerifyNowButton.setText(R.string.submit_changes);
            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.iconfont_green_check));

        } else { // is not verified.

            mVerifiedOptionalTextView.setText(getString(R.string.not_verified_yet));
            mVerificationOptionalIconTextView.setText(getString(R.string.icon_font_exclamation));
            mVerificationOptionalIconTextView.setTextColor(getResources().getColor(R.color.sunrise_red));
            mVerificationOptionalIconTextView.setBackground(getResources().getDrawable(R.drawable.white_circle));

            mVerifyNowButton.setText(getString(R.string.verify_now_optional));

            // A type that is neither explorer nor guide keeps the previous description.
            if (verification.getType() == UserType.EXPLORER) {

                mVerifiedOptionalDescTextView.setText(R.string.header_optional_verification_explorer_message);

            } else if (verification.getType() == UserType.GUIDE) {

                mVerifiedOptionalDescTextView.setText(R.string.header_optional_verification_guide_message);
            }

            mVerificationHeaderProgress.setCircleColor(getResources().getColor(R.color.white));
        }

        // Identity photos are restored only for an explorer session; this check uses the session
        // user type, not the verification's type.
        Identity identity = verification.getIdentity();
        // Without identity data the else branch resets the selection to NONE, hiding both photo
        // containers; for guides that call returns early.
        if (identity != null && identity.getData() != null) {

            IdentityData identityData = identity.getData();
            UserType userType = UserSession.getInstance().getCurrentUserType();

            if (userType == UserType.EXPLORER) {

                // The server's type string is upper-cased with a fixed English locale, so the
                // mapping to the enum does not depend on the device language; for example
                // "passport" becomes PASSPORT.
                VerificationType type = VerificationType.valueOf(identity.getType().toUpperCase(Locale.ENGLISH));

                if (type == VerificationType.PASSPORT) {

                    // Called before the photo is loaded because selection clears both image views.
                    setIdentitySelected(VerificationType.PASSPORT);

                    // set photo
                    if (mIdFrontImageView != null) {

                        // load URL front identity.
                        if (!TextUtils.isEmpty(identityData.getPassport())) {

                            // Picasso loads the remote image into the view asynchronously. The
                            // container is then forced visible, and the placeholder icon and title
                            // are hidden.
                            Picasso.with(getActivity()).load(identityData.getPassport()).into(mIdFrontImageView);

                            if (mIdFrontContainer != null) {
                                mIdFrontContainer.setVisibility(View.VISIBLE);
                                mIdFrontIconImageView.setVisibility(View.GONE);
                                mFrontIdCardText.setVisibility(View.INVISIBLE);
                            }

                        } else {

                            mIdFrontImageView.setImageDrawable(null);
                            mIdBackIconImageView.setVisibility(View.VISIBLE);
                            mBackIdCardText.setVisibility(View.INVISIBLE);
                        }
                    }

                }

                else if (type == VerificationType.IDCARD) {

                    // Same order as for passports: select first, then load front and back
                    // separately. Each side falls back to its placeholder icon and title when its
                    // URL is empty.
                    setIdentitySelected(VerificationType.IDCARD);

                    // set photo
                    if (mIdFrontImageView != null) {

                        // load URL front identity.
                        if (!TextUtils.isEmpty(identityData.getFront())) {

                            Picasso.with(getActivity()).load(identityData.getFront()).into(mIdFrontImageView);

                            if (mIdFrontContainer != null) {
                                mIdFrontContainer.setVisibility(View.VISIBLE);
                                mIdFrontIconImageView.setVisibility(View.GONE);
                                mFrontIdCardText.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            mIdFrontImageView.setImageDrawable(null);
                            mIdFrontIconImageView.setVisibility(View.VISIBLE);
                            mFrontIdCardText.setVisibility(View.VISIBLE);
                            mFrontIdCardText.setText(R.string.id_card_front_title);
                        }
                    }

                    if (mIdBackImageView != null) {

                        // load URL back identity.
                        if (!TextUtils.isEmpty(identityData.getBack())) {

                            Picasso.with(getActivity()).load(identityData.getBack()).into(mIdBackImageView);

                            if (mIdBackContainer != null) {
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

        } else {

            // default
            setIdentitySelected(VerificationType.NONE);
        }

        // Progress and the verify button are computed per user type; a type that is neither leaves
        // both as they were.
        if (verification.getType() == UserType.GUIDE) {

            updateVerificationGuideStatus(verification);

        } else if (verification.getType() == UserType.EXPLORER) {

            updateVerificationExplorerStatus(verification);
        }
    }

    /**
     * Returns early before any verification is loaded and for guides, who never get a document
     * selection. Each choice recolors the two buttons, shows the needed containers and clears both
     * images.
     */
    private void setIdentitySelected(VerificationType type) {

        if (mVerification == null || mVerification.getType() == UserType.GUIDE) return;

        if (type == VerificationType.IDCARD) {

            mVerificationType = VerificationType.IDCARD;

            mPassportBtn.setBackgroundResource(R.drawable.button_border_silver);
            mPassportBtn.setTextColor(getResources().getColor(R.color.silverChalice));

            mIdCardBtn.setBackgroundResource(R.drawable.button_border_red);
            mIdCardBtn.setTextColor(getResources().getColor(R.color.sunrise_red));

            mIdFrontContainer.setVisibility(View.VISIBLE);
            mIdBackContainer.setVisibility(View.VISIBLE);

            mIdFrontImageView.setImageDrawable(null);
            mIdBackImageView.setImageDrawable(null);

            if (mIdFrontImageView.getDrawable() == null) {
                mIdFrontIconImageView.setVisibility(View.VISIBLE);
                mFrontIdCardText.setVisibility(View.VISIBLE);
                mFrontIdCardText.setText(R.string.id_card_front_title);
            }

            if (mIdBackImageView.getDrawable() == null) {
                mIdBackIconImageView.setVisibility(View.VISIBLE);
                mBackIdCardText.setVisibility(View.VISIBLE);
            }

        } else if (type == VerificationType.PASSPORT) {

            mVerificationType = VerificationType.PASSPORT;

            mIdCardBtn.setBackgroundResource(R.drawable.button_border_silver);
            mIdCardBtn.setTextColor(getResources().getColor(R.color.silverChalice));

            mPassportBtn.setBackgroundResource(R.drawable.button_border_red);
            mPassportBtn.setTextColor(getResources().getColor(R.color.sunrise_red));

            mIdFrontContainer.setVisibility(View.VISIBLE);
            mIdBackContainer.setVisibility(View.GONE);

            mIdFrontImageView.setImageDrawable(null);
            mIdBackImageView.setImageDrawable(null);

            if (mIdFrontImageView.getDrawable() == null) {
                mIdFrontIconImageView.setVisibility(View.VISIBLE);
                mFrontIdCardText.setVisibility(View.VISIBLE);
                mFrontIdCardText.setText(R.string.passport);
            }

        } else {

            // NONE hides both containers and restores the placeholders, so nothing can be picked
            // until a type is chosen.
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

    /**
     * Protected so subclasses may override it; it delegates to the BaseFragment dialog method, as
     * hideProgress does below.
     */
    protected void showProgress() {
        showProgressDialog();
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Shared reply handler for every request in this fragment. It returns early if the fragment is
     * no longer attached, and a null body only dismisses the progress dialog. mVerification must
     * be assigned before updateVerificationData, which reads it.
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
     * When nothing has loaded yet, all optional controls are disabled, since their handlers need a
     * verification; the error is then shown as a toast.
     */
    @Override
    public void onError(Object error) {

        if (getActivity() == null) return;
        hideProgress();
        if (mVerification == null) setOptionalChildViewsEnabled(false);

        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
    }

    /**
     * Three kinds of result arrive here. The chooser's own request codes are forwarded to the
     * manager, which reports through onImageChosen or onError. Code 1337 returns the cropped
     * image, and RESULT_CALLBACK_INCOME returns the picked income. The last two read extras from
     * data and are handled only with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle choose verification photo from camera or gallery.
        if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {

            // Null if this instance never started a chooser; the result is then ignored.
            if (imageChooserManager != null) {
                imageChooserManager.submit(requestCode, data);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1337) {

            final String mCroppedImagePath = data.getStringExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH);
            // An empty cropped path leaves the images and paths unchanged.
            if (!TextUtils.isEmpty(mCroppedImagePath)) {

                // The cropped path replaces the chooser path for the side being edited. It is
                // shown in that side's image view, the placeholder is hidden, and the ID save
                // button is rechecked.
                switch (mVerificationIdType) {

                    case FRONT:

                        mFrontImagePath = mCroppedImagePath;
                        Picasso.with(getActivity()).load(new File(mCroppedImagePath)).into(mIdFrontImageView);
                        mIdFrontIconImageView.setVisibility(View.INVISIBLE);
                        mFrontIdCardText.setVisibility(View.INVISIBLE);
                        // Needs mVerification to be loaded, since updateOptionalBtnState reads its
                        // type.
                        updateOptionalBtnState(mVerification);
                        break;

                    case BACK:

                        mBackImagePath = mCroppedImagePath;
                        Picasso.with(getActivity()).load(new File(mCroppedImagePath)).into(mIdBackImageView);
                        mIdBackIconImageView.setVisibility(View.INVISIBLE);
                        mBackIdCardText.setVisibility(View.INVISIBLE);
                        updateOptionalBtnState(mVerification);
                        break;
                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CALLBACK_INCOME) {

            // The pick is stored even when it is null, in which case handleIncomeSaveBtnClick does
            // nothing. Non-empty data is written into the field, whose watcher decides whether
            // save becomes enabled.
            Income income = (Income) data.getSerializableExtra(SelectIncomeActivity.RESULT_INCOME);
            mCurrentIncomeSelected = income;

            if (income != null && !TextUtils.isEmpty(income.getData()) ) {

                mIncomeRangeEditText.setText(income.getData());
            }
        }
    }

    /**
     * Only ever enables the ID save button, never disables it. For explorers, an ID card needs
     * both front and back paths and a passport the front path alone; for guides it stays as it
     * was.
     */
    private void updateOptionalBtnState(@NonNull Verification verification) {

        boolean enabled = false;

        if (verification.getType() == UserType.EXPLORER) {

            if (mVerificationType == VerificationType.IDCARD) {

                enabled = !TextUtils.isEmpty(mFrontImagePath) && !TextUtils.isEmpty(mBackImagePath);

            } else if (mVerificationType == VerificationType.PASSPORT) {

                enabled = !TextUtils.isEmpty(mFrontImagePath);
            }
        }

        if (mIdSaveBtn != null && enabled) {

            mIdSaveBtn.setEnabled(true);
            mIdSaveBtn.setOnClickListener(this);

            mIdSaveBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
        }

    }

    /**
     * Progress is an arc in degrees, and each of a guide's two verified items adds half of 360.
     * Counts 0, 1 and 2 give 0, 180 and 360.
     */
    private void updateVerificationGuideStatus(Verification verification) {
        // guide
        float statusCount = 0;
        if (verification.getOccupation() != null && verification.getOccupation().isStatus()) {
            statusCount++;
        }
        if (verification.getIncome() != null && verification.getIncome().isStatus()) {
            statusCount++;
        }

        float maxProgress = 360 / 2 * statusCount;
        mVerificationHeaderProgress.setProgress((int)maxProgress);

        // While pending, the verify button stays as setOptionalChildViewsEnabled(false) left it. A
        // verified guide can resubmit only when the optional data differs; an unverified one only
        // when both items are verified.
        if (verification.getLevel() == VerificationState.PENDING || (verification.getLevel() == VerificationState.VERIFIED && verification.isPending())) {
            // pending
        } else if (verification.getLevel() == VerificationState.VERIFIED) {
            updateVerifyNowButtonState(mVerification.getOptional() != null && mVerification.getOptional().hasDifferenceInVerifiedData());
        } else {
            updateVerifyNowButtonState(statusCount == 2);
        }
    }

    /**
     * Explorers have three items, identity included, and identity counts only when it has data and
     * a true status. Each item is worth 360 / 3 = 120 degrees, so two verified items give 240.
     */
    private void updateVerificationExplorerStatus(Verification verification) {
        // explorer
        float statusCount = 0;
        if (verification.getIdentity() != null &&
                verification.getIdentity().getData() != null && verification.getIdentity().getStatus()) {
            statusCount++;
        }
        if (verification.getOccupation() != null && verification.getOccupation().isStatus()) {
            statusCount++;
        }
        if (verification.getIncome() != null && verification.getIncome().isStatus()) {
            statusCount++;
        }

        // set progress
        float maxProgress = 360 / 3 * statusCount;
        mVerificationHeaderProgress.setProgress((int) maxProgress);

        if (verification.getLevel() == VerificationState.PENDING || (verification.getLevel() == VerificationState.VERIFIED && verification.isPending())) {
            // pending

        } else if (verification.getLevel() == VerificationState.VERIFIED) {
            updateVerifyNowButtonState(mVerification.getOptional() != null && mVerification.getOptional().hasDifferenceInVerifiedData());
        } else {
            // An unverified explorer can submit only once all three items are verified.
            updateVerifyNowButtonState(statusCount == 3);
        }
    }

    /**
     * Same effect as setVerifyNowState: enabled means red with this fragment as listener, disabled
     * means grey with no listener.
     */
    private void updateVerifyNowButtonState(boolean enable) {
        mVerifyNowButton.setEnabled(enable);
        mVerifyNowButton.setOnClickListener(enable ? this : null);
        mVerifyNowButton.setBackgroundColor(getResources().getColor(enable ? R.color.sunrise_red : R.color.silverChalice));
    }
}
