package com.elnotro.g21fev1;

/**
 * The setter writes wFeId, so getString always returns null.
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
	 * @param feId establece el wFeId
	 */
	public void setString(String feId) {
		this.wFeId = feId;
	}
	
}
