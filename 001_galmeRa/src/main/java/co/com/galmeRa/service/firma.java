/*
 * Empty marker interface implemented by FirmaServicead; it declares no methods.
 */
package co.com.galmeRa.service;

public interface firma {
}
