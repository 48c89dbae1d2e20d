/*
 * Shows one conversation as a two-page pager under a header with tab buttons, a sliding arrow and
 * a red new-message dot. Page 0 is a chat page, or a feedback page when the offer is finished;
 * page 1 holds booking details. onCreate reads the conversation id from the launching intent and
 * sends users with no stored id to login. After that, each refresh through getHistory fetches the
 * conversation history and posts its parts as separate EventBus events. Between onStart and onStop
 * the activity is registered on the default bus and keeps CommunicationService started; scroll
 * gestures hide or show the header.
 */
package com.welmedor.android.guidebase.chat.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.chat.events.BookingDetailsEvent;
import com.welmedor.android.guidebase.chat.events.ChatHistoryEvent;
import com.welmedor.android.guidebase.chat.events.OtherUserEvent;
import com.welmedor.android.guidebase.chat.events.SocketConnectionEvent;
import com.welmedor.android.guidebase.chat.fragment.BookingDetailsFragment;
import com.welmedor.android.guidebase.chat.fragment.ConversationFragment;
import com.welmedor.android.guidebase.chat.fragment.LeaveFeedbackFragment;
import com.welmedor.android.guidebase.chat.listeners.NewMessageEventListener;
import com.welmedor.android.guidebase.chat.listeners.ScrollStateListener;
import com.welmedor.android.guidebase.chat.service.CommunicationService;
import com.welmedor.android.guidebase.common.utils.ScreenUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.login.activity.LoginUserActivity;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatHistory;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;
import com.welmedor.android.guidebase.model.entities.rest.conversation.UserReview;
import com.welmedor.android.guidebase.urls.GuideBaseLinksHelper;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class MainConversationActivity extends BaseActivity implements View.OnClickListener, ScrollStateListener, NewMessageEventListener{
    /**
     * Request code that onActivityResult matches to spot the return from the payment screen.
     */
    public static final int REQUEST_CODE_PAYMENT = 555;
    private ViewPager mViewPager;
    /**
     * True while the arrow animation runs; animateArrow drops any call made during that time, so
     * the arrow only moves once the current move has ended.
     */
    private boolean mIsAnimating = false;
    private final Interpolator mInterpolator = new DecelerateInterpolator();
    private TypefaceButton mChatButton, mDetailsButton;
    private LinearLayout mHeaderContainer;
    private TypefaceTextView mNeedHelpButton;
    private View mArrow, mRedDot;
    private String mConversationId;
    private TypefaceTextView mTitle;
    private boolean mIsOfferFinished;
    private int mUserId;
    /**
     * Controls whether onResume reloads history. It is set true only when onCreate reaches the
     * adapter; otherwise the first onResume just arms it, so that pass skips the load.
     */
    private boolean mIsResumable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_conversation);

        final Intent intent = getIntent();
        if(intent.hasExtra("conversationId")){
            // The extra is read as an int with -1 as the fallback, so an extra of another type
            // yields "-1". Locale.ENGLISH keeps the digits ASCII, so 42 becomes "42" whatever the
            // device locale.
            final int id = intent.getIntExtra("conversationId", -1);

            Log.e("id", "ID : " + id);

            mConversationId = String.format(Locale.ENGLISH, "%d", id);

            if(intent.hasExtra("offerFinished")){
                mIsOfferFinished = intent.getBooleanExtra("offerFinished", false);
            }

            mChatButton = (TypefaceButton) findViewById(R.id.content_conversation_chat_button);
            // A finished offer relabels the first tab as a review tab; the same flag picks the
            // feedback page in the adapter.
            if(mIsOfferFinished) {
                mChatButton.setText(R.string.review);
            }
            mDetailsButton = (TypefaceButton) findViewById(R.id.content_conversation_details_button);
            mNeedHelpButton = (TypefaceTextView) findViewById(R.id.content_chat_need_help_btn);
            mNeedHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mHelpUrl = GuideBaseLinksHelper.getNeedHelpUrl();
                    Intent mHelpIntent = new Intent(Intent.ACTION_VIEW);
                    mHelpIntent.setData(Uri.parse(mHelpUrl));
                    startActivity(mHelpIntent);
                }
            });
            mNeedHelpButton.setVisibility(mIsOfferFinished ? View.VISIBLE : View.INVISIBLE);
            mTitle = (TypefaceTextView) findViewById(R.id.content_chat_list_item_guide_title);
            mRedDot = findViewById(R.id.content_conversation_chat_button_red_dot);
            mArrow = findViewById(R.id.content_conversation_arrow);
            mHeaderContainer = (LinearLayout) findViewById(R.id.header_container);
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            findViewById(R.id.content_conversation_back).setOnClickListener(this);
            // Arrow placement needs measured positions and widths, so it waits for the first
            // layout pass. The listener then removes itself, so it runs only once.
            mChatButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ScreenUtils.removeOnGlobalLayoutListener(mChatButton, this);
                    animateArrow(mChatButton);
                }
            });
            mChatButton.setOnClickListener(this);
            mDetailsButton.setOnClickListener(this);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Selecting the chat page counts as reading new messages, so the red dot is
                    // hidden there but not on the details page.
                    if (position == 0) {
                        mRedDot.setVisibility(View.INVISIBLE);
                        animateArrow(mChatButton);
                    } else {
                        animateArrow(mDetailsButton);
                    }
                }
            });
            // With only two pages, a limit of 2 keeps both fragments alive while the user switches
            // between them.
            mViewPager.setOffscreenPageLimit(2);

            mUserId = CorePreferences.getUserId(this);

            // A user id of zero or less counts as logged out. The activity hands over to login and
            // finishes without an adapter, and mIsResumable stays false.
            if (mUserId <= 0) {
                startActivity(new Intent(this, LoginUserActivity.class));
                finish();
            } else {
                Adapter mAdapter = new Adapter(getSupportFragmentManager(), mConversationId, mUserId, mIsOfferFinished);
                mViewPager.setAdapter(mAdapter);

                mIsResumable = true;
            }
        } else {
            Toaster.doToast(this, getString(R.string.unknown_offer));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dot is cleared on every resume; only onNewMessage makes it visible again.
        mRedDot.setVisibility(View.GONE);

        if(mIsResumable) {
            getHistory();
        } else {
            mIsResumable = true;
        }
    }

    /**
     * Slides the header up by its own height with an accelerating curve. It is marked GONE only at
     * the end, so a later UP scroll, which checks for GONE, can bring it back.
     */
    private void hideView() {
        mHeaderContainer
                .animate()
                .translationY(-mHeaderContainer.getHeight())
                .setInterpolator(new AccelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mHeaderContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mHeaderContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Slides the header back to its resting offset. VISIBLE is set at both start and end, so it
     * stays visible even if a hide was still running when this began.
     */
    private void showView() {
        mHeaderContainer
                .animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mHeaderContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mHeaderContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_conversation_back:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_conversation_chat_button:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.content_conversation_details_button:
                mViewPager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * Gives the chosen tab the active colour and dims the other one. Choosing details also reveals
     * the header, in case a scroll had hidden it.
     */
    private void activateSelectedTab(View v) {
        switch (v.getId()) {
            case R.id.content_conversation_chat_button:
                mChatButton.setTextColor(getResources().getColor(R.color.mineShaft));
                mDetailsButton.setTextColor(getResources().getColor(R.color.half_boulder));
                break;
            case R.id.content_conversation_details_button:
                mDetailsButton.setTextColor(getResources().getColor(R.color.mineShaft));
                mChatButton.setTextColor(getResources().getColor(R.color.half_boulder));
                showView();
                break;
        }
    }

    private void animateArrow(final View destinationView) {
        if(!mIsAnimating) {
            mArrow.clearAnimation();
            // The arrow is centred under the target: x + width/2 − arrowWidth/2 with integer
            // halves. For a button at x=200, 160 wide, and a 20-wide arrow, that is 200 + 80 − 10
            // = 270.
            mArrow
                    .animate()
                    .translationX(
                            destinationView.getX() + (destinationView.getWidth() / 2) - (mArrow.getWidth() / 2)
                    )
                    .setDuration(250)
                    .setInterpolator(mInterpolator).setListener(new AnimatorListenerAdapter() {
                // Tab colours change only when a move actually starts, so a call dropped by the
                // mIsAnimating guard leaves both the arrow and the colours unchanged.
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mIsAnimating = true;
                    activateSelectedTab(destinationView);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mIsAnimating = false;
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the custom exit transition is applied so the screen
        // slides out to the right, as with the back button in onClick.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The null check covers a call before onCreate has found the header. The visibility checks
        // stop a new hide or show from restarting while the header is already in that state.
        if (mHeaderContainer != null) {
            if (scrollState == ScrollState.DOWN) {
                if (mHeaderContainer.getVisibility() == View.VISIBLE) {
                    hideView();
                }
            } else if (scrollState == ScrollState.UP) {
                if (mHeaderContainer.getVisibility() == View.GONE) {
                    showView();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice with EventBus when onStart runs again without a
        // matching onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startService(new Intent(MainConversationActivity.this, CommunicationService.class));
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The service is tied to the visible lifetime: it is started in onStart and stopped here,
        // before super.onStop.
        stopService(new Intent(MainConversationActivity.this, CommunicationService.class));
        super.onStop();
    }

    /**
     * This is the only bus handler declared here, so it is what makes the activity a subscriber.
     * Socket connection events arrive on the main thread and are ignored.
     */
    public void onEventMainThread(@NonNull SocketConnectionEvent e) {
    }

    /**
     * Asks Ballista for this conversation's history and fans the result out as bus events. Calls
     * come from onResume, from any system message and from requestStatusChange. Errors and a null
     * result change nothing.
     */
    private void getHistory() {
        Ballista.getInstance(this).requestConversationHistory(mConversationId, new ResponseListener<ChatHistory>() {
            @Override
            public void onResponse(ChatHistory data) {
                // A response that arrives after the activity has lost its base context is dropped
                // before any view is touched.
                if (getBaseContext() == null) return;
                if (data != null) {
                    ConversationUser mOwner = data.getOwner();
                    ConversationUser mExplorer = data.getExplorer();
                    int mOtherUserId;
                    Avatar mAvatar;
                    // The other party is whichever of owner and explorer is not the current user.
                    // If the user's id equals the owner's, the explorer's id, avatar and name are
                    // used; otherwise the owner's.
                    if (mUserId == (mOwner.getId())) {
                        mOtherUserId = mExplorer.getId();
                        mAvatar = mExplorer.getAvatar();
                        mTitle.setText(ViewUtils.formatName(mExplorer));
                    } else {
                        mOtherUserId = mOwner.getId();
                        mAvatar = mOwner.getAvatar();
                        mTitle.setText(ViewUtils.formatName(mOwner));
                    }

                    OtherUserEvent mOtherUserEvent = new OtherUserEvent(mOtherUserId);
                    EventBus.getDefault().post(mOtherUserEvent);

                    // A review is posted only when the history carries one; with none, no review
                    // event is sent.
                    UserReview review = data.getReview();
                    if (review != null) {
                        EventBus.getDefault().post(review);
                    }

                    int mStatus = data.getStatus();

                    // The history event carries the other party's avatar and both users with the
                    // status, while the booking event carries the whole response.
                    ChatHistoryEvent mChatHistoryEvent = new ChatHistoryEvent(data.getMessage_history(), mAvatar, mOwner, mExplorer, mStatus);
                    EventBus.getDefault().post(mChatHistoryEvent);

                    BookingDetailsEvent mBookingDetailsEvent = new BookingDetailsEvent(data);
                    EventBus.getDefault().post(mBookingDetailsEvent);
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_PAYMENT) {
            // A missing result intent, or one without the flag, counts as a failed payment.
            boolean success = (data != null && data.getBooleanExtra("success", false));
            // An unsuccessful payment refreshes the conversation status
            if (!success) {
                requestStatusChange();
            }
        }
    }

    @Override
    public void onNewMessage() {
        // Only this listener callback shows the dot; selecting the chat page or resuming hides it
        // again.
        mRedDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSystemMessage(int systemMessageType) {
        // Every system message reloads the full history, whatever its type.
        getHistory();
    }

    @Override
    public void requestStatusChange() {
        // The pager first goes back to the chat page so the refreshed status is on screen.
        mViewPager.setCurrentItem(0, true);
        getHistory();
    }

    @Override
    public void onOfferDetailsChangedPressed() {
        mViewPager.setCurrentItem(1, true);
    }

    /**
     * Builds the two pages from values fixed when it is created, so a change to the finished flag
     * or the user needs a new adapter. Being a state adapter, it may rebuild a page's fragment
     * after that fragment's state was saved.
     */
    private static class Adapter extends FragmentStatePagerAdapter {

        private final String mConversationId;
        private final int mUserId;
        private final boolean isTripFinished;

        public Adapter(FragmentManager fm, String id, int userId, boolean isTripFinished) {
            super(fm);
            mConversationId = id;
            mUserId = userId;
            this.isTripFinished = isTripFinished;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the feedback page when the trip is finished, otherwise the chat page for
            // this conversation and user. Every other position gets the booking details page.
            return position == 0 ? isTripFinished ? LeaveFeedbackFragment.newInstance(mConversationId) : ConversationFragment.getInstance(mConversationId, mUserId) : BookingDetailsFragment.getInstance(mUserId);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Lets other code choose whether the next onResume reloads history. Passing false skips one
     * reload, and that onResume sets the flag back to true.
     */
    public void setIsResumable(boolean mIsResumable) {
        this.mIsResumable = mIsResumable;
    }
}
