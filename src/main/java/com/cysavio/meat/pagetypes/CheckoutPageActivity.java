/*
 * Checkout form page that gathers field values from tagged views and an optional bundle, then
 * sends them to the form's action through RequestHandler. It starts the PayPal service in
 * onCreate, choosing sandbox or production settings from the paypal_environment string, and stops
 * it in onDestroy. onActivityResult routes by request code. A PayPal result yields a pay key,
 * which verifyPayment posts for confirmation; a COMPLETED reply fires a custom paypalSubmit
 * action. A card.io scan result fills the credit card fields, and any other request code goes to
 * the parent class.
 */
package com.cysavio.meat.pagetypes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBApplication;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form page that handles checkout, including PayPal payments and card.io credit card scanning.
 */
public class CheckoutPageActivity extends FormPageActivity {
	/**
	 * Request codes that onActivityResult compares against to tell a card scan result from a
	 * PayPal result.
	 */
	public static final int CARD_IO_REQUEST_CODE = 9955;
	public static final int PAYPAL_RESULT = 9944;


	/**
	 * Each field's value is resolved in order: the view's widget_data_value tag first, then a
	 * same-keyed entry in values overrides it. The result is written back so the bundle sent as
	 * EXTRA_PARAMS holds every field's final value. When values is null, only the FormField
	 * objects are updated and a null bundle is sent.
	 */
	@Override
	public void handleFormSubmit(String form_id, Bundle values) {
		Form form = getFormFromMap(form_id);
		Bundle req_data = new Bundle();
		List<FormField> fieldList = new ArrayList<FormField>(form.getFields().size());
		for (FormField ff: form.getFields()) {
			String field_val = null;
			// Views are matched by a tag equal to the field id; a field with no matching view
			// keeps its current value unless the bundle supplies one.
			View v = pageLayout.findViewWithTag(ff.getId());
			if (v != null) {
				if (v.getTag(R.id.widget_data_value) != null) {
					field_val = v.getTag(R.id.widget_data_value).toString();
				} else {
					field_val = (String)v.getTag(R.id.widget_data_value);	
				}
				
			}
			if (field_val != null) {
				ff.setValue(field_val);
			}
			// The bundle wins over the view, so a view tag of "5" and a bundle entry of "7" leave
			// the field at "7".
			if (values != null && values.containsKey(ff.getId())) {
				ff.setValue(values.getString(ff.getId()));
			}
			// Fields missing from the bundle are added here with their resolved value, possibly
			// null.
			if (values != null) {
				values.putString(ff.getId(), ff.getValue());
			}
			fieldList.add(ff);
		}
		
		// The request type, HTTP verb, form id and parameter bundle all travel in one Bundle, and
		// the form's action is the target URL.
		req_data.putSerializable("com.cysavio.meat.REQUEST_TYPE", RequestHandler.RequestType.FORM);
		req_data.putSerializable("com.cysavio.meat.EXTRA_HTTP_VERB", form.getMethod());
		req_data.putSerializable("com.brandinbrand.meat.FORM_ID", form_id);
		req_data.putParcelable("com.cysavio.meat.EXTRA_PARAMS", values);
		
		
		RequestHandler.sendServerRequest(this, this, 
				form.getAction(), req_data);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Start PayPal Service
			Intent intent = new Intent(this, PayPalService.class);
			// Any value other than PROD, compared case-insensitively, selects the sandbox
			// environment with the QA client id; production passes only the production client id.
			if (!getString(R.string.paypal_environment).equalsIgnoreCase("PROD")) {
				intent.putExtra("com.paypal.android.sdk.environment", "sandbox");
				intent.putExtra("com.paypal.android.sdk.clientId", getString(R.string.paypal_qa_client_id));
			} else {
				intent.putExtra("com.paypal.android.sdk.clientId", getString(R.string.paypal_prod_client_id));
			}
			startService(intent);
	}

