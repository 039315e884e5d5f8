/*
 * Shows the local data as HTML tables in a WebView, one table for each choice in a spinner filled
 * from R.array.mostrar_array. Each selection goes through getTableInfo, which picks a query or
 * catalog, turns the cursor into HTML via func.getHTMLTableFromCursor with the shared style, and
 * shows or hides the date range fields. setHTMLVal then loads the markup. In the records view,
 * fnGenerar reloads the table limited to a date range, and script in the page can call
 * Android.andrDelete to mark a record as status 0 and redraw the current table.
 */
package ixvilor.movil.simrocaevaluacion;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class mostrar extends Activity {

    DBHelper dbH;
    FuncionesGenerales func;
    WebView wv;
    Spinner cbo;
    Context cntxt;
    /**
     * CSS placed in every generated table: white text, par/non row shading, and cell classes named
     * after the status labels that getRegistrosQuery produces.
     */
    String style = "<style type = 'text/css'>"
            + "*{color:white;text-align:center;}"
            + "table, th, td{border:1px solid white; border-collapse: collapse;}"
            + "table th{font: bold 15px tahoma; background-color: #EAEAEA; color: black;}"
            + "tr.par{background-color: #666666;}"
            + "tr.non{background-color: transparent;}"
            + "td.c_Enviado{background-color:green;font-weight:bold;}"
            + "td.c_Eliminado{background-color:red;font-weight:bold;}"
            + "td.c_Pendiente{background-color:#14A9FF;font-weight:bold;}"
            + "td.c_Por_enviar{background-color:#DAE444;color:#E48144;font-weight:bold;}"
            + "</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // permitAll turns off StrictMode checks for this thread, so disk or network calls made
            // on the UI thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mostrar);
            setDefaults();
            // Without an IMEI the activity asks to finish; the setup above has already run by
            // then.
            if (func.getIMEI() == null) {
                finish();
            }

            if (Constants.isDebuggable)
                func.alert("Modo depuracion");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    private void setDefaults() {
        cntxt = this;
        // func must be set here before setHTMLVal runs, because its error path uses func to alert.
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        cbo = findViewById(R.id.cboTablas);
        wv = findViewById(R.id.wbv);

        //Lenar combo
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mostrar_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(adapter);

        // Each selection rebuilds the table for the chosen label and reloads the WebView.
        cbo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                setHTMLVal(wv, getTableInfo(cbo.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // Starts with an empty page until a table is chosen.
        setHTMLVal(wv, "<html></html>");
    }

    /**
     * Reconfigures the view on every call and then loads the markup; JavaScript must be on for
     * page scripts to reach the interface.
     */
    public void setHTMLVal(WebView wb, String _htmlCode) {
        try {
            wb.setWebViewClient(new WebViewClient());
            wb.setWebChromeClient(new WebChromeClient());
            // Page script sees this object as window.Android, so it can call
            // Android.andrDelete(id).
            wb.addJavascriptInterface(new WebAppInterface(), "Android");
            wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wb.getSettings().setJavaScriptEnabled(true);

            wb.getSettings().setLoadWithOverviewMode(true);
            wb.getSettings().setUseWideViewPort(true);

            wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            // Transparent, so the activity background shows behind the white text that style sets.
            wb.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            //Barras de scroll
            wb.setVerticalScrollBarEnabled(true);

            wb.getSettings().setSupportZoom(true);
            wb.getSettings().setBuiltInZoomControls(true);

            // Placeholder page; the next load replaces it with the real markup.
            wb.loadDataWithBaseURL(null, "<html><body>Cargando...<body></html>", "text/html", "utf-8", null);
            wb.loadDataWithBaseURL(null, _htmlCode, "text/html", "utf-8", null);
            wb.refreshDrawableState();

        } catch (Exception e) {
            e.printStackTrace();
            func.alert("Hubo un error al mostrar los datos");
        }

    }

    /**
     * Shows or hides the divFechas block; when shown, it prefills the start and end fields with
     * the earliest and latest dates that dbH.getDateLimit returns.
     */
    private void mostrarFiltroFecha(boolean st) {

        int i = (st) ? View.VISIBLE : View.GONE;
        View v = findViewById(R.id.divFechas);
        v.setVisibility(i);

        if (st) {
            DateDisplayPicker dd = findViewById(R.id.txtInicio);
            dd.setText(dbH.getDateLimit("min"));
            DateDisplayPicker ddFin = findViewById(R.id.txtFin);
            ddFin.setText(dbH.getDateLimit("max"));
        }

    }

    /**
     * Date filter button: reloads the records table only when func.validaFecha accepts both
     * strings; otherwise nothing changes.
     */
    public void fnGenerar(View v) {
        TextView tv = findViewById(R.id.txtInicio);
        String ini = tv.getText().toString();
        TextView tv1 = findViewById(R.id.txtFin);
        String fin = tv1.getText().toString();
        Cursor c1;

        if (func.validaFecha(ini, fin)) {
            // Escapa las comillas simples de las fechas dentro del literal SQL
            String qry = getRegistrosQuery(" AND fecha BETWEEN '" + ini.replace("'", "''") + "' AND '" + fin.replace("'", "''") + "'");
            c1 = dbH.getCursorFromQuery(qry);

            String _html = func.getHTMLTableFromCursor(c1, style, "Status");
            setHTMLVal(wv, _html);
        }
    }

    /**
     * Builds the records query. WHERE 1 = 1 lets callers append a filter that starts with AND, and
     * an empty filter returns every row. The LEFT JOIN keeps records whose campo_id has no
     * location, shown as '(id) ' followed by the id. Status codes 0 to 3 become labels, and any
     * other code is shown as its number.
     */
    private String getRegistrosQuery(String filter) {
        //SELECT
        String qry
                = "SELECT "
                + "t.id, "
                + "t.longitud as Lon, "
                + "t.latitud as Lat, "
                + "CASE "
                + "   WHEN u.name IS NOT NULL THEN u.name "
                + "   ELSE '(id) ' || t.campo_id "
                + "END as Ubic, "
                + "t.fechaHora as Fecha, "
                + "t.tot_prom_severidad 'Severidad Planta', "
                + "t.tot_prom_sev_hoja 'Severidad Hoja', "
                + "CASE "
                + "   WHEN t.status = 0 THEN 'Eliminado' "
                + "   WHEN t.status = 1 THEN 'Enviado' "
                + "   WHEN t.status = 2 THEN 'Por enviar' "
                + "   WHEN t.status = 3 THEN 'Pendiente' "
                + "   ELSE t.status END as Status "

                //FROM

                + " FROM  "
                + Constants.table1 + " t LEFT JOIN " + Constants.cat_ubicaciones_name + " u ON t.campo_id = u.id "
                + "WHERE 1 = 1 "
                + filter;

        return qry;
    }

    /**
     * Finds the chosen label's position in the same string array the spinner uses; returns an
     * empty string when anything throws.
     */
    private String getTableInfo(String val) {
        String ret;
        try {
            Cursor c;
            String[] opt = getResources().getStringArray(R.array.mostrar_array);
            dbH = new DBHelper(
                    getApplicationContext(),
                    Constants.SQLITE_DB_NAME,
                    null,
                    Constants.SQLITE_DB_VERSION);

            // A label that is not in the array gives -1 and falls to the default branch.
            switch (Arrays.asList(opt).indexOf(val)) {
                case 0: {
                    String qry = getRegistrosQuery("");

                    Cursor c1 = dbH.getCursorFromQuery(qry);
                    ret = func.getHTMLTableFromCursor(c1, style, "Status");
                    // Only the records view shows the date range fields; every other branch hides
                    // them.
                    mostrarFiltroFecha(true);
                    break;
                }
                case 1: {
                    String qry = "SELECT "
                            + "t.id, "
                            + "t.name as Nombre, "
                            + "t.x as 'Lon', "
                            + "t.y as 'Lat.',  "
                            + "t.superf as Superf "
                            + "FROM " + Constants.cat_ubicaciones_name + " t ";

                    c = dbH.getCursorFromQuery(qry);
                    ret = func.getHTMLTableFromCursor(c, style);
                    mostrarFiltroFecha(false);
                    break;
                }
                case 2:
                    mostrarFiltroFecha(false);
                    c = dbH.getCursorCatalogo("catFenologias");
                    ret = func.getHTMLTableFromCursor(c, style);
                    break;
                case 3:
                    mostrarFiltroFecha(false);
                    c = dbH.getCursorCatalogo("catProductos");
                    ret = func.getHTMLTableFromCursor(c, style);
                    break;

                default: {
                    mostrarFiltroFecha(false);
                    // Other labels map to a catalog named cat plus the label, so a label Foo reads
                    // catFoo.
                    Cursor c1 = dbH.getCursorCatalogo("cat" + val);
                    ret = func.getHTMLTableFromCursor(c1, style);
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Exposed to page JavaScript under the name Android by setHTMLVal.
     */
    public class WebAppInterface {
        WebAppInterface() {
        }

        @JavascriptInterface
        public void andrDelete(int ind) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 0 is shown as 'Eliminado'.
                    List<NameValuePair> modif = new ArrayList<NameValuePair>();
                    modif.add(new BasicNameValuePair("status", "0"));
                    // Redraws the current table only when the local update reports success.
                    if (dbH.modificar(ind, modif)) {
                        setHTMLVal(wv, getTableInfo(cbo.getSelectedItem().toString()));
                    }
                }
            });
        }


    }


}
