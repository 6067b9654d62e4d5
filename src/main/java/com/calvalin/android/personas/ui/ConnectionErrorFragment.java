/*
 * Shows an error from two string resource ids kept in its arguments and hands each retry click to
 * ConnectionErrorRetryListener with this fragment.
 */
package com.calvalin.android.personas.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.Constants;

/**
 * Covers the page with a connection or load error and a retry button.
 */
public class ConnectionErrorFragment extends Fragment {

    /**
     * The activity showing the error, asked to show the page again on retry.
     */
    FragmentManagerInterface mListener;

    /**
     * title and message are string resource ids, later passed to TextView.setText(int), so each
     * must name an existing string.
     */
    public static ConnectionErrorFragment newInstance(int title, int message) {
        ConnectionErrorFragment fragment = new ConnectionErrorFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.ErrorFragmentBundle.TITLE, title);
        args.putInt(Constants.ErrorFragmentBundle.MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement FragmentManagerInterface; any other
        // host throws ClassCastException on attach.
        mListener = (FragmentManagerInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_error, container, false);
        ((TextView) view.findViewById(R.id.error_title)).setText(getArguments().getInt(Constants.ErrorFragmentBundle.TITLE));
        ((TextView) view.findViewById(R.id.error_message)).setText(getArguments().getInt(Constants.ErrorFragmentBundle.MESSAGE));
        view.findViewById(R.id.retry_button).setOnClickListener(new ConnectionErrorRetryListener(this));
        return view;
    }
}
