package com.samsung.android.sdk.pen.document;

/**
 * This exception is thrown when an invalid parameter is passed to a method and
 * it could not be matched with the intended one. For example, when an user has
 * input an invalid password which does not match the actual saved password of
 * the file, if the user entered a wrong password, this exception is
 * thrown.
 */
public class SpenInvalidPasswordException extends IllegalArgumentException{

	private static final long serialVersionUID = 3656725800972911005L;

    /**
     * Extends IllegalArgumentException, so handlers catching that type also catch a wrong password
     * or signature.
     */
    public SpenInvalidPasswordException(String detailMessage){
        super(detailMessage);
    }
}
