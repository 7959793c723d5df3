package COM.AldeNo.Security.Context;

/**
 * Outcome of checking a password against the stored one: whether it matched and, when the stored
 * form has to be replaced (for example after a change of hashing), the value to store instead.
 */
public class PasswordValidation {

	private final boolean success;
	private final String override;

	public PasswordValidation(boolean success, String override) {
		this.success = success;
		this.override = override;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * @return the value to store in place of the current stored password, or null
	 */
	public String getOverride() {
		return override;
	}
}
