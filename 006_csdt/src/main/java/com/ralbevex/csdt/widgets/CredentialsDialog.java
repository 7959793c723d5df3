/*
 * Asks for a username and password for a project and checks them against the server before
 * closing. Go Online writes the entered values into the given Credential, runs a login test under
 * a progress dialog, and closes only when the test succeeds; Go Offline closes at once. Afterwards
 * callers read online(), retry() and ticket() to decide what to do next.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.preferences.Test;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.valueobject.Credential;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CredentialsDialog extends Dialog {
  
  /**
   * Blocking on open means open() returns only after the dialog closes, so the result getters are
   * ready by then.
   */
  public static CredentialsDialog create(Credential credential, Shell shell) {
     CredentialsDialog dialog = new CredentialsDialog(credential, shell);
     dialog.setBlockOnOpen(true);
     return dialog;
  }
  
  private final Credential credential;
  private Label project;
  private Text username;
  private Text password;
  /**
   * Result of the last attempt; false until Go Online succeeds.
   */
  private boolean online;
  
  /**
   * Starts true and stays true after Go Online attempts; only Go Offline sets it false.
   */
  private boolean retry = true;
  private Test test;
  
  protected CredentialsDialog(Credential credential, Shell parentShell) {
    super(parentShell);
    this.credential = credential;
  }
  
  /*
   * (non-Javadoc)
   *
   * @see
   * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
   * .Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    // The form is built in the parent beside the base area, and the base control is what gets
    // returned.
    Control control = super.createDialogArea(parent);
    this.createUI(parent);
    return control;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The base creates OK and Cancel first; they are then relabelled rather than replaced, so
    // their ids still route to okPressed and cancelPressed.
    super.createButtonsForButtonBar(parent);
    Button ok = this.getButton(IDialogConstants.OK_ID);
    ok.setText("Go Online");
    Button cancel = this.getButton(IDialogConstants.CANCEL_ID);
    cancel.setText("Go Offline");
  }
  
  protected void createUI(Composite parent) {
    parent.getShell().setText("Credentials");
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    // Two columns: each row holds a caption label followed by its input.
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = false;
    composite.setLayout(layout);
    this.createUIControls(composite);
    parent.pack();
  }

  protected void createUIControls(Composite composite) {
    this.createProjectControl(composite);
    this.createUsernameControl(composite);
    this.createPasswordControl(composite);
  }
  
  private void createProjectControl(Composite composite) {
    new Label(composite, SWT.NONE).setText(Configuration.PROJECT_NAME.label());
    this.project = new Label(composite, SWT.NONE);
    this.project.setText(this.credential.getProject().name());
    GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
    // Preferred width of 150 pixels for the project name label, instead of a width that follows
    // its text.
    gridData.widthHint = 150;
    this.project.setLayoutData(gridData);
  }
  
  private void createUsernameControl(Composite composite) {
    new Label(composite, SWT.NONE).setText(Configuration.USERNAME.label());
    this.username = new Text(composite, SWT.BORDER);
    // A null username or password in the credential shows as an empty field.
    this.username.setText(StringUtils.defaultString(this.credential.getUsername()));
    this.username.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
  }
  
  private void createPasswordControl(Composite composite) {
    new Label(composite, SWT.NONE).setText(Configuration.PASSWORD.label());
    this.password = new Text(composite, SWT.BORDER | SWT.PASSWORD);
    this.password.setText(StringUtils.defaultString(this.credential.getPassword()));
    this.password.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
  }
  
  @Override
  protected void okPressed() {
    // The credential is updated even when the test fails, so it always holds the last typed
    // values.
    this.credential.setUsername(this.username.getText()).setPassword(this.password.getText());
    // The result of the chained call becomes the stored test, whose success and ticket are read
    // afterwards.
    this.test = ConnectionProgressMonitor.show(this.getShell(), 
        Test.create(), this.credential.getBaseUrl(), this.credential.getUsername(), this.credential.getPassword())
        .report(this.getShell());
    this.online = this.test.success();
    this.retry = true;
    if (this.online) {
      super.okPressed(); //close only if connected
    }
  }
  
  @Override
  protected void cancelPressed() {
    // Offline with no retry, so callers know the user chose not to connect.
    this.online = false;
    this.retry = false;
    super.cancelPressed();
  }
  
  public boolean online() {
    return this.online;
  }
  
  public boolean retry() {
    return this.retry;
  }
  
  public Credential credential() {
    return this.credential;
  }
  
  /**
   * Reads the ticket from the test of the most recent Go Online attempt.
   */
  public String ticket() {
    return this.test.ticket();
  }

}
