/*
 * Runs a RAP application inside an embedded Jetty server. main sets up a servlet context whose
 * init parameter names this class, so RAP calls configure to register the Dashboard entry point.
 * Each UI session then builds a pie chart that spans the page, a label that reports clicks and
 * dialog results, and a button. The button's listener keeps the last bounds the dialog returned
 * and opens the next dialog with them.
 */
package core.dashboards;

import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jface.window.Window;
import org.eclipse.rap.rwt.application.AbstractEntryPoint;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.Application.OperationMode;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

import core.dashboards.dialogs.ChangeDashboradDialog;

/**
 * Example for the dashboards: a RAP page with a ChartPanel whose clicked entity is shown below it,
 * and a button that opens ChangeDashboradDialog and shows the bounds it gives back. Served by an
 * embedded Jetty at http://localhost:PORT/dashboards (PORT: first argument, default 8031).
 */
public class DashboardsExample implements ApplicationConfiguration {

	/**
	 * RAP calls this through the class name set as the context's init parameter in main.
	 */
	public void configure(Application application) {
		// the dialogs open blocking, which needs RAP's UI thread
		application.setOperationMode(OperationMode.SWT_COMPATIBILITY);
		// The path must match the RWTServlet mapping added in main.
		application.addEntryPoint("/dashboards", Dashboard.class, null);
	}

	public static class Dashboard extends AbstractEntryPoint {

		private static final long serialVersionUID = 1L;

		protected void createContents(final Composite parent) {
			// Two columns: the chart spans both (see its GridData), and the label and button share
			// the row below it.
			parent.setLayout(new GridLayout(2, false));
			DefaultPieDataset dataset = new DefaultPieDataset();
			dataset.setValue("good", 42);
			dataset.setValue("warning", 7);
			dataset.setValue("error", 3);
			// Legend and tooltips are on; the tooltips give the text the click listener shows.
			JFreeChart chart = ChartFactory.createPieChart("Monitors", dataset, true, true, false);
			ChartPanel panel = new ChartPanel(parent, SWT.NONE, chart);
			panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			final Label result = new Label(parent, SWT.NONE);
			result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			result.setText("click a section");
			panel.addChartMouseListener(new ChartMouseListener() {
				public void chartMouseClicked(ChartMouseEvent event) {
					// A click whose entity has no tooltip text leaves the label as it was.
					if (event.getEntity().getToolTipText() != null)
						result.setText("clicked: " + event.getEntity().getToolTipText());
				}

				public void chartMouseMoved(ChartMouseEvent event) {
				}
			});
			Button change = new Button(parent, SWT.PUSH);
			change.setText("改变布局位置");
			change.addListener(SWT.Selection, new Listener() {
				// Fields of the listener, so they keep the last accepted bounds across clicks; all
				// start at 0.
				private int xStart, xEnd, yStart, yEnd;

				public void handleEvent(Event event) {
					// a 2-row, 3-column board
					ChangeDashboradDialog dialog = new ChangeDashboradDialog(parent.getShell(), xStart, xEnd, yStart, yEnd, 2, 3);
					// On cancel the stored bounds and the label stay unchanged.
					if (dialog.open() == Window.OK) {
						xStart = dialog.getX_start();
						xEnd = dialog.getX_end();
						yStart = dialog.getY_start();
						yEnd = dialog.getY_end();
						result.setText("rows " + yStart + ".." + yEnd + ", columns " + xStart + ".." + xEnd);
					}
				}
			});
		}
	}

	public static void main(String[] args) throws Exception {
		// The first argument, when given, must parse as an int, or parseInt throws before the
		// server starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8031;
		Server server = new Server(port);
		// RAP keeps each UI session in an HTTP session, so the context needs sessions on.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// RAP writes its client files under the context's folder, and DefaultServlet serves them
		context.setResourceBase(Files.createTempDirectory("dashboards").toString());
		context.setInitParameter("org.eclipse.rap.applicationConfiguration", DashboardsExample.class.getName());
		// Starts the RAP application when the context starts, reading the configuration class
		// named above.
		context.addEventListener(new RWTServletContextListener());
		context.addServlet(RWTServlet.class, "/dashboards");
		// Mapped to "/" so it serves every request except the RWTServlet path, including RAP's
		// client files.
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		System.out.println("http://localhost:" + port + "/dashboards");
		// Blocks main until the server stops.
		server.join();
	}
}
