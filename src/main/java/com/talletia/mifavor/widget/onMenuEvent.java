/*
 * Declares one callback that receives a menu key event to dispatch.
 */
package com.talletia.mifavor.widget;

import android.view.KeyEvent;

public interface onMenuEvent {
    void dispatchMenuEvent(KeyEvent keyEvent);
}
