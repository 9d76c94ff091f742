/*
 * Constants shared across the app: a store base URL, media and policy URLs derived from it, fixed
 * storage directories, three colour tables, ad network names, font names and a unit square. The
 * static blocks and field initialisers run in the order they appear, so the first static block
 * sets storeBaseUrl before any URL field built from it is initialised. Everything here is read
 * statically once the class loads; nothing is recomputed later.
 */
package com.jalralin.collagemaker.appdata;

import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.text.TextUtils;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.util.Arrays;
import java.util.List;

import unnamed.PrefsHelper;

/**
 * 工程中的一些常量信息
 */
public class AppConfig {

    /**
     * Not final, so it can be reassigned, but proVideoUrl and the policy URLs copy its value
     * during class initialisation and do not follow later changes.
     */
    public static String storeBaseUrl;

    static {
        // The built-in default is kept if the preference read throws, and restored if the stored
        // value is empty.
        String base = "http://store.example/";
        try {
            // The default is passed as the fallback, so a missing "store_base_url" key yields the
            // built-in address.
            base = PrefsHelper.getString(CollageMakerApplication.getAppContext(), "store_base_url", base);
            // A stored empty string would otherwise make every derived URL a bare relative path
            // such as "images/glitchcam/pro.mp4".
            if (TextUtils.isEmpty(base)) {
                base = "http://store.example/";
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        storeBaseUrl = base;
    }

    /**
     * The ad networks the ad SDK starts with; Preferences.isAdTypeEnabled can still switch each
     * off.
     */
    public static final String[] adConfig = {"Admob", "Fan"};

    /**
     * Declared after the static block, so it concatenates the already resolved base; moving it
     * above that block would see storeBaseUrl as null and produce "nullimages/...".
     */
    public static String proVideoUrl = storeBaseUrl + "images/glitchcam/pro.mp4";
    /**
     * Corner points of a 100 by 100 square in the order (0,0), (100,0), (100,100), (0,100).
     */
    public static final PointF[] unitSquare = {
            new PointF(0.0F, 0.0F),
            new PointF(100.0F, 0.0F),
            new PointF(100.0F, 100.0F),
            new PointF(0.0F, 100.0F)};
    /**
     * Same absolute path that Preferences.getSavePath falls back to, and the target folder of
     * Preferences.copyFilterFiles.
     */
    public static final String glitchCamDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/GlitchCam";
    /**
     * Concatenating the File directly uses its toString path, so the result has the same form as
     * an absolute path string.
     */
    public static final String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    /**
     * Colour values stored as signed 32-bit ints, so any value whose top bit is set appears
     * negative.
     */
    public static final Integer[] colorPalette = new Integer[]{
            -1,
            -4473925,
            -11645362,
            -14606047,
            -16777216,
            -10291,
            -414819,
            -1287072,
            -3460541,
            -3336161,
            -65536,
            -3382,
            -138126,
            -807079,
            -229571,
            -1229041,
            -3599,
            -7708,
            -23367,
            -39009,
            -316296,
            -1583641,
            -2906408,
            -4561233,
            -5948530,
            -10149492,
            -6696199,
            -8278550,
            -14065239,
            -15847799,
            -15263358,
            -5904394,
            -8592385,
            -16731952,
            -16413760,
            -16235394,
            -2167063,
            -4992827,
            -11685987,
            -14579588,
            -15767986,
            -2890330,
            -5583225,
            -6049992,
            -9600469,
            -13213391,
            -1779264,
            -2702446,
            -6061734,
            -9288145,
            -12701399};

    /**
     * Arrays.asList gives a fixed-size list backed by the array: set works, but add or remove
     * throws UnsupportedOperationException.
     */
    public static final List<Integer> paletteColors = Arrays.asList(new Integer[]{
            -5789785,
            -6728622,
            -1976617,
            -3358764,
            -5866368,
            -2829361,
            -8752763,
            -9547691,
            -10066589,
            -989957,
            -1126187,
            -1979183,
            -3946017,
            -7170925,
            -8356516,
            -1907487,
            -8022364,
            -1250068,
            -6904692,
            -5263182,
            -4276033,
            -4733517,
            -6248518,
            -1289,
            -8550032});

    /**
     * Same fixed-size Arrays.asList behaviour as paletteColors.
     */
    public static final List<Integer> secondaryColors = Arrays.asList(new Integer[]{
            -36765,
            -52620,
            -12672297,
            -23976,
            -905902,
            -876362,
            -9271822,
            -12919940,
            -867123,
            -15557905,
            -16615258,
            -15889351,
            -11126363,
            -5995788,
            -11869230,
            -736975,
            -636659,
            -14823720,
            -16723314,
            -374712,
            -12367742,
            -9240472,
            -9265864,
            -3742857,
            -16634564,
            -7336897,
            -43213,
            -15616});

    /**
     * Eleven font names, indexed from 0 to 10.
     */
    public static final String[] fontNames = new String[]{"Permanentmaker",
            "Debby", "VT123", "Lobster", "TOONISH", "Calypsoka",
            "Homework Normal", "Insanibu", "Bebas", "Chunk Five",
            "College"};

    /**
     * These three URLs are fixed at class load, after storeBaseUrl has been resolved.
     */
    public static final String policyUrl = storeBaseUrl + "website/collage/policy.html";
    public static final String policyUrlEu = storeBaseUrl + "website/collage/privacypolicy_eu.html";
    public static final String policyUrlJa = storeBaseUrl + "website/collage/policy_ja.html";

    static {
        Arrays.<PorterDuff.Mode>asList(
                PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.MULTIPLY,
                PorterDuff.Mode.SCREEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.DARKEN,
                PorterDuff.Mode.OVERLAY, PorterDuff.Mode.ADD);
    }
}
