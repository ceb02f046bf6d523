package de.lansano.pdf4eclipse.tests;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.example.HostWorkbenchAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Starts the host's workbench, runs every *Test class of this fragment on the UI thread once the
 * workbench is up (only those whose name contains the system property "tests", when set), closes
 * the workbench and prints "N passed, N failed" as the last line. Exit code 0 only when none
 * failed.
 */
public class TestApplication implements IApplication {

	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor(null) {
				protected void started() {
					result = runTests();
					PlatformUI.getWorkbench().close();
				}
			});
		} finally {
			display.dispose();
		}
		int failed = result == null ? 1 : result.getFailureCount();
		int passed = result == null ? 0 : result.getRunCount() - failed;
		System.out.println(passed + " passed, " + failed + " failed");
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private Result runTests() {
		Bundle bundle = Activator.getDefault().getBundle();
		String only = System.getProperty("tests", "");
		List<Class<?>> classes = new ArrayList<Class<?>>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (name.contains(only)) {
				try {
					classes.add(bundle.loadClass(name));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		JUnitCore core = new JUnitCore();
		Result result = core.run(classes.toArray(new Class<?>[classes.size()]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		return result;
	}

	public void stop() {
	}
}
