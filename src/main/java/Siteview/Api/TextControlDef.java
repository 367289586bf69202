package Siteview.Api;

/**
 * A TEXT control bound to a field; &lt;ControlDetails&gt;&lt;UseComboBox&gt;TRUE&lt;/UseComboBox&gt;
 * makes it a combo box, offering the values of &lt;Items&gt;SSH,Telnet&lt;/Items&gt;.
 */
public class TextControlDef extends ControlDef
{
	public boolean get_UseComboBox()
	{
		// Only TRUE, in any case and with surrounding spaces trimmed, turns the combo box on.
		return "TRUE".equalsIgnoreCase(get_Detail("UseComboBox").trim());
	}

	public String[] get_Items()
	{
		String items = get_Detail("Items").trim();
		// The items are split on commas without trimming each one, so "SSH, Telnet" gives "
		// Telnet".
		return items.length() == 0 ? new String[0] : items.split(",");
	}
}
