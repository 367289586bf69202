/*
 * Hosts the form for one business-object record inside an SWT composite and runs the record
 * commands a host sends by name: save, refresh, abandon, delete, validate, navigation and the
 * associates panel. Both constructors end in initControl, which builds a display target for the
 * selected type through BusObDisplayHelper and shows a record, or a NoRecordForm when none can be
 * found. m_BusOb, m_DispTarget, m_aBusObKeys and m_strSelBusObName are shared by every command,
 * and NothingToShow clears m_BusOb, m_DispTarget and m_strSelBusObName together. State changes
 * reach listeners as named TriggerEventArgs through UpdateTrigger, and form actions are relayed
 * through FormAction. Navigation first asks IsOkToExit, which may save, before moving the key
 * list.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.BusinessObjectDef;
import Siteview.Api.BusinessObjectService;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.LayoutDef;
import Siteview.Api.PanelDef;
import Siteview.Api.Relationship;
import Siteview.Api.TextControlDef;
import Siteview.ArgumentException;
import Siteview.ConcurrencyResolutionException;
import Siteview.EventArgs;
import Siteview.ExceptionUtils;
import Siteview.IVirtualKeyList;
import Siteview.MessageCategory;
import Siteview.MessageInfo;
import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.UpdateResult;
import Siteview.Windows.Forms.ConcurrencyErrorDialog;
import Siteview.Windows.Forms.Events.IDataPossiblyDirtyEvent;
import Siteview.Windows.Forms.FormEventArgs;
import Siteview.Windows.Forms.FormEventHandler;
import Siteview.Windows.Forms.MsgBox;
import Siteview.Windows.Forms.SiteviewDisplayTarget;
import Siteview.Windows.Forms.TextControlHolder;
import Siteview.Windows.Forms.WindowsForms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import siteview.windows.forms.Branding;

public class BusObMaintUC extends Composite implements IContainBusObs {
	/**
	 * Both constructors set this and m_bNonQueryGroup to true; while both are true,
	 * BusObNameSelected neither clears the control nor reloads keys, and LoadSiteviewPanel passes
	 * false as its simple-only flag.
	 */
	private Boolean m_bFindHack = false;
	private Boolean m_bNonQueryGroup = false;
	private SiteviewQuery m_FindQuery;
	private ISiteviewApi m_Api;
	/**
	 * The keyed record list being navigated; it is null when the control is built from a single
	 * object, and then NothingToShow reports that there are no records at all.
	 */
	private IVirtualKeyList m_aBusObKeys;
	private BusinessObject m_BusOb;
	private SiteviewDisplayTarget m_DispTarget;
	private String m_strSelBusObName;
	private boolean m_bCanSelBusObName;
	/**
	 * Created by NothingToShow when no record can be shown, and disposed by ShowBusOb once a
	 * record is displayed.
	 */
	private NoRecordForm m_NoRecordForm;
	/**
	 * LoadSiteviewPanel looks up panel and layout definitions by business object name; these maps
	 * start empty here, and when neither holds an entry for a name the complex target is built.
	 */
	private Map m_htNameLayoutDef;
	private Map m_htNamePanelDef;
	/**
	 * Caches associated image paths by alias, so get_CurrentBusObAssociatedImage reads a type
	 * definition only once per alias when no object is loaded.
	 */
	private Map m_htBusObAliasToImage;
	/**
	 * Snapshot handed out by GetStateChangeCargo and read back by SetStateChangeCargo; its type
	 * name also backs get_BusObType.
	 */
	private BusObMaintState m_State;

	/**
	 * Public listener list; the private UpdateTrigger method calls each handler with a named event
	 * such as "NavTarget.DirtyChanged".
	 */
	public ArrayList<TriggerEventHandler> UpdateTrigger = new ArrayList();

	/**
	 * Holds the type name, key list, query, single record id and flags that travel as opaque cargo
	 * between GetStateChangeCargo and SetStateChangeCargo.
	 */
	private class BusObMaintState {
		private Boolean m_bCanSelBusObName = false;
		private Boolean m_bFindHack = false;
		private IVirtualKeyList m_KeyList;
		private SiteviewQuery m_query;
		private String m_strBusObType = "";
		private String m_strSingleRecId;

		public String get_BusObType() {
			return this.m_strBusObType;
		}

		public void set_BusObType(String value) {
			this.m_strBusObType = value;
		}

		public Boolean get_CanSelBusObName() {
			return this.m_bCanSelBusObName;
		}

		public void set_CanSelBusObName(Boolean value) {
			this.m_bCanSelBusObName = value;
		}

		public Boolean get_FindHack() {
			return this.m_bFindHack;
		}

		public void set_FindHack(Boolean value) {
			this.m_bFindHack = value;
		}

		public IVirtualKeyList get_KeyList() {
			return this.m_KeyList;
		}

		public void set_KeyList(IVirtualKeyList value) {
			this.m_KeyList = value;
		}

		public SiteviewQuery get_Query() {
			return this.m_query;
		}

		public void set_Query(SiteviewQuery value) {
			this.m_query = value;
		}

		public String get_SingleRecId() {
			return this.m_strSingleRecId;
		}

		public void set_SingleRecId(String value) {
			this.m_strSingleRecId = value;
		}

		private BusObMaintState() {
		}
	}

	/**
	 * Shows one given object. The empty name passed to initControl selects the branch that loads
	 * the panel for busOb's type and shows busOb itself, with no key list. The state records the
	 * object's type and record id.
	 */
	public BusObMaintUC(Composite parent, ISiteviewApi api, BusinessObject busOb)
			throws SiteviewException {
		super(parent, SWT.NONE);
		this.m_Api = api;
		this.m_BusOb = busOb;
		this.m_strSelBusObName = "";

		this.m_htNamePanelDef = new HashMap();
		this.m_htNameLayoutDef = new HashMap();
		this.m_htBusObAliasToImage = new HashMap();

		this.m_State = new BusObMaintState();
		this.m_State.set_Query(null);
		this.m_State.set_KeyList(null);
		this.m_State.set_BusObType(busOb.get_Name());
		this.m_State.set_SingleRecId(busOb.get_RecId());

		this.m_bFindHack = true;
		this.m_bNonQueryGroup = true;

		this.initControl("");
	}

	/**
	 * Shows records from a key list. The non-empty name sends initControl to BusObNameSelected,
	 * which shows the list's current key when the list has entries. An empty name leaves the
	 * control with only its layout, because m_BusOb is null here.
	 */
	public BusObMaintUC(Composite parent, ISiteviewApi api, String strBusObName,
			IVirtualKeyList keylist) throws SiteviewException {
		super(parent, SWT.NONE);
		this.m_Api = api;
		this.m_aBusObKeys = keylist;
		this.m_strSelBusObName = strBusObName;

		this.m_State = new BusObMaintState();
		this.m_State.set_Query(null);
		this.m_State.set_KeyList(keylist);
		this.m_State.set_BusObType(strBusObName);

		this.m_htNamePanelDef = new HashMap();
		this.m_htNameLayoutDef = new HashMap();
		this.m_htBusObAliasToImage = new HashMap();

		this.m_bFindHack = true;
		this.m_bNonQueryGroup = true;

		this.initControl(this.m_strSelBusObName);
	}

	/**
	 * m_bCanSelBusObName is true only for an empty name. Navigation also calls this method when
	 * the current key changes type or the display target is gone, so it has to work on a control
	 * that is already built.
	 */
	private void initControl(String strBusObName) throws SiteviewException {
		this.m_bCanSelBusObName = strBusObName.equals("");

		this.setLayout(new FillLayout());
		if (!this.m_bCanSelBusObName) {
			this.m_strSelBusObName = strBusObName;
			this.BusObNameSelected();
		} else if (this.m_BusOb != null) {
			// The wait cursor is restored in finally. Exceptions are only printed, so a failed
			// load leaves whatever LoadSiteviewPanel managed to build.
			this.getShell().setCursor(
					new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
			try {
				this.m_strSelBusObName = this.m_BusOb.get_Name();
				this.LoadSiteviewPanel();

				this.ShowBusOb(this.m_BusOb);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.getShell().setCursor(
						new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
			}
		}
	}

	private ISiteviewApi getApi() {
		return this.m_Api;
	}

	/**
	 * Builds the display target for m_strSelBusObName and then shows the key list's current
	 * record.
	 */
	private void BusObNameSelected() throws SiteviewException {
		this.getShell().setCursor(
				new Cursor(Display.getDefault(), SWT.CURSOR_WAIT));
		try {
			if (!this.m_bFindHack && !this.m_bNonQueryGroup) {
				this.ClearAll();
			}

			if (!this.m_strSelBusObName.equals("")) {
				this.LoadSiteviewPanel();
				if ((!this.m_bFindHack) && (!this.m_bNonQueryGroup)) {
					this.LoadBusObKeyList();
				}
				// Example: with m_bNonQueryGroup true and a key list of 3 entries, the record is
				// shown; with a null or empty list, nothing is shown and no NoRecordForm is made
				// here.
				if ((!this.m_bNonQueryGroup)
						|| ((this.m_aBusObKeys != null) && (this.m_aBusObKeys
								.get_Count() > 0))) {
					this.ShowBusOb();
				}
			}
		} catch (SiteviewException e) {
			// Only SiteviewException is caught and shown; other runtime errors pass up after
			// finally resets the cursor.
			MsgBox.ShowException(e);
		} finally {
			this.getShell().setCursor(
					new Cursor(Display.getDefault(), SWT.CURSOR_ARROW));
		}
	}

	private void LoadBusObKeyList() {
	}

	/**
	 * Loads the key list's current entry by its name and id. When the list is null or empty, or
	 * the lookup returns null, NothingToShow replaces the form with the no-record view.
	 */
	private void ShowBusOb() throws SiteviewException {
		BusinessObject busOb = null;

		if ((this.m_aBusObKeys != null) && (this.m_aBusObKeys.get_HasItems())) {
			busOb = this.m_Api
					.get_BusObService()
					.GetBusinessObject(this.m_aBusObKeys.get_Current().get_Name(),
							this.m_aBusObKeys.get_Current().get_Id());
			if (busOb != null) {
				this.ShowBusOb(busOb);
			}
		}
		// m_BusOb is set to null before NothingToShow, so its alias and image come from the
		// selected type name and not from the previous record.
		if (busOb == null) {
			this.m_BusOb = null;

			this.NothingToShow();
		}
		this.m_BusOb = busOb;
	}

	private void ShowBusOb(BusinessObject busOb) throws SiteviewException {
		this.ShowBusOb(busOb, Boolean.valueOf(false), Boolean.valueOf(false));
	}

	/**
	 * Both flags go to BusObDisplayHelper.InitBusObAndDisplay; SaveBusOb passes true for both when
	 * it shows the database copy during a manual concurrency merge. Without a display target, even
	 * a valid object falls to the no-record view.
	 */
	private void ShowBusOb(BusinessObject busOb, Boolean bStoreOldBusOb,
			Boolean bShowDiffBetweenOldAndNewBusOb) throws SiteviewException {
		if ((busOb == null) || (this.m_DispTarget == null)) {
			this.NothingToShow();
		} else {
			if (this.m_NoRecordForm != null) {
				this.m_NoRecordForm.dispose();
				this.m_NoRecordForm = null;
			}
			this.m_BusOb = busOb;

			// Listeners hear SelectedBusObChanged after m_BusOb holds the new object but before it
			// is bound to the display, so a handler calling GetCurrentBusOb already sees it.
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.SelectedBusObChanged"));

			BusObDisplayHelper.InitBusObAndDisplay(busOb, this.m_DispTarget,
					bStoreOldBusOb, bShowDiffBetweenOldAndNewBusOb);
		}
	}

	/**
	 * Swaps the display target for the no-record form and forgets the current object and type
	 * name; navigation later sees the null target and rebuilds the control through initControl.
	 */
	private void NothingToShow() throws SiteviewException {
		if (this.m_DispTarget != null) {
			this.m_DispTarget.dispose();
			this.m_DispTarget = null;
		}
		NoRecordForm.Reason reason = null;

		if (this.m_NoRecordForm == null) {
			this.m_NoRecordForm = new NoRecordForm(this, SWT.NONE);
		}
		// Example: a list with 0 entries, or no list at all, gives NoRecordsAtAll; a list of 5
		// whose current key failed to load gives SingleRecordMissing.
		if ((this.m_aBusObKeys == null) || (this.m_aBusObKeys.get_Count() <= 0)) {
			reason = NoRecordForm.Reason.NoRecordsAtAll;
		} else {
			reason = NoRecordForm.Reason.SingleRecordMissing;
		}
		// Alias and image are read before m_BusOb and m_strSelBusObName are cleared below, because
		// both getters fall back to the selected name.
		this.m_NoRecordForm.InitBusObInfo(this.get_CurrentBusObAlias(),
				this.get_CurrentBusObAssociatedImage(), reason);

		this.m_BusOb = null;

		this.m_strSelBusObName = "";
	}

	/**
	 * Resolves the icon path from the current object's definition, or from the selected type when
	 * no object is loaded, and returns the blank-item path when there is neither. A loaded object
	 * with an empty image keeps the blank path, while a type definition's image is used even when
	 * it is empty.
	 */
	public String get_CurrentBusObAssociatedImage() throws SiteviewException {
		String associatedImage = "[IMAGE]Core#Images.Icons.Common.BlankItem.png";

		if (this.m_BusOb != null) {
			if (this.m_BusOb.get_Definition().get_AssociatedImage().length() > 0) {
				associatedImage = this.m_BusOb.get_Definition()
						.get_AssociatedImage();
			}
		} else {
			BusinessObjectDef bod = null;

			String currentBusObAlias = this.get_CurrentBusObAlias();
			if (currentBusObAlias.length() > 0) {
				if (this.m_htBusObAliasToImage
						.containsKey(currentBusObAlias)) {
					return (String) this.m_htBusObAliasToImage
							.get(currentBusObAlias);
				}

				// The cache is checked by alias but filled from the definition of
				// m_strSelBusObName; both aliases come from that same definition, so later calls
				// hit the cache.
				bod = this.m_Api.get_BusObDefinitions().GetBusinessObjectDef(
						this.m_strSelBusObName);

				if (bod != null) {
					associatedImage = bod.get_AssociatedImage();
					this.m_htBusObAliasToImage.put(
							bod.get_Alias(),
							associatedImage);
				}
			}
		}
		return associatedImage;
	}

	/**
	 * Returns the loaded object's alias, else the alias of the selected type's definition, else an
	 * empty string when no type is selected or no definition is found.
	 */
	public String get_CurrentBusObAlias() throws SiteviewException {
		String alias = "";
		if (this.m_BusOb != null)
			alias = this.m_BusOb.get_Definition().get_Alias();
		else {
			BusinessObjectDef def = this.m_strSelBusObName.length() > 0 ? this.m_Api
					.get_BusObDefinitions().GetBusinessObjectDef(
							this.m_strSelBusObName) : null;

			if (def != null) {
				alias = def.get_Alias();
			}
		}
		return alias;
	}

	/**
	 * Replaces the display target with one built for m_strSelBusObName and wires its events; an
	 * empty name does nothing. Failures are printed and reported in a message box instead of
	 * thrown, which can leave m_DispTarget null.
	 */
	private void LoadSiteviewPanel() {
		if (!this.m_strSelBusObName.equals("")) {
			try {
				PanelDef defPanel = (PanelDef) this.m_htNamePanelDef.get(
						this.m_strSelBusObName);
				LayoutDef defLayout = (LayoutDef) this.m_htNameLayoutDef.get(
						this.m_strSelBusObName);
				// Only the cached panel or layout path uses this flag.
				Boolean bSimpleOnly = Boolean.valueOf(!this.m_bFindHack);

				// The target of the type shown so far goes with its listeners.
				if (this.m_DispTarget != null) {
					this.m_DispTarget.dispose();
					this.m_DispTarget = null;
				}
				if ((defPanel == null) && (defLayout == null)) {
					this.m_DispTarget = BusObDisplayHelper
							.GetSiteviewDisplayTarget(
									this,
									this.m_Api,
									this.m_strSelBusObName,
									BusObDisplayHelper.DisplayTargetType.Complex);
				} else {
					this.m_DispTarget = BusObDisplayHelper
							.GetSiteviewDisplayTarget(this, this.m_Api,
									this.m_strSelBusObName, bSimpleOnly,
									defLayout, defPanel);
				}
				// Each new target gets its own two listeners: one turns dirty notices into
				// DirtyChanged triggers, the other passes form actions to the FormAction handlers.
				if (this.m_DispTarget != null) {
					this.m_DispTarget.DataPossiblyDirty
							.add(new IDataPossiblyDirtyEvent() {
								public void DataPossiblyDirty(Object sender) {
									BusObMaintUC.this
											.SiteviewDisplayTarget_DataPossiblyDirty(
													sender, null);
								}
							});

					this.m_DispTarget.FormAction.add(new FormEventHandler() {
						public void Handler(Object sender, FormEventArgs e) {
							BusObMaintUC.this.SiteviewDisplayTarget_FormAction(
									sender, e);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();

				MsgBox.Show(getShell(), "装载业务对象错误！",
						Branding.getMessageBoxCaption());
			}
		}
	}

	/**
	 * Disconnects the current object from the display, then drops the object, the display target
	 * and the key list. BusObNameSelected calls this only when both flags are false.
	 */
	private void ClearAll() throws SiteviewException {
		BusObDisplayHelper.DisconnectBusOb(this.m_BusOb);

		this.m_BusOb = null;
		if (this.m_DispTarget != null) {
			this.m_DispTarget.dispose();
			this.m_DispTarget = null;
		}
		this.m_aBusObKeys = null;
	}

	/**
	 * Public handler list that receives every form action the display target raises.
	 */
	public ArrayList<FormEventHandler> FormAction = new ArrayList();

	/**
	 * Returns the live state object itself, so later type changes through set_BusObType or
	 * navigation appear in a cargo already handed out.
	 */
	public Object GetStateChangeCargo() {
		return this.m_State;
	}

	/**
	 * Null cargo is accepted and changes nothing; a cargo of any other type throws an
	 * ArgumentException that names the parameter and this method.
	 */
	public void SetStateChangeCargo(Object oCargo) throws ArgumentException {
		if ((oCargo != null) && (!(oCargo instanceof BusObMaintState))) {
			throw ExceptionUtils.BuildArgumentException(
					"oCargo",
					super.getClass().getName() + ".SetStateChangeCargo");
		}
		BusObMaintState state = (BusObMaintState) oCargo;

		if (state != null) {
			// Fields are copied only when the cargo's FindHack flag is true; otherwise only the
			// selection handler and the control updates below run.
			if (state.get_FindHack().booleanValue()) {
				this.m_bFindHack = state.get_FindHack().booleanValue();
				this.m_aBusObKeys = state.get_KeyList();
				this.m_FindQuery = state.get_Query();
				this.m_bCanSelBusObName = state.get_CanSelBusObName()
						.booleanValue();
			}
			this.BusObAliases_SelectionChangeCommitted(this, null);
			this.UpdateControls();
		}
	}

	/**
	 * Fires seven trigger events in a fixed order, so listeners can refresh dirty state, clipboard
	 * commands, the current field and object, the selection and the navigation position.
	 */
	private void UpdateControls() {
		if (this.UpdateTrigger != null) {
			this.UpdateTrigger(this,
					new TriggerEventArgs("NavTarget.DirtyChanged"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.UpdateCutCopy"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.UpdatePaste"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.UpdateCurrentField"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.UpdateCurrentBusOb"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.SelectedBusObChanged"));
			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.NavigationOffsetChanged"));
		}
	}

	private void BusObAliases_SelectionChangeCommitted(Object sender,
			EventArgs e) {
	}

	/**
	 * Fixed name under which hosts address this target.
	 */
	public String get_TargetName() {
		return "BusObMaint";
	}

	public BusinessObject GetCurrentBusOb() {
		return this.m_BusOb;
	}

	/**
	 * Saves the current object when the user holds right 2 for a new object or right 4 for an
	 * existing one. Returns false when the user stops at a prompt, when the save fails or when an
	 * exception is shown. Returns true on success, on a save followed by post-save errors, when
	 * there is no current object, and after the no-rights warning.
	 */
	public boolean SaveBusOb() throws SiteviewException {
		Boolean bBeingSavedSuccessfully = false;
		BusinessObject currentBusOb = GetCurrentBusOb();
		if (currentBusOb != null) {
			bBeingSavedSuccessfully = false;

			if (currentBusOb.get_IsNew() ? this.m_Api.get_SecurityService()
					.HasBusObRight(
							currentBusOb.get_Name(),
							2) : this.m_Api
					.get_SecurityService()
					.HasBusObRight(
							currentBusOb.get_Name(), 4)) {
				this.getShell()
						.setCursor(
								new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));

				try {
					// In diff mode, saving before the concurrency differences are marked as
					// resolved needs confirmation; cancelling returns false, and finally still
					// resets the cursor.
					if (this.m_DispTarget.get_ShowDiffsBetweenPrevAndCurrentBusObs()) {
						if (!this.m_DispTarget
								.get_HasConcurrencyIssuesBeenResolvedManually()) {
							String text = Res.get_Default()
									.GetString(
											"BusObMaintUC.ConcurrencyNotBeenManuallyResolved");
							if (!MessageDialog.openConfirm(this.getShell(),
									Branding.getMessageBoxCaption(), text)) {
								return false;
							}
						}
					}

					MessageInfo leadingMessage;

					// Control values are pushed into the object first, so the save sees the latest
					// edits.
					this.m_DispTarget.CommitAllValues();

					// Example: a master object with dedupe enabled and two dedupe field names
					// gives true; any missing condition, or an empty name list, turns duplicate
					// checking off for this save.
					Boolean bEnableDedupe = Boolean
							.valueOf((currentBusOb.get_Definition()
									.get_MasterObject())
									&& (currentBusOb.get_Definition()
											.get_EnableDedupe())
									&& (currentBusOb.get_Definition()
											.get_DedupeFieldNames().size() > 0));

					UpdateResult updResult = this.m_DispTarget
							.SaveCurrentObject(true, true, bEnableDedupe);

					// The record was stored but something after the save failed: the messages get
					// a leading line, are shown as a warning, and the method counts the object as
					// saved.
					if ((updResult.get_SaveSuccess())
							&& (!updResult.get_Success())) {
						updResult.SetErrorResult(true);

						leadingMessage = new MessageInfo();
						leadingMessage.set_Message("The object was saved sucesfully but the following occured after the save:");
						updResult.get_MessageList().Insert(0, leadingMessage);

						MessageDialog
								.openWarning(
										this.getShell(),
										Branding.getMessageBoxCaption(),
										updResult
												.get_MessageList()
												.GetMessagesAsString(
														MessageCategory.Error));

						return true;
					}
					// Only a failed dedupe save that reports at least one duplicate record id
					// reaches the merge step, and its result decides whether the failure branch
					// below runs.
					if ((!updResult.get_Success())
							&& (bEnableDedupe.booleanValue())
							&& (updResult.get_Updates().get_DedupeRecIds()
									.size() > 0)) {
						String strMsg = updResult.get_MessageList()
								.GetMessagesAsString(MessageCategory.Error);
						// An exact match of this message text is replaced by a localized message;
						// any other text is shown unchanged.
						if (strMsg.equals("Duplciates Found")) {
							strMsg = "发现重复记录！";
						}

						MessageDialog.openWarning(this.getShell(),
								Branding.getMessageBoxCaption(), strMsg);

						// single-element arrays let MergeDuplicates replace the result and object
						UpdateResult[] holdupdResultArray = { updResult };
						BusinessObject[] holdbobArray = { currentBusOb };
						bBeingSavedSuccessfully = MergeDuplicates(
								holdupdResultArray, holdbobArray);
						updResult = holdupdResultArray[0];
						currentBusOb = holdbobArray[0];
					}

					// On a failed save, a held ConcurrencyResolutionException together with a
					// database copy opens the concurrency dialog; other failures show the error
					// messages. Both paths end in false.
					if ((!bBeingSavedSuccessfully)
							&& (!updResult.get_Success())) {
						if (this.m_DispTarget != null) {
							ConcurrencyResolutionException crException = updResult
									.get_HeldConcurrencyViolationException() instanceof ConcurrencyResolutionException ? (ConcurrencyResolutionException) updResult
									.get_HeldConcurrencyViolationException()
									: null;

							BusinessObject bob = this.m_DispTarget.get_BusinessObject();
							BusinessObject databasevalues = this.m_Api
									.get_BusObService().GetBusinessObject(
											bob.get_Name(), bob.get_RecId());

							if ((crException != null) && (databasevalues != null)) {
								int resolveType = 0;

								// The record is read again by name and record id to check whether
								// it is in a final state that its definition forbids editing; in
								// that case the save stops with an information message.
								BusinessObject dbCurrentBusOb = this.m_Api
										.get_BusObService()
										.GetBusinessObject(
												this.m_DispTarget.get_BusinessObject()
														.get_Name(),
												this.m_DispTarget
														.get_BusinessObject()
														.get_RecId());

								if (dbCurrentBusOb != null) {
									if ((dbCurrentBusOb.get_IsInFinalState())
											&& (!dbCurrentBusOb.get_Definition()
													.get_AllowEditingInFinalState())) {
										MessageDialog
												.openInformation(
														this.getShell(),
														Branding.getMessageBoxCaption(),
														Res.get_Default()
																.GetString(
																		"BusObMaintUC.NotAllowEditInFinalState"));

										return false;
									}
									ConcurrencyErrorDialog dlg = new ConcurrencyErrorDialog(
											getShell(), databasevalues);
									resolveType = dlg.open();

									// Reloaded after the dialog closes, so the chosen resolution
									// uses the database's latest version and values.
									databasevalues = this.m_Api
											.get_BusObService().GetBusinessObject(
													bob.get_Name(),
													bob.get_RecId());

									// ACCEPT_OWN takes the database version and saves again
									// recursively, returning that result. MANUAL calls
									// MergeBusinessObjectsWithDB on the displayed object and the
									// database copy, detaches subscribers, and shows the copy in
									// diff mode marked dirty, so a later save commits it.
									// ACCEPT_THIERS abandons the edits and clears the version.
									if (resolveType == Window.OK) {
										ConcurrencyErrorDialog.ResolutionMethodType method = dlg
												.get_ResolutionMethod();
										if (databasevalues != null) {
											BusObDisplayHelper
													.SetBOVersion(this.m_DispTarget
															.get_BusinessObject(),
															databasevalues);

											if (method == ConcurrencyErrorDialog.ResolutionMethodType.ACCEPT_OWN) {
												return SaveBusOb();
											}
											if (method == ConcurrencyErrorDialog.ResolutionMethodType.MANUAL) {
												HashMap alreadyLoadedObjects = new HashMap();
												BusinessObjectService
														.MergeBusinessObjectsWithDB(
																alreadyLoadedObjects,
																this.m_DispTarget
																		.get_BusinessObject(),
																databasevalues);
												this.m_DispTarget
														.get_BusinessObject()
														.RemoveAllSubscribers();
												ShowBusOb(databasevalues,
														Boolean.valueOf(true),
														Boolean.valueOf(true));
												databasevalues.SetDirty(true);

												return false;
											}
											if (method == ConcurrencyErrorDialog.ResolutionMethodType.ACCEPT_THIERS) {
												this.m_DispTarget
														.AbandonCurrentObject();

												this.m_DispTarget
														.ClearPreviousBusOb();

												this.m_DispTarget
														.get_BusinessObject()
														.set_Version(null);
											}
											return false;
										}
										// When the reload after the dialog finds no record,
										// another save is tried and its result is dropped; the
										// method then returns false.
										SaveBusOb();
									}
								}
								return false;
							}
							MessageDialog
									.openError(
											this.getShell(),
											Branding.getMessageBoxCaption(),
											updResult
													.get_MessageList()
													.GetMessagesAsString(
															MessageCategory.Error));
						}
						return false;
					}
					// A kept previous object means diff mode was on; after a successful save it is
					// dropped, the version is reset and the required-field markers are set.
					if (this.m_DispTarget.get_PrevBusinessObject() != null) {
						this.m_DispTarget.ClearPreviousBusOb();

						this.m_DispTarget.get_BusinessObject().set_Version(
								null);

						this.m_DispTarget
								.SetRequiredFieldErrorIndicators(true);
					}

					// The saved object is shown again, which also fires SelectedBusObChanged.
					this.ShowBusOb(currentBusOb);

					// A clean object's cached row is removed from the key list, so the list reads
					// fresh data for that record.
					if ((!currentBusOb.get_IsDirty())
							&& (this.m_aBusObKeys != null)
							&& (currentBusOb != null)) {
						this.m_aBusObKeys.RemoveCachedDataForRow(currentBusOb
								.get_RecId());
					}

					// If the object is still dirty after the save, it is saved again, and that
					// nested result is not used.
					if (currentBusOb.get_IsDirty()) {
						SaveBusOb();
					}
				} catch (Exception e) {
					MessageDialog.openError(this.getShell(),
							Branding.getMessageBoxCaption(), e.getMessage());

					return false;
				} finally {
					this.getShell().setCursor(
							new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
				}
				return true;
			}
			MessageDialog
					.openWarning(this.getShell(),
							Branding.getMessageBoxCaption(), Res.get_Default()
									.GetString(
											"BusObMaintUC.NoRightsToSave"));
		}

		return true;
	}

	private Boolean MergeDuplicates(UpdateResult[] updateResult,
			BusinessObject[] busOb) {
		return true;
	}

	/**
	 * Commands match case-insensitively through toUpperCase. CUT, COPY, PASTE, VIEWFORM and
	 * VIEWGRID do nothing here, and unknown commands are ignored.
	 */
	public void ExecuteCommand(String strCommand, Collection collCommandParams)
			throws SiteviewException {
		if (strCommand.toUpperCase().equals("SAVE")) {
			this.SaveBusOb();

			// DirtyChanged fires after every save attempt, whatever SaveBusOb returned.
			this.UpdateTrigger(this,
					new TriggerEventArgs("NavTarget.DirtyChanged"));
		} else if (strCommand.toUpperCase().equals("REFRESH")) {
			this.RefreshBusOb();
		} else if (strCommand.toUpperCase().equals("ABANDON")) {
			this.AbandonBusOb();
		} else if (strCommand.toUpperCase().equals("DELETE")) {
			this.DeleteBusOb();
		} else if (strCommand.toUpperCase().equals("CUT")) {
		} else if (strCommand.toUpperCase().equals("COPY")) {
		} else if (strCommand.toUpperCase().equals("PASTE")) {
		} else if (strCommand.toUpperCase().equals("VALIDATE")) {
			this.ValidateField();
		} else if (strCommand.toUpperCase().equals("FIRST")) {
			this.First();
		} else if (strCommand.toUpperCase().equals("PREVIOUS")) {
			this.Previous();
		} else if (strCommand.toUpperCase().equals("NEXT")) {
			this.Next();
		} else if (strCommand.toUpperCase().equals("LAST")) {
			this.Last();
		} else {
			if ((strCommand.toUpperCase().equals("VIEWFORM"))
					|| (strCommand.toUpperCase().equals("VIEWGRID"))) {
				return;
			}
			if ((strCommand.toUpperCase().equals("ASSOCIATES"))) {
				this.Associates();
			}
		}
	}

	private void RefreshBusOb() throws SiteviewException {
		BusinessObject currentBusOb = GetCurrentBusOb();
		this.RefreshBusOb(currentBusOb);
	}

	/**
	 * Reloads a saved object from the service and keeps the related record that each loaded
	 * relationship had selected. A null object, a new object or a missing display target is
	 * skipped, and unsaved edits need confirmation first.
	 */
	private void RefreshBusOb(BusinessObject busOb) throws SiteviewException {
		if ((busOb == null) || (this.m_DispTarget == null) || (busOb.get_IsNew())) {
			return;
		}
		if (this.m_DispTarget.get_PossiblyDirty()) {
			String text = String.format(
					Res.get_Default().GetString(
							"BusObMaintUC.ConfirmRefreshBusOb"), busOb
							.get_Alias());

			if (!MessageDialog.openConfirm(this.getShell(),
					Branding.getMessageBoxCaption(), text)) {
				return;
			}
		}
		// Example: relationship id "r1" with current child id "c7" is stored as r1 to c7; after
		// the reload, relationship r1 of the new object is set back to c7.
		Map relInfo = new HashMap();
		for (Iterator relIterator = busOb.get_Relationships().iterator(); relIterator
				.hasNext();) {
			Relationship rel = (Relationship) relIterator.next();

			if ((rel.get_IsLoaded())
					&& (rel.get_CurrentBusinessObject() != null)) {
				relInfo.put(rel.get_Id(), rel.get_CurrentBusinessObject()
						.get_Id());
			}

		}

		busOb = this.m_Api.get_BusObService().GetBusinessObject(
				busOb.get_Name(), busOb.get_Id());
		if ((relInfo != null) && (relInfo.size() > 0)) {
			for (Iterator entryIterator = relInfo.entrySet().iterator(); entryIterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) entryIterator.next();
				busOb.GetRelationshipById((String) entry.getKey())
						.SetCurrentObject((String) entry.getValue());
			}

		}

		this.ShowBusOb(busOb);
	}

	/**
	 * Works on the display target's object, not on m_BusOb; unsaved edits need confirmation before
	 * AbandonCurrentObject discards them.
	 */
	private void AbandonBusOb() throws SiteviewException {
		BusinessObject dispBusOb = this.m_DispTarget != null ? this.m_DispTarget
				.get_BusinessObject() : null;

		if (dispBusOb != null) {
			if (this.m_DispTarget.get_PossiblyDirty()) {
				String text = String.format(
						Res.get_Default().GetString(
								"BusObMaintUC.ConfirmAbandonBusOb"), dispBusOb
								.get_Alias());

				if (!MessageDialog.openConfirm(this.getShell(),
						Branding.getMessageBoxCaption(), text)) {
					return;
				}
			}
			this.m_DispTarget.AbandonCurrentObject();
		}
	}

	/**
	 * Needs a current object and right 8. After confirmation and a successful delete, the current
	 * key leaves the key list and ShowBusOb loads whichever key becomes current, or the no-record
	 * view. A failed delete shows the formatted error text with the type name; exceptions are only
	 * printed.
	 */
	private void DeleteBusOb() throws SiteviewException {
		BusinessObject currentBusOb = GetCurrentBusOb();
		if ((currentBusOb != null)
				&& (this.m_Api.get_SecurityService().HasBusObRight(
						currentBusOb.get_Name(), 8))) {
			String text = String.format(
					Res.get_Default().GetString(
							"BusObMaintUC.ConfirmDeleteBusOb"), currentBusOb
							.get_Alias());

			if (MessageDialog.openConfirm(this.getShell(),
					Branding.getMessageBoxCaption(), text)) {
				this.getShell().setCursor(
						new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));
				try {
					UpdateResult result = currentBusOb.DeleteObject(this.m_Api);
					if (result.get_Success()) {
						if ((this.m_aBusObKeys != null)
								&& (this.m_aBusObKeys.get_Current() != null)) {
							this.m_aBusObKeys.RemoveCurrentKey();
						}
						this.ShowBusOb();
					} else {
						MessageDialog
								.openConfirm(
										this.getShell(),
										Branding.getMessageBoxCaption(),
										String.format(
												Res.get_Default()
														.GetString(
																"BusObMaintUC.ErrorDeletingBusOb"),
												this.m_strSelBusObName, result
														.get_ErrorMessages()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					this.getShell().setCursor(
							new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
				}
			}
		}
	}

	/**
	 * bIsCombo stays true unless the current holder is exactly a TextControlHolder, compared by
	 * class rather than instanceof, so subclasses keep true; for an exact match, its definition's
	 * combo box setting decides. The validation dialog gets the current field, that flag and the
	 * holder's value, and focus then returns to the holder or the target.
	 */
	private void ValidateField() throws SiteviewException {
		Boolean bIsCombo = Boolean.valueOf(true);

		if ((this.m_DispTarget != null)
				&& (this.m_DispTarget.get_CurrentHolder() != null)
				&& (this.m_DispTarget.get_CurrentHolder().get_Def() != null)
				&& (this.m_DispTarget.get_CurrentHolder().getClass().equals(
						TextControlHolder.class))) {
			bIsCombo = Boolean
					.valueOf(((TextControlDef) this.m_DispTarget
							.get_CurrentHolder().get_Def())
							.get_UseComboBox());
		}
		if ((this.m_DispTarget != null)
				&& (this.m_DispTarget.get_CurrentField() != null)) {
			WindowsForms.get_Validator().DisplayValidationDialog(
					this.m_DispTarget.get_CurrentField(), bIsCombo,
					this.m_DispTarget.get_CurrentHolder().get_Value());

			if (this.m_DispTarget.get_CurrentHolder() != null)
				this.m_DispTarget.get_CurrentHolder().SetFocus();
			else
				this.m_DispTarget.setFocus();
		}
	}

	/**
	 * Shorthand that passes true as the cancel button flag.
	 */
	public Boolean IsOkToExit() throws SiteviewException {
		return IsOkToExit(Boolean.valueOf(true));
	}

	/**
	 * Decides whether the user may leave the current record. A prompt appears only for a possibly
	 * dirty object that is not being saved and that the user may save (right 2 when new, 4
	 * otherwise); otherwise no prompt appears. Confirming saves all objects; cancelling, a failed
	 * save or an exception returns false.
	 */
	public Boolean IsOkToExit(Boolean showCancelButton) throws SiteviewException {
		Boolean bIsOkToExit = Boolean.valueOf(true);
		if ((this.m_BusOb != null)
				&& (this.m_DispTarget != null)
				&& (this.m_DispTarget.get_PossiblyDirty())
				&& (!this.m_BusOb.get_Saving())
				&& (this.m_BusOb.get_IsNew() ? this.m_Api.get_SecurityService()
						.HasBusObRight(
								this.m_BusOb.get_Name(),
								2) : this.m_Api
						.get_SecurityService()
						.HasBusObRight(
								this.m_BusOb.get_Name(), 4))) {
			String text = String.format(
					Res.get_Default().GetString(
							"BusObMaintUC.ConfirmSaveCurrentBusOb"),
					this.m_BusOb.get_Alias());

			boolean result = MessageDialog.openConfirm(this.getShell(),
					Branding.getMessageBoxCaption(), text);

			if (result) {
				try {
					UpdateResult saveResult = this.m_DispTarget.SaveAllObjects(
							true, true);
					// A successful save drops the record's cached row, so the key list reloads it.
					if ((saveResult.get_Success()) && (this.m_aBusObKeys != null)) {
						this.m_aBusObKeys.RemoveCachedDataForRow(this.m_BusOb
								.get_RecId());
					}
					if (!saveResult.get_Success()) {
						if (this.m_DispTarget != null) {
							this.m_DispTarget.SetRequiredFieldErrorIndicators(true);
						}
						MessageDialog
								.openInformation(
										this.getShell(),
										Branding.getMessageBoxCaption(),
										saveResult
												.get_MessageList()
												.GetMessagesAsString(
														MessageCategory.Error));

						// A failed save blocks exit after the errors are shown, as cancelling
						// the confirmation does, so the edits stay on display.
						bIsOkToExit = Boolean.valueOf(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
					MessageDialog.openError(this.getShell(),
							Branding.getMessageBoxCaption(), e.getMessage());
					bIsOkToExit = Boolean.valueOf(false);
				}

			} else {
				bIsOkToExit = Boolean.valueOf(false);
			}

		}
		// When a new object is left, its key is removed if it is the current key, matched by id,
		// and m_BusOb is cleared so the object is no longer current.
		if ((bIsOkToExit.booleanValue()) && (this.m_BusOb != null)
				&& (this.m_BusOb.get_IsNew())) {
			if ((this.m_aBusObKeys != null)
					&& (this.m_aBusObKeys.get_Current() != null)
					&& (this.m_aBusObKeys.get_Current().get_Id()
							.equals(this.m_BusOb.get_Id()))) {
				this.m_aBusObKeys.RemoveCurrentKey();
			}

			this.m_BusOb = null;
		}

		return bIsOkToExit;
	}

	public String get_BusObType() {
		return this.m_State.get_BusObType();
	}

	/**
	 * Setting the type updates both the selected name used for loading and the name kept in the
	 * state.
	 */
	public void set_BusObType(String value) {
		this.m_strSelBusObName = value;
		this.m_State.set_BusObType(value);
	}

	/**
	 * Moves to the first key only if IsOkToExit allows leaving the current record, then shows that
	 * record.
	 */
	private void First() throws SiteviewException {
		if (!this.IsOkToExit().booleanValue()) {
			return;
		}

		this.getShell().setCursor(
				new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));
		try {
			this.m_aBusObKeys.First();
			// When the new current key belongs to another type, or the no-record form disposed the
			// display target, the control is rebuilt for that type before the record is shown.
			if (!this.m_aBusObKeys.get_Current().get_Name()
					.equals(this.get_BusObType()) || (this.m_DispTarget == null)) {
				this.initControl(this.m_aBusObKeys.get_Current().get_Name());
				this.m_State.set_BusObType(this.m_aBusObKeys.get_Current()
						.get_Name());
			}
			this.ShowBusOb();
		} finally {
			this.getShell().setCursor(
					new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Same steps as First but one key back; NavigationOffsetChanged then tells listeners the
	 * position changed.
	 */
	private void Previous() throws SiteviewException {
		if (!this.IsOkToExit().booleanValue()) {
			return;
		}

		this.getShell().setCursor(
				new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));
		try {
			this.m_aBusObKeys.Previous();
			if (!this.m_aBusObKeys.get_Current().get_Name()
					.equals(this.get_BusObType()) || (this.m_DispTarget == null)) {
				this.initControl(this.m_aBusObKeys.get_Current().get_Name());
				this.m_State.set_BusObType(this.m_aBusObKeys.get_Current()
						.get_Name());
			}
			this.ShowBusOb();

			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.NavigationOffsetChanged"));
		} finally {
			this.getShell().setCursor(
					new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Same steps as Previous but one key forward.
	 */
	private void Next() throws SiteviewException {
		if (!this.IsOkToExit().booleanValue()) {
			return;
		}

		this.getShell().setCursor(
				new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));
		try {
			this.m_aBusObKeys.Next();
			if (!this.m_aBusObKeys.get_Current().get_Name()
					.equals(this.get_BusObType()) || (this.m_DispTarget == null)) {
				this.initControl(this.m_aBusObKeys.get_Current().get_Name());
				this.m_State.set_BusObType(this.m_aBusObKeys.get_Current()
						.get_Name());
			}
			this.ShowBusOb();

			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.NavigationOffsetChanged"));
		} finally {
			this.getShell().setCursor(
					new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Same steps as Previous but to the last key.
	 */
	private void Last() throws SiteviewException {
		if (!this.IsOkToExit().booleanValue()) {
			return;
		}

		this.getShell().setCursor(
				new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT));
		try {
			this.m_aBusObKeys.Last();
			if (!this.m_aBusObKeys.get_Current().get_Name()
					.equals(this.get_BusObType()) || (this.m_DispTarget == null)) {
				this.initControl(this.m_aBusObKeys.get_Current().get_Name());
				this.m_State.set_BusObType(this.m_aBusObKeys.get_Current()
						.get_Name());
			}
			this.ShowBusOb();

			this.UpdateTrigger(this, new TriggerEventArgs(
					"NavTarget.NavigationOffsetChanged"));
		} finally {
			this.getShell().setCursor(
					new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Opens the associates panel only when a record and a display target both exist; otherwise the
	 * command does nothing.
	 */
	private void Associates() {
		if ((this.GetCurrentBusOb() != null) && (this.m_DispTarget != null)) {
			this.m_DispTarget.ViewOmegaPanel();
		}
	}

	private void SiteviewDisplayTarget_DataPossiblyDirty(Object sender,
			EventArgs e) {
		if (this.UpdateTrigger != null) {
			this.UpdateTrigger(this,
					new TriggerEventArgs("NavTarget.DirtyChanged"));
		}
	}

	/**
	 * Passes each form action to every handler in FormAction, in the order they were added.
	 */
	private void SiteviewDisplayTarget_FormAction(Object sender,
			FormEventArgs e) {
		Boolean isSuppressed = false;

		if ((!isSuppressed) && (this.FormAction.size() > 0)) {
			for (FormEventHandler h : this.FormAction) {
				h.Handler(sender, e);
			}

		}
	}

	/**
	 * Calls each registered handler with this control as the sender.
	 */
	private void UpdateTrigger(BusObMaintUC busObMaintUC,
			TriggerEventArgs triggerEventArgs) {
		if (this.UpdateTrigger.size() > 0) {
			for (TriggerEventHandler h : this.UpdateTrigger) {
				h.Handler(this, triggerEventArgs);
			}
			return;
		}
	}

	/**
	 * Public entry that refreshes the current object, as the REFRESH command does.
	 */
	public void Refresh() throws SiteviewException {
		this.RefreshBusOb();

	}

	/**
	 * Checks right 8 and asks for confirmation naming the alias. Returns true only when the delete
	 * succeeds; no rights, cancelling or a failed delete return false.
	 */
	public boolean Delete() throws SiteviewException {
		BusinessObject currentBusOb = this.GetCurrentBusOb();
		// Like DeleteBusOb, right 8 is required; unlike it, this path does not update the key list.
		// It also needs a current object, because a null one fails on the rights lookup.
		if (!this.m_Api.get_SecurityService().HasBusObRight(
				currentBusOb.get_Name(), 8)) {
			MessageDialog.openWarning(this.getShell(),
					Branding.getMessageBoxCaption(), Res.get_Default()
							.GetString("BusObMaintUC.NoRightsToDelete"));
			return false;
		}
		if (MsgBox.ShowConfirm("您确定要删除’" + currentBusOb.get_Alias() + "'?")) {
			UpdateResult ur = currentBusOb.DeleteObject(this.getApi());
			if (!ur.get_Success()) {
				MsgBox.ShowError(Branding.getMessageBoxCaption(),
						ur.get_ErrorMessages());
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
