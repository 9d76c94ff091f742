/*
 * Checks that ad cards stay empty. A CardLoader is built over a two-entry AdItemList whose
 * listener records events. The CardAdManager singleton then goes through load, showCard, pause and
 * destroy for slot 4. After each start, the main looper is idled so posted callbacks run before
 * the assertions.
 */
package com.jalralin.collagemaker.advertisement.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obrobex.admob.AdmobAds;
import com.obrobex.fan.FanAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdError;
import unnamed.AdItemList;
import unnamed.AdLoadListener;
import unnamed.AdParams;
import unnamed.CardLoader;

/**
 * Ad cards go through the ad stand-in, which never fills one: the loader tries each entry of its
 * list and reports one failure, and the result screen's card slot stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAdManagerTest {

    @Test
    public void theLoaderTriesEveryEntryAndReportsOneFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events are kept in order, so both their count and their kind can be asserted.
        List<String> events = new ArrayList<>();
        AdItemList items = new AdItemList(new AdLoadListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                events.add("failed");
            }

            @Override
            public void onAdImpression(Context context) {
                events.add("impression");
            }
        });
        // The two entries are of different ad types, so the loader must go past the first one to
        // reach the second.
        items.add(new AdConfig(AdmobAds.card, "h", new AdParams("unit-1")));
        items.add(new AdConfig(FanAds.card, "h", new AdParams("unit-2")));
        // The loader starts work in its constructor, which is why the instance is not kept.
        new CardLoader(activity, items, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event: two failing entries do not report one failure each, and nothing
        // loads.
        assertEquals(1, events.size());
        assertEquals("failed", events.get(0));
    }

    @Test
    public void theResultCardStaysEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 4 is used for every call, so load, show and pause all refer to the same card.
        CardAdManager.getInstance().load(4);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = new FrameLayout(activity);
        assertFalse(CardAdManager.getInstance().showCard(container, 4));
        // showCard returning false must also leave the container without any children.
        assertEquals(0, container.getChildCount());
        CardAdManager.getInstance().pause(4);
        // Pausing and destroying reset the singleton, so its state does not leak into later tests.
        CardAdManager.getInstance().destroy();
    }
}
