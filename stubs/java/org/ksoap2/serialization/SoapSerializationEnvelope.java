// Stand-in for ksoap2's SoapSerializationEnvelope (the library is not served by any registry); SOAP 1.1 only
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties in the method's namespace, unprefixed, as .NET services expect. */
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    /**
     * The version is ignored; only SOAP 1.1 envelopes are written.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    /** The request as a SOAP 1.1 envelope. */
    public String toXml() throws IOException, XmlPullParserException {
        StringWriter out = new StringWriter();
        XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
        xml.setOutput(out);
        xml.startDocument("utf-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        String propertyNamespace = dotNet ? request.namespace : "";
        for (int i = 0; i < request.propertyNames.size(); i++) {
            xml.startTag(propertyNamespace, request.propertyNames.get(i));
            xml.text(String.valueOf(request.propertyValues.get(i)));
            xml.endTag(propertyNamespace, request.propertyNames.get(i));
        }
        xml.endTag(request.namespace, request.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return out.toString();
    }

    /** Takes the text of the reply's first element whose name ends with "Result" as the response. */
    public void readResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().endsWith("Result")) {
                // Gives a plain String of the element's text, where ksoap2 gives a SoapPrimitive
                // or SoapObject; a fault reply ends in this IOException rather than a SoapFault.
                response = parser.nextText();
                return;
            }
        }
        throw new IOException("No result in the SOAP reply");
    }
}
