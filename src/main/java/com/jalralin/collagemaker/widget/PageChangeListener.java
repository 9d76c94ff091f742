package com.jalralin.collagemaker.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * Declares no members of its own. It only gives ViewPager.OnPageChangeListener a name inside this package.
 */
public
interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
