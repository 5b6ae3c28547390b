package com.galvano.platform.account.ui.common;

/**
 * Kind of each BaseFragment; the menu type tells the main screen how to show it (a tab page, a
 * page pushed over a tab, or a layer).
 */
public enum FragmentType {
    /**
     * The constant names are used as fragment tags by BaseFragmentPagerActivity, so renaming one
     * changes its tag.
     */
    LOGIN_ACCOUNT_FRAGMENT(MenuType.LAYER),
    JOYPLE_JOIN_FRAGMENT(MenuType.LAYER),
    PASSWORD_FIND_FRAGMENT(MenuType.LAYER),
    CLICKWRAP_FRAGMENT(MenuType.LAYER),
    PROFILE_INFO_FRAGMENT(MenuType.TOP_MENU),
    JOYPLE_GAMES_WEBVIEW(MenuType.TOP_MENU),
    ACCOUNT_MANAGE_FRAGMENT(MenuType.TOP_MENU),
    SETTING_INFO_FRAGMENT(MenuType.TOP_MENU),
    MYINFO_INFO_FRAGMENT(MenuType.SUB_MENU),
    PHONEINFO_INFO_FRAGMENT(MenuType.SUB_MENU),
    EMAIL_ENROLL_FRAGMENT(MenuType.SUB_MENU),
    EMAIL_SETUP_FRAGMENT(MenuType.SUB_MENU),
    ADDINFO_INFO_FRAGMENT(MenuType.SUB_MENU),
    GAME_QUIT_FRAGMENT(MenuType.SUB_MENU),
    CLICKWRAP_WEBVIEW(MenuType.SUB_MENU),
    NOTICE_WEBVIEW(MenuType.SUB_MENU);

    public enum MenuType {
        /**
         * switchFragments never places a TOP_MENU fragment in the sub container.
         */
        TOP_MENU, SUB_MENU, LAYER
    }

    public final MenuType menuType;

    FragmentType(MenuType menuType) {
        this.menuType = menuType;
    }

    public MenuType getMenuType() {
        return menuType;
    }
}