	@Override
	public void onDestroy() {
		// Pairs with startService in onCreate.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// PayPal pay key
		if (requestCode == PAYPAL_RESULT) {
			BBLog.d("CheckoutPageActivity: Received the result from PayPal");
			if (resultCode == Activity.RESULT_OK) {
				// data is read only for RESULT_OK, so a null intent on cancel is never touched.
				PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					try {
						JsonParser parse = new JsonParser();
						// Converts the SDK's confirmation into a Gson tree. The contains check
						// searches the whole JSON text, and the nested lookup of proof_of_payment,
						// adaptive_payment and pay_key can still hit a missing level, which
						// surfaces as the NullPointerException caught below.
						JsonObject confirmJson = parse.parse(confirm.toJSONObject().toString()).getAsJsonObject();
						if (confirmJson.toString().contains("pay_key")) {
							String pay_key = confirmJson.getAsJsonObject("proof_of_payment")
																	.getAsJsonObject("adaptive_payment")
																	.get("pay_key").getAsString();
							BBLog.d("CheckoutPageActivity: Successfully retrieved pay key from PayPal: " + pay_key);
							verifyPayment(pay_key);
						} else {
							BBLog.e("CheckoutPageActivity: No pay key returned by PayPal - quitting...");
						}
						
					} catch (JsonParseException je) {
						BBLog.e("CheckoutPageActivity: Couldn't confirm PayPal payment - an extremely unlikely failure occurred: " + je);
					} catch (NullPointerException npe) {
						BBLog.e("CheckoutPageActivity: No pay key returned by PayPal - quitting...: " + npe);
					}
				}
				//This means the user canceled the payment process
			} else if (resultCode == Activity.RESULT_CANCELED) {
				BBLog.d("CheckoutPageActivity: User has canceled the payment process through PayPal - returning to client app");
				// PayPal reported invalid payment extras
			} else if (resultCode == 2) {
				BBLog.d("CheckoutPageActivity: An invalid PayPal payment was submitted. PayPal api suggests looking at the docs for more information");
			}
			
		//Credit card
		} else if (requestCode == CARD_IO_REQUEST_CODE) {
			// A scan that returns no scanResult extra leaves every card field untouched.
			if (data != null && data.hasExtra("io.card.payment.scanResult")) {
				CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

				// The card fields are found by fixed tags and are expected to be EditText views.
				EditText vCreditCardNumber = (EditText) pageLayout
						.findViewWithTag("cc[number]");
				EditText vCreditCardExpirationMonth = (EditText) pageLayout
						.findViewWithTag("cc[expire][month]");
				EditText vCreditCardExpirationYear = (EditText) pageLayout
						.findViewWithTag("cc[expire][year]");
				EditText vCreditCardCVV = (EditText) pageLayout
						.findViewWithTag("cc[cvv]");

				if (scanResult.cardNumber != null)
					vCreditCardNumber.setText(scanResult.cardNumber);

				// A zero month is treated as not scanned. Single digits are zero-padded, so 3
				// becomes "03".
				if (scanResult.expiryMonth != 0) {
					String expirationMonth = String
							.valueOf(scanResult.expiryMonth);
					if (expirationMonth.length() == 1)
						expirationMonth = "0" + expirationMonth;
					vCreditCardExpirationMonth.setText(expirationMonth);
				}

				if (scanResult.expiryYear != 0) {
					String expirationYear = String.valueOf(scanResult.expiryYear);
					// Four-digit years starting with 20 are cut to two digits, so 2027 becomes
					// "27". Other years, such as 1999, are written unchanged.
					if (expirationYear.length() == 4
							&& expirationYear.startsWith("20"))
						expirationYear = expirationYear.substring("20".length());
					vCreditCardExpirationYear.setText(expirationYear);
				}

				if (scanResult.cvv != null) {
					vCreditCardCVV.setText(scanResult.cvv);
				}

			}
		} else {
			// Request codes this class does not own go to the parent form page.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Posts the pay key as name-value parameters, asking for a JSON reply. The URL and API headers
	 * come from the same PROD check used in onCreate. A progress dialog is shown after the request
	 * is queued, and both listeners dismiss it.
	 */
	protected void verifyPayment(String payKey) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("payKey", payKey);
		params.put("requestEnvelope.errorLanguage", "en_US");

		// Common Headers
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-PAYPAL-REQUEST-DATA-FORMAT", "NV");
		headers.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
		String verify_url = "";
		if (!getString(R.string.paypal_environment).equalsIgnoreCase("PROD")) {
			verify_url = getString(R.string.paypal_qa_verify_url);
			headers.put("X-PAYPAL-SECURITY-USERID", getString(R.string.paypal_qa_api_username));
			headers.put("X-PAYPAL-SECURITY-PASSWORD", getString(R.string.paypal_qa_api_password));
			headers.put("X-PAYPAL-SECURITY-SIGNATURE", getString(R.string.paypal_qa_api_signature));
			headers.put("X-PAYPAL-APPLICATION-ID", getString(R.string.paypal_qa_api_app_id));
		} else {
			verify_url = getString(R.string.paypal_prod_verify_url);
			headers.put("X-PAYPAL-SECURITY-USERID", getString(R.string.paypal_prod_api_username));
			headers.put("X-PAYPAL-SECURITY-PASSWORD", getString(R.string.paypal_prod_api_password));
			headers.put("X-PAYPAL-SECURITY-SIGNATURE", getString(R.string.paypal_prod_api_signature));
			headers.put("X-PAYPAL-APPLICATION-ID", getString(R.string.paypal_prod_api_app_id));
		}
		
		RequestHandler.BBRequest postRequest = new RequestHandler.BBRequest(Request.Method.POST,
				verify_url, headers, 
				params,
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						// The dialog is dismissed before parsing, so it closes even when the reply
						// cannot be read.
						RequestHandler.dismissDialog();
						try {
							// The bytes are decoded with the platform default charset.
							String responseString = new String(response.data);
							JsonParser parse = new JsonParser();
							JsonObject responseJson = parse.parse(responseString).getAsJsonObject();
							BBLog.d("Verify Payment Result:" + responseJson.toString());
							// An error key is checked first. Only a status of exactly COMPLETED
							// proceeds, and the transaction id is taken from the first paymentInfo
							// entry; any other status is logged.
							if (responseJson.has("error")) {
								BBLog.e("Something went wrong while processing verify payment response - "+responseJson.toString());
							} else if (responseJson.has("status") && responseJson.get("status").getAsString().equals("COMPLETED")) {
								// Get the Transaction ID from the response
								String transactionId = responseJson.getAsJsonObject("paymentInfoList")
										.getAsJsonArray("paymentInfo")
										.get(0).getAsJsonObject()
										.get("transactionId").getAsString();
								// Builds a custom paypalSubmit action carrying the transaction id
								// and the user email held in BBApplication.sUserEmail.
								JsonObject paypalAction = new JsonObject();
								paypalAction.addProperty("type", "custom");
								paypalAction.addProperty("method", "paypalSubmit");
								paypalAction.addProperty("transaction_id", transactionId);
								paypalAction.addProperty("email", BBApplication.sUserEmail);
								// The action is handed to StandardWidgetsHandler.processAction
								// with a new View that is never added to the layout, and that view
								// is clicked at once.
								View actionView = new View(CheckoutPageActivity.this);
								StandardWidgetsHandler.processAction(CheckoutPageActivity.this, actionView, paypalAction);
								actionView.performClick();
								BBLog.d("PayPal Transaction Id: " + transactionId);
							} else {
								//Couldn't process response
								BBLog.e("Something went wrong while processing verify payment response - "+responseJson.toString());
							}
						} catch (JsonParseException je) {
							BBLog.e("Something went wrong while processing verify payment response - "+je);
						} catch (NullPointerException npe) {
							BBLog.e("Something went wrong while processing verify payment response - "+npe);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure is only logged after dismissing the dialog, and no
						// retry is made.
						RequestHandler.dismissDialog();
						BBLog.e("Verify payment Error: " + volleyError);
						
					}
					
					
				}, Request.Priority.NORMAL);
		
		// The request goes onto the session's shared Volley queue; the dialog text tells the user
		// confirmation is pending.
		AppSession.getInstance(this).mRequestQueue.add(postRequest);
		RequestHandler.showDialog(this, RequestHandler.RequestType.CUSTOM, verify_url, 0,"Obtaining transaction confirmation...");
		
	}
}
