/*
 * Declares one package-private string field and no methods or other members.
 */
package com.elnotro.g21fev1;

public class clasenada {
	String wNada;
}
