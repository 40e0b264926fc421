package com.mw.applockerblocker.activities.ui.tutorial;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * One Walkthrough step: the target view, its texts and the target radius. Walkthrough also reads a
 * toolbar target and its menu item id, used only when view is null.
 */
public class ViewTutorial {
    private View view;
    private String title, description;
    private int size;
    private Toolbar toolbar;
    private int menuItem;

    /**
     * description may be null, then the step shows the title only.
     */
    public ViewTutorial(View view, String title, String description, int size) {
        this.view = view;
        this.title = title;
        this.description = description;
        this.size = size;
    }

    public String getDescription() { return description; }

    public int getMenuItem() { return menuItem; }

    public int getSize() { return size; }

    public String getTitle() { return title; }

    public Toolbar getToolbar() { return toolbar; }

    public View getView() { return view; }
}
