/*
 * Builds the bitmap for a cluster marker on request from the maps extensions library. The size and
 * text scale with screen density, read once when the provider is created. Each call draws a fresh
 * bitmap holding the given count.
 */
package com.taltator.ancistech.vts.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.MarkerOptions;

/**
 * Icon of a marker cluster on the live tracking map: a blue circle with the marker count.
 */
public class ClusterIconProvider implements ClusteringSettings.IconDataProvider {

    private final float density;

    public ClusterIconProvider(Resources resources) {
        // Density turns the dp values below into pixels.
        density = resources.getDisplayMetrics().density;
    }

    @Override
    public MarkerOptions getIconData(int markersCount) {
        // A 40 dp square: at density 2 it is 80 by 80 pixels.
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(27, 159, 207));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on the circle's centre.
        canvas.drawText(String.valueOf(markersCount), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        // No icon is cached, so each count, and each call, draws its own bitmap.
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }
}
