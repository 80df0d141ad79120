/*
 * Base for fragments that supply a layout id. onCreateView inflates that layout and binds the
 * ButterKnife fields before the subclass uses them. The class also offers a short toast and one
 * reusable progress dialog that cannot be cancelled. showDialog and hideDialog act on that same
 * dialog, which is created on the first show.
 */
package com.fentetro.nastarecipe.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Inflates the layout of getLayoutResource and binds its @BindView fields.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    protected void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            // Back press and outside touches can't dismiss it, so only hideDialog ends it.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    protected void hideDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
