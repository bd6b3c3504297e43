package com.talletia.mifavor.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.extres.R;
import com.talletia.mifavor.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Utils
 *
 */
public class Utils {
    private static final String TAG = "Utils";
    public static final boolean ATLEAST_Q = true;
    public static final boolean ATLEAST_R = true;
    public static final boolean ATLEAST_T = true;
    private static final int JUDGE_COLOR_VALUE = 190;

    public static final int DEFAULT_COLOR = 0xFF318BDE;

    public static final int STATUSBAR_LIGHT_THRESHHOLD = 190;

    private static final String MYOS_FEATURE_COMPLEX_ANIMATION =
            "ro.vendor.feature.myos_feature_complex_animation";
    private static final String MYOS_FEATURE_LOW_END_PHONE =
            "ro.vendor.feature.myos_feature_low_end_phone";

    /**
     * dp to xp value
     *
     * @param context         context
     * @param dp dp
     * @return xp value
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values; at
        // density 2.75, 3 dp gives 8.25 + 0.5, so 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp to xp value
     *
     * @param context         context
     * @param dp dp
     * @return xp value
     */
    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    static String MY_SWITCH_COLOR = "myswitchcolor";
    static String MY_RADIO_COLOR = "myraidocolor";
    static String MY_CHECK_COLOR = "mycheckcolor";
    static String STORE_COLOR = "color_store";

