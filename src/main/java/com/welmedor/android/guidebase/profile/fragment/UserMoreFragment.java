/*
 * Shows a profile screen with a list of user actions below a sticky profile header, built from the
 * GuidebaseUser placed in the argument bundle. getInstance stores the user under
 * KEY_GUIDEBASE_USER, and onCreate reads it back into the inherited mGuidebaseUser. bindUi hides
 * the edit button and the rating widgets and keeps the list; bindData then sets the title, sticks
 * the header to the list and attaches the adapter. A tap on list position 1 asks for confirmation,
 * then sends an abuse report for the user to the backend, with a progress dialog shown until the
 * response or error arrives.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.sticky.header.StikkyHeaderBuilder;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.profile.adapter.UserSettingsAdapter;
import com.welmedor.android.guidebase.profile.animator.UserBaseHeaderAnimator;
import com.welmedor.android.guidebase.profile.animator.UserRatingHeaderAnimator;

import java.io.Serializable;

public class UserMoreFragment extends AbstractProfileFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;

    /**
     * Hands the user over through fragment arguments, so onCreate can restore it from the same
     * bundle when the system recreates the fragment.
     */
    public static BaseFragment getInstance(@NonNull GuidebaseUser guidebaseUser) {
        Bundle arg = new Bundle();
        arg.putSerializable(KEY_GUIDEBASE_USER, guidebaseUser);
        UserMoreFragment fragment = new UserMoreFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key or a value of another type leaves mGuidebaseUser untouched, so later code
        // checks it for null rather than failing here.
        if (args != null && args.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable serializable = args.getSerializable(KEY_GUIDEBASE_USER);
            if (serializable instanceof GuidebaseUser) {
                mGuidebaseUser = (GuidebaseUser) serializable;
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_guide_ratings;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {
        // The layout is shared with the ratings screen. The edit button keeps its space but is
        // hidden with INVISIBLE, while the rating bar and text are removed with GONE. The overlay
        // is made visible with alpha 0, so it shows nothing until its alpha is raised.
        final TypefaceTextView mEtButton = (TypefaceTextView) layoutView.findViewById(R.id.content_edit_profile);
        mEtButton.setVisibility(View.INVISIBLE);
        mListView = (ListView) layoutView.findViewById(R.id.ratings_listview);
        //Config Header
        layoutView.findViewById(R.id.profile_header_overlay).setAlpha(0.0f);
        layoutView.findViewById(R.id.profile_header_overlay).setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.profile_header_rating_bar).setVisibility(View.GONE);
        layoutView.findViewById(R.id.profile_header_rating_text).setVisibility(View.GONE);
    }

    @Override
    public void bindData() {
        //Set Tittle ActionBar
        final boolean fromProfileActivity = getActivity() instanceof ProfileActivity;
        // Inside ProfileActivity the screen gets the settings title, a header no shorter than one
        // toolbar height and the rating animator. Elsewhere the title is empty, the header may
        // collapse to 0 and the base animator runs.
        setTitle(!fromProfileActivity ? R.string.empty_string : R.string.settings);

        // getDimension returns pixels as a float, and the value is cut to int below only in the
        // ProfileActivity case.
        final float headerDimSize = getResources().getDimension(R.dimen.toolbar_height);
        StikkyHeaderBuilder.stickTo(mListView)
                .setHeader(R.id.profile_user_header_view, (ViewGroup) getView())
                .minHeightHeader(!fromProfileActivity ? 0 : (int) headerDimSize)
                .animator(!fromProfileActivity ? new UserBaseHeaderAnimator() : new UserRatingHeaderAnimator())
                .build();

        // Without a user neither adapter nor click listener is set, so the list stays empty and
        // taps do nothing. The false flag is the one UserSettingsFragment fills from its
        // own-profile check.
        if (mGuidebaseUser != null) {
            UserSettingsAdapter mAdapter = new UserSettingsAdapter(getActivity(), false);
            mListView.setAdapter(mAdapter);
            //set item click listener
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only position 1 acts; position 0 and every other position fall to default and are
        // ignored.
        switch (i) {
            case 1: {
                handleReportUserBtnClick();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleReportUserBtnClick() {
        // The confirmation title embeds the user's name, and the report request starts only from
        // the dialog's report button.
        if (mGuidebaseUser != null) {
            showAlertDialogWReportBtn(getString(R.string.report_user_popup_title, mGuidebaseUser.getName()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            // The id is read when the button is pressed, from the same user named
                            // in the title, and is sent with a fixed message text.
                            final long userId = mGuidebaseUser.getId();
                            Ballista.getInstance(getActivity())
                                    .reportAbusingUser(userId, "message",
                                            new ResponseListener<BaseBackendStatusResponse>() {
                                                @Override
                                                public void onResponse(BaseBackendStatusResponse data) {
                                                    // Both callbacks dismiss the progress dialog first,
                                                    // so it does not outlive the request. The success
                                                    // alert is shown only while the fragment still has
                                                    // an activity, since getString needs an attached
                                                    // fragment.
                                                    dismissProgressDialog();
                                                    if (getActivity() != null) {
                                                        showAlertDialog(getString(R.string.abuse_user_success_message));
                                                    }
                                                }

                                                @Override
                                                public void onError(Object error) {
                                                    dismissProgressDialog();
                                                    // VolleyErrorHelper turns the error into a toast
                                                    // shown through the current activity.
                                                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                                                }
                                            });
                        }
                    });
        }
    }
}
