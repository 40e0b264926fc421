package com.mw.applockerblocker.viewModel.classes;

/**
 * Plain holder for one keyword row; word is what the keyword view model matches on.
 */
public class Keyword {
    private String word;
    private int blockedType;

    public Keyword(String word, int blockedType) {
        this.word = word;
        this.blockedType = blockedType;
    }

    public int getBlockedType() { return blockedType; }

    public String getWord() { return word; }

    public void setBlockedType(int blockedType) { this.blockedType = blockedType; }
}
