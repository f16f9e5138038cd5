/*
 * Shows and edits the signed-in customer's billing address. onCreate reads the user id and name
 * from the "user_data" preferences, wires the views, shows a non-cancelable progress dialog and
 * starts LoadCustomerTask. On success that task fills the text fields and chains into
 * LoadCountriesTask, which builds country and state name lists and code maps and fills the two
 * spinners. Listener classes receive the activity and work through its public fields.
 * SaveCustomerTask writes those fields back into the loaded customer JSON and posts it, and all
 * three tasks share the success flag and the single progress dialog.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.AddressSubmitListener;
import app.handlers.AddressCountrySelectListener;
import app.handlers.ServiceGetter;
import app.handlers.ServicePoster;
import app.handlers.AddressStateSelectListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddress extends AppCompatActivity {
	
	//Debug logging
	public final void log(String message) {
		// Uses error level so messages show under the fixed tag whatever the log filter.
		Log.e("LorsaDex", "MyAddress######" + message);
	}
	
	//Logging entry point for the listener classes
	public static void logFor(MyAddress activity, String message) {
		activity.log(message);
	}
	
	public Context context;
	public LinearLayout allLayout, billingLayout;
	public Activity activity;
	/**
	 * Empty strings when the preferences have no stored value.
	 */
	public String userId, username; //From SharedPreferences
	public JSONObject statesJson;
	public JSONObject countriesJson;
	public Toolbar toolbar;
	public ArrayAdapter<String> countryAdapter;
	public ArrayAdapter<String> stateAdapter;
	/**
	 * Display name, not code, because the country spinner is positioned by matching adapter text.
	 */
	public String countryName;
	public JSONObject countryStatesJson;
	public Spinner stateSpinner, countrySpinner;
	public Button orderButton;
	/**
	 * stateName and stateCode both start as the "select state" prompt text and are overwritten
	 * once the customer and the state list load; country starts as the locale's country code.
	 */
	public String stateName, stateCode, country;
	public ArrayList<String> countryNames = new ArrayList<String>();
	public ArrayList<String> stateNames = new ArrayList<String>();
	/**
	 * Only cleared when the chosen country has no entry in the states JSON; nothing shown resets
	 * it to true.
	 */
	public boolean hasStates = true; //Whether the current country has any states
	public boolean keepSavedState = true;
	/**
	 * Insertion order matches the spinner's name list, so a selected position maps back to its
	 * code, e.g. "Germany" to "DE".
	 */
	public LinkedHashMap<String, String> countryNameToCode = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> stateNameToCode = new LinkedHashMap<String, String>();
	public Locale locale;
	public CheckBox countryCheckBox;
	public EditText firstNameEdit, lastNameEdit, cityEdit, addressEdit,
	postCodeEdit, stateEdit;
	/**
	 * Shared between all three tasks; each task's onPostExecute reads the value left by its own
	 * doInBackground.
	 */
	public boolean success;
	public JSONObject billingJson;
	public JSONObject customerJson;
	public String firstName, lastName, city, address1, postCode;
	public TextView messageView;
	public Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		
		/*
		 * Set the toolbar as the action bar
		 */
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		/*
		 * Show the back icon on toolbar
		 */
		try {
			// getSupportActionBar or getTitle may return null; the catch keeps a missing title
			// from aborting onCreate and reports it instead.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			//Send the screen view to the analytics tracker
			AnalyticsApplication application =
					(AnalyticsApplication) getApplication();
			Tracker tracker = application.getTracker();
			tracker.set("&cd", getSupportActionBar().getTitle().toString());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (NullPointerException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		stateName = getResources().getString(R.string.select_state);
		stateCode = getResources().getString(R.string.select_state);
		
		//Retrieve user credentials from SharedPreferences
		SharedPreferences settings = getSharedPreferences("user_data", MODE_PRIVATE);
		userId = settings.getString("user_id", ""); //user id
		username = settings.getString("username", ""); //username
		log("User id: " + userId);
		log("UserName:" + username);
		
		context = this;
		activity = this;
		billingLayout = (LinearLayout) findViewById(R.id.billingLayout);
		firstNameEdit = (EditText) findViewById(R.id.etFirstName);
		lastNameEdit = (EditText) findViewById(R.id.etLastName);
		cityEdit = (EditText) findViewById(R.id.etCity);
		addressEdit = (EditText) findViewById(R.id.etAddress);
		postCodeEdit = (EditText) findViewById(R.id.etPostCode);
		stateEdit = (EditText) findViewById(R.id.etState);
		allLayout = (LinearLayout) findViewById(R.id.llAll);
		orderButton = (Button) findViewById(R.id.ibOrder);
		countrySpinner = (Spinner) findViewById(R.id.sCountry);
		stateSpinner = (Spinner) findViewById(R.id.sState);
		countryCheckBox = (CheckBox) findViewById(R.id.cBCountry);
		
		locale = Locale.getDefault();
		// Two-letter region code such as "US"; used for the country lookup only if the customer
		// load does not replace it.
		country = locale.getCountry();
		log("Country: " + country);
		
		Locale.getAvailableLocales();
		
		progressDialog = new Dialog(this, R.style.MyDialogTheme);
		progressDialog.setContentView(R.layout.processing_dialog);
		// Not cancelable, so the user cannot interact with the half-filled form until a task
		// dismisses or hides it.
		progressDialog.setCancelable(false);
		messageView = (TextView) progressDialog.findViewById(R.id.tvMessage);
		messageView.setText(getResources().getString(R.string.please_wait));
		progressDialog.show();
		
		// Runs asynchronously, so the listeners below are attached before any data arrives and
		// before the spinners have adapters.
		new LoadCustomerTask().execute();
		
		countrySpinner.setOnItemSelectedListener(new AddressCountrySelectListener(this));
		stateSpinner.setOnItemSelectedListener(new AddressStateSelectListener(this));
		
		orderButton.setOnClickListener(new AddressSubmitListener(this));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the toolbar up arrow by closing the screen; other items fall through to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			/*
			 * Finish the activity on back button pressed
			 */
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fetches the customer record with a GET and copies its billing fields into activity fields;
	 * the UI part runs only in onPostExecute on the main thread.
	 */
	public class LoadCustomerTask extends AsyncTask<Void, Void, Void> {
		
		JSONObject requestBody = new JSONObject();
		
		//Server endpoint
		public final String url = getResources().getString(R.string.app_url) + "/wp-json/master/customer/";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {
			ServiceGetter serviceGetter = new ServiceGetter();
			try {
				
				/*
				 * Request parameters (none)
				 */
				String postValue = "";
					
					/*
					 * Send the request to the server and retrieve the result
					 */
					String[] serverData = serviceGetter.getRequest(url, postValue, context, activity);
					// Element 1 of the result is treated as the response body; null means nothing
					// came back.
					if (serverData[1] == null) {
						/*
						 * No data received
						 */
						success = false;
					} else {
						/*
						 * Put the retrieved data into a JSONObject to analyse it
						 * further.
						 */
						JSONObject responseJson = new JSONObject(serverData[1]);
						/*
						 * Check that the response holds the customer
						 */
						if (responseJson.has("customer")) {
							
							//The data is ok
							success = true;
							// Any of these keys missing makes getJSONObject or getString throw,
							// and the catch below sets success to false. If "customer" itself is
							// absent, success keeps its earlier value, which on first load is the
							// field default false.
							customerJson = responseJson.getJSONObject("customer");
							billingJson = customerJson.getJSONObject("billing_address");
							firstName = billingJson.getString("first_name");
							lastName = billingJson.getString("last_name");
							city = billingJson.getString("city");
							// Replaces the prompt text with the saved state code, used later to
							// find the state's display name.
							stateCode = billingJson.getString("state");
							address1 = billingJson.getString("address_1");
							country = billingJson.getString("country");
							postCode = billingJson.getString("postcode");
							
						}
							
					}	
			} catch (JSONException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				success = false;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// hide rather than dismiss, because LoadCountriesTask shows the same dialog again
			// right after.
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			if (success) {
				// Empty saved values leave the field untouched instead of clearing any hint.
				if (firstName.length() > 0) {
					firstNameEdit.setText(firstName);
				}
				if (lastName.length() > 0) {
					lastNameEdit.setText(lastName);
				}
				if (city.length() > 0) {
					cityEdit.setText(city);
				}
				if (address1.length() > 0) {
					addressEdit.setText(address1);
				}
				if (postCode.length() > 0) {
					postCodeEdit.setText(postCode);
				}
			
				// Started only after the customer data is in, because the country and state
				// selection depend on country and stateCode loaded here.
				new LoadCountriesTask().execute();
				
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			} //END else(!success)
		}
	}

	/**
	 * Downloads all countries and their states and builds the spinner lists once. When
	 * countryNameToCode already has entries, the request is skipped and success keeps its current
	 * value.
	 */
	public class LoadCountriesTask extends AsyncTask<Void, Void, Void> {
		
		//Server endpoint
		public final String url = getResources().getString(R.string.app_url) + "/wc-api/v3/checkout/countriesandstates";
		
		//Request parameters (none)
		public String postValue = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			messageView.setText(getResources().getString(R.string.please_wait));
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			if (countryNameToCode.isEmpty()) {
				success = false;
				ServiceGetter serviceGetter = new ServiceGetter();
				try {
						
						/*
						 * Send the request to the server and retrieve the result
						 */
						String[] serverData = serviceGetter.getRequest(url, postValue, context, activity);
						// Returning early leaves the lists empty, so a later run will request them
						// again.
						if (serverData[1] == null) {
							//No data received
							success = false;
							return null;
						}
								
								/*
								 * Put the retrieved data into a JSONObject to analyse it
								 * further.
								 */
								JSONObject responseJson = new JSONObject(serverData[1]);
								/*
								 * Check that the response holds states and countries
								 */
								if (responseJson.has("states") &&
										responseJson.has("countries")) {
									
									//The data is ok
									success = true;
									statesJson = responseJson.getJSONObject("states");
									countriesJson = responseJson.getJSONObject("countries");
									
									/*
									 * Initialize the country names list and code maps
									 */
									for (int num = 0;
											num < countriesJson.names().length(); num ++) {
										// Keys are codes and values are display names; e.g.
										// {"US":"United States"} adds "United States" to the list
										// and maps it to "US".
										String key = countriesJson.names().getString(num);
										String name = "" + countriesJson.get(countriesJson.names().getString(num));
										countryNames.add(name);
										countryNameToCode.put(name, key);
									}
									
									/*
									 * Check whether the current country has any states
									 */
									if (countriesJson.has(country)) {
										// A country listed without a states entry gets no state
										// spinner.
										if (statesJson.has(country)) {
											countryStatesJson = statesJson.getJSONObject(country);
											
											/*
											 * Find the state whose code is 'stateCode'
											 */
											if (stateCode != null) {
												// If the saved code is not in this country's states,
												// stateName stays as the prompt text and getPosition
												// later returns -1.
												if (countryStatesJson.has(stateCode)) {
													stateName = countryStatesJson.getString(stateCode);
												}
											}
										} else {
											// The state list loop below is then skipped.
											hasStates = false;
										}
										// The adapter holds names, so getPosition in onPostExecute
										// matches this value.
										countryName = countriesJson.getString(country);
										
									} else {
										//Country not available - default to US
										countryName = countriesJson.getString("US");
										// In this fallback hasStates is left as it was and the
										// saved stateCode is not looked up, so the state spinner
										// starts on its default position.
										countryStatesJson = statesJson.getJSONObject("US");
									}
									
									// Each name is kept once in the map, but a repeated display
									// name would still be added twice to the list.
									if (hasStates) {
										/*
										 * Initialize the state names list and code maps
										 */
										for (int num = 0;
												num < countryStatesJson.names().length(); num ++) {
											String key = countryStatesJson.names().getString(num);
											String name = "" + countryStatesJson.get(countryStatesJson.names().getString(num));
											stateNames.add(name);
											stateNameToCode.put(name, key);
										}
									}
									
								}
					} catch (JSONException e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success) {
				countryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryNames);
				countrySpinner.setAdapter(countryAdapter);
				// The spinner is selected by display name.
				countrySpinner.setSelection(countryAdapter.getPosition(countryName));
				// When states exist, the billing layout is made visible here; otherwise only the
				// state spinner is removed, and its listener never fires with a selection.
				if (hasStates) {
					stateAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, stateNames);
					stateSpinner.setAdapter(stateAdapter);
					stateSpinner.setSelection(stateAdapter.getPosition(stateName));
					billingLayout.setVisibility(View.VISIBLE);
				} else {
					stateSpinner.setVisibility(View.GONE);
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The whole form stays hidden until both loads succeed.
				allLayout.setVisibility(View.VISIBLE);
			} else {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Posts the edited address back to the server. billingJson and customerJson must already hold
	 * the objects loaded by LoadCustomerTask, or the put calls fail.
	 */
	public class SaveCustomerTask extends AsyncTask<Void, Void, Void> {
		
		//Holds data to send to the server
		public JSONObject requestBody = new JSONObject();
		/**
		 * Replaced in doInBackground by the billing object itself.
		 */
		public JSONObject shippingAddress = new JSONObject();
		
		//Server endpoint
		public final String url = getResources().getString(R.string.app_url) + "/wp-json/master/edit_customer/";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			messageView.setText(getResources().getString(R.string.saving));
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			ServicePoster servicePoster = new ServicePoster();
			// Reset first so a failed post is never reported with a success left over from
			// loading.
			success = false;
			try {
				/*
				 * Fill the address data
				 */
				billingJson.put("first_name", firstName);
				// Values come from the activity fields, so they must be set from the form before
				// this task starts.
				billingJson.put("last_name", lastName);
				billingJson.put("address_1", address1);
				billingJson.put("city", city);
				billingJson.put("state", stateCode);
				billingJson.put("country", country);
				billingJson.put("postcode", postCode);
				
				// Same object, not a copy: the shipping address sent always equals the billing
				// address.
				shippingAddress = billingJson;
				
				// Only the address, name and state fields change; every other field of the loaded
				// customer record is sent back as it came.
				customerJson.put("billing_address", billingJson);
				customerJson.put("shipping_address", shippingAddress);
				customerJson.put("first_name", firstName);
				customerJson.put("last_name", lastName);
				
				requestBody.put("customer", customerJson);
					
					/*
					 * Send post data to the server and retrieve the result
					 */
					String[] serverData = servicePoster.postRequest(url, requestBody, context, activity);
					// A missing body or a response without "customer" both count as a failed save.
					if (serverData[1] == null) {
						/*
						 * No data received
						 */
						success = false;
					} else {
						/*
						 * Put the retrieved data into a JSONObject to analyse it
						 * further.
						 */
						JSONObject responseJson = new JSONObject(serverData[1]);
						/*
						 * Check that the response holds the customer
						 */
						if (responseJson.has("customer")) {
							//The data is ok
							success = true;							
							
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Either way the form stays open, so the user can edit and save again.
			if (success) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}
		}
	}

}
