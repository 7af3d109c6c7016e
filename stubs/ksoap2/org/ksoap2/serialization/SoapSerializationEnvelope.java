// Stand-in for ksoap2 (not served here): writes a SOAP 1.1 request from a SoapObject and reads the
// answer's body back into SoapObjects; an element with text reads as its text, an empty one as anyType{}.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public boolean dotNet;
	private SoapObject bodyOut, bodyIn;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/**
	 * Always returns the first child here, throwing if there is none; ksoap2 returns null for no
	 * children and a Vector for several.
	 */
	public Object getResponse() {
		return bodyIn.getProperty(0);
	}

	public void write(OutputStream out) throws Exception {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("v", ENV);
		xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
		// .NET services take the parameters in the method's namespace
		String namespace = dotNet ? bodyOut.namespace : "";
		xml.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
		xml.startTag(bodyOut.namespace, bodyOut.name);
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			String name = bodyOut.names.get(i);
			xml.startTag(namespace, name).text(String.valueOf(bodyOut.getProperty(i))).endTag(namespace, name);
		}
		xml.endTag(bodyOut.namespace, bodyOut.name).endTag(ENV, "Body").endTag(ENV, "Envelope").endDocument();
	}

	public void parse(InputStream in) throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xml.setInput(in, null);
		do {
			xml.nextTag();
		} while (!xml.getName().equals("Body"));
		xml.nextTag();
		bodyIn = (SoapObject) read(xml);
	}

	private static Object read(XmlPullParser xml) throws Exception {
		SoapObject element = new SoapObject(xml.getNamespace(), xml.getName());
		String text = "";
		while (xml.next() != XmlPullParser.END_TAG) {
			if (xml.getEventType() == XmlPullParser.START_TAG) {
				element.addProperty(xml.getName(), read(xml));
			} else {
				text += xml.getText();
			}
		}
		if (element.getPropertyCount() > 0) {
			return element;
		}
		// Text comes back as a String here, where ksoap2 gives a SoapPrimitive.
		return text.isEmpty() ? new SoapObject(element.namespace, "anyType") : text;
	}
}
