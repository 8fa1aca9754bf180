/*
 * Shared current page number, read and written through the single INSTANCE.
 */
package com.torsavio.module.business.ui.activity.main;

public final class PageState {

    public static final PageState INSTANCE = new PageState();

    /**
     * Static, so every reader sees the same value; it starts at 0 until setPage is called.
     */
    private static int page;

    private PageState() {
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        PageState.page = page;
    }
}
