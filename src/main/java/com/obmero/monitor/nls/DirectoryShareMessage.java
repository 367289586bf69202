/*
 * Holds the localized labels and tooltips for the directory share monitor. RWT fills the public
 * fields by name from the message bundle for the current user's locale.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class DirectoryShareMessage {

	private final static String MESSAGE_BUNDLE = "OSGI-INF/I18N/DirectoryShareMessage";
	
	//显示DirectoryShare在控制面板的情况

	public String FILE_COUNT;
	
	public String SIZE;
	
	//显示DirectoryShare信息
	public String DIRECTORY;

	public String HOST;
	public String HOST_TOOLTIP;
	
	public String PATH;
	public String PATH_TOOLTIP;
	
	public String MATCH;
	public String MATCH_TOOLTIP;
	
	public String SUB_DIR;
	public String NO_SUB_DIR;
	public String SUB_DIR_TOOLTIP;
	
	public String TITLE;
	public String TITLE_TOOLTIP;
	

	private DirectoryShareMessage() {
	};

	/**
	 * A new instance is resolved on each call, so callers use it right away rather than caching
	 * it.
	 */
	public static DirectoryShareMessage get() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,
				DirectoryShareMessage.class);
	};
	
	/**
	 * Returns a fixed, untranslated key, used by the monitor as its result map item name.
	 */
	public static String getShareStatus() {
		return "ShareStatus"; 
	}
	
}
