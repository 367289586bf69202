package com.obmero.equipment.ui.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;

import com.obmero.asset.data.DataDictionary;
import com.obmero.custom.ui.control.CustomComboHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.control.FieldBinding;
import com.obmero.custom.ui.ecc.UILabel;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;

/**
 * The fields of the equipment edit forms, each a caption and a control in a two-column grid,
 * bound to a field of the equipment record of the form (EquipmentLayoutComposite) they are made
 * in. The fields are the ones the connections read: ServerAddress, Port, username, passwd,
 * DataBaseName, SnmpVersion, Community, SnmpPort, plus Keepalives, equipmentModel and DependsOn.
 */
public class EquipmentCommonContent {

	/**
	 * Used only by createDependComposite; the static builders find the record through the
	 * enclosing form instead.
	 */
	private final BusinessObject bo;

	public EquipmentCommonContent(BusinessObject bo) {
		this.bo = bo;
	}

	/**
	 * The equipment this one depends on (field DependsOn, the RecId of another equipment): while
	 * it is down, this one raises no alarms.
	 */
	public void createDependComposite(Composite parent) throws SiteviewException {
		LinkedHashMap<String, SiteviewValue> items = new LinkedHashMap<String, SiteviewValue>();
		// An empty first entry lets the user clear the dependency.
		items.put("", new SiteviewValue(""));
		// Outside a form there is no api, and the combo lists only the empty entry.
		EquipmentLayoutComposite form = EquipmentLayoutComposite.of(parent);
		ISiteviewApi api = form == null ? null : form.getApi();
		if (api != null) {
			DataTable table = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
					"select RecId, Title from Equipment where RecId <> ? order by Title", bo.get_RecId());
			for (DataRow row : table.get_Rows()) {
				String title = row.get("Title") == null ? "" : row.get("Title").toString();
				String recId = row.get("RecId").toString();
				// Repeated or empty titles get " [RecId]" to keep keys unique. For example, a
				// second "Router" with RecId 42 shows "Router [42]", while the first keeps the
				// plain title.
				items.put(items.containsKey(title) || title.length() == 0 ? title + " [" + recId + "]" : title,
						new SiteviewValue(recId));
			}
		}
		UILabel label = new UILabel(parent, EquipmentMessage.get().DEPEND, false);
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setLayoutData(fill());
		new CustomComboHolder(label, combo, new FieldBinding(bo, "DependsOn", null), false,
				EquipmentMessage.get().DEPEND_TOOLTIP, items, null);
	}

	/**
	 * The hardware asset of the equipment (GBCode = its RecId): a new one for a new equipment, else
	 * the stored one (a new one if there is none). Null when the store fails.
	 */
	public static BusinessObject createAssetsBo(boolean ifCreate, ISiteviewApi api, BusinessObject equipmentBo) {
		try {
			BusinessObject assets = null;
			// The lookup runs only for an existing equipment; a new one always gets a fresh asset.
			if (!ifCreate)
				assets = api.get_BusObService().GetBusinessObject(DataDictionary.hardwareAssets_bo_Name, "GBCode",
						equipmentBo.get_RecId());
			if (assets == null) {
				assets = api.get_BusObService().Create(DataDictionary.hardwareAssets_bo_Name);
				Field code = assets.GetAnnotatedField("GBCode");
				// GBCode links the asset to the equipment; setAssetsBo writes it again at save.
				if (code != null)
					code.SetValue(new SiteviewValue(equipmentBo.get_RecId()));
			}
			return assets;
		} catch (SiteviewException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null when parent is not inside a form; the binding then gets a null record.
	 */
	private static BusinessObject boOf(Composite parent) {
		EquipmentLayoutComposite form = EquipmentLayoutComposite.of(parent);
		return form == null ? null : form.getEquipment();
	}

	private static GridData fill() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	private static CustomTextHolder text(Composite parent, boolean notEmpty, String label, String field,
			String tooltip, Object defaultValue, int style) {
		UILabel uiLabel = new UILabel(parent, label, notEmpty);
		Text text = new Text(parent, SWT.BORDER | style);
		text.setLayoutData(fill());
		return new CustomTextHolder(uiLabel, text, new FieldBinding(boOf(parent), field, null), notEmpty, tooltip,
				defaultValue);
	}

	/** The equipment's address (field ServerAddress). */
	public static CustomTextHolder createServerAddressComposite(Composite parent, boolean notEmpty, String label,
			String tooltip) {
		return text(parent, notEmpty, label, "ServerAddress", tooltip, null, SWT.NONE);
	}

	/** A combo box on a field of the equipment, listing the items (text shown to value stored). */
	public static CustomComboHolder createCommonLabelAndComboComposite(Composite parent, boolean notEmpty,
			String label, String field, String tooltip, LinkedHashMap<String, SiteviewValue> items, String defaultKey) {
		UILabel uiLabel = new UILabel(parent, label, notEmpty);
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setLayoutData(fill());
		return new CustomComboHolder(uiLabel, combo, new FieldBinding(boOf(parent), field, null), notEmpty, tooltip,
				items, defaultKey);
	}

	/** The number of connections kept open to the equipment (field Keepalives). */
	public static void createKeepalivesComposite(Composite parent, boolean notEmpty, String defaultValue) {
		text(parent, notEmpty, EquipmentMessage.get().KEEPALIVES, "Keepalives", EquipmentMessage.get().KEEPALIVES_TOOLTIP,
				defaultValue, SWT.NONE);
	}

	/**
	 * The login (fields username and passwd).
	 *
	 * @param hidePassword the password box hides what is typed
	 */
	public static void createUserAndPwdComposite(Composite parent, boolean userNotEmpty, boolean pwdNotEmpty,
			boolean hidePassword, String userTooltip, String pwdTooltip, String defaultUser) {
		text(parent, userNotEmpty, EquipmentMessage.get().USER, "username", userTooltip, defaultUser, SWT.NONE);
		text(parent, pwdNotEmpty, EquipmentMessage.get().PASSWORD, "passwd", pwdTooltip, null,
				hidePassword ? SWT.PASSWORD : SWT.NONE);
	}

	/** The database to connect to (field DataBaseName). */
	public static void createDbDriverComposite(Composite parent, boolean notEmpty, String label, String tooltip,
			String defaultValue) {
		text(parent, notEmpty, label, "DataBaseName", tooltip, defaultValue, SWT.NONE);
	}

	/** The port to connect to (field Port). */
	public static void createPortComposite(Composite parent, boolean notEmpty, String tooltip, String defaultValue) {
		text(parent, notEmpty, EquipmentMessage.get().PORT, "Port", tooltip, defaultValue, SWT.NONE);
	}

	/**
	 * The equipment's model (field equipmentModel), one of the models given; the first one for a
	 * new equipment.
	 */
	public static CustomComboHolder createEquipmentModelComposite(ISiteviewApi api, Composite parent,
			BusinessObject bo, LinkedHashMap<String, SiteviewValue> models, boolean ifCreate, String connectionType) {
		UILabel uiLabel = new UILabel(parent, EquipmentMessage.get().EQUIPMENT_MODEL, true);
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setLayoutData(fill());
		// An existing equipment gets no default key, and connectionType is not used here.
		String first = ifCreate && models != null && !models.isEmpty() ? models.keySet().iterator().next() : null;
		return new CustomComboHolder(uiLabel, combo, new FieldBinding(bo, "equipmentModel", null), true, null,
				models, first);
	}

	/**
	 * The host of an SNMP equipment (field ServerAddress). On a new equipment whose title is made
	 * from it (titleFollowsHost), each edit sets the title to "host(firstTitle-model)". Returns the
	 * holder under "HostCustomText" and under "firstTitle" the form's caption (the equipment
	 * type).
	 */
	public static Map<String, Object> createSnmpEquipmentComposite(Composite parent, final boolean ifCreate,
			final CustomTextHolder titleText, String deviceType, boolean titleFollowsHost) {
		final CustomTextHolder host = text(parent, true, EquipmentMessage.get().HOST_NAME, "ServerAddress",
				EquipmentMessage.get().HOST_NAME_TOOLTIP, null, SWT.NONE);
		EquipmentLayoutComposite form = EquipmentLayoutComposite.of(parent);
		// An empty heading counts as none.
		final String firstTitle = form == null || form.getHeading().length() == 0 ? null : form.getHeading();
		final BusinessObject bo = boOf(parent);
		if (ifCreate && titleFollowsHost && titleText != null) {
			host.addAfterAction(new Callable<CustomUIValue<?>>() {
				public CustomUIValue<?> call() throws Exception {
					// Reads the model from the record, not from the model combo.
					Field model = bo.GetAnnotatedField("equipmentModel");
					String modelText = model == null || model.get_NativeValue() == null ? "" : model.get_Value().toString();
					StringBuilder inner = new StringBuilder(firstTitle == null ? "" : firstTitle);
					if (modelText.length() > 0)
						inner.append(inner.length() > 0 ? "-" : "").append(modelText);
					String hostText = host.getControl().getText();
					titleText.getControl().setText(inner.length() == 0 ? hostText : hostText + "(" + inner + ")");
					return null;
				}
			});
		}
		// firstTitle may be null here, so callers must check the entry for null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("HostCustomText", host);
		map.put("firstTitle", firstTitle);
		return map;
	}

	/** SNMP version (field SnmpVersion, v1 or v2c), community (Community) and port (SnmpPort). */
	public static void createSnmpEquipmentVersionComposite(Composite parent, boolean notEmpty) {
		LinkedHashMap<String, SiteviewValue> versions = new LinkedHashMap<String, SiteviewValue>();
		// Keys are shown and values are stored: V1 stores v1 and V2C stores v2c.
		versions.put("V1", new SiteviewValue("v1"));
		versions.put("V2C", new SiteviewValue("v2c"));
		createCommonLabelAndComboComposite(parent, notEmpty, EquipmentMessage.get().SNMP_VERSION, "SnmpVersion", null,
				versions, "V2C");
		// public and 161 are the starting values; notEmpty makes all three fields required.
		text(parent, notEmpty, EquipmentMessage.get().COMMUNITY, "Community", null, "public", SWT.NONE);
		text(parent, notEmpty, EquipmentMessage.get().SNMP_PORT, "SnmpPort", null, "161", SWT.NONE);
	}
}
