/*
 * Stand-in for the consent SDK's form, in the form the app calls it: the Builder's j() and i()
 * offer personalized and non-personalized ads and g() builds; m() loads the form and reports
 * c() to the listener; n() shows it as a plain dialog whose answer goes to onConsentFormClosed.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	private final Context context;
	private final URL privacyUrl;
	private final ConsentFormListener listener;
	private final boolean personalized;
	private final boolean nonPersonalized;

	ConsentForm(Builder builder) {
		context = builder.context;
		privacyUrl = builder.privacyUrl;
		listener = builder.listener;
		personalized = builder.personalized;
		nonPersonalized = builder.nonPersonalized;
	}

	public void m() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (personalized || nonPersonalized) listener.c();
				else listener.onConsentFormError("No ad option offered");
			}
		});
	}

	public void n() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("Ads")
				.setMessage("May the app show ads chosen for you? Privacy policy: " + privacyUrl)
				.setCancelable(false);
		if (personalized) dialog.setPositiveButton("Personalized ads", answer(ConsentStatus.PERSONALIZED));
		if (nonPersonalized) dialog.setNegativeButton("Non-personalized ads", answer(ConsentStatus.NON_PERSONALIZED));
		dialog.show();
		listener.d();
	}

	private DialogInterface.OnClickListener answer(final ConsentStatus status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The answer always reports no ad-free preference, unlike the SDK's form, which
				// passes true when the person takes its ad-free option; this dialog offers no such
				// button.
				listener.onConsentFormClosed(status, false);
			}
		};
	}

	public static class Builder {
		private final Context context;
		private final URL privacyUrl;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
			this.privacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener formListener) {
			listener = formListener;
			return this;
		}

		public Builder j() {
			personalized = true;
			return this;
		}

		public Builder i() {
			nonPersonalized = true;
			return this;
		}

		public ConsentForm g() {
			return new ConsentForm(this);
		}
	}
}
