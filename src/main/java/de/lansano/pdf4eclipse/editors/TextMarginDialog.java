/*
 * Shows a modal SWT window for editing the text margins of a print layout and saves them as
 * preferences. open() builds a different set of spinner rows for each paper format string ("3x5
 * Card", "4x6 Card", "Full Page", "Custom Size") and fills them from the PrintModel. When OK is
 * pressed, the listener checks the value ranges for that format. Only if every check passes does
 * reloadPdfWithPrefs write each value to the platform preference store, build a fresh PrintModel
 * and hand it to the SettingsDialog. Cancel closes without saving. The same spinner fields hold
 * different margins per format, so the layout, loading, checking and saving code must agree on
 * that mapping.
 */
package de.lansano.pdf4eclipse.editors;

import com.dvo.cookn.core.support.PlatformSupport;
import com.dvo.cookn.fop.PrintModel;

import de.lansano.pdf4eclipse.util.PrintUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog subclass that builds its own Shell in open() rather than using the createDialogArea path,
 * so the window, buttons and their listeners are all wired up by hand below.
 */
public class TextMarginDialog extends Dialog {
	
    private Shell shell;
    /**
     * Value handed back by open(): set to Dialog.OK at the start of open(), and set to -1 by the
     * Cancel listener.
     */
    private int returnVal;
    private Spinner topSpinner = null;
    private Spinner bottomSpinner = null;
    private Spinner leftSpinner = null;
    private Spinner rightSpinner = null;
    /**
     * Holds the right margin only for the two card formats. For "Full Page" and "Custom Size" it
     * is never created and stays null.
     */
    private Spinner rightTextSpinner = null;
    /**
     * Holds the text height, created only for the two card formats and null otherwise.
     */
    private Spinner heightSpinner = null;
    
    private Button btnOk;
    private Button btnCancel;
    
    /**
     * Supplies the starting margin strings and the preference key names. After a successful OK it
     * is replaced by a new PrintModel, which is also pushed to the parent dialog.
     */
    private PrintModel model = null;
    private String paperFormat = "";
    private boolean printTheme = false;
    /**
     * Receives the rebuilt PrintModel through setModel once the margins are saved.
     */
    private SettingsDialog parent = null;
    /**
     * Paper width used only by the "Full Page" and "Custom Size" checks. The card checks use a
     * fixed 8.5 instead.
     */
    private double paper_width;
    
	protected TextMarginDialog(Shell parentShell, String paperFormat, boolean printTheme, PrintModel printModel, double paper_width, SettingsDialog parent) {
		super(parentShell);
		this.paperFormat = paperFormat;
		this.model = printModel;
		this.printTheme = printTheme;
		this.paper_width = paper_width;
		this.parent = parent;
	}
	
    @Override
    public boolean close() {
        return super.close();
    }
	
