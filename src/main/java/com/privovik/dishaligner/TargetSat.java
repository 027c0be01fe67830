/*
 * Draws one filled circle whose color shows whether its own center lies within distance r of a
 * reference point (cx, cy). Green means inside or on the edge and red means outside. The color is
 * fixed once in the constructor, and onDraw only paints.
 */
package com.privovik.dishaligner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TargetSat extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float x;
    private final float y;
    private final float r;
    private final float cx;
    private final float cy;

    public TargetSat(Context context, float x, float y, float r, float cx, float cy) {
        super(context);
        this.x=x;
        this.y=y;
        this.r=r;
        this.cx=cx;
        this.cy=cy;
        // The same r is both the drawn radius and the tolerance; for example x=3, y=4, cx=cy=0,
        // r=5 gives 9+16=25 <= 25, so green.
        if(is_in_circle(x,y,r,cx,cy))
            mPaint.setColor(Color.GREEN);
        else
            mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(this.x,this.y,this.r,this.mPaint);
    }


    private boolean is_in_circle(float x, float y, float r, float xc , float yc)
    {
        boolean inside = false;

        // Squared distance avoids a square root; the boundary counts as inside.
        double dx = x - xc;
        double dy = y - yc;

        // Compare radius of circle with distance
        // of its center from given point
        if (dx * dx + dy * dy <= r * r)
            inside = true;
        else
            inside = false;

        return inside;
    }
}
