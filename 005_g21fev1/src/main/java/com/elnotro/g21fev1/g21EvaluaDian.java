package com.elnotro.g21fev1;

/**
 * Holds one text value, set with setString and read with getString.
 */
public class g21EvaluaDian {
	private String wFeId;
	private String string;

	/**
	 * @return el string
	 */
	public String getString() {
		return string;
	}

	/**
	 * @param string establece el string
	 */
	public void setString(String string) {
		this.string = string;
	}
	
}
