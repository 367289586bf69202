package Siteview.Api;

/**
 * A TEXT control bound to a field; &lt;ControlDetails&gt;&lt;UseComboBox&gt;TRUE&lt;/UseComboBox&gt;
 * makes it a combo box.
 */
public class TextControlDef extends ControlDef
{
	public boolean get_UseComboBox()
	{
		return "TRUE".equalsIgnoreCase(get_Detail("UseComboBox").trim());
	}
}
