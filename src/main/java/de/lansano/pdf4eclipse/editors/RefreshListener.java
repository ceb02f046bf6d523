/*
 * Callback contract held by PDFEditorInput to drive printing: it triggers a refresh, shows a URL,
 * reads and changes print options such as professional print, bleed, recipe printing and the
 * printed file name, and starts a purchase with a billing listener.
 */
package de.lansano.pdf4eclipse.editors;

import com.dvo.cookn.core.model.CookBookDescriptor;

import de.lansano.pdf4eclipse.oneflow.billing.PrintBillingListener;

public interface RefreshListener {
	public void refreshPrint();
	public void displayUrl(String url);
	public CookBookDescriptor getCookBookDescriptor();
	/**
	 * Book format has only a setter here; PDFEditorInput keeps its own read-only copy of the flag.
	 */
	public void setBookFormat(boolean bookFormat);
	public boolean isProfessionalPrint();
	public void setProfessionalPrint(boolean professional);
	public boolean isAddBleed();
	public void setAddBleed(boolean addBleed);
	public void setPrintedFileName(String fileName);
	public String getPrintedFileName();
	public void addCookBookPhoto(CookBookDescriptor cbd);
	public void setPrintRecipes(boolean printRecipes);
	public boolean isRecipe();
	public String getBackgroundImage(CookBookDescriptor descriptor);
	public void proceedtoPurchase(PrintBillingListener printBillingListener);
}
