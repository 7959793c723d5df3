package com.ralbevex.wem.sso.cas.validator;

/**
 * The validation of a Service Ticket must be done by a Service (or application) to determine if a Service Ticket is
 * valid.
 * 
 * @see TicketValidationException
 * @see Assertion
 * 
 */
public interface TicketValidator {

    /**
     * Validates a Service Ticket.
     * 
     * @param ticket a ticket to validate.
     * @param service the service that issued the ticket.
     * @return an instance of Assertion which contains assertions made about this service ticket.
     * @throws TicketValidationException if the ticket cannot be validated or is invalid.
     */
	Assertion validate(final String ticket, final String service) throws TicketValidationException;
}
