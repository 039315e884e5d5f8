/*
 * Tests FuncionesGenerales: the date-range rules with the toast each failure shows, and how
 * getJSONFromUrl tells a reply that is not JSON (it throws) from a request that fails (it returns
 * null). HTTP goes through a local server that is set as the JVM's proxy.
 */
package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuncionesGeneralesTest {

    private final FuncionesGenerales func = new FuncionesGenerales(RuntimeEnvironment.getApplication());

    /**
     * Clears the proxy settings so that no later test sends its requests to a server that has
     * stopped.
     */
    @After
    public void sinProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * alert posts its toast to the main looper, so the looper must be idled before the latest
     * toast can be read.
     */
    private String aviso() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void validaElRangoDeFechas() {
        assertTrue(func.validaFecha("2026-03-01", "2026-03-01"));
        assertFalse(func.validaFecha("2026-3-1", "2026-03-10"));
        assertEquals("La fecha inicial no es valida (aaaa-mm-dd)", aviso());
        assertFalse(func.validaFecha("2026-03-01", "2026-02-30"));
        assertEquals("La fecha final no es valida (aaaa-mm-dd)", aviso());
        assertFalse(func.validaFecha("2026-03-10", "2026-03-09"));
        assertEquals("La fecha inicial es posterior a la final", aviso());
    }

    @Test
    public void distingueUnaRespuestaFallidaDeUnaIlegible() throws Exception {
        // Port 0 picks a free port. The server answers every request with a 200 and an HTML body.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", ex -> {
            byte[] body = "<html>Error</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        html.start();
        // With these properties set, HttpURLConnection sends plain http requests to this server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + html.getAddress().getPort());
        List<NameValuePair> pares = new ArrayList<NameValuePair>();
        pares.add(new BasicNameValuePair("imei", "1"));
        try {
            func.getJSONFromUrl(Constants.SYS_URL, pares);
            fail("a reply that is not JSON must throw");
        } catch (JSONException expected) {
            // the upload's catch resets the record
        } finally {
            html.stop(0);
        }

        // Now that the server has stopped, the proxy port refuses the connection; the IOException
        // is caught and null comes back.
        assertNull(func.getJSONFromUrl(Constants.SYS_URL, pares));
    }
}
