/*
 * Opens the app's SQLite database and, when it is first created, makes the Historialivancar table
 * that ActMenuTest reads confirmed services from.
 */
package com.calrador.taxiwebgps.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

	public AdminSQLiteOpenHelper(Context context, String nombre, CursorFactory factory, int version) {
		super(context, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Historial de los servicios confirmados
		db.execSQL("create table Historialivancar(Id integer, Placa text, Direccion text, Fecha text, Pista text)");
	}

	/**
	 * Empty, so raising the version changes nothing in an existing database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
	}
}
