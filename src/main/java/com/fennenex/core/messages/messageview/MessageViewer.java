/*
 * Shows one inbox message in a fragment. newInstance stores the message in the arguments, and
 * onCreateView reads it back to fill the title, date and text. Close calls finishFragment, which
 * pops MainActivity's back stack back to the screen underneath.
 */
package com.fennenex.core.messages.messageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.messages.model.Message;

/**
 * Shows one inbox message; close goes back to the list.
 */
public class MessageViewer extends CommonFragment {

    private static final String ARG_MESSAGE = "arg_message";

    public static MessageViewer newInstance(Message message) {
        MessageViewer fragment = new MessageViewer();
        Bundle args = new Bundle();
        // Message must be Serializable to travel in the Bundle. Arguments are restored with the
        // fragment, so the message survives recreation.
        args.putSerializable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.messageviewer, container, false);
        // A fragment made without newInstance has no arguments and fails here.
        Message message = (Message) getArguments().getSerializable(ARG_MESSAGE);
        ((TextView) v.findViewById(R.id.messageviewer_tv_title)).setText(message.getTitle());
        ((TextView) v.findViewById(R.id.messageviewer_tv_date)).setText(message.getDate());
        ((TextView) v.findViewById(R.id.messageviewer_tv_text)).setText(message.getText());
        v.findViewById(R.id.messageviewer_tv_close).setOnClickListener(view -> miInterfaz.finishFragment());
        return v;
    }

    @Override
    public boolean isFullScreenFragment() {
        // Not full screen, so MainActivity keeps the header shown over the message.
        return false;
    }
}
