/*
 * Runs the splash activity to resumed, lets Start.afterSplash wait out its delay and loader
 * thread, then checks what it left behind.
 */
package com.dorrivex.DrugHelpBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class splashTest {
    @Test
    public void unpacksTheDatabaseThenStartsTheMainScreen() throws Exception {
        splash splash = Robolectric.buildActivity(splash.class).setup().get();
        Intent next = Start.afterSplash(splash);
        // The unpacked database must exist at this path with at least one byte.
        assertTrue(new File(splash.getExternalCacheDir(), "databases/drugz-free.db18").length() > 0);
        // The intent the splash started must name the main activity.
        assertEquals(DrugHelpBookActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
