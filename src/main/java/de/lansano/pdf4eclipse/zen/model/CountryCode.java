/*
 * One country with two codes and a name; CountryCodeContentProvider hands lists of these to a
 * viewer.
 */
package de.lansano.pdf4eclipse.zen.model;

/**
 * One country: its two-letter and three-letter codes and its name.
 */
public class CountryCode {

	private String code_2;
	private String code_3;
	private String name;

	public String getCode_2() {
		return code_2;
	}

	public void setCode_2(String code_2) {
		this.code_2 = code_2;
	}

	public String getCode_3() {
		return code_3;
	}

	public void setCode_3(String code_3) {
		this.code_3 = code_3;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
