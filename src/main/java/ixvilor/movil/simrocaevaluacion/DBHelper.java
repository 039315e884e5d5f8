/*
 * Manages the app's SQLite database. On first open it creates the records table from
 * Constants.CreateQry, an id/name table for each entry of DB_CATALOGOS, and, when
 * Constants.cat_ubicaciones is set, the locations table; it then seeds the two catalogs with fixed
 * rows. On a version change it drops and rebuilds these tables, which discards stored records. The
 * other methods insert, update and delete records and run queries that return Cursors for the
 * caller to close, mostly returning null or a sentinel on SQLiteException. The fields i and qry
 * are scratch state reused by many methods.
 */
package ixvilor.movil.simrocaevaluacion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;

public class DBHelper extends SQLiteOpenHelper {
	
	Context context;
	int i = 0;
	String qry = "";
	/**
	 * Static, so every instance shares it and each constructor rewrites the same two names.
	 * onCreate and onUpgrade read it safely because SQLiteOpenHelper calls them only after
	 * construction, on the first database open.
	 */
	static String[] DB_CATALOGOS = new String[Constants.numeroDeCatalogos];
	
	/**
	 * Column matched against IDCampo in both getIDFechaCampo overloads.
	 */
	String fldId = "campo_id";
	
	public DBHelper(Context ctx, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, nombre, factory, version);
		this.context = ctx;
		// Resets the shared index before filling the slots; this order fixes which table name sits
		// at each index.
		i = 0;
		DB_CATALOGOS[i] = "catFenologias"; i++;
		DB_CATALOGOS[i] = "catProductos"; i++;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		qry = Constants.CreateQry;
		db.execSQL(qry);
		
		// Each catalog gets the same (id, name) shape that fillTable, selectFromTabla and
		// getCursorCatalogo query.
		for(i=0;i<DB_CATALOGOS.length;i++)
		{
			qry = "CREATE TABLE IF NOT EXISTS "+DB_CATALOGOS[i]+"  (";
			qry += "id integer primary key,";
			qry += "name text)";
			db.execSQL(qry);
		}
		
		if(Constants.cat_ubicaciones)
		{
			qry = "CREATE TABLE IF NOT EXISTS "+Constants.cat_ubicaciones_name+" (id INTEGER PRIMARY KEY, name TEXT, status INT, y REAL, x REAL, superf REAL);"; 
			db.execSQL(qry);
		}
		
