/*
 * Holds app-wide settings and shared state as static members of a class that cannot be
 * instantiated. The fixed values cover the SQLite database name and version, the server endpoints,
 * the records table schema, value limits and catalog plant labels. The non-final statics, such as
 * the last GPS reading, QR fields, the record count and flags, are process-wide state that any
 * class can read or change. The final Vectors can also change, because only their contents are
 * mutable.
 */
package ixvilor.movil.simrocaevaluacion;

import android.location.LocationManager;

import java.util.Vector;

public final class Constants {
	
	public static final int SQLITE_DB_VERSION = 1;
	public static final String SQLITE_DB_NAME = "db_SIMROCA Evaluacion";
	
		
	private Constants() {}
	
	
	
	public static final String GPSProv = LocationManager.GPS_PROVIDER;
	
	/**
	 * Length 29 matches SYS_PARAM_NUMBER and the 29 columns of CreateQry. The literal is repeated,
	 * so a schema change means updating these lengths and that constant together.
	 */
	public static final String SYS_FIELDS[] = new String[29];
	public static final String SYS_VALUES[] = new String[29];
	public static final String SYS_TYPES[] = new String[29];
	
	public static int numeroDeRegistros = 0;
	
	public static final String SYS_APP_NAME = "SIMROCA Evaluacion";
	public static final String SYS_CONTROLLER_NAME = "simrocaeva";
	/**
	 * The endpoint URLs are concatenated once at class load from SYS_CONTROLLER_NAME, so renaming
	 * the controller changes all four. HOST repeats the host part and has to match them.
	 */
	public static final String SYS_URL = "http://api.example/android.php/"+SYS_CONTROLLER_NAME+"/guardaRegistro"; 
	public static final String SYS_URL_UPDTABLE = "http://api.example/android.php/"+SYS_CONTROLLER_NAME+"/updateTable";
	public static final String SYS_URL_UPDTABLEUBIC = "http://api.example/android.php/"+SYS_CONTROLLER_NAME+"/updateTableUbic";
	
	public static final String SYS_URL_UF = "http://api.example/android.php/"+SYS_CONTROLLER_NAME+"/uploadFile";
	
	public static final String HOST = "api.example";
	
	
	public static final double minSuperficie = 0.0001;
	public static final double maxSuperficie = 800.0;
	

	/**
	 * Constantes para la validación de registro obligatorio
	 */
	public static boolean registrosObligados = false;
	/**
	 * These are half-widths in meters. DBHelper.getNearlyPoints divides them by 111000 meters per
	 * degree, so 500.0 becomes about 0.0045 degrees on either side of the point.
	 */
	public static double distLat    = 500.0;
	public static double distLon    = 500.0;
	
	// Variables usadas para obtencion del GPS 
	public static final Float MIN_ACCURACY = 16.0f;
	public static long mTimeInterval = 10000;
	/**
	 * -9999 lies outside any valid latitude, longitude or accuracy, so it cannot be confused with
	 * a real reading.
	 */
	public static double lastLatitud = -9999;
	public static double lastLongitud = -9999;
	public static double lastAccuracy = -9999;
	public static float QR_Lat = 0;
	public static float QR_Lon = 0;
	public static String QR_Name = "";
	public static float QR_Superf = 0;
	/**
	 * Field positions for QR data; position 1 has no constant here.
	 */
	public static final int qrIDPosition = 0;
	public static final int qrLatPosition = 2;
	public static final int qrLonPosition = 3;
	public static final int qrNamePosition = 4;
	public static final int qrSuperfPosition = 5;
	public static int valMaxInput = 10000;
	
	// Tabla Registros
	public static final String table1 = "registros";
	/**
	 * DBHelper.onCreate and onUpgrade run this to create registros with 29 columns. The per-point
	 * pt_* and prom_* columns are text, while the tot_* totals are real.
	 */
	public static final String CreateQry = "CREATE TABLE IF NOT EXISTS "+table1+"(id integer primary key autoincrement,imei text,fecha text,fechaHora text,longitud real,latitud real,accuracy real,distancia_qr real,updated text,status int,campo_id int,fenologia_id int,producto_id int,pt_ind text,pt_lon text,pt_lat text,pt_dist text,pt_acc text,pt_fecha_hora text,pt_ind2 text,pt_names text,pt_severidad_planta text,pt_tamano_hojas text,pt_suma_tamano text,prom_tamano_hojas text,prom_sev_surcos text,tot_prom_severidad real,tot_suma_sev_hoja real,tot_prom_sev_hoja real)";

	/**
	 * final fixes only the references. The Vectors stay mutable and synchronized, and because they
	 * are static their contents last for the life of the process.
	 */
	public static final Vector<String> vLat = new Vector<String>();
	public static final Vector<String> vLon = new Vector<String>();
	public static final Vector<String> vAcc = new Vector<String>();
	public static final Vector<String> vInd = new Vector<String>();
	public static final Vector<String> vDist = new Vector<String>();
	public static final Vector<String> vFechaHora = new Vector<String>();
	public static final Vector<String> vInd2 = new Vector<String>();
	public static final Vector<String> vNames = new Vector<String>();
	public static final Vector<String> vSeveridadPlanta = new Vector<String>();
	public static final Vector<String> vTamanoHojas = new Vector<String>();
	public static final Vector<String> vSumaTamanoHojas = new Vector<String>();
	public static final Vector<String> vPromTamanoHojas = new Vector<String>();
	public static final Vector<String> vPromSeveridadSurcos = new Vector<String>();
	public static final int SYS_PARAM_NUMBER = 29;
	public static final int SYS_PARAM_DEFAULT_NUMBER = 10;

	// Tabla Catálogos
	public static final int numeroDeCatalogos = 2;

	public static int numeroDeLineas = 20;

	public static float valorReferencia = 23;

	public static int wbFontSize = 12;

	/**
	 * Its length follows numeroDeCatalogos (2). DBHelper keeps its own static array of that length
	 * and fills both of its slots with catalog table names.
	 */
	public static final String[] DB_CATALOGOS = new String[numeroDeCatalogos];
	
	/**
	 * Holds 50 labels ordered S1 to S5, each with P1 to P10, so Sx-Py sits at index
	 * (x-1)*10+(y-1). For example, S2-P3 is at index 12.
	 */
	public static final String PLANTAS[] = {
		"S1-P1","S1-P2","S1-P3","S1-P4","S1-P5","S1-P6","S1-P7","S1-P8","S1-P9","S1-P10",
		"S2-P1","S2-P2","S2-P3","S2-P4","S2-P5","S2-P6","S2-P7","S2-P8","S2-P9","S2-P10",
		"S3-P1","S3-P2","S3-P3","S3-P4","S3-P5","S3-P6","S3-P7","S3-P8","S3-P9","S3-P10",
		"S4-P1","S4-P2","S4-P3","S4-P4","S4-P5","S4-P6","S4-P7","S4-P8","S4-P9","S4-P10",
		"S5-P1","S5-P2","S5-P3","S5-P4","S5-P5","S5-P6","S5-P7","S5-P8","S5-P9","S5-P10"};
	
	
	public static boolean isDebuggable = false;
	
	/**
	 * When this is true, DBHelper creates the table named by cat_ubicaciones_name and, on upgrade,
	 * drops and recreates it. When it is false, that table is never touched.
	 */
	public static boolean cat_ubicaciones = true;
	public static String cat_ubicaciones_name = "catCampos";


}
