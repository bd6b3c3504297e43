package com.talletia.mifavor.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Every method has an empty default, so an activity overrides only the colour hooks it supports.
 */
public interface MfvActivity extends IBottomBar{
    // Indicator colored while entering Contextual action bar.
    default void setIndicatorColorChange(int mIndicatorColor) {}
    default void setIndicatorColor(boolean backButtonPressed, boolean haveContextualActionBar, int ActionbarBackgroundColor) {}
    default void setOptionMenuColor(int colorForOptionMenu) {}
    default void setNavigationDividerColor(int colorForNavigationDivider) {}
    /**
     * Set alternative content color.
     * 
     * @param altContentColor Applies color for alternative content such as
     *                        Home button.
     * @param defaultContentColor Applies color for default content color 
     *                            whose background is same as status bar.    
     */
    default void setActionBarContentColor(int altContentColor, int defaultContentColor) {}
    /**
     * Set content color changing under all circumstances.
     * 
     * @param altContentColor Applies color for alternative content such as
     *                        Home button.
     * @param defaultContentColor Applies color for default content color 
     *                            whose background is same as status bar.    
     */
    default void setActionBarContentStaticColor(int altContentColor, int defaultContentColor) {}
    
    default void setIndicatorColor(int mIndicatorColor) {}
    // set applist status bar color
    default void setStatusBackground(Drawable mDrawable) {}

    // Get Fromdecor Object
    default public View getFromDecor(){
    	// The default provides no decor view; callers must handle null.
    	return null;
    }
    
    // Set StatusBar color
    default void setStatusBarForeColor(int applistStatusbar) {}
    /**
     * Set bottom bar color
     * @param colorForNavigationBar : color of bottom bar
     */
    default public void setNavigationBarColor( int colorForNavigationBar){
    	
    }
    // Set Navigation bar color
    default public void setNavigationBarColor(){
    	
    }
}
