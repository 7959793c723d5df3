/*
 * A plain JFace dialog that adds nothing beyond its protected constructor.
 */
package com.ralbevex.csdt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class ShareAssetDialog extends Dialog {

    protected ShareAssetDialog(final Shell parent) {
        super(parent);
    }

}
