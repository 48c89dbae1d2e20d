/*
 * Runs the second registration step, where the user enters a first and last name and may add a
 * cropped profile photo. The host activity provides two optional listeners in onAttach. It also
 * owns the shared Next button, which the fragment claims each time its page becomes visible. Photo
 * selection goes from a gallery/camera dialog to ImageChooserManager, then to onImageChosen, which
 * opens PhotoCropActivity; onActivityResult stores the cropped path and shows it as a circular
 * thumbnail. Next stays grey with no click listener until both name fields are non-empty. On Next,
 * both names are validated and then sent with the image path to the flow listener before the
 * navigation listener advances.
 */
package com.welmedor.android.guidebase.register.fragment;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationFlowListener;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationNavigationListener;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;

public class RegisterSecondStepFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        ImageChooserListener {

    // Request codes used by the image chooser for gallery and camera
    private static final int REQUEST_PICK_PICTURE = 291;

    private static final int REQUEST_CAPTURE_PICTURE = 294;

    /**
     * Request code for the crop screen. It differs from the two chooser codes so onActivityResult
     * can route each result.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 1337;

    /**
     * Belongs to the activity's layout, not this fragment's. It stays null until
     * setUserVisibleHint(true) looks it up, which is why refreshSubmitButtonStates checks for
     * null.
     */
    private Button mActivityNextBtn;

    private FrameLayout mTakeAPictureLayout;

    private EditText mFirstNameEditText;

    private EditText mLastNameEditText;

    /**
     * Text views that show an icon-font glyph, either a check or an error mark, beside each name
     * field.
     */
    private TextView mFirstNameImage, mLastNameImage;

    private ImageView mImageView;

    private OnUserRegistrationFlowListener mUserRegistrationFlowListener;

    private OnUserRegistrationNavigationListener mOnUserRegistrationNavigationListener;

    /**
     * A new instance is created for every gallery or camera choice. It is kept in a field so
     * onActivityResult can pass the result back to the same instance.
     */
    private ImageChooserManager imageChooserManager;

    /**
     * Null or empty means no photo. choose() sets it first, a successful crop replaces it, and it
     * is passed unchanged to the flow listener.
     */
    private String mImagePath;

    public RegisterSecondStepFragment() {


    }