	@Override
	public int open(){
	
        // shell.open() below shows the window and returns without waiting for it to close, so this
        // method returns the value set here.
        this.returnVal = Dialog.OK;        

        Shell parent = getParentShell();
        shell =new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
        // Set title
        
        shell.setText("Define Text Margins");        
        GridLayout layout = new GridLayout();
        layout.marginHeight =0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        shell.setLayout(layout);
        shell.setLayout(new GridLayout());
        
        // Two-column composite: the margin group fills the first cell, and the button row below
        // spans both columns.
        Composite parentCmp = new Composite(shell,SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        parentCmp.setLayout(layout);
        
        final Group group = new Group(parentCmp, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        GridData gData = new GridData();
        gData.widthHint = 150;
        // The 3x5 layout has one more row (Card 3 Top) than the others, so the group is given more
        // height.
        if(this.paperFormat.equals("3x5 Card")){
        	gData.heightHint = 160;
        }else{
        	gData.heightHint = 135;
        }
        gData.horizontalIndent = 10;
        group.setLayoutData(gData);

        Label label = new Label(group, SWT.NONE);
        label.setText("Left");
        label.setLocation(10, 20);
        label.pack();
        
        // Every spinner uses three decimal digits, so the integer selection is the shown value
        // times 1000. The minimum of 100 shows as 0.100, the maximum of 20000 as 20.000, and each
        // step of 100 adds 0.100.
        leftSpinner = new Spinner(group, SWT.BORDER);
        gData = new GridData();
        if(PlatformSupport.isMac()){
        	gData.widthHint = 60;
        }else{
        	gData.widthHint = 40;
        }
        leftSpinner.setLayoutData(gData);
        leftSpinner.setDigits(3);
        leftSpinner.setIncrement(100);
        leftSpinner.setLocation(60, 20);
        leftSpinner.setMinimum(100);
        leftSpinner.setMaximum(20000);
        leftSpinner.pack();

        // The group's two-column GridLayout places children in creation order, one label and one
        // spinner per row. The 3x5 card therefore gets rows Left, Right, Height, Card 1 Top, Card
        // 2 Top, Card 3 Top.
        if(this.paperFormat.equals("3x5 Card")){
	        label = new Label(group, SWT.NONE);
	        label.setText("Right");
	        label.setLocation(10, 45);
	        label.pack();
	        
	        rightTextSpinner = new Spinner(group, SWT.BORDER);
	        gData = new GridData();
	        if(PlatformSupport.isMac()){
	        	gData.widthHint = 60;
	        }else{
	        	gData.widthHint = 40;
	        }
	        rightTextSpinner.setLayoutData(gData);
	        rightTextSpinner.setDigits(3);
	        rightTextSpinner.setIncrement(100);
	        rightTextSpinner.setLocation(60, 45);
	        rightTextSpinner.setMinimum(100);
	        rightTextSpinner.setMaximum(20000);
	        rightTextSpinner.pack();
	        
	        label = new Label(group, SWT.NONE);
	        label.setText("Height");
	        label.setLocation(10, 70);
	        label.pack();
	        
	        heightSpinner = new Spinner(group, SWT.BORDER);
	        gData = new GridData();
	        if(PlatformSupport.isMac()){
	        	gData.widthHint = 60;
	        }else{
	        	gData.widthHint = 40;
	        }
	        heightSpinner.setLayoutData(gData);
	        heightSpinner.setDigits(3);
	        heightSpinner.setIncrement(100);
	        heightSpinner.setLocation(60, 70);
	        heightSpinner.setMinimum(100);
	        heightSpinner.setMaximum(20000);
	        heightSpinner.pack();
        }
        
        // The 4x6 card gets the same Right and Height rows as the 3x5 card. Because these two
        // blocks are exclusive, rightTextSpinner and heightSpinner are created at most once.
        if(this.paperFormat.equals("4x6 Card")){
	        label = new Label(group, SWT.NONE);
	        label.setText("Right");
	        label.setLocation(10, 45);
	        label.pack();
	        
	        rightTextSpinner = new Spinner(group, SWT.BORDER);
	        gData = new GridData();
	        if(PlatformSupport.isMac()){
	        	gData.widthHint = 60;
	        }else{
	        	gData.widthHint = 40;
	        }	
	        rightTextSpinner.setLayoutData(gData);
	        rightTextSpinner.setDigits(3);
	        rightTextSpinner.setIncrement(100);
	        rightTextSpinner.setLocation(60, 45);
	        rightTextSpinner.setMinimum(100);
	        rightTextSpinner.setMaximum(20000);
	        rightTextSpinner.pack();
	        
	        label = new Label(group, SWT.NONE);
	        label.setText("Height");
	        label.setLocation(10, 70);
	        label.pack();
	        
	        heightSpinner = new Spinner(group, SWT.BORDER);
	        gData = new GridData();
	        if(PlatformSupport.isMac()){
	        	gData.widthHint = 60;
	        }else{
	        	gData.widthHint = 40;
	        }
	        heightSpinner.setLayoutData(gData);
	        heightSpinner.setDigits(3);
	        heightSpinner.setIncrement(100);
	        heightSpinner.setLocation(60, 70);
	        heightSpinner.setMinimum(100);
	        heightSpinner.setMaximum(20000);
	        heightSpinner.pack();
        }
        
        // This row is shared by all formats. It is labelled "Card 1 Top" for cards but "Right" for
        // full or custom pages, and the same rightSpinner holds either value.
        label = new Label(group, SWT.NONE);
        if(this.paperFormat.equals("3x5 Card")){
	        label.setText("Card 1 Top");
	        label.setLocation(10, 95);
        }else if(this.paperFormat.equals("4x6 Card")){
        	label.setText("Card 1 Top");
	        label.setLocation(10, 95);
        }else{
	        label.setText("Right");
	        label.setLocation(10, 95);
        }
        label.pack();
        
        rightSpinner = new Spinner(group, SWT.BORDER);
        gData = new GridData();
        if(PlatformSupport.isMac()){
        	gData.widthHint = 60;
        }else{
        	gData.widthHint = 40;
        }
        rightSpinner.setLayoutData(gData);
        rightSpinner.setDigits(3);
        rightSpinner.setIncrement(100);
        if(this.paperFormat.equals("3x5 Card")){
	        label.setLocation(10, 95);
        }else if(this.paperFormat.equals("4x6 Card")){
	        label.setLocation(10, 95);
        }else{
	        rightSpinner.setLocation(60, 45);
        }
        rightSpinner.setMinimum(100);
        rightSpinner.setMaximum(20000);
        rightSpinner.pack();
        
        // For cards, topSpinner holds the Card 2 Top offset. For full or custom pages it holds the
        // top margin.
        label = new Label(group, SWT.NONE);
        if(this.paperFormat.equals("3x5 Card")){
	        label.setText("Card 2 Top");
	        label.setLocation(10, 120);
        }else if(this.paperFormat.equals("4x6 Card")){
        	label.setText("Card 2 Top");
	        label.setLocation(10, 70);
        }else{
        	label.setText("Top");
        	label.setLocation(10, 120);
        }
        label.pack();
        
        topSpinner = new Spinner(group, SWT.BORDER);
        gData = new GridData();
        if(PlatformSupport.isMac()){
        	gData.widthHint = 60;
        }else{
        	gData.widthHint = 40;
        }
        topSpinner.setLayoutData(gData);
        topSpinner.setDigits(3);
        topSpinner.setIncrement(100);
        if(this.paperFormat.equals("3x5 Card")){
	        label.setLocation(10, 120);
        }else if(this.paperFormat.equals("4x6 Card")){
	        label.setLocation(10, 120);
        }else{
	        topSpinner.setLocation(60, 70);
        }
        topSpinner.setMinimum(100);
        topSpinner.setMaximum(20000);
        topSpinner.pack();
        
        // The Bottom/Card 3 Top row is skipped only for "4x6 Card", which leaves bottomSpinner
        // null for that format.
        if(!this.paperFormat.equals("4x6 Card")){
        	label = new Label(group, SWT.NONE);
        	label.setText("Bottom");
        	if(this.paperFormat.equals("3x5 Card")){
        		label.setText("Card 3 Top");
        		label.setLocation(10, 145);
        	}else{
        		label.setText("Bottom");
        		label.setLocation(10, 95);
        	}
	        label.pack();
	        
	        bottomSpinner = new Spinner(group, SWT.BORDER);
	        gData = new GridData();
	        if(PlatformSupport.isMac()){
	        	gData.widthHint = 60;
	        }else{
	        	gData.widthHint = 40;
	        }
	        bottomSpinner.setLayoutData(gData);
	        bottomSpinner.setDigits(3);
	        bottomSpinner.setIncrement(100);
	        if(this.paperFormat.equals("3x5 Card")){
	        	label.setLocation(10, 145);
	        }else if(this.paperFormat.equals("4x6 Card")){
	        	label.setLocation(10, 145);
	        }else{
	        	bottomSpinner.setLocation(60, 95);
	        }
	        bottomSpinner.setMinimum(100);
	        bottomSpinner.setMaximum(20000);
	        bottomSpinner.pack();
        
        }
        
        Composite buttonComp = new Composite(parentCmp, SWT.NONE);
        
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonComp.setLayout(layout);
        // Centered cell spanning both columns of parentCmp, so the two buttons sit under the
        // group.
        gData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
        buttonComp.setLayoutData(gData);
        
        btnOk = new Button(buttonComp, SWT.PUSH);
        btnOk.setText("&OK");
        gData = new GridData();        
        gData.widthHint = 60;
        btnOk.setLayoutData(gData);
        btnOk.addSelectionListener(new OkButtonSelectionListenerAdp());

        btnCancel = new Button(buttonComp, SWT.PUSH);
        btnCancel.setText("&Cancel");
        // Cancel reuses the OK button's GridData, so both buttons get the 60-pixel width hint.
        btnCancel.setLayoutData(gData);
        btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());

        IPreferenceStore store = PlatformUI.getPreferenceStore();        
    	// Spinners must exist before this call, because setMargins writes into them. It reads from
    	// the model, not from the store passed in.
    	loadPrefs(store);  
        
        // The 3x5 window is 30 pixels taller to fit its extra row.
        if(this.paperFormat.equals("3x5 Card") ){
        	shell.setSize(200, 280);
        }else{
        	shell.setSize(200, 250);
        }
        
        Rectangle shellBounds= parent.getBounds();
        Point dialogSize= shell.getSize();
        // Centers the dialog over the parent shell. For example, a parent at x 100 with width 800
        // and a dialog 200 wide gives x = 100 + (800 - 200) / 2 = 400.
        shell.setLocation(
            shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
            shellBounds.y + (shellBounds.height - dialogSize.y) / 2);

        shell.open();
        
        return returnVal;
	}
    
    /**
     * Checks the spinner values for the current format, shows a message and returns at the first
     * failure. If all checks pass, it saves through reloadPdfWithPrefs and then disposes the
     * window.
     */
    class OkButtonSelectionListenerAdp extends SelectionAdapter{
		 public void widgetSelected(SelectionEvent e) {
			 
			 // Every value is divided by 1000 to undo the three-digit spinner scale; for example,
			 // a selection of 2500 becomes 2.5. In this branch rightSpinner is Card 1 Top,
			 // topSpinner Card 2 Top and bottomSpinner Card 3 Top.
			 if(paperFormat.equals("3x5 Card")){
				double height = heightSpinner.getSelection();
				height = height /  Math.pow(10, 3);
				if(height < 1.5 || height > 4){
					PrintUtil.displayMessage(shell, 
		    				"Invalid", "Height should not be less than 1.5 and greater than 4.");
		    		return;
				}
				
				double top1 = rightSpinner.getSelection();
				top1 = top1 /  Math.pow(10, 3);
				if(top1 < .5 || top1 > 5){
					PrintUtil.displayMessage(shell, 
		    				"Invalid", "Card 1 Top should not be less than .5 and greater than 5.");
		    		return;
				}
				
				double top2 = topSpinner.getSelection();
				top2 = top2 /  Math.pow(10, 3);
				if(top2 < 3 || top2 > 7){
					PrintUtil.displayMessage(shell, 
		    				"Invalid", "Card 2 Top should not be less than 3 and greater than 7.");
		    		return;
				}
				
				double top3 = bottomSpinner.getSelection();
				top3 = top3 /  Math.pow(10, 3);
				if(top3 < 4 || top3 > 10){
					PrintUtil.displayMessage(shell, 
		    				"Invalid", "Card 3 Top should not be less than 4 and greater than 10.");
		    		return;
				}
				
				double leftMargin = leftSpinner.getSelection();
				double right = rightTextSpinner.getSelection();
				
				leftMargin = leftMargin / Math.pow(10, 3);
				right = right / Math.pow(10, 3);
				// Width check against a fixed 8.5 with 2 kept free for text. For example, right
				// 1.0 allows left up to 5.5, and left 5.6 is rejected.
				if(leftMargin > 8.5 - right - 2){
					 PrintUtil.displayMessage(shell, 
				    		"Invalid", "Left Margin exceeds paper width");
					 return;
				}
				
				// This is the mirror of the left check and fires only when the left check passed.
				// With left within its limit, right can still not exceed 8.5 - left - 2 here, so
				// the message appears only for the left case.
				if(right > 8.5 - leftMargin - 2){
					PrintUtil.displayMessage(shell, 
				    		"Invalid", "Right Margin exceeds paper width");
					return;
				}
			 }
			 
			 // The 4x6 branch has no Card 3 check, because bottomSpinner is null for this format.
			 if(paperFormat.equals("4x6 Card")){
					double height = heightSpinner.getSelection();
					height = height /  Math.pow(10, 3);
					if(height < 2 || height > 6){
						PrintUtil.displayMessage(shell, 
									"Invalid", "Height should not be less than 2 and greater than 6.");
						return;
					}
					
					double top1 = rightSpinner.getSelection();
					top1 = top1 /  Math.pow(10, 3);
					if(top1 <  1 || top1 > 6){
						PrintUtil.displayMessage(shell, 
											"Invalid", "Card 1 Top should not be less than 1 and greater than 6.");
						return;
					}
					
					double top2 = topSpinner.getSelection();
					top2 = top2 /  Math.pow(10, 3);
					// Card 2 must start at least 2 below Card 1. For example, Card 1 Top 1.5
					// requires Card 2 Top between 3.5 and 9.
					if(top2 <  top1 + 2 || top2 > 9){
						PrintUtil.displayMessage(shell, 
											"Invalid", "Card 2 Top should not be less than 9 and less than Card 1 Top + 2.");
						return;
					}
					
					double leftMargin = leftSpinner.getSelection();
					double right = rightTextSpinner.getSelection();
					
					leftMargin = leftMargin / Math.pow(10, 3);
					right = right / Math.pow(10, 3);
					if(leftMargin > 8.5 - right - 2){
						 PrintUtil.displayMessage(shell, 
					    		"Invalid", "Left Margin exceeds paper width");
						 return;
					}
					
					if(right > 8.5 - leftMargin - 2){
						PrintUtil.displayMessage(shell, 
					    		"Invalid", "Right Margin exceeds paper width");
						return;
					}
				 }

			 // The only branch that uses paper_width. rightSpinner holds the right margin here,
			 // not a card offset.
			 if(paperFormat.equals("Full Page") || paperFormat.equals("Custom Size")){
				double leftMargin = leftSpinner.getSelection();
				double right = rightSpinner.getSelection();
				
				leftMargin = leftMargin / Math.pow(10, 3);
				right = right / Math.pow(10, 3);
				
				// These two checks apply only while the remaining width is positive. The pair
				// after them catches the case where one margin alone leaves less than 2, the last
				// also both margins at paper_width - 2, which leaves no remainder. For
				// example, paper_width 8.5 and right 1.0 allow left up to 5.5.
				if(leftMargin > paper_width - right - 2  && paper_width - right - 2 > 0){
					 PrintUtil.displayMessage(shell, 
							 "Invalid", "Left Margin exceeds paper width");
					 return;
				}
				
				if(right > paper_width - leftMargin - 2  && paper_width - leftMargin - 2 > 0){
					PrintUtil.displayMessage(shell, 
				    		"Invalid", "Right Margin exceeds paper width");
					return;
				}
				
				// With negative remaining width, the guarded checks above were skipped. For
				// example, paper_width 4 and right 3 gives 4 - 3 - 2 = -1, which is caught here.
				if(paper_width - right - 2 < 0){
					PrintUtil.displayMessage(shell, 
							"Invalid", "Left Margin exceeds paper width");
					return;
				}
				
				// Unlike the strict < 0 test above, <= 0 also rejects a left margin that leaves
				// exactly zero width.
				if(paper_width - leftMargin - 2 <= 0){
					PrintUtil.displayMessage(shell, 
				    		"Invalid", "Right Margin exceeds paper width");
					return;
				}

			 }
			 
			 // Runs only when no check above returned, so invalid values never reach the
			 // preference store.
			 reloadPdfWithPrefs();
			 shell.dispose();
		 }
	}

	/**
	 * Copies the model's margin strings into the spinners, scaling by 1000 and truncating to int;
	 * "1.25" becomes 1250. Spinner.setSelection clamps values outside 100..20000, so 0.05 shows as
	 * 0.100. A string that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	private void setMargins(){
		if(this.paperFormat.equals("3x5 Card")){
	    	leftSpinner.setSelection((int)(Double.parseDouble(model.getLeftMargin()) * Math.pow(10, 3)));
	        rightTextSpinner.setSelection((int)(Double.parseDouble(model.getRightMargin()) * Math.pow(10, 3)));
	        // Card formats keep Card 1 Top in the model's top margin and Card 2 and 3 in top2 and
	        // top3, matching the row mapping used in open().
	        rightSpinner.setSelection((int)(Double.parseDouble(model.getTopMargin()) * Math.pow(10, 3)));
	        topSpinner.setSelection((int)(Double.parseDouble(model.getTop2Margin()) * Math.pow(10, 3)));
	        bottomSpinner.setSelection((int)(Double.parseDouble(model.getTop3Margin()) * Math.pow(10, 3)));
	        heightSpinner.setSelection((int)(Double.parseDouble(model.getTextHeight()) * Math.pow(10, 3)));
	    }else if(this.paperFormat.equals("4x6 Card")){
	    	leftSpinner.setSelection((int)(Double.parseDouble(model.getLeftMargin()) * Math.pow(10, 3)));
	        rightTextSpinner.setSelection((int)(Double.parseDouble(model.getRightMargin()) * Math.pow(10, 3)));
	        rightSpinner.setSelection((int)(Double.parseDouble(model.getTopMargin()) * Math.pow(10, 3)));
	        topSpinner.setSelection((int)(Double.parseDouble(model.getTop2Margin()) * Math.pow(10, 3)));
	        heightSpinner.setSelection((int)(Double.parseDouble(model.getTextHeight()) * Math.pow(10, 3)));
	    }else if(this.paperFormat.equals("Full Page")){
	    	leftSpinner.setSelection((int)(Double.parseDouble(model.getLeftMargin()) * Math.pow(10, 3)));
	        rightSpinner.setSelection((int)(Double.parseDouble(model.getRightMargin()) * Math.pow(10, 3)));
	        topSpinner.setSelection((int)(Double.parseDouble(model.getTopMargin()) * Math.pow(10, 3)));
	        bottomSpinner.setSelection((int)(Double.parseDouble(model.getBottomMargin()) * Math.pow(10, 3)));
	    }else if(this.paperFormat.equals("Custom Size")){
	    	leftSpinner.setSelection((int)(Double.parseDouble(model.getLeftMargin()) * Math.pow(10, 3)));
	        rightSpinner.setSelection((int)(Double.parseDouble(model.getRightMargin()) * Math.pow(10, 3)));
	        topSpinner.setSelection((int)(Double.parseDouble(model.getTopMargin()) * Math.pow(10, 3)));
	        bottomSpinner.setSelection((int)(Double.parseDouble(model.getBottomMargin()) * Math.pow(10, 3)));
	    }
	}
	
	/**
	 * Writes the spinner values, divided by 1000, as strings under the preference keys the current
	 * model provides. It then replaces the model with a new PrintModel for the same format and
	 * theme flag and passes it to the parent. The keys are read from the old model before it is
	 * replaced.
	 */
	public void reloadPdfWithPrefs(){
		IPreferenceStore store = PlatformUI.getPreferenceStore();
	
		// The paper format is stored first, for every format, even one that matches no branch
		// below.
		store.putValue("_paperformat", this.paperFormat);
		if(this.paperFormat.equals("3x5 Card")){
			double right = rightTextSpinner.getSelection();
			// A zero selection stays 0.0, and any other value is scaled, so 1750 is stored as
			// "1.75".
			if(right != 0){
				right = right / Math.pow(10, 3);
			}

			double height = heightSpinner.getSelection();
			if(height != 0){
				height = height / Math.pow(10, 3);
			}

			double top1 = rightSpinner.getSelection();
			if(top1 != 0){
				top1 = top1 / Math.pow(10, 3);
			}

			double top2 = topSpinner.getSelection();
			if(top2 != 0){
				top2 = top2 / Math.pow(10, 3);
			}
			
			double top3 = bottomSpinner.getSelection();
			if(top3 != 0){
				top3 = top3 / Math.pow(10, 3);
			}

	        double leftMargin = leftSpinner.getSelection();
	        if(leftMargin != 0){
	        	leftMargin = leftMargin /  Math.pow(10, 3);
	        }
	        
	        // Card 1 Top is saved under the top-margin key, which setMargins reads back into
	        // rightSpinner.
	        store.putValue(model.getLeftMarginPref(), String.valueOf(leftMargin));
	        store.putValue(model.getRightMarginPref(), String.valueOf(right));
	        store.putValue(model.getTextHeightPref(), String.valueOf(height));            
			store.putValue(model.getTopMarginPref(), String.valueOf(top1));            	                
			store.putValue(model.getTop2MarginPref(), String.valueOf(top2));            	                
			store.putValue(model.getTop3MarginPref(), String.valueOf(top3)); 
			
			// The new model is built only after all preference values are written.
			model = new PrintModel(paperFormat, printTheme);
			parent.setModel(model);
		}else if(this.paperFormat.equals("4x6 Card")){
			double right = rightTextSpinner.getSelection();
			if(right != 0){
				right = right / Math.pow(10, 3);
			}

			double height = heightSpinner.getSelection();
			if(height != 0){
				height = height / Math.pow(10, 3);
			}

			double top1 = rightSpinner.getSelection();
			if(top1 != 0){
				top1 = top1 / Math.pow(10, 3);
			}

			double top2 = topSpinner.getSelection();
			if(top2 != 0){
				top2 = top2 / Math.pow(10, 3);
			}

			double leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0){
				leftMargin = leftMargin /  Math.pow(10, 3);
			}

			// The 4x6 format writes no top3 value, because it has no Card 3 row.
			store.putValue(model.getLeftMarginPref(), String.valueOf(leftMargin));
			store.putValue(model.getRightMarginPref(), String.valueOf(right));
			store.putValue(model.getTextHeightPref(), String.valueOf(height)); 
			store.putValue(model.getTopMarginPref(), String.valueOf(top1));
			store.putValue(model.getTop2MarginPref(), String.valueOf(top2));

			model = new PrintModel(paperFormat, printTheme);
			parent.setModel(model);
		}else if(this.paperFormat.equals("Full Page")){
			double top = topSpinner.getSelection();
			if(top != 0){
				top = top / Math.pow(10, 3);
			}

			double right = rightSpinner.getSelection();
			if(right != 0){
				right = right / Math.pow(10, 3);
			}

			double bottom = bottomSpinner.getSelection();
			if(bottom != 0){
				bottom = bottom / Math.pow(10, 3);
			}
			double leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0){
				leftMargin = leftMargin /  Math.pow(10, 3);
			}

			// Full and custom pages write top, bottom, right and left, and no height or card
			// offsets.
			store.putValue(model.getTopMarginPref(), String.valueOf(top));
			store.putValue(model.getBottomMarginPref(), String.valueOf(bottom));
			store.putValue(model.getRightMarginPref(), String.valueOf(right));
			store.putValue(model.getLeftMarginPref(), String.valueOf(leftMargin));

			model = new PrintModel(paperFormat, printTheme);
			parent.setModel(model);
		}else if(this.paperFormat.equals("Custom Size")){
			double top = topSpinner.getSelection();
			if(top != 0){
				top = top / Math.pow(10, 3);
			}

			double right = rightSpinner.getSelection();
			if(right != 0){
				right = right / Math.pow(10, 3);
			}

			double bottom = bottomSpinner.getSelection();
			if(bottom != 0){
				bottom = bottom / Math.pow(10, 3);
			}

			double leftMargin = leftSpinner.getSelection();
			if(leftMargin != 0){
				leftMargin = leftMargin /  Math.pow(10, 3);
			}

			store.putValue(model.getTopMarginPref(), String.valueOf(top));
			store.putValue(model.getBottomMarginPref(), String.valueOf(bottom));
			store.putValue(model.getRightMarginPref(), String.valueOf(right));
			store.putValue(model.getLeftMarginPref(), String.valueOf(leftMargin));

			model = new PrintModel(paperFormat, printTheme);
			parent.setModel(model);
		}
	}
    
    
    /**
     * Closes the window without saving and marks the result -1; the model and the preference store
     * are left unchanged.
     */
    class CancelButtonSelectionListenerAdp extends SelectionAdapter{
	 	public void widgetSelected(SelectionEvent e) {
	 		returnVal = -1;
	 		shell.dispose();
	 	}
    }
    
    /**
     * Fills the spinners by delegating to setMargins. It must run after all spinners for the
     * current format exist.
     */
    private void loadPrefs(IPreferenceStore store){
    	setMargins();
    }
    
    /**
     * If the height spinner reads zero or less, this resets it to the model's stored text height
     * and shows a message. It needs heightSpinner to exist, which holds only for card formats.
     */
    private void validateHeight(){
    	
		double height =  heightSpinner.getSelection();
		if(height <= 0){
			heightSpinner.setSelection((int)(Double.parseDouble(model.getTextHeight()) * Math.pow(10, 3)));
			PrintUtil.displayMessage(getShell(), "Invalid", 
					"Height should be greater than Zero");
			return;
		}		
    }
}
