/*
 * Printable part of an order item, such as the body or the cover, with the file it is built from.
 * Its code and source id name the part, fetch and path tell where to get its file, and one
 * Attribute object carries part-specific settings.
 */
package de.lansano.pdf4eclipse.oneflow;

public class Component {
	private String sourceComponentId;
	private String code;
	private boolean fetch;
	/**
	 * The billing code sets this to a link built from the uploaded file's remote name.
	 */
	private String path;
	/**
	 * Holds a single Attribute, not a collection; it stays null when a part has no extra settings,
	 * as with a soft cover.
	 */
	private Attribute attributes;
	
	public String getSourceComponentId() {
		return sourceComponentId;
	}
	public void setSourceComponentId(String sourceComponentId) {
		this.sourceComponentId = sourceComponentId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean isFetch() {
		return fetch;
	}
	public void setFetch(boolean fetch) {
		this.fetch = fetch;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public Attribute getAttributes() {
		return attributes;
	}
	
	public void setAttributes(Attribute attributes) {
		this.attributes = attributes;
	}

}
