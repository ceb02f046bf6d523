/*
 * Supports ordering a printed copy of a cookbook. Three question dialogs ask whether to print
 * professionally, add a cover photo or switch the paper size. printBook builds a timestamp order
 * id and upload name and hands them to a PlaceOrderDialog, and ftpUploadFile sends a PDF to an FTP
 * host. Three logging methods each post one order's fields as a UTF-8 form to their own HTTP
 * endpoint and print the reply to standard output. All shared state is static: dialog texts,
 * button labels and the three endpoint addresses fixed at class load.
 */
package de.lansano.pdf4eclipse.util;

import com.dvo.cookn.core.support.PlatformSupport;

import de.lansano.pdf4eclipse.editors.RefreshListener;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.zen.CooknPrintOrderWrapper;
import de.lansano.pdf4eclipse.zen.PlaceOrderDialog;
import de.lansano.pdf4eclipse.zen.ZenPrintException;
import de.lansano.pdf4eclipse.zen.model.Order;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Has no instance state; printBook is the only instance method and everything else is static.
 */
public class ZenPrint {
	
	 /**
	  * Title and labels for the paper-size question; BTN_YES maps to return value 0 and BTN_NO to
	  * 1 in displayZenPaperSizeMessage.
	  */
	 public static final String PAPER_SIZE_TITLE = "Change Paper Size";
	 public static final String PAPER_SIZE_MSG  = "Currently, we can only print 8.5 x 11 sized cookbooks. Would you like to change your cookbook settings to this paper size?";
	 public static final String BTN_YES = "Yes";
	 public static final String BTN_NO = "No";
	 /**
	  * Title and text of the cover-photo reminder shown by displayNoPhotoMessage.
	  */
	 public static final String NO_PHOTO_TITLE = "Attach a Cover Photo";
	 public static final String NO_PHOTO_CONTENT = "Your cookbook will look better if you add a photo to the cover. To do this, click the \"Add Photo\" button on the Cookbook edit tab. Would you like to add a photo now?";
	 /**
	  * Title, text and labels of the print-choice question; BTN_MY_PRINTER maps to return value 0
	  * and BTN_PROFESSIONAL_BOOK to 1.
	  */
	 public static final String MSG_TITLE = "Print Professional Cookbook?";
	 public static final String MSG_CONTENT="Do you want to print this cookbook on your printer or would you like us to print a professionally bound cookbook and ship it to you?";
	 public static final String BTN_MY_PRINTER = "My printer";
	 public static final String BTN_PROFESSIONAL_BOOK = "Professionally Bound Cookbook";
	 
	 /**
	  * Each logging endpoint is read from a system property once, when the class initialises, so
	  * the property must be set before first use of ZenPrint; setting it later has no effect.
	  */
	 private static String LOG_ORDER_URL=System.getProperty("pdf4eclipse.logOrderUrl", "http://www.orderlog.example/zen-print/log_order3.php");
	 private static String LOG_COOKN_ORDER_URL=System.getProperty("pdf4eclipse.logCooknOrderUrl", "http://www.orderlog.example/zen-print/log_order4.php");
	 private static String LOG_ONEFLOW_ORDER_URL=System.getProperty("pdf4eclipse.logOneFlowOrderUrl", "http://www.orderlog.example/zen-print/log_order5.php");


	
	/**
	 * Only prepares identifiers; the file, page count, orientation, cover files, spine value and
	 * listener are passed unchanged to PlaceOrderDialog, which does the rest once opened.
	 */
	public void printBook(File filePath, int pages, String orientation, File softCoverFile, File hardCoverFile, int spine, Shell shell, RefreshListener listener)
	{
		
		// The id is the current time to the millisecond, so two calls in the same millisecond
		// would produce the same id and upload name.
		String partnerOrderId =  generatePartnerId();
		// Gives a name such as the 17-digit id followed by "-1-FULL.PDF", so the remote file name
		// is tied to this order id.
		String uploadFileName = partnerOrderId + "-1-FULL.PDF";
		PlaceOrderDialog placeOrderDialog = new PlaceOrderDialog( shell, filePath, uploadFileName, partnerOrderId, pages, orientation, softCoverFile, hardCoverFile, spine, listener );
		placeOrderDialog.open();
	}
	
	
	/**
	 * Needs an active workbench window, since the shell comes from it; returns 0 for my printer, 1
	 * for the professional book, or 2 if the dialog was closed without pressing a button.
	 */
	public static int displayZenMessage() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The last argument, 1, makes the professional-book button the default one.
		MessageDialog d = new MessageDialog(shell, MSG_TITLE, null, MSG_CONTENT, 
				MessageDialog.QUESTION, new String[] { BTN_MY_PRINTER, BTN_PROFESSIONAL_BOOK}, 1)
	    {
	        // shows the dialog as a sheet
	        protected int getShellStyle() {
	            return super.getShellStyle() | SWT.SHEET;
	        }
	    };
	    int retValue = d.open();
		// MessageDialog reports a close without a button press as SWT.DEFAULT (-1); mapping it to
		// 2 gives callers a value distinct from both button indexes.
		if (retValue == SWT.DEFAULT) {
			retValue = 2;
		}
		
