/*
 * Builds the SMS alarm settings panel (alarm name, a receiver, an escalation receiver, escalation
 * count, stop count and message language) and copies it to and from an alarm BusinessObject.
 * createComposite must run first, since it creates the widgets and fills both user combos through
 * setPersonnelInfo; save and dataBackfill then read those widgets. Both combos share one data
 * scheme: the key "index" holds that item's user BusObId, and the key BusObId holds the user's
 * BusinessObject. save turns a selection into an id, and dataBackfill turns a stored id back into
 * a display name. The add-people link extends both combos with the same scheme.
 */
package com.obmero.ecc.alarm.sms.impl;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataSet;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.User;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.alarm.ui.AlarmUI;
import com.obmero.ecc.alarm.utils.AddUserDig;
import com.obmero.ecc.monitor.nls.EccMessage;
import com.obmero.utils.alarm.AlarmUtils;
import com.obmero.utils.db.DBUtils;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 短信 警报设置
 */
public class SmsActionImpl implements AlarmUI {
	private Text alarmNameText;
	private Combo receivePersonnelCombo; //接收人
	private Combo languageCombo;
	private Text upgradeCountText;
	private CCombo upgradePersonnelCombo; //升级接收人
	private Text stopCountText;

	/**
	 * Checks run before any field is written: an empty name, a name already in use when creating,
	 * or an empty receiver each show a tip and return false, leaving bo untouched. It also returns
	 * false if any field write throws.
	 */
	public boolean save(BusinessObject bo, boolean isCreate) {
		if (alarmNameText.getText().equals("")) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), EccMessage.get().TIPS, EccMessage.get().ALARM_NAME_CANNOT_EMPTY);
			return false;
		}
		// The duplicate-name check runs only on create, so editing an alarm that keeps its own
		// name passes.
		if (isCreate)
			if (AlarmUtils.isExistAlarmName(alarmNameText.getText(), ConnectionBroker.get_SiteviewApi())) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), EccMessage.get().TIPS,EccMessage.get().ALARM_NAME_ALREAGY_EXISTS);
				return false;
			}
		
		// The combo is read-only, so its text is the selected item; empty text means no user is
		// selected.
		if("".equals(receivePersonnelCombo.getText())){
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), EccMessage.get().TIPS,EccMessage.get().RECEVIE_PERSONAL_CANNOT_EMPTY);
			return false;
		}
		
		try {
			bo.GetField("AlarmName").SetValue(new SiteviewValue(alarmNameText.getText()));
			bo.GetField("AlarmType").SetValue(new SiteviewValue("SMS"));
			// Stores the receiver's BusObId, not its name: a selection index of 2 becomes the key
			// "2", whose data is the id set by setPersonnelInfo or the add-people handler.
			bo.GetField("Address").SetValue(
					new SiteviewValue(receivePersonnelCombo.getData(receivePersonnelCombo.getSelectionIndex() + "")));
			// Count texts are stored as typed; the stop count text is kept an integer by its
			// modify listener.
			bo.GetField("PromotionCount").SetValue(new SiteviewValue(upgradeCountText.getText()));
			bo.GetField("Other").SetValue(new SiteviewValue(languageCombo.getText()));
			// With no escalation receiver selected the address is set to an empty string, so a
			// previous address is not kept.
			if (upgradePersonnelCombo.getSelectionIndex() != -1)
				bo.GetField("PromotionAddress").SetValue(
						new SiteviewValue(upgradePersonnelCombo.getData(upgradePersonnelCombo.getSelectionIndex() + "")));
			else
				bo.GetField("PromotionAddress").SetValue(new SiteviewValue(""));
			bo.GetField("StopCount").SetValue(new SiteviewValue(stopCountText.getText()));
		} catch (SiteviewException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reverses save: Address and PromotionAddress hold BusObIds, which are used as combo data keys
	 * to reach the user BusinessObject and show its DisplayName. An id with no entry, such as a
	 * user in the Administrators group, who is never listed, clears the combo text instead.
	 */
	public void dataBackfill(BusinessObject bo) {
		try {
			alarmNameText.setText(bo.GetField("AlarmName").get_NativeValue().toString());
			String addressId = bo.GetField("Address").get_NativeValue().toString();
			if(receivePersonnelCombo.getData(addressId)!=null)
				receivePersonnelCombo.setText(((BusinessObject) receivePersonnelCombo.getData(addressId)).GetField("DisplayName")
						.get_NativeValue().toString());
			else receivePersonnelCombo.setText("");
			if(upgradePersonnelCombo.getData(bo.GetField("PromotionAddress").get_NativeValue().toString())!=null)
				upgradePersonnelCombo.setText(((BusinessObject) upgradePersonnelCombo.getData(bo.GetField("PromotionAddress")
						.get_NativeValue().toString())).GetField("DisplayName").get_NativeValue().toString());
			else
				upgradePersonnelCombo.setText("");
			// intValue drops any fractional part before the number is shown.
			stopCountText.setText(bo.GetField("StopCount").get_Value().ToNumber().intValue() + "");
			upgradeCountText.setText(bo.GetField("PromotionCount").get_Value().ToNumber().intValue() + "");

			languageCombo.setText(bo.GetField("Other").get_NativeValue().toString());

		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	public void refreshData() {

	}

	public void createComposite(Composite rightComposite) {
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 20, 0, 0).spacing(10, 5).applyTo(rightComposite);
		try {
			// If loading users throws, the exception is printed and the widgets after the failing
			// point are not created.
			createSmsGroup(rightComposite);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加短信警报的配置项
	 */
	public void createSmsGroup(Composite rightComposite) throws SiteviewException {
		Group group = new Group(rightComposite, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(EccMessage.get().SET_SMS_ALARM);
		// Two columns, so each label sits left of its input in the order created.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginLeft = 20;
		group.setLayout(gridLayout);

		// ----------------------------警报名称------------------------//
		Label name = new Label(group, SWT.NONE);
		name.setText(EccMessage.get().ALARMNAME);
		alarmNameText = new Text(group, SWT.BORDER);
		alarmNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// ----------------------------接收人--------------------------//
		Label eventReceiver = new Label(group, SWT.NONE);
		eventReceiver.setText(EccMessage.get().SMS_RECEVIE_PERSONAL);

		// Must exist before addUpgradeComposite, because setPersonnelInfo adds items to it there.
		receivePersonnelCombo = new Combo(group, SWT.READ_ONLY);

		receivePersonnelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addUpgradeComposite(group);
	}

	/**
	 * 短信警报升级设置
	 */
	private void addUpgradeComposite(Composite composite) throws SiteviewException {

		Label upgradeCountLabel = new Label(composite, SWT.NONE);
		upgradeCountLabel.setText(EccMessage.get().UPDATE_COUNT);
		upgradeCountText = new Text(composite, SWT.BORDER);
		upgradeCountText.setLayoutData((new GridData(GridData.FILL_HORIZONTAL)));

		Label upgradePersonnelLabel = new Label(composite, SWT.NONE);
		upgradePersonnelLabel.setText(EccMessage.get().UPDATE_RECEVIE_PERSONAL);
		upgradePersonnelCombo = new CCombo(composite, SWT.READ_ONLY | SWT.BORDER);
		upgradePersonnelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Both user combos exist at this point, so they can be filled together.
		setPersonnelInfo();

		// 自动解除条件
		Label stopCountLabel = new Label(composite, SWT.NONE);
		stopCountLabel.setEnabled(true);
		stopCountLabel.setText(EccMessage.get().STOP_TIMES);
		stopCountText = new Text(composite, SWT.BORDER);
		stopCountText.setLayoutData((new GridData(GridData.FILL_HORIZONTAL)));
		// Any text that does not parse as an int, such as an empty field or "a", is replaced by
		// "0". The replacement fires this listener again, but "0" parses, so it stops there.
		stopCountText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				try {
					Integer.parseInt(stopCountText.getText());
				} catch (Exception e) {
					stopCountText.setText("0");
				}
			}
		});

		Label languageLabel = new Label(composite, SWT.NONE);
		languageLabel.setText(EccMessage.get().ALARM_LANGUAGE);
		languageCombo = new Combo(composite, SWT.READ_ONLY);
		languageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The chosen code is saved as-is in the Other field; "zh" is preselected.
		languageCombo.add("zh");
		languageCombo.add("en");
		languageCombo.select(0);

		// A markup-enabled label acts as a clickable link spanning both columns.
		Label addButton = new Label(composite, SWT.READ_ONLY);
		addButton.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		addButton.setText(EccMessage.get().ADD_PEOPLE);
		addButton.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
		addButton.addListener(SWT.MouseUp, new Listener() {

			// Creates a new User, lets AddUserDig fill it in, and on OK loads its BusinessObject
			// and appends it to both combos; cancel leaves the combos unchanged.
			public void handleEvent(Event event) {
				User user;
				try {
					user = ConnectionBroker.get_SiteviewApi().get_AuthenticationService()
							.CreateUser("User", EccMessage.get().NEW_USER);
				} catch (SiteviewException e) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", e.getMessage());
					return;
				}

				AddUserDig addUserDialog = new AddUserDig(Display.getCurrent().getActiveShell(), user);
				if (addUserDialog.open() == Dialog.OK) {
					BusinessObject userBo;
					try {
						userBo = DBUtils.getUserBusinessObject(ConnectionBroker.get_SiteviewApi(), user.get_BusObId());
						String name = userBo.GetField("DisplayName").get_NativeValue().toString();

						receivePersonnelCombo.add(name);
						upgradePersonnelCombo.add(name);
						// The key is the new item's index, itemCount - 1 (for example "5" after a
						// sixth item), matching the index keys set by setPersonnelInfo.
						receivePersonnelCombo.setData(receivePersonnelCombo.getItemCount() - 1 + "", user.get_BusObId());
						upgradePersonnelCombo.setData(upgradePersonnelCombo.getItemCount() - 1 + "", user.get_BusObId());
						// Lets dataBackfill find this user's DisplayName from a stored BusObId.
						receivePersonnelCombo.setData(user.get_BusObId(), userBo);
						upgradePersonnelCombo.setData(user.get_BusObId(), userBo);
					} catch (SiteviewException e) {
						e.printStackTrace();
					}
				}
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		addButton.setLayoutData(data);
	}

	/**
	 * 填充接收人与升级接收人下拉框（不含管理员组用户）
	 */
	private void setPersonnelInfo() throws SiteviewException {
		// Reads column 0 of each row in the first returned table as a login id and adds every user
		// outside the Administrators security group to both combos.
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		DataSet ds = api.get_AuthenticationService().GetLoginIdsByGroupId("");
		DataTable dt = ds.get_Tables().get_Item(0);
		int personnelCount = 0;
		for (int i = 0; i < dt.get_Rows().size(); i++) {
			String loginId = dt.get_Rows().get_Item(i).get_Item(0).toString();
			User user = api.get_AuthenticationService().GetUser("User", loginId);
			if (!user.get_SecurityGroupName().equals("Administrators")) {
				BusinessObject userBo;
				userBo = DBUtils.getUserBusinessObject(ConnectionBroker.get_SiteviewApi(), user.get_BusObId());
				receivePersonnelCombo.add(userBo.GetField("DisplayName").get_NativeValue().toString());
				upgradePersonnelCombo.add(userBo.GetField("DisplayName").get_NativeValue().toString());
				// Keys use personnelCount, not i, so skipped administrators leave no gap: if row 0
				// is an administrator, row 1's user becomes item 0 under key "0".
				receivePersonnelCombo.setData(personnelCount + "", user.get_BusObId());
				upgradePersonnelCombo.setData(personnelCount + "", user.get_BusObId());

				receivePersonnelCombo.setData(user.get_BusObId(), userBo);
				upgradePersonnelCombo.setData(user.get_BusObId(), userBo);
				personnelCount++;
			}
		}
		// The first user is preselected only when one was added; with none, the receiver stays
		// empty and save rejects it.
		if (personnelCount > 0) {
			receivePersonnelCombo.select(0);
			upgradePersonnelCombo.select(0);
		}
	}

	public Map<String, Control> getUIControls() {
		return null;
	}
}
