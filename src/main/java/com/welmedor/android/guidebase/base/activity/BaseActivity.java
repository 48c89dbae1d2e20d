/*
 * Shared helpers for the app's activities: fragment swaps on the support fragment manager, a
 * single non-cancelable loading dialog held in mProgressDialog, and hiding the soft keyboard.
 * showProgressDialog and dismissProgressDialog pair through that field.
 */
package com.welmedor.android.guidebase.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welmedor.android.guidebase.R;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    /**
     * The back stack entry is unnamed; without addToBackStack, back does not return to the
     * replaced fragment.
     */
    protected void replaceFragment(@IdRes int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    protected void replaceFragment(@IdRes int containerId, Fragment fragment, String tag) {
        // Tagged replace that is never added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }

    // Slides the fragment up over the container's content; back or popBackStack slides it down again
    protected void showFragmenWithSlideUpAnimation(@IdRes int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_up)
                .add(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected void showProgressDialog() {
        // A second call while a dialog is held does nothing, so repeated calls show one dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
            try {
                // A failure to show is swallowed and the field stays set, so later show calls are
                // no-ops until dismissProgressDialog runs.
                mProgressDialog.show();
            } catch (IllegalStateException ignore) {
            }
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalStateException ignore) {
            } finally {
                // Cleared in finally so the next showProgressDialog builds a fresh dialog even if
                // dismiss threw.
                mProgressDialog = null;
            }
        }
    }

    protected void hideKeyboard() {
        // Uses the focused view's window token; with nothing focused the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
