/*
 * Four fault kinds, each mapped to the camel-case text returned by getXmlValue, e.g.
 * INVALID_REQUEST gives "InvalidRequest".
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

public enum BiproFaultLocals
{
    CLIENT("Client"),
    SERVER("Server"),
    INVALID_REQUEST("InvalidRequest"),
    FAILED_AUTHENTICATION("FailedAuthentication");

    private final String xmlvalue;

    private BiproFaultLocals(String xmlvalue)
    {
        this.xmlvalue = xmlvalue;
    }

    public String getXmlValue()
    {
        return xmlvalue;
    }

}