    public static BaseFragment newInstance() {

        return new RegisterSecondStepFragment();

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Each listener is optional. If the activity does not implement one, the field stays null
        // and handleNextBtnClick skips that call.
        if (activity instanceof OnUserRegistrationFlowListener) {

            mUserRegistrationFlowListener = (OnUserRegistrationFlowListener) activity;

        }


        if (activity instanceof OnUserRegistrationNavigationListener) {

            mOnUserRegistrationNavigationListener = (OnUserRegistrationNavigationListener) activity;

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.fragment_register_second_step, container, false);

        prepareUi(parentView);

        return parentView;

    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {

        mFirstNameEditText = (EditText) layoutView.findViewById(R.id.content_first_name);

        mLastNameEditText = (EditText) layoutView.findViewById(R.id.content_last_name);

        mFirstNameImage = (TextView) layoutView.findViewById(R.id.first_name_image);

        mLastNameImage = (TextView) layoutView.findViewById(R.id.last_name_image);

        mTakeAPictureLayout = (FrameLayout) layoutView.findViewById(R.id.content_layout);

        mTakeAPictureLayout.setOnClickListener(this);

        mImageView = (ImageView) layoutView.findViewById(R.id.content_image_thumb);

        // Returning false leaves the keyboard's default action in place, such as moving focus to
        // the next field. The first field only validates; it never submits.
        mFirstNameEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT
                                || actionId == EditorInfo.IME_ACTION_DONE) {

                            validateFirstName();
                        }

                        return false;
                    }
                });

        mFirstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Hides the last check or error mark while the user types. It shows again at the
                // next validation.
                mFirstNameImage.setVisibility(View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Re-evaluates the Next button after every edit, so clearing a field disables it
                // at once.
                refreshSubmitButtonStates();

            }
        });


        mLastNameEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT
                                || actionId == EditorInfo.IME_ACTION_DONE) {

                            // Acts as a keyboard shortcut for Next. handleNextBtnClick validates
                            // both fields again, which only redraws the same icons.
                            validateFirstName();

                            validateLastName();

                            handleNextBtnClick();
                        }

                        return false;
                    }
                });

        mLastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mLastNameImage.setVisibility(View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

                refreshSubmitButtonStates();

            }
        });

        mFirstNameEditText.setOnFocusChangeListener(this);

        mLastNameEditText.setOnFocusChangeListener(this);

    }

    /**
     * In a paged flow this runs with true when the page is shown. The fragment then attaches
     * itself to the shared Next button, and it detaches when the page is hidden so another step
     * can take the button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            mActivityNextBtn = (Button) getActivity().findViewById(R.id.next);

            mActivityNextBtn.setOnClickListener(this);

            showKeyboard();

            // Runs after the listener is attached and may detach it again if a name is empty, so
            // the button's final state matches the fields.
            refreshSubmitButtonStates();

        } else {

            if (mActivityNextBtn != null) {

                mActivityNextBtn.setOnClickListener(null);
            }

        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        prepareData();

    }

    @Override
    protected void prepareData() {

        // Restores the thumbnail from a path the fragment instance already holds, resized to
        // 300x300, centre-cropped and clipped to a circle.
        if (!TextUtils.isEmpty(mImagePath)) {

            Picasso.with(getActivity())
                    .load(new File(mImagePath))
                    .resize(300, 300)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(mImageView);

        }


    }

    private void handleNextBtnClick() {

        // Both validations run before the combined check, so both icons update even when the first
        // name is empty.
        boolean isValidFirstName = validateFirstName();

        boolean isValidLastName = validateLastName();

        if (isValidFirstName && isValidLastName) {

            if (mUserRegistrationFlowListener != null) {

                // The text is sent untrimmed. TextUtils.isEmpty only rejects zero length, so a
                // name made only of spaces passes.
                mUserRegistrationFlowListener
                        .onUserSecondStepRegistration(mFirstNameEditText.getText().toString(), mLastNameEditText
                                .getText()
                                .toString(), mImagePath);

            }

            if (mOnUserRegistrationNavigationListener != null) {

                mOnUserRegistrationNavigationListener.onNextBtnClick();
            }



        }

    }

    @Override
    public void onClick(View v) {

        // Matches by identity. The Next button reaches this branch only while
        // refreshSubmitButtonStates has left this fragment as its listener.
        if (v == mActivityNextBtn) {

            handleNextBtnClick();

        } else if (v == mTakeAPictureLayout) {

            // Hides the keyboard so it does not cover the source dialog.
            hideKeyboard();

            handleTakeAPictureClick();

        }

    }

    private void handleTakeAPictureClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.choose_image_source));

        CharSequence[] options = new CharSequence[2];

        options[0] = getString(R.string.gallery);

        options[1] = getString(R.string.camera);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped option's index in options: 0 is gallery, 1 is camera. Any
                // other value does nothing.
                switch (which) {
                    case 0:
                        chooseImage(REQUEST_PICK_PICTURE);

                        break;

                    case 1:

                        chooseImage(REQUEST_CAPTURE_PICTURE);

                        break;
                }
            }
        });

        builder.show();
    }

    private void chooseImage(int chooserTypeStatusCode) {

        imageChooserManager = new ImageChooserManager(this, chooserTypeStatusCode, getActivity()
                .getPackageName(), false);

        imageChooserManager.setImageChooserListener(this);

        try {

            // The return value is stored straight away, before any image is picked or cropped. If
            // choose() throws, the assignment is skipped and the earlier path remains.
            mImagePath = imageChooserManager.choose();

        } catch (Exception e) {

            Logger.doLogException(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Chooser results are forwarded whatever the resultCode, and the manager's response comes
        // back through onImageChosen or onError.
        if (requestCode == REQUEST_PICK_PICTURE || requestCode == REQUEST_CAPTURE_PICTURE) {

            if (imageChooserManager != null) {

                imageChooserManager.submit(requestCode, data);

            }


        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CROP_IMAGE) {

            String mCroppedImagePath = data.getStringExtra(PhotoCropActivity.KEY_CROPPED_IMAGE_PATH);


            // A missing or empty cropped path leaves the previous image and path unchanged.
            if (!TextUtils.isEmpty(mCroppedImagePath)) {

                mImagePath = mCroppedImagePath;

                File croppedFile = new File(mCroppedImagePath);

                // fit() sizes the image to the view's own dimensions, whereas prepareData uses a
                // fixed 300x300.
                Picasso
                        .with(getActivity())
                        .load(croppedFile)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(mImageView);

            }


        }
    }

    /**
     * Only an empty field fails. An empty field shows a red error glyph and any other text shows a
     * green check. The icon is made visible in both cases, and the method returns whether the name
     * is non-empty.
     */
    private boolean validateFirstName() {

        boolean isFirstNameValid = false;

        String firstName = mFirstNameEditText.getText()
                .toString();

        if (TextUtils.isEmpty(firstName)) {


            mFirstNameImage.setText(R.string.icon_font_error);

            mFirstNameImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));

            mFirstNameImage.setVisibility(View.VISIBLE);

        } else {

            mFirstNameImage.setText(R.string.icon_font_check);

            mFirstNameImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));

            mFirstNameImage.setVisibility(View.VISIBLE);

            isFirstNameValid = true;

        }

        return isFirstNameValid;
    }

    /**
     * Follows the same rule as validateFirstName, applied to the last-name field and its icon.
     */
    private boolean validateLastName() {

        boolean isLastNameValid = false;

        String lastName = mLastNameEditText.getText()
                .toString();

        if (TextUtils.isEmpty(lastName)) {

            mLastNameImage.setText(R.string.icon_font_error);

            mLastNameImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));

            mLastNameImage.setVisibility(View.VISIBLE);

        } else {

            mLastNameImage.setText(R.string.icon_font_check);

            mLastNameImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));

            mLastNameImage.setVisibility(View.VISIBLE);

            isLastNameValid = true;

        }

        return isLastNameValid;

    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {

        // runOnUiThread ensures the crop screen is started on the main thread, whichever thread
        // delivers this callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (chosenImage != null) {

                    Intent intent = new Intent(getActivity(), PhotoCropActivity.class);

                    // The crop screen receives the original file path and the profile crop type,
                    // and its result comes back under REQUEST_CODE_CROP_IMAGE.
                    intent.putExtra(PhotoCropActivity.KEY_ORIGINAL_IMAGE_PATH, chosenImage.getFilePathOriginal());

                    intent.putExtra(PhotoCropActivity.KEY_CROP_TYPE, PhotoCropActivity.CROP_TYPE_PROFILE);

                    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

                }

            }
        });

    }

    @Override
    public void onError(String s) {


    }

    /**
     * Validates a field when it loses focus, so the icon appears as the user moves on. Gaining
     * focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v == mFirstNameEditText) {

            if (!hasFocus) {


                validateFirstName();

            }

        } else if (v == mLastNameEditText) {

            if (!hasFocus) {

                validateLastName();

            }

        }


    }

    /**
     * Background colour and click listener both mirror whether both names are filled in. For
     * example, first "Ana" with last "" gives grey and no listener, so taps do nothing; "Ana" with
     * "Lee" gives red and the listener back on.
     */
    private void refreshSubmitButtonStates() {

        if (mActivityNextBtn != null) {

            String firstName = mFirstNameEditText.getText()
                    .toString();

            String lastName = mLastNameEditText.getText()
                    .toString();

            if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {


                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));

                mActivityNextBtn.setOnClickListener(null);

            } else {


                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));

                mActivityNextBtn.setOnClickListener(this);

            }

        }

    }
}
