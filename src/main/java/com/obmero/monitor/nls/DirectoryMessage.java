/*
 * Supplies localized labels for directory monitoring: RWT fills the public String fields from a
 * message bundle, while the static getters return fixed key names, not translated text.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class DirectoryMessage
{

    public String FILE_COUNT;
    public String SIZE;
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

    private DirectoryMessage()
    {
    }

    public static DirectoryMessage get()
    {
    	 // Reads the bundle at MESSAGE_BUNDLE as ISO-8859-1 for the current user's locale, filling
    	 // each public field whose name matches a key.
    	 return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, com.obmero.monitor.nls.DirectoryMessage.class);
    }

    /**
     * Returns a constant key name; getSTATEINFO returns "STATE_INFO".
     */
    public static String getAGE()
    {
        return "AGE";
    }

    public static String getFILE_COUNT()
    {
        return "FILE_COUNT";
    }

    public static String getSIZE()
    {
        return "SIZE";
    }

    public static String getEXISTS()
    {
        return "EXISTS";
    }

    public static String getSTATUS()
    {
        return "STATUS";
    }

    public static String getSTATEINFO()
    {
        return "STATE_INFO";
    }
    
    
    /**
     * Base name of the per-locale property files.
     */
    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/DirectoryMessage";
}
