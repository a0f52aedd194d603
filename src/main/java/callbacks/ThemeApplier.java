/*
 * Shared state between the theme screen and its pages, so every page reads and changes the same
 * chosen theme and active menu.
 */
package callbacks;

import model.Theme;

/**
 * Implemented by the theme screen for its pages: they read and set the chosen lock-screen theme and
 * which of its menus is active.
 */
public interface ThemeApplier {

    /**
     * The theme currently chosen on the screen.
     */
    Theme getcurrentTheme();

    void setCurrentTheme(Theme theme);

    int getCurrentMenuActive();

    /**
     * The menu number is the one getCurrentMenuActive returns.
     */
    void setCurrentActiveMenu(int currentMenu);
}
