/*
 * Shows a confirmation card built from six values that newInstance stores in the fragment's
 * Bundle: icon glyph, title, message, button label, an event name and a full-size flag. The button
 * click goes to ConfirmationCloseListener with this fragment. When the fragment is destroyed
 * because it is being removed, it sends its event name in a local broadcast under
 * Const.NOTIFICATION_EVENT_EMITTER. A destroy caused by recreation sends nothing.
 */
package com.calvalin.android.personas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.Const;
import com.calvalin.android.personas.util.FontCacheUtil;

/**
 * A confirmation from the page: icon, title, message and one button that closes it. Once closed,
 * the page gets its event.
 */
public class ConfirmationFragment extends Fragment {

    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TEXT_BUTTON = "textButton";
    private static final String ARG_EVENT = "event";
    private static final String ARG_FULLSIZE = "fullsize";

    /**
     * The values go in the arguments Bundle so they survive recreation by the system. A fragment
     * built with the plain constructor has no arguments, and onCreateView would fail when it reads
     * them.
     */
    public static ConfirmationFragment newInstance(String icon, String title, String message, String textButton, String event, boolean fullsize) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ICON, icon);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TEXT_BUTTON, textButton);
        args.putString(ARG_EVENT, event);
        args.putBoolean(ARG_FULLSIZE, fullsize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        Bundle args = getArguments();

        TextView icon = view.findViewById(R.id.confirmation_icon);
        icon.setTypeface(FontCacheUtil.get("CalvalinEspaceClient-Regular-webfont.ttf", getActivity()));
        icon.setText(args.getString(ARG_ICON));
        ((TextView) view.findViewById(R.id.confirmation_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.confirmation_message)).setText(args.getString(ARG_MESSAGE));

        Button button = view.findViewById(R.id.confirmation_button);
        button.setText(args.getString(ARG_TEXT_BUTTON));
        button.setOnClickListener(new ConfirmationCloseListener(this));

        // By default the card keeps its layout size. Full size replaces its layout params so it
        // fills its parent, which must be a FrameLayout for these params.
        if (args.getBoolean(ARG_FULLSIZE)) {
            View card = view.findViewById(R.id.confirmation_card);
            card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // isRemoving is true only for a real removal, not when the activity is recreated, so the
        // event is sent once per close.
        if (isRemoving()) {
            Intent intent = new Intent(Const.NOTIFICATION_EVENT_EMITTER);
            intent.putExtra("event", getArguments().getString(ARG_EVENT));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
