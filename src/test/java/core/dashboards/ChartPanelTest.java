/*
 * Tests ChartPanel in RAP's test fixture, using a pie chart with a single section. One test sends
 * a mouse-up at the chart's centre and expects listeners to get exactly one click on that section,
 * carrying the chart. The other test checks that each re-render disposes the image it replaces and
 * that the label uses the hand cursor.
 */
package core.dashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Rule;
import org.junit.Test;

public class ChartPanelTest {

	@Rule
	public TestContext context = new TestContext();

	@Test
	public void clickOnPieSectionReachesListeners() {
		Display display = new Display();
		Shell shell = new Shell(display);
		DefaultPieDataset dataset = new DefaultPieDataset();
		// One value, so the whole pie is the single "CPU" section.
		dataset.setValue("CPU", 100);
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, false, false, false);
		ChartPanel panel = new ChartPanel(shell, SWT.NONE, chart);
		final List<ChartMouseEvent> clicks = new ArrayList<ChartMouseEvent>();
		panel.addChartMouseListener(new ChartMouseListener() {
			public void chartMouseClicked(ChartMouseEvent event) {
				clicks.add(event);
			}

			public void chartMouseMoved(ChartMouseEvent event) {
			}
		});
		// The resize renders the chart at 400x300; the single pie section covers the centre.
		panel.setBounds(0, 0, 400, 300);

		// The panel's first child shows the rendered image and gets the mouse events; the second
		// test reads it as a Label.
		Control image = panel.getChildren()[0];
		Event up = new Event();
		// (200, 150) is the centre of the 400x300 render, inside the one section.
		up.x = 200;
		up.y = 150;
		up.button = 1;
		// The mouse-up is sent straight to the image control, as the client would deliver it.
		image.notifyListeners(SWT.MouseUp, up);

		List<PieSectionEntity> sections = new ArrayList<PieSectionEntity>();
		// Every click must carry this chart; clicks on other entities, such as the plot area, are
		// skipped, and exactly one pie section must remain.
		for (ChartMouseEvent click : clicks) {
			assertSame(chart, click.getChart());
			if (click.getEntity() instanceof PieSectionEntity)
				sections.add((PieSectionEntity) click.getEntity());
		}
		assertEquals(1, sections.size());
		assertEquals("CPU", sections.get(0).getSectionKey());
	}

	// No shell is active in the fixture; the panel's own shell gives the width then.
	@Test
	public void eachRedrawDisposesTheImageItReplaces() {
		Display display = new Display();
		Shell shell = new Shell(display);
		// The shell is given a width of 1000, so the 400 checked below comes from the panel's own
		// bounds.
		shell.setBounds(0, 0, 1000, 800);
		DefaultPieDataset dataset = new DefaultPieDataset();
		dataset.setValue("CPU", 100);
		ChartPanel panel = new ChartPanel(shell, SWT.NONE, ChartFactory.createPieChart(null, dataset, false, false, false));
		Label label = (Label) panel.getChildren()[0];
		// The image rendered at construction, before any resize.
		Image first = label.getImage();
		// The test sets the change flag before the resize, which re-renders at 400 wide and must
		// dispose the first image.
		panel.setChange(true);
		panel.setBounds(0, 0, 400, 300);

		assertEquals(400, label.getImage().getBounds().width);
		assertTrue(first.isDisposed());
		Image second = label.getImage();
		// Replacing the chart re-renders as well and must dispose the image from the resize.
		panel.setChart(ChartFactory.createPieChart("again", dataset, false, false, false), panel);
		assertTrue(second.isDisposed());
		assertSame(display.getSystemCursor(SWT.CURSOR_HAND), label.getCursor());
	}
}
