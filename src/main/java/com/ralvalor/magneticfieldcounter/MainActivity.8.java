package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

public class MainActivity extends Activity implements
        View.OnTouchListener,
        SensorEventListener
{
    float touchStartX1;
    float graphLeft;
    float touchStartY1;
    float graphTop;
    float touchStartX2;
    float graphWidth;
    float touchStartY2;
    float graphHeight;
    float touchX1;
    float graphTopNoValues;
    float touchY1;
    float graphTopWithValues;
    float touchX2;
    float graphHeightNoValues;
    float touchY2;
    float graphHeightWithValues;

    Paint tracePaintX;
    Paint tracePaintY;
    Paint tracePaintZ;
    Paint tracePaintMagnitude;
    Paint gridPaint;
    Paint axisPaint;
    Paint axisLabelPaint;
    Paint detectionLevelPaint;
    Paint unitLabelPaint;

    float frequencyTextScale;
    long lastEventMillis;
    float screenWidth;
    float screenHeight;
    Paint backgroundPaint;
    Bitmap bitmapBuffer;
    float labelRightX;
    boolean graphReady;
    float startX;
    float startY;

    Paint alarmPaint;
    Paint highlightPaintX;
    Paint paintBxSelected;
    Paint highlightPaintY;
    Paint paintBySelected;
    Paint highlightPaintZ;
    Paint paintBzSelected;
    Canvas canvas;
    Paint magHighlightPaint;
    Paint magLinePaintAlt;
    float autoScrollOffset;
    float scrollOffset;
    Paint borderPaint;
    float drawRadius;

    boolean showAccValues = true;
    boolean useGauss = false;
    /**
     * Total samples recorded; it can exceed the 10000 ring slots, so it is only used as a count of
     * how far back data exists.
     */
    long sampleCount=0;

    boolean drawX = true;
    boolean drawY = true;
    boolean countingActive = true;
    boolean drawR = true;
    boolean drawEnabled = true;

    /**
     * Compared directly with the plotted values, so it is in whichever unit is currently shown.
     */
    float detectionLevel = 10;

    // history magnetic data (ring buffers)
    float[] historyX = new float[10000];
    float[] historyY = new float[10000];
    float[] historyZ = new float[10000];
    float[] historyMagnitude = new float[10000];

    /**
     * Slot the next sample goes into; the newest sample is one slot before it.
     */
    int writeIndex = 0;
    boolean detectionLevelTemp = false;
    Boolean booleanHolder;

    float currentValueA = 0.0F;
    float currentValueB = 0.0F;
    float calibratedX = 0.0F;
    float calibratedY = 0.0F;
    /**
     * How many samples back from the newest the right edge of the view lies.
     */
    int currentIndex = 0;
    /**
     * Position from which a horizontal drag moves the view while calibrating.
     */
    int viewStartIndex = 0;

    /**
     * Window length in samples at no horizontal zoom.
     */
    int bufferLength = 200;
    int windowSize = 200;
    boolean graphReady2 = false;
    int activePointerCount = 0;
    boolean autoscale = true;

    /**
     * Indexed by the same ring position as the history arrays; bufferIds also holds 3 for the
     * magnitude trace.
     */
    float[] eventValues = new float[10000];
    boolean[] eventAlarmFlags = new boolean[10000];
    boolean[] eventHighlightFlags = new boolean[10000];
    int[] bufferIds = new int[10000];  // 0= mag sensor x axis    1= mag sensor y axis    2= mag sensor z axis

    boolean calibrating = false;

    /**
     * Surface that draws the live graph of the magnetic field history.
     */
    public class DrawView extends SurfaceView implements Runnable
    {
        /**
         * Draws one frame: grid and labels, the enabled traces, the detection level and the marked
         * events, all from the ring buffers, right to left from the newest sample.
         */
        private void drawFrame() {
            // The write position and sample count are read once, so the axis scan, every trace and
            // the event pass in this frame all start from the same newest sample even if the
            // fields change meanwhile.
            int startpointer = writeIndex;
            long tempSampleCount = sampleCount;

            if (drawEnabled)  // pause
            {
                // Set while a frame is being drawn and cleared at the end of every call, including
                // when drawing is paused.
                detectionLevelTemp = true;

                // The layout with values shown uses a different plot top and height and applies
                // the automatic scroll offset; the other layout uses no offset.
                if(showAccValues==true)
                {
                    graphTop=graphTopWithValues;
                    graphHeight=graphHeightWithValues;
                    scrollOffset=autoScrollOffset;
                }
                else
                {
                    graphTop=graphTopNoValues;
                    graphHeight=graphHeightNoValues;
                    scrollOffset=0;
                }
                float graphBottom=graphTop+graphHeight;

                float scaleX=1.0F;
                float scaleY=1.0F;
                float offsetX=0.0F;
                float offsetY=0.0F;
                // Touch zoom and pan only apply once at least two samples exist.
                if(tempSampleCount > 1 )
                {
                    if (activePointerCount == 2) {
                        // pinch: vertical spread zooms the value axis, horizontal spread the time axis
                        float a = Math.abs(touchY2-touchY1);
                        float b = Math.abs(touchStartY2 - touchStartY1);
                        if (a < 20) a = 20;
                        if (b < 20) b = 20;
                        scaleY = a / b;

                        float c = Math.abs(touchX2 - touchX1);
                        if (c < 30) c = 30;
                        float d = Math.abs(touchStartX2 - touchStartX1);
                        if (d < 30) d = 30;
                        scaleX = (c) / (d);
                    }

                    if (activePointerCount == 1) {
                        // drag: vertical moves the value axis, horizontal moves through the history
                        offsetX = (touchStartY1 - touchY1)/graphHeight;
                        offsetY = (touchStartX1 - touchX1)/graphWidth;
                    }
                }
                // The window is bufferLength scaled by the horizontal pinch and held to 10..2000
                // samples. Example: 200 samples with scaleX 3 gives 600.
                windowSize = (int)((float)bufferLength*(scaleX));

                if(windowSize>2000)
                {
                    windowSize = 2000;
                }
                if(windowSize<10)
                {
                    windowSize = 10;
                }

                if (calibrating==true)
                {
                    // The horizontal drag moves the view by offsetY windows from where the drag
                    // began. The clamps keep the view inside the recorded samples and the
                    // 10000-slot ring, and the negative check comes last so that with fewer
                    // samples than a window the view starts at the newest sample.
                    currentIndex = viewStartIndex + (int)((float)offsetY * (float)windowSize);

                    if (currentIndex + windowSize > tempSampleCount)
                    {
                        currentIndex = (int)(tempSampleCount - windowSize);
                    }
                    if (currentIndex + windowSize > 10000)
                    {
                        currentIndex = 10000 - windowSize;
                    }
                    if (currentIndex < 0)
                    {
                        currentIndex = 0;
                    }
                }
                else
                {
                    // Outside calibration the view always follows the newest sample.
                    currentIndex = 0;
                    viewStartIndex = 0;
                }

                int maxRingBufferSize = windowSize;
                if(maxRingBufferSize>10000)
                {
                    maxRingBufferSize=10000;
                }

                // Fewer samples than the window are drawn until enough have been recorded.
                if(tempSampleCount<maxRingBufferSize)
                {
                    maxRingBufferSize=(int)(tempSampleCount);
                }

                // Pixels per sample, fixed by the window rather than by the samples present.
                // Example: 400 pixel plot, window 200 and 50 samples gives 2 pixels per sample,
                // and the newest point lands 100 pixels from the left edge.
                float gridWidth = graphWidth / (float)(windowSize);
                float space = graphTop + graphHeight;   // baseline


                if(tempSampleCount>0) {
                    if (drawX || drawY || countingActive || drawR) {

                        // find max and min
                        if (autoscale == true && calibrating == false)    // auto scale y axis
                        {
                            // Indices count back from the newest sample, which sits one slot
                            // before the write position. A negative result wraps by adding the
                            // ring size of 10000; currentIndex never exceeds 10000 minus the
                            // window, so one addition is enough.
                            int max1Index = startpointer - 1 - currentIndex;
                            if (max1Index < 0) {
                                max1Index = max1Index + 10000;
                            }
                            // The min and max are seeded from an actual sample of the last enabled
                            // trace rather than from zero, so zero is only inside the range when
                            // the data reaches it.
                            if(drawX==true)calibratedX=calibratedY=historyX[max1Index];
                            if(drawY==true)calibratedX=calibratedY=historyY[max1Index];
                            if(countingActive==true)calibratedX=calibratedY=historyZ[max1Index];
                            if(drawR==true)calibratedX=calibratedY=historyMagnitude[max1Index];

                            // Scan the drawn samples from newest to oldest, widening calibratedX
                            // as the minimum and calibratedY as the maximum over every enabled
                            // trace.
                            for (int i = 0; i < maxRingBufferSize; i++)//traverse in reverse
                            {
                                if(drawX==true)
                                {
                                    if(historyX[max1Index]<calibratedX)calibratedX=historyX[max1Index];
                                    if(historyX[max1Index]>calibratedY)calibratedY=historyX[max1Index];
                                }
                                if(drawY==true)
                                {
                                    if(historyY[max1Index]<calibratedX)calibratedX=historyY[max1Index];
                                    if(historyY[max1Index]>calibratedY)calibratedY=historyY[max1Index];
                                }
                                if(countingActive==true)
                                {
                                    if(historyZ[max1Index]<calibratedX)calibratedX=historyZ[max1Index];
                                    if(historyZ[max1Index]>calibratedY)calibratedY=historyZ[max1Index];
                                }
                                if(drawR==true)
                                {
                                    if(historyMagnitude[max1Index]<calibratedX)calibratedX=historyMagnitude[max1Index];
                                    if(historyMagnitude[max1Index]>calibratedY)calibratedY=historyMagnitude[max1Index];
                                }

                                max1Index= max1Index-1;
                                if (max1Index < 0) {
                                    max1Index = max1Index + 10000;
                                }
                            }

                            if(useGauss==true)
                            {
                                // Too narrow a span would stretch sensor noise over the whole
                                // plot, so it is widened evenly about its centre. Example in µT:
                                // 10 to 10.5 becomes 9.25 to 11.25.
                                if(calibratedY - calibratedX < 0.02)    // keep a minimum visible range
                                {
                                    float halfRange=(0.02F-(calibratedY - calibratedX))/2;
                                    calibratedX = calibratedX-halfRange;
                                    calibratedY= calibratedY+halfRange;
                                }

                                // clamp border
                                if (calibratedX < -20000)
                                {
                                    calibratedX = -20000;
                                }
                                if (calibratedY > 20000)
                                {
                                    calibratedY = 20000;
                                }
                            }
                            else
                            {
                                if(calibratedY - calibratedX < 2)    // keep a minimum visible range
                                {
                                    float halfRange=(2-(calibratedY - calibratedX))/2;
                                    calibratedX = calibratedX-halfRange;
                                    calibratedY= calibratedY+halfRange;
                                }

                                // clamp border
                                if (calibratedX < -2000*1000)
                                {
                                    calibratedX = -2000*1000;
                                }
                                if (calibratedY > 2000*1000)
                                {
                                    calibratedY = 2000*1000;
                                }
                            }
                        }


                        float middle3=(calibratedY - calibratedX)*0.5F+calibratedX;
                        // The range is scaled about its middle by scaleY and shifted by offsetX
                        // times its span. Example: min 0, max 100, offsetX 0.1, scaleY 2 gives
                        // middle 50, lower 10+50-100 = -40 and upper 10+50+100 = 160.
                        float lowerSideValue3 =(calibratedY - calibratedX)*offsetX+middle3-(middle3-calibratedX)*scaleY;
                        float upperSideValue3=(calibratedY - calibratedX)*offsetX+middle3+(calibratedY-middle3)*scaleY;

                        currentValueA=lowerSideValue3;
                        currentValueB=upperSideValue3;

                        if(useGauss==true)
                        {
                            // clamp border
                            if(currentValueA<-20000)
                            {
                                currentValueA= -20000;
                                currentValueB= -20000+(calibratedY - calibratedX)*scaleY;
                            }
                            if(currentValueB>20000)
                            {
                                currentValueB= 20000;
                                currentValueA= 20000-(calibratedY - calibratedX)*scaleY;
                            }
                        }
                        else
                        {
                            // clamp border
                            if(currentValueA<-2000*1000)
                            {
                                currentValueA= -2000*1000;
                                currentValueB= -2000*1000+(calibratedY - calibratedX)*scaleY;
                            }
                            if(currentValueB>2000*1000)
                            {
                                currentValueB= 2000*1000;
                                currentValueA= 2000*1000-(calibratedY - calibratedX)*scaleY;
                            }
                        }

                        // After scaling the span must still be at least 0.2 Gauss or 2 µT; the
                        // hard clamp after this may cut the widened range again at the limits.
                        if(useGauss==true)
                        {
                            if (currentValueB - currentValueA < 0.2)    // keep a minimum visible range
                            {
                                float halfRange=(0.2F-(currentValueB - currentValueA))/2;
                                currentValueA = currentValueA-halfRange;
                                currentValueB= currentValueB+halfRange;
                            }

                            // clamp border
                            if (currentValueA < -20000)
                            {
                                currentValueA = -20000;
                            }
                            if (currentValueB > 20000)
                            {
                                currentValueB = 20000;
                            }
                        }
                        else
                        {
                            if (currentValueB - currentValueA < 2)    // keep a minimum visible range
                            {
                                float halfRange=(2-(currentValueB - currentValueA))/2;
                                currentValueA = currentValueA-halfRange;
                                currentValueB= currentValueB+halfRange;
                            }

                            // clamp border
                            if (currentValueA < -2000*1000)
                            {
                                currentValueA = -2000*1000;
                            }
                            if (currentValueB > 2000*1000)
                            {
                                currentValueB = 2000*1000;
                            }
                        }

                    }
                }

                if (drawX == true || drawY == true || countingActive == true || drawR == true)
                {
                    float gridBgBk = graphHeight / (currentValueB - currentValueA);

                    float currentLLevel3;

                    // draw scale
                    float gridLevelInterval;

                    if (useGauss == true) {
                        // The first grid line is the lower bound rounded up to 0.01 Gauss or 1 µT,
                        // not to a multiple of the widened step, so with a lower bound of 3.4 µT
                        // and a step of 5 the lines sit at 4, 9, 14 and so on.
                        currentLLevel3=(float)Math.ceil(currentValueA * 100)/100;
                        gridLevelInterval=0.01F;
                    }
                    else
                    {
                        currentLLevel3=(float)Math.ceil(currentValueA);
                        gridLevelInterval=1;
                    }

                    // widen the grid step so that the number of grid lines stays small
                    float averageGridLevel=(currentValueB-currentValueA);
                    // Widen the step along a 1-2-5 series until the span holds no more than about
                    // 10 to 25 steps. Example in µT: a span of 37 is over 25 but not over 50, so
                    // the step becomes 5 and about 7 lines are drawn.
                    if(averageGridLevel / gridLevelInterval >10)
                    {
                        if(averageGridLevel / gridLevelInterval >25)
                        {
                            if(averageGridLevel / gridLevelInterval >50)
                            {
                                if(averageGridLevel / gridLevelInterval >100)
                                {
                                    if(averageGridLevel / gridLevelInterval >250)
                                    {
                                        if(averageGridLevel / gridLevelInterval >500)
                                        {
                                            if(averageGridLevel / gridLevelInterval >1000)
                                            {
                                                if(averageGridLevel / gridLevelInterval >2500)
                                                {
                                                    if(averageGridLevel / gridLevelInterval >5000)
                                                    {
                                                        if(averageGridLevel / gridLevelInterval >10000)
                                                        {
                                                            if(averageGridLevel / gridLevelInterval >25000)
                                                            {
                                                                if(averageGridLevel / gridLevelInterval >50000)
                                                                {
                                                                    if(averageGridLevel / gridLevelInterval >100000)
                                                                    {
                                                                        if(averageGridLevel / gridLevelInterval >250000)
                                                                        {
                                                                            if(averageGridLevel / gridLevelInterval >500000)
                                                                            {
                                                                                if(averageGridLevel / gridLevelInterval >1000000)
                                                                                {
                                                                                    gridLevelInterval=gridLevelInterval*200000;
                                                                                }
                                                                                else gridLevelInterval=gridLevelInterval*100000;
                                                                            }
                                                                            else
                                                                            {
                                                                                gridLevelInterval=gridLevelInterval*50000;
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            gridLevelInterval=gridLevelInterval*20000;
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        gridLevelInterval=gridLevelInterval*10000;
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    gridLevelInterval=gridLevelInterval*5000;
                                                                }
                                                            }
                                                            else
                                                            {
                                                                gridLevelInterval=gridLevelInterval*2000;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            gridLevelInterval=gridLevelInterval*1000;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        gridLevelInterval=gridLevelInterval*500;
                                                    }
                                                }
                                                else
                                                {
                                                    gridLevelInterval=gridLevelInterval*200;
                                                }
                                            }
                                            else
                                            {
                                                gridLevelInterval=gridLevelInterval*100;
                                            }
                                        }
                                        else
                                        {
                                            gridLevelInterval=gridLevelInterval*50;
                                        }
                                    }
                                    else
                                    {
                                        gridLevelInterval=gridLevelInterval*20;
                                    }
                                }
                                else
                                {
                                    gridLevelInterval=gridLevelInterval*10;
                                }
                            }
                            else
                            {
                                gridLevelInterval=gridLevelInterval*5;
                            }
                        }
                        else
                        {
                            gridLevelInterval=gridLevelInterval*2;
                        }
                    }

                    float lastGridL=graphLeft+graphWidth-1;
                    // no labels near the top, where the unit text is drawn
                    float textLimit=currentValueB-(currentValueB-currentValueA)*0.065F;
                    while (currentLLevel3 < currentValueB) {
                        float lineY = space - (currentLLevel3 - currentValueA) * gridBgBk;

                        String displayText;
                        if (useGauss == true) {
                            // Fewer decimals for larger values keep the right-aligned labels about
                            // the same width; Locale.US keeps a dot as decimal separator on every
                            // device locale.
                            if (Math.abs(currentLLevel3) >= 1000) {
                                displayText = String.valueOf((int) (currentLLevel3));
                            } else if (Math.abs(currentLLevel3) >= 100) {
                                displayText = String.format(Locale.US, "%.1f", currentLLevel3);
                            } else if (Math.abs(currentLLevel3) >= 10) {
                                displayText = String.format(Locale.US, "%.2f", currentLLevel3);
                            } else {
                                displayText = String.format(Locale.US, "%.3f", currentLLevel3);
                            }

                        } else {
                            if (Math.abs(currentLLevel3) >= 100) {
                                displayText = String.valueOf((int) (currentLLevel3));
                            } else {
                                displayText = String.format(Locale.US, "%.1f", currentLLevel3);
                            }
                        }

                        float startXOffset = labelRightX - axisLabelPaint.measureText(displayText);

                        canvas.drawLine(graphLeft, lineY, lastGridL, lineY, gridPaint);

                        if (currentLLevel3 < textLimit) {
                            canvas.drawText(displayText, startXOffset, lineY + frequencyTextScale * 0.2f, axisLabelPaint);
                        }

                        currentLLevel3=currentLLevel3+gridLevelInterval;
                    }

                    // unit label
                    String unitText;
                    if(useGauss==true)
                    {
                        unitText="Gauss";
                    }
                    else
                    {
                        unitText="\u00b5T";
                    }
                    float unitXOffset = labelRightX - unitLabelPaint.measureText(unitText);
                    canvas.drawText(unitText, unitXOffset, graphTop + frequencyTextScale * 0.3f, unitLabelPaint);


                    // The zero line is only drawn when zero lies strictly inside the visible
                    // range.
                    if (currentValueA < 0 && currentValueB > 0)  // 0 level is shown
                    {
                        float zeroLineY = space - (0-currentValueA) * gridBgBk;
                        canvas.drawLine(graphLeft, zeroLineY, lastGridL, zeroLineY, axisPaint);
                    }

                }

                // frame
                canvas.drawRect(
                        graphLeft -1,
                        graphTop -1,
                        graphLeft+graphWidth+1,
                        graphTop+graphHeight+2,
                        borderPaint);


                if(tempSampleCount>0)
                {
                    if(drawX==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        // The newest point is drawn at the right end of the drawn span and each
                        // step moves one sample older and one grid width left; starting the loop
                        // at 1 gives one fewer segment than points.
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        // A value maps linearly so that currentValueA lands on the plot bottom and
                        // currentValueB on the top; points outside are pinned to the edge instead
                        // of drawn over the labels.
                        float tempKTemp=space-(historyX[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyX[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,tracePaintX);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }

                    if(drawY==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyY[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyY[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,tracePaintY);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }


                    if(countingActive==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyZ[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyZ[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,tracePaintZ);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }

                    if(drawR==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyMagnitude[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyMagnitude[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,tracePaintMagnitude);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }
                }


                // detection level line
                float gridBgBk = (graphHeight)/(currentValueB-currentValueA);
                float levelLineY = space - (detectionLevel-currentValueA) * gridBgBk;
                // The detection level line is drawn only when the level falls inside the current
                // range.
                if(levelLineY>=graphTop&&levelLineY<=graphBottom)
                {
                    float lastGridLN=graphLeft+graphWidth-1;
                    canvas.drawLine(graphLeft, levelLineY, lastGridLN, levelLineY, detectionLevelPaint);
                }


                // marked events over the traces
                if (tempSampleCount > 0)
                {
                    float gridBgBkLB = graphHeight / (currentValueB - currentValueA);
                    float graderL = graphLeft + gridWidth *(float) maxRingBufferSize;

                    int index = startpointer - 1 - currentIndex;
                    if (index < 0) {
                        index = index + 10000;
                    }
                    float level2 = space - (eventValues[index] - (currentValueA)) * gridBgBkLB;
                    boolean state2 = eventHighlightFlags[index];
                    int id = bufferIds[index];

                    if (level2 < graphTop) level2 = graphTop;
                    if (level2 > graphBottom) level2 = graphBottom;

                    for (int i = 1; i < maxRingBufferSize; i++) {
                        float tempL = (float) (graderL - gridWidth);
                        index--;
                        if (index < 0) {
                            index = index + 10000;
                        }

                        float level3 = space - (eventValues[index] - (currentValueA)) * gridBgBkLB;
                        if (level3 < graphTop) level3 = graphTop;
                        if (level3 > graphBottom) level3 = graphBottom;

                        // compare the id
                        int id2 = bufferIds[index];
                        boolean state3 = eventHighlightFlags[index];

                        // only connect points of the same axis
                        if (id == id2) {
                            // A segment uses the highlight paint only when both of its ends are
                            // highlighted.
                            if (state2 == true && state3 == true) {
                                if (id == 0 && drawX == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, highlightPaintX);
                                }  // x axis
                                if (id == 1 && drawY == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, highlightPaintY);
                                }  // y axis
                                if (id == 2 && countingActive == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, highlightPaintZ);
                                }  // z axis
                                if (id == 3 && drawR == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, magHighlightPaint);
                                }  // magnitude

                            } else {
                                if (id == 0 && drawX == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBxSelected);
                                }  // x axis
                                if (id == 1 && drawY == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBySelected);
                                }  // y axis
                                if (id == 2 && countingActive == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBzSelected);
                                }  // z axis
                                if (id == 3 && drawR == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, magLinePaintAlt);
                                }  // magnitude
                            }
                        }


                        // The alarm mark goes on the older end of each step, so the point at the
                        // start of the pass gets no circle.
                        if (eventAlarmFlags[index] == true)  // point marks an alarm
                        {
                            if (id2 == 0 && drawX == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 1 && drawY == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 2 && countingActive == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 3 && drawR == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }

                        }

                        graderL = tempL;
                        id = id2;
                        state2 = state3;
                        level2 = level3;

                    }


                }

            }

            detectionLevelTemp=false;
        }
    }


}
