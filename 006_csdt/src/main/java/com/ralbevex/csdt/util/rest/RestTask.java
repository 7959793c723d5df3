package com.ralbevex.csdt.util.rest;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.factory.impl.MapperFactoryImpl;
import oracle.ralbevex.rest.factory.impl.ResponseFactoryImpl;
import oracle.ralbevex.rest.factory.impl.SerializerFactoryImpl;
import oracle.ralbevex.rest.provider.CustomJacksonJaxbJsonProvider;
import oracle.ralbevex.rest.provider.CustomJacksonJaxbXmlProvider;
import oracle.ralbevex.rest.provider.CustomMOXyJsonProvider;

import org.eclipse.swt.widgets.Shell;

/**
 * Fluent REST invocation builder factory.
 */
public class RestTask<T> {

	/**
	 * Fixed at creation, it supplies both the ticket lookup and the base URL.
	 */
	private final Credential credential;
	/**
	 * Applied to <baseUrl>/REST?multiticket=..., so the paths it appends are relative to REST.
	 */
	private UnaryOperator<WebTarget> targetSpecifier;
	private Predicate<Response> isSuccess;
	private Function<Response, T> successHandler;
	private Function<Response, String> messageOnError;
	/**
	 * Optional; RestProvider's queries never set it.
	 */
	private Consumer<Response> errorHandler;
	/**
	 * RestProvider always passes SyncInvoker::get here.
	 */
	private Function<Invocation.Builder, Response> invocation;

	private RestTask(Credential credential) {
		this.credential = credential;
	}

	/**
	 * Factory method.
	 * 
	 * @param project
	 *            project owning the {@link Credential} to employ
	 * @return instance
	 */
	public static <E> RestTask<E> createFor(ProjectId project) {
		// The credential is resolved from the project when the task is created, not when execute
		// runs.
		return new RestTask<>(Credential.of(project));
	}

	/**
	 * Factory method.
	 * 
	 * @param credential
	 *            the {@link Credential} to employ
	 * @return instance
	 */
	public static <E> RestTask<E> createFor(Credential credential) {
		return new RestTask<>(credential);
	}

	/**
	 * Builder method. Will further specify the base target, whose base url is
	 * taken from this task's {@link Credential}.
	 * 
	 * @param targetSpecifier
	 *            resource specifier
	 * @return this instance
	 */
	public RestTask<T> target(UnaryOperator<WebTarget> targetSpecifier) {
		this.targetSpecifier = targetSpecifier;
		return this;
	}

	/**
	 * Builder method. Used to define success criterion of the {@link Invocation}.
	 * 
	 * @param isSuccess
	 *            success criterion
	 * @return this instance
	 */
	public RestTask<T> successWhen(Predicate<Response> isSuccess) {
		this.isSuccess = isSuccess;
		return this;
	}

	/**
	 * Builder method. Converts success {@link Response} into expected result type.
	 * 
	 * @param successHandler
	 *            converter
	 * @return this instance
	 */
	public RestTask<T> onSuccess(Function<Response, T> successHandler) {
		this.successHandler = successHandler;
		return this;
	}

	/**
	 * Builder method. Converts error {@link Response} into message.
	 * 
	 * @param messageOnError
	 *            converter
	 * @return this instance
	 */
	public RestTask<T> errorMessage(Function<Response, String> messageOnError) {
		this.messageOnError = messageOnError;
		return this;
	}

	/**
	 * Builder method. Optional consumer, to be invoked on error.
	 * 
	 * @param errorHandler
	 *            consumer
	 * @return this instance
	 */
	public RestTask<T> onError(Consumer<Response> errorHandler) {
		this.errorHandler = errorHandler;
		return this;
	}

	/**
	 * Builder method. Defines the request to be submitted on execution.
	 * 
	 * @param invocation
	 *            request to be submitted
	 * @return this instance
	 */
	public RestTask<T> invoke(Function<Invocation.Builder, Response> invocation) {
		this.invocation = invocation;

		return this;
	}

	/**
	 * Obtains credential ticket and performs REST calls as requested.
	 * 
	 * @param shell
	 *            active display
	 * @return obtained result
	 */
	public AccessResponse<T> execute(Shell shell) {

		// A ticket is fetched on every execute call, before any request is built.
		final AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
				credential);

		// Without a ticket, no request is sent and callers get noCreds instead of an exception.
		if (!ticketResponse.hasEntity()) {

			return AccessResponse.noCreds();
		}

		return InvocationBuilder.<T>create()
				.createBase(() -> ClientBuilder.newClient()
						.target(credential.getBaseUrl())
						.register(CustomMOXyJsonProvider.class)
						.register(new CustomJacksonJaxbXmlProvider(
								new MapperFactoryImpl(new SerializerFactoryImpl(new ResponseFactoryImpl()))))
						.register(new CustomJacksonJaxbJsonProvider(
								new MapperFactoryImpl(new SerializerFactoryImpl(new ResponseFactoryImpl()))))
						.path("REST").queryParam("multiticket", ticketResponse.entity()))
				.specifyTarget(targetSpecifier)
				.createBuilder(
						target -> target.request(MediaType.APPLICATION_JSON).header("Pragma", "auth-redirect=false"))
				.onSuccess(isSuccess, successHandler)
				.onError(messageOnError, errorHandler)
				.invoke(shell, invocation);
	}

}
