/*
 * Helpers the screens share: toasts, connectivity, the device id, date-range checks, HTML tables
 * built from cursors, and two kinds of POST. Both getJSONFromUrl and subirArchivo build a request
 * body and hand it to the private post method, which sends it with HttpURLConnection and reads the
 * whole reply as a UTF-8 string. An HTTP or I/O failure becomes null in getJSONFromUrl and false
 * in subirArchivo. The date checks and the network calls report problems through alert, which is
 * safe to call off the main thread.
 */
package ixvilor.movil.simrocaevaluacion;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: messages, network state, server requests, the device id, date
 * checks and the HTML tables of the review screen.
 */
public class FuncionesGenerales {

    /**
     * Used for system services and toasts; it is kept for the object's whole life.
     */
    private Context ctx;

    public FuncionesGenerales(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Shows the text as a toast. It may be called from a background thread, so the toast is
     * posted to the main thread.
     */
    public void alert(final String msg) {
        // A new Handler on the main looper queues the toast instead of showing it at once. The
        // toast appears only after the main loop runs, which is why the tests idle the looper
        // before reading it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that case is reported as
        // offline.
        return ni != null && ni.isConnected();
    }

    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service must be available; the tests set this id through the shadow before
        // calling code that uploads.
        return tm.getDeviceId();
    }

    /**
     * POSTs the pairs form-encoded. Returns null when the request fails and throws JSONException
     * when the reply is not JSON.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) throws JSONException {
        // reply is filled inside the try so that only I/O failures turn into null. The JSON parse
        // at the end runs outside the try, so a body that is not JSON throws to the caller.
        String reply;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined as name=value with '&' in list order, and a repeated name is sent
            // twice. An empty list sends an empty body.
            for (NameValuePair p : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(p.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            reply = post(url, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new JSONObject(reply);
    }

    /**
     * POSTs the file and the device id as multipart to Constants.SYS_URL_UF; true when the server
     * answers success 1.
     */
    public boolean subirArchivo(String path, String deviceId) {
        // The boundary includes the current time, so each upload uses a different one. It must
        // match the one named in the Content-Type header below.
        String boundary = "----SIMROCA" + System.currentTimeMillis();
        File f = new File(path);
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The part order is the imei field, then the file part, whose headers end with a blank
            // line before the raw bytes.
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"imei\"\r\n\r\n"
                    + deviceId + "\r\n"
                    + "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is copied into memory before sending, so a large database is held
            // twice: as the file and as the body array.
            FileInputStream in = new FileInputStream(f);
            copy(in, body);
            in.close();
            // The closing delimiter is the boundary followed by "--", after the line break that
            // ends the file's bytes.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

            String reply = post(Constants.SYS_URL_UF, "multipart/form-data; boundary=" + boundary, body.toByteArray());
            // optInt gives 0 when "success" is missing, so any reply without success 1 counts as a
            // failure.
            return new JSONObject(reply).optInt("success") == 1;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one POST and returns the reply body. For a status of 400 or more, getInputStream
     * throws an IOException, so error pages never come back as text.
     */
    private String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = con.getInputStream();
            copy(in, reply);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // The connection is closed whether the exchange worked or threw.
            con.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; the 8 KB buffer never
        // yields 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Accepts two yyyy-MM-dd dates with ini not after fin; otherwise says why and returns false.
     */
    public boolean validaFecha(String ini, String fin) {
        // Checks run in order, start date, end date, then order, and only the first failure is
        // shown.
        if (!esFecha(ini)) {
            alert("La fecha inicial no es valida (aaaa-mm-dd)");
            return false;
        }
        if (!esFecha(fin)) {
            alert("La fecha final no es valida (aaaa-mm-dd)");
            return false;
        }
        // Same fixed format, so the text order is the date order.
        if (ini.compareTo(fin) > 0) {
            // Equal dates pass. For example, "2026-03-10" compared with "2026-03-09" is greater,
            // so the range is refused.
            alert("La fecha inicial es posterior a la final");
            return false;
        }
        return true;
    }

    private boolean esFecha(String s) {
        // For example, "2026-3-1" parses but formats back as "2026-03-01", and "2026-02-30" rolls
        // over to March 2. Both round trips differ from the input, so both are refused. An empty
        // string throws ParseException and gives false.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // The round trip refuses other layouts and dates that do not exist.
            return fmt.format(fmt.parse(s)).equals(s);
        } catch (ParseException e) {
            return false;
        }
    }

    public String getHTMLTableFromCursor(Cursor c, String style) {
        // With no status column there is no class on the status cell and no delete button.
        return getHTMLTableFromCursor(c, style, null);
    }

    /**
     * A page with the cursor's rows, alternating classes par and non. With a status column, its
     * cell is classed "c_" + value (spaces as "_") and each row gets a button that deletes it by
     * its id through the page's Android interface. Closes the cursor.
     */
    public String getHTMLTableFromCursor(Cursor c, String style, String statusColumn) {
        // With no status column, colStatus is -1, which no cell index matches.
        int colStatus = statusColumn == null ? -1 : c.getColumnIndex(statusColumn);
        int colId = c.getColumnIndex("id");
        // style is placed in the head as given, so it must already be markup, such as a style
        // element.
        StringBuilder html = new StringBuilder("<html><head>" + style + "</head><body><table><tr>");
        for (String col : c.getColumnNames()) {
            html.append("<th>").append(col).append("</th>");
        }
        if (statusColumn != null) {
            html.append("<th></th>");
        }
        html.append("</tr>");

        // Rows are read from the cursor's current position, so a cursor that has already been
        // moved loses its earlier rows.
        while (c.moveToNext()) {
            // Positions start at 0, so the first row is "par" and the second "non".
            html.append("<tr class='").append(c.getPosition() % 2 == 0 ? "par" : "non").append("'>");
            for (int i = 0; i < c.getColumnCount(); i++) {
                // SQL NULL becomes an empty cell, and for the status cell a class of just "c_".
                String val = c.isNull(i) ? "" : c.getString(i);
                // For example, the status "Por enviar" gives class "c_Por_enviar".
                html.append(i == colStatus ? "<td class='c_" + val.replace(' ', '_') + "'>" : "<td>")
                        .append(val)
                        .append("</td>");
            }
            // The button calls andrDelete with the row's id column. The page must expose an object
            // named Android for the click to do anything.
            if (statusColumn != null) {
                html.append("<td><button onclick='Android.andrDelete(")
                        .append(c.getLong(colId))
                        .append(")'>Eliminar</button></td>");
            }
            html.append("</tr>");
        }
        // The cursor is closed here, so callers must not use it afterwards.
        c.close();
        return html.append("</table></body></html>").toString();
    }
}
