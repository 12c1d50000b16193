// Stand-in for the Play Services SupportWalletFragment: a buy (or change) button that asks WalletActivity for a masked wallet.
package com.google.android.gms.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.wallet.WalletActivity;

public class SupportWalletFragment extends Fragment {
    static final int MODE_BUY_BUTTON = 1;
    private WalletFragmentOptions options;
    private WalletFragmentInitParams initParams;

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams params) {
        initParams = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        boolean buy = options.mode == MODE_BUY_BUTTON;
        // The labels are fixed, and the style's text and theme are ignored.
        button.setText(buy ? "Buy with Google" : "Change");
        button.setLayoutParams(new ViewGroup.LayoutParams(buy ? options.style.buyButtonWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the request code from initParams is used, and its masked wallet request is never
        // sent.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes to the host activity's onActivityResult, as with the real fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), WalletActivity.class),
                        initParams.maskedWalletRequestCode);
            }
        });
        return button;
    }
}
