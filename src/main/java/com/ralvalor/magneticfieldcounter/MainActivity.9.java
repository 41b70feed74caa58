package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener {

    boolean autoScale = true;
    boolean paused = false,adsAllowed2 = true,featureEnabled = false,useGauss = false;
    Bitmap blankDigitBitmap,digit0Bitmap;
    Bitmap digit1Bitmap, digit2Bitmap, digit3Bitmap, digit4Bitmap, digit5Bitmap, digit6Bitmap;
    Bitmap digit7Bitmap, digit8Bitmap, digit9Bitmap;
    float digitSpacing;
    long sampleCount = 0;
    boolean drawX = true, drawY = true, countingActive = true, drawR = true;
    // Variables to hold the last sensor values for X, Y, Z, and the magnitude (R).
    float lastX2 = 0.0f, lastY2 = 0.0f, lastZ2 = 0.0f, lastMagnitude = 0.0f;


    int bufferLength = 200;

    Paint gridPaintX, gridPaintY, gridPaintZ, gridPaintR, fillPaint, dimPaint;

    Canvas canvas;
    boolean graphReady;
    // Text positions of the X, Y, Z and R value labels.
    float xLabelPosX, yLabelPosX, zLabelPosX, rLabelPosX;
    float xLabelPosY, yLabelPosY, zLabelPosY, rLabelPosY, nextRowY;

    public class DrawView extends SurfaceView implements Runnable {

        Thread renderThread = null;
        boolean running = false;
        SurfaceHolder holder = getHolder();


        /**
         * Pause rendering by stopping the render thread.
         */
        public void pause() {
            running = false;
            try {
                // Blocks until run() returns after seeing running cleared, so nothing draws while
                // the activity is paused.
                renderThread.join();
            } catch (InterruptedException e) { e.printStackTrace(); }
        }
        /** Resume rendering by starting a new render thread. */
        public void resume() {
            running = true;
            // A fresh Thread is needed on every resume, because a Java Thread cannot be started
            // twice.
            renderThread = new Thread(this);
            renderThread.start();
        }

        /**
         * Draws the number right to left, one digitSpacing per digit, starting one spacing left of
         * tx. For example, 305 with 5 digits draws 5, 0, 3, then two blanks. Digits beyond
         * amountOfDigits are not drawn.
         */
        private void drawNumber(long number,float tx,float ty,int amountOfDigits) {
            int num = 0;

            float xPlo=digitSpacing;
            // Moves the first digit one spacing left, so tx marks the right edge of the last
            // digit.
            tx -= xPlo;

            for (int fa = 0; fa < amountOfDigits; fa++) {
                if (number == 0) {
                    if (fa == 0) {
                        num = 0;
                    } else {
                        // Leading positions are left blank rather than zero-filled. Only a zero in
                        // the rightmost position is drawn as "0".
                        num = -1;
                    }
                } else {
                    // The '% 10' operation isolates the last digit of the number.
                    // This digit is then drawn using bitmaps.
                    num = (int) (number % 10);
                    // Subtracting the digit first makes the division by 10 exact. Inner zeros
                    // still draw, because number stays non-zero until its highest digit is taken.
                    number -= num;
                    // The number is then divided by 10 and the process repeated.
                    if (number != 0)
                        number /= 10;
                }

                // Based on the value of "num" the program now draws the corresponding
                // bitmap. If no digit exists in that location, the blank digit bitmap is drawn.
                // The if statement compares "num" to each digit, before drawing the
                // corresponding bitmap.

                if (num == -1) {
                    canvas.drawBitmap(blankDigitBitmap, tx,ty, null);
                }
                if (num == 0) {
                    canvas.drawBitmap(digit0Bitmap, tx,ty, null);
                }
                if (num == 1) {
                    canvas.drawBitmap(digit1Bitmap, tx,ty, null);
                }
                if (num == 2) {
                    canvas.drawBitmap(digit2Bitmap, tx,ty, null);
                }
                if (num == 3) {
                    canvas.drawBitmap(digit3Bitmap, tx,ty, null);
                }
                if (num == 4) {
                    canvas.drawBitmap(digit4Bitmap, tx,ty, null);
                }
                if (num == 5) {
                    canvas.drawBitmap(digit5Bitmap, tx,ty, null);
                }
                if (num == 6) {
                    canvas.drawBitmap(digit6Bitmap, tx,ty, null);
                }
                if (num == 7) {
                    canvas.drawBitmap(digit7Bitmap, tx,ty, null);
                }
                if (num == 8) {
                    canvas.drawBitmap(digit8Bitmap, tx,ty, null);
                }
                if (num == 9) {
                    canvas.drawBitmap(digit9Bitmap, tx,ty, null);
                }
                // Steps left for the next, more significant digit.
                tx -= xPlo;
            }
        }

        // Draws a text label (e.g., "X=" or "R=" and its value) for each axis or magnitude.
        // The label shown depends on which sensor axis (X, Y, Z) or magnitude (R) is being drawn.
        private void drawLabel(String label) {
            // Variables to hold the specific value and text prefix for the given axis or magnitude.
            float val = 0;
            // The labels are compared with ==, by reference, so callers must pass the literals
            // "X", "Y", "Z" or "R". Any other string matches no branch and draws nothing.
            String st = "";

            // Assign the corresponding sensor value and label prefix based on which axis it is.
            if (label == "X") {val = lastX2;st = "X=";} // If 'label' is "X", set value to the last X sensor reading.
            if (label == "Y") {val = lastY2;st = "Y=";} // If 'label' is "Y", set value to the last Y sensor reading.
            if (label == "Z") {val = lastZ2;st = "Z=";} // If 'label' is "Z", set value to the last Z sensor reading.
            if (label == "R") {val = lastMagnitude;st = "R=";} // If 'label' is "R", set value to the last calculated magnitude.

            // Once samples exist, replace the prefix with the value, using fewer decimals for larger values
            if (sampleCount > 0) {
                // Until the first sample arrives, the label shows only its prefix, such as "X=".
                if (useGauss) {
                    // In gauss mode, decimals shrink as the value grows. For example, 5.4321 gives
                    // "5.432" and 123.456 gives "123.5".
                    if (Math.abs(val) >= 1000) {
                        st = String.valueOf((int) val);
                    } else if (Math.abs(val) >= 100) {
                        // Locale.US keeps '.' as the decimal separator whatever the device locale
                        // is.
                        st = (String.format(Locale.US, "%.1f", val));
                    } else if (Math.abs(val) >= 10) {
                        st = String.format(Locale.US, "%.2f", val);
                    } else {
                        st = (String.format(Locale.US, "%.3f", val));
                    }
                } else {
                    // Otherwise the value is in thousandths of a millitesla, so values from 10000
                    // up are scaled by 0.001 and shown in mT. For example, 12345 gives "12.35 mT"
                    // and 1234567 gives "1234 mT".
                    if (Math.abs(val) >= 1000000) {
                        // The int cast truncates toward zero rather than rounding.
                        st = String.valueOf((int) (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 100000) {
                        st = String.format(Locale.US, "%.1f", (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 10000) {
                        st = String.format(Locale.US, "%.2f", (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 1000) {
                        // Values from 1000 to under 10000 are shown as a truncated whole number
                        // with no unit. For example, 1234.9 gives "1234".
                        st = String.valueOf((int) val);
                    } else {
                        // Values below 1000 keep one decimal, so 56.78 gives "56.8".
                        st = (String.format(Locale.US, "%.1f", val));
                    }
                }
            }

            // If the label is "X", draw the text label with the X paint if X-axis visualization is enabled;
            // otherwise, draw it with the dimmed paint.
            if (label == "X") {
                if (drawX) { // If the X-axis is enabled for drawing, use its specific paint.
                    canvas.drawText(st, xLabelPosX, xLabelPosY, gridPaintX);
                } else {// If the X-axis is not enabled for drawing, use dimPaint.
                    canvas.drawText(st, xLabelPosX, xLabelPosY, dimPaint);
                }
            }

            // If the label is "Y", draw the text label if Y-axis visualization is enabled.
            if (label == "Y") {
                if (drawY) {// If the Y-axis is enabled, use its specific paint.
                    canvas.drawText(st, yLabelPosX, yLabelPosY, gridPaintY);
                } else { // Otherwise, use dimPaint.
                    canvas.drawText(st, yLabelPosX, yLabelPosY, dimPaint);
                }
            }

            // If the label is "Z", draw the text label if Z-axis visualization is enabled.
            if (label == "Z") {
                if (countingActive) {// If the Z-axis is enabled (countingActive), use its specific paint.
                    canvas.drawText(st, zLabelPosX, zLabelPosY, gridPaintZ);
                } else {// Otherwise, use dimPaint.
                    canvas.drawText(st, zLabelPosX, zLabelPosY, dimPaint);
                }
            }

            // If the label is "R" (magnitude), draw the text label if magnitude visualization is enabled.
            if (label == "R") {
                if (drawR) { // If the magnitude is enabled, use its specific paint.
                    canvas.drawText(st, rLabelPosX, rLabelPosY, gridPaintR);
                } else {// Otherwise, use dimPaint.
                    canvas.drawText(st, rLabelPosX, rLabelPosY, dimPaint);
                }
            }
        }
    }// end of draw view
}
