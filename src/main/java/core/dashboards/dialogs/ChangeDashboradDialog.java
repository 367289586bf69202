/*
 * Modal dialog for choosing a block of grid cells by start and end row (Y) and start and end
 * column (X). The constructor takes the current values and the grid's row and column counts. Each
 * text field checks its own input as it changes: digits only, within 0 to count minus 1. An
 * invalid entry shows a message and puts "0" back. Save also requires start not to exceed end, and
 * only then does the dialog close; the getters return the result afterwards.
 */
package core.dashboards.dialogs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangeDashboradDialog extends Dialog {

	private Text txt_X_start;
	private Text txt_Y_start;
	private Text txt_Y_end;
	private Text txt_X_end;
	/**
	 * The X fields are columns and the Y fields are rows; they hold the constructor values until a
	 * save parses the text fields.
	 */
	private int Y_start = 0;
	private int Y_end = 0;
	private int X_start = 0;
	private int X_end = 0;

	/*
	 * 传入最大的行数和列数 判断边界
	 */
	private int rowCount = 0;
	/**
	 * Exclusive upper bounds for the field checks: with rowCount 5, rows 0 to 4 are accepted.
	 */
	private int columnCount = 0;
//图表版面--改变布局
	
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ChangeDashboradDialog(Shell parentShell,int X_start,int X_end,int Y_start,int Y_end,int rowCount, int columnCount) {
		super(parentShell);
		this.X_start = X_start;
		this.X_end = X_end;
		this.Y_start = Y_start;
		this.Y_end = Y_end;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		// Modal to the application, and the window can be resized, maximised and minimised.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("改变布局位置");
		// The location is set before super.configureShell runs, which places the shell at 240, 240
		// on screen.
		newShell.setLocation(240, 240);
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(375, 169);
	}

	@Override
	protected void initializeBounds() {
		//修改按钮英文为中文
		super.getButton(IDialogConstants.OK_ID).setText("保存");
		super.getButton(IDialogConstants.CANCEL_ID).setText("取消");
		super.initializeBounds();
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite subCom = (Composite) super.createDialogArea(parent);
		// A null layout means every control below is placed by its absolute setBounds values.
		subCom.setLayout(null);
		Label startRowLabel = new Label(subCom, SWT.NONE);
		startRowLabel.setBounds(30, 23, 54, 18);
		startRowLabel.setText("开始行:");
		
		Label startColumnLabel = new Label(subCom, SWT.NONE);
		startColumnLabel.setBounds(30, 56, 54, 22);
		startColumnLabel.setText("开始列:");
		
		txt_X_start = new Text(subCom, SWT.BORDER);
		txt_X_start.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				/*
				 * 此处注意如果有  内容改变事件就不能监控各个Text对应的值范围
				 */
				//判断输入的内容  是否在正确的设置的 范围内 (从0开始是  (0~ new Text() -1 ) 如果从其他数值开始 (n~ new Text()-1)
				Pattern p = Pattern.compile("^[0-9]+$");
				Matcher m = p.matcher(txt_X_start.getText().trim());
				boolean invalid = true;//判断内容是否正确
				if (m.matches()) 
				{
					int value = Integer.valueOf(txt_X_start.getText().trim());
					if(value >=0 &&value <columnCount ){
						invalid = false;
					}
				}
				if (invalid) {
					MessageDialog.openInformation(getShell(), "提示","请在 开始列 输入正确的格式 0~"+(columnCount-1));
					txt_X_start.forceFocus();
					// Setting "0" fires this listener again, and "0" passes whenever the count is
					// at least 1.
					txt_X_start.setText("0");
				}
			}
		});
		// The listener is added before this first setText, so the initial value is checked as
		// well.
		txt_X_start.setText("0");
		txt_X_start.setBounds(105, 53, 70, 18);
		
		txt_Y_start = new Text(subCom, SWT.BORDER);
		txt_Y_start.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				//判断输入的内容  是否在正确的设置的 范围内 (从0开始是  (0~ new Text() -1 ) 如果从其他数值开始 (n~ new Text()-1)
				Pattern p = Pattern.compile("^[0-9]+$");
				Matcher m = p.matcher(txt_Y_start.getText().trim());
				boolean invalid = true;//判断内容是否正确
				if (m.matches()) 
				{
					int value = Integer.valueOf(txt_Y_start.getText().trim());
					if(value >=0 &&value <rowCount ){
						invalid = false;
					}
				}
				if (invalid) {
					MessageDialog.openInformation(getShell(), "提示","请在 开始行 输入正确的格式 0~"+(rowCount-1));
					txt_Y_start.forceFocus();
					txt_Y_start.setText("0");
				}
			}
		});
		txt_Y_start.setText("0");
		txt_Y_start.setBounds(105, 20, 70, 18);
		
		txt_Y_end = new Text(subCom, SWT.BORDER);
		txt_Y_end.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				//判断输入的内容  是否在正确的设置的 范围内 (从0开始是  (0~ new Text() -1 ) 如果从其他数值开始 (n~ new Text()-1)
				Pattern p = Pattern.compile("^[0-9]+$");
				Matcher m = p.matcher(txt_Y_end.getText().trim());
				boolean invalid = true;//判断内容是否正确
				if (m.matches()) 
				{
					int value = Integer.valueOf(txt_Y_end.getText().trim());
					if(value >=0 &&value <rowCount ){
						invalid = false;
					}
				}
				if (invalid) {
					MessageDialog.openInformation(getShell(), "提示","请在 结束行  输入正确的格式 0~"+(rowCount-1));
					txt_Y_end.forceFocus();
					txt_Y_end.setText("0");
				}
			}
		});
		txt_Y_end.setText("0");
		txt_Y_end.setBounds(274, 20, 70, 18);
		
		Label endRowLabel = new Label(subCom, SWT.NONE);
		endRowLabel.setText("结束行:");
		endRowLabel.setBounds(199, 23, 54, 18);
		
		txt_X_end = new Text(subCom, SWT.BORDER);
		txt_X_end.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				//判断输入的内容  是否在正确的设置的 范围内 (从0开始是  (0~ new Text() -1 ) 如果从其他数值开始 (n~ new Text()-1)
				Pattern p = Pattern.compile("^[0-9]+$");
				Matcher m = p.matcher(txt_X_end.getText().trim());
				boolean invalid = true;//判断内容是否正确
				if (m.matches()) 
				{
					int value = Integer.valueOf(txt_X_end.getText().trim());
					if(value >=0 &&value <columnCount ){
						invalid = false;
					}
				}
				if (invalid) {
					MessageDialog.openInformation(getShell(), "提示","请在 结束列 输入正确的格式 0~"+(columnCount-1));
					txt_X_end.forceFocus();
					txt_X_end.setText("0");
				}
			}
		});
		txt_X_end.setText("0");
		txt_X_end.setBounds(274, 53, 70, 18);
		
		Label endColumnLabel = new Label(subCom, SWT.NONE);
		endColumnLabel.setText("结束列:");
		endColumnLabel.setBounds(199, 56, 54, 22);
		
		// The passed-in values replace the "0" defaults; a value outside the grid triggers that
		// field's message and is reset to 0.
		txt_X_start.setText(X_start+"");
		txt_X_end.setText(X_end+"");
		txt_Y_start.setText(Y_start+"");
		txt_Y_end.setText(Y_end+"");
		return subCom;
	}

	/**
	 * 点击了保存按钮的事件
	 */
	protected void okPressed() {
		// The listeners keep the fields at digits, maybe padded with spaces, so these parses rely on
		// that.
		X_start = Integer.valueOf(txt_X_start.getText().trim());
		X_end = Integer.valueOf(txt_X_end.getText().trim());
		Y_start = Integer.valueOf(txt_Y_start.getText().trim());
		Y_end = Integer.valueOf(txt_Y_end.getText().trim());
		if (X_start > X_end) {
			MessageDialog.openInformation(getShell(), "提示","开始列的值  要小于等于 结束列的值 ");
			// Copying the start into the end gives a valid pair, for example start 3 and end 1
			// becomes 3 and 3; returning keeps the dialog open.
			txt_X_end.setText(txt_X_start.getText());
			txt_X_end.forceFocus();
			return;
		}
		
		if (Y_start > Y_end) {
			MessageDialog.openInformation(getShell(), "提示","开始行的值  要小于等于 结束行的值 ");
			txt_Y_end.setText(txt_Y_start.getText());
			txt_Y_end.forceFocus();
			return;
		}
		// Only a pair in order for both columns and rows reaches this call, which closes the
		// dialog with the OK result.
		super.okPressed();
	}
	
	/**
	 * Meaningful after a successful save; otherwise it returns the constructor value or the last
	 * parsed value.
	 */
	public int getY_start() {
		return Y_start;
	}
	public int getY_end() {
		return Y_end;
	}
	public int getX_start() {
		return X_start;
	}
	public int getX_end() {
		return X_end;
	}
}
