/*
 * Tests SubirDatos, the launch screen, against a local HTTP server set as the JVM proxy. It checks
 * the count of pending records (status 2), the record upload, and the upload of the database file.
 * The server keeps each posted record under imei/id and each file under its device id, so the
 * tests can check exactly what arrived.
 */
package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SimrocaServer;

@RunWith(RobolectricTestRunner.class)
public class SubirDatosTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SimrocaServer server;

    @Before
    public void servidor() throws Exception {
        server = new SimrocaServer(0, carpeta.getRoot().toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
    }

    @After
    public void detener() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private SubirDatos abrir() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Checks that the package's launch intent opens SubirDatos.
        assertEquals(SubirDatos.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SubirDatos.class, launch).setup().get();
    }

    private static String leyenda(SubirDatos act) {
        return ((TextView) act.findViewById(R.id.lblConteo)).getText().toString();
    }

    /** Taps the upload button and waits for the message the screen shows at the end. */
    private static String subir(SubirDatos act) throws InterruptedException {
        int antes = ShadowToast.shownToastCount();
        ((ViewGroup) act.findViewById(R.id.lblConteo).getParent()).getChildAt(1).performClick();
        // Waits at most 400 × 25 ms, 10 seconds, idling the main looper so that posted toasts
        // appear. On timeout it returns whatever toast was last shown.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == antes; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cuentaLosRegistrosSinSubir() {
        Registros.nuevo("111", "2026-03-01", 2, 1);
        Registros.nuevo("111", "2026-03-02", 2, 1);
        Registros.nuevo("111", "2026-03-03", 1, 1);

        // Only the two records with status 2 count as pending.
        assertEquals("Hay un total de 2 registros sin subir", leyenda(abrir()));
    }

    @Test
    public void subeCadaRegistroPendienteUnaVez() throws Exception {
        long a = Registros.nuevo("111", "2026-03-01", 2, 1);
        long b = Registros.nuevo("111", "2026-03-02", 2, 7);
        Registros.nuevo("111", "2026-03-03", 1, 1);
        SubirDatos act = abrir();

        // The record with status 1 is not sent, and each pending record reaches the server once.
        assertEquals("2 Registros insertados correctamente", subir(act));
        assertEquals(2, server.registros.size());
        Map<String, String> ra = server.registros.get("111/" + a);
        // Each record arrives as 30 posted fields, and its id is sent along with its columns.
        assertEquals(30, ra.size());
        assertEquals("" + a, ra.get("id"));
        assertEquals("2026-03-01", ra.get("fecha"));
        assertEquals("-102.5", ra.get("longitud"));
        assertEquals("7", server.registros.get("111/" + b).get("campo_id"));
        // After a successful upload no record is left with status 2, and the label is updated.
        assertEquals(0, act.getNumRegistrosPorStatus(2));
        assertEquals("Hay un total de 0 registros sin subir", leyenda(act));

        // With nothing pending, the screen shows the zero-records message.
        assertEquals(ctx.getString(R.string.msg_error_cero_registros), subir(act));

        // The stand-in refuses a record without imei: it stays pending.
        Registros.nuevo("", "2026-03-04", 2, 1);
        // The message counts only the records the server accepted, so a refusal leaves the record
        // with status 2.
        assertEquals("0 Registros insertados correctamente", subir(act));
        assertEquals(2, server.registros.size());
        assertEquals(1, act.getNumRegistrosPorStatus(2));

        // Without an active network the upload stops with the no-connection message.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ctx.getString(R.string.msg_error_no_connection), subir(act));
    }

    @Test
    public void subeElArchivoDeLaBase() throws Exception {
        Registros.nuevo("111", "2026-03-01", 2, 1);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000111");
        SubirDatos act = abrir();

        shadowOf(act).clickMenuItem(R.id.optSubirArchivo);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ctx.getString(R.string.msg_ok_file_upload), ShadowToast.getTextOfLatestToast());
        File base = ctx.getDatabasePath(Constants.SQLITE_DB_NAME);
        // The server stores the file under the device id it was sent with, and the bytes must
        // equal the database file.
        assertArrayEquals(Files.readAllBytes(base.toPath()), server.archivo("355000111"));
    }
}
