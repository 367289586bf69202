/*
 * SWT label for help text with RAP markup enabled, so its text may carry markup.
 */
package core.busobmaint;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UIHelpLabel extends Label {

    private static final long serialVersionUID = 1L;
    
    public UIHelpLabel(Composite parent, int style) {
        super(parent, style);
        // The markup flag is set here, before any text is assigned, which is why the text-taking
        // constructor delegates to this one first.
        setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
    }
    
    public UIHelpLabel(Composite parent, int style, String text) {
        this(parent, style);
        setText(text);
    }
    
    @Override
    public void setText(String text) {
        super.setText(text);
    }
    
    
}
