package com.talletia.mifavor.widget;

/** 
 * MenuRigister : This class is used to register
 * showing or hiding options menu event.
 *
 */
public interface MenuRigister {
	/**
	 * Registers the listener that receives show or hide events for the options menu.
	 */
	public void registerMenuEvent(onMenuEvent listener);
}
