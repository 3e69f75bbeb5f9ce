/*
 * Declares no members, so it serves only as a shared type.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

public interface BiproAdapterProperties
{

}
