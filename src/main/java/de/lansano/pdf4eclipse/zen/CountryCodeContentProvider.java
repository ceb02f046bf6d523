/*
 * Supplies a JFace viewer with its elements by turning the input list into an array; it keeps no
 * state.
 */
package de.lansano.pdf4eclipse.zen;

import de.lansano.pdf4eclipse.zen.model.CountryCode;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Expects the input to be a List of CountryCode.
 */
public class CountryCodeContentProvider implements IStructuredContentProvider {

	/**
	 * Nothing is cached, so there is nothing to release.
	 */
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@SuppressWarnings("unchecked")
	public Object[] getElements(Object inputElement) {
		// Unchecked cast: an input that is not a List fails with ClassCastException, and a null
		// input fails at toArray.
		List<CountryCode> list = (List<CountryCode>) inputElement;
		// Elements come out in list order.
		return list.toArray();
	}
}
