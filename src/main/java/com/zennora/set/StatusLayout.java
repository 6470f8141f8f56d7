/*
 * A reloadable layout whose refresh interrupts its worker thread; its protected constructor passes
 * a null context to the superclass.
 */
package com.zennora.set;

import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.Main.Reloadable;

public class StatusLayout extends WdgLinearLayout implements Reloadable {
    
    public static int defaultMargin= 20;
    
    Thread worker;

    @Override
    public final void refresh() {
        worker.interrupt();
    }

    protected StatusLayout() {
        super(null);
    }

}
