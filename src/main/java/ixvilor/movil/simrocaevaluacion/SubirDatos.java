/*
 * Uploads every local record waiting with status 2 to the server one row at a time, marks each row
 * the server accepts as status 1, and shows how many rows are still waiting. onCreate names the
 * value slots after the table columns and counts the pending rows. The fnCargarDatos button
 * handler opens a cursor on the pending rows and hands it to the CargarDatos task. That task posts
 * each row as name/value pairs through func.getJSONFromUrl, updates the row's status and advances
 * a progress dialog, and when it ends the count and legend are refreshed. The menu either uploads
 * the whole database file or opens the mostrar review screen.
 */
package ixvilor.movil.simrocaevaluacion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubirDatos extends Activity {

    /**
     * Rows the server accepted in the current run; zeroed in onPreExecute, raised once for each
     * row whose local status update succeeds, and reported in onPostExecute.
     */
    private int RegInsertados = 0;
    private DBHelper dbH;
    private FuncionesGenerales func;
    /**
     * Count of rows with status 2, read in onCreate and again after each upload run; updateLegend
     * shows it.
     */
    private int NUM_REG;
    int delay = 40;
    int maxBarValue = 200;
    int typeBar = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_sd);

            setDefaults();
            //Objetos
            func = new FuncionesGenerales(getApplicationContext());
            dbH = new DBHelper(
                    getApplicationContext(),
                    Constants.SQLITE_DB_NAME,
                    null,
                    Constants.SQLITE_DB_VERSION);


            // Status 2 marks rows still waiting to be sent; the same code selects the upload
            // cursor and sets the task's dialog maximum.
            NUM_REG = getNumRegistrosPorStatus(2);
            updateLegend();
        } catch (Exception e) {
            e.printStackTrace();
            if (Constants.isDebuggable) {
                func.alert(e.getMessage());
            }
        }
    }

    /**
     * Button handler; it checks connectivity before querying, so an offline tap only shows the
     * no-connection alert.
     */
    public void fnCargarDatos(View v) {
        if (func.isOnline()) {
            try {
                Cursor c;
                dbH = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
                dbH.getReadableDatabase();
                c = dbH.selectClavesPorStatus(2);
                maxBarValue = NUM_REG;
                // The cursor is handed to the task already on its first row because doInBackground
                // reads the current row before calling moveToNext. On either empty path it is
                // closed here; otherwise the task owns it and closes it.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        new CargarDatos().execute(c);
                    } else {
                        c.close();
                        func.alert(getString(R.string.msg_error_cero_registros));
                    }
                } else {
                    c.close();
                    func.alert(getString(R.string.msg_error_cero_registros));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            func.alert(getString(R.string.msg_error_no_connection));
        }
    }

    /**
     * Runs the upload off the UI thread, walking the cursor it receives and writing each row's
     * result back to the local table through dbH.
     */
    private class CargarDatos extends AsyncTask<Cursor, Integer, String> {

        Cursor c;
        ProgressDialog dialog;
        /**
         * Counted when the task object is built in fnCargarDatos, before execute, and used as the
         * dialog maximum; each accepted row adds 1, so with 5 pending and 3 accepted the bar ends
         * at 3 of 5.
         */
        int MAX_VAL = getNumRegistrosPorStatus(2);

        @Override
        protected void onPreExecute() {
            RegInsertados = 0;
            dialog = new ProgressDialog(SubirDatos.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(MAX_VAL);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.incrementProgressBy(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // With 3 accepted rows this reads "3 Registros insertados correctamente"; rows that
            // failed keep or regain status 2, so the refreshed count still includes them.
            func.alert(RegInsertados + " Registros insertados correctamente");
            NUM_REG = getNumRegistrosPorStatus(2);
            updateLegend();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Cursor... params) {
            c = params[0];
            do {
                List<NameValuePair> lista = new ArrayList<NameValuePair>();
                // Copies each column of the current row into SYS_VALUES as text by index, so slot
                // i pairs with the name setDefaults stored in SYS_FIELDS[i]; an integer 42 becomes
                // "42".
                for (int i = 0; i < SYS_FIELDS.length; i++) {
                    // A NULL column (FIELD_TYPE_NULL) takes the default branch and becomes the
                    // text "null".
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: //entero
                            SYS_VALUES[i] = "" + c.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT: //flotante
                            SYS_VALUES[i] = "" + c.getFloat(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING: //String
                            SYS_VALUES[i] = "" + c.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB: //binario
                            SYS_VALUES[i] = "" + c.getBlob(i);
                            break;
                        default:
                            SYS_VALUES[i] = "" + c.getString(i);
                            break;
                    }
                }

                //Guarda el valor del id local para actualizarlo cuando se inserte
                for (int i = 0; i < Constants.SYS_PARAM_NUMBER; i++) {
                    // SYS_VALUES has SYS_PARAM_NUMBER slots and this loop reads as many names, so
                    // Constants.SYS_FIELDS must hold exactly that many entries.
                    lista.add(new BasicNameValuePair(SYS_FIELDS[i], SYS_VALUES[i]));
                }
                // Position of the column named id among the field names; if there is none this is
                // -1, the next line throws, and the outer catch sets the row back to status 2.
                int indPosId = Arrays.asList(SYS_FIELDS).indexOf("id");
                try {
                    // Sends the local id a second time under its own parameter name, besides the
                    // regular id field.
                    lista.add(new BasicNameValuePair("id_bd_cel", "" + SYS_VALUES[indPosId]));
                    res = null;
                    if (func.isOnline()) {
                        try {

                            res = func.getJSONFromUrl(Constants.SYS_URL, lista);
                            if (res != null) {
                                if (res.has("success") && !res.isNull("success")) {
                                    // A row counts as inserted only when success is 1 and msg is
                                    // exactly "Insertado"; a null reply, any other message or
                                    // being offline leaves the row's status untouched and the bar
                                    // unmoved.
                                    if (res.getInt("success") == 1
                                            && res.has("msg")
                                            && !res.isNull("success")
                                            && res.getString("msg").compareTo("Insertado") == 0) {
                                        //marca como enviado
                                        List<NameValuePair> modif = new ArrayList<NameValuePair>();
                                        modif.add(new BasicNameValuePair("status", "1"));
                                        // Column 0 of the cursor is read as the local row id; the
                                        // counter and bar advance only if the local update to
                                        // status 1 succeeds.
                                        if (dbH.modificar((int) c.getLong(C_IND_LOC_ID), modif)) {
                                            publishProgress(1);
                                            RegInsertados++;
                                            modif.clear();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable reply puts the row back to status 2 so it stays
                            // pending for the next run; the loop then goes on to the next row.
                            List<NameValuePair> modif = new ArrayList<NameValuePair>();
                            modif.add(new BasicNameValuePair("status", "2"));
                            if (dbH.modificar((int) c.getLong(C_IND_LOC_ID), modif)) {
                                func.alert(getString(R.string.msg_error_insertar));
                                modif.clear();
                                dialog.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    List<NameValuePair> modif = new ArrayList<NameValuePair>();
                    modif.add(new BasicNameValuePair("status", "2"));
                    if (dbH.modificar((int) c.getLong(C_IND_LOC_ID), modif)) {
                        func.alert(getString(R.string.msg_error_insertar));
                        dialog.dismiss();
                    }
                }
            } while (c.moveToNext());
            // Closes the dialog and the cursor once every row has been tried; onPostExecute does
            // not use the returned null.
            dialog.dismiss();
            if (!c.isClosed()) {
                c.close();
            }

            return null;
        }
    }

    /**
     * Counts the rows of Constants.table1 with the given status and returns 0 when the query
     * yields no row. The int is concatenated into the SQL, and each call replaces the dbH field
     * with a new helper.
     */
    public int getNumRegistrosPorStatus(int status) {
        String qry = "SELECT COUNT(id) from " + Constants.table1 + " Where Status = " + status;
        dbH = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        SQLiteDatabase bd = dbH.getReadableDatabase();
        Cursor c = bd.rawQuery(qry, null);
        int num = 0;
        if (c.moveToFirst()) {
            num = c.getInt(0);
        }
        c.close();

        return num;
    }

    /**
     * Sizes SYS_VALUES to Constants.SYS_PARAM_NUMBER and fills in the field names used as request
     * keys; it must run before any upload.
     */
    public void setDefaults() {
        try {
            SYS_VALUES = new String[Constants.SYS_PARAM_NUMBER];

            // Assigns the array reference, so the column names written below also land in
            // Constants.SYS_FIELDS itself.
            SYS_FIELDS = Constants.SYS_FIELDS;
            // Names the slots after the columns of registros, in table order.
            Cursor cols = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getColumns();
            while (cols.moveToNext()) {
                // Column 0 of each result row is used as the slot index and column 1 as the name;
                // an index past the array end throws, and the catch then skips the blanking loop
                // below.
                SYS_FIELDS[cols.getInt(0)] = cols.getString(1);
            }
            cols.close();

            // Starts every value slot as an empty string until a row is read.
            for (int i = 0; i < SYS_FIELDS.length; i++) {
                SYS_VALUES[i] = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the label up again on each call; with NUM_REG at 3 it reads "Hay un total de 3
     * registros sin subir".
     */
    public void updateLegend() {
        lblConteo = findViewById(R.id.lblConteo);
        lblConteo.setText("Hay un total de " + NUM_REG + " registros sin subir");
    }

    // Datos
    private static final int C_IND_LOC_ID = 0;

    /**
     * Request parameter names, one for each slot of SYS_VALUES; this is the same array object as
     * Constants.SYS_FIELDS.
     */
    private String[] SYS_FIELDS;
    /**
     * Text values of the row being sent; doInBackground overwrites them for each row.
     */
    private String[] SYS_VALUES;
    enum types {
        _integer,
        _int,
        _text,
        _real
    }

    private String[] SYS_TYPES;

    private JSONObject res;
    TextView lblConteo;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sd_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Needed only for the device id sent with the database file upload.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        switch (item.getItemId()) {
            // Reviewing drops through to opening mostrar below.
            case R.id.optRevisar:
                break;
            case R.id.optSubirArchivo:
                // Copia la base de datos al server
                try {
                    dbH = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
                    SQLiteDatabase bd = dbH.getReadableDatabase();
                    String f = bd.getPath();

                    // Uploads the SQLite file at the path the open database reports, with the
                    // device id as the second argument; either outcome alerts and returns true
                    // without opening mostrar.
                    if (func.subirArchivo(f, telephonyManager.getDeviceId().toString())) {
                        func.alert(getString(R.string.msg_ok_file_upload));
                    } else {
                        func.alert(getString(R.string.msg_error_file_upload));
                    }
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                    if (Constants.isDebuggable) {
                        func.alert(e.getMessage());
                    } else {
                        func.alert(getString(R.string.msg_error_file_upload));
                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Abre la revision de datos (tambien tras un error al subir el archivo)
        Intent i = new Intent(getApplicationContext(), mostrar.class);
        startActivityForResult(i, 3);
        return true;
    }
}
