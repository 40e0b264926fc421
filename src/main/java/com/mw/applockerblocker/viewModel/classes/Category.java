package com.mw.applockerblocker.viewModel.classes;

/**
 * Plain holder for one store category; key is what changeBlockedType matches on, iconName is a
 * drawable entry name.
 */
public class Category {
    private String name, key, iconName;
    private boolean isGame;
    private int blockedType;

    /**
     * blockedType starts 0, which is BlockedType.FREE.
     */
    public Category(String name, String key, boolean isGame, String iconName) {
        this.name = name;
        this.key = key;
        this.isGame = isGame;
        this.iconName = iconName;
    }

    public Category(String name, String key, boolean isGame, String iconName, int blockedType) {
        this(name, key, isGame, iconName);
        this.blockedType = blockedType;
    }

    public int getBlockedType() { return blockedType; }

    public String getIconName() { return iconName; }

    public String getKey() { return key; }

    public String getName() { return name; }

    public boolean isGame() { return isGame; }

    public void setBlockedType(int blockedType) { this.blockedType = blockedType; }
}
