/*
 * Builds the fixed catalogue of store categories that the new-apps view model combines with saved
 * block states. Each entry pairs a display label, an upper-case key, a boolean and the entry name
 * of a drawable. The list holds 31 entries with the boolean false, followed by 17 game genres with
 * it true, and getCategories returns them in exactly that order.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.content.Context;

import com.mw.applockerblocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds a fresh list of new Category objects, so each view model that creates one
 * gets its own copies.
 */
public class Categories {
    /**
     * Public and mutable; getCategories returns this same list, so a change made through either
     * route is seen by every holder of the instance.
     */
    public List<Category> categories;

    /**
     * The Context is used only to look up drawable entry names through its resources.
     */
    public Categories(Context context) {
        // ArrayList keeps insertion order, and getCategories exposes that order unchanged.
        categories = new ArrayList<>();
        // getResourceEntryName turns the generated int id into the resource's name, so
        // R.drawable.ic_art_and_design yields the string ic_art_and_design; each entry therefore
        // holds a plain string rather than a build-generated id.
        categories.add(new Category("Art & Design", "ART_AND_DESIGN", false,
                context.getResources().getResourceEntryName(R.drawable.ic_art_and_design)));
        categories.add(new Category("Auto & Vehicles", "AUTO_AND_VEHICLES", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_auto_and_vehicles)));
        categories.add(new Category("Beauty", "BEAUTY", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_beauty)));
        categories.add(new Category("Books & Reference", "BOOKS_AND_REFERENCE", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_book)));
        categories.add(new Category("Business", "BUSINESS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_business)));
        categories.add(new Category("Comics", "COMICS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_comics)));
        // The key is COMMUNICATION while the label reads Communications, so keys are not derived
        // from labels and must be copied exactly wherever they are matched.
        categories.add(new Category("Communications", "COMMUNICATION", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_communications)));
        categories.add(new Category("Dating", "DATING", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_dating)));
        categories.add(new Category("Entertainment", "ENTERTAINMENT", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_entertainment)));
        categories.add(new Category("Events", "EVENTS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_events)));
        categories.add(new Category("Finance", "FINANCE", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_finance)));
        categories.add(new Category("Food & Drink", "FOOD_AND_DRINK", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_food_and_drink)));
        categories.add(new Category("Health & Fitness", "HEALTH_AND_FITNESS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_health_and_fitnes)));
        categories.add(new Category("House & Home", "HOUSE_AND_HOME", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_house_and_home)));
        categories.add(new Category("Libraries & Demo", "LIBRARIES_AND_DEMO", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_libraries_and_demo)));
        categories.add(new Category("Lifestyle", "LIFESTYLE", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_lifestyle)));
        categories.add(new Category("Maps & Navigation", "MAPS_AND_NAVIGATION", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_maps_and_navigation)));
        categories.add(new Category("Medical", "MEDICAL", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_medical)));
        // MUSIC_AND_AUDIO is a separate key from the game genre MUSIC further down, although both
        // labels mention music.
        categories.add(new Category("Music & Audio", "MUSIC_AND_AUDIO", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_music_and_audio)));
        categories.add(new Category("News & Magazines", "NEWS_AND_MAGAZINES", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_news_and_magazines)));
        categories.add(new Category("Parenting", "PARENTING", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_parenting)));
        categories.add(new Category("Personalization", "PERSONALIZATION", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_personalization)));
        categories.add(new Category("Photography", "PHOTOGRAPHY", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_photography)));
        categories.add(new Category("Productivity", "PRODUCTIVITY", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_productivity)));
        categories.add(new Category("Shopping", "SHOPPING", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_shopping)));
        categories.add(new Category("Social", "SOCIAL", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_social)));
        // Sports appears twice: this entry keyed SPORTS with the boolean false, and a game entry
        // keyed GAME_SPORTS that reuses the same label and drawable, so only the key and the
        // boolean tell them apart.
        categories.add(new Category("Sports", "SPORTS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_sports)));
        categories.add(new Category("Tools", "TOOLS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_tools)));
        categories.add(new Category("Travel & Local", "TRAVEL_AND_LOCAL", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_travel_and_local)));
        // Key VIDEO_PLAYERS is shorter than its label, another case where label and key differ.
        categories.add(new Category("Video Players & Editors", "VIDEO_PLAYERS", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_video_players_and_editors)));
        categories.add(new Category("Weather", "WEATHER", false,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_weather)));

        // From here to the end every entry passes true, marking the 17 game genres; all 31 entries
        // above pass false.
        categories.add(new Category("Action", "ACTION", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_action)));
        categories.add(new Category("Adventure", "ADVENTURE", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_adventure)));
        categories.add(new Category("Arcade", "ARCADE", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_arcade)));
        categories.add(new Category("Board", "BOARD", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_board)));
        categories.add(new Category("Card", "CARD", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_cards)));
        categories.add(new Category("Casino", "CASINO", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_casino)));
        categories.add(new Category("Casual", "CASUAL", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_casual)));
        categories.add(new Category("Educational", "EDUCATIONAL", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_educational)));
        categories.add(new Category("Music", "MUSIC", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_music_game)));
        categories.add(new Category("Puzzle", "PUZZLE", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_puzzle)));
        categories.add(new Category("Racing", "RACING", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_racing)));
        categories.add(new Category("Role Playing", "ROLE_PLAYING", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_role_playing)));
        // The drawable name ic_cat_simulator differs from the key SIMULATION; icon names and keys
        // are set independently.
        categories.add(new Category("Simulation", "SIMULATION", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_simulator)));
        categories.add(new Category("Sports", "GAME_SPORTS", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_sports)));
        categories.add(new Category("Strategy", "STRATEGY", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_strategy)));
        categories.add(new Category("Trivia", "TRIVIA", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_trivia)));
        categories.add(new Category("Word", "WORD", true,
                context.getResources().getResourceEntryName(R.drawable.ic_cat_word)));
    }

    /**
     * Returns the list itself rather than a copy, so a caller that edits it changes this
     * instance's catalogue.
     */
    public List<Category> getCategories() { return categories; }
}
