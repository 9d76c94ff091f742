/*
 * Extends SwitchCompat. Each constructor uses reflection to look up two of SwitchCompat's declared
 * methods and keeps them in fields with access checks turned off.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.reflect.Method;

public class SwitchCompatFix extends SwitchCompat {

    private Method thumbAnimateMethod = null;
    private Method thumbPositionMethod = null;

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        cacheMethods();
    }

    private final void cacheMethods() {
        // Any failure is printed and swallowed, so construction still succeeds. If the second
        // lookup throws, the first method is stored but not made accessible, and any field left
        // unset stays null.
        try {
            // Both methods are named a and are told apart by their parameters: none, and one
            // float.
            thumbAnimateMethod = SwitchCompat.class.getDeclaredMethod("a", new Class[]{});
            thumbPositionMethod = SwitchCompat.class.getDeclaredMethod("a", new Class[]{float.class});
            thumbAnimateMethod.setAccessible(true);
            thumbPositionMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InflateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cacheMethods();
    }


}
