/*
 * Builds and runs a modal settings window for printing recipes to PDF: fonts for title, header and
 * body, format check boxes, paper format and size, margins and the first card to print on. open()
 * builds every widget, reads the workbench preference store into the widgets and into string
 * fields, then decides which controls are enabled from the paper format and the print type of the
 * editor input. Listeners keep those fields and a PrintModel in step as the user works, and the
 * margin dialogs receive that model together with this dialog. OK writes everything back to the
 * store through reloadPdfWithPrefs and asks the editor's refresh listener to redraw; Cancel and
 * the hyperlink just dispose the shell.
 */
package de.lansano.pdf4eclipse.editors;

import com.dvo.cookn.core.support.PlatformSupport;
import com.dvo.cookn.core.util.Version;
import com.dvo.cookn.fop.PrintModel;
import com.dvo.cookn.fop.PrintType;

import java.awt.Color;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Class to set presets for PDF page based on User settings
 */
public class SettingsDialog extends Dialog {

  
  /**
   * Passed to the refresh listener's displayUrl when the hyperlink in the Paper Size group is
   * activated.
   */
  private static final String URL = "http://www.recipecards.example/decorative.php";
  /**
   * Combo item texts. They are also the stored value of the _paperformat preference and the values
   * every format branch compares against, so changing one changes which saved format is
   * recognised.
   */
  public static final String CUSTOM_SIZE = "Custom Size";
  public static final String A4 = "Full Page";
  public static final String _4X6_CARD = "4x6 Card";
  public static final String _3X5_CARD = "3x5 Card";
  
  /**
   * Built in open() as the window that holds every control; the OK, Cancel and link handlers end
   * the dialog by disposing it.
   */
  private Shell shell;

  /**
   * Set to Window.OK at the start of open() and to -1 by the Cancel handler.
   */
  private int returnVal;

  private Button twoColsBtn = null;
  private Button showImageBtn = null;
  private Button showNutBtn = null;
  private Button multipleRecipesBtn = null;
  private Button includeRecipeNamesInTableOfContentsBtn = null;
  private Button brandInfoBtn = null;
  private Button reduceSpaceBtn = null;
  private Button headerFontBtn = null;
  private Button titleFontBtn = null;
  private Button bodyFontBtn = null;
  private Button printThemesBtn = null;
  private Button printBackBtn = null;
  private Button adjustMarginsBtn = null;
  private Button adjustThemeMarginsBtn = null;
  /**
   * Editor input given at construction; only a PDFEditorInput is used, for its print type and its
   * refresh listener, and a null or other input leaves the enable flags at their declared
   * defaults.
   */
  private IEditorInput input = null;
  private Combo paperFormatCombo = null;
  private Spinner widthSpinner = null;
  private Spinner heightSpinner = null;
  private Button startCardOne = null;
  private Button startCardTwo = null;
  private Button startCardThree = null;
  private Button btnOk;
  private Button btnCancel;

  // Font and paper format settings:
  private String headerFontSize = "14";
  /**
   * Font settings are kept as text in the same form as the preferences: size in points as a
   * decimal string, style normal or italic, weight normal or bold, color as #rrggbb. The font
   * handlers parse them back with Integer.parseInt and Color.decode, so a stored value in another
   * form makes those calls throw.
   */
  private String headerfontfamily = "Times New Roman";
  private String headerfontstyle = "normal";
  private String headerfontcolor = "#000000";
  private String headerfontweight = "normal";
  private String titleFontSize = "20";
  private String titlefontfamily = "Times New Roman";
  private String titlefontstyle = "normal";
  private String titlefontcolor = "#000000";
  private String titlefontweight = "normal";
  /**
   * Holds one of the four format constants; it is set from the combo, from the stored preference
   * or to Full Page on reset, and it selects which size pair setPaperSizeAndMargins shows.
   */
  private String paperFormat = A4;
  
  /**
   * Saved sizes per format, in inches as decimal strings; each pair starts at 11 by 8.5, loadPrefs
   * replaces them with stored values, and setPaperSizeAndMargins multiplies by 1000 for the
   * spinners, so 8.5 becomes 8500. The 4x6 pair is stored under the _2paper keys.
   */
  private String _4paperHeight = "11";
  private String _4paperWidth = "8.5";
  private String _3paperHeight = "11";
  private String _3paperWidth = "8.5";
  private String A4paperHeight = "11";
  private String A4paperWidth = "8.5";
  private String CpaperHeight = "11";
  private String CpaperWidth = "8.5";
  /**
   * First card to print on, as 1, 2 or 3; only the card formats save it, and only 3x5 offers the
   * third card.
   */
  private String startCard = "1";
  
  /**
   * Body font settings, in the same text forms as the title and header fields.
   */
  String bodyFontSize = "10";
  String bodyfontfamily = "Times New Roman";
  String bodyfontstyle = "normal";
  String bodyfontcolor = "#000000";
  String bodyfontweight = "normal";
  
  /**
   * Enable flags derived from the editor's print type in open(); the combo listener and the reset
   * handler read them again whenever a format change re-enables controls.
   */
  private boolean cardFormat = true;
  private boolean enableThemePrint = true;
  private boolean enableMultipleRecipes = true;
  private boolean enableincludeRecipeNamesInTableOfContents = false;
  private boolean enableBrandInfo = false;
  /** True for MENU, SHOPPING and LIST, whose format controls stay disabled. */
  private boolean disableBoxes = false;
  /**
   * Current print model for the paper format and the effective theme choice; a new one is built on
   * every format or theme change and on reset, and it is handed to both margin dialogs.
   */
  private PrintModel model = null;
  private Button btnDefault = null;

  /**
   * Only stores the parent and the input; no widgets exist until open() runs, so methods that read
   * controls, such as reloadPdfWithPrefs, depend on open() having been called.
   */
  protected SettingsDialog(Shell parentShell, IEditorInput input) {
    super(parentShell);
    this.input = input;
  }

  /**
   * Adds nothing to Dialog.close; the buttons end this dialog by disposing the shell built in
   * open().
   */
  @Override
  public boolean close() {
    return super.close();
  }

  /**
   * Builds the whole window on each call, loads preferences, applies the enable rules and shows
   * the shell, then returns without running an event loop; results reach the rest of the program
   * through the preference store and the refresh listener.
   */
  @Override
  public int open() {
    returnVal = Window.OK;
    Shell parent = getParentShell();
    // APPLICATION_MODAL blocks input to the other application windows while the settings shell is
    // open.
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);

    shell.setText("Settings");
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 1;
    shell.setLayout(layout);
    shell.setLayout(new GridLayout());

