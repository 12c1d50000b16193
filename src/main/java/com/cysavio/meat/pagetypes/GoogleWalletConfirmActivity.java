/*
 * Shows a confirmation screen for a masked wallet passed in as an extra. After setContentView
 * inflates the layout, a wallet fragment initialized with that wallet is placed in its container,
 * and the result returned under the confirm request code is reported with a toast.
 */
package com.cysavio.meat.pagetypes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cysavio.meat.R;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;

@EActivity
public class GoogleWalletConfirmActivity extends FragmentActivity {
    /**
     * The fragment init params and the result handler both use this code, so the two must match
     * for the result to reach onConfirmResult.
     */
    public static final int CONFIRM_WALLET_REQUEST_CODE = 1;

	@Extra
	MaskedWallet maskedWallet;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_wallet_confirm_purchase);
    }

    /**
     * This runs after setContentView, so masked_wallet_container exists when the fragment is
     * added.
     */
    @AfterViews
    protected void afterView() {
    	addConfirmPageFragment();

    }

    private void addConfirmPageFragment() {
    	WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
    			.setEnvironment(0)
    			.setTheme(1)
    			.setMode(2)
    			.build();
    	
    	WalletFragmentInitParams.Builder params = WalletFragmentInitParams.newBuilder()
    			.setMaskedWalletRequestCode(CONFIRM_WALLET_REQUEST_CODE)
    			.setMaskedWallet(maskedWallet);

    	SupportWalletFragment walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);
    	walletFragment.initialize(params.build());
    	
    	// Using replace rather than add means repeated calls leave one fragment in the container.
    	getSupportFragmentManager().beginTransaction()
    			.replace(R.id.masked_wallet_container, walletFragment)
    			.commit();

	}
    

    @OnActivityResult(CONFIRM_WALLET_REQUEST_CODE)
    protected void onConfirmResult(int resultCode, Intent data) {
    	
    	// -1 means no error code, used when data is null or the extra is absent.
    	int errorCode = -1;
    	if(data != null) {
    		errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
    	}
    	
    	switch(resultCode) {
    	case RESULT_OK:
    		Toast.makeText(this, "Success!", 5000).show();
    		break;
    	case RESULT_CANCELED:
    		break;
    		// Any result other than OK or canceled goes to handleError, which subclasses can
    		// override to use errorCode.
    		default:
    			handleError(errorCode);
    			break;
    	}

    }

    protected void handleError(int errorCode) {
		Toast.makeText(this, "There was an error", 5000).show();
	}

}
