/*
 * Shows a JFreeChart as a PNG image inside an SWT label and lets callers react to clicks on chart
 * entities. The constructor draws a first image, adds the click handler and registers a resize
 * listener. Every resize, and every setChart call, draws the chart again at the panel's current
 * bounds and swaps in the new image. Each render refills the shared chartReInfo, which the click
 * handler reads to find the entities under the pointer.
 */
package core.dashboards;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;

public class ChartPanel extends Composite{
	/**
	 * Each registered listener is called, in order of registration, for every chart entity hit by
	 * a mouse-up on the image.
	 */
	private List<ChartMouseListener> listeners = new Vector<ChartMouseListener>();
	private Label chartImage;
	/**
	 * Refilled by each render with the entity areas of the image just drawn, so hit tests always
	 * use the geometry of the last drawn size.
	 */
	private ChartRenderingInfo chartReInfo;
	
	
	//监听是否更改了布局
	private boolean isChange = false;
	
	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	private JFreeChart curChart;
	
	public ChartPanel(Composite parent, int style,JFreeChart chart) {
		super(parent, style);
		curChart = chart;
		this.setLayout(new FillLayout());
		chartImage = new Label(this,SWT.NONE);//图标
		// The image shown last goes with the label.
		chartImage.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (chartImage.getImage() != null)
					chartImage.getImage().dispose();
			}
		});
		Image image = null;
		chartReInfo = new ChartRenderingInfo();
		//写图，以PNG输出
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = null;
		try {
			//设置宽1，高300
			ChartUtilities.writeChartAsPNG(bos, chart, 1, 300, chartReInfo);
			image = new Image(Display.getCurrent(), bis = new ByteArrayInputStream(bos.toByteArray()));
			chartImage.setImage(image);
			chartImage.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					EntityCollection ec = chartReInfo.getEntityCollection();
					// Every entity whose area contains the point fires, so overlapping entities
					// each notify every listener; label coordinates match chart coordinates
					// because the label fills the panel and the chart is drawn at the panel's
					// size.
					for (int i =0;i<ec.getEntityCount();i++){
						ChartEntity ce = ec.getEntity(i);
						if (ce.getArea().contains(e.x, e.y)){
							//激活监听
							for (ChartMouseListener cml:listeners){
								cml.chartMouseClicked(new ChartMouseEvent(curChart,null,ce));
							}
						}
					}
				}
			});

			
			chartImage.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
		} catch (IOException e1) {
			e1.printStackTrace();
			// If rendering fails, the label shows the exception message instead of an image, and
			// no click handler or hand cursor is attached.
			chartImage.setText(e1.getMessage());
		} finally{
			try{bos.close();}catch (IOException e){}
			if (bis != null)
				try{bis.close();}catch (IOException ex){}
		}
		
		this.addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				
				
				// With a changed layout, a panel wider than its share of the parent plus 10 pixels
				// is not redrawn: for example, a parent 900 wide with 3 children gives 300, so a
				// 320-wide panel returns here; a parent wider than the shell also skips.
				if(isChange){
					/**
					 * 当一行的布局大于 父级容器的1/子集个数 时，跳出,解决 layout中的换行 复杂层级 时导致的位置 难以确定
					 */
					 double width = ((ChartPanel)e.widget).getBounds().width;
					  int childCount = ((ChartPanel)e.widget).getParent().getChildren().length;
					  double parentWidth = ((ChartPanel)e.widget).getParent().getBounds().width;
					  // getActiveShell returns null when no shell of this display is active; the
					  // panel's own shell stands in then.
					  Shell shell = Display.getDefault().getActiveShell();
					  double shellWidth = (shell != null ? shell : ((ChartPanel)e.widget).getShell()).getBounds().width;
					  if(width>(parentWidth/childCount)+10||parentWidth > shellWidth){
						  return;
					  }
				}
				// Reached when the layout is unchanged or the panel fits its share, and the chart
				// is then redrawn at the new size.
				ChartPanel p = (ChartPanel)e.getSource();
				p.setChange(isChange);
				paintChart(p);
				
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				
			}
		});
	}
	
	public void addChartMouseListener(ChartMouseListener listener){
		listeners.add(listener);
	}

	/**
	 * 图形重新绘制
	 * @param panel
	 */
	private void paintChart(ChartPanel panel) {
		// A panel with no width, no height or no chart keeps its current image.
		if (panel.getBounds().width <= 0 || panel.getBounds().height <= 0 || curChart == null) return;
		Image image;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = null;
		try {
			ChartUtilities.writeChartAsPNG(bos, curChart, panel.getBounds().width, panel.getBounds().height, chartReInfo);
			image = new Image(Display.getCurrent(), bis = new ByteArrayInputStream(bos.toByteArray()));
			// The new image replaces the previous one, which is disposed; the cursor is the shared
			// system one.
			Image old = chartImage.getImage();
			chartImage.setImage(image);
			if (old != null)
				old.dispose();
			chartImage.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
		} catch (IOException e) {
			e.printStackTrace();
			chartImage.setText(e.getMessage());
		}  finally{
			try{bos.close();}catch (IOException e){}
			if (bis != null)
				try{bis.close();}catch (IOException e){}
		}
		

	}
	
	/**
	 * Stores the new chart before the size check, so a panel not yet laid out still draws it on
	 * the next resize; the size comes from the panel passed in, but the image goes into this
	 * panel's label.
	 */
	public void setChart(JFreeChart jFreeChart,ChartPanel chartPanel) {
		curChart= jFreeChart;
		if (chartPanel.getBounds ().width <= 0 || chartPanel.getBounds().height <= 0 || curChart == null) return;
		Image image;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = null;
		try {
			ChartUtilities.writeChartAsPNG(bos, jFreeChart, chartPanel.getBounds().width, chartPanel.getBounds().height, chartReInfo);
			image = new Image(Display.getCurrent(), bis = new ByteArrayInputStream(bos.toByteArray()));
			Image old = chartImage.getImage();
			chartImage.setImage(image);//重新设置
			if (old != null)
				old.dispose();
			chartImage.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
		} catch (IOException e) {
			e.printStackTrace();
			chartImage.setText(e.getMessage());
		}  finally{
			try{bos.close();}catch (IOException e){}
			if (bis != null)
				try{bis.close();}catch (IOException e){}
		}
	}
	
	
}
