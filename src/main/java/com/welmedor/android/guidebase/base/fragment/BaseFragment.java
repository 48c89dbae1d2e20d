/*
 * Abstract base for the app's fragments. Subclasses supply prepareUi and prepareData and choose
 * when to call them; the shown subclasses call prepareUi from onViewCreated. The rest are helpers:
 * child fragment swaps funnelled through one replaceChildFragment, a single non-cancelable loading
 * dialog held in mProgressDialog, OK and confirm dialogs, and showing or hiding the soft keyboard.
 */
package com.welmedor.android.guidebase.base.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welmedor.android.guidebase.R;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    protected abstract void prepareUi(@NonNull View layoutView);

    protected abstract void prepareData();

    protected void replaceFragment(@IdRes int containerId, Fragment fragment, boolean addToBackStack) {
        // Like the other overloads this works on the child fragment manager, so containerId must
        // be a view inside this fragment's own layout.
        replaceChildFragment(containerId, fragment, null, addToBackStack, 0, 0);
    }

    protected void replaceChildFragment(@IdRes int containerId, Fragment fragment, boolean addToBackStack) {
        replaceChildFragment(containerId, fragment, null, addToBackStack, 0, 0);
    }

    protected void replaceChildFragment(@IdRes int containerId, Fragment fragment, boolean addToBackStack,
                                        @AnimRes int enterAnim, @AnimRes int exitAnim) {
        replaceChildFragment(containerId, fragment, null, addToBackStack, enterAnim, exitAnim);
    }

    protected void replaceChildFragment(@IdRes int containerId, Fragment fragment, String tag, boolean addToBackStack,
                                        @AnimRes int enterAnim, @AnimRes int exitAnim) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // An animation id of 0 means no animation, which the shorter overloads pass.
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The tag also names the back stack entry, null when untagged.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    protected void showProgressDialog() {
        // Only one dialog at a time: while one is held, further calls do nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
            try {
                // A show failure is swallowed and the field stays set, so later calls are no-ops
                // until dismissProgressDialog.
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
                // Cleared in finally so the next show builds a fresh dialog even when dismiss
                // threw.
                mProgressDialog = null;
            }
        }
    }

    protected void showAlertDialog(@StringRes int message) {
        showAlertDialog(getString(message));
    }

    protected void showAlertDialog(String message) {
        // A null listener lets the OK button just close the dialog.
        showAlertDialog(message, null);
    }

    protected void showAlertDialog(@StringRes int message, DialogInterface.OnClickListener okListener) {
        showAlertDialog(getString(message), okListener);
    }

    protected void showAlertDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.ok, okListener).show();
    }

    protected void showAlertDialogNonCancelable(@StringRes int message, DialogInterface.OnClickListener okListener) {
        // Back and outside taps cannot close it, so OK is the only way out.
        new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, okListener).show();
    }

    protected void showAlertDialogWOkBtn(@StringRes int message, DialogInterface.OnClickListener listener) {
        // The confirm variants differ only in the positive label; each adds a cancel button whose
        // null listener just closes the dialog.
        showConfirmDialog(getString(message), R.string.ok, listener);
    }

    protected void showAlertDialogWContinueBtn(@StringRes int message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(getString(message), R.string.base_dialog_continue, listener);
    }

    protected void showAlertDialogWContinueBtn(String message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(message, R.string.base_dialog_continue, listener);
    }

    protected void showAlertDialogWReportBtn(String message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(message, R.string.base_dialog_report, listener);
    }

    protected void showAlertDialogWSaveBtn(@StringRes int message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(getString(message), R.string.base_dialog_save, listener);
    }

    protected void showAlertDialogWSubmitBtn(@StringRes int message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(getString(message), R.string.base_dialog_submit, listener);
    }

    private void showConfirmDialog(String message, @StringRes int positiveText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(R.string.base_dialog_cancel, null).show();
    }

    protected void hideKeyboard() {
        // Prefers the activity's focused view and falls back to the fragment's root view, so the
        // keyboard can be hidden even with nothing focused.
        View view = getView();
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            view = getActivity().getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showKeyboard() {
        // Does nothing unless some view has focus; SHOW_IMPLICIT marks the request as not
        // explicitly made by the user.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
