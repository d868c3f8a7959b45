/*
 * Runnable that, when run, calls AsmackModel.reloadTarget with the model and request id captured
 * at creation.
 */
package com.ixderia.securechat.connection;

final class ReloadRunnable implements Runnable
{
	private final AsmackModel model;
	private final String requestId;

	private ReloadRunnable(AsmackModel asmackModel, String requestId)
	{
		this.model = asmackModel;
		this.requestId = requestId;
	}

	public static Runnable create(AsmackModel asmackModel, String requestId)
	{
		return new ReloadRunnable(asmackModel, requestId);
	}

	@Override
	public void run()
	{
		// Nothing happens until run() is called, so the captured id is the one used at that time.
		AsmackModel.reloadTarget(this.model, this.requestId);
	}
}
