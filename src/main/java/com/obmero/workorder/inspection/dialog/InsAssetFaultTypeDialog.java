/*
 * A JFace dialog for editing an inspection asset's run state and fault classification. Two radio
 * buttons choose normal or abnormal, and that choice enables or disables three cascading combos
 * and a detail text. The big-type combo lists top-level FaultClassification records. The
 * small-type combo lists children of the chosen big type, and the type combo lists FaultType
 * records of the chosen small type. On OK the choices are written back to the InspectionAsset
 * record whose RecId matches the asset, and the shared isSave flag decides whether each refresh
 * also passes the asset's stored ids.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.StringUtils;

import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.AssetObject;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InsAssetFaultTypeDialog extends Dialog {
	private static final long serialVersionUID = 1L;

	private CCombo bigtypeCombo;

	private CCombo smalltypeCombo;

	private CCombo typeCombo;

	private Text contentText;

	private Button normalButton;

	private Button abnormalButton;

	private AssetObject inspectionAssetObject;

	private ISiteviewApi api;

	/**
	 * Set only by initData, when the stored run state is exactly one of the two radio labels, and
	 * never reset. Later refreshes triggered by the user therefore keep passing the stored fault
	 * ids too.
	 */
	boolean isSave = false;

	public InsAssetFaultTypeDialog(Shell parentShell, ISiteviewApi api,
			AssetObject inspectionAssetObject) {
		super(parentShell);
		this.api = api;
		this.inspectionAssetObject = inspectionAssetObject;
	}

	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// 运行情况按钮区域
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		Label runLabel = new Label(parent, SWT.WRAP);
		runLabel.setText("运行情况");
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttonComposite);
		normalButton = new Button(buttonComposite, SWT.RADIO);
		normalButton.setText("正常");
		abnormalButton = new Button(buttonComposite, SWT.RADIO);
		abnormalButton.setText("异常");
		// 故障大类
		bigtypeCombo = ControlUtils
				.createLabelAndCombo(parent, "故障大类");
		// 故障细类
		smalltypeCombo = ControlUtils.createLabelAndCombo(parent,
				"故障细类");
		// 故障类型
		typeCombo = ControlUtils.createLabelAndCombo(parent,
				"故障类型");
		// 故障详细内容
		contentText = ControlUtils.createLabelAndNoteText(parent,
				"故障详细内容", false, null, 50, 1, null);

		// Listeners are attached before initData runs, but the programmatic setSelection calls
		// there fire no selection events, so initData sets enablement itself.
		initListener();
		initData();
		return super.createDialogArea(parent);
	}

	private void initListener() {
		bigtypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 加载故障细类
				refreshSmallType();
				// 加载故障类型
				refreshType();
			}
		});
		smalltypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshType();
			}
		});
		normalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A radio selection event also reaches the button being deselected, so the guard
				// acts only for the newly selected one.
				if (normalButton.getSelection()) {
					setControlEnable(false);
				}
			}
		});
		abnormalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (abnormalButton.getSelection()) {
					setControlEnable(true);
				}
			}
		});
	}

	private void setControlEnable(boolean enabled) {
		bigtypeCombo.setEnabled(enabled);
		smalltypeCombo.setEnabled(enabled);
		typeCombo.setEnabled(enabled);
		// The text is made read-only rather than disabled, so its content stays visible and
		// selectable.
		contentText.setEditable(enabled);
	}

	private void initData() {
		// With no stored state the dialog defaults to normal and isSave stays false. With a value
		// matching neither label, no radio is selected and the controls keep their default enabled
		// state.
		if (StringUtils.IsNullOrEmpty(inspectionAssetObject.getRunState())) {
			normalButton.setSelection(true);
			setControlEnable(false);
		} else {
			if ("正常".equals(inspectionAssetObject
					.getRunState())) {
				normalButton.setSelection(true);
				setControlEnable(false);
				isSave = true;
			} else if ("异常".equals(inspectionAssetObject
					.getRunState())) {
				abnormalButton.setSelection(true);
				setControlEnable(true);
				isSave = true;
			}
		}
		// Order matters: refreshSmallType reads the big combo's selection and refreshType reads
		// the small combo's, so the parents must be filled first.
		refreshBigType();
		refreshSmallType();
		refreshType();
		if (isSave) {
			contentText.setText(inspectionAssetObject
					.getFaultHandlerContent());
		}

	}

	private void refreshBigType() {
		if (isSave) {
			// An empty ParentID restricts the list to top-level classifications.
			ControlUtils.addItemToControl(bigtypeCombo,
					"FaultClassification", "ParentID",
					"", "FaultName",
					inspectionAssetObject.getBigFaultId(), api);
		} else {
			ControlUtils.addItemToControl(bigtypeCombo,
					"FaultClassification", "ParentID",
					"", "FaultName",
					api);
		}

	}

	private void refreshType() {
		// With no small class selected the type combo stays empty.
		// 先移除之前容器中的值
		typeCombo.removeAll();
		if (smalltypeCombo.getSelectionIndex() != -1) {
			// 从父容器中获取对应的故障细类记录
			BusinessObject smallBo = (BusinessObject) smalltypeCombo
					.getData(smalltypeCombo.getSelectionIndex() + "");
			// 向故障类型容器中加载数据

			try {
				if (smallBo != null) {
					if (isSave) {
						ControlUtils
								.addItemToControl(typeCombo,
										"FaultType",
										"FaultClassificationId",
										smallBo.get_RecId(),
										"TypeName",
										inspectionAssetObject.getFaultTypeId(),
										api);
					} else {
						ControlUtils.addItemToControl(typeCombo,
								"FaultType",
								"FaultClassificationId",
								smallBo.get_RecId(), "TypeName",
								api);
					}
				}
			} catch (SiteviewException e) {
				// On failure the type combo is left empty.
				e.printStackTrace();
			}

		}

	}

	private void refreshSmallType() {
		if (bigtypeCombo.getSelectionIndex() != -1) {
			// Unlike refreshType, the small list is cleared only when a big type is selected. With
			// no big selection the old small entries remain.
			smalltypeCombo.removeAll();
			BusinessObject bigBo = (BusinessObject) bigtypeCombo
					.getData(bigtypeCombo.getSelectionIndex() + "");
			try {
				if (bigBo != null) {
					if (isSave) {
						ControlUtils.addItemToControl(smalltypeCombo,
								"FaultClassification",
								"ParentID", bigBo.get_RecId(),
								"FaultName",
								inspectionAssetObject.getSmallFaultId(), api);
					} else {
						ControlUtils.addItemToControl(smalltypeCombo,
								"FaultClassification",
								"ParentID", bigBo.get_RecId(),
								"FaultName", api);
					}
				}
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				BusinessObject bo = DBUtils.createBo("RecId",
						inspectionAssetObject.getId(), "InspectionAsset", api);

				bo.GetField("RunState").SetValue(
						new SiteviewValue(normalButton.getSelection() ? normalButton.getText() : abnormalButton.getText()));
				// Fault fields are written only for abnormal. Saving as normal leaves any
				// previously stored fault ids and content in the record unchanged.
				if (abnormalButton.getSelection()) {
					// A combo with no selection leaves its field untouched rather than clearing
					// it.
					if (bigtypeCombo.getSelectionIndex() != -1) {
						bo.GetField("BigFaultId")
								.SetValue(
										new SiteviewValue(
												(((BusinessObject) bigtypeCombo
														.getData(bigtypeCombo.getSelectionIndex() + "")).get_RecId())));
					}
					if (smalltypeCombo.getSelectionIndex() != -1) {
						bo.GetField("SmallFaultId")
								.SetValue(
										new SiteviewValue(
												(((BusinessObject) smalltypeCombo
														.getData(smalltypeCombo.getSelectionIndex() + "")).get_RecId())));
					}

					if (typeCombo.getSelectionIndex() != -1) {
						bo.GetField("FaultTypeId")
								.SetValue(
										new SiteviewValue(
												(((BusinessObject) typeCombo
														.getData(typeCombo.getSelectionIndex() + "")).get_RecId())));
					}
					bo.GetField("FaultHandlerContent")
							.SetValue(
									new SiteviewValue(contentText.getText()
											.trim()));
				}
				// This runs for both normal and abnormal, so RunState is always persisted on OK.
				bo.SaveObject(api, true, true);
			} catch (SiteviewException e) {
				MessageDialog.openError(this.getShell(), "提示", "保存失败,请重试!");
				// Returning here skips the superclass handling, so the dialog stays open for
				// another try.
				return;
			}
		}

		// Buttons other than OK, such as Cancel, go straight to the default handling without
		// saving.
		super.buttonPressed(buttonId);
	}

}
