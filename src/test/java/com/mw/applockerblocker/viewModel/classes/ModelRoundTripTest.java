/*
 * Round-trips two models through storage. A GeoFence saved inside Conditions by the conditions
 * store is read back by a new ManageConditions on the same file. A category type set through
 * NewAppsViewModel is read back by a second view model built after TestSupport.reset.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.app.Application;

import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Places and categories come back from storage as they were saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void geoFenceRoundTripsThroughStoredConditions() {
        // The radius 150.5 is exact in binary, and the coordinates are compared with delta 0, so
        // any rounding on the way through the file fails the test.
        GeoFence fence = new GeoFence(55.7512, 37.6184, 150.5f);
        Conditions conditions = new Conditions();
        conditions.setGeoFences(new ArrayList<>(Collections.singletonList(fence)));
        Storage.getManageAppsConditions(app).addConditionsItem(conditions);

        List<GeoFence> read = new ManageConditions(app, "ManageAppsConditions.data")
                .getJsonConditions().get(0).getGeoFences();
        assertEquals(1, read.size());
        assertEquals(fence.getId(), read.get(0).getId());
        assertEquals(55.7512, read.get(0).getLat(), 0);
        assertEquals(37.6184, read.get(0).getLng(), 0);
        assertEquals(150.5f, read.get(0).getRadius(), 0);
    }

    @Test
    public void categoryTypesRoundTripThroughTheStoredMap() throws Exception {
        NewAppsViewModel viewModel = new NewAppsViewModel(app);
        // The empty observer keeps the LiveData active; LiveData derived from other sources only
        // updates while observed, and getValue is read later.
        viewModel.getCategories().observeForever(categories -> { });
        viewModel.changeBlockedType("ACTION", BlockedType.FREE);

        TestSupport.reset();
        NewAppsViewModel reread = new NewAppsViewModel(app);
        reread.getCategories().observeForever(categories -> { });
        reread.getGamesCategoriesCount().observeForever(count -> { });
        // Counts the categories whose type is not FREE after the re-read; exactly one, ACTION, a
        // game, may remain, matching a games count of 1.
        int blocked = 0;
        for (Category category : reread.getCategories().getValue()) {
            if (category.getBlockedType() != BlockedType.FREE) {
                assertEquals("ACTION", category.getKey());
                assertEquals(true, category.isGame());
                blocked++;
            }
        }
        assertEquals(1, blocked);
        assertEquals(1, (int) reread.getGamesCategoriesCount().getValue());
    }
}
