// Stand-in for ksoap2 (not served here): the SOAP version constant that WsConnection names.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
