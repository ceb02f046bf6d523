/*
 * Collects billing and card details for a printed cookbook order, charges the card, uploads the
 * print files and submits the order. The dialog area is first filled from the shipping data in the
 * order wrapper, then Submit runs a fixed chain inside buttonPressed: field checks, the agreement
 * check, regenerating the guts file through the refresh listener, charge, uploadFiles and
 * placeOrder. Each step returns early and leaves the dialog open when it fails. Upload and order
 * placement run under progress dialogs and hand their outcome back through the fileUploaded and
 * orderPlaced fields. Errors reach the user as SWT message boxes parented to the dialog's own
 * shell.
 */
package de.lansano.pdf4eclipse.zen;

import com.dvo.cookn.core.json.JsonException;
import com.dvo.cookn.core.json.JsonObject;
import com.dvo.cookn.core.service.ServiceFactory;
import com.dvo.cookn.payment.Card;
import com.dvo.cookn.payment.Charge;
import com.dvo.cookn.payment.Customer;
import com.dvo.cookn.payment.Payment;
import com.dvo.cookn.sync.model.CloudAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.stripe.exception.InvalidRequestException;

import de.lansano.pdf4eclipse.editors.RefreshListener;
import de.lansano.pdf4eclipse.oneflow.Component;
import de.lansano.pdf4eclipse.oneflow.CoverAttribute;
import de.lansano.pdf4eclipse.oneflow.GutsAttribute;
import de.lansano.pdf4eclipse.oneflow.Order;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.util.EmailUtil;
import de.lansano.pdf4eclipse.util.PrintUtil;
import de.lansano.pdf4eclipse.util.ZenCountryCodeUtil;
import de.lansano.pdf4eclipse.util.ZenPrint;
import de.lansano.pdf4eclipse.zen.model.CountryCode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Modal, fixed-size JFace dialog. Its OK button means "submit order", and it closes only after
 * placeOrder has run or the user cancels.
 */
public class VerifyOrderDialog extends Dialog {

    /**
     * Title used by every error message box in this dialog.
     */
    public static final String ERROR                    = "Error!";

    /**
     * Starts as the parent shell from the constructor and is replaced by the dialog's own shell in
     * configureShell, so message boxes opened later are parented to the dialog itself.
     */
    private Shell        shell;

    /**
     * Carries the order being built. The dialog reads shipping and contact data from it and writes
     * back the guts file name, the uploaded components, and the server-assigned id and url.
     */
    private OrderWrapper wrapper;

    private String       guts;

    private String       cover;

    /**
     * The same-billing checkbox drives whether the address fields can be edited. Both agreement
     * boxes must be ticked before Submit goes past validation.
     */
    private Button       btnSameBilling, btnAgreeCookbook, btnAgreeNoRefund;

    private Text         txtFirst, txtLast, txtAddress1, txtAddress2, txtCity, txtState, txtZip;

    private Text         txtCardNumber, txtCardVValue, txtCardName, txtBusinessName;
    private Combo        cmbPayment, cmbMonth, cmbYear;
    /**
     * Lists CountryCode objects from ZenCountryCodeUtil. Its selection supplies the three-letter
     * code for the card address and is required by validation.
     */
    private ComboViewer  countryCodeViewer          = null;

    public static final String PLACING_ORDER              = "Placing Order...";
    public static final String CONFIRMATION_TASK_MSG      = "Sending ConfirmationEmail";
    public static final String UPLOADING_FILE             = "Uploading File...";

    private static final String LBL_SAME_BILLING = "Check here if billing and shipping are the same";

    public static final String LBL_AGREE_COOKBOOK = "I understand that my cookbook will appear the way "
            + "it appeared in the Print Preview screen";
    public static final String LBL_NO_REFUND      = "I understand that there are no refunds or exchanges "
            + "after Acme prints and ships my cookbook";

    private static final String  LBL_FIRST                      = "First";
    private static final String  LBL_LAST                       = "Last";
    private static final String  LBL_ADDRESS2                   = "Address 2";
    private static final String  LBL_ADDRESS1                   = "Address 1";
    private static final String  LBL_STATE                      = "State";
    private static final String  LBL_CITY                       = "City";
    private static final String  LBL_COUNTRY_CODE               = "Country";
    private static final String  LBL_ZIP_CODE                   = "Zip Code";
    private static final String  LBL_PAYMENT_TYPE               = "Payment Type";
    private static final String  LBL_CARD_NUMBER                = "Card Number";
    private static final String  LBL_CARD_V_VALUE               = "Card Verification Value";
    private static final String  LBL_NAME_ON_CARD               = "Name on Card";
    private static final String  LBL_BUSINESS_NAME              = "Business Name";
    private static final String  LBL_EXPIRATION_DATE            = "Expiration Date";
    private static final String  LBL_TOTAL_COST                 = "Total Cost";
    private static final String  LBL_BOOK_ARRIVE                = "Your cookbook will arrive in approximately 2 weeks. Click Submit to complete your order.";

