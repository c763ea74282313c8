package app.errors;

public final class InternalFailure extends VirtualMachineError {
	public InternalFailure() {}

	public InternalFailure(String s) {
		super(s);
	}
}
