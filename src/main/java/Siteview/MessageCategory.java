/*
 * Severity of a MessageInfo; MessageInfoList filters its messages by it.
 */
package Siteview;

public enum MessageCategory {
	Information, Warning, Error
}