		// Seeding runs after every table exists. The inserts use explicit ids, so repeating them
		// on filled tables would break the primary key and make fillTable return false.
		fillTable(db,"catFenologias");
		fillTable(db,"catProductos");
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnte, int versionNue) {
		// Dropping first makes the following CREATE ... IF NOT EXISTS build the current schema and
		// lets the re-seed insert ids 1..N without conflict; all stored records are lost.
		db.execSQL("drop table if exists "+Constants.table1+";");

		for(i=0;i<DB_CATALOGOS.length;i++)
		{
			qry = "DROP TABLE IF EXISTS "+DB_CATALOGOS[i]+";";
			db.execSQL(qry);
		}
		
		
		
		qry = Constants.CreateQry;
		db.execSQL(qry);
		
		for(i=0;i<DB_CATALOGOS.length;i++)
		{
			qry = "CREATE TABLE IF NOT EXISTS "+DB_CATALOGOS[i]+"  (";
			qry += "id integer primary key,";
			qry += "name text)";
			db.execSQL(qry);
		}
		
		if(Constants.cat_ubicaciones)
		{
			// The locations table is dropped only inside this branch, so with cat_ubicaciones
			// false an existing one keeps its rows.
			qry = "DROP TABLE IF EXISTS "+ Constants.cat_ubicaciones_name+";";
			db.execSQL(qry);
			qry = "CREATE TABLE IF NOT EXISTS "+ Constants.cat_ubicaciones_name+" (id INTEGER PRIMARY KEY, name TEXT, status INT, y REAL, x REAL, superf REAL);"; 
			db.execSQL(qry);
		}
		
		fillTable(db,"catFenologias");
		fillTable(db,"catProductos");
	}
	
	
	/**
	 * Each pair's name becomes a column of registros and its value is stored as text through
	 * toString; if a name repeats, the last value wins. Returns the new rowid, or -1 when insert
	 * fails or any exception occurs, such as a null value throwing on toString.
	 */
	public long insertar(List<NameValuePair> params)
	{
		long resp = 0;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues rec = new ContentValues();
			
			for(int i=0; i < params.size();i++)
				rec.put(params.get(i).getName().toString(),params.get(i).getValue().toString());
			
			resp = bd.insert(Constants.table1, null, rec);
			bd.close();
		} 
		catch (Exception ex)
	    {
			ex.printStackTrace();
			resp = -1;
	    }
		return resp;
	}
	
	
	/**
	 * Builds the same ContentValues as insertar and returns true only when exactly one row with
	 * that id changed. An unknown id changes 0 rows and returns false.
	 */
	public boolean modificar(int id,List<NameValuePair> params)
	{
		boolean resp = false;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues rec = new ContentValues();
			
			for(int i=0; i < params.size();i++)
				rec.put(params.get(i).getName().toString(),params.get(i).getValue().toString());
			
			int n = bd.update(Constants.table1, rec, " id="+id, null);
			bd.close();
			resp = n == 1;
		} 
		catch (Exception ex)
	    {
			ex.printStackTrace();
	    }
		return resp;
	}
	
	
	public boolean regresarTodos()
	{
		boolean rs = false;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase(); 
			// Sets status 2 on every row, with no WHERE clause. Returns true unless execSQL
			// throws.
			qry = "UPDATE "+Constants.table1+" SET status = 2 ";
			db.execSQL(qry);
			rs = true;
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			rs = false;
		}		
		return rs;
	}
	
	
	public boolean fillTable(SQLiteDatabase db, String t)
	{
		boolean rs = true;
		
		try
		{
			String qry = "INSERT INTO "+t+" (id, name) VALUES ";
			
			// The name is matched case-insensitively, so "catfenologias" still loads its 14 rows
			// and "catProductos" loads 5. Any other name writes nothing and returns false, as does
			// an insert that raises SQLiteException.
			if(t.toUpperCase().compareTo("CATFENOLOGIAS") == 0)
			{
				qry = "INSERT INTO "+t+" (id, name) VALUES ";
				qry += "(1, 'Desarrollo'),(2, 'Floracion'),(3, 'Formacion de Fruto'),(4, 'Madurez Fisiologica'),(5, 'Inicio de Cosecha'),(6, 'Floracion Principal'),(7, 'Fruto Acuoso'),(8, 'Hojas Nuevas de 15.1% A 30%'),(9, 'Hojas Nuevas Mayor al 30%'),(10, 'Fruto Consistente'),(11, 'Fin de Cosecha'),(12, 'Floracion Loca'),(13, 'Hojas Nuevas 0%'),(14, 'Hojas Nuevas de 0.1% A 15%');";
				db.execSQL(qry);
			}
			else if(t.toUpperCase().compareTo("CATPRODUCTOS") == 0)
			{
				qry = "INSERT INTO "+t+" (id, name) VALUES ";
				qry += "(1, 'Oxicloruro de cobre'),(2, 'Óxido cuproso'),(3, 'Cyproconazole'),(4, 'FLUTRIAFOL 500'),(5, 'CIPROCONAZOL');";
				db.execSQL(qry);
			}
			else
			{
				rs = false;
			}
			
			
		} 
		catch (SQLiteException se)
		{
			se.printStackTrace();
			rs = false;
		}
		
		return rs;
	}
	
	
	/**
     * @param id ID del registro a borrar
     * @return Si el proceso fue exitoso o no
     */
	public boolean eliminar(int id)
	{
		boolean resp = true;
		int n = 0;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			
			n = bd.delete(Constants.table1, " id="+id, null);
			bd.close();
			// Returns false unless exactly one row was deleted, so id 0 or an unknown id gives
			// false.
			if(n != 1) resp = false;
		} 
		catch (Exception ex)
	    {
			ex.printStackTrace();
			resp = false;
	    }
		return resp;
	}
	
	
	/**
	 * @param t Nombre de la tabla a ser leida
	 * @return Regresa cursor con los datos solicitados
	 */
	public Cursor selectFromTabla(String t)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			// Orders by the second selected column, name. Returns null if the query raises
			// SQLiteException, for example when the table does not exist; the query is the same as
			// in selectFromTable.
			qry = "SELECT id, name from "+t+" order by 2";
	    	crs = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;
	}
	
	
	public Cursor selectRecordFromUbicaciones(String UID)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT * FROM "+Constants.cat_ubicaciones_name+" WHERE id = ?";
	    	// A null UID becomes the text "null" through String.valueOf and is bound as that text.
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(UID)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	public Cursor selectRecordFromClave(String UID)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT * FROM "+Constants.table1+" WHERE clave = ?";
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(UID)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	public Cursor selectRecordFromID(String UID)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT * FROM "+Constants.table1+" WHERE id = ?";
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(UID)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	public Cursor selectRecordFromID(String t, String UID)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			// Only the id is bound; the table name is concatenated into the SQL.
			qry = "SELECT * FROM "+t+" WHERE id = ?";
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(UID)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	public Cursor selectClavesPorStatus(int status)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			// status is an int, so concatenating it cannot change the shape of the statement.
			qry = "SELECT * FROM "+Constants.table1+" WHERE status = "+status;
	    	crs = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}

	
	public Cursor getIDFechaCampo(String Fecha, String IDCampo)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			// fecha must equal Fecha as text exactly, so a date written in another format matches
			// nothing.
			qry = "SELECT id from "+Constants.table1+" WHERE fecha = ? AND "+fldId+" = ?";
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(Fecha), String.valueOf(IDCampo)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	public Cursor getIDFechaCampo(String Fecha, String IDCampo, String Status)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			// Adds a status condition and keeps only the highest id, the latest insert under
			// AUTOINCREMENT, so the cursor holds zero or one row.
			qry = "SELECT id from "+Constants.table1+" WHERE fecha = ? AND "+fldId+" = ? AND status = ? ORDER BY 1 DESC LIMIT 1 ";
	    	crs = bd.rawQuery(qry, new String[]{String.valueOf(Fecha), String.valueOf(IDCampo), String.valueOf(Status)});
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;	
	}
	
	
	
	public String getIDPorValor(String Tabla, String Valor)
	{
		// Returns the id text of the row whose name equals Valor, "" when there is no match, and
		// "-1" when the query raises SQLiteException. With LIMIT 1 the loop runs at most once.
		String ret = "";
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT id from "+Tabla+" WHERE name = ? LIMIT 1 ";
	    	Cursor crs = bd.rawQuery(qry, new String[]{String.valueOf(Valor)});
	    	if (crs.moveToFirst()) {
	    		 do {
	    			 ret = crs.getString(0);
	            } while(crs.moveToNext());
	        }
	    	crs.close();
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
			ret = "-1";
		}
		return ret;	
	}
	
	
	public String getValorPorID(String Tabla, String Valor)
	{
		// Looks up the name for an id, with the same "" and "-1" results as getIDPorValor.
		String ret = "";
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT name from "+Tabla+" WHERE id = ? LIMIT 1 ";
	    	Cursor crs = bd.rawQuery(qry, new String[]{String.valueOf(Valor)});
	    	if (crs.moveToFirst()) {
	    		 do {
	    			 ret = crs.getString(0);
	            } while(crs.moveToNext());
	        }
	    	crs.close();
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
			ret = "-1";
		}
		return ret;	
	}
	
	
	
	
	/**
	 * @param qry Qery a ser ejecutado
	 * @return Regresa TRUE si el qry fue exitoso, FALSE en caso contrario 
	 */
	public boolean execute(String qry)
	{
		boolean rs = false;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	// The parameter qry shadows the field, which stays unchanged. execSQL runs a single
	    	// statement and returns no rows; a failing statement gives false.
	    	bd.execSQL(qry);
	    	rs = true;
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
			rs = false;
		}
		return rs;
	}
	
	
	public Cursor selectFromTable(String t)
	{
		Cursor crs = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT id, name from "+t+" order by 2";
	    	crs = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;
	}
	
	
	public Cursor getCountFromTable(String t, boolean status)
	{
		Cursor crs = null;
		String filter = "";
		// "WHERE 1 = 1" lets the optional filter be appended with AND. The cursor holds one row,
		// e.g. 7 when seven rows have status 1 and status is true.
		if(status) filter = " AND status = 1 ";
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry = "SELECT COUNT(1) FROM "+t+" WHERE 1 = 1 "+filter;
	    	crs = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;
	}
	
	
	public Cursor getNearlyPoints(Double Lat, Double Lon)
	{
		// Builds a box around (Lat, Lon), comparing x to longitude and y to latitude. For example,
		// Lat 20.0 with distLat 500.0 gives 500/111000 ≈ 0.0045, so y must lie from about 19.9955
		// to 20.0045. The same degree width is used for longitude, so the box's east-west extent
		// in meters shrinks away from the equator, to about 470 m on each side at latitude 20.
		Double grado = 111000.0;
		Double distLat = Constants.distLat/grado;
		Double distLon = Constants.distLon/grado;
		String table_ubic = Constants.cat_ubicaciones_name;
		
		Cursor crs = null;
		
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
			qry  = " SELECT id, name, x, y FROM "+table_ubic+" ";
			qry += " WHERE ";
			qry += " x BETWEEN ("+Lon+" - "+distLon+" ) AND ("+Lon+" + "+distLon+" ) ";
			qry += " AND ";
			qry += " y BETWEEN ("+Lat+" - "+distLat+" ) AND ("+Lat+" + "+distLat+" ) ";
	    	crs = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return crs;
	}
	
	
	public Cursor SelectFromTabla(String tabla, String campos, String filtro)
	{
		Cursor c = null;
		// A null or empty campos selects every column. filtro is appended verbatim after WHERE 1 =
		// 1, so it must be "" or begin with a clause such as AND or ORDER BY.
		String qry = "SELECT "+(campos==null || campos.compareTo("")==0?"*":campos)+" FROM "+tabla+" WHERE 1 = 1 "+filtro;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	c = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return c;
	}
	
	
	public Cursor getColumns()
	{
		Cursor c = null;
		String qry = " PRAGMA table_info('"+Constants.table1+"')";
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	c = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return c;
	}
	
	
	public Cursor getCursorFromQuery(String qry)
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	c = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return c;
	}
	
	
	public Cursor getCursorCatalogo(String tbl)
	{
		Cursor c = null;
		// Aliases name as Nombre, so callers read that column by the alias; the rows come in no
		// set order.
		String qry = "SELECT id, name as Nombre FROM " + tbl;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	c = bd.rawQuery(qry, null);
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return c;
	}
	
	
	public String getDateLimit(String maxmin)
	{
		String s = null;
		// maxmin is placed as the function name before (fecha), e.g. "MAX" or "MIN", and fecha is
		// compared as text. An aggregate without GROUP BY yields one row even on an empty table,
		// so there moveToFirst succeeds and s receives that row's NULL.
		String qry = "SELECT "+maxmin+"(fecha) as Fecha FROM "+Constants.table1;
		Cursor c = null;
		try
		{
			SQLiteDatabase bd = this.getWritableDatabase();
	    	c = bd.rawQuery(qry, null);
	    	if (c.moveToFirst()) {
	    		s = c.getString(0);
			}else{
				// Sino hay registros regresa la fecha actual.
				SimpleDateFormat spf;
				spf= new SimpleDateFormat("yyyy-MM-dd");
				String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				s = spf.format(date).toString();
			}
			c.close();
		}
		catch (SQLiteException se)
		{
			se.printStackTrace();
		}
		return s;
	}
}
