/*
 * Checks that the bridge's externalURI opens a link outside the app. Robolectric's record of
 * started activities must show a VIEW intent with the given URI as data and the BROWSABLE
 * category.
 */
package com.fenrevia.blocklify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockyJavascriptInterfaceTest {
    @Test
    public void externalUriStartsABrowsableViewIntent() {
        BlocklyActivity activity = Robolectric.buildActivity(BlocklyActivity.class).setup().get();
        new BlockyJavascriptInterface(activity).externalURI("https://example.org/blocks");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/blocks"), intent.getData());
        assertEquals(true, intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
