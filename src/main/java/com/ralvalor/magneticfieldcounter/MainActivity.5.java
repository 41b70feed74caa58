package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;

/**
 * Main screen activity. Counting settings live in these fields, and the info and settings dialogs
 * read and write them.
 */
public class MainActivity extends Activity
		implements View.OnTouchListener, SensorEventListener {

	static int consentState=-1;
	static boolean licenseValid=true;
	static boolean adsLoaded;
	static FrameLayout adContainer;
	static boolean adLayoutAdded, adAttached;
	RelativeLayout adLayout;
	boolean adsAllowed=true;
	boolean infoDialogShowing=false;	
	boolean settingsDialogShowing=false;

	float sensorPower;

	float frequencyTextScale;
	Paint textPaint;
	float baseline;
	float graphScale;

	boolean smoothEnabled=true;
	boolean keepScreenOn=true;
	boolean sensorDetected=false;
	boolean graphReady;

	String sensorName, sensorVendor;
	int sensorVersion;
	float resolution;
	float maxRange;
	long sampleStartTime;
	long sampleCount=0;

	boolean useGauss=false;
	float sampleRate=0.0f;
	boolean drawX=true;
	boolean countingActive=true;
	boolean drawEnabled=true;
	int selectedAxis=2;
	/**
	 * The detection level is in whichever unit useGauss selects. Unit changes rescale it.
	 */
	float detectionLevel=10.0f;
	float clickVolume=1.0f;
	int historyLength=200;

	boolean marketVersion=true;
	boolean amazonVersion=false;
	boolean showAccValues=true;
	boolean beepOnCount=true;
	boolean soundEnabled=true;
	float screenWidth;
	float screenHeight;
	boolean autoscale=true;
	boolean calibrating=false;
	long countValue=0;
	
	/**
	 * Builds the info dialog: sensor details in the current unit, links, and the bundled guide
	 * page. Ads are re-attached when it closes.
	 */
	public void showInfoDialog() {

		// Set before showing and cleared only in the dismiss listener.
		infoDialogShowing=true;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		ScrollView scrollView=new ScrollView(this);
		
		LinearLayout linearLayout=new LinearLayout(this);		
		
		TextView statTextView[]=new TextView[2];//our display lines...TextViews
		statTextView[0]=new TextView(this);

		final TextView textViewAppLink=new TextView(this);

		TextView textViewPPLink=new TextView(this);
		
		TextView t=new TextView(this);
		
		WebView w;

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout linearLayoutA=new LinearLayout(this);
		linearLayoutA.setOrientation(LinearLayout.HORIZONTAL);
		statTextView[0].setText("Info");
		statTextView[0].setTextSize(20);
		statTextView[0].setPadding(4, 10, 4, 2);
		linearLayoutA.addView(statTextView[0]);
		textViewAppLink.setText("    Tap here for more apps from Sampledev");
		textViewAppLink.setTextColor(Color.rgb(30, 170, 250));
		textViewAppLink.setTextSize(12);
		textViewAppLink.setPadding(4, 10, 4, 8);
		linearLayoutA.addView(textViewAppLink);
		textViewAppLink.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				textViewAppLink.setTextColor(Color.rgb(120, 100, 220));
				if(marketVersion) {//market version of the app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:sampledev"));
					startActivity(intent);
				}
				if(amazonVersion) {//amazon kindle version of the app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=YOUR_ASIN&showAll=1"));
					startActivity(intent);
				}
			}});
		linearLayout.addView(linearLayoutA);
		textViewPPLink.setText("Tap here for Privacy Policy");

		textViewPPLink.setTextColor(Color.rgb(30, 170, 250));
		textViewPPLink.setTextSize(12);

		textViewPPLink.setPadding(4, 24, 4, 28);
		textViewPPLink.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				textViewPPLink.setTextColor(Color.rgb(120, 100, 220));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sampledev.example/privacy_policy/pp28.html"));
				startActivity(intent);
			}});
		linearLayout.addView(textViewPPLink);

		LinearLayout linearLayoutB=new LinearLayout(this);
		linearLayoutB.setOrientation(LinearLayout.HORIZONTAL);
		t.setText(" Magnetic Sensor:  ");
		t.setTextColor(Color.rgb(255, 200, 50));
		t.setTextSize(14);
		linearLayoutB.addView(t);
		if(!sensorDetected) {
			t=new TextView(this);
			t.setText("Not Detected");
			t.setTextColor(Color.rgb(150, 150, 150));
			t.setTextSize(14);
			linearLayoutB.addView(t);
			linearLayout.addView(linearLayoutB);
		}
		else{
			t=new TextView(this);
			t.setText("Detected");
			t.setTextColor(Color.rgb(250, 250, 250));
			t.setTextSize(14);
			linearLayoutB.addView(t);
			linearLayout.addView(linearLayoutB);
			t=new TextView(this);
			t.setText("  Name = "+sensorName);
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			t.setText("  Vendor = "+sensorVendor);
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			t.setText("  Version = "+String.valueOf(sensorVersion));
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);			
			t=new TextView(this);
			if(useGauss)
				t.setText("  Resolution = "+String.valueOf((resolution)/100.0f)+" Gauss");

			else
				t.setText("  Resolution = "+String.valueOf((resolution))+" \u00B5T");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			if(useGauss)
				t.setText("  Max Range = "+String.valueOf((maxRange)/100.0f)+" Gauss");
			else
				t.setText("  Max Range = "+String.valueOf((maxRange))+" \u00B5T");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);			
			t=new TextView(this);
			t.setText("  Power = "+String.valueOf(sensorPower)+" mW");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			// The rate is shown only after more than 10 samples, so an early estimate is not
			// reported.
			if(sampleCount>10){
				t=new TextView(this);

				t.setText(" Currently sampling at approx. "+
						String.format(Locale.getDefault(), "%.2f", sampleRate)+" Hz");
				t.setTextColor(Color.rgb(50, 200, 250));
				t.setTextSize(12);
				t.setPadding(4, 18, 4, 8);
				linearLayout.addView(t);
			}			
		}
		t=new TextView(this);
		t.setText("   ");
		t.setTextSize(12);		
		linearLayout.addView(t);
		t=new TextView(this);

		t.setText("A brief guide to this app follows:");
		t.setTextSize(12);
		t.setPadding(4, 8, 4, 8);		
		linearLayout.addView(t);
		w=new WebView(this);
		linearLayout.addView(w);
		scrollView.addView(linearLayout);
		w.loadUrl("file:///android_asset/index_magneticfieldcounter.html");
		alertDialogBuilder.setView(scrollView);
		Dialog d=alertDialogBuilder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				infoDialogShowing=false;
				if(adsAllowed) {
					if(!adLayoutAdded) createAdLayout();
					// The ad layout is added only once to the container. Adding a view that
					// already has a parent would throw, so adAttached guards against a second
					// addView.
					if(adLayoutAdded&&!adAttached) {
						adContainer.addView(adLayout);
						adAttached=true;
					}
				}
			}});
		// While the dialog is open, the volume keys adjust the media stream.
		d.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		d.show();
	}
	
	/**
	 * Builds the settings dialog from R.layout.settings, seeded from the current fields. The live
	 * listeners and Done write back into those fields.
	 */
	public void showSettingsDialog() {
		settingsDialogShowing=true;
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View promptView = layoutInflaterAndroid.inflate(R.layout.settings, null);
		android.app.AlertDialog.Builder alertDialogBuilder
		= new android.app.AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);
		final CheckBox checkBoxAutoscale=(CheckBox)promptView.findViewById(R.id.checkBoxAutoscale);
		final CheckBox checkBoxShowAccValues=(CheckBox)promptView.findViewById(R.id.checkBoxShowAccValues);
		final CheckBox checkBoxSmooth=(CheckBox)promptView.findViewById(R.id.checkBoxSmooth);
		final CheckBox checkBoxStayAwake=(CheckBox)promptView.findViewById(R.id.checkBoxStayAwake);
		final CheckBox checkBoxSoundOn=(CheckBox)promptView.findViewById(R.id.checkBoxSoundOn);
		final CheckBox checkBoxBeepOnCount=(CheckBox)promptView.findViewById(R.id.checkBoxBeepOnCount);
		final Button button1=(Button)promptView.findViewById(R.id.button1);
		final Button button3=(Button)promptView.findViewById(R.id.button3);
		final Button button3b=(Button)promptView.findViewById(R.id.button3b);		
		final RadioGroup radioGroup1=(RadioGroup)promptView.findViewById(R.id.radiogroup1);
		final RadioButton uT=(RadioButton)promptView.findViewById(R.id.radioButton_uT);
		final RadioButton g=(RadioButton)promptView.findViewById(R.id.radioButton_g);
		final Button revoke=(Button)promptView.findViewById(R.id.revoke);
		// Revoke is offered only while ads are loaded, the license is valid and ads are allowed.
		// Otherwise it is INVISIBLE, so it still takes up its space in the layout.
		if(adsLoaded&&licenseValid&&adsAllowed) revoke.setVisibility(View.VISIBLE);
		else revoke.setVisibility(View.INVISIBLE);
		if(autoscale) checkBoxAutoscale.setChecked(true);
		else checkBoxAutoscale.setChecked(false);
		if(showAccValues) checkBoxShowAccValues.setChecked(true);
		else checkBoxShowAccValues.setChecked(false);
		if(smoothEnabled) checkBoxSmooth.setChecked(true);
		else checkBoxSmooth.setChecked(false);
		if(keepScreenOn) checkBoxStayAwake.setChecked(true);
		else checkBoxStayAwake.setChecked(false);
		if(soundEnabled) checkBoxSoundOn.setChecked(true);
		else checkBoxSoundOn.setChecked(false);
		if(beepOnCount) checkBoxBeepOnCount.setChecked(true);
		else checkBoxBeepOnCount.setChecked(false);
		// Beep-on-count means nothing with sound off, so it is greyed out. The sound listener
		// below keeps this in step.
		checkBoxBeepOnCount.setEnabled(soundEnabled);
		if(useGauss) g.setChecked(true);
		else uT.setChecked(true);
		// With sound off, every control in the dialog clicks silently.
		if(!soundEnabled){
			checkBoxAutoscale.setSoundEffectsEnabled(false);
			checkBoxShowAccValues.setSoundEffectsEnabled(false);
			checkBoxSmooth.setSoundEffectsEnabled(false);
			checkBoxStayAwake.setSoundEffectsEnabled(false);
			checkBoxSoundOn.setSoundEffectsEnabled(false);
			checkBoxBeepOnCount.setSoundEffectsEnabled(false);
			button1.setSoundEffectsEnabled(false);
			button3.setSoundEffectsEnabled(false);
			button3b.setSoundEffectsEnabled(false);
			uT.setSoundEffectsEnabled(false);
			g.setSoundEffectsEnabled(false);
			revoke.setSoundEffectsEnabled(false);
		}
		// Only Done copies the checkboxes into the fields and saves them. Dismissing otherwise
		// keeps the old values, apart from the live listeners below.
		alertDialogBuilder
		.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				boolean uTIsChecked, gaussIsChecked;				
				showAccValues=checkBoxShowAccValues.isChecked();
				smoothEnabled=checkBoxSmooth.isChecked();
				keepScreenOn=checkBoxStayAwake.isChecked();
				soundEnabled=checkBoxSoundOn.isChecked();
				autoscale=checkBoxAutoscale.isChecked();
				beepOnCount=checkBoxBeepOnCount.isChecked();				
				uTIsChecked=uT.isChecked();
				gaussIsChecked=g.isChecked();
				// useGauss still holds the old unit here, so the level is converted only when the
				// unit really changed. If button3b already converted it while the dialog was open,
				// the two match and nothing is converted twice.
				if(gaussIsChecked!=useGauss) {//if scale changed convert value
					useGauss=gaussIsChecked;
					if(useGauss) {
						// 1 Gauss is 100 µT, so a level of 50 µT becomes 0.5 Gauss. The clamp of
						// ±10000 Gauss matches the ±1000000 µT clamp used in the other direction.
						detectionLevel/=100.0;
						if(detectionLevel<-10000.0f) detectionLevel=-10000.0f;
						if(detectionLevel>10000.0f) detectionLevel=10000.0f;
					}
					else {
						detectionLevel*=100.0;
						if(detectionLevel<-1000000.0f) detectionLevel=-1000000.0f;
						if(detectionLevel>1000000.0f) detectionLevel=1000000.0f;
					}
					scaleForUnits();
				}
				saveSettings();
			}
		});
		android.app.AlertDialog alertD = alertDialogBuilder.create();
		alertD.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				settingsDialogShowing=false;
				if(adsAllowed) {
					if(!adLayoutAdded) createAdLayout();
					// This mirrors the info dialog's dismiss handling: build the ad layout if
					// needed, then attach it once.
					if(adLayoutAdded&&!adAttached) {
						adContainer.addView(adLayout);
						adAttached=true;
					}
				}
			}});
		alertD.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		alertD.show();
		// getButton returns the dialog buttons only after show(), so the Done button's click sound
		// can be silenced only here.
		if(!soundEnabled) {
			Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setSoundEffectsEnabled(false);
		}
		// The window is resized after show(), using attributes copied from the live window. The
		// dialog fills 95% of the screen, centred.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(alertD.getWindow().getAttributes());
		wmlp.width=(int)((screenWidth)*0.95f);
		wmlp.height=(int)((screenHeight)*0.95f);

		wmlp.x=0;
		wmlp.y=0;
		wmlp.gravity=Gravity.CENTER;
		alertD.getWindow().setAttributes(wmlp);
		SettingsClickListener sL=new SettingsClickListener(this,
				checkBoxBeepOnCount,checkBoxShowAccValues,checkBoxSmooth,checkBoxStayAwake,
				checkBoxSoundOn, checkBoxAutoscale, uT);

		button1.setOnClickListener(sL);
		// Opens a nested dialog for setting the counter value by hand.
		button3.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
				View promptView = layoutInflaterAndroid.inflate(R.layout.edit_counter_values, null);
				android.app.AlertDialog.Builder alertDialogBuilder
				= new android.app.AlertDialog.Builder(MainActivity.this);
				alertDialogBuilder.setView(promptView);
				final EditText editText1=(EditText)promptView.findViewById(R.id.editText1);
				editText1.setText(String.valueOf(countValue));
				if(!soundEnabled) editText1.setSoundEffectsEnabled(false);
				alertDialogBuilder
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						boolean flag;
						int n=(int)countValue;
						flag=true;
						try{
							// Anything that is not an integer, including values beyond the int
							// range, throws here. In that case countValue is left unchanged.
							n=Integer.valueOf(editText1.getText().toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
							flag=false;
							Toast toast=Toast.makeText(MainActivity.this, "Could not covert to a number! (too high?)",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} 
						if(flag){
							// Only 0 to 90000000 is accepted. A rejected value shows a toast and
							// leaves countValue as it was.
							if(n<0) {
								Toast toast=Toast.makeText(MainActivity.this,
										"Counter Value can not be negative!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								flag=false;
							}
							if(n>90000000) {
								Toast toast=Toast.makeText(MainActivity.this,"Counter Value too high!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								flag=false;
							}
							if(flag) countValue=n;
						}
					}
				});
				android.app.AlertDialog alertD = alertDialogBuilder.create();
				alertD.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				alertD.show();
				if(!soundEnabled) {
					Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setSoundEffectsEnabled(false);
					b=alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setSoundEffectsEnabled(false);
				}
			}});
		View.OnClickListener vL1=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean uTIsChecked, gaussIsChecked;
				uTIsChecked=uT.isChecked();
				gaussIsChecked=g.isChecked();
				// This is the same conversion as the Done handler. It runs before the detection
				// dialog opens so that dialog shows the level in the unit picked now, even if Done
				// is never pressed.
				if(gaussIsChecked!=useGauss) {
					useGauss=gaussIsChecked;
					if(useGauss) {
						detectionLevel/=100.0;
						if(detectionLevel<-10000.0f) detectionLevel=-10000.0f;
						if(detectionLevel>10000.0f) detectionLevel=10000.0f;
					}
					else {
						detectionLevel*=100.0;
						if(detectionLevel<-1000000.0f) detectionLevel=-1000000.0f;
						if(detectionLevel>1000000.0f) detectionLevel=1000000.0f;
					}
					scaleForUnits();
				}
				showDetectionDialog(gaussIsChecked);
			}};
		button3b.setOnClickListener(vL1);
		// Screen-on is applied at once, without waiting for Done, and is not undone if the dialog
		// is dismissed another way.
		checkBoxStayAwake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				keepScreenOn=isChecked;
				if(keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}});
		// Click sounds and the beep-on-count box follow the sound checkbox live, before Done is
		// pressed.
		CompoundButton.OnCheckedChangeListener soundOnCheckedChangeListener =
				new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				soundEnabled=isChecked;
				checkBoxBeepOnCount.setEnabled(isChecked);
				checkBoxAutoscale.setSoundEffectsEnabled(soundEnabled);
				checkBoxShowAccValues.setSoundEffectsEnabled(soundEnabled);
				checkBoxSmooth.setSoundEffectsEnabled(soundEnabled);
				checkBoxStayAwake.setSoundEffectsEnabled(soundEnabled);
				checkBoxSoundOn.setSoundEffectsEnabled(soundEnabled);
				checkBoxBeepOnCount.setSoundEffectsEnabled(soundEnabled);
				button1.setSoundEffectsEnabled(soundEnabled);
				button3.setSoundEffectsEnabled(soundEnabled);
				button3b.setSoundEffectsEnabled(soundEnabled);
				uT.setSoundEffectsEnabled(soundEnabled);
				g.setSoundEffectsEnabled(soundEnabled);
				revoke.setSoundEffectsEnabled(soundEnabled);
			}};
			checkBoxSoundOn.setOnCheckedChangeListener(soundOnCheckedChangeListener);
			revoke.setOnClickListener(new View.OnClickListener(){      
				@Override
				public void onClick(View v) {
					// Detach the ad view before dropping the reference, then clear both flags so
					// the dismiss handlers rebuild it from scratch.
					if(adLayoutAdded){
						if(adAttached) {
							adContainer.removeView(adLayout);//remove the ad view from layout
							adAttached=false;
						}
						adLayoutAdded=false;
						adLayout=null;
					}
					// Setting consentState to 0 makes checkConsent ask again rather than reuse the
					// earlier answer.
					consentState=0;// reset so consent is asked again
					checkConsent();
				}});
	}
}
