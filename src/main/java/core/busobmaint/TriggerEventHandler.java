/*
 * Callback interface that receives the sender and the TriggerEventArgs naming the trigger that
 * fired.
 */
package core.busobmaint;

public interface TriggerEventHandler {

	public void Handler(Object sender, TriggerEventArgs e);

}
