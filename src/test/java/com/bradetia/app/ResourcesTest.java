/*
 * Scans the main sources and the stubs directory for R.<type>.<name> references and uses
 * reflection on R's nested classes to check that each field's value names that same resource in
 * the built resources.
 */
package com.bradetia.app;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** Every R.java field that the code uses names the resource aapt built under that value. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyUsedRFieldResolvesToItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The lookbehind skips qualified forms such as android.R.id.x and names that merely end in
        // R; group 1 is the type, group 2 the field.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(anim|array|color|drawable|id|layout|string|style)\\.(\\w+)");
        int checked = 0;
        for (File dir : new File[]{new File("src/main/java"), new File("stubs")}) {
            for (File f : Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
                // R.java itself is skipped.
                if (!f.getName().endsWith(".java") || f.getName().equals("R.java")) continue;
                Matcher m = ref.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                while (m.find()) {
                    Class<?> type = Class.forName("com.bradetia.app.R$" + m.group(1));
                    int id = type.getField(m.group(2)).getInt(null);
                    // getResourceName returns package:type/name, so the expected string is built
                    // the same way; the file name is the failure message.
                    assertEquals(f.getName(), "com.bradetia.app:" + m.group(1) + "/" + m.group(2), res.getResourceName(id));
                    checked++;
                }
            }
        }
        System.out.println("R fields checked: " + checked);
    }
}