    // Two-column body: the left column takes fonts, paper format and start card, the right column
    // the format options and margins; the button row added later spans both columns.
    Composite parentCmp = new Composite(shell, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 10;
    parentCmp.setLayout(layout);

    Composite leftCmp = new Composite(parentCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 10;
    leftCmp.setLayout(layout);

    Composite rightCmp = new Composite(parentCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 10;
    rightCmp.setLayout(layout);

    Group group = new Group(leftCmp, SWT.SHADOW_ETCHED_IN);
    group.setText("Fonts");
    layout = new GridLayout();
    layout.numColumns = 1;
    group.setLayout(layout);
    GridData gData = new GridData();
    gData.widthHint = 170;
    gData.heightHint = 95;
    group.setLayoutData(gData);

    titleFontBtn = new Button(group, SWT.PUSH);
    gData = new GridData();
    titleFontBtn.setLayoutData(gData);
    titleFontBtn.setText("Change Title Font");
    titleFontBtn.addSelectionListener(new SelectionListener() {

      // Seeds the font dialog with the current title font, turning the style and weight words into
      // SWT bits, so italic plus bold gives SWT.ITALIC | SWT.BOLD, and turning the #rrggbb text
      // into an RGB. A cancelled dialog returns null and leaves every field as it was.
      public void widgetSelected(SelectionEvent event) {
        FontDialog dialog = new FontDialog(parentCmp.getShell());
        int style = 0;
        if (titlefontstyle.equals("italic"))
          style = SWT.ITALIC;
        if (titlefontweight.equals("bold"))
          style = style | SWT.BOLD;
        FontData oldData = new FontData(titlefontfamily, Integer.parseInt(titleFontSize), style);
        FontData[] fonts = new FontData[1];
        fonts[0] = oldData;
        dialog.setFontList(fonts);
        Color c = Color.decode(titlefontcolor);
        dialog.setRGB(new RGB(c.getRed(), c.getGreen(), c.getBlue()));
        FontData data = dialog.open();
        // dialog cancelled
        if (data == null)
          return;
        // Height is the chosen point size, stored back as text; the four style values normal,
        // bold, italic and bold italic map to the style and weight words the preferences use.
        titleFontSize = String.valueOf(data.getHeight());
        style = data.getStyle();
        titlefontstyle = "";
        if (style == SWT.NORMAL) {
          titlefontstyle = "normal";
          titlefontweight = "normal";
        }
        else if (style == SWT.BOLD) {
          titlefontstyle = "normal";
          titlefontweight = "bold";
        }
        else if (style == SWT.ITALIC) {
          titlefontstyle = "italic";
          titlefontweight = "normal";
        }
        else if (style == (SWT.ITALIC | SWT.BOLD)) {
          titlefontstyle = "italic";
          titlefontweight = "bold";
        }
        titlefontfamily = data.getName();
        RGB titleFontColor = dialog.getRGB();
        int red = titleFontColor.red;
        int green = titleFontColor.green;
        int blue = titleFontColor.blue;

        // Converts the chosen RGB to #rrggbb: the mask drops the alpha byte and zeros pad the
        // left, so pure blue gives ff, padded to 0000ff and stored as #0000ff.
        c = new java.awt.Color(red, green, blue);
        String hexString = Integer.toString(c.getRGB() & 0xffffff, 16);
        while (hexString.length() < 6) {
          hexString = "0" + hexString;
        }
        hexString = "#" + hexString;
        titlefontcolor = hexString;
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    titleFontBtn.setLocation(10, 20);
    titleFontBtn.pack();
    
    headerFontBtn = new Button(group, SWT.PUSH);
    gData = new GridData();
    headerFontBtn.setLayoutData(gData);
    headerFontBtn.setText("Change Header Font");
    headerFontBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {
        FontDialog dialog = new FontDialog(parentCmp.getShell());
        int style = 0;
        if (headerfontstyle.equals("italic"))
          style = SWT.ITALIC;
        if (headerfontweight.equals("bold"))
          style = style | SWT.BOLD;
        FontData oldData = new FontData(headerfontfamily, Integer.parseInt(headerFontSize), style);
        FontData[] fonts = new FontData[1];
        fonts[0] = oldData;
        dialog.setFontList(fonts);
        Color c = Color.decode(headerfontcolor);
        dialog.setRGB(new RGB(c.getRed(), c.getGreen(), c.getBlue()));
        FontData data = dialog.open();
        // dialog cancelled
        if (data == null)
          return;
        headerFontSize = String.valueOf(data.getHeight());
        style = data.getStyle();
        headerfontstyle = "";
        if (style == SWT.NORMAL) {
          headerfontstyle = "normal";
          headerfontweight = "normal";
        }
        else if (style == SWT.BOLD) {
          headerfontstyle = "normal";
          headerfontweight = "bold";
        }
        else if (style == SWT.ITALIC) {
          headerfontstyle = "italic";
          headerfontweight = "normal";
        }
        else if (style == (SWT.ITALIC | SWT.BOLD)) {
          headerfontstyle = "italic";
          headerfontweight = "bold";
        }
        headerfontfamily = data.getName();
        RGB headerFontColor = dialog.getRGB();
        int red = headerFontColor.red;
        int green = headerFontColor.green;
        int blue = headerFontColor.blue;

        c = new java.awt.Color(red, green, blue);
        String hexString = Integer.toString(c.getRGB() & 0xffffff, 16);
        while (hexString.length() < 6) {
          hexString = "0" + hexString;
        }
        hexString = "#" + hexString;
        headerfontcolor = hexString;
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    headerFontBtn.setLocation(10, 50);
    headerFontBtn.pack();
    
    ((GridData)titleFontBtn.getLayoutData()).widthHint = headerFontBtn.getBounds().width;

    bodyFontBtn = new Button(group, SWT.PUSH);
    bodyFontBtn.setText("Change Body Font");
    gData = new GridData();
    gData.widthHint = headerFontBtn.getBounds().width;
    bodyFontBtn.setLayoutData(gData);

    bodyFontBtn.addSelectionListener(new SelectionListener() {

      // Same round trip as the title handler, applied to the body fields and parented on the
      // dialog shell.
      public void widgetSelected(SelectionEvent event) {
        FontDialog dialog = new FontDialog(shell);
        int style = 0;
        if (bodyfontstyle.equals("italic"))
          style = SWT.ITALIC;
        if (bodyfontweight.equals("bold"))
          style = style | SWT.BOLD;
        FontData oldData = new FontData(bodyfontfamily, Integer.parseInt(bodyFontSize), style);
        FontData[] fonts = new FontData[1];
        fonts[0] = oldData;
        dialog.setFontList(fonts);
        Color c = Color.decode(bodyfontcolor);
        dialog.setRGB(new RGB(c.getRed(), c.getGreen(), c.getBlue()));
        FontData data = dialog.open();
        // dialog cancelled
        if (data == null)
          return;
        bodyFontSize = String.valueOf(data.getHeight());
        style = data.getStyle();
        if (style == SWT.NORMAL) {
          bodyfontstyle = "normal";
          bodyfontweight = "normal";
        }
        else if (style == SWT.BOLD) {
          bodyfontstyle = "normal";
          bodyfontweight = "bold";
        }
        else if (style == SWT.ITALIC) {
          bodyfontstyle = "italic";
          bodyfontweight = "normal";
        }
        else if (style == (SWT.ITALIC | SWT.BOLD)) {
          bodyfontstyle = "italic";
          bodyfontweight = "bold";
        }
        bodyfontfamily = data.getName();
        RGB bodyFontColor = dialog.getRGB();
        int red = bodyFontColor.red;
        int green = bodyFontColor.green;
        int blue = bodyFontColor.blue;

        c = new java.awt.Color(red, green, blue);
        String hexString = Integer.toString(c.getRGB() & 0xffffff, 16);
        while (hexString.length() < 6) {
          hexString = "0" + hexString;
        }
        hexString = "#" + hexString;
        bodyfontcolor = hexString;
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    bodyFontBtn.setLocation(10, 80);
    bodyFontBtn.pack();

    // The Format group gets no layout, so each check box keeps the position given by setLocation,
    // 25 pixels apart, and pack sizes the group around them.
    Group group2 = new Group(rightCmp, SWT.SHADOW_ETCHED_IN);
    group2.setText("Format");
    

    twoColsBtn = new Button(group2, SWT.CHECK);
    twoColsBtn.setText("Ingredients in Two Columns");
    // The check boxes are read only when OK is pressed, so their selection listeners do nothing.
    twoColsBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {

      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    twoColsBtn.setLocation(10, 20);
    twoColsBtn.pack();

    reduceSpaceBtn = new Button(group2, SWT.CHECK);
    reduceSpaceBtn.setText("Remove Excess");
    reduceSpaceBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {

      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    reduceSpaceBtn.setLocation(10, 45);
    reduceSpaceBtn.pack();

    showImageBtn = new Button(group2, SWT.CHECK);
    showImageBtn.setText("Print Images");
    showImageBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {

      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    showImageBtn.setLocation(10, 70);
    showImageBtn.pack();
    

    showNutBtn = new Button(group2, SWT.CHECK);
    showNutBtn.setText("Include Nutritional Info");
    showNutBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {
        
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    showNutBtn.setLocation(10, 95);
    showNutBtn.pack();
    
    multipleRecipesBtn = new Button(group2, SWT.CHECK);
    multipleRecipesBtn.setText("Multiple Recipes per Page");
    multipleRecipesBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {
        
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    multipleRecipesBtn.setLocation(10, 120);
    multipleRecipesBtn.pack();
    
    includeRecipeNamesInTableOfContentsBtn = new Button(group2, SWT.CHECK);
    includeRecipeNamesInTableOfContentsBtn.setText("Include Recipe Names in Table of Contents");
    includeRecipeNamesInTableOfContentsBtn.addSelectionListener(new SelectionListener() {
      
      @Override
      public void widgetSelected(SelectionEvent arg0) {

      }

      @Override
      public void widgetDefaultSelected(SelectionEvent arg0) {
        
      }
    });
    includeRecipeNamesInTableOfContentsBtn.setLocation(10, 145);
    includeRecipeNamesInTableOfContentsBtn.pack();
    
    brandInfoBtn = new Button(group2, SWT.CHECK);
    brandInfoBtn.setText("Print Brand Name");
    brandInfoBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {
        
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    brandInfoBtn.setLocation(10, 170);
    brandInfoBtn.pack();
    

    printBackBtn = new Button(group2, SWT.CHECK);
    printBackBtn.setText("Print on Back of Cards");
    printBackBtn.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent event) {

      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    printBackBtn.setLocation(10, 195);
    printBackBtn.pack();
    
    printThemesBtn = new Button(group2, SWT.CHECK);
    printThemesBtn.setText("Print with theme attributes");
    printThemesBtn.addSelectionListener(new SelectionListener() {

      // Theme margins follow the theme box only while a card format is chosen; on the sheet
      // formats this handler leaves that button as it is. The model is rebuilt with the theme flag
      // true only when the box is both enabled and checked.
      public void widgetSelected(SelectionEvent event) {
        if (paperFormatCombo.getText().equals(SettingsDialog._3X5_CARD) || paperFormatCombo.getText().equals(SettingsDialog._4X6_CARD)) {
          adjustThemeMarginsBtn.setEnabled(printThemesBtn.getSelection()); 
        }
        model = new PrintModel(paperFormat, (printThemesBtn.getEnabled() && printThemesBtn.getSelection()));
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    // Only version 11 gives the box a position and size; otherwise it is hidden, yet the enable
    // rules still touch it and OK still saves its selection.
    if (Version.isVersion11()) {
      printThemesBtn.setLocation(10, 220);
      printThemesBtn.pack();
      printThemesBtn.setVisible(true);
    }
    else 
      printThemesBtn.setVisible(false);
    
    group2.pack();

    Composite comboComp = new Composite(leftCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    comboComp.setLayout(layout);
    gData = new GridData();
    gData.horizontalSpan = 1;
    comboComp.setLayoutData(gData);

    Label label = new Label(comboComp, SWT.NONE);
    label.setText("Paper Format");
    gData = new GridData();
    if (PlatformSupport.isMac()) {
      gData.widthHint = 80;
    } else
      gData.widthHint = 70;
    label.setLayoutData(gData);

    // Read-only, so the combo text is always one of the items set below.
    paperFormatCombo = new Combo(comboComp, SWT.READ_ONLY);

    // The print type sets the enable flags before the combo is filled: MENU and SHOPPING drop card
    // formats and theme printing, SHOPPING also allows the brand box, COOKBOOK and CHAPTER allow
    // several recipes per page with table-of-contents names only for COOKBOOK, and LIST ends with
    // the most restricted set.
    if (input != null && input instanceof PDFEditorInput) {
      PDFEditorInput editorInput = (PDFEditorInput) input;
      PrintType type = editorInput.getPdfPrint().getPrintType();
      if (type == PrintType.MENU || type == PrintType.SHOPPING) {
        if (type == PrintType.SHOPPING)
          enableBrandInfo = true;
        disableBoxes = true;
        cardFormat = false;
        enableThemePrint = false;
      }
      if (type == PrintType.COOKBOOK || type == PrintType.CHAPTER) {
        enableMultipleRecipes = true;
        enableincludeRecipeNamesInTableOfContents = type == PrintType.COOKBOOK;
      }
      else {
        enableMultipleRecipes = false;
        enableincludeRecipeNamesInTableOfContents = false;
      }
      if (type == PrintType.LIST) {
        enableMultipleRecipes = false;
        enableincludeRecipeNamesInTableOfContents = false;
        cardFormat = false;
        enableThemePrint = false;
        disableBoxes = true;
        enableBrandInfo = false;
      }
    }
    

    // Without card formats only Full Page and Custom Size are offered; a stored card format is
    // turned into Full Page further down so the combo is never asked to show an item it lacks.
    if (!cardFormat)
      paperFormatCombo.setItems(new String[] { SettingsDialog.A4,
        SettingsDialog.CUSTOM_SIZE });
    else 
      paperFormatCombo.setItems(new String[] { SettingsDialog._3X5_CARD, 
        SettingsDialog._4X6_CARD, SettingsDialog.A4, SettingsDialog.CUSTOM_SIZE });
    gData = new GridData();
    if (PlatformSupport.isMac()) {
      gData.widthHint = 100;
    }
    paperFormatCombo.setLayoutData(gData);
    paperFormatCombo.addSelectionListener(new SelectionListener() {

      // Each branch enables the controls that fit the chosen format and builds a new model with
      // the effective theme flag. The start cards offered are all three for 3x5, the first two for
      // 4x6, and none for Full Page and Custom Size, where their selections are also cleared.
      public void widgetSelected(SelectionEvent e) {
        paperFormat = paperFormatCombo.getText();
        if (paperFormat.equals(SettingsDialog._3X5_CARD)) {
          twoColsBtn.setEnabled(false);
          showImageBtn.setEnabled(false);
          showNutBtn.setEnabled(false);
          multipleRecipesBtn.setEnabled(false);
          brandInfoBtn.setEnabled(false);
          startCardOne.setEnabled(true);
          startCardTwo.setEnabled(true);
          startCardThree.setEnabled(true);
          printThemesBtn.setEnabled(true);
          printBackBtn.setEnabled(true);
          adjustThemeMarginsBtn.setEnabled(printThemesBtn.getSelection() && printThemesBtn.getEnabled());
          widthSpinner.setEnabled(false);
          heightSpinner.setEnabled(false);
          includeRecipeNamesInTableOfContentsBtn.setEnabled(false);
          model = new PrintModel(SettingsDialog._3X5_CARD, (printThemesBtn.getEnabled() && printThemesBtn.getSelection()));
        } else if (paperFormat.equals(SettingsDialog._4X6_CARD)) {
          twoColsBtn.setEnabled(true);
          showImageBtn.setEnabled(true);
          showNutBtn.setEnabled(true);
          multipleRecipesBtn.setEnabled(false);
          brandInfoBtn.setEnabled(false);
          startCardOne.setEnabled(true);
          startCardTwo.setEnabled(true);
          startCardThree.setEnabled(false);
          startCardThree.setSelection(false);
          printThemesBtn.setEnabled(true);
          printBackBtn.setEnabled(true);
          adjustThemeMarginsBtn.setEnabled(true);
          adjustThemeMarginsBtn.setEnabled(printThemesBtn.getSelection() && printThemesBtn.getEnabled());
          model = new PrintModel(SettingsDialog._4X6_CARD, (printThemesBtn.getEnabled() && printThemesBtn.getSelection()));
          widthSpinner.setEnabled(false);
          heightSpinner.setEnabled(false);
          includeRecipeNamesInTableOfContentsBtn.setEnabled(false);
        }
        else {
          // Custom Size turns off theme printing and theme margins and unlocks the size spinners;
          // Full Page does the reverse and reapplies the print-type flags for multiple recipes,
          // table of contents and brand.
          if (paperFormat.equals(SettingsDialog.CUSTOM_SIZE)) {
            printThemesBtn.setEnabled(false);
            adjustThemeMarginsBtn.setEnabled(false);
            widthSpinner.setEnabled(true);
            heightSpinner.setEnabled(true);
            brandInfoBtn.setEnabled(enableBrandInfo);
          }
          else {
            printThemesBtn.setEnabled(true);
            multipleRecipesBtn.setEnabled(enableMultipleRecipes);
            includeRecipeNamesInTableOfContentsBtn.setEnabled(enableincludeRecipeNamesInTableOfContents);
            brandInfoBtn.setEnabled(enableBrandInfo);
            adjustThemeMarginsBtn.setEnabled(printThemesBtn.getSelection() && printThemesBtn.getEnabled());
            widthSpinner.setEnabled(false);
            heightSpinner.setEnabled(false);
          }
          twoColsBtn.setEnabled(true);
          showImageBtn.setEnabled(true);
          showNutBtn.setEnabled(true);
          startCardOne.setEnabled(false);
          startCardTwo.setEnabled(false);
          startCardThree.setEnabled(false);
          startCardOne.setSelection(false);
          startCardTwo.setSelection(false);
          startCardThree.setSelection(false);
          printBackBtn.setEnabled(false);
          model = new PrintModel(paperFormat, (printThemesBtn.getEnabled() && printThemesBtn.getSelection()));

        }
        // Loads the saved size for the new format into the spinners, then for MENU, SHOPPING and
        // LIST switches off again the boxes the branches above may have enabled, so this order has
        // to stay.
        setPaperSizeAndMargins();
        if (input != null && input instanceof PDFEditorInput) {
          PDFEditorInput editorInput = (PDFEditorInput) input;
          PrintType type = editorInput.getPdfPrint().getPrintType();
          if (type == PrintType.MENU || type == PrintType.SHOPPING || type==PrintType.LIST)
            disableButtons();
        }
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }
    });


    Group group3 = new Group(comboComp, SWT.SHADOW_ETCHED_IN);
    group3.setText("Paper Size");
    gData = new GridData();
    gData.horizontalSpan = 2;
    gData.widthHint = 180;
    if (PlatformSupport.isMac()) {
      gData.heightHint = 100;
    } else
      gData.heightHint = 77;
    group3.setLayoutData(gData);

    label = new Label(group3, SWT.NONE);
    label.setText("Width");
    label.setLocation(10, 20);
    label.pack();
    
    // spinner values are inches with three decimal digits
    widthSpinner = new Spinner(group3, SWT.BORDER);
    gData = new GridData();
    gData.widthHint = 40;
    widthSpinner.setLayoutData(gData);
    widthSpinner.setDigits(3);
    // An increment of 100 steps by 0.1 inch, and the range 100 to 20000 is 0.1 to 20 inches; SWT
    // adjusts setSelection values outside the range into it, including the 0 used when no size is
    // stored.
    widthSpinner.setIncrement(100);
    widthSpinner.setLocation(60, 20);
    widthSpinner.setMinimum(100);
    widthSpinner.setMaximum(20000);
    widthSpinner.pack();

    label = new Label(group3, SWT.NONE);
    label.setText("Height");
    label.setLocation(10, 45);
    label.pack();
    
    heightSpinner = new Spinner(group3, SWT.BORDER);
    gData = new GridData();
    gData.widthHint = 40;
    heightSpinner.setLayoutData(gData);
    heightSpinner.setDigits(3);
    heightSpinner.setIncrement(100);
    heightSpinner.setLocation(60, 45);
    heightSpinner.setMinimum(100);
    heightSpinner.setMaximum(20000);
    heightSpinner.pack();

    
    Hyperlink link = new Hyperlink(group3, SWT.NONE);
    link.setText("Printer-Ready Recipe Cards");
    link.setLocation(10, 75);
    gData = new GridData();
    gData.horizontalSpan = 2;
    gData.widthHint = 160;
    link.setLayoutData(gData);

    if(PlatformSupport.isMac()) {
      link.setFont(new Font(shell.getDisplay(), new FontData("Tahoma",10,SWT.BOLD)));
    } else {
      link.setFont(new Font(shell.getDisplay(), new FontData("Tahoma",8,SWT.BOLD)));
    }
    link.setForeground(new org.eclipse.swt.graphics.Color( shell.getDisplay(), new RGB(54, 112, 200)));
    // The link's own font and color go with it.
    link.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        link.getFont().dispose();
        link.getForeground().dispose();
      }
    });
    link.pack();
    link.addHyperlinkListener(new IHyperlinkListener() {
      
      @Override
      public void linkExited(HyperlinkEvent e) {
        
      }
      
      @Override
      public void linkEntered(HyperlinkEvent e) {
      }
      
      @Override 
      public void linkActivated(HyperlinkEvent e) {
        // Shows URL through the refresh listener when the input is a PDF editor input that has
        // one, then disposes the shell without storing any setting.
        if (input != null && input instanceof PDFEditorInput) {
          PDFEditorInput editorInput = (PDFEditorInput) input;
          if (editorInput.getRefreshListener() != null) {
            editorInput.getRefreshListener().displayUrl(URL);
          }
        }
        shell.dispose();
      }
    });
    group3.pack();
  
    Composite marginComp = new Composite(rightCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    marginComp.setLayout(layout);
    
    Group group4 = new Group(marginComp, SWT.SHADOW_ETCHED_IN);
    gData = new GridData();
    gData.widthHint = 150;
    
    if (PlatformSupport.isMac()) 
      gData.heightHint = 75;
    else
      gData.heightHint = 75;
    group4.setLayoutData(gData);
    group4.setText("Margins");
    layout = new GridLayout();
    layout.numColumns = 1;
    group4.setLayout(layout);

    adjustMarginsBtn = new Button(group4, SWT.PUSH);
    gData = new GridData();
    adjustMarginsBtn.setLayoutData(gData);
    adjustMarginsBtn.setText("Adjust Text Margins");
    adjustMarginsBtn.addSelectionListener(new SelectionListener() {

      // The spinner holds thousandths of an inch, so 8500 becomes 8.5 before it reaches
      // TextMarginDialog, together with the current model and this dialog; the theme flag passed
      // is the plain check box selection.
      public void widgetSelected(SelectionEvent event) {
        double width = widthSpinner.getSelection();
        width = width / (Math.pow(10.0, 3.0));
        TextMarginDialog dialog = new TextMarginDialog(shell, paperFormat, printThemesBtn != null ? printThemesBtn.getSelection() : false, model, width, SettingsDialog.this);
        dialog.open();
      }

      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    adjustMarginsBtn.setLocation(10, 20);
    adjustMarginsBtn.pack();
    // Created either way, like the theme checkbox, so the enablement code can reach it; shown only
    // for version 11.
    adjustThemeMarginsBtn = new Button(group4, SWT.PUSH);
    adjustThemeMarginsBtn.setVisible(Version.isVersion11());
    if (Version.isVersion11()) {
      adjustThemeMarginsBtn.setText("Adjust Theme Margins");
      adjustThemeMarginsBtn.addSelectionListener(new SelectionListener() {
  
        public void widgetSelected(SelectionEvent event) {
          // Same conversion as the text margin button, for example 4000 becomes 4.0, passed to
          // ThemeMarginDialog with the current format, model and this dialog.
          double width = widthSpinner.getSelection();
          width = width / (Math.pow(10.0, 3.0));
          ThemeMarginDialog dialog = new ThemeMarginDialog(shell, paperFormat, model, width, SettingsDialog.this);
          dialog.open();
        }
  
        public void widgetDefaultSelected(SelectionEvent event) {
  
        }
  
      });
      adjustThemeMarginsBtn.setLocation(10, 50);
      adjustThemeMarginsBtn.pack();
      gData = new GridData();
      adjustThemeMarginsBtn.setLayoutData(gData);
      
      // The text margin button takes the packed width of the theme margin button so both margin
      // buttons match.
      gData = new GridData();
      gData.widthHint = adjustThemeMarginsBtn.getBounds().width;
      adjustMarginsBtn.setLayoutData(gData);
    }
    group4.pack();
    
    
    
    Composite startComp = new Composite(leftCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    startComp.setLayout(layout);
    gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    startComp.setLayoutData(gData);
    
    // The three radio buttons share this group as parent, so SWT keeps at most one selected;
    // setPaperSizeAndMargins and the combo listener also set and clear them in code.
    Group group5 = new Group(startComp, SWT.SHADOW_ETCHED_IN);
    gData = new GridData();
    gData.widthHint = 184;
    if (PlatformSupport.isMac()) 
      gData.heightHint = 120;
    else
      gData.heightHint = 80;
    group5.setLayoutData(gData);
    group5.setText("Start at Card");
  
    startCardOne = new Button(group5, SWT.RADIO);
    startCardOne.setText("First Card");
    startCardOne.setLocation(10, 20);
    startCardOne.pack();
    startCardOne.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Records the choice at once; reloadPdfWithPrefs reads the radios again when OK is
        // pressed.
        startCard = "1";
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    
    startCardTwo = new Button(group5, SWT.RADIO);
    startCardTwo.setText("Second Card");
    startCardTwo.setLocation(10, 45);
    startCardTwo.pack();
    startCardTwo.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        startCard = "2";
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });

    startCardThree = new Button(group5, SWT.RADIO);
    startCardThree.setText("Third Card");
    startCardThree.setLocation(10, 70);
    startCardThree.pack();
    startCardThree.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        startCard = "3";
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent event) {

      }

    });
    group5.pack();
    
    // The button row spans both columns of parentCmp and is centered under them.
    Composite buttonComp = new Composite(parentCmp, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 3;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttonComp.setLayout(layout);
    gData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
    buttonComp.setLayoutData(gData);
    
    btnOk = new Button(buttonComp, SWT.PUSH);
    btnOk.setText("&OK");
    gData = new GridData();
    if (PlatformSupport.isMac()) 
      gData.widthHint = 65;
    else
      gData.widthHint = 60;
    btnOk.setLayoutData(gData);
    btnOk.addSelectionListener(new OkButtonSelectionListenerAdp());

    btnCancel = new Button(buttonComp, SWT.PUSH);
    btnCancel.setText("&Cancel");
    // Cancel reuses the OK button's GridData, so both buttons get the same width hint.
    btnCancel.setLayoutData(gData);
    btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());
    btnCancel.pack();

    btnDefault = new Button(buttonComp, SWT.PUSH);
    btnDefault.setText("&Restore Defaults");
    gData = new GridData();
    btnDefault.setLayoutData(gData);
    btnDefault.pack();
    btnDefault.addSelectionListener(new DefaultButtonSelectionListenerAdp());

    // Load preferences
    IPreferenceStore store = PlatformUI.getPreferenceStore();
    boolean show2Cols = store.getBoolean("ings2cols");
    boolean showImg = store.getBoolean("showimg");
    boolean showNut = store.getBoolean("shownut");
    boolean reduceSpace = store.getBoolean("reducespace");
    boolean printTheme = store.getBoolean("printtheme");
    boolean multipleRecipes = store.getBoolean("multiplerecipes");
    boolean includeRecipeNamesInTableOfContents = store.getBoolean("includeRecipeNamesInTableOfContents");
    boolean printBrandInfo = store.getBoolean("printbrand");
    boolean printBack = store.getBoolean("printback");
    
    twoColsBtn.setSelection(show2Cols);
    showImageBtn.setSelection(showImg);
    showNutBtn.setSelection(showNut);
    reduceSpaceBtn.setSelection(reduceSpace);
    printThemesBtn.setSelection(printTheme);
    multipleRecipesBtn.setSelection(multipleRecipes);
    brandInfoBtn.setSelection(printBrandInfo);
    printBackBtn.setSelection(printBack);
    includeRecipeNamesInTableOfContentsBtn.setSelection(includeRecipeNamesInTableOfContents);
    
    // A stored format replaces the Full Page default, then a card format becomes Full Page when
    // the print type allows no cards; the model is built from the result and the saved theme
    // choice.
    if (!store.getString("_paperformat").isEmpty())
      paperFormat = store.getString("_paperformat");
    
    if (!cardFormat && (paperFormat.equals(SettingsDialog._3X5_CARD) || paperFormat.equals(SettingsDialog._4X6_CARD)))
      paperFormat = SettingsDialog.A4;
    model = new PrintModel(paperFormat, printTheme);
    // Start-up counterpart of the combo listener: selects the combo item and sets enablement for
    // the stored format. Custom Size also clears enableThemePrint, so the theme box is disabled
    // below and the theme margin step is skipped.
    if (paperFormat.equals(SettingsDialog._3X5_CARD)) {
      paperFormatCombo.setText(SettingsDialog._3X5_CARD);
      twoColsBtn.setEnabled(false);
      showImageBtn.setEnabled(false);
      showNutBtn.setEnabled(false);
      multipleRecipesBtn.setEnabled(false);
      brandInfoBtn.setEnabled(false);
      printThemesBtn.setEnabled(true);
      printBackBtn.setEnabled(true);
      startCardOne.setEnabled(true);
      startCardTwo.setEnabled(true);
      startCardThree.setEnabled(true);
      widthSpinner.setEnabled(false);
      heightSpinner.setEnabled(false);
    } else if (paperFormat.equals(SettingsDialog._4X6_CARD)) {
      paperFormatCombo.setText(SettingsDialog._4X6_CARD);
      twoColsBtn.setEnabled(true);
      showImageBtn.setEnabled(true);
      showNutBtn.setEnabled(true);
      multipleRecipesBtn.setEnabled(false);
      brandInfoBtn.setEnabled(false);
      printThemesBtn.setEnabled(true);
      printBackBtn.setEnabled(true);
      startCardOne.setEnabled(true);
      startCardTwo.setEnabled(true);
      startCardThree.setEnabled(false);
      widthSpinner.setEnabled(false);
      heightSpinner.setEnabled(false);
    } else if (paperFormat.equals(SettingsDialog.A4)) {
      paperFormatCombo.setText(SettingsDialog.A4);
      printThemesBtn.setEnabled(true);
      printBackBtn.setEnabled(false);
      multipleRecipesBtn.setEnabled(enableMultipleRecipes);
      brandInfoBtn.setEnabled(enableBrandInfo);
      startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
      widthSpinner.setEnabled(false);
      heightSpinner.setEnabled(false);
    } else if (paperFormat.equals(SettingsDialog.CUSTOM_SIZE)) {
      paperFormatCombo.setText(SettingsDialog.CUSTOM_SIZE);
      printThemesBtn.setEnabled(false);
      printBackBtn.setEnabled(false);
      enableThemePrint = false;
      adjustThemeMarginsBtn.setEnabled(false);
      multipleRecipesBtn.setEnabled(enableMultipleRecipes);
      brandInfoBtn.setEnabled(enableBrandInfo);
      startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
      widthSpinner.setEnabled(true);
      heightSpinner.setEnabled(true);
    }
    
    // These run after the format branch and set the three controls from the print-type flags,
    // whichever branch ran.
    printThemesBtn.setEnabled(enableThemePrint);
    multipleRecipesBtn.setEnabled(enableMultipleRecipes);
    includeRecipeNamesInTableOfContentsBtn.setEnabled(enableincludeRecipeNamesInTableOfContents);
    
    // loadPrefs has to follow the format choice because it ends with setPaperSizeAndMargins, which
    // fills the spinners and radios for paperFormat; it also reloads header and body fonts with
    // fallbacks.
    loadPrefs(store);

    // Load store values into fields
    if (!store.getString("titlefontsize").isEmpty())
      titleFontSize = store.getString("titlefontsize");
    if (!store.getString("titlefamily").isEmpty())
      titlefontfamily = store.getString("titlefamily");
    if (!store.getString("titlefontstyle").isEmpty())
      titlefontstyle = store.getString("titlefontstyle");
    if (!store.getString("titlefontcolor").isEmpty())
      titlefontcolor = store.getString("titlefontcolor");
    if (!store.getString("titlefontweight").isEmpty())
      titlefontweight = store.getString("titlefontweight");
    
    if (!store.getString("headerfontsize").isEmpty())
      headerFontSize = store.getString("headerfontsize");
    if (!store.getString("headerfamily").isEmpty())
      headerfontfamily = store.getString("headerfamily");
    if (!store.getString("headerfontstyle").isEmpty())
      headerfontstyle = store.getString("headerfontstyle");
    if (!store.getString("headerfontcolor").isEmpty())
      headerfontcolor = store.getString("headerfontcolor");
    if (!store.getString("headerfontweight").isEmpty())
      headerfontweight = store.getString("headerfontweight");
    
    if (!store.getString("bodyfontsize").isEmpty())
      bodyFontSize = store.getString("bodyfontsize");
    if (!store.getString("bodyfamily").isEmpty())
      bodyfontfamily = store.getString("bodyfamily");
    if (!store.getString("bodyfontstyle").isEmpty())
      bodyfontstyle = store.getString("bodyfontstyle");
    if (!store.getString("bodyfontcolor").isEmpty())
      bodyfontcolor = store.getString("bodyfontcolor");
    if (!store.getString("bodyfontweight").isEmpty())
      bodyfontweight = store.getString("bodyfontweight");
    
    // The theme margin button follows the theme box only on version 11 with theme printing
    // allowed; disableButtons then switches off the boxes that do not apply to MENU, SHOPPING and
    // LIST.
    if (Version.isVersion11() && enableThemePrint) 
      adjustThemeMarginsBtn.setEnabled(printThemesBtn.getSelection());
    
    if (disableBoxes) 
      disableButtons();
    
    if (PlatformSupport.isMac())
      shell.setSize(425, 540);    
    else
      shell.setSize(420, 455);
    shell.pack();
    // pack recomputes the size from the layout after setSize, and the dialog is then centered on
    // its parent: a parent at 0,0 of 1000 by 800 and a 420 by 455 dialog give 290,172.
    Rectangle shellBounds = parent.getBounds();
    Point dialogSize = shell.getSize();

    shell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2, shellBounds.y + (shellBounds.height
        - dialogSize.y) / 2);

    shell.open();
    return returnVal;
  }

  /**
   * Turns off the options that do not apply to MENU, SHOPPING and LIST output; callers run it last
   * so it overrides earlier enablement. Selections are kept, and reloadPdfWithPrefs saves them
   * whether or not a box is enabled.
   */
  private void disableButtons() {
    twoColsBtn.setEnabled(false);
    reduceSpaceBtn.setEnabled(false);
    showImageBtn.setEnabled(false);
    showNutBtn.setEnabled(false);
    printThemesBtn.setEnabled(false);
    adjustThemeMarginsBtn.setEnabled(false);
  }
  
  /**
   * Stores the current settings and refreshes the PDF preview.
   */
  public void reloadPdfWithPrefs() {
    IPreferenceStore store = PlatformUI.getPreferenceStore();
    // The combo text becomes the format, stored under _paperformat for the next open.
    paperFormat = paperFormatCombo.getText();
    store.putValue("_paperformat", paperFormat);
    // Spinners hold thousandths, so 8500 is stored as 8.5; String.valueOf of a double always keeps
    // a decimal part, giving text such as 8.5 or 11.0 that Double.parseDouble reads back.
    double paperWidthPref = widthSpinner.getSelection();
    if (paperWidthPref != 0) 
      paperWidthPref /= (Math.pow(10.0 , 3.0));
    double paperHeightPref = heightSpinner.getSelection();
    if (paperHeightPref != 0) 
      paperHeightPref /= (Math.pow(10.0 , 3.0));
    
    // Starts from 1 so that with no radio selected, as on Full Page and Custom Size, the stored
    // value is 1.
    startCard = "1";
    if (startCardOne.getSelection())
      startCard = "1";
    else if (startCardTwo.getSelection()) 
      startCard = "2";
    else if (startCardThree.getSelection()) 
      startCard = "3";

    // The size is saved only under the current format's keys, 4x6 using the _2paper names that
    // loadPrefs reads into the _4paper fields; the start card is saved only for the card formats.
    if (paperFormat.equals(SettingsDialog._3X5_CARD)) {
      store.putValue("_3paperwidth", String.valueOf(paperWidthPref));
      store.putValue("_3paperheight", String.valueOf(paperHeightPref));
      store.putValue("startCard", startCard);
    }
    else if (paperFormat.equals(SettingsDialog._4X6_CARD)) {
      store.putValue("_2paperwidth", String.valueOf(paperWidthPref));
      store.putValue("_2paperheight", String.valueOf(paperHeightPref));
      store.putValue("startCard", startCard); 
    }
    else if (paperFormat.equals(SettingsDialog.A4)) {
      store.putValue("A4paperwidth", String.valueOf(paperWidthPref));
      store.putValue("A4paperheight", String.valueOf(paperHeightPref));
    }
    else if (paperFormat.equals(SettingsDialog.CUSTOM_SIZE)) {
      store.putValue("Cpaperwidth", String.valueOf(paperWidthPref));
      store.putValue("Cpaperheight", String.valueOf(paperHeightPref)); 
    }
    // Font fields are written as they stand, whether set by a font dialog, loaded from the store
    // or reset by Restore Defaults.
    store.putValue("titlefontsize", titleFontSize);
    store.putValue("titlefamily", titlefontfamily);
    store.putValue("titlefontstyle", titlefontstyle);
    store.putValue("titlefontcolor", titlefontcolor);
    store.putValue("titlefontweight", titlefontweight);
    
    store.putValue("headerfontsize", headerFontSize);
    store.putValue("headerfamily", headerfontfamily);
    store.putValue("headerfontstyle", headerfontstyle);
    store.putValue("headerfontcolor", headerfontcolor);
    store.putValue("headerfontweight", headerfontweight);
    
    store.putValue("bodyfontsize", bodyFontSize);
    store.putValue("bodyfamily", bodyfontfamily);
    store.putValue("bodyfontstyle", bodyfontstyle);
    store.putValue("bodyfontcolor", bodyfontcolor);
    store.putValue("bodyfontweight", bodyfontweight);
    

    // Each selection is stored as the text true or false, which getBoolean reads on the next open.
    boolean show2Cols = twoColsBtn.getSelection();
    boolean showImg = showImageBtn.getSelection();
    boolean showNut = showNutBtn.getSelection();
    boolean reduceSpace = reduceSpaceBtn.getSelection();
    boolean printTheme = printThemesBtn.getSelection();
    boolean printBack = printBackBtn.getSelection();
    boolean multipleRecipes = multipleRecipesBtn.getSelection();
    boolean includeRecipeNamesInTableOfContents = includeRecipeNamesInTableOfContentsBtn.getSelection();
    boolean printBrandInfo = brandInfoBtn.getSelection();

    store.putValue("ings2cols", String.valueOf(show2Cols));
    store.putValue("showimg", String.valueOf(showImg));
    store.putValue("shownut", String.valueOf(showNut));
    store.putValue("reducespace", String.valueOf(reduceSpace));
    store.putValue("printtheme", String.valueOf(printTheme));
    store.putValue("printback", String.valueOf(printBack));
    store.putValue("multiplerecipes", String.valueOf(multipleRecipes));
    store.putValue("includeRecipeNamesInTableOfContents", String.valueOf(includeRecipeNamesInTableOfContents));
    store.putValue("printbrand", String.valueOf(printBrandInfo));

    // Card formats switch the refresh listener out of book format before the refresh; other
    // formats leave that setting as it is.
    if (input != null && input instanceof PDFEditorInput) {
      PDFEditorInput editorInput = (PDFEditorInput) input;
      if (editorInput.getRefreshListener() != null) {
        if (paperFormat.equals(SettingsDialog._3X5_CARD) || paperFormat.equals(SettingsDialog._4X6_CARD)) 
          editorInput.getRefreshListener().setBookFormat(false);
        editorInput.getRefreshListener().refreshPrint();
      }
    }
  }

  class OkButtonSelectionListenerAdp extends SelectionAdapter {

  /*
   * (non-Javadoc)
   *
   * @see
   * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
   * .events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Has to run before dispose because it reads the widgets, which are gone once the shell is
    // disposed.
    reloadPdfWithPrefs();
    shell.dispose();
  }

}

  class CancelButtonSelectionListenerAdp extends SelectionAdapter {

  /*
   * (non-Javadoc)
   *
   * @see
   * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
   * .events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Cancel stores nothing, so the store keeps its earlier values and the next open shows them
    // again.
    returnVal = -1;
    shell.dispose();
  }

}

  class DefaultButtonSelectionListenerAdp extends SelectionAdapter {

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
     * .events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
      resetSettings();
    }

    /**
     * Returns widgets and fields to Full Page defaults without touching the store; nothing is kept
     * until OK is pressed. The old model is reset before a fresh Full Page model without themes
     * replaces it.
     */
    private void resetSettings() {
      model.reset();
      model = new PrintModel(SettingsDialog.A4, false);
      printThemesBtn.setSelection(false);
      twoColsBtn.setSelection(false);
      showImageBtn.setSelection(false);
      showNutBtn.setSelection(false);
      reduceSpaceBtn.setSelection(false);
      printBackBtn.setSelection(false);
      multipleRecipesBtn.setSelection(false);
      // The brand box ends up checked but disabled, and OK saves it as checked.
      brandInfoBtn.setSelection(true);

      twoColsBtn.setEnabled(true);
      showImageBtn.setEnabled(true);
      showNutBtn.setEnabled(true);
      multipleRecipesBtn.setEnabled(enableMultipleRecipes);
      brandInfoBtn.setEnabled(false);
      startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
      printThemesBtn.setEnabled(true);
      // Runs after the enable calls above so MENU, SHOPPING and LIST keep their restricted boxes.
      if (disableBoxes)
        disableButtons();
      
      // The size comes from the new model as text, so 8.5 becomes 8500 in the spinner; the combo
      // and paperFormat are then both set to Full Page so they agree.
      A4paperWidth = model.getPaperWidth();
      A4paperHeight = model.getPaperHeight();
      widthSpinner.setSelection((int)(Double.parseDouble(A4paperWidth) * (Math.pow(10.0, 3.0 ))));
      heightSpinner.setSelection((int)(Double.parseDouble(A4paperHeight) * (Math.pow(10.0, 3.0 ))));
      paperFormatCombo.setText(SettingsDialog.A4);
      paperFormat = SettingsDialog.A4;
      
      startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
      startCardOne.setSelection(false);
      startCard = "1";

      // Font fields go back to the same values as their declarations.
      titleFontSize = "20";
      titlefontfamily = "Times New Roman";
      titlefontstyle = "normal";
      titlefontcolor = "#000000";
      titlefontweight = "normal";
      headerFontSize = "14";
      headerfontfamily = "Times New Roman";
      headerfontstyle = "normal";
      headerfontcolor = "#000000";
      headerfontweight = "normal";
      bodyFontSize = "10";
      bodyfontfamily = "Times New Roman";
      bodyfontstyle = "normal";
      bodyfontcolor = "#000000";
      bodyfontweight = "normal";
    }

  }

  /**
   * Reads header and body fonts, using the field defaults when a value is empty, then the
   * per-format sizes and the start card only when stored, and finally shows the size for the
   * current paperFormat. It needs the spinners and radios to exist, and its only caller is open()
   * after they are built.
   */
  private void loadPrefs(IPreferenceStore store) {
    headerFontSize = store.getString("headerfontsize");
    if (headerFontSize == null || headerFontSize.isEmpty()) 
      headerFontSize = "14";
    headerfontfamily = store.getString("headerfamily");
    if (headerfontfamily == null || headerfontfamily.isEmpty()) 
      headerfontfamily = "Times New Roman";
    headerfontstyle = store.getString("headerfontstyle");
    if (headerfontstyle == null || headerfontstyle.isEmpty()) 
      headerfontstyle = "normal";
    headerfontcolor = store.getString("headerfontcolor");
    if (headerfontcolor == null || headerfontcolor.isEmpty()) 
      headerfontcolor = "#000000";
    headerfontweight = store.getString("headerfontweight");
    if (headerfontweight == null || headerfontweight.isEmpty()) 
      headerfontweight = "normal";
    
    bodyFontSize = store.getString("bodyfontsize");
    if (bodyFontSize == null || bodyFontSize.isEmpty()) 
      bodyFontSize = "10";
    bodyfontfamily = store.getString("bodyfamily");
    if (bodyfontfamily == null || bodyfontfamily.isEmpty()) 
      bodyfontfamily = "Times New Roman";
    bodyfontstyle = store.getString("bodyfontstyle");
    if (bodyfontstyle == null || bodyfontstyle.isEmpty()) 
      bodyfontstyle = "normal";
    bodyfontcolor = store.getString("bodyfontcolor");
    if (bodyfontcolor == null || bodyfontcolor.isEmpty()) 
      bodyfontcolor = "#000000";
    bodyfontweight = store.getString("bodyfontweight");
    if (bodyfontweight == null || bodyfontweight.isEmpty()) 
      bodyfontweight = "normal";
    
    if (!store.getString("_3paperwidth").isEmpty())
      _3paperWidth = store.getString("_3paperwidth");
    if (!store.getString("_3paperheight").isEmpty())
      _3paperHeight = store.getString("_3paperheight");
    // 4x6 sizes live under the _2paper keys, matching what reloadPdfWithPrefs writes.
    if (!store.getString("_2paperwidth").isEmpty())
      _4paperWidth = store.getString("_2paperwidth");
    if (!store.getString("_2paperheight").isEmpty())
      _4paperHeight = store.getString("_2paperheight");
    if (!store.getString("A4paperwidth").isEmpty())
      A4paperWidth = store.getString("A4paperwidth");
    if (!store.getString("A4paperheight").isEmpty())
      A4paperHeight = store.getString("A4paperheight");
    if (!store.getString("Cpaperwidth").isEmpty())
      CpaperWidth = store.getString("Cpaperwidth");
    if (!store.getString("Cpaperheight").isEmpty())
      CpaperHeight = store.getString("Cpaperheight");
    if (!store.getString("startCard").isEmpty())
      startCard = store.getString("startCard");
    
    setPaperSizeAndMargins();
  }

	/**
	 * Puts the saved size for paperFormat into the spinners, multiplying inches by 1000 (3.5
	 * becomes 3500) or using 0 when the text is empty, and sets the start-card radios. A format
	 * that matches no constant changes nothing here.
	 */
	private void setPaperSizeAndMargins() {
		if (paperFormat.equals(SettingsDialog._3X5_CARD)) {
		  if (!_3paperWidth.isEmpty())
		    widthSpinner.setSelection((int)(Double.parseDouble(_3paperWidth) * (Math.pow(10.0, 3.0 ))));
		  else
		    widthSpinner.setSelection(0);
		  if (!_3paperHeight.isEmpty())
		    heightSpinner.setSelection((int)(Double.parseDouble(_3paperHeight) * (Math.pow(10.0, 3.0 ))));
		  else
		    heightSpinner.setSelection(0);
		  // A startCard other than 1, 2 or 3 selects no radio.
		  if (startCard.equals("1")) 
		    startCardOne.setSelection(true);
		  else if (startCard.equals("2"))
		    startCardTwo.setSelection(true);
		  else if (startCard.equals("3")) 
		    startCardThree.setSelection(true);
		  
		  startCardOne.setEnabled(true);
		  startCardTwo.setEnabled(true);
		  startCardThree.setEnabled(true);
		} else if (paperFormat.equals(SettingsDialog._4X6_CARD)) {
		  if (!_4paperWidth.isEmpty())
		    widthSpinner.setSelection((int)(Double.parseDouble(_4paperWidth) * (Math.pow(10.0, 3.0 ))));
		  else
		    widthSpinner.setSelection(0);
		  if (!_4paperHeight.isEmpty())
        heightSpinner.setSelection((int)(Double.parseDouble(_4paperHeight) * (Math.pow(10.0, 3.0))));
		  else
		    heightSpinner.setSelection(0);
		  if (startCard.equals("1")) 
		    startCardOne.setSelection(true);
		  else if (startCard.equals("2"))
		    startCardTwo.setSelection(true);
		  // The 4x6 format has no third card, so a stored 3 leaves no radio selected and the third
		  // is cleared.
		  startCardThree.setSelection(false);
		  
		  startCardOne.setEnabled(true);
		  startCardTwo.setEnabled(true);
		  startCardThree.setEnabled(false);
		} else if (paperFormat.equals(SettingsDialog.A4)) {
		  if (!A4paperWidth.isEmpty())
		    widthSpinner.setSelection((int)(Double.parseDouble(A4paperWidth) * (Math.pow(10.0, 3.0 ))));
		  else
		    widthSpinner.setSelection(0);
		  if (!A4paperHeight.isEmpty())
		    heightSpinner.setSelection((int)(Double.parseDouble(A4paperHeight) * (Math.pow(10.0, 3.0 ))));
		  else
		    heightSpinner.setSelection(0);
		  startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
		} else if (paperFormat.equals(SettingsDialog.CUSTOM_SIZE)) {
		  if (!CpaperWidth.isEmpty())
		    widthSpinner.setSelection((int)(Double.parseDouble(CpaperWidth) * (Math.pow(10.0, 3.0 ))));
		  else
		    widthSpinner.setSelection(0);
      if (!CpaperHeight.isEmpty())
        heightSpinner.setSelection((int)(Double.parseDouble(CpaperHeight) * (Math.pow(10.0, 3.0 ))));
      else
        heightSpinner.setSelection(0);
      startCardOne.setEnabled(false);
      startCardTwo.setEnabled(false);
      startCardThree.setEnabled(false);
		}
	}

  /**
   * Opens url in the system browser according to os.name: Windows hands it as its own argument to
   * the rundll32 protocol handler, macOS runs open, other systems try a chain of browsers through
   * sh. Launch errors are printed, not thrown, and the started process is not waited for.
   */
  public static void openUrl(String url) {

    String os = System.getProperty("os.name").toLowerCase();
    Runtime rt = Runtime.getRuntime();

    try {

      if (os.indexOf("win") >= 0) {

        // passed as a single argument so the shell never parses the url
        rt.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
      } else if (os.indexOf("mac") >= 0) {

        // In this single-string form Runtime.exec splits the command on whitespace into open and
        // the url.
        rt.exec("open " + url);

      } else {

        // Tries each browser in turn until one starts; the url is passed as $1
        String[] browsers = { "epiphany", "firefox", "mozilla", "konqueror", "netscape", "opera", "links", "lynx" };

        // Builds epiphany "$1" || firefox "$1" and so on; sh runs that list with sh as $0 and url
        // as $1, so the url is expanded as one quoted word.
        StringBuffer cmd = new StringBuffer();
        for (int i = 0; i < browsers.length; i++)
          cmd.append((i == 0 ? "" : " || ") + browsers[i] + " \"$1\" ");

        rt.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });

      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the shared model; the next margin dialog opened receives whatever was set here, until
   * a format, theme or reset change builds a new one.
   */
  public void setModel(PrintModel model) {
    this.model = model;
  }
}
