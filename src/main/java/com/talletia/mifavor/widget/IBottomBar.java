package com.talletia.mifavor.widget;

/**
 * Marks an activity of the kit that may show the kit's bottom bar.
 */
public interface IBottomBar {
}
