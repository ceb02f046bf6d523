/*
 * Cover setting that holds the spine width as text with its unit, such as "12mm".
 */
package de.lansano.pdf4eclipse.oneflow;

public class CoverAttribute implements Attribute{
	private String spine_size;

	public String getSpine_size() {
		return spine_size;
	}

	public void setSpine_size(String spine_size) {
		this.spine_size = spine_size;
	}

}
