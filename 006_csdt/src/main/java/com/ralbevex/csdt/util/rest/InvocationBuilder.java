/*
 * Collects the stages of one REST call as functions and runs them together when invoke is called.
 * Callers set, in any order, the base target, the target refinement, the request-builder creation,
 * the success test and handler, and the error message and handler. Invoke then stores the request
 * function and passes the whole pipeline to ServerAccess. The returned response is tested: on
 * success the handler's result is wrapped in an AccessResponse; otherwise the optional error
 * handler runs, the message is logged and a RestInvocationException is thrown.
 */
package com.ralbevex.csdt.util.rest;

import com.ralbevex.csdt.exceptions.RestInvocationException;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerAccess;
import com.ralbevex.csdt.util.Log;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.swt.widgets.Shell;

/**
 * Builder class for quick composition of REST invocation requests.
 */
public class InvocationBuilder<T> {

	/**
	 * Passed to ServerAccess as a supplier rather than as a built target.
	 */
	private Supplier<WebTarget> baseTargetSupplier;
	/**
	 * Refines the base target, for example by appending resource path segments.
	 */
	private UnaryOperator<WebTarget> targetSpecifier;
	private Function<WebTarget, Invocation.Builder> builderCreator;
	/**
	 * Set only by invoke, just before execute runs.
	 */
	private Function<Invocation.Builder, Response> invocation;
	/**
	 * Must be set before invoke, because execute tests every response with it.
	 */
	private Predicate<Response> isSuccess;
	/**
	 * Maps a successful response to the entity that is wrapped in the returned AccessResponse.
	 */
	private Function<Response, T> successHandler;
	/**
	 * Required: its result is both logged and carried by the thrown exception.
	 */
	private Function<Response, String> messageOnError;
	/**
	 * May be null, in which case it is skipped.
	 */
	private Consumer<Response> errorHandler;

	/**
	 * Public accessor.
	 * 
	 * @param <E>
	 *            entity type
	 * @return instance
	 */
	public static <E> InvocationBuilder<E> create() {
		return new InvocationBuilder<>();
	}

	/**
	 * Builder method. Will be invoked first for given invocation.
	 * 
	 * @param baseTargetSupplier
	 *            supplies the base target to start off with
	 * @return this instance
	 */
	public InvocationBuilder<T> createBase(Supplier<WebTarget> baseTargetSupplier) {
		this.baseTargetSupplier = baseTargetSupplier;
		return this;
	}

	/**
	 * Builder method. Will consume base target provided by previous step in order
	 * to further specify target.
	 * 
	 * @param targetSpecifier
	 *            specifier to be applied before last target is established
	 * @return this instance
	 */
	public InvocationBuilder<T> specifyTarget(UnaryOperator<WebTarget> targetSpecifier) {
		this.targetSpecifier = targetSpecifier;
		return this;
	}

	/**
	 * Builder method. Will consume last target specified by previous step in order
	 * to create invocation builder.
	 * 
	 * @param builderCreator
	 *            converts last target to invocation builder
	 * @return this instance
	 */
	public InvocationBuilder<T> createBuilder(Function<WebTarget, Invocation.Builder> builderCreator) {
		this.builderCreator = builderCreator;
		return this;
	}

	/**
	 * Builder method. Will define conditions & actions on success response.
	 * 
	 * @param isSuccess
	 *            success criterion
	 * @param successHandler
	 *            action to be taken on success response
	 * @return this instance
	 */
	public InvocationBuilder<T> onSuccess(Predicate<Response> isSuccess, Function<Response, T> successHandler) {
		this.isSuccess = isSuccess;
		this.successHandler = successHandler;
		return this;
	}

	/**
	 * Builder method. Will define conditions & actions on error response.
	 * 
	 * @param messageOnError
	 *            mandatory error message creator on error response
	 * @param errorHandler
	 *            optional consumer to be applied on error response
	 * @return this instance
	 */
	public InvocationBuilder<T> onError(Function<Response, String> messageOnError, Consumer<Response> errorHandler) {
		this.messageOnError = messageOnError;
		this.errorHandler = errorHandler;
		return this;
	}

	/**
	 * Invocation stage. All previously defined conditions/actions will take effect
	 * as appropriate.
	 * 
	 * @param shell
	 *            the active shell
	 * @param invocation
	 *            request to be submitted
	 * @return obtained response
	 */
	public AccessResponse<T> invoke(Shell shell, Function<Invocation.Builder, Response> invocation) {
		this.invocation = invocation;
		// Nothing is sent until this point, so every builder setting must already be in place.
		return execute(shell);
	}

	@SuppressWarnings("unchecked")
	private AccessResponse<T> execute(Shell shell) {
		// Routes all stages through ServerAccess and treats the entity of its AccessResponse as
		// the raw JAX-RS Response; the cast is unchecked at compile time.
		final Response response = (Response) ServerAccess.INSTANCE
				.callRESTfulService(shell, baseTargetSupplier, targetSpecifier, builderCreator, invocation).entity();
		// Success is whatever the caller's predicate says, and a response it rejects never reaches
		// successHandler.
		if (isSuccess.test(response)) {

			return AccessResponse.create(successHandler.apply(response));

		} else {

			// The handler sees the response before the error message is built from it.
			Optional.ofNullable(errorHandler).ifPresent(handler -> handler.accept(response));
			final String message = messageOnError.apply(response);
			Log.error(message);
			// Errors are never returned as an AccessResponse, so callers must catch this exception
			// to handle a failed status.
			throw new RestInvocationException(message);
		}

	}
}
