package eu.evtenix.biproadapter.provider.common.genericapi;

/**
 * Marker interface.
 */
public interface Ignorable
{

}
