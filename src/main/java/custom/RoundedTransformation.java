/*
 * A Picasso transformation that copies a bitmap into a new ARGB bitmap of the same size, clipped
 * to a rounded rectangle. It then frees the source, and key names the result for Picasso's cache.
 */
package custom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Draws the picture with rounded corners, a radius of a fifth of its shorter side.
 */
public class RoundedTransformation implements Transformation {

  @Override
  public Bitmap transform(Bitmap source) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

    Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    // The radius scales with the picture; for a 200x100 bitmap it is 100 / 5 = 20 pixels.
    float radius = Math.min(source.getWidth(), source.getHeight()) / 5f;
    new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

    // The source is freed once it has been copied, because output is a separate bitmap.
    source.recycle();
    return output;
  }

  @Override
  public String key() {
    // The key is constant because the result depends only on the source.
    return "rounded";
  }
}