    /**
     * get color to switch
     *
     * @param context context
     * @return color
     */
    public static int getSwitchColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SWITCH_COLOR, Context.MODE_PRIVATE);
        // A return value of 0 means no color was ever stored, and it cannot be told apart from a
        // stored transparent black.
        return preferences.getInt(STORE_COLOR, 0);
    }

    /**
     * store switch color info
     *
     * @param context context
     * @param color switch track color
     */
    public static void storeSwitchColor(Context context, int color) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SWITCH_COLOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(STORE_COLOR, color);
        // apply writes in the background, so an immediate read in the same process sees the new
        // value while the disk write may still be pending.
        editor.apply();
    }

    /**
     * get color to radio
     *
     * @param context context
     * @return color
     */
    public static int getRadioColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_RADIO_COLOR, Context.MODE_PRIVATE);
        return preferences.getInt(STORE_COLOR, 0);
    }

    /**
     * store radio color info
     *
     * @param context context
     * @param color color
     */
    public static void storeRadioColor(Context context, int color) {
        SharedPreferences preferences = context.getSharedPreferences(MY_RADIO_COLOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(STORE_COLOR, color);
        editor.apply();
    }

    /**
     * get color to check
     *
     * @param context context
     * @return color
     */
    public static int getCheckColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_CHECK_COLOR, Context.MODE_PRIVATE);
        return preferences.getInt(STORE_COLOR, 0);
    }

    /**
     * store check color info
     *
     * @param context context
     * @param color color
     */
    public static void storeCheckColor(Context context, int color) {
        SharedPreferences preferences = context.getSharedPreferences(MY_CHECK_COLOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(STORE_COLOR, color);
        editor.apply();
    }

    /**
     * 测算亮暗的公式：(0.299*R+0.587*G+0.114*B)
     *
     * @param color 仅有RGB(Alpha通道无法被测出)
     * @return res
     */
    public static int getBrightness(int color) {
        // Weights green most and blue least; pure red gives 0.299 * 255 = 76, which the cast
        // truncates.
        double bright = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        Log.d(TAG, "getBrightness bright:" + bright);
        // The cast truncates rather than rounds, so the result is always in 0 to 255 and alpha has
        // no effect.
        return (int) bright;
    }

    /**
     * set softkey color by current activity
     *
     * @param context    context
     * @param decorView: activity decor view.
     */
    public static void setSoftKeyColor(Context context, View decorView) {
        // The theme resource id only matters when the context is not an Activity, because an
        // Activity's own navigation bar color is used first.
        int resId = context.getThemeResId();
        int color;
        if (context instanceof Activity) {
            color = ((Activity) context).getWindow().getNavigationBarColor();
        } else if (resId == R.style.Theme_ZTE_Light_Card
                || resId == R.style.Theme_ZTE_Light_Base_Sink_Card) {
            color = context.getResources().getColor(R.color.mfv_common_card_sk_bg);
        } else {
            color = context.getResources().getColor(R.color.mfv_common_sk_bg);
        }
        int brightness = getBrightness(color);
        // Brightness of 190 or more switches on the light navigation bar flag so the soft keys are
        // drawn dark; below it the flag is cleared and every other visibility bit is kept.
        if (brightness >= JUDGE_COLOR_VALUE) {
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        }
    }

    /**
     * get bitmap brightness
     *
     * @param bitmap bitmap
     * @return res
     */
    public static int getBrightness(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = 0;
        double bright = 0;

        // Visits every pixel through getPixel, so the cost grows with width times height; for a
        // 100x50 bitmap that is 5000 calls.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                count++;
                int color = bitmap.getPixel(i, j);
                bright += 0.299 * Color.red(color) + 0.587 * Color.green(color)
                        + 0.114 * Color.blue(color);
            }
        }
        // A bitmap with zero width or height leaves count at zero, and this guard avoids dividing
        // by it.
        if (count == 0) {
            return 0;
        }
        // Averages the weighted sums; for a bitmap that is all pure white each pixel adds 255, so
        // the result is 255.
        int brightness = (int) (bright / count);
        Log.d(TAG, "brightness=" + brightness);
        return brightness;
    }

    /**
     * check screen is portrait or not.
     *
     * @param context context
     * @return res
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * change toast window flag
     *
     * @param toast  toast
     */
    public static void changeToastWindowFlag(Toast toast) {
        try {
            // Reaches into Toast internals by field name; any lookup failure is only printed and
            // the toast keeps its default flags.
            Field tnField = Toast.class.getDeclaredField("mTN");
            Field paramsField = Class.forName("android.widget.Toast$TN").getDeclaredField("mParams");
            tnField.setAccessible(true);
            paramsField.setAccessible(true);
            Object tn = tnField.get(toast);
            WindowManager.LayoutParams layoutParams =
                    (WindowManager.LayoutParams)paramsField.get(tn);
            // Replaces every existing flag rather than adding to them, so the toast window ends up
            // with exactly these two flags.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * save bitmap to file.
     * 保存生成的图片
     *
     * @param bitmap   bitmap
     * @param fileName fileName
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        // Any existing file with this name is deleted first and then overwritten.
        File file = new File("/sdcard/Pictures/", fileName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * fillet bitmap
     *
     * @param bitmap bitmap
     * @param radius rect angle radius.
     * @return res
     */
    public static Bitmap fillet(Bitmap bitmap, float radius) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The output is always ARGB_8888, so the corners cut away stay transparent whatever
            // the source config is.
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF000000);
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // With SRC_IN the source bitmap is kept only where the rounded rectangle was drawn,
            // which clips its corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception exception) {
            // On any failure the unrounded input is returned unchanged, so the caller cannot tell
            // whether rounding happened.
            return bitmap;
        }
    }

    /**
     * is runing in a monkey testcase
     *
     * @return bollean
     */
    public static boolean isUserMonkey() {
        try {
            boolean isUserAMonkey = ActivityManager.isUserAMonkey();
            if (isUserAMonkey) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "is User A monkey error, e = ", e);
        }
        return false;
    }

    /**
     * get current font weight
     *
     * @param context context
     * @return res
     */
    public static int getCurrentFontWeight(Context context) {
        // Returns 0 on the outer screen without reading the setting.
        if (UIUtils.isOutScreen(context)) {
            Log.d(TAG, "get Current Font Weight, is 0.");
            return 0;
        }
        // Also returns 0 when the secure setting has never been set.
        int currentFontWeight = Settings.Secure.getInt(context.getContentResolver(),
                "font_weight_adjustment", 0);
        Log.d(TAG, "get Current Font Weight=" + currentFontWeight);
        return currentFontWeight;
    }

    /**
     * Use value of "ro.vendor.feature.myos_feature_complex_animation" to control window complex
     * animation, Return true if it's true or unknown.
     *
     * @return res res
     */
    public static boolean isEnableMyOSComplexAnim() {
        try {
            // Defaults to true, so complex animation stays on when the property is missing or
            // cannot be read.
            return SystemProperties.getBoolean(MYOS_FEATURE_COMPLEX_ANIMATION, true);
        } catch (Exception e) {
            Log.w(TAG, "get Properties myos_feature_complex_animation error, e = ", e);
        }
        return true;
    }

    /**
     * is the low end phone
     *
     * @return res res
     */
    public static boolean isLowEndPhone() {
        try {
            // Defaults to false, so a device counts as low end only when the property says so.
            return SystemProperties.getBoolean(MYOS_FEATURE_LOW_END_PHONE, false);
        } catch (Exception e) {
            Log.w(TAG, "get Properties myos_feature_low_end_phone error, e = ", e);
        }
        return false;
    }

    /**
     * get product
     *
     * @return res res
     */
    public static String getProduct() {
        // Returns the empty string only when reading the property throws; a missing property gives
        // "unkown".
        String res = "";
        try {
            res = SystemProperties.get("ro.product.name", "unkown");
        } catch (Exception e) {
            Log.w(TAG, "get Properties .name error, e", e);
        }
        return res;
    }

    /**
     * get bitmap from drawing cache. the caller is responsible to recycle the bitmap.
     *
     * @param window window
     * @return res res
     */
    public static Bitmap getBitmapFromDrawingCache(Window window) {
        View decorView = window.getDecorView().getRootView();
        // The drawing cache is turned on only long enough to copy it, and the copy stays valid
        // after the cache is released on the next line.
        decorView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * get bitmap by drawing the root view. the caller is responsible to recycle the bitmap.
     *
     * @param window window
     * @return res res
     */
    public static Bitmap getBitmapFromLocation(Window window) {
        View decorView = window.getDecorView().getRootView();
        int[] outLocation = new int[2];
        // The screen location is read but never used; the bitmap is drawn from the view's own
        // origin.
        decorView.getLocationOnScreen(outLocation);
        Bitmap bitmap = Bitmap.createBitmap(
                decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is sized from the current width and height, so it must be called after
        // layout, because a view measuring zero makes createBitmap throw.
        decorView.draw(canvas);
        return bitmap;
    }

    /**
     * is similar dark mode
     *
     * @param bitmap bitmap
     * @return res res
     */
    public static boolean isSimilarDarkMode(Bitmap bitmap) {
        int x = 0;
        int y = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the whole bitmap before measuring it, because the region starts at 0,0 and spans
        // the full width and height.
        Bitmap toBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        int brightness = getBrightness(toBitmap);
        // A mean brightness below 190 counts as dark, so a uniform mid-grey of 128 returns true.
        return brightness < STATUSBAR_LIGHT_THRESHHOLD;
    }

    /**
     * 调整数值大小到合理范围
     * @param val value
     * @param minValue lower bound
     * @param maxValue upper bound
     * @return constrained value
     */
    public static int constrain(int val, int minValue, int maxValue) {
        // Assumes minValue is not greater than maxValue; if it is, every val below minValue gets
        // minValue back.
        if (val < minValue) {
            return minValue;
        } else if (val > maxValue) {
            return maxValue;
        } else {
            return val;
        }
    }
}