    private static final String  VAL_VISA                       = "Visa";
    private static final String  VAL_MASTERCARD                 = "Mastercard";
    private static final String  VAL_DISCOVER                   = "Discover";
    private static final String  VAL_AMERICAN_EXPRESS           = "American Express";

    /**
     * Formats the total with exactly two decimals and at least one integer digit, for example 5
     * becomes "5.00" and 1234.5 becomes "1234.50".
     */
    private static final DecimalFormat df = new DecimalFormat("#########0.00");

    /**
     * Two-digit month strings, so the expiration month combo's text is always zero-padded, such as
     * "03", when passed to the card.
     */
    private static final String[] MONTHS = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12" };

    /**
     * Written inside placeOrder's UI runnable. It is reset to false at the start and set true only
     * when the server response contains an "_id", which gates the logging and confirmation emails.
     */
    private boolean orderPlaced = false;

    /**
     * Written by the upload runnable and returned by uploadFiles once the progress dialog's run
     * has finished.
     */
    protected boolean fileUploaded = false;

    /**
     * Supplied by the caller and used only on Submit, to regenerate the print file in professional
     * mode with or without bleed before charging.
     */
    private RefreshListener listener = null;
    private boolean addBleed = false;
    /**
     * Page count written into the guts component's attributes during upload.
     */
    private int pages = 0;
    /**
     * Spine size, in millimetres, written into the cover attributes only for hard covers, for
     * example 12 becomes "12mm".
     */
    private int spine = 0;

    /**
     * Shared date patterns. SimpleDateFormat instances hold mutable state, so these static ones
     * should only be used from one thread at a time.
     */
    public static SimpleDateFormat ORDER_DATE_TIME_FORMAT    = new SimpleDateFormat("MM-dd-yyyy HH.mm.ss");
    public static SimpleDateFormat ORDER_DATE_TIME_FORMAT_ID = new SimpleDateFormat("MM-dd-yyyy_HH.mm.ss");
    public static SimpleDateFormat ORDER_DATE_FORMAT         = new SimpleDateFormat("MM-dd-yyyy");

    public static SimpleDateFormat SHIPBY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final String USER_CONFIRMATION_SUBJECT = "Cook'n Cookbook Print Order Confirmation";
    /**
     * MessageFormat pattern whose {0} is replaced with the wrapper's first name when the
     * confirmation email is sent to the customer.
     */
    public static final String USER_CONFIRMATION_MESSAGE = "Hi {0},<br /><br />Thank you for your cookbook order.  We will process this order as soon as possible.  You should expect to receive it in two or three weeks.";

    public static final String CONFIRMATION_SUBJECT = "Zen Print Order Details";
    public static final String CONFIRMATION_ADDRESS = "confirmations@printshop.example";

    /**
     * Stores the collaborators only; no widgets exist until JFace calls createDialogArea when the
     * dialog opens.
     */
    public VerifyOrderDialog(Shell parent, OrderWrapper wrapper, String guts, String cover, RefreshListener listener,
            boolean addBleed, int pages, int spine) {
        super(parent);
        this.wrapper = wrapper;
        this.guts = guts;
        this.cover = cover;
        this.shell = parent;
        this.listener = listener;
        this.addBleed = addBleed;
        this.pages = pages;
        this.spine = spine;
    }

    // adds the submit and cancel buttons
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // The OK id routes Submit through buttonPressed's validation and order chain, and the
        // final true makes it the default button.
        createButton(parent, IDialogConstants.OK_ID, "Submit this Order", true);

        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Two-column grid: each row puts a label in the left column and its input in the right,
        // while checkboxes and notices span both columns.
        Composite cmp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginTop = 20;
        cmp.setLayout(layout);

        // Created first so the listener added at the end of createDialogArea can refer to it. Its
        // initial checked state is set in initialize.
        btnSameBilling = new Button(cmp, SWT.CHECK);
        btnSameBilling.setText(LBL_SAME_BILLING);
        GridData gdData = new GridData();
        gdData.horizontalSpan = 2;
        gdData.widthHint = 420;
        btnSameBilling.setLayoutData(gdData);

