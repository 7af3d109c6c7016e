/*
 * Shows a message in a dialog whose OK button only closes it.
 */
package com.calrador.taxiwebgps.view;

import android.app.AlertDialog;
import android.content.Context;

public class MsgBox {

	public static void Show(String mensaje, Context context) {
		new AlertDialog.Builder(context)
		.setMessage(mensaje)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
