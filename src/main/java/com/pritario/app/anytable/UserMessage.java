package com.pritario.app.anytable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Chat tab of UserMainActivity: hosts the diner inbox, MessageFragment (which asks "getmessages"
 * with type "guest" itself and needs no arguments).
 */
public class UserMessage extends Fragment {

    public UserMessage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.userMessageContainer, new MessageFragment()).commitAllowingStateLoss();
        }
    }
}
