/*
 * Exposes a target name and a get/set pair for a state-change cargo.
 */
package core.busobmaint;

import Siteview.ArgumentException;

public interface IContainBusObs
{
	String get_TargetName();

	void SetStateChangeCargo(Object cargo) throws ArgumentException;

	Object GetStateChangeCargo();

}
