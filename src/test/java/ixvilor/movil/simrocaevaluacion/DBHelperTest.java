/*
 * Runs DBHelper against a Robolectric database. It checks the tables and seeded catalogs that are
 * created, that an upgrade rebuilds them, and record insert, lookup, update, reset and delete. It
 * also checks catalog lookups and the search for nearby locations. Records come from
 * Registros.nuevo, so they go through insertar just as the app's do, and the ids asserted assume
 * the records table starts empty in each test.
 */
package ixvilor.movil.simrocaevaluacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Each Registros.db() call opens a new helper on the same database file, so records written
     * through Registros are visible here.
     */
    private final DBHelper db = Registros.db();

    /**
     * Reads column 0 of the first row, which is the value of a COUNT query, and closes the cursor.
     */
    private static int cuenta(Cursor c) {
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static List<NameValuePair> par(String name, String value) {
        List<NameValuePair> l = new ArrayList<NameValuePair>();
        l.add(new BasicNameValuePair(name, value));
        return l;
    }

    @Test
    public void creaLasTablasYLasRehaceAlActualizar() {
        // A new database has no records or locations; the phenology and product catalogs are
        // seeded with 14 and 5 rows.
        assertEquals(0, cuenta(db.getCountFromTable("registros", false)));
        assertEquals(14, cuenta(db.getCountFromTable("catFenologias", false)));
        assertEquals(5, cuenta(db.getCountFromTable("catProductos", false)));
        assertEquals(0, cuenta(db.getCountFromTable("catCampos", false)));
        Cursor cols = db.getColumns();
        assertEquals(29, cols.getCount());
        cols.moveToFirst();
        assertEquals("id", cols.getString(1));
        cols.moveToLast();
        assertEquals("tot_prom_sev_hoja", cols.getString(1));
        cols.close();

        Registros.nuevo("1", "2026-01-05", 1, 3);
        // Calling onUpgrade directly drops the inserted record and restores the catalogs to their
        // seeded counts.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, cuenta(db.getCountFromTable("registros", false)));
        assertEquals(14, cuenta(db.getCountFromTable("catFenologias", false)));
        assertEquals(5, cuenta(db.getCountFromTable("catProductos", false)));
    }

    @Test
    public void guardaCambiaYBorraRegistros() {
        long a = Registros.nuevo("1", "2026-01-05", 1, 3);
        long b = Registros.nuevo("1", "2026-01-05", 1, 3);
        long c = Registros.nuevo("1", "2026-02-05", 3, 3);
        // In an empty table the third insert gets id 3.
        assertEquals(3, c);
        // An unknown column makes insertar return -1 rather than throw.
        assertEquals(-1, db.insertar(par("no_existe", "1")));

        // With true, the count is 2: a and b have status 1, and c, with status 3, is not counted.
        assertEquals(2, cuenta(db.getCountFromTable("registros", true)));
        // a and b both match this date, campo 3 and imei "1"; only one row comes back, and it is
        // b, the later insert.
        Cursor newest = db.getIDFechaCampo("2026-01-05", "3", "1");
        assertTrue(newest.moveToFirst());
        assertEquals(b, newest.getLong(0));
        assertEquals(1, newest.getCount());
        newest.close();
        assertEquals("2026-01-05", db.getDateLimit("min"));
        assertEquals("2026-02-05", db.getDateLimit("max"));

        // Setting a to status 0 drops it from the filtered count; modificar on a missing id gives
        // false.
        assertTrue(db.modificar((int) a, par("status", "0")));
        assertFalse(db.modificar(99, par("status", "0")));
        assertEquals(1, cuenta(db.getCountFromTable("registros", true)));

        // regresarTodos sets status 2 on all three records.
        assertTrue(db.regresarTodos());
        assertEquals(3, cuenta(db.SelectFromTabla("registros", "COUNT(1)", " AND status = 2")));

        assertTrue(db.eliminar((int) c));
        // A second delete of the same id finds no row and gives false.
        assertFalse(db.eliminar((int) c));
        assertEquals(2, cuenta(db.getCountFromTable("registros", false)));
    }

    @Test
    public void buscaEnLosCatalogosYUbicaciones() {
        assertEquals("5", db.getIDPorValor("catProductos", "CIPROCONAZOL"));
        // A value or id that is not found gives an empty string, not null.
        assertEquals("", db.getIDPorValor("catProductos", "Agua"));
        assertEquals("Floracion", db.getValorPorID("catFenologias", "2"));
        assertEquals("", db.getValorPorID("catFenologias", "99"));

        // The loop checks that the catalog comes back sorted by its second column.
        Cursor productos = db.selectFromTabla("catProductos");
        String anterior = "";
        while (productos.moveToNext()) {
            assertTrue(anterior.compareTo(productos.getString(1)) <= 0);
            anterior = productos.getString(1);
        }
        productos.close();

        Registros.campo(1, "Centro", -102.5, 19.4);
        Registros.campo(2, "Cerca", -102.503, 19.403);
        Registros.campo(3, "Lejos al norte", -102.5, 19.41);
        Registros.campo(4, "Lejos al oeste", -102.51, 19.4);
        // The point 0.003 degrees away on both axes is kept, while those 0.01 degrees away north
        // or west are left out. So the search area reaches past 0.003 but not to 0.01 degrees on
        // each axis.
        Cursor cerca = db.getNearlyPoints(19.4, -102.5);
        assertEquals(2, cerca.getCount());
        while (cerca.moveToNext()) {
            assertTrue(cerca.getString(1).startsWith("C"));
        }
        cerca.close();
    }
}
