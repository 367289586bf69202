/*
 * A toolbar action for tests whose only effect is counting its runs.
 */
package core.busobmaint;

import java.util.Map;

import Siteview.Api.ISiteviewApi;

import siteview.SiteviewCustomBusObTabAction;

/** A toolbar action that counts its runs. */
public class TestPingAction extends SiteviewCustomBusObTabAction {

	/**
	 * Static and shared by every instance; nothing in this class resets it.
	 */
	static int runs;

	public TestPingAction(ISiteviewApi api, Map containerMap) {
		super(api, containerMap);
	}

	public void action() {
		runs++;
	}
}
