/*
 * Shows a contact form and turns the input into an email draft that goes to an email app through
 * the system chooser. onAttach keeps the host activity and context. onCreateView locks portrait,
 * inflates the form, finds its widgets in initialize and wires them in action. Submit checks the
 * fields, builds the body text and calls submit. Cancel clears the three text fields and pops the
 * back stack. Each time the view is built, a screen-view event is logged to Firebase Analytics.
 */
package com.talvinex.photos.android.app.fragments.settingsFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ContactUsFragments extends Fragment {
	private Activity mActivity;
	private Context mContext;
	private Toolbar toolbarContact;
	private EditText emailcon;
	private EditText phonecon;
	private EditText querycon;
	private Button cancelcon;
	private Button submitcon;
	private Spinner sender;
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast requires an AppCompatActivity host, otherwise it throws ClassCastException;
		// mContext keeps the same object as a plain Context.
		this.mActivity = (AppCompatActivity) context;
		this.mContext = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
		initialize(view);
		action();
		return view;
	}

	private void initialize(@NonNull View view) {
		toolbarContact = view.findViewById(R.id.toolbar_contact);
		emailcon = view.findViewById(R.id.emailcon);
		phonecon = view.findViewById(R.id.phonecon);
		querycon = view.findViewById(R.id.querycon);
		cancelcon = view.findViewById(R.id.cancelcon);
		submitcon = view.findViewById(R.id.submitcon);
		sender = view.findViewById(R.id.sender);
	}

	private void action() {
		setHasOptionsMenu(true);

		toolbarContact.setNavigationIcon(R.drawable.custom_back);
		toolbarContact.setNavigationOnClickListener(v ->
				((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
		// A null transformation method turns off the theme's all-caps styling, so the button
		// labels show exactly as the layout gives them.
		cancelcon.setTransformationMethod(null);
		submitcon.setTransformationMethod(null);

		// Fills the sender spinner from the iam string array, one row per entry, drawn with the
		// model_user_dropdown row layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.model_user_dropdown, mContext.getResources().getStringArray(R.array.iam));
		sender.setAdapter(arrayAdapter);

		submitcon.setOnClickListener(view -> {
			// getSelectedItem returns null when the spinner has no entries, and toString would
			// then throw.
			String sendername = sender.getSelectedItem().toString();
			String email = emailcon.getText().toString();
			String phone = phonecon.getText().toString();
			String query = querycon.getText().toString();
			// Either email or phone is enough. The checks run in order, so when both are missing
			// the message check is never reached; text of only spaces counts as present because
			// isEmpty does not trim.
			if (email.isEmpty() && phone.isEmpty()) {
				Toast.makeText(mContext, "Please add your email or phone number", Toast.LENGTH_LONG).show();
			} else if (query.isEmpty()) {
				Toast.makeText(mContext, "Please add the content of your message", Toast.LENGTH_LONG).show();
			} else {
				StringBuilder emailText = new StringBuilder();
				// Example: with sender "A", message "Hi", an empty email and phone "123", the body
				// is "A message: Hi", a blank line, then "Contact info: 123".
				emailText.append(sendername).append(" message: ").append(query).append("\n\nContact info: ");
				// When both email and phone are given, only the email goes into the body.
				if (email.isEmpty()) emailText.append(phone);
				else emailText.append(email);
				submit("care@snapvale.example", emailText.toString());
			}});

		cancelcon.setOnClickListener(v -> {
			emailcon.setText("");
			phonecon.setText("");
			querycon.setText("");
			((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();});
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		logEvents();
	}

	private void submit(String string, String Text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward email apps. EXTRA_EMAIL takes a String
		// array even for a single recipient.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{string});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Message to Snapvale");
		intent.putExtra(Intent.EXTRA_TEXT, Text);

		try {
			// createChooser shows a picker every time instead of using a default app. If no
			// activity accepts the intent, startActivity throws ActivityNotFoundException, and the
			// catch below shows a short toast.
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	private void logEvents() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contact Us Screen");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ContactUsFragment");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
}
