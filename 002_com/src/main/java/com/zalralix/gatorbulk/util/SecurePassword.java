/*
 * Encrypts one command-line value and prints the result to standard output: main checks the
 * arguments and stores the plain text, then encrypts it into the second field and reads it back
 * for printing.
 */
package com.zalralix.gatorbulk.util;

import COM.AldeNo.Interfaces.Utilities;

/**
 * SecurePassword is a command line utility that generates an encrypted version
 * of a given input value by calling the static method Utilities.encryptString.
 */

class SecurePassword {
    private String _plainTextValue;
    private String _encryptedValue;

    public static void main(String[] args) {
        SecurePassword obj = new SecurePassword();
        boolean isValid = obj.validateInput(args);
        // Anything other than exactly "-i" followed by one value ends the program with the usage
        // message as an exception, before any encryption happens.
        if (!isValid) {
            throw new IllegalArgumentException(
                    "Usage: com.zalralix.gatorbulk.util.SecurePassword -i plaintextstring");
        }
        obj.encryptValue();
        System.out.println(obj.getEncryptedValue());
    }

    void encryptValue() {
        _encryptedValue = Utilities.encryptString(this.getPlainTextValue());
    }

    boolean validateInput(String[] args){
        boolean isValid=false;
        // args[1] is taken as given, so an empty string is still encrypted.
        if ((args.length == 2) && args[0].equals("-i"))
        {
            isValid=true;
            setPlainTextValue(args[1]);
        }
        return isValid;
    }

    String getPlainTextValue(){
        return this._plainTextValue;
    }

    String getEncryptedValue(){
        return this._encryptedValue;
    }
    void setPlainTextValue(String value){
    this._plainTextValue=value;
    }
}
