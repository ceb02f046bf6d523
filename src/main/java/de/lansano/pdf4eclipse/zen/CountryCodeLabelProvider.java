/*
 * JFace label provider that shows a CountryCode by its name and hands every other element to the
 * default LabelProvider text.
 */
package de.lansano.pdf4eclipse.zen;

import de.lansano.pdf4eclipse.zen.model.CountryCode;

import org.eclipse.jface.viewers.LabelProvider;

public class CountryCodeLabelProvider extends LabelProvider {

    public CountryCodeLabelProvider() {
        super();
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof CountryCode)) {
            // Other elements, including null, fall back to the base class text.
            return super.getText(element);
        }

        CountryCode countryCode = (CountryCode) element;
        return countryCode.getName();

    }
}
