/*
 * Adds an SMS alarm checkbox and an SMS template combo to an alarm form and copies both to and
 * from the SMSAlarm and SMSTemplates fields of an alarm BusinessObject. createComposite builds the
 * widgets and calls refreshData, which loads the templates. save and dataBackfill rely on
 * refreshData's per-index keys, where combo data key "i" holds the RecId of item i.
 */
package com.obmero.ecc.alarm.sms.impl;

import Siteview.Api.BusinessObject;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.alarm.inter.SiteviewEccAlarmMgr;
import com.obmero.ecc.alarm.ui.AlarmUI;
import com.obmero.ecc.monitor.nls.EccMessage;
import com.obmero.utils.control.LayoutUtils;
import com.obmero.utils.db.DBUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 *配置短信报警模板
 */
public class SmsActionUIImpl implements AlarmUI {
	private Button smsButton;
	private CCombo smsModelCombo;
	private Label smsLabel;
	// 模板名称与id的对应关系
	private Map<String, String> smsModelMap = new HashMap<String, String>();

	/**
	 * With the checkbox off no template is required and an empty id is saved; with it on, a
	 * selection without an id shows a warning and returns false.
	 */
	public boolean save(BusinessObject bo, boolean isCreate) {
		String smsTemplateId = ""; // 短信模板
		// 是否触发短信警报
		boolean smsAlarm = smsButton.getSelection();
		if (smsAlarm) {
			smsTemplateId = smsModelCombo.getData(smsModelCombo.getSelectionIndex() + "") == null ? "" : (String) smsModelCombo
					.getData(smsModelCombo.getSelectionIndex() + "");
			if (smsTemplateId == null || smsTemplateId.length() == 0) {
				MsgBox.ShowWarning(EccMessage.get().SMS_PATTERN_CANNOT_EMPTY);
				return false;
			}
		}
		try {
			bo.GetField("SMSAlarm").SetValue(new SiteviewValue(smsAlarm));
			bo.GetField("SMSTemplates").SetValue(new SiteviewValue(smsTemplateId));
		} catch (SiteviewException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void dataBackfill(BusinessObject bo) {
		try {

			// The cast requires the stored native value to be a Boolean.
			boolean smsAlarm = (boolean) bo.GetField("SMSAlarm").get_NativeValue();
			smsButton.setSelection(smsAlarm);

			String smsTemplateId = bo.GetField("SMSTemplates").get_NativeValue().toString();

			// Selects the item whose id matches the stored one; if none matches, the selection
			// made by refreshData stays.
			for (int i = 0; i < smsModelCombo.getItemCount(); i++) {
				String templateId = (String) smsModelCombo.getData(i + "");
				if (templateId.equals(smsTemplateId)) {
					smsModelCombo.select(i);

					return;
				}
			}

		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	public void createComposite(Composite composite) {
		/**
		 * ----------短信报警呢----------------
		 */
		smsButton = new Button(composite, SWT.CHECK);
		smsButton.setText(EccMessage.get().SMS_ALARM);
		smsButton.setSelection(true);

		Composite templateComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(39, 5).extendedMargins(25, 0, 0, 0).applyTo(templateComposite);
		templateComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 格式
		smsLabel = new Label(templateComposite, SWT.NONE);
		smsLabel.setData(RWT.MARKUP_ENABLED, true);
		smsLabel.setText("<span><ins style='cursor:pointer;'>" + EccMessage.get().SMS_PATTERN
				+ "</ins>:<span style='color:red'>*</span></span>");

		smsModelCombo = new CCombo(templateComposite, SWT.READ_ONLY | SWT.BORDER);
		smsModelCombo.setLayoutData(LayoutUtils.getGridDataWidth(120));
		refreshData();

	}

	/**
	 * Hands out the three widgets under fixed string keys.
	 */
	public Map<String, Control> getUIControls() {
		Map<String, Control> map = new HashMap<String, Control>();
		map.put("smsButton", smsButton);
		map.put("smsModelCombo", smsModelCombo);
		map.put("smsLabel", smsLabel);
		return map;
	}

	public void refreshData() {
		smsModelCombo.removeAll();
		String sql = "SELECT * FROM EccMailModle WHERE ModleType = 'SMS'";
		DataTable dt = DBUtils.select(sql, ConnectionBroker.get_SiteviewApi());
		for (DataRow row : dt.get_Rows()) {
			String id = row.get("RecId").toString();
			String name = row.get("MailModle").toString();
			// The default template is inserted at index 0, so it is listed first and is what
			// select(0) picks; the others keep query order.
			if (name.equals(SiteviewEccAlarmMgr.DEFAULT_SMS_TEMPLATE)) {
				smsModelCombo.add(name, 0);
			} else
				smsModelCombo.add(name);
			smsModelMap.put(name, id);
		}
		// Index keys are set only after all items are placed, because inserting at 0 shifts
		// earlier items. Ids are found by name, so two templates with the same name both get the
		// id stored last.
		for (int i = 0; i < smsModelCombo.getItems().length; i++) {
			String item = smsModelCombo.getItems()[i];
			smsModelCombo.setData(i + "", smsModelMap.get(item));
		}
		smsModelCombo.select(0);
	}

}
