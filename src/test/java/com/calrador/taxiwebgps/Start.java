package com.calrador.taxiwebgps;

import android.view.View;
import android.widget.ListView;

import com.calrador.taxiwebgpstaxisivancar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app, left out of the plain test run: the stand-in web service with its sample data, a signed-in
// phone and the real ActMenu under Robolectric; prints what the menu shows. mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final int[] ROW = {R.id.lblDireccionLi, R.id.lblEstadoLi, R.id.lblNombrePasajeroLi, R.id.textView1,
			R.id.lblIdservicio, R.id.lblPlacaLi, R.id.lblTiempodellegada};

	@Test
	public void start() throws Exception {
		ActMenuTest.startApp(0);
		ActMenu menu = ActMenuTest.open();
		System.out.println("Usuarioperfil: " + ActMenuTest.text(menu, R.id.Usuarioperfil));
		ListView list = menu.findViewById(R.id.listServicio);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = ActMenuTest.row(menu, i);
			StringBuilder texts = new StringBuilder("Servicio " + (i + 1) + ":");
			for (int id : ROW) {
				texts.append(" [").append(ActMenuTest.text(row, id)).append(']');
			}
			System.out.println(texts);
		}
	}
}
