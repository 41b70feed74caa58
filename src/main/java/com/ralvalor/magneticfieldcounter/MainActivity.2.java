package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.View;

// Layout arithmetic that places the screen elements, and the paints used to draw them.
public class MainActivity extends Activity
        implements View.OnTouchListener,
        SensorEventListener {

    float densityDpi;
    float backgroundWidth;
    float lowerRowThirdButtonX;
    float iconHeight;
    float headerLeft;
    float backgroundHeight;
    float lowerRowThirdButtonY;
    float iconLeft;
    float headerBottom;
    float topLeftButtonWidth;
    float bottomRowThirdButtonWidth;
    float iconTop;
    float headerRight;
    float topLeftButtonHeight;
    float bottomRowThirdButtonHeight;
    float elapsedTextX;
    float headerTop;
    float topLeftButtonX;
    float bottomRowThirdButtonX;
    float elapsedTextY;
    float topLeftButtonY;
    float bottomRowThirdButtonY;
    float elapsedTextLowerY;
    float topRightButtonWidth;
    float bottomRowFourthButtonWidth;
    float elapsedTextSize;
    float topRightButtonHeight;
    float bottomRowFourthButtonHeight;
    float noteTextX;
    float topRightButtonX;
    float bottomRowFourthButtonX;
    float noteTextY;
    float topRightButtonY;
    float bottomRowFourthButtonY;
    float smallTextX;
    float centerLeftButtonWidth;
    float lowerRowFirstButtonWidth;
    float smallTextY;
    float plotLeft;
    float centerLeftButtonHeight;
    float lowerRowFirstButtonHeight;
    float smallTextSize;
    float innerPlotTop;
    float centerLeftButtonX;
    float lowerRowFirstButtonX;
    float displayTop;
    float plotWidth;
    float centerLeftButtonY;
    float lowerRowFirstButtonY;
    float displayLeft;
    float innerPlotHeight;
    float centerRightButtonWidth;
    float lowerRowSecondButtonWidth;
    float displayWidth;
    float plotTop;
    float centerRightButtonHeight;
    float lowerRowSecondButtonHeight;
    float displayHeight;
    float traceTop;
    float centerRightButtonX;
    float lowerRowSecondButtonX;
    float graphTop;
    float plotHeight;
    float centerRightButtonY;
    float lowerRowSecondButtonY;
    float graphLeft;
    float traceHeight;
    float upperRowFirstButtonWidth;
    float bottomRowFirstButtonWidth;
    float graphWidth;
    Paint darkRedPaint;
    float upperRowFirstButtonHeight;
    float bottomRowFirstButtonHeight;
    float graphHeight;
    Paint darkGreenPaint;
    float upperRowFirstButtonX;
    float bottomRowFirstButtonX;
    float graphBottom;
    Paint darkBluePaint;
    float upperRowFirstButtonY;
    float bottomRowFirstButtonY;
    float displayMargin;
    float xValueX;
    Paint darkYellowPaint;
    float upperRowSecondButtonWidth;
    float bottomRowSecondButtonWidth;
    Paint bxLabelPaint;
    float yValueX;
    Paint darkMagentaPaint;
    float upperRowSecondButtonHeight;
    float bottomRowSecondButtonHeight;
    Paint byLabelPaint;
    float zValueX;
    Paint darkCyanPaint;
    float upperRowSecondButtonX;
    float bottomRowSecondButtonX;
    Paint bzLabelPaint;
    float magValueX;
    Paint gridPaint;
    float upperRowSecondButtonY;
    float bottomRowSecondButtonY;
    Paint bMagLabelPaint;
    float xValueY;
    Paint axisPaint;
    float upperRowThirdButtonWidth;
    float infoTextX;
    Paint dimPaint;
    float yValueY;
    Paint axisLabelPaint;
    float upperRowThirdButtonHeight;
    float infoTextY;
    Paint orangeOutlinePaint;
    float zValueY;
    Paint whiteLabelPaint;
    float upperRowThirdButtonX;
    float infoTextSize;
    Paint highlightPaint;
    float magValueY;
    Paint fillPaint;
    float upperRowThirdButtonY;
    float buttonWidth;
    Paint elapsedLabelPaint;
    float dimensionTextSize;
    Paint graphPaint;
    float upperRowFourthButtonWidth;
    float buttonHeight;
    Paint elapsedValuePaint;
    float frequencyTextScale;
    float upperRowFourthButtonHeight;
    float buttonTop;
    Paint backgroundPaint;
    float axisLabelLeft;
    float upperRowFourthButtonX;
    float buttonFrameTop;
    Paint smallTextPaint;
    float axisLabelRight;
    float upperRowFourthButtonY;
    float buttonFrameHeight;
    Paint cyanLinePaint;
    float middleRowFirstButtonWidth;
    float buttonFrameWidth;
    Paint alarmPaint;
    float middleRowFirstButtonHeight;
    float xButtonLeft;
    Paint paintBxUnselected;
    float middleRowFirstButtonX;
    float xColumnLeft;
    Paint paintBxSelected;
    float middleRowFirstButtonY;
    float yButtonLeft;
    Paint paintByUnselected;
    float middleRowSecondButtonWidth;
    float yColumnLeft;
    Paint paintBySelected;
    float middleRowSecondButtonHeight;
    float zButtonLeft;
    Paint paintBzUnselected;
    float middleRowSecondButtonX;
    float zColumnLeft;
    Paint paintBzSelected;
    float middleRowSecondButtonY;
    float magButtonLeft;
    Paint magHighlightPaint;
    float quarterScreenWidth;
    float middleRowThirdButtonWidth;
    float magColumnLeft;
    Paint magLinePaintAlt;
    float thirtyPercentScreenWidth;
    float middleRowThirdButtonHeight;
    float selectionOffset;
    Paint needlePaint;
    float halfScreenWidth;
    float middleRowThirdButtonX;
    float currentSelectionOffset;
    Paint paintDimText;
    float centerScreenX;
    float middleRowThirdButtonY;
    float xColumnCenter;
    Paint paintBxText;
    float middleRowFourthButtonWidth;
    float columnLabelY;
    Paint paintByText;
    float middleRowFourthButtonHeight;
    float minDelta;
    Paint paintBzText;
    float middleRowFourthButtonX;
    float yColumnCenter;
    Paint paintBMagText;
    float middleRowFourthButtonY;
    float zColumnCenter;
    Paint borderPaint;
    float screenWidth;
    float contentTopY;
    float lowerRowThirdButtonWidth;
    float magColumnCenter;
    float screenHeight;
    float backgroundX;
    float lowerRowThirdButtonHeight;
    float iconWidth;

    boolean showAccValues = true;
    boolean acCoupling = false;
    boolean useGauss = false;

    /**
     * Text sizes here come from elapsedTextSize, infoTextSize, smallTextSize, dimensionTextSize,
     * minDelta and frequencyTextScale, which computeLayout sets. Call computeLayout first, or
     * every text paint gets a size of 0.
     */
    private void createPaints() {

        elapsedLabelPaint = new Paint();
        elapsedLabelPaint.setColor(Color.argb(180, 200, 200, 200));
        elapsedLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        elapsedLabelPaint.setTextSize(elapsedTextSize);
        elapsedLabelPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(100, 100, 100));

        elapsedValuePaint = new Paint();
        elapsedValuePaint.setColor(Color.rgb(200, 200, 175));
        elapsedValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        elapsedValuePaint.setTextSize(elapsedTextSize);
        elapsedValuePaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(50, 50, 50));

        orangeOutlinePaint = new Paint();
        orangeOutlinePaint.setColor(Color.rgb(253, 184, 31));
        orangeOutlinePaint.setStyle(Paint.Style.STROKE);
        orangeOutlinePaint.setStrokeWidth(2);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(110, 255, 255, 255));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(32, 28, 2));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setTextSize(infoTextSize);
        backgroundPaint.setStrokeWidth(1);

        smallTextPaint = new Paint();
        smallTextPaint.setColor(Color.rgb(32, 28, 2));
        smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallTextPaint.setTextSize(smallTextSize);
        smallTextPaint.setStrokeWidth(1);

        cyanLinePaint = new Paint();
        cyanLinePaint.setColor(Color.rgb(55, 170, 200));
        cyanLinePaint.setStyle(Paint.Style.STROKE);
        cyanLinePaint.setStrokeWidth(3);

        // Each field colour has a bright selected variant and a dimmer unselected one with the
        // same hue, all 3 px strokes. For example, Bx is 255,90,90 against 155,90,90.
        paintBxSelected = new Paint();
        paintBxSelected.setColor(Color.rgb(255, 90, 90));
        paintBxSelected.setStyle(Paint.Style.STROKE);

        paintBxSelected.setStrokeWidth(3);
        paintBxUnselected = new Paint();
        paintBxUnselected.setColor(Color.rgb(155, 90, 90));
        paintBxUnselected.setStyle(Paint.Style.STROKE);

        paintBxUnselected.setStrokeWidth(3);
        paintBySelected = new Paint();
        paintBySelected.setColor(Color.rgb(90, 255, 90));
        paintBySelected.setStyle(Paint.Style.STROKE);

        paintBySelected.setStrokeWidth(3);
        paintByUnselected = new Paint();
        paintByUnselected.setColor(Color.rgb(90, 155, 90));
        paintByUnselected.setStyle(Paint.Style.STROKE);

        paintByUnselected.setStrokeWidth(3);
        paintBzSelected = new Paint();
        paintBzSelected.setColor(Color.rgb(90, 90, 255));
        paintBzSelected.setStyle(Paint.Style.STROKE);

        paintBzSelected.setStrokeWidth(3);
        paintBzUnselected = new Paint();
        paintBzUnselected.setColor(Color.rgb(90, 90, 155));
        paintBzUnselected.setStyle(Paint.Style.STROKE);

        paintBzUnselected.setStrokeWidth(3);
        magLinePaintAlt = new Paint();
        magLinePaintAlt.setColor(Color.rgb(255, 255, 90));
        magLinePaintAlt.setStyle(Paint.Style.STROKE);

        magLinePaintAlt.setStrokeWidth(3);
        magHighlightPaint = new Paint();
        magHighlightPaint.setColor(Color.rgb(155, 155, 90));
        magHighlightPaint.setStyle(Paint.Style.STROKE);

        magHighlightPaint.setStrokeWidth(3);
        alarmPaint = new Paint();
        alarmPaint.setColor(Color.rgb(255, 50, 55));
        alarmPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        alarmPaint.setStrokeWidth(2);

        needlePaint = new Paint();
        needlePaint.setColor(Color.rgb(90, 90, 90));
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setStrokeWidth(1);

        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(140, 140, 140));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        dimPaint = new Paint();
        dimPaint.setStrokeWidth(1);
        dimPaint.setColor(Color.rgb(100, 100, 100));
        // The int cast drops any fraction, though dimensionTextSize is already truncated when it
        // is computed.
        dimPaint.setTextSize((int) dimensionTextSize);
        dimPaint.setTextAlign(Paint.Align.CENTER);

        bxLabelPaint = new Paint();
        bxLabelPaint.setStrokeWidth(1);
        bxLabelPaint.setColor(Color.rgb(255, 100, 100));
        bxLabelPaint.setTextSize((int) dimensionTextSize);
        bxLabelPaint.setTextAlign(Paint.Align.CENTER);

        byLabelPaint = new Paint();
        byLabelPaint.setStrokeWidth(1);
        byLabelPaint.setColor(Color.rgb(100, 255, 100));
        byLabelPaint.setTextSize((int) dimensionTextSize);
        byLabelPaint.setTextAlign(Paint.Align.CENTER);

        bzLabelPaint = new Paint();
        bzLabelPaint.setStrokeWidth(1);
        bzLabelPaint.setColor(Color.rgb(100, 100, 255));
        bzLabelPaint.setTextSize((int) dimensionTextSize);
        bzLabelPaint.setTextAlign(Paint.Align.CENTER);

        bMagLabelPaint = new Paint();
        bMagLabelPaint.setStrokeWidth(1);
        bMagLabelPaint.setColor(Color.rgb(255, 255, 100));
        bMagLabelPaint.setTextSize((int) dimensionTextSize);
        bMagLabelPaint.setTextAlign(Paint.Align.CENTER);

        paintBxText = new Paint();
        paintBxText.setStrokeWidth(1);
        paintBxText.setColor(Color.rgb(255, 100, 100));
        // minDelta is used as the text size for the value readouts. It is 5.5% of the display
        // height, the same as dimensionTextSize.
        paintBxText.setTextSize((int) minDelta);
        paintBxText.setTextAlign(Paint.Align.CENTER);

        paintByText = new Paint();
        paintByText.setStrokeWidth(1);
        paintByText.setColor(Color.rgb(100, 255, 100));
        paintByText.setTextSize((int) minDelta);
        paintByText.setTextAlign(Paint.Align.CENTER);

        paintBzText = new Paint();
        paintBzText.setStrokeWidth(1);
        paintBzText.setColor(Color.rgb(100, 100, 255));
        paintBzText.setTextSize((int) minDelta);
        paintBzText.setTextAlign(Paint.Align.CENTER);

        paintBMagText = new Paint();
        paintBMagText.setStrokeWidth(1);
        paintBMagText.setColor(Color.rgb(255, 255, 100));
        paintBMagText.setTextSize((int) minDelta);
        paintBMagText.setTextAlign(Paint.Align.CENTER);

        paintDimText = new Paint();
        paintDimText.setStrokeWidth(1);
        paintDimText.setColor(Color.rgb(20, 20, 20));
        paintDimText.setTextSize((int) minDelta);
        paintDimText.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(100, 100, 100));

        darkRedPaint = new Paint();
        darkRedPaint.setStrokeWidth(2);
        darkRedPaint.setColor(Color.rgb(150, 50, 50));

        darkGreenPaint = new Paint();
        darkGreenPaint.setStrokeWidth(2);
        darkGreenPaint.setColor(Color.rgb(50, 150, 50));

        darkBluePaint = new Paint();
        darkBluePaint.setStrokeWidth(2);
        darkBluePaint.setColor(Color.rgb(50, 50, 150));

        darkYellowPaint = new Paint();
        darkYellowPaint.setStrokeWidth(2);
        darkYellowPaint.setColor(Color.rgb(150, 150, 50));

        darkMagentaPaint = new Paint();
        darkMagentaPaint.setStrokeWidth(2);
        darkMagentaPaint.setColor(Color.rgb(150, 50, 150));

        darkCyanPaint = new Paint();
        darkCyanPaint.setStrokeWidth(2);
        darkCyanPaint.setColor(Color.rgb(50, 150, 150));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.rgb(80, 80, 80));

        graphPaint = new Paint();
        graphPaint.setStrokeWidth(1);
        graphPaint.setColor(Color.rgb(100, 30, 70));

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(1);
        axisPaint.setColor(Color.rgb(235, 235, 235));

        axisLabelPaint = new Paint();
        axisLabelPaint.setStrokeWidth(1);
        axisLabelPaint.setColor(Color.rgb(225, 225, 225));
        // frequencyTextScale is not truncated when computed, so this cast is where its fraction is
        // dropped. For example, 24.3 becomes 24.
        axisLabelPaint.setTextSize((int) frequencyTextScale);

        whiteLabelPaint = new Paint();
        whiteLabelPaint.setStrokeWidth(1);
        whiteLabelPaint.setColor(Color.rgb(255, 255, 255));
        whiteLabelPaint.setTextSize((int) frequencyTextScale);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.rgb(255, 140, 190));
        fillPaint.setTextSize((int) frequencyTextScale);

    }

    // Fits a 960x1600 design area below the header, then places every element relative to it.
    private void computeLayout() {
        float width = screenWidth;
        headerLeft = 0.0f;
        headerTop = 0.0f;
        headerRight = width;
        // Header height grows with screen width. For example, width 1080 gives 1080 / 320 * 50 =
        // 168.75, ceil 169, plus 2 = 171 px.
        float headerHeight = headerBottom = (float) Math.ceil(width / 320.0f * 50.0f) + 2.0f;

        // A gap of 0.5% of the width separates the header from the content. With width 1080 that
        // is 5.4, so content starts at 176.4.
        float contentTop = headerHeight + width * 0.005f;
        float availableHeight = screenHeight - contentTop;
        float scale = availableHeight / 1600.0f;
        // The 960x1600 (3:5) design area is scaled uniformly to fit. If height is the tighter
        // limit, it fills the available height and is centred horizontally. Otherwise it fills the
        // width and is centred vertically in the space left. Equal scales take the else branch,
        // which gives the same size.
        if (scale < width / 960.0f) {
            contentTopY = contentTop;
            backgroundHeight = availableHeight;
            backgroundWidth = scale * 960.0f;
            backgroundX = (width - backgroundWidth) * 0.5f;
        } else {
            backgroundX = 0.0f;
            backgroundWidth = width;
            // For example, a 1080x2340 screen has 2163.6 px available. Height scale 1.352 is not
            // below width scale 1.125, so the background is 1080x1800 and contentTopY = (2163.6 -
            // 1800) / 2 + 176.4 = 358.2.
            backgroundHeight = width / 960.0f * 1600.0f;
            contentTopY = (availableHeight - backgroundHeight) * 0.5f + contentTop;
        }

        float left = backgroundX;
        float bgWidth = backgroundWidth;
        // The display rectangle uses fractions of the design area, which in 960x1600 units is x
        // 146, y 488, 670 wide, 540 high. It is truncated to whole pixels so the graph and columns
        // derived from it start on pixel boundaries.
        float dispLeft = (int) (0.15208334f * bgWidth + left);
        displayLeft = dispLeft;
        float top = contentTopY;
        float bgHeight = backgroundHeight;
        float dispTop = (int) (0.305f * bgHeight + top);
        displayTop = dispTop;
        float dispWidth = (int) (0.6979167f * bgWidth);
        displayWidth = dispWidth;
        float dispHeight = (int) (0.3375f * bgHeight);
        displayHeight = dispHeight;

        // Density-scaled margin around the graph
        float margin = (int) (densityDpi / 160.0f * 11.0f);
        displayMargin = margin;
        // The graph is inset 2.5 margins on the left and 0.5 on the right, since width loses 3
        // margins. It is inset 1 margin on top and 2 on the bottom, since height loses 3. Space
        // outside the graph is left for labels.
        graphLeft = 2.5f * margin + dispLeft;
        graphWidth = dispWidth - margin * 3.0f;
        graphTop = 1.0f * margin + dispTop;
        graphHeight = dispHeight - margin * 3.0f;
        graphBottom = graphTop + graphHeight;

        // Every position from here on is a design coordinate scaled by the background. X values
        // use bgWidth / 960 plus left, and Y values use bgHeight / 1600 plus top. Widths and
        // heights are truncated to ints, but positions keep their fractions.
        elapsedTextX = bgWidth / 960.0f * 480.0f + left;
        elapsedTextY = bgHeight / 1600.0f * 412.0f + top;
        elapsedTextSize = bgHeight / 1600.0f * 35.0f;
        elapsedTextLowerY = bgHeight / 1600.0f * 435.0f + top;
        infoTextX = bgWidth / 960.0f * 222.0f + left;
        infoTextY = bgHeight / 1600.0f * 1132.0f + top;
        infoTextSize = bgHeight / 1600.0f * 34.0f;
        noteTextX = bgWidth / 960.0f * 310.0f + left;
        noteTextY = bgHeight / 1600.0f * 1352.0f + top;
        smallTextX = bgWidth / 960.0f * 254.0f + left;
        smallTextY = bgHeight / 1600.0f * 1470.0f + top;
        smallTextSize = bgHeight / 1600.0f * 30.0f;

        // Both top corner buttons are square and sized from the width alone. A width of 100 design
        // units at bgWidth 1080 gives (int) 112.5 = 112 px each way.
        topLeftButtonHeight = topLeftButtonWidth = (int) (bgWidth / 960.0f * 100.0f);
        topLeftButtonY = bgHeight / 1600.0f * 70.0f + top;
        topLeftButtonX = bgWidth / 960.0f * 104.0f + left;
        topRightButtonHeight = topRightButtonWidth = (int) (bgWidth / 960.0f * 100.0f);
        topRightButtonY = bgHeight / 1600.0f * 70.0f + top;
        topRightButtonX = bgWidth / 960.0f * 758.0f + left;

        centerLeftButtonWidth = (int) (bgWidth / 960.0f * 150.0f);
        centerLeftButtonHeight = (int) (bgHeight / 1600.0f * 100.0f);
        centerLeftButtonY = bgHeight / 1600.0f * 370.0f + top;
        centerLeftButtonX = bgWidth / 960.0f * 122.0f + left;
        centerRightButtonWidth = (int) (bgWidth / 960.0f * 150.0f);
        centerRightButtonHeight = (int) (bgHeight / 1600.0f * 100.0f);
        centerRightButtonY = bgHeight / 1600.0f * 370.0f + top;
        centerRightButtonX = bgWidth / 960.0f * 690.0f + left;

        // Within each row, buttons share one Y and one size. Only X changes, in design units, so
        // adjacent buttons touch when the X step equals the width. An example is 285 then 405 with
        // width 120.
        upperRowFirstButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        upperRowFirstButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        upperRowFirstButtonY = bgHeight / 1600.0f * 1074.0f + top;
        upperRowFirstButtonX = bgWidth / 960.0f * 285.0f + left;
        upperRowSecondButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        upperRowSecondButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        upperRowSecondButtonY = bgHeight / 1600.0f * 1074.0f + top;
        upperRowSecondButtonX = bgWidth / 960.0f * 405.0f + left;
        upperRowThirdButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        upperRowThirdButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        upperRowThirdButtonY = bgHeight / 1600.0f * 1074.0f + top;
        upperRowThirdButtonX = bgWidth / 960.0f * 575.0f + left;
        upperRowFourthButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        upperRowFourthButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        upperRowFourthButtonY = bgHeight / 1600.0f * 1074.0f + top;
        upperRowFourthButtonX = bgWidth / 960.0f * 695.0f + left;

        middleRowFirstButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        middleRowFirstButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        middleRowFirstButtonY = bgHeight / 1600.0f * 1204.0f + top;
        middleRowFirstButtonX = bgWidth / 960.0f * 375.0f + left;
        middleRowSecondButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        middleRowSecondButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        middleRowSecondButtonY = bgHeight / 1600.0f * 1204.0f + top;
        middleRowSecondButtonX = bgWidth / 960.0f * 485.0f + left;
        middleRowThirdButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        middleRowThirdButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        middleRowThirdButtonY = bgHeight / 1600.0f * 1204.0f + top;
        middleRowThirdButtonX = bgWidth / 960.0f * 595.0f + left;
        middleRowFourthButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        middleRowFourthButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        middleRowFourthButtonY = bgHeight / 1600.0f * 1204.0f + top;
        middleRowFourthButtonX = bgWidth / 960.0f * 705.0f + left;

        lowerRowFirstButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        lowerRowFirstButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        lowerRowFirstButtonY = bgHeight / 1600.0f * 1294.0f + top;
        lowerRowFirstButtonX = bgWidth / 960.0f * 455.0f + left;
        lowerRowSecondButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        lowerRowSecondButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        lowerRowSecondButtonY = bgHeight / 1600.0f * 1294.0f + top;
        lowerRowSecondButtonX = bgWidth / 960.0f * 575.0f + left;
        lowerRowThirdButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        lowerRowThirdButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        lowerRowThirdButtonY = bgHeight / 1600.0f * 1294.0f + top;
        lowerRowThirdButtonX = bgWidth / 960.0f * 695.0f + left;

        bottomRowFirstButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        bottomRowFirstButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        bottomRowFirstButtonY = bgHeight / 1600.0f * 1414.0f + top;
        bottomRowFirstButtonX = bgWidth / 960.0f * 345.0f + left;
        bottomRowSecondButtonWidth = (int) (bgWidth / 960.0f * 120.0f);
        bottomRowSecondButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        bottomRowSecondButtonY = bgHeight / 1600.0f * 1414.0f + top;
        bottomRowSecondButtonX = bgWidth / 960.0f * 465.0f + left;
        bottomRowThirdButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        bottomRowThirdButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        bottomRowThirdButtonY = bgHeight / 1600.0f * 1414.0f + top;
        bottomRowThirdButtonX = bgWidth / 960.0f * 595.0f + left;
        bottomRowFourthButtonWidth = (int) (bgWidth / 960.0f * 110.0f);
        bottomRowFourthButtonHeight = (int) (bgHeight / 1600.0f * 90.0f);
        bottomRowFourthButtonY = bgHeight / 1600.0f * 1414.0f + top;
        bottomRowFourthButtonX = bgWidth / 960.0f * 705.0f + left;

        // These four use the full screen width, not the background. They do not follow the
        // letterboxed design area when it is narrower than the screen.
        quarterScreenWidth = 0.25f * width;
        halfScreenWidth = width * 0.5f;
        thirtyPercentScreenWidth = 0.3f * width;
        centerScreenX = width * 0.5f;

        iconWidth = (int) (bgWidth / 960.0f * 78.0f);
        // The icon keeps a 120:200 aspect from its truncated width. At bgWidth 1080 the width is
        // (int) 87.75 = 87 and the height is (int) 145.0 = 145.
        float iconHeightPx = iconHeight = (int) (iconWidth / 120.0f * 200.0f);
        iconLeft = (int) (left + bgWidth / 960.0f * 800.0f);
        // The icon is centred vertically on design y 280 by subtracting half its height.
        iconTop = (int) (top + bgHeight / 1600.0f * 280.0f - iconHeightPx * 0.5f);

        // The plot spans 15.5% to 97% of the display width and 13% to 96% of its height. The trace
        // area inside it starts lower, at 20%, and ends at 95.5%.
        float plotLeftPx = plotLeft = 0.155f * dispWidth + dispLeft;
        plotTop = 0.13f * dispHeight + dispTop;
        plotHeight = 0.83f * dispHeight;
        plotWidth = 0.815f * dispWidth;
        innerPlotTop = traceTop = 0.2f * dispHeight + dispTop;
        innerPlotHeight = traceHeight = 0.755f * dispHeight;

        // The button frame is slightly larger than the button it surrounds. The frame is 15% x 9%
        // of the display and starts at 0.5% down. The button is 13% x 7% and starts at 1.5% down.
        buttonHeight = dispHeight * 0.07f;
        buttonFrameHeight = 0.09f * dispHeight;
        buttonTop = 0.015f * dispHeight + dispTop;
        buttonFrameTop = dispHeight * 0.005f + dispTop;
        float buttonWidthPx = 0.13f * dispWidth;
        buttonWidth = buttonWidthPx;
        buttonFrameWidth = 0.15f * dispWidth;
        columnLabelY = dispHeight * 0.07f + dispTop;

        // Four equally spaced columns, each with a button inset from its left edge
        float columnSpacing = 0.225f * dispWidth;
        float xColumn = 0.142f * dispWidth + dispLeft;
        float xButton = xButtonLeft = dispWidth * 0.02f + xColumn;
        xColumnLeft = xColumn;
        float yColumn = xColumn + columnSpacing;
        float yButton = yButtonLeft = dispWidth * 0.02f + yColumn;
        yColumnLeft = yColumn;
        float zColumn = yColumn + columnSpacing;
        float zButton = zButtonLeft = dispWidth * 0.02f + zColumn;
        zColumnLeft = zColumn;
        float magColumn = zColumn + columnSpacing;
        float magButton = magButtonLeft = 0.02f * dispWidth + magColumn;
        magColumnLeft = magColumn;

        // currentSelectionOffset takes the value showAccValues has when this runs: the full offset
        // (7% of display width) when true, 0 when false.
        float offset = selectionOffset = 0.07f * dispWidth;
        if (showAccValues) {
            currentSelectionOffset = offset;
        } else {
            currentSelectionOffset = 0.0f;
        }
        minDelta = (int) (0.055f * dispHeight);

        // Column centres are the button left edge plus half the 13% button width, or column left +
        // 8.5% of display width. The value readouts are centred there, which matches the CENTER
        // alignment of their paints.
        float xCenter = xColumnCenter = xButton + buttonWidthPx * 0.5f;
        float yCenter = yColumnCenter = yButton + buttonWidthPx * 0.5f;
        float zCenter = zColumnCenter = zButton + buttonWidthPx * 0.5f;
        float magCenter = magColumnCenter = magButton + buttonWidthPx * 0.5f;
        xValueX = xCenter;
        yValueX = yCenter;
        zValueX = zCenter;
        magValueX = magCenter;

        // All four readouts share one baseline, 15.5% down the display.
        float valueRowY = dispTop + 0.155f * dispHeight;
        zValueY = valueRowY;
        yValueY = valueRowY;
        xValueY = valueRowY;
        magValueY = valueRowY;

        // The truncation here is what makes dimensionTextSize a whole number before createPaints
        // reads it.
        dimensionTextSize = (int) (0.055f * dispHeight);
        frequencyTextScale = dispHeight * 0.045f;
        // The left axis label sits 1% of display width left of the plot edge. The right label is
        // at 92%, inside the plot, whose right edge is at 97%.
        axisLabelLeft = plotLeftPx - 0.01f * dispWidth;
        axisLabelRight = dispLeft + dispWidth * 0.92f;
    }
}
