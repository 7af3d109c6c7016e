/*
 * Robolectric tests of ActMenu against a local HTTP server from WsStandIn, which answers the
 * activity's SOAP calls from sample service data. Before each test, startApp loads that data,
 * points the ws.url property at the server's port and writes a signed-in session file. Helpers
 * then open the activity, read texts from its views, or build list rows straight from the adapter.
 * Dialogs are answered with answerOk, and WsStandIn.services and WsStandIn.reports are read to see
 * what the activity sent. @After stops the server, and each start clears and reloads the data, so
 * no test sees another's changes.
 */
package com.calrador.taxiwebgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrador.taxiwebgps.data.AdminSQLiteOpenHelper;
import com.calrador.taxiwebgpstaxisivancar.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActMenuTest {
	/**
	 * The phone written into the session; WsStandIn lists only services whose first field matches
	 * it and keys its reports by it.
	 */
	static final String PHONE = "3001234567";
	private HttpServer server;

	// The stand-in web service with the sample data, and a signed-in phone
	static HttpServer startApp(int port) throws Exception {
		HttpServer server = WsStandIn.start(port, "stubs/servicios.csv");
		// Port 0 lets the system pick a free port, so the real one is read back from the server.
		// WsConnection reads this property on every call, so a later startApp moves all calls to
		// the new server.
		System.setProperty("ws.url", "http://localhost:" + server.getAddress().getPort() + "/");
		// The user name is the second comma-separated field, which the menu shows as "Ana Gomez".
		// The text "Ivancar" on its own reads as signed out, as later tests show.
		session("OK,Ana Gomez," + PHONE);
		return server;
	}

	static Path sessionFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ivancar").toPath();
	}

	static void session(String text) throws Exception {
		Files.writeString(sessionFile(), text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(ActMenu menu, int id) {
		return text(menu.getWindow().getDecorView(), id);
	}

	static View row(ActMenu menu, int position) {
		ListView list = menu.findViewById(R.id.listServicio);
		// Asks the adapter for the view with no view to reuse, so each call gives a fresh row
		// holding the texts set for that position.
		return list.getAdapter().getView(position, null, list);
	}

	@Before
	public void start() throws Exception {
		server = startApp(0);
	}

	@After
	public void stop() {
		// Stops with no delay; the next test's startApp clears and reloads the services, so edits
		// made here don't carry over.
		server.stop(0);
	}

	static ActMenu open() {
		// setup runs the activity through create, start and resume; the tests find the list
		// already filled afterwards.
		return Robolectric.buildActivity(ActMenu.class).setup().get();
	}

	private static void answerOk(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, such as toasts, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsTheUserAndThePhonesServices() throws Exception {
		ActMenu menu = open();
		assertEquals("Ana Gomez", text(menu, R.id.Usuarioperfil));
		ListView list = menu.findViewById(R.id.listServicio);
		// Five services of the sample data carry PHONE; WsStandIn's list holds only those.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Carrera 7 # 45-10", text(row(menu, 1), R.id.lblDireccionLi));

		// The same activity opened with the signed-out text shows the default greeting instead of
		// a name.
		session("Ivancar");
		assertEquals("Bienvenido", text(open(), R.id.Usuarioperfil));
	}

	@Test
	public void rowTextsFollowTheServiceState() {
		ActMenu menu = open();
		assertEquals("En espera del servicio", text(row(menu, 0), R.id.lblEstadoLi));
		View searching = row(menu, 1);
		assertEquals("Buscando Movil", text(searching, R.id.lblEstadoLi));
		assertEquals("Placa", text(searching, R.id.lblPlacaLi));
		// While a taxi is being searched for, plate and time show fixed labels; the leading space
		// in " Tiempo" is part of the expected text.
		assertEquals(" Tiempo", text(searching, R.id.lblTiempodellegada));
		View coming = row(menu, 2);
		assertEquals("Movil en camino", text(coming, R.id.lblEstadoLi));
		assertTrue(text(coming, R.id.lblTiempodellegada).startsWith("7"));
		assertEquals("Servicio Cancelado", text(row(menu, 3), R.id.lblEstadoLi));
		assertEquals("No Hay Movil", text(row(menu, 4), R.id.lblEstadoLi));
	}

	@Test
	public void confirmStoresTheServiceInHistory() {
		ActMenu menu = open();
		// The latest dialog after opening is the confirmation. ServicioConfirmado answers True
		// only when the service's Disponibilidad field is True, and then sets its state (index 3
		// of the row) to "3". So "3" on the second service shows which one was confirmed.
		answerOk("Desea confirmar el servicio?");
		assertEquals("Se guardo en historial", ShadowToast.getTextOfLatestToast());
		assertEquals("3", WsStandIn.services.get(1)[3]);
		// Opens the database by the name Historialivancar, version 1, the same table
		// AdminSQLiteOpenHelper creates.
		Cursor history = new AdminSQLiteOpenHelper(menu, "Historialivancar", null, 1).getReadableDatabase()
				.rawQuery("select Id, Direccion, Fecha, Pista from Historialivancar", null);
		assertTrue(history.moveToFirst());
		assertEquals(102, history.getInt(0));
		assertEquals("Carrera 7 # 45-10,17/12/2026 8:05:00,Terminal",
				history.getString(1) + "," + history.getString(2) + "," + history.getString(3));
	}

	@Test
	public void tappingARowCancelsTheService() throws Exception {
		ActMenu menu = open();
		ListView list = menu.findViewById(R.id.listServicio);
		// The arguments are view, position and id; position 0 picks the first service.
		list.performItemClick(null, 0, 0);
		answerOk("Desea cancelar el servicio?");
		// ServicioCancelado sets the state field to "4".
		assertEquals("4", WsStandIn.services.get(0)[3]);
		assertEquals("Tu servicio se ha cancelado", ShadowToast.getTextOfLatestToast());

		// A service the web service doesn't know: it answers Fail and nothing is toasted
		ShadowToast.reset();
		list.performItemClick(null, 4, 4);
		// The services are emptied after the click but before the answer, so the row is still
		// shown while ServicioCancelado finds no match.
		WsStandIn.services.clear();
		answerOk("Desea cancelar el servicio?");
		assertNull(ShadowToast.getLatestToast());

		// The web service can't be reached: nothing is toasted either
		server.stop(0);
		list.performItemClick(null, 1, 1);
		answerOk("Desea cancelar el servicio?");
		assertNull(ShadowToast.getLatestToast());

		// It couldn't be reached when the menu opened: once the list loads, a row can still be cancelled
		menu = open();
		server = startApp(0);
		menu.cargelistas();
		((ListView) menu.findViewById(R.id.listServicio)).performItemClick(null, 0, 0);
		answerOk("Desea cancelar el servicio?");
		assertEquals("4", WsStandIn.services.get(0)[3]);
	}

	@Test
	public void everyThreeSecondsTheStateIsReportedAndTheListReloads() throws Exception {
		ActivityController<ActMenu> controller = Robolectric.buildActivity(ActMenu.class).setup();
		ActMenu menu = controller.get();
		// Changes the first service only on the server side, so the row text can change only
		// through a reload.
		WsStandIn.services.get(0)[3] = "4";
		// Four seconds covers at least one three-second tick.
		Thread.sleep(4000);
		// Reported off the main thread
		assertNotNull(WsStandIn.reports.get(PHONE));
		// The reloaded texts reach the list only once the main looper runs, so it is idled before
		// row 0 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Servicio Cancelado", text(row(menu, 0), R.id.lblEstadoLi));

		// Once the menu is gone, no more
		controller.destroy();
		// Clearing first means that any report found after the sleep was sent after destroy.
		WsStandIn.reports.clear();
		Thread.sleep(4000);
		assertNull(WsStandIn.reports.get(PHONE));
	}

	@Test
	public void requestTaxiOpensTheMapSignedInElseTheLogin() throws Exception {
		// The extras vallog and usuarioLOG given to the menu are expected to reach ActMapa
		// unchanged.
		Intent started = new Intent().putExtra("vallog", "OK").putExtra("usuarioLOG", "ana");
		ActMenu menu = Robolectric.buildActivity(ActMenu.class, started).setup().get();
		menu.findViewById(R.id.btnSolicitarTaxiMenu).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActMapa.class.getName(), next.getComponent().getClassName());
		assertEquals("OK", next.getStringExtra("vallog"));
		assertEquals("ana", next.getStringExtra("usuarioLOG"));
		assertTrue(menu.isFinishing());

		// With the signed-out session text, the same button leads to ActLogin.
		session("Ivancar");
		menu = open();
		menu.findViewById(R.id.btnSolicitarTaxiMenu).performClick();
		assertEquals(ActLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void logOutClosesTheSession() throws Exception {
		ActMenu menu = open();
		menu.findViewById(R.id.salir).performClick();
		// Signing out rewrites the session file to the signed-out text.
		assertEquals("Ivancar", Files.readString(sessionFile()));
		assertEquals("Sesion Cerrada", ShadowToast.getTextOfLatestToast());
		assertEquals(Act_Menu_LS.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Signed out, nothing happens
		menu = open();
		menu.findViewById(R.id.salir).performClick();
		// Opened signed out, the button starts no activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void buttonsOpenProfileHistoryAndCall() {
		ActMenu menu = open();
		menu.findViewById(R.id.btnperfil).performClick();
		assertEquals(Act_perfil.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnhistorial).performClick();
		assertEquals(Act_historial.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.call).performClick();
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}

	@Test
	public void backKeyAsksBeforeClosing() {
		ActMenu menu = open();
		// Only a key-down event is sent; the test expects it alone to raise the exit question.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answerOk("Desea salir?");
		assertTrue(menu.isFinishing());
	}

	@Test
	public void optionsMenuIsInflated() {
		ActMenu menu = open();
		RoboMenu options = new RoboMenu(menu);
		// onCreateOptionsMenu must return true and fill the menu with an item action_settings.
		assertTrue(menu.onCreateOptionsMenu(options));
		assertNotNull(options.findItem(R.id.action_settings));
	}
}
