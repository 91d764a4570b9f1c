package com.st.microxplorer.plugins.power.util;

import org.apache.log4j.Logger;

/**
 * 
 * DbException manages the Database related exceptions
 * 
 */
public final class DbException extends Exception {

    /**
     * LOGGER
     */
    private static final Logger LOGGER = Logger.getLogger(DbException.class
	    .getName());

    /**
     * Error message
     */
    private String errorMessage;

    /**
     * The stored error message equals the exception message here, so getErrorMessage and
     * getMessage return the same text.
     */
    public DbException(final String message) {
	super(message);
	setErrorMessage(message);
    }

    /**
     * 
     * DB exception class with default message just concatenated.
     * 
     * @param e
     *            exception
     * @param message
     *            the message to add
     */
    private DbException(final Exception e, final String message) {
	super(message);
	// getErrorMessage adds the cause's text on a new line, while getMessage keeps only the given
	// message; a null cause message appears as "null".
	String errorMessage = message + "\n" + e.getMessage();
	LOGGER.info(errorMessage + "\n");
	e.printStackTrace();
	setErrorMessage(errorMessage);
    }

    public String getErrorMessage() {
	return errorMessage;
    }

    private void setErrorMessage(final String message) {
	this.errorMessage = message;
    }
}
