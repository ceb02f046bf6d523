/*
 * Collects a shipping address, cover choice and number of copies for a professionally printed
 * cookbook, shows a live price, and on Checkout hands the assembled order to a print listener.
 * Price and weight come from the page count, cover type and copies. Shipping methods are fetched
 * on request in a background progress dialog, and choosing one adds its cost to the total. The
 * numeric fields cost, totalCost, weight, shippingCharge and copies are shared state that widget
 * listeners rewrite, so calculateCost must run after any of them changes and only once the price
 * labels exist. Further helpers charge a stored payment customer, upload the guts and cover files
 * under timestamped names, and submit the order as JSON; the upload and submit steps run from
 * progress dialogs and reach widgets through the display thread.
 */
package de.lansano.pdf4eclipse.zen;

import com.dvo.cookn.core.json.JsonException;
import com.dvo.cookn.core.json.JsonObject;
import com.dvo.cookn.core.service.ServiceFactory;
import com.dvo.cookn.core.service.SyncService;
import com.dvo.cookn.core.support.PlatformSupport;
import com.dvo.cookn.payment.Card;
import com.dvo.cookn.payment.Charge;
import com.dvo.cookn.payment.Customer;
import com.dvo.cookn.payment.Payment;
import com.dvo.cookn.sync.model.CloudAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.lansano.pdf4eclipse.editors.RefreshListener;
import de.lansano.pdf4eclipse.oneflow.Component;
import de.lansano.pdf4eclipse.oneflow.CoverAttribute;
import de.lansano.pdf4eclipse.oneflow.GutsAttribute;
import de.lansano.pdf4eclipse.oneflow.Order;
import de.lansano.pdf4eclipse.oneflow.OrderData;
import de.lansano.pdf4eclipse.oneflow.OrderItem;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.oneflow.ShipTo;
import de.lansano.pdf4eclipse.oneflow.Shipment;
import de.lansano.pdf4eclipse.oneflow.billing.PrintBillingListener;
import de.lansano.pdf4eclipse.util.EmailUtil;
import de.lansano.pdf4eclipse.util.PrintUtil;
import de.lansano.pdf4eclipse.util.ZenCountryCodeUtil;
import de.lansano.pdf4eclipse.util.ZenPrint;
import de.lansano.pdf4eclipse.zen.model.CountryCode;
import de.lansano.pdf4eclipse.zen.model.Shipping;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Extends the JFace Dialog. open() returns this class's own returnCode instead of the window's
 * result, and the dialog is fixed-size and application modal.
 */
public class PlaceOrderDialog extends Dialog {

	/**
	 * Three-letter code compared with each CountryCode's code_3 in initialize to choose the
	 * preselected country.
	 */
	private static final String USA = "USA";
	/**
	 * Used both as the progress dialog's message and as the monitor task name while shipping
	 * methods are fetched.
	 */
	private static final String FETCHING_SHIPPING_METHODS = "Calculating Shipping Cost...";
	/**
	 * Paired by index with FILTEREXTN, so the Browse file dialog offers a PDF-only filter under
	 * this name.
	 */
	public static final String[] FILTERNAMES = new String[] {"PDF Files [*.pdf]"};
	public static final String[] FILTEREXTN = new String[] {"*.pdf"};
	public static final String EXTENSION = ".pdf";
	/**
	 * Item texts of the cover combo in index order, so index 0 is soft cover. The combo text is
	 * compared with these to pick the SKU and the cover component code.
	 */
	public static final String VAL_SOFT_COVER = "Soft Cover";
	public static final String VAL_HARD_COVER = "Hard Cover";
	/**
	 * Compared with the orientation label text in placeOrder. Any other orientation string leaves
	 * the item's SKU unset.
	 */
	public static final String VAL_LANDSCAPE = "Landscape";
	public static final String VAL_PORTRAIT = "Portrait";
	private static final String BTN_CALCULATE_SHIPPING = "Calculate Shipping";
	private static final String LBL_SHIPPING_ADDRESS = "Shipping Address";
	private static final String LBL_MSG = "To have your cookbook professionally printed, bound, and delivered to your front door, please fill out this form to place your secure cookbook order.";
	private static final String LBL_ORIENTATION = "Orientation";
	private static final String LBL_COVER = "Cover";
	private static final String LBL_COVER_IMAGE = "Cover Image";
	private static final String LBL_PHONE = "Phone";
	private static final String LBL_EMAIL_ADDRESS = "Email";
	private static final String LBL_COUNTRY_CODE = "Country";
	private static final String LBL_ZIP_CODE = "Zip Code";
	private static final String LBL_STATE = "State/Province";
	private static final String LBL_CITY = "City";
	private static final String LBL_ADDRESS2 = "Address 2";
	private static final String LBL_ADDRESS1 = "Address 1";
	private static final String LBL_FIRST = "First";
	private static final String LBL_LAST = "Last";
	private static final String LBL_COST = "Price Per Book";
	private static final String LBL_COPIES = "Number of Copies";
	private static final String LBL_SHIPPING_METHODS = "Shipping Method";
	private static final String LBL_SHIPPING_CHARGE = "Shipping Charges";
	private static final String LBL_TOTAL_COST = "Total";
	private static final String LBL_DEFAULT_COVER = "I approve the use of this cover";
	private static final String LBL_USER_COVER = "I would like to use my own cover";
	private static final String LBL_PREVIEW = "Preview";
	private static final String LBL_BROWSE = "Browse";
	/**
	 * Preference key that initialize reads for a fallback email when no cloud account is active.
	 */
	private static final String SENDER_EMAIL_ID = "EMAIL.SENDER.EMAILID";

