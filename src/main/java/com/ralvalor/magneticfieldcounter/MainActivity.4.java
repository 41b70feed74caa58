package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Magnetic field counter screen. It handles touch input and sensor events, and it keeps the count
 * settings and the prescaled button and digit bitmaps.
 */
public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener {

    float backgroundWidth;
    float digitHeight;
    Bitmap digit1Bitmap;
    float backgroundHeight;
    Bitmap digit2Bitmap;
    float settingsWidth;
    float riseWidth;
    Bitmap digit3Bitmap;
    float settingsHeight;
    float riseHeight;
    Bitmap digit4Bitmap;
    Bitmap digit5Bitmap;
    Bitmap digit6Bitmap;
    float infoWidth;
    float fallWidth;
    Bitmap digit7Bitmap;
    float infoHeight;
    float fallHeight;
    Bitmap digit8Bitmap;
    Bitmap digit9Bitmap;
    Bitmap backgroundBitmap;
    float zeroWidth;
    Bitmap settingsBitmap;
    // axis picked in the detection dialog, applied to selectedAxis on OK
    int dataIndex;
    float zeroHeight;
    Bitmap settingsHlBitmap;
    Bitmap infoBitmap;
    Bitmap infoHlBitmap;
    float pauseWidth;
    Bitmap zeroBitmap;
    float pauseHeight;
    Bitmap zeroHlBitmap;
    Bitmap pauseBitmap;
    float scaleRatio;
    Bitmap pauseHlBitmap;
    float decWidth;
    Bitmap leftBitmap;
    float decHeight;
    Bitmap leftHlBitmap;
    Bitmap rightBitmap;
    Bitmap rightHlBitmap;
    float incWidth;
    Bitmap acBitmap;
    float incHeight;
    Bitmap acPressedBitmap;
    Bitmap dcBitmap;
    Bitmap dcHlBitmap;
    float acWidth;
    Bitmap bxBitmap;
    float acHeight;
    Bitmap bxHlBitmap;
    Bitmap byBitmap;
    Bitmap byHlBitmap;
    float readingValue;
    float dcWidth;
    Bitmap bzBitmap;
    float dcHeight;
    Bitmap bzHlBitmap;
    Bitmap bmagBitmap;
    Bitmap bmagHlBitmap;
    boolean stateFlag;
    float bxWidth;
    float offsetValue;
    Paint drawPaint;
    Bitmap editBitmap;
    float bxHeight;
    Bitmap editHlBitmap;
    Bitmap riseBitmap;
    Bitmap riseHlBitmap;
    float byWidth;
    Bitmap fallBitmap;
    float byHeight;
    Bitmap fallHlBitmap;
    float bzWidth;
    float bzHeight;
    float splashWidth;
    float splashHeight;
    float bmagWidth;
    float bmagHeight;
    Bitmap splashBitmap;
    float calibrateWidth;
    Bitmap digitNBitmap;
    float calibrateHeight;
    float digitSpacing;
    Bitmap digit0Bitmap;
    boolean primaryEnabled = true;
    boolean secondaryEnabled = true;
    // per-axis flags (x, y, z, magnitude) set when that axis is chosen for counting
    boolean drawX = true;
    boolean drawY = true;
    boolean countingActive = true;
    boolean drawR = true;
    // 0 = x, 1 = y, 2 = z, 3 = magnitude
    int selectedAxis = 2;
    // true counts on a rising edge, false on a falling edge
    boolean flagMTrue = true;
    /**
     * Set only through the detection dialog, which limits it to ±10000 Gauss or ±1000000 µT.
     */
    float detectionLevel = 10.0F;
    boolean extraEnabled = false;
    boolean soundEnabled = true;
    /**
     * Counts the bitmaps decoded so far. One call to loadBitmaps adds 43.
     */
    int loadedBitmapCount = 0;
    long counterValue = 0L;
    /**
     * Set only through the detection dialog, which keeps it within 0 to 100000.
     */
    int deTriggerReadings = 0;
    boolean graphReady = false;

    /**
     * Shows the dialog for the counting axis, the edge direction, the detection level and the
     * re-count distance. The values are validated and applied only when OK is pressed.
     */
    private void showDetectionDialog(boolean gauss) {
        LayoutInflater factory = LayoutInflater.from(MainActivity.this);
        final View textEntryView = factory.inflate(R.layout.edit_detection_values, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setView(textEntryView);

        TextView ivway = (TextView) textEntryView
                .findViewById(R.id.textView1);

        final EditText input1 = (EditText) textEntryView
                .findViewById(R.id.editText1);

        final EditText input3 = (EditText) textEntryView
                .findViewById(R.id.editText3);

        final RadioGroup rg = (RadioGroup) textEntryView
                .findViewById(R.id.rg1);

        final RadioButton rbX = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_x);

        final RadioButton rbY = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_y);

        final RadioButton rbZ = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_z);

        final RadioButton rbR = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_r);

        final RadioGroup rg2 = (RadioGroup) textEntryView
                .findViewById(R.id.radiogroup2);

        final RadioButton rbup = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_rise);


        final RadioButton rbDown = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_fall);

        // Preselect the edge direction that is currently in use.
        final boolean filesh = flagMTrue;
        if (filesh) {
            rbup.setChecked(true);
        } else {
            rbDown.setChecked(true);
        }

        // Start the staged axis from the current selection so the matching radio button is
        // preselected below.
        final int bifix = selectedAxis;
                dataIndex = bifix;

                // gauss changes only the label, the shown precision and the accepted range.
                // detectionLevel is stored exactly as typed, with no unit conversion, so it must
                // already be held in the unit this flag names.
                if (gauss) {
                    ivway.setText("Count detection level (Gauss)");
                } else {
                    ivway.setText("Count detection level (µT)");
                }
                // Gauss values get five decimals and µT values three. For example, 10.0 shows as
                // "10.00000" in Gauss and "10.000" in µT.
                if (gauss) {
                    input1.setText(String.format("%.5f", detectionLevel));
                } else {
                    input1.setText(String.format("%.3f", detectionLevel));
                }
                input3.setText(String.valueOf(deTriggerReadings));


        // When sound is off, silence the click feedback on every input so the dialog stays quiet.
        if(soundEnabled==false) {
            rbup.setSoundEffectsEnabled(false);
            rbDown.setSoundEffectsEnabled(false);
            input1.setSoundEffectsEnabled(false);
            input3.setSoundEffectsEnabled(false);
            rbX.setSoundEffectsEnabled(false);
            rbY.setSoundEffectsEnabled(false);
            rbZ.setSoundEffectsEnabled(false);
            rbR.setSoundEffectsEnabled(false);
        }
        if (dataIndex == 0) {
            rbX.setChecked(true);
        } else if (dataIndex == 1) {
            rbY.setChecked(true);
        } else if (dataIndex == 2) {
            rbZ.setChecked(true);
        } else if (dataIndex== 3) {
            rbR.setChecked(true);
        }
        // Cancel closes the dialog without applying anything.
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                // The dialog works on a staged copy: dataIndex is seeded from selectedAxis when
                // the dialog opens and moved by the radio listener, and only this line commits it.
                // Cancel leaves selectedAxis as it was.
                selectedAxis = dataIndex;
                // Only the flag for the chosen axis is set to true. The other three flags are left
                // unchanged.
                if(selectedAxis==0){
                    drawX=true;
                }
                if(selectedAxis==1){
                    drawY=true;
                }
                if(selectedAxis==2){
                    countingActive=true;
                }
                if(selectedAxis==3){
                    drawR=true;
                } if(rbup.isChecked()){
                    flagMTrue=true;
                } if(rbDown.isChecked()){
                    flagMTrue=false;
                }
                // The level and the re-count distance are parsed in separate try blocks. A bad
                // entry in one field does not stop the other field from being applied.
                try{
                    String floatFromFile = input1.getText().toString();
                    // Empty or non-numeric text throws NumberFormatException. That leaves
                    // detectionLevel untouched.
                    Float f = Float.valueOf(floatFromFile);
                    boolean yes = true;

                    // Both limits are the same field strength, because 1 Gauss is 100 µT: 10000 G
                    // equals 1000000 µT. The bounds are inclusive, so exactly 10000 is accepted.
                    // An out-of-range value shows a toast and keeps the previous detectionLevel.
                    if(gauss) {
                        if (f > 10000 || f < -10000) {
                            Toast toast = Toast.makeText(MainActivity.this, "Count detection level must be between -10000 and 10000 Gauss", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            yes = false;
                        }
                    } else {
                        if (f > 1000000 || f < -1000000) {
                            Toast toast = Toast.makeText(MainActivity.this, "Count detection level must be between -1000000 and 1000000 µT2", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            yes = false;
                        }
                    }
                    if(yes) {
                        detectionLevel = f;
                    }
                }catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this, "Could not covert detection level to a number!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                try{
                    String floatFromFile = input3.getText().toString();
                    // Text with a fraction, such as "2.5", is not a valid Integer and lands in the
                    // catch below.
                    Integer intfromfile = Integer.valueOf(floatFromFile);
                    boolean yes = true;

                    // The accepted range is 0 to 100000 inclusive. A value outside it keeps the
                    // previous deTriggerReadings.
                    if(intfromfile < 0){
                        Toast toast = Toast.makeText(MainActivity.this, "no re-count distance value can not be negative!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        yes = false;
                    }
                    if(intfromfile > 100000){
                        Toast toast = Toast.makeText(MainActivity.this, "no re-count distance value too high!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        yes = false;
                    }
                    if(yes){
                        deTriggerReadings = intfromfile;
                    }
                }catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this, "Could not no re-count distance to a number! ", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        AlertDialog alertDialog = alert.create();
        // The volume keys adjust the music stream while the dialog is open.
        alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        alertDialog.show();
        // getButton returns the buttons only once the dialog has been shown, so this must stay
        // after show().
        if(soundEnabled==false){
            Button ne = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button po = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            ne.setSoundEffectsEnabled(false);
            po.setSoundEffectsEnabled(false);
        }
        // The listener is registered after the initial setChecked calls, so preselecting the
        // current axis does not fire it. dataIndex already holds that axis at that point.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (rbX.isChecked()) {
                dataIndex = 0;
            } else if (rbY.isChecked()) {
                dataIndex = 1;
            } else if (rbZ.isChecked()) {
                dataIndex = 2;
            } else if (rbR.isChecked()) {
                dataIndex = 3;
            }
                if (gauss) {
                    ivway.setText("Count detection level (Gauss)");
                } else {
                    ivway.setText("Count detection level (µT)");
                }
            }
        });
    }


    /**
     * Every size field read here must be at least 1 after the (int) cast, or createScaledBitmap
     * throws IllegalArgumentException. For example, a width of 0.9 truncates to 0 and throws.
     */
    public void loadBitmaps(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Scaling is turned off so each resource decodes at its stored pixel size. The only resize
        // is the explicit createScaledBitmap to the computed dimensions.
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inTargetDensity = 320;

        splashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash, options);
        // The decoded bitmap is replaced by its scaled copy, and only the scaled copy stays
        // referenced.
        splashBitmap = Bitmap.createScaledBitmap(splashBitmap, (int) this.splashWidth, (int) this.splashHeight, true);
        loadedBitmapCount++;
        // graphReady becomes true as soon as the splash exists, before any of the other bitmaps
        // below have been loaded.
        graphReady = true;

        // All eleven digit glyphs share digitSpacing by digitHeight so they can be laid side by
        // side at a fixed pitch.
        digitNBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n, options);
        digitNBitmap = Bitmap.createScaledBitmap(digitNBitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit0Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n0, options);
        digit0Bitmap = Bitmap.createScaledBitmap(digit0Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n1, options);
        digit1Bitmap = Bitmap.createScaledBitmap(digit1Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n2, options);
        digit2Bitmap = Bitmap.createScaledBitmap(digit2Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n3, options);
        digit3Bitmap = Bitmap.createScaledBitmap(digit3Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit4Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n4, options);
        digit4Bitmap = Bitmap.createScaledBitmap(digit4Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit5Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n5, options);
        digit5Bitmap = Bitmap.createScaledBitmap(digit5Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;

        digit6Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n6, options);
        digit6Bitmap = Bitmap.createScaledBitmap(digit6Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;

        digit7Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n7, options);
        digit7Bitmap = Bitmap.createScaledBitmap(digit7Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit8Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n8, options);
        digit8Bitmap = Bitmap.createScaledBitmap(digit8Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit9Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n9, options);
        digit9Bitmap = Bitmap.createScaledBitmap(digit9Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background, options);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) this.backgroundWidth, (int) this.backgroundHeight, true);
        loadedBitmapCount++;
        settingsBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.settings, options);
        settingsBitmap = Bitmap.createScaledBitmap(settingsBitmap, (int) this.settingsWidth, (int) this.settingsHeight, true);
        loadedBitmapCount++;

        // Each highlighted variant is scaled to the same size as its normal image so the two can
        // be swapped in place.
        settingsHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.settings_hl, options);
        settingsHlBitmap = Bitmap.createScaledBitmap(settingsHlBitmap, (int) this.settingsWidth, (int) this.settingsHeight, true);
        loadedBitmapCount++;

        infoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.info1, options);
        infoBitmap = Bitmap.createScaledBitmap(infoBitmap, (int) this.infoWidth, (int) this.infoHeight, true);
        loadedBitmapCount++;
        infoHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.info1_hl, options);
        infoHlBitmap = Bitmap.createScaledBitmap(infoHlBitmap, (int) this.infoWidth, (int) this.infoHeight, true);
        loadedBitmapCount++;
        zeroBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zero, options);
        zeroBitmap = Bitmap.createScaledBitmap(zeroBitmap, (int) this.zeroWidth, (int) this.zeroHeight, true);
        loadedBitmapCount++;
        zeroHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zero_hl, options);
        zeroHlBitmap = Bitmap.createScaledBitmap(zeroHlBitmap, (int) this.zeroWidth, (int) this.zeroHeight, true);
        loadedBitmapCount++;
        pauseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause, options);
        pauseBitmap = Bitmap.createScaledBitmap(pauseBitmap, (int) this.pauseWidth, (int) this.pauseHeight, true);
        loadedBitmapCount++;
        pauseHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause_hl, options);
        pauseHlBitmap = Bitmap.createScaledBitmap(pauseHlBitmap, (int) this.pauseWidth, (int) this.pauseHeight, true);
        loadedBitmapCount++;
        leftBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.left, options);
        leftBitmap = Bitmap.createScaledBitmap(leftBitmap, (int) this.decWidth, (int) this.decHeight, true);
        loadedBitmapCount++;
        leftHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.left_hl, options);
        leftHlBitmap = Bitmap.createScaledBitmap(leftHlBitmap, (int) this.decWidth, (int) this.decHeight, true);
        loadedBitmapCount++;
        rightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.right, options);
        rightBitmap = Bitmap.createScaledBitmap(rightBitmap, (int) this.incWidth, (int) this.incHeight, true);
        loadedBitmapCount++;
        rightHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.right_hl, options);
        rightHlBitmap = Bitmap.createScaledBitmap(rightHlBitmap, (int) this.incWidth, (int) this.incHeight, true);
        loadedBitmapCount++;
        acBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ac, options);
        acBitmap = Bitmap.createScaledBitmap(acBitmap, (int) this.acWidth, (int) this.acHeight, true);
        loadedBitmapCount++;
        dcBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc, options);
        dcBitmap = Bitmap.createScaledBitmap(dcBitmap, (int) this.dcWidth, (int) this.dcHeight, true);
        loadedBitmapCount++;
        bxBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bx, options);
        bxBitmap = Bitmap.createScaledBitmap(bxBitmap, (int) this.bxWidth, (int) this.bxHeight, true);
        loadedBitmapCount++;
        byBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.by, options);
        byBitmap = Bitmap.createScaledBitmap(byBitmap, (int) this.byWidth, (int) this.byHeight, true);
        loadedBitmapCount++;
        bzBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bz, options);
        bzBitmap = Bitmap.createScaledBitmap(bzBitmap, (int) this.bzWidth, (int) this.bzHeight, true);
        loadedBitmapCount++;
        bmagBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bmag, options);
        bmagBitmap = Bitmap.createScaledBitmap(bmagBitmap, (int) this.bmagWidth, (int) this.bmagHeight, true);
        loadedBitmapCount++;
        editBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit, options);
        editBitmap = Bitmap.createScaledBitmap(editBitmap, (int) this.calibrateWidth, (int) this.calibrateHeight, true);
        loadedBitmapCount++;
        riseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.rise, options);
        riseBitmap = Bitmap.createScaledBitmap(riseBitmap, (int) this.riseWidth, (int) this.riseHeight, true);
        loadedBitmapCount++;
        fallBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fall, options);
        fallBitmap = Bitmap.createScaledBitmap(fallBitmap, (int) this.fallWidth, (int) this.fallHeight, true);
        loadedBitmapCount++;
        acPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ac_hl, options);
        acPressedBitmap = Bitmap.createScaledBitmap(acPressedBitmap, (int) this.acWidth, (int) this.acHeight, true);
        loadedBitmapCount++;
        dcHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc_hl, options);
        dcHlBitmap = Bitmap.createScaledBitmap(dcHlBitmap, (int) this.dcWidth, (int) this.dcHeight, true);
        loadedBitmapCount++;
        bxHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bx_hl, options);
        bxHlBitmap = Bitmap.createScaledBitmap(bxHlBitmap, (int) this.bxWidth, (int) this.bxHeight, true);
        loadedBitmapCount++;
        byHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.by_hl, options);
        byHlBitmap = Bitmap.createScaledBitmap(byHlBitmap, (int) this.byWidth, (int) this.byHeight, true);
        loadedBitmapCount++;
        bzHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bz_hl, options);
        bzHlBitmap = Bitmap.createScaledBitmap(bzHlBitmap, (int) this.bzWidth, (int) this.bzHeight, true);
        loadedBitmapCount++;
        bmagHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bmag_hl, options);
        bmagHlBitmap = Bitmap.createScaledBitmap(bmagHlBitmap, (int) this.bmagWidth, (int) this.bmagHeight, true);
        loadedBitmapCount++;
        editHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_hl, options);
        editHlBitmap = Bitmap.createScaledBitmap(editHlBitmap, (int) this.calibrateWidth, (int) this.calibrateHeight, true);
        loadedBitmapCount++;
        riseHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.rise_hl, options);
        riseHlBitmap = Bitmap.createScaledBitmap(riseHlBitmap, (int) this.riseWidth, (int) this.riseHeight, true);
        loadedBitmapCount++;
        fallHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fall_hl, options);
        fallHlBitmap = Bitmap.createScaledBitmap(fallHlBitmap, (int) this.fallWidth, (int) this.fallHeight, true);
        // One full run brings loadedBitmapCount up by 43. The counter is never reset here, so a
        // second call takes it to 86.
        loadedBitmapCount++;


    }
}
