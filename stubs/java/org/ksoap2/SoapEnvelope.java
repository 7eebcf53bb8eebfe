// Stand-in for ksoap2's SoapEnvelope (the library is not served by any registry)
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
