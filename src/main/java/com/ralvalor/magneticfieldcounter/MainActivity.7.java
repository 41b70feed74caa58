package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener
{
  Paint dividerPaintW;
  Paint dividerPaintT;
  Paint dividerPaintU;
  Paint dividerPaintV;
  Paint paintBxText;
  Paint paintByText;
  Paint paintBzText;
  Paint paintBxSelected;
  Paint paintBySelected;
  Paint paintBzSelected;
  Paint paintBMagText;
  Paint paintDimText;
  Paint magLinePaintAlt;
  Paint needlePaint;
  Canvas canvas;

  boolean drawX = true;
  boolean drawY = true;
  boolean countingActive = true;
  boolean drawR = true;

  float labelXBx;
  float labelY;
  float labelXBy;
  float labelXBz;
  float labelXBMag;
  /**
   * All four bars share this top, width and height, plus one label baseline. Only their left edges
   * differ, so a bar spans barX to barX + barWidth.
   */
  float barTop;
  float barWidth;
  float barXBx;
  float barXBy;
  float barXBz;
  float barXBMag;
  float barHeight;
  /**
   * Picks the highlighted bar: 0 is Bx, 1 is By, 2 is Bz and 3 is |B|. It starts on Bz. Any other
   * value highlights no bar.
   */
  int selectedAxis = 2;

  /**
   * Accuracy changes are ignored.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor,
                                int accuracy)
  {
  }

  public class DrawView extends SurfaceView implements
                                           Runnable
  {
    Thread renderThread = null;
    boolean running = false;
    SurfaceHolder holder;

    public DrawView(Context context)
    {
      super(context);
      // The holder is kept so the surface can be locked for drawing later.
      this.holder = this.getHolder();

    }

    // Draws the axis selector bars: disabled axes are greyed out, the selected axis is highlighted.
    private void drawBars()
    {

      // Draws on the shared canvas field, so that field must already hold the canvas being drawn
      // this frame; a null canvas throws here. The four axes are drawn left to right in a fixed
      // order: Bx, By, Bz, then |B|.
      if (drawX)
      {
        canvas.drawRect(barXBx,
                        barTop,
                        barXBx + barWidth,
                        barTop + barHeight,
                        dividerPaintT
                       );
        canvas.drawText("Bx",
                        labelXBx,
                        labelY,
                        paintBxText
                       );
        // The highlight is drawn after the bar and its label, so it sits on top of both. It is
        // drawn only while this axis is enabled, so a selected but disabled axis shows no
        // highlight.
        if (selectedAxis == 0)
        {
          canvas.drawRect(barXBx,
                          barTop,
                          barXBx + barWidth,
                          barTop + barHeight,
                          paintBxSelected
                         );
        }
      }
      else
      {
        // A disabled bar keeps its place and label, but is filled with needlePaint and labelled
        // with paintDimText.
        canvas.drawRect(barXBx,
                        barTop,
                        barXBx + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("Bx",
                        labelXBx,
                        labelY,
                        paintDimText
                       );
      }

      if (drawY)
      {
        canvas.drawRect(barXBy,
                        barTop,
                        barXBy + barWidth,
                        barTop + barHeight,
                        dividerPaintU
                       );
        canvas.drawText("By",
                        labelXBy,
                        labelY,
                        paintByText
                       );
        if (selectedAxis == 1)
        {
          canvas.drawRect(barXBy,
                          barTop,
                          barXBy + barWidth,
                          barTop + barHeight,
                          paintBySelected
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBy,
                        barTop,
                        barXBy + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("By",
                        labelXBy,
                        labelY,
                        paintDimText
                       );
      }

      // The Bz bar is governed by drawR, not by a flag named for z.
      if (drawR)
      {

        canvas.drawRect(barXBz,
                        barTop,
                        barXBz + barWidth,
                        barTop + barHeight,
                        dividerPaintV
                       );
        canvas.drawText("Bz",
                        labelXBz,
                        labelY,
                        paintBzText
                       );
        if (selectedAxis == 2)
        {
          canvas.drawRect(barXBz,
                          barTop,
                          barXBz + barWidth,
                          barTop + barHeight,
                          paintBzSelected
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBz,
                        barTop,
                        barXBz + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("Bz",
                        labelXBz,
                        labelY,
                        paintDimText
                       );
      }

      // The |B| bar is governed by countingActive, and its highlight uses magLinePaintAlt.
      if (countingActive)
      {
        canvas.drawRect(barXBMag,
                        barTop,
                        barXBMag + barWidth,
                        barTop + barHeight,
                        dividerPaintW
                       );
        canvas.drawText("|B|",
                        labelXBMag,
                        labelY,
                        paintBMagText
                       );
        if (selectedAxis == 3)
        {
          canvas.drawRect(barXBMag,
                          barTop,
                          barXBMag + barWidth,
                          barTop + barHeight,
                          magLinePaintAlt
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBMag,
                        barTop,
                        barXBMag + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("|B|",
                        labelXBMag,
                        labelY,
                        paintDimText
                       );
      }
    }

  }

}
