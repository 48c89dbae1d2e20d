/*
 * Lets the user rate the other chat participant and write a comment, then sends both through
 * Ballista.sendUserReview. The chat id comes from the fragment arguments. The other user's id
 * arrives as an OtherUserEvent on EventBus. An incoming UserReview switches the form to a
 * read-only view of that review. The send button is enabled only while the text is non-empty, the
 * rating is above zero and no review has been received, and every text edit or rating change
 * checks this again. A server response locks the form, while an error shows a toast and leaves it
 * editable.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.chat.events.OtherUserEvent;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceEditText;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.conversation.UserReview;

import de.greenrobot.event.EventBus;

public class LeaveFeedbackFragment extends BaseFragment
        implements GuidebaseRatingBar.OnRatingChangeListener, View.OnClickListener,
        ResponseListener<BaseBackendStatusResponse> {

    private static final String KEY_CHAT_ID = "chat_id";
    private String chatId;
    private TypefaceEditText mEditText;
    private GuidebaseRatingBar mRatingBar;
    private TypefaceButton mSendButton;
    /**
     * Last rating reported by onRatingChanged; it starts at 0, which keeps the send button
     * disabled until the user picks a star.
     */
    private int mRating;
    /**
     * Stays -1 until an OtherUserEvent arrives; sendUserReview passes whatever value is here at
     * that moment.
     */
    private int mOtherUserId = -1;
    /**
     * Non-null once an existing review has been delivered, and from then on
     * enableSendButton(String) always yields disabled.
     */
    private UserReview userReview;
    private ProgressDialog mProgressDialog;
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit re-evaluates the send rule with the full current text.
            enableSendButton(editable.toString());
        }
    };

    /**
     * Stores the chat id in the arguments so that onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static LeaveFeedbackFragment newInstance(String chatId) {
        Bundle args = new Bundle();
        args.putString(KEY_CHAT_ID, chatId);
        LeaveFeedbackFragment leaveFeedbackFragment = new LeaveFeedbackFragment();
        leaveFeedbackFragment.setArguments(args);
        return leaveFeedbackFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chatId = args.getString(KEY_CHAT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leave_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mRatingBar = (GuidebaseRatingBar) layoutView.findViewById(R.id.leave_feedback_rating);
        // Starts at zero to match mRating's initial value, so the bar and the send rule agree.
        mRatingBar.setRating(0);
        mSendButton = (TypefaceButton) layoutView.findViewById(R.id.leave_feedback_send_button);
        mEditText = (TypefaceEditText) layoutView.findViewById(R.id.leave_feedback_editext);
        // Editing mode attaches the rating and text listeners and shows the button. The button
        // itself starts disabled because no text or rating exists yet.
        enableEdit(true);
        enableSendButton(false);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Delivered on the main thread; the id is only stored here for the next send.
     */
    public void onEventMainThread(OtherUserEvent event) {
        mOtherUserId = event.getId();
    }

    /**
     * EventBus registers in onStart, after prepareUi has run, so the views touched here already
     * exist.
     */
    public void onEvent(UserReview review) {
        userReview = review;
        if (userReview != null) {
            enableEdit(false);
            enableSendButton(false);
            mRatingBar.setRating(review.getRating());
            mEditText.setText(review.getComment());
        }

    }

    private void enableEdit(boolean enabled) {
        mEditText.setEnabled(enabled);
        // Editable mode registers this fragment as the rating listener and read-only mode passes
        // null.
        mRatingBar.addOnRatingChangeListener(enabled ? this : null);
        if (enabled) {
            mRatingBar.addListeners();
            mEditText.addTextChangedListener(mTextWatcher);
            mSendButton.setVisibility(View.VISIBLE);
        } else {
            mRatingBar.removeListeners();
            mEditText.removeTextChangedListener(mTextWatcher);
            mSendButton.setVisibility(View.GONE);
        }
    }

    private void enableSendButton(boolean enable) {
        mSendButton.setEnabled(enable);
        mSendButton.setClickable(enable);
        mSendButton.setFocusable(enable);
        mSendButton.setOnClickListener(enable ? this : null);
        // The background colour shows the state: sunrise_red when enabled, silverChalice when
        // disabled.
        mSendButton.setBackgroundColor(getResources().getColor(enable ? R.color.sunrise_red
                : R.color.silverChalice));
    }

    private void enableSendButton(String mReviewText) {
        // Example: text "Great guide" with rating 4 and no prior review gives enabled. The same
        // text with rating 0, or empty text with rating 5, gives disabled.
        boolean isEnabled = !TextUtils.isEmpty(mReviewText) && mRating > 0;
        isEnabled = isEnabled && userReview == null;//disable send btn in case there is already sent review.
        enableSendButton(isEnabled);
    }

    @Override
    public void onRatingChanged(int rating) {
        mRating = rating;
        // Rechecks against the current text, so the user may enter text and rating in either
        // order.
        String mText = mEditText.getText().toString();
        enableSendButton(mText);
    }

    @Override
    public void onClick(View view) {
        // Only the send button gets this fragment as its click listener, so other ids fall
        // through.
        switch (view.getId()) {
            case R.id.leave_feedback_send_button:
                sendUserReview();
                break;
            default:
                break;
        }
    }

    private void sendUserReview() {
        String mText = mEditText.getText().toString();
        // Repeats the empty-text check. The non-cancelable dialog then blocks further input until
        // onResponse or onError dismisses it.
        if (!TextUtils.isEmpty(mText)) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).sendUserReview(mOtherUserId, chatId, mRating, mText, this);
        }
    }

    @Override
    public void onResponse(BaseBackendStatusResponse data) {
        // The fragment may be detached by the time the request returns, so UI work is skipped when
        // there is no activity.
        if (getActivity() != null) {
            enableEdit(false);
            enableSendButton(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onError(Object error) {
        if (getActivity() != null) {
            // The form is not locked here, so the user can edit and send again.
            VolleyErrorHelper.handleErrorWithToast(error, getActivity());
            dismissProgressDialog();
        }
    }

    @Override
    protected void showProgressDialog() {
        // At most one dialog exists at a time; a call while one is showing does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
            try {
                mProgressDialog.show();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalStateException e) {
            } finally {
                // Clearing the reference in finally lets the next showProgressDialog create a
                // fresh dialog even if dismiss threw.
                mProgressDialog = null;
            }
        }
    }
}
