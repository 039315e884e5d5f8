/*
 * Exercises AndroidFileFunctions against Robolectric storage. It writes, appends and overwrites a
 * file in the public Downloads folder while external storage is mounted. It checks that read-only
 * or removed storage refuses writes and leaves the file as it was. It then reads and deletes a
 * file in the app's private storage.
 */
package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileFunctionsTest {

    @Test
    public void escribeAgregaLeeYBorra() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The Downloads writes below depend on this state; the later state changes show what
        // happens without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File descarga = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notas.txt");

        assertTrue(AndroidFileFunctions.setFileValue("notas.txt", "uno", ctx));
        assertTrue(AndroidFileFunctions.appendFileValue("notas.txt", "\ndos", ctx));
        assertEquals("uno\ndos", new String(Files.readAllBytes(descarga.toPath()), "UTF-8"));
        assertTrue(AndroidFileFunctions.setFileValue("notas.txt", "tres", ctx));
        assertEquals("tres", new String(Files.readAllBytes(descarga.toPath()), "UTF-8"));
        // The test expects writeToFile with MODE_PRIVATE and this name to report failure.
        assertFalse(AndroidFileFunctions.writeToFile("notas.txt", "x", ctx, Context.MODE_PRIVATE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(AndroidFileFunctions.appendFileValue("notas.txt", "x", ctx));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(AndroidFileFunctions.setFileValue("notas.txt", "x", ctx));
        // The two refused writes left the earlier content "tres" in place.
        assertEquals("tres", new String(Files.readAllBytes(descarga.toPath()), "UTF-8"));

        FileOutputStream out = ctx.openFileOutput("privado.txt", Context.MODE_PRIVATE);
        out.write("a\nb".getBytes("UTF-8"));
        out.close();
        // The stored text "a\nb" reads back as "a\nb\n", so each line comes back with a newline.
        assertEquals("a\nb\n", AndroidFileFunctions.getFileValue("privado.txt", ctx));
        AndroidFileFunctions.deleteFile("privado.txt", ctx);
        // After deleteFile, reading the missing file gives null.
        assertNull(AndroidFileFunctions.getFileValue("privado.txt", ctx));
    }
}
