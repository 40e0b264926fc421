/*
 * Mutable row model for one package: its package name, label, block state and an id. Constructors
 * that omit blockedType leave it at 0, which equals BlockedType.FREE, and an omitted name stays
 * null. uniqueId can only be set through the four-argument constructor, as it has no setter.
 */
package com.mw.applockerblocker.viewModel.classes;

public class App {
    private String pkg, name;
    private int blockedType, uniqueId;

    public App(String pkg) { this.pkg = pkg; }

    public App(String pkg, int blockedType) { this.pkg = pkg; this.blockedType = blockedType; }

    public App(String pkg, String name) { this.pkg = pkg; this.name = name; }

    public App(String pkg, String name, int blockedType) {
        this.pkg = pkg;
        this.name = name;
        this.blockedType = blockedType;
    }

    public App(String pkg, String name, int blockedType, int uniqueId) {
        this.pkg = pkg;
        this.name = name;
        this.blockedType = blockedType;
        this.uniqueId = uniqueId;
    }

    public int getBlockedType() { return blockedType; }

    public String getName() { return name; }

    public String getPkg() { return pkg; }

    public int getUniqueId() { return uniqueId; }

    public void setBlockedType(int blockedType) { this.blockedType = blockedType; }

    public void setName(String name) { this.name = name; }

    public void setPkg(String pkg) { this.pkg = pkg; }
}