		return retValue;
	}
	  
	/**
	 * Returns 0 for Yes (add a photo), 1 for No, or 2 when the dialog is closed without a choice.
	 */
	public static int displayNoPhotoMessage() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Default button index 1 makes No the pre-selected answer.
		MessageDialog d = new MessageDialog(shell, NO_PHOTO_TITLE, null, NO_PHOTO_CONTENT, 
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1)
	    {
	        // shows the dialog as a sheet
	        protected int getShellStyle() {
	            return super.getShellStyle() | SWT.SHEET;
	        }
	    };
	    int retValue = d.open();
		if (retValue == SWT.DEFAULT) {
			retValue = 2;
		}
		
		return retValue;
	}
	  
	

	/**
	 * Connects, logs in and switches directory even when filePath is null, but then uploads
	 * nothing and returns false; otherwise the result is the FTP store reply for that file.
	 */
	public static boolean ftpUploadFile(File filePath, String uploadFileName) throws IOException, ZenPrintException
	{
		// Echoes the remote file name to standard output before the transfer starts.
		System.out.println(uploadFileName);
		boolean success = false; 
		FTPClient client = new FTPClient();
		FileInputStream fis = null;
		 
		try {
		    // The host comes from a system property read on every call, so it can change between
		    // uploads.
		    client.connect(System.getProperty("pdf4eclipse.ftpHost", "ftp.bookupload.example"));
		    client.login("FTP_USER", "FTP_PASSWORD");
		    // Binary mode keeps the PDF bytes unchanged; ASCII mode could rewrite line endings and
		    // corrupt the file.
		    client.setFileType(FTP.BINARY_FILE_TYPE);
		    // Change to the upload directory
		    client.changeWorkingDirectory("public_html");
		    client.changeWorkingDirectory("link");	//needs to be public_html/link
		    // Create an InputStream of the file to be uploaded
		    if ( filePath != null )
		    {
			    // The stream is kept in fis so the finally block can close it whether or not the
			    // store succeeds.
			    fis = new FileInputStream(filePath);
			    // Passive mode has the client open the data connection, which is needed when this
			    // side cannot accept incoming connections.
			    client.enterLocalPassiveMode();
			    // storeFile returns false when the server refuses the file, and that false is what
			    // the caller receives.
			    success = client.storeFile(uploadFileName, fis);
		    }
		} catch (IOException e) {
			// Prints the underlying cause, if any, then rethrows the original exception so the
			// caller still sees the failure.
			if ( e.getCause() != null )
				e.getCause().printStackTrace();
			throw e;
		} finally {
		    // Closes the local file before logging out; an IOException here is only printed, so it
		    // never replaces the result or an exception from the try block.
		    try {
		        if (fis != null) {
		            fis.close();
		        }
		        if (client != null) {
		            client.logout();
		        }
		    } catch (IOException e) {
				e.printStackTrace();
			} finally {
		        // Runs in a nested finally so the socket is disconnected even when close or logout
		        // throws.
		        client.disconnect();
			}
		}
		return success;
	}


	/**
	 * Pattern MMddyyyyHHmmssSSS gives 2+2+4+2+2+2+3 = 17 digits with no separators, using the
	 * default time zone.
	 */
	private static String generatePartnerId() {
		SimpleDateFormat format = new SimpleDateFormat("MMddyyyyHHmmssSSS");
		return format.format(new Date());
	}

	/**
	 * Returns 0 for Yes (switch to the supported size), 1 for No, or 2 when closed without a
	 * choice; Yes is the default button here, unlike the other two dialogs.
	 */
	public static int displayZenPaperSizeMessage() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog d = new MessageDialog(shell, PAPER_SIZE_TITLE, null, PAPER_SIZE_MSG, 
				MessageDialog.QUESTION, new String[] { BTN_YES, BTN_NO }, 0)
	    {
	        // shows the dialog as a sheet
	        protected int getShellStyle() {
	            return super.getShellStyle() | SWT.SHEET;
	        }
	    };
	    int retValue = d.open();
		if (retValue == SWT.DEFAULT) {
			retValue = 2;
		}
		
		return retValue;
	}


	/**
	 * Posts the fields of an Order to the first logging endpoint; the body is read and printed,
	 * not checked, so an error reply from the server does not raise an exception.
	 */
	public static void logOrder(Order order) throws IllegalStateException, IOException
	{
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPost post = new HttpPost( LOG_ORDER_URL );
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("partner_order_id", order.getPartner_order_id()));
        nameValuePairs.add(new BasicNameValuePair("ship_method", order.getShip_method()));
        nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(order.getProduct_id())));
        nameValuePairs.add(new BasicNameValuePair("file_name", order.getFile_name()));
        nameValuePairs.add(new BasicNameValuePair("file_cover", order.getCover_file_name()));
        nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(order.getCost())));
        nameValuePairs.add(new BasicNameValuePair("qty", String.valueOf(order.getQuantity())));
        nameValuePairs.add(new BasicNameValuePair("ship_charge", String.valueOf(order.getShippingCharge())));
        nameValuePairs.add(new BasicNameValuePair("total_cost", String.valueOf(order.getTotalCost())));        
        // The user fields are read through order.getUser() on every line, so that object must not
        // be null.
        nameValuePairs.add(new BasicNameValuePair("name", order.getUser().getName()));
        nameValuePairs.add(new BasicNameValuePair("address1", order.getUser().getAddress1()));
        // A missing second address line is sent as an empty string instead of being left out of
        // the form.
        nameValuePairs.add(new BasicNameValuePair("address2", order.getUser().getAddress2() != null ? order.getUser().getAddress2() : ""));
        nameValuePairs.add(new BasicNameValuePair("city", order.getUser().getCity()));
        nameValuePairs.add(new BasicNameValuePair("state", order.getUser().getState()));
        nameValuePairs.add(new BasicNameValuePair("zip", order.getUser().getZip()));
        nameValuePairs.add(new BasicNameValuePair("country_code", order.getUser().getCountryCode()));
        nameValuePairs.add(new BasicNameValuePair("email", order.getUser().getEmail())); 
        nameValuePairs.add(new BasicNameValuePair("phone", order.getUser().getPhone())); 
        nameValuePairs.add(new BasicNameValuePair("date", order.getDate())); 
        
        // Identifies the caller with the same user-agent string in all three logging methods.
        post.addHeader("user-agent", PlatformSupport.userAgent());
        
        // Form values are URL-encoded as UTF-8 so names and addresses outside ASCII reach the
        // endpoint intact.
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpResponse response = client.execute(post);
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
         
        StringBuffer buffer = new StringBuffer();
        String line = "";
       
        // Collects the reply line by line, adding a newline after each, only to print it below.
        while ((line = rd.readLine()) != null) {
        	buffer.append(line);
        	buffer.append("\n");
        }
        System.out.println(buffer.toString());
        // The client is closed after the whole reply has been read, since closing it first would
        // end the response stream.
        client.close();
	}
	
	/**
	 * Same request pattern as the first logOrder, but sends the destination and order details of a
	 * CooknPrintOrderWrapper to its own endpoint.
	 */
	public static void logOrder(CooknPrintOrderWrapper wrapper) throws IllegalStateException, IOException
	{
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPost post = new HttpPost( LOG_COOKN_ORDER_URL );
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("accountId", wrapper.getOrder().getAccountId()));
        nameValuePairs.add(new BasicNameValuePair("orderDate", wrapper.getOrder().getOrderDate()));
        nameValuePairs.add(new BasicNameValuePair("firstName", wrapper.getOrder().getDestination().getFirstName()));
        nameValuePairs.add(new BasicNameValuePair("lastName", wrapper.getOrder().getDestination().getLastName()));
        nameValuePairs.add(new BasicNameValuePair("address1", wrapper.getOrder().getDestination().getAddress1()));
        // A null second address line, like a null description below, is sent as an empty string.
        nameValuePairs.add(new BasicNameValuePair("address2", wrapper.getOrder().getDestination().getAddress2() != null ? wrapper.getOrder().getDestination().getAddress2() : ""));
        nameValuePairs.add(new BasicNameValuePair("city", wrapper.getOrder().getDestination().getCity()));
        nameValuePairs.add(new BasicNameValuePair("state", wrapper.getOrder().getDestination().getState()));
        nameValuePairs.add(new BasicNameValuePair("postalCode", wrapper.getOrder().getDestination().getPostalCode()));
        nameValuePairs.add(new BasicNameValuePair("countryCode", wrapper.getOrder().getDestination().getCountryCode()));
        nameValuePairs.add(new BasicNameValuePair("countryName", wrapper.getOrder().getDestination().getCountryName()));
        nameValuePairs.add(new BasicNameValuePair("phone", wrapper.getOrder().getDestination().getPhone())); 
        nameValuePairs.add(new BasicNameValuePair("email", wrapper.getOrder().getDestination().getEmail())); 
        // Quantity and page count are converted to text with String.valueOf, since form pairs
        // carry only strings.
        nameValuePairs.add(new BasicNameValuePair("quantity", String.valueOf( wrapper.getOrder().getOrderDetails().getQuantity()))); 
        nameValuePairs.add(new BasicNameValuePair("pageCount", String.valueOf( wrapper.getOrder().getOrderDetails().getPageCount()))); 
        nameValuePairs.add(new BasicNameValuePair("cover", wrapper.getOrder().getOrderDetails().getCover())); 
        nameValuePairs.add(new BasicNameValuePair("content", wrapper.getOrder().getOrderDetails().getContent())); 
        nameValuePairs.add(new BasicNameValuePair("description", wrapper.getOrder().getOrderDetails().getDescription() != null ? wrapper.getOrder().getOrderDetails().getDescription() : "")); 
        nameValuePairs.add(new BasicNameValuePair("shippingMethod", wrapper.getOrder().getOrderDetails().getShippingMethod())); 
        
        
        post.addHeader("user-agent", PlatformSupport.userAgent());
        
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpResponse response = client.execute(post);
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
         
        StringBuffer buffer = new StringBuffer();
        String line = "";
       
        while ((line = rd.readLine()) != null) {
        	buffer.append(line);
        	buffer.append("\n");
        }
        System.out.println(buffer.toString());
        client.close();
	}
	
	/**
	 * Logs a OneFlow order; only the first shipment and first item are sent, so the arrays must
	 * have at least one entry each, or indexing throws ArrayIndexOutOfBoundsException before
	 * anything is posted.
	 */
	public static void logOneFlowOrder(OrderWrapper wrapper) throws IllegalStateException, IOException
	{
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPost post = new HttpPost( LOG_ONEFLOW_ORDER_URL );
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("id", wrapper.getId()));
        nameValuePairs.add(new BasicNameValuePair("url", wrapper.getUrl()));
        nameValuePairs.add(new BasicNameValuePair("shipByDate", wrapper.getOrder().getOrderData().getShipments()[0].getShipByDate()));
        nameValuePairs.add(new BasicNameValuePair("email", wrapper.getEmail()));
        nameValuePairs.add(new BasicNameValuePair("name", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getName()));
        nameValuePairs.add(new BasicNameValuePair("address1", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getAddress1()));
        nameValuePairs.add(new BasicNameValuePair("town", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getTown()));
        nameValuePairs.add(new BasicNameValuePair("postcode", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getPostcode()));
        nameValuePairs.add(new BasicNameValuePair("state", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getState()));
        nameValuePairs.add(new BasicNameValuePair("isoCountry", wrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getIsoCountry())); 
        nameValuePairs.add(new BasicNameValuePair("sku", wrapper.getOrder().getOrderData().getItems()[0].getSku()));
        nameValuePairs.add(new BasicNameValuePair("quantity", String.valueOf( wrapper.getOrder().getOrderData().getItems()[0].getQuantity()))); 
        nameValuePairs.add(new BasicNameValuePair("unitWeight", String.valueOf( wrapper.getOrder().getOrderData().getItems()[0].getUnitWeight()))); 
        // Component 0 is sent as the interior file path and component 1 as the cover path, so the
        // item needs at least two components in that order.
        nameValuePairs.add(new BasicNameValuePair("guts_path", wrapper.getOrder().getOrderData().getItems()[0].getComponents()[0].getPath())); 
        nameValuePairs.add(new BasicNameValuePair("cover_path", wrapper.getOrder().getOrderData().getItems()[0].getComponents()[1].getPath())); 
        
        
        post.addHeader("user-agent", PlatformSupport.userAgent());
        
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpResponse response = client.execute(post);
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
         
        StringBuffer buffer = new StringBuffer();
        String line = "";
       
        while ((line = rd.readLine()) != null) {
        	buffer.append(line);
        	buffer.append("\n");
        }
        System.out.println(buffer.toString());
        client.close();
	}
	

}
