package de.lansano.pdf4eclipse.example;

import com.dvo.cookn.core.model.CookBookDescriptor;
import com.dvo.cookn.payment.Charge;
import com.dvo.cookn.payment.Payment;

import de.lansano.pdf4eclipse.editors.RefreshListener;
import de.lansano.pdf4eclipse.editors.SettingsDialog;
import de.lansano.pdf4eclipse.oneflow.billing.PrintBillingListener;
import de.lansano.pdf4eclipse.util.PrintUtil;
import de.lansano.pdf4eclipse.zen.PaymentDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The host's side of the print preview. The host's print engine is not rebuilt: printing writes
 * the cookbook's PDF anew into the print file (or, for a professional print, into a guts file) and
 * records that file's name.
 */
public class HostRefreshListener implements RefreshListener {

	private final File cookbook;
	private final CookBookDescriptor descriptor = new CookBookDescriptor();
	private boolean bookFormat;
	private boolean professionalPrint;
	private boolean addBleed;
	private boolean printRecipes;
	private boolean coverPhoto;
	private String printedFileName;

	public HostRefreshListener(File cookbook) {
		this.cookbook = cookbook;
	}

	public void refreshPrint() {
		String name = cookbook.getName().replaceFirst("(?i)\\.pdf$", "");
		File print = new File(System.getProperty("java.io.tmpdir"), name + (professionalPrint ? "-guts.pdf" : "-print.pdf"));
		try {
			Files.copy(cookbook.toPath(), print.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		print.setLastModified(System.currentTimeMillis());
		setPrintedFileName(print.getAbsolutePath());
	}

	public void displayUrl(String url) {
		SettingsDialog.openUrl(url);
	}

	public CookBookDescriptor getCookBookDescriptor() {
		return descriptor;
	}

	public void setBookFormat(boolean bookFormat) {
		this.bookFormat = bookFormat;
	}

	public boolean isBookFormat() {
		return bookFormat;
	}

	public boolean isProfessionalPrint() {
		return professionalPrint;
	}

	public void setProfessionalPrint(boolean professional) {
		this.professionalPrint = professional;
	}

	public boolean isAddBleed() {
		return addBleed;
	}

	public void setAddBleed(boolean addBleed) {
		this.addBleed = addBleed;
	}

	public void setPrintedFileName(String fileName) {
		this.printedFileName = fileName;
	}

	public String getPrintedFileName() {
		return printedFileName;
	}

	public void addCookBookPhoto(CookBookDescriptor cbd) {
		coverPhoto = true;
	}

	public boolean hasCoverPhoto() {
		return coverPhoto;
	}

	public void setPrintRecipes(boolean printRecipes) {
		this.printRecipes = printRecipes;
	}

	public boolean isRecipe() {
		return false;
	}

	public String getBackgroundImage(CookBookDescriptor descriptor) {
		return null;
	}

	/**
	 * The card number, then the billing service's charge of the order's cost in cents; only once
	 * paid does the plug-in upload and place the order. A refusal is shown and ends the purchase.
	 */
	public void proceedtoPurchase(PrintBillingListener printBillingListener) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (new PaymentDialog(shell).open() != Window.OK) {
			return;
		}
		Charge charge = new Charge();
		charge.setAmount(String.valueOf((int) (printBillingListener.getCost() * 100)));
		charge.setCurrency("USD");
		charge.setDescription("Acme Professional Cookbook Print");
		try {
			Payment.charge(charge);
		} catch (Exception e) {
			PrintUtil.displayMessage(shell, "Error!", e.getMessage());
			return;
		}
		printBillingListener.completePurchase();
	}
}
