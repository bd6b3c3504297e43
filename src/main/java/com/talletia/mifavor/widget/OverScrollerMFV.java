package com.talletia.mifavor.widget;

import android.content.Context;
import android.widget.OverScroller;

/**
 * MF's over scroller
 *
 */
public class OverScrollerMFV extends OverScroller {

	/**
	 * use for differentiation will which application startup
	 */
	private static  boolean mIsZteApp;
	
	
	/**
	 * use for differentiation will which EDGE mode 
	 */
	public int mOverMode = 0;
	
	/**
	 * Declared here but not read anywhere in this class.
	 */
	private static final double SOLVER_TIMESTEP_SEC = 0.001;
	
	/**
	 * Behaves as a plain OverScroller; mIsZteApp and mOverMode are not consulted here.
	 */
	public OverScrollerMFV(Context context) {
		super(context);
		
	}

}
