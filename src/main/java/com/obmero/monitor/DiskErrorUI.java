/*
 * Builds the SWT edit panel for a disk-error monitor and saves the chosen disks as monitor
 * records. createCustomUI builds a UILayoutComposite whose basic section holds the disk-name field
 * with a lookup button, a title field and the refresh frequency. The composite receives ifcreate,
 * which is whatever initRelationBO last set, or false if it has not run. The lookup button asks
 * GetDiskErrorInfo.runHardDisk for disks, gives the first one to this monitor and saves it, then
 * adds one more DiskError monitor for each remaining disk. Saving saves the layout's related
 * objects before the container's own.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.DiskErrorMessage;
import com.obmero.security.SiteviewSecurityMgr;
import com.obmero.utils.db.DBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class DiskErrorUI extends CustomPanelExtension{

	private UILayoutComposite uiLayoutComposite;
	private boolean ifcreate;

	CustomTextHolder diskText;
	CustomTextHolder titleText;
	ISiteviewApi api;

	public DiskErrorUI(ISiteviewApi siteviewApi, BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewApi, mainBusinessObject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		api = super.getSiteviewApi();
		uiLayoutComposite = new UILayoutComposite(parent, SWT.NONE,
				DiskErrorMessage.get().DiskError, super.getMainBusinessObject(), null, null, super.getSiteviewApi(),ifcreate) {

			@Override
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				// 关联的bo
				BusinessObject bo = this.getBo();
				//开启keepalive
				bo.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
				// 硬盘名称
				Map<String, Object> map = UICommonContent.createLabelAndTextAndButtonComposite(
						composite, true, DiskErrorMessage.get().HardDisk,
						"SpecialProperties","diskName",
						false, DiskErrorMessage.get().INPUT_HARD_DISK_NAME, 120,
						DiskErrorMessage.get().INPUT_HARD_DISK_NAME, null);
				diskText = (CustomTextHolder) map.get("CustomTextHolder");
				// titleText is assigned further down. The listener reads it only on a text change,
				// and sets the title to, for example, "<DiskError label>:/dev/sda".
				diskText.getControl().addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent event) {
						titleText.getControl().setText(DiskErrorMessage.get().DiskError 
								+ ":" + diskText.getControl().getText().toString());
					}
				});
				Button diskButton = (Button) map.get("Button");
				diskButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						try {
							BusinessObject bo = getBo();
							List<String> diskNames = GetDiskErrorInfo
									.runHardDisk(bo);
							// A null result is shown as a lookup failure, while an empty selection
							// simply returns.
							if (diskNames == null) {
								MsgBox.ShowError(UIMessage.get().ERROR,
										UIMessage.get().GET_FAILD);
								return;
							}
							if (diskNames.size() == 0) {
								return;
							}
							String machineId = bo.GetField("EquipmentId").get_Value().toString();
							BusinessObject machineBo = DBUtils.createBo("RecId", machineId, "Equipment", api);
							String equipmentType = machineBo.GetField("EquipmentType").get_NativeValue().toString();
							// The add-monitor permission is checked once here, before this monitor
							// is changed.
							if (!SiteviewSecurityMgr.getInstance().validateAddMonitor( api, equipmentType,machineBo.get_RecId())) {
								return;
							}
							// Both branches give the first disk to this monitor and save it. With
							// [sda, sdb, sdc], sdb and sdc each get a new monitor.
							if (diskNames.size() == 1) {
								diskText.getControl().setText(diskNames.get(0));
								saveBOContainerAllBO();
							} else {
								diskText.getControl().setText(diskNames.get(0));
								saveBOContainerAllBO();
								List<String> fieldNames = new ArrayList<String>();
								fieldNames.add("SpecialProperties");
								fieldNames.add("IsKeepalive");
								List<String> values = new ArrayList<String>();
								List<String> alarms = getAlarms();
								for (int i = 1; i < diskNames.size(); i++) {
									// The permission check is repeated before each extra monitor,
									// so the loop stops at the first failed check and monitors
									// already added remain.
									if (!SiteviewSecurityMgr.getInstance().validateAddMonitor( api, equipmentType,machineBo.get_RecId())) {
										return;
									}
									// values is reused on each pass, and its order matches
									// fieldNames: "diskName=<name>" for SpecialProperties and "1"
									// for IsKeepalive.
									values.clear();
									values.add("diskName="+diskNames.get(i));
									values.add("1");
									DBUtils.addBatchMonitor(values, ConnectionBroker.get_SiteviewApi(), "DiskError", fieldNames, alarms,
											bo,DiskErrorMessage.get().DiskError);	
								}
							}
						} catch (Exception e1) {
							// Errors from the lookup or from saving are only printed; no message
							// box is shown.
							e1.printStackTrace();
						}
					}
				});

				// 标题
				titleText = UICommonContent.createTitleComposite(composite);

				// 刷新频率
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				return saveBOContainerAllBO();
			}
		};
	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifcreate = ifCreate;
	}

	@Override
	public void setDirty(boolean isDirty)
	{
		// The layout exists only after createCustomUI, so earlier calls update the base state
		// without touching the save button.
		if (uiLayoutComposite != null)
			uiLayoutComposite.setsavaButton(isDirty);
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException
	{
		// The container is saved only after the related objects save. The save button stays
		// enabled when the container save fails.
		boolean saved = uiLayoutComposite.savaRelbo();
		if (saved)
		{
			saved = super.saveBOContainerAllBO();
			uiLayoutComposite.setsavaButton(!saved);
		}
		return saved;
	}
}
