/*
 * Drives the review screen, mostrar, through Robolectric. It opens the screen from SubirDatos's
 * menu as a user would, switches tables with the spinner, filters records by date with the
 * pickers, and deletes a record through the page's JavaScript interface. Each check reads the HTML
 * last loaded into the WebView, so the main looper is idled after each action before the page is
 * inspected.
 */
package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MostrarTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private long r1;
    private long r2;
    private long r3;

    /**
     * Three records and two locations: r1 has status 1 at campo 1, r2 status 2 at campo 2, and r3
     * status 2 at campo 1. The dates 03-01 and 03-20 are the extremes the date boxes start from.
     */
    @Before
    public void datos() {
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000111");
        r1 = Registros.nuevo("111", "2026-03-01", 1, 1);
        r2 = Registros.nuevo("111", "2026-03-10", 2, 2);
        r3 = Registros.nuevo("111", "2026-03-20", 2, 1);
        Registros.campo(1, "Norte", -102.51, 19.41);
        Registros.campo(2, "Sur", -102.52, 19.42);
    }

    /** Opens the review from the launcher's menu, as a user does. */
    private mostrar abrir() {
        SubirDatos sd = Robolectric.buildActivity(SubirDatos.class).setup().get();
        assertNotNull(sd.getActionBar());
        shadowOf(sd).clickMenuItem(R.id.optRevisar);
        Intent i = shadowOf(sd).getNextStartedActivity();
        assertEquals(mostrar.class.getName(), i.getComponent().getClassName());
        mostrar m = Robolectric.buildActivity(mostrar.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    private static String pagina(mostrar m) {
        // Returns the HTML of the last loadDataWithBaseURL call on the WebView.
        return shadowOf((WebView) m.findViewById(R.id.wbv)).getLastLoadDataWithBaseURL().data;
    }

    private static String texto(mostrar m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /**
     * The header row has no class, so only data rows count. For example, three rows split the page
     * into four pieces, which gives 3.
     */
    private static int filas(String html) {
        return html.split("<tr class=").length - 1;
    }

    @Test
    public void abreLaRevisionEnLosRegistros() {
        mostrar m = abrir();

        assertFalse(m.isFinishing());
        assertEquals("Registros", ((Spinner) m.findViewById(R.id.cboTablas)).getSelectedItem());
        assertEquals(View.VISIBLE, m.findViewById(R.id.divFechas).getVisibility());
        // The page opens on the Registros table and lists all three records.
        assertEquals(3, filas(pagina(m)));
    }

    @Test
    public void muestraCadaTabla() {
        mostrar m = abrir();
        Spinner cbo = (Spinner) m.findViewById(R.id.cboTablas);

        String registros = pagina(m);
        // The first row is at cursor position 0 and so has class par; the second has class non.
        assertTrue(registros.contains("<tr class='par'><td>" + r1 + "</td>"));
        assertTrue(registros.contains("<tr class='non'><td>" + r2 + "</td>"));
        assertTrue(registros.contains("<td class='c_Enviado'>Enviado</td>"));
        assertTrue(registros.contains("<td class='c_Por_enviar'>Por enviar</td>"));
        assertTrue(registros.contains("<td>Norte</td>"));

        // Index 1 shows the locations: the date filter is hidden and the page has two rows.
        cbo.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        String campos = pagina(m);
        assertEquals(View.GONE, m.findViewById(R.id.divFechas).getVisibility());
        assertTrue(campos.contains("<th>Lon</th><th>Lat.</th>"));
        assertTrue(campos.contains("<td>Norte</td><td>-102.51</td><td>19.41</td>"));
        assertEquals(2, filas(campos));

        // Indexes 2 and 3 show the catalogs with their seeded 14 and 5 rows.
        cbo.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, filas(pagina(m)));
        assertTrue(pagina(m).contains("<td>Floracion</td>"));

        cbo.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, filas(pagina(m)));
        assertTrue(pagina(m).contains("<td>CIPROCONAZOL</td>"));
    }

    private static void elegirFecha(mostrar m, int id, int year, int month, int day) {
        // The click opens a new DatePickerDialog, and the test takes the latest one.
        m.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month here counts from zero, so 2 is March.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filtraLosRegistrosPorFecha() {
        mostrar m = abrir();
        assertEquals("2026-03-01", texto(m, R.id.txtInicio));
        assertEquals("2026-03-20", texto(m, R.id.txtFin));
        // The generate button is the third child of the date row.
        View generar = ((ViewGroup) m.findViewById(R.id.divFechas)).getChildAt(2);

        elegirFecha(m, R.id.txtInicio, 2026, 2, 5);
        elegirFecha(m, R.id.txtFin, 2026, 2, 10);
        assertEquals("2026-03-05", texto(m, R.id.txtInicio));
        // Only r2, dated 03-10, falls between 03-05 and 03-10.
        generar.performClick();
        String filtrada = pagina(m);
        assertEquals(1, filas(filtrada));
        assertTrue(filtrada.contains("<td>" + r2 + "</td>"));

        ((TextView) m.findViewById(R.id.txtInicio)).setText("");
        generar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La fecha inicial no es valida (aaaa-mm-dd)", ShadowToast.getTextOfLatestToast());
        assertEquals(filtrada, pagina(m));
    }

    @Test
    public void borraUnRegistroDesdeLaPagina() {
        mostrar m = abrir();
        WebView wv = (WebView) m.findViewById(R.id.wbv);
        // Each row's delete button calls the interface with that record's id.
        assertTrue(pagina(m).contains("Android.andrDelete(" + r3 + ")"));

        ((mostrar.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android")).andrDelete((int) r3);
        shadowOf(Looper.getMainLooper()).idle();

        // After the delete, r3 is still listed, now with status Eliminado, and the page still has
        // 3 rows.
        assertTrue(pagina(m).contains("<td>" + r3 + "</td>"));
        assertTrue(pagina(m).contains("<td class='c_Eliminado'>Eliminado</td>"));
        assertEquals(3, filas(pagina(m)));
    }
}