	/**
	 * Always two decimal places with a point and no grouping, whatever the locale: 295.9 becomes
	 * "295.90" and 1234.5 becomes "1234.50".
	 */
	private static final DecimalFormat df = new DecimalFormat("#########0.00", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * uploadFiles fills {0} with a single DATE_FORMAT timestamp, so the guts and cover of one
	 * upload differ only by their suffix.
	 */
	public static final String GUTS_FILE_NAME_PATTERN = "{0}_guts" + EXTENSION;
	public static final String COVER_FILE_NAME_PATTERN = "{0}_cover" + EXTENSION;
	/**
	 * {0} takes an uploaded file name, and the result becomes that component's fetch path.
	 */
	public static final String UPLOAD_URL_PATH = "https://www.uploads.example/link/{0}"; 

	/**
	 * Timestamp pattern for uploaded file names; its separators are only dashes, dots and an
	 * underscore.
	 */
	public static final DateFormat DATE_FORMAT 
	   = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

	/**
	 * One SKU for each orientation and cover pair; placeOrder picks one using the cmbOrientation
	 * and cmbCover texts.
	 */
	private static final String HARDCOVER_PORTRAIT_SKU = "CKN_8.5x11_HC";
	private static final String HARDCOVER_LANDSCAPE_SKU = "CKN_11x8.5_HC";
	private static final String SOFTCOVER_PORTRAIT_SKU = "CKN_8.5x11_SC";
	private static final String SOFTCOVER_LANDSCAPE_SKU = "CKN_11x8.5_SC";

	/**
	 * Set in configureShell and used as the parent of the message boxes and the Browse file
	 * dialog.
	 */
	private Shell shell;

	private Group coverCmp = null;
	private Text txtFirst = null;
	private Text txtLast = null;
	private Text txtAddress1 = null;
	private Text txtAddress2 = null;
	private Text txtCity = null;
	private Text txtState = null;
	private Text txtZip = null;
	private Text txtEmailAddress = null;
	private Text txtPhone = null;
	private Label txtCost = null;
	private Text txtCopies = null;
	private Label txtShippingCharge = null;
	private Label txtTotal = null;
	/**
	 * A Label despite its name: the orientation is fixed by the constructor argument and cannot be
	 * changed in this dialog.
	 */
	private Label cmbOrientation = null;
	private Combo cmbCover = null;
	/**
	 * Its input is always a List<Shipping>. It is reset to an empty list when copies change, and
	 * when a fetch is skipped or fails.
	 */
	private ComboViewer shippingViewer = null;
	private ComboViewer countryCodeViewer = null;
	private Button btn_shipping = null;
	private Button btn_default_cover = null;
	private Button btn_preview = null;
	private Button btn_Browse = null;

	/**
	 * Created only when one-click payment is available, and both must then be ticked before
	 * Checkout goes on; otherwise they stay null.
	 */
	private Button btnAgreeNoRefund = null;
	private Button btnAgreeCookbook = null;

	/**
	 * The value open() returns. buttonPressed sets it to OK after a successful Checkout and to 2
	 * for any other button.
	 */
	private int returnCode = 2;
	
	/**
	 * Page count of the guts. It drives both the extra per-page price above 54 pages and the unit
	 * weight.
	 */
	private int pages;
	/**
	 * Price of one book after the quantity discount and the doubling in calculateCost.
	 */
	private double cost;
	private int copies;
	/**
	 * copies times cost plus shippingCharge, recomputed by calculateCost.
	 */
	private double totalCost;
	/**
	 * copies times unitWeight. A weight of zero makes fetchShippingMethods skip the request.
	 */
	private double weight;
	private double unitWeight;
	private double shippingCharge = 0;
	/**
	 * Added to the base price in calculateCost before the discount is applied.
	 */
	private int cover = 0;
	private final String fileName;
	private final String partnerOrderId;
	private File filePath;
	/**
	 * coverFile is the generated cover for the selected cover type and starts as the soft cover,
	 * matching combo index 0. userCoverFile is set only by Browse.
	 */
	private File softCoverFile;
	private File hardCoverFile;
	private File coverFile;
	private File userCoverFile;
	private String orientation;
	private Shell parent;
	private RefreshListener listener = null;
	
	/**
	 * True only when the active cloud account has a payment customer with at least one card. In
	 * that case the agreement checkboxes appear and must be ticked.
	 */
	private boolean oneClickPayment = false;
	/**
	 * Written inside the worker runnables and read after dialog.run returns, which happens only
	 * once the runnable has finished.
	 */
	private boolean fileUploaded = false;
	private boolean orderPlaced = false;
	
	/**
	 * Account id of the one-click customer; charge uses it to look the customer up again.
	 */
	private String customerId = null;
	/**
	 * Spine size, sent in millimetres on the hard cover component and passed on to the billing
	 * listener.
	 */
	private int spine = 0; 
		
	
	/**
	 * Starts with one copy and the soft cover file, matching the copies field's initial "1" and
	 * combo index 0. The one-click check runs here, before any widget exists, so createDialogArea
	 * already knows whether to add the agreement checkboxes.
	 */
	public PlaceOrderDialog(
			Shell parent, 
			File filePath, 
			String fileName, 
			String partnerOrderId, 
			int pages, 
			String orientation, 
			File softCoverFile, 
			File hardCoverFile, 
			int spine,
			RefreshListener listener) {

		super(parent);
		this.fileName = fileName;
		this.parent = parent;
		this.partnerOrderId = partnerOrderId;
		this.pages = pages;
		this.filePath = filePath;
		this.orientation = orientation;
		this.copies = 1;
		this.softCoverFile = softCoverFile;
		this.hardCoverFile = hardCoverFile;
		this.listener = listener;
		this.coverFile = softCoverFile;
		this.spine = spine;
		initializeOneClickPayment();
	}

	/**
	 * Leaves oneClickPayment false at the first missing piece: no active account, no payment
	 * customer, or an empty card list. Any exception from the payment calls is printed and also
	 * leaves it false.
	 */
	private void initializeOneClickPayment() {
		CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		if (account == null) {
			return;
		}
		try {
			Customer customer = Payment.getCustomer(account.getAccountId());
			if (customer == null) {
				return;
			}
			List<Card> cards = Payment.getCardsForCustomer(account.getAccountId());
			if (cards.isEmpty()) {
				return;
			}
			// customerId is stored only together with the flag, so it is non-null whenever
			// oneClickPayment is true.
			customerId = account.getAccountId();
			oneClickPayment = true;
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * OK is relabelled Checkout and made the default button. The spacer label spans two columns
	 * and adds 25 pixels of height to the bar.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Checkout", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		Label space = new Label(parent, SWT.NONE);
		GridData gdData = new GridData();
		gdData.horizontalSpan = 2;
		gdData.heightHint = 25;
		space.setLayoutData(gdData);
	}

	/**
	 * Builds the form top to bottom in a two-column grid, label first and then its control. The
	 * state/zip, price/copies and shipping method/button pairs each share one row through nested
	 * two-column composites.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginTop = 5;
		cmp.setLayout(layout);

		GridData gdData = new GridData(GridData.FILL_BOTH);
		gdData.widthHint = 200;

		
		Label label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_MSG);
		gdData = new GridData();
		gdData.horizontalSpan = 2;
		gdData.widthHint = 420;
		gdData.heightHint = 40;
		label.setLayoutData(gdData);


		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_SHIPPING_ADDRESS);
		gdData = new GridData();
		gdData.horizontalSpan = 2;
		label.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_FIRST);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtFirst = new Text(cmp, SWT.BORDER);
		txtFirst.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_LAST);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtLast = new Text(cmp, SWT.BORDER);
		txtLast.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_ADDRESS1);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtAddress1 = new Text(cmp, SWT.BORDER);
		txtAddress1.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_ADDRESS2);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtAddress2 = new Text(cmp, SWT.BORDER);
		txtAddress2.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_CITY);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtCity = new Text(cmp, SWT.BORDER);
		txtCity.setLayoutData(gdData);

		// State and zip share one grid row: a nested two-column composite holds a left and a right
		// composite, each with its own label and text field.
		Composite stateCmp = new Composite(cmp, SWT.NONE);
		gdData = new GridData(GridData.FILL_HORIZONTAL);
		gdData.horizontalSpan = 2;
		stateCmp.setLayoutData(gdData);
		GridLayout slay = new GridLayout();
		slay.marginWidth = 0;
		slay.marginHeight = 0;
		slay.numColumns = 2;
		stateCmp.setLayout(slay);
		
		Composite sleftCmp = new Composite(stateCmp, SWT.NONE);
		gdData = new GridData();
		sleftCmp.setLayoutData(gdData);
		GridLayout sllay = new GridLayout();
		sllay.marginWidth = 0;
		sllay.marginHeight = 0;
		sllay.numColumns = 2;
		sleftCmp.setLayout(sllay);

		Composite srightCmp = new Composite(stateCmp, SWT.NONE);
		gdData = new GridData(GridData.FILL_HORIZONTAL | SWT.RIGHT);
		srightCmp.setLayoutData(gdData);
		sllay = new GridLayout();
		sllay.marginWidth = 0;
		sllay.marginHeight = 0;
		sllay.numColumns = 2;
		sllay.marginLeft = 20;
		srightCmp.setLayout(sllay);
		
		label = new Label(sleftCmp, SWT.WRAP);
		label.setText(LBL_STATE);
		gdData = new GridData();
		gdData.widthHint = 106;
		gdData.heightHint = 20;
		txtState = new Text(sleftCmp, SWT.BORDER);
		gdData.horizontalIndent = 14;
		txtState.setLayoutData(gdData);

		label = new Label(srightCmp, SWT.WRAP);
		label.setText(LBL_ZIP_CODE);
		gdData = new GridData();
		gdData.widthHint = 105;
		gdData.heightHint = 20;
		txtZip = new Text(srightCmp, SWT.BORDER);
		txtZip.setLayoutData(gdData);


		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_COUNTRY_CODE);
		gdData = new GridData();
		gdData.widthHint = 285;
		gdData.heightHint = 20;
		countryCodeViewer = new ComboViewer(cmp, SWT.BORDER | SWT.READ_ONLY);
		countryCodeViewer.getControl().setLayoutData(gdData);
		countryCodeViewer.setLabelProvider(new CountryCodeLabelProvider());
		countryCodeViewer.setContentProvider(new CountryCodeContentProvider());
		// The country list comes from ZenCountryCodeUtil, and initialize later selects USA from
		// this same input.
		countryCodeViewer.setInput(ZenCountryCodeUtil.getInstance().getCountryCodes());


		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_EMAIL_ADDRESS);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtEmailAddress = new Text(cmp, SWT.BORDER);
		txtEmailAddress.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_PHONE);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		txtPhone = new Text(cmp, SWT.BORDER);
		txtPhone.setLayoutData(gdData);

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_ORIENTATION);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		gdData.verticalIndent = 2;
		cmbOrientation = new Label(cmp, SWT.WRAP);
		cmbOrientation.setLayoutData(gdData);
		cmbOrientation.setText(orientation);
		
		coverCmp = new Group(cmp, SWT.SHADOW_ETCHED_IN);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		layout2.marginRight = 10;
		layout2.marginRight = 0;
		layout2.verticalSpacing = 0;
		coverCmp.setLayout(layout2);
		coverCmp.setText(LBL_COVER_IMAGE);
		gdData = new GridData();
		gdData.widthHint = 400;
		gdData.verticalIndent = 0;
		gdData.horizontalSpan = 2;
		coverCmp.setLayoutData(gdData);

		btn_default_cover = new Button(coverCmp, SWT.CHECK);
		btn_default_cover.setText(LBL_DEFAULT_COVER);
		gdData = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1,1);
		btn_default_cover.setSelection(true);
		btn_default_cover.setLayoutData(gdData);
		
		btn_preview = new Button(coverCmp, SWT.PUSH);
		gdData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		gdData.widthHint = 60;
		btn_preview.setLayoutData(gdData);
		btn_preview.setText(LBL_PREVIEW);
		btn_preview.addSelectionListener(new PreviewSelectionAdapter());
		// Unticked, the user's own cover (Browse) is printed: the box stays ticked until there is one.
		btn_default_cover.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btn_default_cover.setSelection(btn_default_cover.getSelection() || userCoverFile == null);
			}
		});

		label = new Label(coverCmp, SWT.WRAP);
		label.setText(LBL_USER_COVER);

		btn_Browse = new Button(coverCmp, SWT.PUSH);
		gdData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		gdData.widthHint = 60;
		btn_Browse.setLayoutData(gdData);
		btn_Browse.setText(LBL_BROWSE);
		btn_Browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing a file replaces any earlier choice and unticks the default-cover box,
				// so placeOrder uses this file. Cancelling the file dialog changes neither.
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setFilterNames(FILTERNAMES);
				dialog.setFilterExtensions(FILTEREXTN);
				String path = dialog.open();
				if (path != null) {
					userCoverFile = new File(path);
					btn_default_cover.setSelection(false);
				}
			}
		});

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_COVER);
		gdData = new GridData();
		gdData.widthHint = 285;
		gdData.heightHint = 20;
		cmbCover = new Combo(cmp, SWT.BORDER | SWT.READ_ONLY);
		cmbCover.setLayoutData(gdData);
		cmbCover.setItems(new String[]{VAL_SOFT_COVER, VAL_HARD_COVER});
		cmbCover.select(0);
		// Switching cover type swaps the generated cover used by Preview and placeOrder, then
		// reprices. The shipping list is kept because weight does not depend on the cover.
		cmbCover.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (cmbCover.getSelectionIndex() == 0) {
					coverFile = softCoverFile;
				}else {
					coverFile = hardCoverFile;
				}
				calculateCost(cmbCover.getSelectionIndex() == 0);
			}
		});
		

		// Price and copies share one row; the right composite reuses the left one's layout object.
		Composite priceCmp = new Composite(cmp, SWT.NONE);
		gdData = new GridData(GridData.FILL_HORIZONTAL);
		gdData.horizontalSpan = 2;
		priceCmp.setLayoutData(gdData);
		GridLayout lay = new GridLayout();
		lay.marginWidth = 0;
		lay.marginHeight = 0;
		lay.numColumns = 2;
		priceCmp.setLayout(lay);
		
		Composite leftCmp = new Composite(priceCmp, SWT.NONE);
		gdData = new GridData();
		leftCmp.setLayoutData(gdData);
		GridLayout llay = new GridLayout();
		llay.marginWidth = 0;
		llay.marginHeight = 0;
		llay.numColumns = 2;
		leftCmp.setLayout(llay);

		Composite rightCmp = new Composite(priceCmp, SWT.NONE);
		gdData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		rightCmp.setLayoutData(gdData);
		rightCmp.setLayout(llay);

		
		label = new Label(leftCmp, SWT.WRAP);
		label.setText(LBL_COST);
		gdData = new GridData();
		gdData.widthHint = 285;
		gdData.heightHint = 20;
		txtCost = new Label(leftCmp, SWT.WRAP);
		gdData = new GridData();
		gdData.widthHint = 165;
		gdData.verticalIndent = 2;
		gdData.horizontalIndent = 16;
		txtCost.setLayoutData(gdData);

		label = new Label(rightCmp, SWT.WRAP);
		label.setText(LBL_COPIES);
		txtCopies = new Text(rightCmp, SWT.BORDER);
		gdData = new GridData();
		gdData.widthHint = 30;
		txtCopies.setLayoutData(gdData);
		// Set before the modify listener is attached, so the listener does not run while
		// shippingViewer and the price labels are still unbuilt.
		txtCopies.setText("1");
		// Every edit discards the chosen shipping: the list is emptied and the charge zeroed,
		// because weight, and so the rates, change with copies. Text that does not parse,
		// including an empty field, is replaced with "0". That fires this listener again with
		// copies set to 0, which gives a zero total and zero weight.
		txtCopies.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					copies = Integer.parseInt(txtCopies.getText());
					shippingViewer.setInput(new ArrayList<Shipping>());
					txtShippingCharge.setText("");
					shippingCharge = 0;
					calculateWeight();
					calculateCost(cmbCover.getSelectionIndex() == 0);
				}catch (Exception e1) {
					txtCopies.setText("0");
				}
			}
		});

		Composite shipCmp = new Composite(cmp, SWT.NONE);
		gdData = new GridData(GridData.FILL_HORIZONTAL);
		gdData.horizontalSpan = 2;
		shipCmp.setLayoutData(gdData);
		GridLayout shiplay = new GridLayout();
		shiplay.marginWidth = 0;
		shiplay.marginHeight = 0;
		shiplay.numColumns = 2;
		shipCmp.setLayout(shiplay);
		
		Composite shipLeftCmp = new Composite(shipCmp, SWT.NONE);
		gdData = new GridData();
		shipLeftCmp.setLayoutData(gdData);
		GridLayout shipLlay = new GridLayout();
		shipLlay.marginWidth = 0;
		shipLlay.marginHeight = 0;
		shipLlay.numColumns = 2;
		shipLeftCmp.setLayout(shipLlay);

		Composite shipRightCmp = new Composite(shipCmp, SWT.NONE);
		gdData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		shipRightCmp.setLayoutData(gdData);
		shipRightCmp.setLayout(shipLlay);

		
		label = new Label(shipLeftCmp, SWT.WRAP);
		label.setText(LBL_SHIPPING_METHODS);
		gdData = new GridData();
		gdData.widthHint = 170;
		gdData.heightHint = 20;
		gdData.horizontalIndent = 5;
		// Selection changes go to ShippingListener, which copies the chosen rate into
		// shippingCharge and reprices.
		shippingViewer = new ComboViewer(shipLeftCmp, SWT.BORDER | SWT.READ_ONLY);
		shippingViewer.getControl().setLayoutData(gdData);
		shippingViewer.setLabelProvider(new ShippingLabelProvider());
		shippingViewer.setContentProvider(new ShippingContentProvider());
		shippingViewer.setInput(new ArrayList<Shipping>());
		shippingViewer.addSelectionChangedListener(new ShippingListener());
		
		btn_shipping = new Button(shipRightCmp, SWT.PUSH);
		gdData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
		gdData.horizontalSpan = 2;
		btn_shipping.setLayoutData(gdData);
		btn_shipping.setText(BTN_CALCULATE_SHIPPING);
		// fetchShippingMethods needs weight, a country, a city and a zip. If any of them is
		// missing it only empties the list.
		btn_shipping.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fetchShippingMethods();
			}
		});

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_SHIPPING_CHARGE);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		gdData.verticalIndent = 2;
		txtShippingCharge = new Label(cmp, SWT.WRAP);
		txtShippingCharge.setLayoutData(gdData);
		txtShippingCharge.setText("");
		// Weight must be known before the first price is shown and before any shipping request.
		calculateWeight();

		label = new Label(cmp, SWT.WRAP);
		label.setText(LBL_TOTAL_COST);
		gdData = new GridData();
		gdData.widthHint = 300;
		gdData.heightHint = 20;
		gdData.verticalIndent = 2;
		txtTotal = new Label(cmp, SWT.WRAP);
		txtTotal.setLayoutData(gdData);
		// The first price is computed only here because calculateCost writes txtTotal and txtCost,
		// which both exist from this point.
		calculateCost(cmbCover.getSelectionIndex() == 0);
		
		// The agreement checkboxes exist only when one-click payment was enabled in the
		// constructor.
		if (oneClickPayment) {

			btnAgreeCookbook = new Button(cmp, SWT.CHECK | SWT.WRAP);
			btnAgreeCookbook.setText("I understand that my cookbook will appear the way it appeared in the Print Preview screen");
			gdData = new GridData();
			gdData.horizontalSpan = 2;
			gdData.widthHint = 500;
			btnAgreeCookbook.setLayoutData(gdData);
			btnAgreeCookbook.setSelection(false);

			btnAgreeNoRefund = new Button(cmp, SWT.CHECK | SWT.WRAP);
			btnAgreeNoRefund.setText("I understand that there are no refunds or exchanges after Acme prints and ships my cookbook");
			gdData = new GridData();
			gdData.horizontalSpan = 2;
			gdData.widthHint = 510;
			btnAgreeNoRefund.setLayoutData(gdData);
			btnAgreeNoRefund.setSelection(false);

		}
		
		// Runs after every widget exists, since it fills text fields and sets the country viewer's
		// selection.
		initialize();

		cmp.pack();
		return cmp;
	}

	/**
	 * Prefills name and email from the active cloud account, turning null account fields into
	 * empty strings; with no active account it fills only the email from preferences. It then
	 * selects the first country whose code_3 is USA, and leaves the country empty if none matches.
	 */
	private void initialize() {

		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount account = syncService.findActiveCloudAccount();
		if (account != null) {
			txtFirst.setText(account.getFirstName() != null ? account.getFirstName() : "");
			txtLast.setText(account.getLastName() != null ? account.getLastName() : "");
			txtEmailAddress.setText(account.getEmailAddress() != null ? account.getEmailAddress() : "");
		}else {
			String email = PlatformUI.getPreferenceStore().getString(SENDER_EMAIL_ID);
			if (email != null) {
				txtEmailAddress.setText(email);
			}
		}

		List<CountryCode> codes = (List<CountryCode>) countryCodeViewer.getInput();
		if (codes != null) {
			for (CountryCode code : codes) {
				if (code.getCode_3().equals(USA)) {
					countryCodeViewer.setSelection(new StructuredSelection(code), true);
					break;
				}
			}
		}
		
	}

	public boolean close() {
		return super.close();
	}

	/**
	 * Keeps the shell so that message boxes and the file dialog have a parent.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		shell = newShell;
		newShell.setText("Place Order");
	}

	/**
	 * Checkout checks the fields in the order shown and stops at the first failure, whose message
	 * names that field; Address 2 is not checked. Once all checks pass, placeOrder runs and the
	 * dialog closes with OK. Any other button closes the dialog with code 2.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			if (!isValid(txtFirst, LBL_FIRST)) {
				return;
			}
			if (!isValid(txtLast, LBL_LAST)) {
				return;
			}
			if (!isValid(txtAddress1, LBL_ADDRESS1)) {
				return;
			}
			if (!isValid(txtCity, LBL_CITY)) {
				return;
			}
			if (!isValid(txtState, LBL_STATE)) {
				return;
			}
 			if (!isValid(txtZip, LBL_ZIP_CODE)) {
				return;
			}
 			if (!isValid(countryCodeViewer, LBL_COUNTRY_CODE)) {
				return;
			}
 			if (!isValid(txtEmailAddress, LBL_EMAIL_ADDRESS)) {
				return;
			}
 			if (!isValid(txtPhone, LBL_PHONE)) {
				return;
			}
 			// A shipping method must have been fetched and selected, so Calculate Shipping has to
 			// be used before Checkout.
 			if (!isValid(shippingViewer, LBL_SHIPPING_METHODS)) {
				return;
			}
 			// With one-click payment both agreement boxes must be ticked; the message does not say
 			// which one is missing.
 			if (oneClickPayment) {
 				if(!btnAgreeNoRefund.getSelection() || !btnAgreeCookbook.getSelection()) {
 					MessageBox box = new MessageBox(shell);
 					box.setText("Wait!");
 					box.setMessage("Please accept the agreement to place the order.");
 					box.open();
 					return;
 				}
 			}
 			placeOrder();
			returnCode = OK;
			close();
			break;
		default:
			returnCode = 2;
			close();
			break;
		}
	}

	/**
	 * Copies the form into an OrderWrapper and its nested Order: one shipment, one item, and the
	 * wrapper's own copies of the name, email and prices. It then reprints the guts through the
	 * RefreshListener in professional mode and passes the wrapper, spine and page count to a
	 * PrintBillingListener through proceedtoPurchase.
	 */
	private void placeOrder() {
		OrderWrapper wrapper = new OrderWrapper();
		Order order = new Order();
		ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		wrapper.setOrder(order);

		OrderData orderData = new OrderData();
		// The order id is the current time in VerifyOrderDialog's format. The item id reuses it,
		// and the ship-by date is also formatted from the current time.
		orderData.setSourceOrderId(VerifyOrderDialog.ORDER_DATE_TIME_FORMAT_ID.format(new Date(System.currentTimeMillis())));
		order.setOrderData(orderData);
		OrderItem item = new OrderItem();
		Shipment shipment = new Shipment();
		item.setSourceItemId(orderData.getSourceOrderId());
		shipment.setShipByDate(VerifyOrderDialog.SHIPBY_DATE_FORMAT.format(new Date (System.currentTimeMillis())));

		ShipTo shipTo = new ShipTo();
		wrapper.setFirstName(txtFirst.getText());
		wrapper.setLastName(txtLast.getText());
		wrapper.setAddress1(txtAddress1.getText());
		wrapper.setAddress2(txtAddress2.getText() == null ? "" : txtAddress2.getText());
		// ShipTo gets the name and address as joined by getName and getAddress, while the wrapper
		// keeps the parts separately.
		shipTo.setName(getName(txtFirst.getText(), txtLast.getText()));
		shipTo.setAddress1(getAddress(txtAddress1.getText(), txtAddress2.getText()));
		shipTo.setTown(txtCity.getText());
		shipTo.setState(txtState.getText());
		shipTo.setPostcode(txtZip.getText());
		CountryCode cc = getSelectedCountry();
		// The country is set only when one is selected; buttonPressed has already required a
		// selection.
		if (cc != null) {
			shipTo.setIsoCountry(cc.getCode_3());
			
			wrapper.setCountryName(cc.getName());
		}
		wrapper.setEmail(txtEmailAddress.getText());
		shipment.setShipTo(shipTo);
		orderData.setShipments(new Shipment[] {shipment});
		wrapper.setOrientation(cmbOrientation.getText());
		wrapper.setCoverType(cmbCover.getText());
		wrapper.setGutsFileName(fileName);
		// The default-cover box can be unticked only after Browse has chosen a file, so
		// userCoverFile is non-null on the else path.
		if (btn_default_cover.getSelection()) {
			wrapper.setCoverFileName(coverFile.getAbsolutePath());
		}else {
			wrapper.setCoverFileName(userCoverFile.getAbsolutePath());
		}
		wrapper.setCost(cost);
		wrapper.setWeight(weight);
		wrapper.setShippingCharge(shippingCharge);
		// Rounds the total to cents by formatting it with df and parsing the text back, so 108.138
		// becomes 108.14.
		wrapper.setTotalCost(new Double(df.format(totalCost)));
		// Orientation and cover text together select one of four SKUs; for example, Portrait with
		// Soft Cover gives SOFTCOVER_PORTRAIT_SKU.
		if (cmbOrientation.getText().equals(VAL_LANDSCAPE)) {
			if (cmbCover.getText().equals(VAL_HARD_COVER)) {
				item.setSku(HARDCOVER_LANDSCAPE_SKU);
			}else if (cmbCover.getText().equals(VAL_SOFT_COVER)) {
				item.setSku(SOFTCOVER_LANDSCAPE_SKU);
			}
		}else if (cmbOrientation.getText().equals(VAL_PORTRAIT)) {
			if (cmbCover.getText().equals(VAL_HARD_COVER)) {
				item.setSku(HARDCOVER_PORTRAIT_SKU);
			}else if (cmbCover.getText().equals(VAL_SOFT_COVER)) {
				item.setSku(SOFTCOVER_PORTRAIT_SKU);
			}
		}
		item.setQuantity(copies);
		item.setUnitWeight(unitWeight);
		order.getOrderData().setItems(new OrderItem[] {item});

		// The selection holds a Shipping only after a fetch; its ship method goes on the wrapper.
		StructuredSelection sel = (StructuredSelection) shippingViewer.getSelection();
		if (!sel.isEmpty()) {
			Shipping rate = (Shipping) sel.getFirstElement();
			wrapper.setShippingMethod(rate.getShipMethod());
		}
		// Professional mode and bleed are switched on only for this reprint and reset afterwards.
		// Bleed is added only for soft cover, combo index 0.
		listener.setProfessionalPrint(true);
		listener.setAddBleed(cmbCover.getSelectionIndex() == 0);
		listener.refreshPrint();
		// The reprinted file replaces the guts name set from fileName earlier, after
		// PrintUtil.checkGutsFile has been run on it.
		String gutsFileName = listener.getPrintedFileName();
		PrintUtil.checkGutsFile(gutsFileName);
		wrapper.setGutsFileName(gutsFileName);
		listener.setProfessionalPrint(false);
		listener.setAddBleed(false);

		PrintBillingListener biller = new PrintBillingListener(wrapper, spine, pages);
		listener.proceedtoPurchase(biller);
		close();
	}
	/**
	 * Joins the non-blank parts with a space: ("Ann", "Lee") gives "Ann Lee", ("", "Lee") gives
	 * "Lee", and two blank parts give "". A non-blank part is kept untrimmed.
	 */
	private String getName(String first, String last) {
		String name = "";
		if (first != null && !first.trim().isEmpty()) {
			name = first;
		}
		if (last != null && !last.trim().isEmpty()) {
			name = name == null || name.trim().isEmpty() ? name : name + " ";
			name += last;
		}
		return name;
	}
	
	/**
	 * Joins like getName but with ", ": ("1 Main St", "Apt 2") gives "1 Main St, Apt 2", and a
	 * blank second line leaves the first line alone.
	 */
	private String getAddress(String address1, String address2) {
		String address = "";
		if (address1 != null && !address1.trim().isEmpty()) {
			address = address1;
		}
		if (address2 != null && !address2.trim().isEmpty()) {
			address = address == null || address.trim().isEmpty() ? address : address + ", ";
			address += address2;
		}
		return address;
	}
	
	/**
	 * Centres the button bar horizontally under the form.
	 */
	protected Control createButtonBar(Composite parent) {
	   Control control = super.createButtonBar(parent);
	   GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	   gd.horizontalAlignment = SWT.CENTER;
	   control.setLayoutData(gd);
	   return control;
	}
	
	
 
	/**
	 * Only zero-length text counts as empty, so a field of spaces passes. The message uses the
	 * field's label, for example "City cannot be empty".
	 */
	private boolean isValid(Text text, String label) {
		if (text.getText() == null || text.getText().isEmpty()) {
			MessageBox box = new MessageBox(shell);
			box.setText("Wait!");
			box.setMessage(label + " cannot be empty");
			box.open();
			return false;
		}
		return true;
	}

	/**
	 * Fails when the viewer has no selection; for shipping this means nothing was fetched or
	 * nothing was chosen.
	 */
	private boolean isValid(ComboViewer viewer, String label) {
		if (viewer.getSelection() == null || viewer.getSelection().isEmpty()) {
			MessageBox box = new MessageBox(shell);
			box.setText("Wait!");
			box.setMessage(label + " cannot be empty");
			box.open();
			return false;
		}
		return true;
	}

	
	protected boolean isResizable() {
		return false;
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * No SWT.RESIZE bit, which matches isResizable returning false; the window blocks the whole
	 * application while open.
	 */
	protected int getShellStyle() {
		return SWT.APPLICATION_MODAL | SWT.CENTER | SWT.BORDER | SWT.TITLE;
	}

	/**
	 * Returns returnCode instead of the result of super.open, so callers see OK only after
	 * placeOrder has run.
	 */
	public int open() {
		super.open();
		return returnCode;
	}

	/**
	 * The base price is 20.00 for soft cover or 28.25 for hard cover, plus 0.15 for each page past
	 * 54, plus cover. More than one copy takes off a percentage by tier, and the result is then
	 * doubled. For 100 soft-cover pages, 3 copies and cover 0: 20 + 46 × 0.15 = 26.90, less 33%
	 * gives 18.023, and doubling gives 36.046. The total is 108.138 plus shipping, shown as $36.05
	 * and $108.14.
	 */
	private void calculateCost(boolean softCover) {
		double value = (softCover ? 20.00 : 28.25);
		if (pages > 54) {
			value += (pages - 54) * 0.15;
		}
		cost = value + cover;
		
		// Tiers are 2, 3 and 4 copies, then 5 to 9, 10 to 24, and 25 or more; a single copy gets
		// no discount.
		if (copies > 1) {
			double discount = 0;
			if (copies >= 25) {
				discount = softCover ? 48 : 52.67;
			}else if (copies >= 10) {
				discount = softCover ? 45 : 49.38;
			}else if (copies >= 5) {
				discount = softCover ? 40 : 43.89;
			}else if (copies == 4) {
				discount = softCover ? 38 : 41.13;
			}else if (copies == 3) {
				discount = softCover ? 33 : 36.57;
			}else if (copies == 2){
				discount = softCover ? 25 : 27.43;
			}
			cost -= cost*discount/100;
		}
		cost *= 2;
		// Shipping is added once for the whole order, not once per copy.
		totalCost = copies * cost;
		totalCost += shippingCharge;
		txtTotal.setText("$" + df.format(totalCost));
		txtCost.setText("$" + df.format(cost));
	}

	/**
	 * Per-book weight is 16 plus 0.17 per page, rounded to a whole number: 100 pages give 33, and
	 * 55 pages give 25.35, which rounds to 25. Total weight is that figure times copies, so 3
	 * copies of 100 pages weigh 99.
	 */
	private void calculateWeight() {
		unitWeight = Math.round((16 + pages*0.17));
		weight = copies * unitWeight;
	}

	/**
	 * An empty selection, as after the list is reset, zeroes the charge; otherwise the rate's cost
	 * becomes the charge. The total is then recomputed. The label shows the raw double, so 7.5
	 * appears as "$7.5", unlike the df-formatted totals.
	 */
	private final class ShippingListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			StructuredSelection sel = (StructuredSelection) event.getSelection();
			if (sel.isEmpty()) {
				shippingCharge = 0; 
			}else {
				Shipping rate = (Shipping) sel.getFirstElement();
				shippingCharge = rate.getCost(); 
			}
			calculateCost(cmbCover.getSelectionIndex() == 0);
			txtShippingCharge.setText("$" + shippingCharge);
		}
	}


	/**
	 * Shows a Shipping by its description and falls back to the default label for any other
	 * element.
	 */
	class ShippingLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (!(element instanceof Shipping)) {
				return super.getText(element);
			}
			Shipping shipping = (Shipping) element;
			return shipping.getDescription();
		}
	}

	/**
	 * Expects the viewer input to be a List<Shipping>; any other input type fails the cast.
	 */
	class ShippingContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		public Object[] getElements(Object inputElement) {
			List<Shipping> list = (List<Shipping>) inputElement;
			return list.toArray();
		}
	}

	/**
	 * Returns null when no country is selected; otherwise the first selected element, cast to
	 * CountryCode.
	 */
	private CountryCode getSelectedCountry() {
		StructuredSelection sel = (StructuredSelection) countryCodeViewer.getSelection();
		if (sel.isEmpty()) {
			return null;
		}
		return (CountryCode) sel.getFirstElement();
	}
	
	/**
	 * Skips the request and empties the list unless weight, a country, a city and a zip are all
	 * present. The request runs in a forked, non-cancellable progress dialog, and results come
	 * back through syncExec. Selecting the first method fires ShippingListener, which prices it.
	 * An empty result clears the charge, and any exception just empties the list.
	 */
	private void fetchShippingMethods() {
		if (weight == 0) {
			shippingViewer.setInput(new ArrayList<Shipping>());
			return;
		}
		final CountryCode cc = getSelectedCountry();
		if (cc == null) {
			shippingViewer.setInput(new ArrayList<Shipping>());
			return;
		}
		final String city = txtCity.getText();
		if (city == null || city.isEmpty()) {
			shippingViewer.setInput(new ArrayList<Shipping>());
			return;
		}
		final String zip = txtZip.getText();
		if (zip == null || zip.isEmpty()) {
			shippingViewer.setInput(new ArrayList<Shipping>());
			return;
		}
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, FETCHING_SHIPPING_METHODS);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(FETCHING_SHIPPING_METHODS, IProgressMonitor.UNKNOWN);
				try{
					// Passes the country's code_2, the city, the zip, 0 and the total weight. This
					// runs off the UI thread, so widgets are touched only inside syncExec.
					final List<Shipping> shippingMethods = ZenApi.getShippingMethods(cc.getCode_2(), city, zip, 0, weight);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							shippingViewer.setInput(shippingMethods);
							if (shippingMethods.size() > 0) {
								shippingViewer.setSelection(new StructuredSelection(shippingMethods.get(0)));
							}else {
								shippingCharge = 0;
								txtShippingCharge.setText("");
							}
						}
					});

				}catch (Exception e) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							shippingViewer.setInput(new ArrayList<Shipping>());
						}
					});
				}
			}
	    };
	    // run(true, false, …) forks the runnable and offers no cancel; exceptions rethrown from it
	    // are only printed.
	    try {
	    	dialog.run(true, false, runnable);
		} catch (InvocationTargetException exception) {
			exception.printStackTrace();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
	}

	 
	/**
	 * Opens the generated cover for the current cover type, not a file chosen with Browse, in the
	 * system viewer, using /usr/bin/open on macOS. An IOException is swallowed, so a failed open
	 * shows nothing.
	 */
	class PreviewSelectionAdapter extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			try {
				if (PlatformSupport.isMac()) {
					Runtime.getRuntime ().exec (new String[]{"/usr/bin/open", coverFile.getAbsolutePath ()});					
				}else {
					Desktop.getDesktop().open(coverFile);
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Looks the customer up again by customerId and returns false if the lookup throws or finds
	 * nobody. The amount is the wrapper's total in cents as text, truncated by the int cast, so
	 * 36.5 gives "3650". A failed charge is shown through displayMessage and returns false.
	 */
	private boolean charge(OrderWrapper wrapper) {
		Customer customer = null;
		try {
			customer = Payment.getCustomer(customerId);
		}catch (Exception e) {}
		if (customer == null) {
			return false;
		}
		Charge charge = new Charge();
		charge.setAmount(String.valueOf((int)(wrapper.getTotalCost() * 100)));
		charge.setCurrency("USD");
		charge.setDescription("Acme Professional Cookbook Print");
		charge.setCustomer(customer.getId());
		try {
			Payment.charge(charge);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			displayMessage(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Uses syncExec so it can be called from a worker thread; the caller waits until the box is
	 * closed.
	 */
	private void displayMessage(final String text) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageBox box = new MessageBox(shell);
				box.setText("Error!");
				box.setMessage(text);
				box.open();
			}
		});
	}
	
	/**
	 * Uploads the guts first, then the cover, under names that share one timestamp, and returns
	 * fileUploaded. It then builds the Body and cover components that point at the upload paths
	 * and attaches them to the first order item, whether or not the uploads succeeded. Exceptions
	 * are printed.
	 */
	private boolean uploadFiles(OrderWrapper wrapper) {
		ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, "Uploading File...");
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("Uploading File...", IProgressMonitor.UNKNOWN);
				try{
					fileUploaded = false;
					final String timeStamp = DATE_FORMAT.format(new Date());
					final String gutsFileName = MessageFormat.format(GUTS_FILE_NAME_PATTERN, timeStamp);
					final String coverFileName = MessageFormat.format(COVER_FILE_NAME_PATTERN, timeStamp);
					// The cover is tried only when the guts upload returned true, and a cover file
					// that does not exist counts as a failed upload.
					fileUploaded = ZenPrint.ftpUploadFile(new File(wrapper.getGutsFileName()), gutsFileName);
					if (fileUploaded) {
						File f = new File(wrapper.getCoverFileName());
						if (f.exists()) {
							fileUploaded = ZenPrint.ftpUploadFile(f, coverFileName);
						} else {
							fileUploaded = false;
						}
					}
					Component gutComponent = new Component();
					gutComponent.setCode("Body");
					gutComponent.setSourceComponentId("Body");
					gutComponent.setFetch(true);
					gutComponent.setPath(MessageFormat.format(UPLOAD_URL_PATH, gutsFileName));
					GutsAttribute attribute = new GutsAttribute();
					attribute.setBook_Pages(pages);
					gutComponent.setAttributes(attribute);
					
					Component coverComponent = new Component();
					// Hard cover gets the code HardCover plus a spine attribute, so a spine of 12
					// gives "12mm". Any other cover type gets SoftCover and no attributes.
					coverComponent.setCode(wrapper.getCoverType().equals(VAL_HARD_COVER) ? "HardCover" : "SoftCover");
					coverComponent.setSourceComponentId(wrapper.getCoverType().equals(VAL_HARD_COVER) ? "HardCover" : "SoftCover");
					coverComponent.setFetch(true);
					coverComponent.setPath(MessageFormat.format(UPLOAD_URL_PATH, coverFileName));
					if (wrapper.getCoverType().equals(VAL_HARD_COVER)) {
						CoverAttribute coverAttribute = new CoverAttribute();
						coverAttribute.setSpine_size(spine + "mm");
						coverComponent.setAttributes(coverAttribute);
					}

					Component[] components = new Component[] {gutComponent, coverComponent};
					// Components go only on the first item, and only when the order has at least
					// one item.
					if (wrapper.getOrder().getOrderData().getItems().length > 0) {
						wrapper.getOrder().getOrderData().getItems()[0].setComponents(components);
					}
								
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
	    };
	    try {
	    	dialog.run(true, false, runnable);
		} catch (InvocationTargetException exception) {
			exception.printStackTrace();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
		return fileUploaded;
	}
	

	/**
	 * Sends the order JSON to the social service and treats a response containing _id as placed,
	 * storing _id and url on the wrapper. Only then does it log the order, email the customer a
	 * confirmation and send EmailUtil's content to a fixed mailbox. The body runs inside syncExec,
	 * so the service calls run on the UI thread while the progress dialog is shown; errors from
	 * either step are shown in a message box.
	 */
	private void placeOneFlowOrder(OrderWrapper wrapper) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, "Placing Order...");
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("Placing Order...", IProgressMonitor.UNKNOWN);
				try{
					 Display.getDefault().syncExec(new Runnable() {
						    public void run() {
								try {
									// Reset first, so a failure before the response arrives leaves
									// the order unplaced and skips the emails.
									orderPlaced = false;
									JsonObject object = getJsonObject(wrapper);
									String result = ServiceFactory.getInstance().getSocialService().orderOneFlowCookbookPrint(object);
									final JsonObject resultJson = new JsonObject(result);
									if (resultJson.has("_id")) {
										wrapper.setId(resultJson.getAsString("_id"));
									}
									if (resultJson.has("url")) {
										wrapper.setUrl(resultJson.getAsString("url"));
									}
									orderPlaced = resultJson.has("_id");
								}catch (Exception e) {
									displaySyncMessage(e.getMessage());
								}
									try {
										if (orderPlaced) {
											ZenPrint.logOneFlowOrder(wrapper);
											monitor.setTaskName("Sending ConfirmationEmail");
											ServiceFactory.getInstance().getSocialService().sendEmail(wrapper.getEmail(), "Cook'n Cookbook Print Order Confirmation", MessageFormat.format("Hi {0},<br /><br />Thank you for your cookbook order.  We will process this order as soon as possible.  You should expect to receive it in two or three weeks.", wrapper.getFirstName()));
											ServiceFactory.getInstance().getSocialService().sendEmail("print-orders@shop.example", "Cook'n Cookbook Print Order Confirmation", EmailUtil.getContent(wrapper));
										}
									}catch (Exception e) {
										displaySyncMessage(e.getMessage());
									}
							}
					    });
				}catch (Exception e) {
					displaySyncMessage(e.getMessage());
				}
			}
	    };
	    try {
	    	dialog.run(true, false, runnable);
		} catch (InvocationTargetException exception) {
			exception.printStackTrace();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Works like displayMessage. Here it is called from code already running on the UI thread,
	 * where syncExec runs the box immediately.
	 */
	private void displaySyncMessage(final String text) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageBox box = new MessageBox(shell);
				box.setText("Error!");
				box.setMessage(text);
				box.open();
			}
		});
	}
	
	/**
	 * Serializes only the inner Order with Gson, not the wrapper's own fields, and parses the text
	 * back into the library's JsonObject. A parse failure is printed and returns null.
	 */
	private JsonObject getJsonObject(OrderWrapper wrapper) {
		final Type objectType = new TypeToken<Order>() {}.getType();
		final Gson gson = new GsonBuilder().create();
		final String json = gson.toJson(wrapper.getOrder(), objectType);
		try {
			return new JsonObject(json);
		}catch (JsonException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the JSON by hand from a CooknPrintOrderWrapper: the account id and order date at the
	 * top level, then destination and orderDetails objects only when they are present. Returns
	 * null if any put throws.
	 */
	private JsonObject getJsonObject(CooknPrintOrderWrapper wrapper) {
		JsonObject object = new JsonObject();
		try {
			object.put("accountId",wrapper.getOrder().getAccountId());
			object.put("orderDate",wrapper.getOrder().getOrderDate());
			if (wrapper.getOrder().getDestination() != null) {
				JsonObject destination = new JsonObject();
				destination.put("firstName",wrapper.getOrder().getDestination().getFirstName());
				destination.put("lastName",wrapper.getOrder().getDestination().getLastName());
				destination.put("address1",wrapper.getOrder().getDestination().getAddress1());
				destination.put("address2",wrapper.getOrder().getDestination().getAddress2());
				destination.put("city",wrapper.getOrder().getDestination().getCity());
				destination.put("state",wrapper.getOrder().getDestination().getState());
				destination.put("postalCode",wrapper.getOrder().getDestination().getPostalCode());
				destination.put("countryCode",wrapper.getOrder().getDestination().getCountryCode());
				destination.put("countryName",wrapper.getOrder().getDestination().getCountryName());
				destination.put("phone",wrapper.getOrder().getDestination().getPhone());
				destination.put("email",wrapper.getOrder().getDestination().getEmail());
				object.put("destination", destination);
			}
			if (wrapper.getOrder().getOrderDetails() != null) {
				JsonObject orderDetails = new JsonObject();
				orderDetails.put("quantity",wrapper.getOrder().getOrderDetails().getQuantity());
				orderDetails.put("pageCount",wrapper.getOrder().getOrderDetails().getPageCount());
				orderDetails.put("cover",wrapper.getOrder().getOrderDetails().getCover());
				orderDetails.put("content",wrapper.getOrder().getOrderDetails().getContent());
				orderDetails.put("description",wrapper.getOrder().getOrderDetails().getDescription());
				object.put("orderDetails", orderDetails);
			}
			return object;
		}catch (JsonException e) {
			return null;
		}
	}

}
