/*
 * Callback that reports which page became selected, as an int.
 */
package com.torsavio.module.business.ui.activity.main;

public interface PageSelectionListener {

    void onPageSelected(int page);

}
