/*
 * Runs the purchase of a printed book in two blocking steps, each behind a progress dialog. The
 * first step uploads the body and cover PDFs, and the second submits the order held by the wrapper
 * to the social service. The upload step also fills the first order item with a body component and
 * a cover component whose paths point at the uploaded names. Each step works inside a runnable
 * that reports back through the fileUploaded and orderPlaced fields. Errors are shown in message
 * boxes, which displayMessage puts on the UI thread.
 */
package de.lansano.pdf4eclipse.oneflow.billing;

import com.dvo.cookn.core.json.JsonException;
import com.dvo.cookn.core.json.JsonObject;
import com.dvo.cookn.core.service.ServiceFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.lansano.pdf4eclipse.oneflow.Component;
import de.lansano.pdf4eclipse.oneflow.CoverAttribute;
import de.lansano.pdf4eclipse.oneflow.GutsAttribute;
import de.lansano.pdf4eclipse.oneflow.Order;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.util.EmailUtil;
import de.lansano.pdf4eclipse.util.ZenPrint;
import de.lansano.pdf4eclipse.zen.LongEventProgressMonitorDialog;
import de.lansano.pdf4eclipse.zen.PlaceOrderDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PrintBillingListener {
    /**
     * Source of the file names, cover type, order, customer details and cost; both steps change
     * the order and the wrapper in place.
     */
    protected OrderWrapper wrapper;
    /**
     * Written inside the upload runnable and read by uploadFiles after the dialog returns; it is a
     * field because an anonymous runnable cannot assign a local variable.
     */
    private boolean fileUploaded;
    /**
     * Written inside the order runnable; it becomes true only after a response that carries "_id".
     */
    private boolean orderPlaced;
    /**
     * Spine width in millimetres, written on a hard cover with a unit suffix: 12 becomes "12mm".
     */
    private int spine;
    /**
     * Page count stored in the body component's attribute.
     */
    private int pages;
    
    public PrintBillingListener(OrderWrapper wrapper,int spine,int pages){
        this.wrapper=wrapper;
        this.spine=spine;
        this.pages=pages;
    }

    /**
     * Needs an active workbench window to parent the dialogs. The order goes out only after a
     * successful upload; on failure the user sees a message and nothing is submitted.
     */
    public void completePurchase() {
        Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        if (!uploadFiles(shell,wrapper)) {
            displayMessage(shell, "Failed to upload file. Please try later.");
            return;
        }

        placeOneFlowOrder(shell,wrapper); 
    }

    /**
     * Returns true only if the body and the cover uploaded; a missing cover file fails.
     */
    private boolean uploadFiles(Shell shell,final OrderWrapper wrapper) {
        ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, "Uploading File...");

        IRunnableWithProgress runnable=new IRunnableWithProgress(){
            @Override
            public void run(IProgressMonitor monitor) {
                // The dialog runs this with fork set to true, so this body executes off the UI
                // thread.
                monitor.beginTask("Uploading File...", IProgressMonitor.UNKNOWN);
                try {
                    fileUploaded=false;
                    // Both remote names share one timestamp, so a stamp D gives D_guts.pdf and
                    // D_cover.pdf.
                    String date=PlaceOrderDialog.DATE_FORMAT.format(new Date());
                    String gutsFileName=MessageFormat.format("{0}_guts.pdf",date);
                    String coverFileName=MessageFormat.format("{0}_cover.pdf",date);
                    
                    // The body goes first, and the cover is tried only if the body succeeded, so
                    // fileUploaded ends true only when both uploads did.
                    fileUploaded=ZenPrint.ftpUploadFile(new File(wrapper.getGutsFileName()),gutsFileName);
                    if (fileUploaded) {
                        File f=new File(wrapper.getCoverFileName());
                        // A missing cover file fails the upload: the order's cover component needs it.
                        if(f.exists()){
                            fileUploaded=ZenPrint.ftpUploadFile(f,coverFileName);
                        } else {
                            fileUploaded=false;
                        }
                    }
                    
                    // The components are built after the upload attempt whatever its result;
                    // completePurchase uses fileUploaded to decide whether the order is placed.
                    Component gutComponent=new Component();
                    gutComponent.setCode("Body");
                    gutComponent.setSourceComponentId("Body");
                    gutComponent.setFetch(true);
                    // Paths use the remote names chosen above, not the local file names.
                    gutComponent.setPath(MessageFormat.format("https://files.example/link/{0}", gutsFileName));

                    GutsAttribute attribute=new GutsAttribute();
                    attribute.setBook_Pages(pages);
                    gutComponent.setAttributes(attribute );

                    Component coverComponent=new Component();
                    // Only the exact value "Hard Cover" maps to HardCover, for both the code and
                    // the source id; any other cover type becomes SoftCover.
                    coverComponent.setCode(wrapper.getCoverType().equals("Hard Cover")?"HardCover":"SoftCover");
                    coverComponent.setSourceComponentId(wrapper.getCoverType().equals("Hard Cover")?"HardCover":"SoftCover");
                    coverComponent.setFetch(true);
                    coverComponent.setPath(MessageFormat.format("https://files.example/link/{0}", coverFileName));
                    
                    // Only a hard cover carries a spine attribute; a soft cover component keeps
                    // null attributes.
                    if (wrapper.getCoverType().equals("Hard Cover")) {
                        CoverAttribute cover=new CoverAttribute();
                        cover.setSpine_size(spine + "mm");
                        coverComponent.setAttributes(cover);
                    }
                    
                    Component[] components={gutComponent,coverComponent};
                    // Only the first item receives the components, replacing any it had; an order
                    // with no items is left unchanged.
                    if(wrapper.getOrder().getOrderData().getItems().length>0){
                        wrapper.getOrder().getOrderData().getItems()[0].setComponents(components);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        try {
            // Forks the runnable without a cancel button and blocks until the runnable finishes;
            // failures of the run itself are only printed.
            dialog.run(true, false, runnable);
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return fileUploaded;
    }
    
    /**
     * syncExec lets worker threads call this; the caller blocks until the user closes the box.
     */
    private void displayMessage(final Shell shell,final String text) {
        Display.getDefault().syncExec(new Runnable(){
            public void run() {
                MessageBox box=new MessageBox(shell);
                box.setText("Error!");
                box.setMessage(text);
                box.open();
            }
        });
    }

    /**
     * Returns nothing. Success shows only as the id and url set on the wrapper and the emails
     * sent.
     */
    private void placeOneFlowOrder(final Shell shell,final OrderWrapper wrapper) {
        ProgressMonitorDialog dialog = new LongEventProgressMonitorDialog(shell, "Placing Order...");
        IRunnableWithProgress runnable=new IRunnableWithProgress(){
            @Override
            public void run(final IProgressMonitor monitor) {
                monitor.beginTask("Placing Order...", IProgressMonitor.UNKNOWN);
                try {
                    // Although the dialog forks a thread, all the work below, the service call
                    // included, runs on the UI thread through syncExec.
                    Display.getDefault().syncExec(new Runnable(){
                        public void run() {
                            try {
                                // Reset first so that a failure anywhere in this block leaves the
                                // order counted as not placed.
                                orderPlaced = false;
                                JsonObject object = getJsonObject(wrapper);
                                // The service answers with text, which is parsed as JSON just
                                // below.
                                String result = ServiceFactory.getInstance().getSocialService().orderOneFlowCookbookPrint(object);

                                JsonObject resultJson = new JsonObject(result);
                                if (resultJson.has("_id"))
                                    wrapper.setId(resultJson.getAsString("_id"));
    
                                if (resultJson.has("url"))
                                    wrapper.setUrl(resultJson.getAsString("url"));
                               
                                // Only "_id" marks success; a response with "url" alone fills the
                                // wrapper but does not count as placed.
                                orderPlaced = resultJson.has("_id");
                            }
                            catch(Exception e) {
                                displayMessage(shell,e.getMessage());
                            }
                            
                            // A separate try block, so a failing log entry or email shows a
                            // message without undoing the placed order or its stored id.
                            try {
                                if (orderPlaced) {
                                    ZenPrint.logOneFlowOrder(wrapper);
                                    
                                    monitor.setTaskName("Sending ConfirmationEmail");
                                    // Customer confirmation with the wrapper's first name inserted
                                    // at {0}.
                                    ServiceFactory.getInstance().getSocialService().sendEmail(
                                            wrapper.getEmail(), 
                                            "Kitchen Press Cookbook Print Order Confirmation", 
                                            MessageFormat.format("Hi {0},<br /><br />Thank you for your cookbook order.  We will process this order as soon as possible.  You should expect to receive it in two or three weeks.", 
                                                    wrapper.getFirstName())
                                    );
    
                                    // Second message, to a fixed orders address, whose body
                                    // EmailUtil builds from the wrapper.
                                    ServiceFactory.getInstance().getSocialService().sendEmail(
                                            "orders@shop.example", 
                                            "Kitchen Press Cookbook Print Order Confirmation", 
                                            EmailUtil.getContent(wrapper)
                                    );
                                }
                            }
                            catch(Exception e) {
                                displayMessage(shell,e.getMessage());
                            }
                        }
                    });
                }
                catch(Exception e) {
                    // Catches exceptions raised by syncExec itself rather than by the work inside
                    // it.
                    displayMessage(shell,e.getMessage());
                }
            }
        };
        
        try {
            dialog.run(true, false, runnable);
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Serializes the order with Gson against the Order type and then parses the text again into
     * the service's JsonObject. With default Gson settings, null fields are left out, so a soft
     * cover's null attributes do not appear. Returns null if the parse fails.
     */
    private JsonObject getJsonObject(OrderWrapper wrapper){
        Type objectType = new TypeToken<Order>(){}.getType();
        Gson gson=new GsonBuilder().create();
        String json=gson.toJson(wrapper.getOrder(), objectType );
        try {
            return new JsonObject(json);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Total cost as the wrapper computes it.
     */
    public double getCost() {
        return wrapper.getTotalCost();
    }

    /**
     * Returns the local body file name, not the remote upload name.
     */
    public String getName() {
        return wrapper.getGutsFileName();
    }
}
