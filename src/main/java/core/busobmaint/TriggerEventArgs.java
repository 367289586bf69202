/*
 * Event arguments carrying a trigger name string to TriggerEventHandler implementations; the name
 * can still be replaced after construction through set_Trigger.
 */
package core.busobmaint;

import Siteview.EventArgs;

public class TriggerEventArgs extends EventArgs {

	private static final long serialVersionUID = 1L;

	private String m_strTrigger;

	public TriggerEventArgs(String strTrigger){
		m_strTrigger = strTrigger;
	}

	public String get_Trigger() {
		return m_strTrigger;
	}

	public void set_Trigger(String strTrigger) {
		this.m_strTrigger = strTrigger;
	}

}
