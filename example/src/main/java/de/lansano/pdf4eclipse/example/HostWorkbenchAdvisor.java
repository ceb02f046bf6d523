package de.lansano.pdf4eclipse.example;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window on the print preview perspective and, once the workbench is fully up,
 * the PDFs named on the command line.
 */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String STARTED = "de/lansano/pdf4eclipse/example/started";

	private final String[] args;

	public HostWorkbenchAdvisor(String[] args) {
		this.args = args == null ? new String[0] : args;
	}

	public String getInitialWindowPerspectiveId() {
		return HostPerspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		configurer.setTitle("Recipe Host");
		return new WorkbenchWindowAdvisor(configurer);
	}

	/**
	 * Work that needs the whole workbench starts after the startup-complete handlers have run: the
	 * marker event posted from there arrives after them.
	 */
	public void preStartup() {
		IEventBroker broker = getWorkbenchConfigurer().getWorkbench().getService(IEventBroker.class);
		broker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, event -> broker.post(STARTED, null));
		broker.subscribe(STARTED, event -> started());
	}

	protected void started() {
		Host.open(args);
	}
}
