/*
 * Implements a Picasso transformation that paints the source into a new square bitmap inside an
 * inscribed circle and leaves the area outside it transparent.
 */
package au.com.welvavan.evie.Models;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest circle centred on it.
 */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        // The circle's diameter is the shorter side.
        int size = Math.min(source.getWidth(), source.getHeight());
        Matrix offset = new Matrix();
        // Shifts the source so its centre lands on the square's centre: for 200x100, size is 100
        // and the offset is (-50, 0), keeping columns 50 to 149.
        offset.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(offset);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        // ARGB_8888 has an alpha channel, so the corners outside the circle stay transparent.
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso expects the source to be recycled when another bitmap is returned.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso puts this key in its cache key, so it must stay fixed for the same output and
        // differ from other transformations' keys.
        return "circle";
    }
}
