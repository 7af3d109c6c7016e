/*
 * Calls the taxi SOAP web service. Each public helper builds a request for the named method in
 * NAMESPACE with one or two string parameters, and Invoke sends it over HTTP and returns the
 * result, either as text or as an element with children.
 */
package com.calrador.taxiwebgps.data;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WsConnection {

	private static final String NAMESPACE = "http://tempuri.org/";

	// Llama el metodo del servicio web, cuya direccion es la propiedad ws.url (por defecto este equipo)
	private static Object Invoke(String metodo, SoapObject request) throws Exception {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Marks the call as being for a .NET service, which takes parameters in the method's
		// namespace.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(System.getProperty("ws.url", "http://localhost:8080/"));
		// The SOAP action is the namespace followed by the method name.
		transporte.call(NAMESPACE + metodo, envelope);
		return envelope.getResponse();
	}

	public static String InvokePrimitiveMethod2Parametro(String metodo, String nombre1, String valor1,
			String nombre2, String valor2) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty(nombre1, valor1);
		request.addProperty(nombre2, valor2);
		return Invoke(metodo, request).toString();
	}

	public static SoapObject InvokeObjectMethod1Parametro(String metodo, String nombre1, String valor1) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty(nombre1, valor1);
		// The cast throws ClassCastException when the result is a plain value rather than an
		// element.
		return (SoapObject) Invoke(metodo, request);
	}
}
