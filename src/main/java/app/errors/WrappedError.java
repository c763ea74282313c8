package app.errors;

public final class WrappedError extends Error {
	public WrappedError() {}

	public WrappedError(Object obj) {
		super("" + obj);
	}
}
