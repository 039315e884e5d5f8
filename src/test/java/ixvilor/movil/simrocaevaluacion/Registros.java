/*
 * Test fixtures: records are inserted through DBHelper.insertar with fixed values apart from imei,
 * date, status and campo, and locations are written straight into the locations table.
 */
package ixvilor.movil.simrocaevaluacion;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

/** Local records (through DBHelper.insertar, as the app makes them) and locations for the tests. */
final class Registros {

    private Registros() {}

    static DBHelper db() {
        // Uses the app's database name and version, so every call opens the same file the screens
        // use.
        return new DBHelper(RuntimeEnvironment.getApplication(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
    }

    /**
     * fechaHora is the date with a fixed time, and the position and severity are fixed. Returns
     * insertar's result, the new id or -1.
     */
    static long nuevo(String imei, String fecha, int status, int campo) {
        List<NameValuePair> rec = new ArrayList<NameValuePair>();
        rec.add(new BasicNameValuePair("imei", imei));
        rec.add(new BasicNameValuePair("fecha", fecha));
        rec.add(new BasicNameValuePair("fechaHora", fecha + " 10:30:00"));
        rec.add(new BasicNameValuePair("longitud", "-102.5"));
        rec.add(new BasicNameValuePair("latitud", "19.4"));
        rec.add(new BasicNameValuePair("status", "" + status));
        rec.add(new BasicNameValuePair("campo_id", "" + campo));
        rec.add(new BasicNameValuePair("tot_prom_severidad", "12.5"));
        return db().insertar(rec);
    }

    /**
     * Writes into the locations table directly rather than through a DBHelper method, then closes
     * the database it opened.
     */
    static void campo(int id, String name, double x, double y) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("x", x);
        cv.put("y", y);
        cv.put("superf", 2.5);
        SQLiteDatabase db = db().getWritableDatabase();
        db.insert(Constants.cat_ubicaciones_name, null, cv);
        db.close();
    }
}
