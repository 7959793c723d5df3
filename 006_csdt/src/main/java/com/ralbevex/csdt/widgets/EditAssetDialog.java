/*
 * A plain JFace dialog that adds no behaviour beyond its base class.
 */
package com.ralbevex.csdt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class EditAssetDialog extends Dialog {

    protected EditAssetDialog(Shell parent) {
        super(parent);
    }

}