        // Each label and field pair gets its own GridData because SWT layout data must not be
        // shared between controls.
        Label label = new Label(cmp, SWT.WRAP);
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

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_STATE);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtState = new Text(cmp, SWT.BORDER);
        txtState.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_ZIP_CODE);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtZip = new Text(cmp, SWT.BORDER);
        txtZip.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_COUNTRY_CODE);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        // Read-only, so the user can only pick from the list and cannot type a country name that
        // has no CountryCode behind it.
        countryCodeViewer = new ComboViewer(cmp, SWT.BORDER | SWT.READ_ONLY);
        countryCodeViewer.getControl().setLayoutData(gdData);
        countryCodeViewer.setLabelProvider(new CountryCodeLabelProvider()); 
        countryCodeViewer.setContentProvider(new CountryCodeContentProvider());
        // The input must be a List of CountryCode, because setSelectedCountry casts getInput()
        // back to that type.
        countryCodeViewer.setInput(ZenCountryCodeUtil.getInstance().getCountryCodes());

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_PAYMENT_TYPE);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        // Starts on the first card brand. The chosen brand is not passed to the Card built in
        // charge.
        cmbPayment = new Combo(cmp, SWT.BORDER | SWT.READ_ONLY);
        cmbPayment.setLayoutData(gdData);
        cmbPayment.setItems(new String[] { VAL_VISA, VAL_MASTERCARD, VAL_DISCOVER, VAL_AMERICAN_EXPRESS });
        cmbPayment.select(0);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_CARD_NUMBER);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtCardNumber = new Text(cmp, SWT.BORDER);
        txtCardNumber.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_CARD_V_VALUE);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtCardVValue = new Text(cmp, SWT.BORDER);
        txtCardVValue.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_NAME_ON_CARD);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtCardName = new Text(cmp, SWT.BORDER);
        txtCardName.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_BUSINESS_NAME);
        gdData = new GridData();
        gdData.widthHint = 300;
        gdData.heightHint = 20;
        txtBusinessName = new Text(cmp, SWT.BORDER);
        txtBusinessName.setLayoutData(gdData);

        label = new Label(cmp, SWT.WRAP);
        label.setText(LBL_EXPIRATION_DATE);

        // Nested two-column composite so that month and year sit side by side in the single
        // right-hand cell of the expiration row.
        Composite expCombo = new Composite(cmp, SWT.NONE);
        GridLayout expLayout = new GridLayout();
        expLayout.numColumns = 2;
        expCombo.setLayout(expLayout);

        cmbMonth = new Combo(expCombo, SWT.BORDER | SWT.READ_ONLY);
        gdData = new GridData();
        gdData.widthHint = 100;
        gdData.heightHint = 20;
        cmbMonth.setItems(MONTHS);
        cmbMonth.select(0);
        cmbMonth.setLayoutData(gdData);

        // Its year items are filled in initialize, which runs after all widgets exist.
        cmbYear = new Combo(expCombo, SWT.BORDER | SWT.READ_ONLY);
        gdData = new GridData();
        gdData.widthHint = 150;
        gdData.heightHint = 20;
        cmbYear.select(0);
        cmbYear.setLayoutData(gdData);

        btnAgreeCookbook = new Button(cmp, SWT.CHECK | SWT.WRAP);
        btnAgreeCookbook.setText(LBL_AGREE_COOKBOOK);
        gdData = new GridData();
        gdData.horizontalSpan = 2;
        gdData.widthHint = 500;
        btnAgreeCookbook.setLayoutData(gdData);

        btnAgreeNoRefund = new Button(cmp, SWT.CHECK | SWT.WRAP);
        btnAgreeNoRefund.setText(LBL_NO_REFUND);
        gdData = new GridData();
        gdData.horizontalSpan = 2;
        gdData.widthHint = 510;
        btnAgreeNoRefund.setLayoutData(gdData);

        label = new Label(cmp, SWT.NONE);
        label.setText(LBL_BOOK_ARRIVE);
        gdData = new GridData();
        gdData.horizontalSpan = 2;
        gdData.widthHint = 510;
        label.setLayoutData(gdData);

        label = new Label(cmp, SWT.NONE);
        label.setText(LBL_TOTAL_COST);
        label = new Label(cmp, SWT.NONE);
        // Shows the wrapper's total once, at creation, so later changes to the wrapper are not
        // reflected in this label.
        label.setText("$" + df.format(wrapper.getTotalCost()));

        // Toggles the address block: when checked, the fields are reloaded from the shipping data
        // and disabled; when unchecked, they are enabled and keep their current text for editing.
        btnSameBilling.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = !btnSameBilling.getSelection();

                if (!enable) {
                    txtFirst.setText(wrapper.getFirstName());
                    txtLast.setText(wrapper.getLastName());
                    txtAddress1.setText(wrapper.getAddress1());
                    txtAddress2.setText(wrapper.getAddress2());
                    // Reads the first shipment only, so the order data must have at least one
                    // shipment or this throws an index error.
                    txtCity.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getTown());
                    txtState.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getState());
                    txtZip.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getPostcode());
                    setSelectedCountry(wrapper.getCountryName());
                }

                // One flag drives all seven text fields and the country combo, so billing is
                // either fully copied from shipping or fully editable.
                txtFirst.setEnabled(enable);
                txtLast.setEnabled(enable);
                txtAddress1.setEnabled(enable);
                txtAddress2.setEnabled(enable);
                txtCity.setEnabled(enable);
                txtState.setEnabled(enable);
                txtZip.setEnabled(enable);
                countryCodeViewer.getCombo().setEnabled(enable);
            }

        });

        // Must run after the listener is attached, because initialize fires that listener to put
        // the fields into the disabled, copied-from-shipping state.
        initialize();

        return cmp;
    }

    /**
     * Pre-fills billing from shipping, loads the expiration years and checks same-billing. The
     * field prefill repeats what the listener does, so the fields hold values even before the
     * event fires.
     */
    private void initialize() {
        txtFirst.setText(wrapper.getFirstName());
        txtLast.setText(wrapper.getLastName());
        txtAddress1.setText(wrapper.getAddress1());
        txtAddress2.setText(wrapper.getAddress2());
        txtCity.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getTown());
        txtState.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getState());
        txtZip.setText(wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getPostcode());
        setSelectedCountry(wrapper.getCountryName());

        // Builds fifteen consecutive years starting at the current one: the do-while adds year+0
        // and keeps going while ++i is below 15, so i runs 0 through 14 and the list goes from Y
        // to Y+14.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<String>();
        int i = 0;
        do {
            years.add(String.valueOf(year + i));
        }
        while (++i < 15);

        cmbYear.setItems(years.toArray(new String[years.size()]));
        cmbYear.select(0);

        // setSelection alone does not raise a selection event in SWT, so notifyListeners is needed
        // to run the listener and disable the address fields.
        btnSameBilling.setSelection(true);
        btnSameBilling.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public boolean close() {
        return super.close();
    }

    @Override
    // can be overridden to configure the shell
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Keeps the dialog's own shell so isValid, displayMessage and the other message boxes are
        // parented to this dialog rather than its parent window.
        this.shell = newShell;
        // set the title bar text
        newShell.setText("Billing Information");

    };

    @Override
    protected void buttonPressed(int buttonId) {
        // Any button other than OK, which here means Cancel, just closes the dialog without
        // charging or uploading.
        switch (buttonId) {
        case IDialogConstants.OK_ID:
            // Checks run in on-screen order and stop at the first empty field, so the user sees
            // one "cannot be empty" message at a time. Address 2 and Business Name are not
            // required.
            if (!isValid(this.txtFirst, LBL_FIRST)) {
                return;
            }
            if (!isValid(this.txtLast, LBL_LAST)) {
                return;
            }
            if (!isValid(this.txtAddress1, LBL_ADDRESS1)) {
                return;
            }
            if (!isValid(this.txtCity, LBL_CITY)) {
                return;
            }
            if (!isValid(this.txtState, LBL_STATE)) {
                return;
            }
            if (!isValid(this.txtZip, LBL_ZIP_CODE)) {
                return;
            }
            // A country must be chosen before charge runs, because charge calls getCode_3 on
            // getSelectedCountry(), which returns null for an empty selection.
            if (!isValid(this.countryCodeViewer, LBL_COUNTRY_CODE)) {
                return;
            }
            if (!isValid(this.txtCardNumber, LBL_CARD_NUMBER)) {
                return;
            }
            if (!isValid(this.txtCardVValue, LBL_CARD_V_VALUE)) {
                return;
            }
            if (!isValid(this.txtCardName, LBL_NAME_ON_CARD)) {
                return;
            }
            // Both agreement boxes must be ticked; if either is unticked, the order stops here
            // before any file is regenerated or any card is charged.
            if (!btnAgreeCookbook.getSelection() || !btnAgreeNoRefund.getSelection()) {
                displaySyncMessage("Please accept the agreement to place the order.");
                return;
            }

            // Temporarily switches the listener into professional print mode with the caller's
            // bleed setting, so refreshPrint produces the guts PDF whose name is then stored in
            // the wrapper for upload.
            listener.setProfessionalPrint(true);
            listener.setAddBleed(addBleed);
            listener.refreshPrint();
            String gutsFileName = listener.getPrintedFileName();
            PrintUtil.checkGutsFile(gutsFileName);
            wrapper.setGutsFileName(gutsFileName);
            // Restores the listener's default non-professional, no-bleed state so later refreshes
            // outside this dialog are unaffected.
            listener.setProfessionalPrint(false);
            listener.setAddBleed(false);

            // charge shows its own error message, so on false the dialog simply stays open.
            if (!charge()) {
                return;
            }

            // Upload runs only after a successful charge. A false result keeps the dialog open
            // with an error, and placeOrder is not reached.
            if (!uploadFiles(wrapper)) {
                displayUploadFailed(ERROR, "Failed to upload file. Please try later.");
                return;
            }

           // placeOrder reports its own errors, and the dialog closes afterwards whether or not
           // the server accepted the order.
           placeOrder();

            close();

            break;
        default:
            close();
            break;
        }
    }

    /**
     * Builds a card from the billing fields and a customer keyed by the cloud account id or, if
     * there is none, by the email. It creates the customer or, if one already exists, replaces or
     * adds its card, then charges that customer. It returns true only after Payment.charge
     * completes without throwing, and every failure shows the exception message and returns false.
     */
    private boolean charge() {

        Card card = new Card();
        card.setAddress_city(txtCity.getText());
        card.setAddress_line1(txtAddress1.getText());
        // An empty Address 2 is sent as null rather than as an empty string.
        card.setAddress_line2((txtAddress2.getText() != null && !txtAddress2.getText().isEmpty()) ? txtAddress2
                .getText() : null);
        // Needs a selected country; validation in buttonPressed guarantees one before this method
        // is called.
        card.setAddress_country(getSelectedCountry().getCode_3());
        card.setAddress_state(txtState.getText());
        card.setAddress_zip(txtZip.getText());
        card.setName(txtCardName.getText());
        card.setNumber(txtCardNumber.getText());
        card.setExp_month(cmbMonth.getText());
        card.setExp_year(cmbYear.getText());
        card.setCvc(txtCardVValue.getText());

        Customer customer = new Customer();
        // Business name becomes the customer description, or null when the field is empty.
        customer.setDescription((txtBusinessName.getText() != null && !txtBusinessName.getText().isEmpty()) ? txtBusinessName
                .getText() : null);
        customer.setEmail(wrapper.getEmail());
        // A signed-in cloud account gives a stable customer id across orders. Without one, the
        // email address serves as the id.
        CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
        if (account != null) {
            customer.setId(account.getAccountId());
        }
        else {
            customer.setId(wrapper.getEmail());
        }

        customer.setSource(card);

        Charge charge = new Charge();
        // Amount in whole cents as a string: the total is multiplied by 100 and the int cast drops
        // any fraction, so 19.5 becomes "1950".
        charge.setAmount(String.valueOf((int) (wrapper.getTotalCost() * 100)));
        charge.setCurrency("USD");
        charge.setDescription("Acme Professional Cookbook Print");
        // The charge targets the customer by id, not the card directly, so the card must be
        // attached to the customer before Payment.charge runs.
        charge.setCustomer(customer.getId());

        try {
            Payment.createCustomer(customer);
        }
        catch (InvalidRequestException ire) {
            // Only this exact Stripe error message is treated as "reuse the existing customer".
            // Any other invalid-request message aborts the charge.
            if (ire.getMessage().equals("Customer already exists.")) {
                try {
                    List<Card> cards = Payment.getCardsForCustomer(customer.getId());
                    // A customer that already has cards gets its card updated. One with a null or
                    // empty card list has the new card added instead.
                    if (cards != null && !cards.isEmpty()) {
                        Payment.updateCardOnCustomer(customer, card);
                    }
                    else {
                        Payment.addCardToCustomer(customer, card);
                    }
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                    displayMessage(e1.getMessage());
                    return false;
                }
            }
            else {
                ire.printStackTrace();
                displayMessage(ire.getMessage());
                return false;
            }
        }
        catch (Exception e) {
            // Any other failure while creating the customer aborts before the charge.
            e.printStackTrace();
            displayMessage(e.getMessage());
            return false;
        }

        // Reached after a new customer was created or an existing one had its card updated or
        // added.
        try {
            Payment.charge(charge);
            return true;
        }
        catch (Exception e1) {
            e1.printStackTrace();
            displayMessage(e1.getMessage());
            return false;
        }
    }

    /**
     * Submits the serialized order to the social service and, when the response carries an "_id",
     * logs the order and sends two confirmation emails: one to the customer and one to the fixed
     * confirmation address.
     */
    private void placeOrder() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        // Parented to the active workbench window's shell rather than this dialog.
        ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, PLACING_ORDER);

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor) {

                monitor.beginTask(PLACING_ORDER, IProgressMonitor.UNKNOWN);
                try {
                    // The runnable runs on a worker thread because of fork=true, but syncExec
                    // moves the whole request and email sequence back onto the UI thread.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            try {
                                // Reset before each attempt so a failure anywhere in the request
                                // leaves it false and skips the emails.
                                orderPlaced = false;

                                // Serializes the wrapper's Order with Gson via the OrderWrapper
                                // overload. That overload returns null if the JSON cannot be
                                // reparsed.
                                JsonObject object = getJsonObject(wrapper);

                                String result = ServiceFactory.getInstance().getSocialService()
                                        .orderOneFlowCookbookPrint(object);

                                JsonObject resultJson = new JsonObject(result);
                                // Copies the server id and url into the wrapper when present. The
                                // confirmation email content built later reads from this same
                                // wrapper.
                                if (resultJson.has("_id")) {
                                    wrapper.setId(resultJson.getAsString("_id"));
                                }
                                if (resultJson.has("url")) {
                                    wrapper.setUrl(resultJson.getAsString("url"));
                                }

                                // Success is defined solely by the presence of "_id"; a response
                                // with only "url" still counts as not placed.
                                orderPlaced = resultJson.has("_id");
                            }
                            catch (Exception e) {
                                displaySyncMessage(e.getMessage());
                            }

                            try {
                                // Logging and both emails run in the same try block, so if logging
                                // or the first email throws, the later steps are skipped and the
                                // error is shown.
                                if (orderPlaced) {
                                    ZenPrint.logOneFlowOrder(wrapper);

                                    monitor.setTaskName(CONFIRMATION_TASK_MSG);

                                    // The customer email substitutes the first name into
                                    // USER_CONFIRMATION_MESSAGE, for example "Hi Ann,<br /><br
                                    // />Thank you...".
                                    ServiceFactory.getInstance().getSocialService()
                                            .sendEmail(
                                                    wrapper.getEmail(),
                                                    USER_CONFIRMATION_SUBJECT,
                                                    MessageFormat.format(VerifyOrderDialog.USER_CONFIRMATION_MESSAGE,
                                                            wrapper.getFirstName()));

                                    // The second email carries the order details from EmailUtil to
                                    // the fixed confirmation address.
                                    ServiceFactory
                                            .getInstance()
                                            .getSocialService()
                                            .sendEmail(CONFIRMATION_ADDRESS, CONFIRMATION_SUBJECT,
                                                    EmailUtil.getContent(wrapper));
                                }
                            }
                            catch (Exception e) {
                                displaySyncMessage(e.getMessage());
                            }

                        }
                    });
                }
                catch (Exception e) {
                    displaySyncMessage(e.getMessage());
                }
            }
        };

        try {
            // fork=true runs the runnable off the UI thread; cancelable=false hides the cancel
            // button. run returns only after the runnable ends.
            dialog.run(true, false, runnable);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins first and last name with one space, skipping blank parts: ("Ann","Smith") gives "Ann
     * Smith", (" ","Smith") gives "Smith", ("Ann",null) gives "Ann", and two blanks give "".
     */
    private String getName(String first, String last) {

        String name = "";

        if (first != null && !first.trim().isEmpty()) {
            name = first;
        }

        // The separator is added only when a non-blank first name is already in place, so there is
        // never a leading space.
        if (last != null && !last.trim().isEmpty()) {
            if (name != null && !name.trim().isEmpty()) {
                name += " ";
            }
            name += last;
        }

        return name;
    }

    @Override
    protected Control createButtonBar(Composite parent) {

        // Lets JFace build the buttons, then centers the bar horizontally across the dialog.
        Control control = super.createButtonBar(parent);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.CENTER;
        control.setLayoutData(gd);

        return control;
    }

    /**
     * Rejects only a null or zero-length text; a value of just spaces passes. It shows a "Wait!"
     * box naming the field.
     */
    private boolean isValid(Text text, String label) {
        if (text.getText() == null || text.getText().isEmpty()) {
            MessageBox box = new MessageBox(this.shell);
            box.setText("Wait!");
            box.setMessage(label + " cannot be empty");
            box.open();
            return false;
        }
        return true;
    }

    /**
     * Same rule for the country combo: an empty viewer selection fails with the field's label.
     */
    private boolean isValid(ComboViewer viewer, String label) {
        if (viewer.getSelection() == null || viewer.getSelection().isEmpty()) {
            MessageBox box = new MessageBox(this.shell);
            box.setText("Wait!");
            box.setMessage(label + " cannot be empty");
            box.open();
            return false;
        }
        return true;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    /**
     * Return the shell used by this dialog
     * 
     * @return a Shell object
     */
    public Shell getShell() {
        // Returns the field, which before configureShell is the parent shell and afterwards the
        // dialog's own shell.
        return this.shell;
    }

    /**
     * The style that is used to open the window. It includes the CENTER style so the window is centred.
     */
    protected int getShellStyle() {
        // Modal and centered, with a title and border but no resize or close trim.
        return SWT.APPLICATION_MODAL | SWT.CENTER | SWT.BORDER | SWT.TITLE;
    }

    /**
     * Runs through syncExec so it works both from the UI thread and from progress-dialog worker
     * threads; on the UI thread syncExec runs the box at once.
     */
    private void displaySyncMessage(final String text) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageBox box = new MessageBox(shell);
                box.setText(ERROR);
                box.setMessage(text);
                box.open();
            }
        });
    }

    /**
     * Same behaviour as displaySyncMessage, used by charge to report payment errors.
     */
    private void displayMessage(final String text) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageBox box = new MessageBox(shell);
                box.setText(ERROR);
                box.setMessage(text);
                box.open();
            }
        });
    }

    /**
     * Uploads the guts and then the cover PDF under timestamped names, then attaches Body and
     * cover components that point at the uploaded files to the order's first item. It returns the
     * upload flag that the runnable set.
     */
    private boolean uploadFiles(final OrderWrapper wrapper) {
        ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, UPLOADING_FILE);

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor) {
                monitor.beginTask(UPLOADING_FILE, IProgressMonitor.UNKNOWN);

                try {
                    // Reset so an exception thrown before any upload finishes yields false.
                    fileUploaded = false;

                    // One timestamp names both files, so the guts and cover uploads of a single
                    // order share a prefix, as in "<stamp>_guts.pdf" and "<stamp>_cover.pdf".
                    String timeStamp = PlaceOrderDialog.DATE_FORMAT.format(new Date());
                    String gutsFileName = MessageFormat.format("{0}_guts.pdf", timeStamp);
                    String coverFileName = MessageFormat.format("{0}_cover.pdf", timeStamp);

                    // The guts file path comes from the refresh listener's output, stored in the
                    // wrapper during buttonPressed.
                    fileUploaded = ZenPrint.ftpUploadFile(new File(wrapper.getGutsFileName()), gutsFileName);
                    // The cover is uploaded only after the guts upload succeeds. A missing cover
                    // file fails the upload, as the order's cover component needs it.
                    if (fileUploaded) {
                        File f = new File(wrapper.getCoverFileName());
                        if (f.exists()) {
                            fileUploaded = ZenPrint.ftpUploadFile(f, coverFileName);
                        } else {
                            fileUploaded = false;
                        }
                    }


                    // The component list is built after the upload attempt whatever its result;
                    // the returned flag alone decides whether buttonPressed goes on to placeOrder.
                    Component gutComponent = new Component();
                    gutComponent.setCode("Body");
                    gutComponent.setSourceComponentId("Body");
                    gutComponent.setFetch(true);
                    gutComponent.setPath(MessageFormat.format("https://files.printshop.example/link/{0}", gutsFileName));

                    GutsAttribute attribute = new GutsAttribute();
                    // Page count from the constructor, not from the generated PDF.
                    attribute.setBook_Pages(pages);

                    gutComponent.setAttributes(attribute);

                    Component coverComponent = new Component();
                    // Exactly "Hard Cover" maps to "HardCover"; any other cover type, including a
                    // different spelling, becomes "SoftCover".
                    coverComponent.setCode(wrapper.getCoverType().equals("Hard Cover") ? "HardCover" : "SoftCover");
                    coverComponent.setSourceComponentId(wrapper.getCoverType().equals("Hard Cover") ? "HardCover" : "SoftCover");
                    coverComponent.setFetch(true);
                    coverComponent.setPath(MessageFormat.format("https://files.printshop.example/link/{0}", coverFileName));

                    // Only hard covers carry a spine-size attribute. Soft-cover components are
                    // left without attributes.
                    if (wrapper.getCoverType().equals("Hard Cover")) {
                        CoverAttribute coverAttribute = new CoverAttribute();
                        coverAttribute.setSpine_size(String.valueOf(spine) + "mm");

                        coverComponent.setAttributes(coverAttribute);
                    }

                    // Body first, then cover. An order with no items is left without components.
                    Component[] components = new Component[] { gutComponent, coverComponent };
                    if (wrapper.getOrder().getOrderData().getItems().length > 0) {
                        wrapper.getOrder().getOrderData().getItems()[0].setComponents(components);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Blocks until the upload runnable finishes, so fileUploaded is final when it is returned.
        try {
            dialog.run(true, false, runnable);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        return fileUploaded;
    }

    private void displayUploadFailed(String title, String message) {
        MessageBox box = new MessageBox(this.shell);
        box.setText(title);
        box.setMessage(message);
        box.open();
    }

    /**
     * Returns the first selected CountryCode, or null when nothing is selected. The cast assumes
     * the viewer's selection is a StructuredSelection, which a ComboViewer provides.
     */
    private CountryCode getSelectedCountry() {
        StructuredSelection sel = (StructuredSelection) countryCodeViewer.getSelection();
        if (sel.isEmpty()) {
            return null;
        }
        else {
            return (CountryCode) sel.getFirstElement();
        }
    }

    /**
     * Selects the first CountryCode whose name equals countryName exactly, revealing it in the
     * combo. With no match, or before the input is set, the selection is left unchanged.
     */
    @SuppressWarnings("unchecked")
    private void setSelectedCountry(String countryName) {
        List<CountryCode> codes = (List<CountryCode>) countryCodeViewer.getInput();
        if (codes == null) {
            return;
        }
        Iterator<CountryCode> iterator = codes.iterator();
        while (iterator.hasNext()) {
            CountryCode code = iterator.next();
            if (code.getName().equals(countryName)) {
                countryCodeViewer.setSelection(new StructuredSelection(code), true);
                break;
            }
        }

    }

    /**
     * Builds the order JSON by hand from the order's account, date, destination and details,
     * skipping the destination or details block when that part is null. It returns null if any put
     * throws JsonException.
     */
    private JsonObject getJsonObject(CooknPrintOrderWrapper wrapper) {
        JsonObject object = new JsonObject();
        try {
            object.put("accountId", wrapper.getOrder().getAccountId());
            object.put("orderDate", wrapper.getOrder().getOrderDate());

            // Destination fields are copied one by one under the key names the JSON object
            // expects, such as "postalCode" and "countryCode".
            if (wrapper.getOrder().getDestination() != null) {
                JsonObject destination = new JsonObject();
                destination.put("firstName", wrapper.getOrder().getDestination().getFirstName());
                destination.put("lastName", wrapper.getOrder().getDestination().getLastName());
                destination.put("address1", wrapper.getOrder().getDestination().getAddress1());
                destination.put("address2", wrapper.getOrder().getDestination().getAddress2());
                destination.put("city", wrapper.getOrder().getDestination().getCity());
                destination.put("state", wrapper.getOrder().getDestination().getState());
                destination.put("postalCode", wrapper.getOrder().getDestination().getPostalCode());
                destination.put("countryCode", wrapper.getOrder().getDestination().getCountryCode());
                destination.put("countryName", wrapper.getOrder().getDestination().getCountryName());
                destination.put("phone", wrapper.getOrder().getDestination().getPhone());
                destination.put("email", wrapper.getOrder().getDestination().getEmail());

                object.put("destination", destination);
            }

            if (wrapper.getOrder().getOrderDetails() != null) {
                JsonObject orderDetails = new JsonObject();
                orderDetails.put("quantity", wrapper.getOrder().getOrderDetails().getQuantity());
                orderDetails.put("pageCount", wrapper.getOrder().getOrderDetails().getPageCount());
                orderDetails.put("cover", wrapper.getOrder().getOrderDetails().getCover());
                orderDetails.put("content", wrapper.getOrder().getOrderDetails().getContent());
                orderDetails.put("description", wrapper.getOrder().getOrderDetails().getDescription());

                object.put("orderDetails", orderDetails);
            }

            return object;
        }
        catch (JsonException e) {
            return null;
        }
    }

    /**
     * Serializes the wrapper's Order with a default Gson instance and reparses the text into the
     * project's JsonObject. A parse failure is printed and yields null.
     */
    private JsonObject getJsonObject(OrderWrapper wrapper) {
        Type objectType = new TypeToken<Order>(){}.getType();
        Gson gson = new GsonBuilder().create();
        // The TypeToken pins serialization to the declared Order type, so fields are taken from
        // the Order class.
        String json = gson.toJson(wrapper.getOrder(), objectType);

        try {
            return new JsonObject(json);
        }
        catch (JsonException e) {
            e.printStackTrace();
        }
        return null;
    }
}
